/*
 * Reads the first argument as a string, null if unreadable, and passes it to
 * config_clickThruAlertMessage on the freshly stored shared context.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class ConfigClickThruAlertMessageFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		String val = getStringFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.config_clickThruAlertMessage(val);
		return null;
	}
}
