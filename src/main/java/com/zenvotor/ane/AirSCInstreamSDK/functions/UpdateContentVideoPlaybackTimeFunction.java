/*
 * Passes the content video's playhead time and duration to the extension's shared context,
 * returning no value.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class UpdateContentVideoPlaybackTimeFunction extends BaseFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		
		// Expects playhead time first and duration second; with fewer than two arguments, the
		// array indexing throws.
		double contentPlayheadTime = getDoubleFromFREObject(args[0]);
		double contentDuration = getDoubleFromFREObject(args[1]);
	
		AirSCInstreamSDKExtension.context.updateContentVideoPlaybackTime(contentPlayheadTime, contentDuration);
		
		return null;
	}

}
