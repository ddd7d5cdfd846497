/*
 * Reads an ad URL and a placement type from the first two arguments and routes the URL to the
 * shared context's matching add method.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class ConfigInsertAdURLFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		
		String url = getStringFromFREObject(args[0]);
		String type = getStringFromFREObject(args[1]);
		
		// Matching is exact and case-sensitive: preroll, midroll, postroll or overlay; any other
		// type adds nothing and the call still returns null.
		if(type.equals("preroll")){
			AirSCInstreamSDKExtension.context.addPreroll(url);	
		} else if(type.equals("midroll")){
			AirSCInstreamSDKExtension.context.addMidroll(url);	
		} else if(type.equals("postroll")){
			AirSCInstreamSDKExtension.context.addPostroll(url);	
		} else if(type.equals("overlay")){
			AirSCInstreamSDKExtension.context.addOverlay(url);	
		}
		return null;
	}
}
