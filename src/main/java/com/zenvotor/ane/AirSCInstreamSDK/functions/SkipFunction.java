/*
 * Forwards a skip request to the extension's shared context, returning no value.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class SkipFunction extends BaseFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{

		super.call(context, args);

		// Uses the static extension context, not the context passed in.
		AirSCInstreamSDKExtension.context.skip();
		
		return null;
	}

}
