/*
 * Reads the first argument as a boolean, false if unreadable, and passes it to the shared
 * context's config_adAutostart after refreshing that context.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class ConfigAdAutostartFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		boolean val = getBooleanFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.config_adAutostart(val);
		return null;
	}
}
