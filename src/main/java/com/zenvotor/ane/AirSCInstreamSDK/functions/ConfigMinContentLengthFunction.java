/*
 * Reads the first argument as an integer, 0 if unreadable, and passes it to the shared context's
 * config_minContentLength after refreshing that context.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class ConfigMinContentLengthFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		int val = getIntFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.config_minContentLength(val);
		return null;
	}
}
