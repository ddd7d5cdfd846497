/*
 * Converts the first argument, an integer holding RGB in its low three bytes, to a #FFrrggbb
 * string and passes it to labelConfig_foregroundColor.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class LabelConfigForegroundColorFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		String val = getHexColorFromFREObject(args[0]);
		AirSCInstreamSDKExtension.context.labelConfig_foregroundColor(val);
		return null;
	}
}
