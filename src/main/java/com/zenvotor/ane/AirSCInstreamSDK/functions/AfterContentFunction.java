/*
 * Native function that stores the calling context in the shared static field, then calls its
 * afterContent method; no argument is read.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class AfterContentFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		AirSCInstreamSDKExtension.context.afterContent();
		return null;
	}
}
