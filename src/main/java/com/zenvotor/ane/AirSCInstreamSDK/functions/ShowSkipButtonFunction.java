package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

/**
 * Shows the linear ad's skip button at once; no argument is read.
 */
public class ShowSkipButtonFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		AirSCInstreamSDKExtension.context.showSkipButton();
		return null;
	}
}
