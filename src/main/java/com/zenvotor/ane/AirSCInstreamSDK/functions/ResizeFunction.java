/*
 * Packs four integer arguments into an x, y, w, h array, in that order, and passes it to the
 * shared context's resize; unreadable values become 0.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class ResizeFunction extends BaseFunction {

	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		
		int x = getIntFromFREObject(args[0]);
		int y = getIntFromFREObject(args[1]);
		int w = getIntFromFREObject(args[2]);
		int h = getIntFromFREObject(args[3]);
		int[] viewPort = { x, y, w, h };

		AirSCInstreamSDKExtension.context.resize(viewPort);
		return null;
	}
}
