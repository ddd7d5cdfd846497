package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

/**
 * Shows the linear ad's skip button after the delay in the first argument, in milliseconds.
 */
public class ShowSkipButtonAfterFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		int delay = getIntFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.showSkipButtonAfter(delay);
		return null;
	}
}
