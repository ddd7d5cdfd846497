/*
 * Reads the first argument as an integer delay, 0 if unreadable, and passes it to the shared
 * context's skipAfter method after refreshing that context.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class SkipAfterFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		int delay = getIntFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.skipAfter(delay);
		return null;
	}
}
