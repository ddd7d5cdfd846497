/*
 * Builds a viewport from four integer arguments and initializes the shared context with it and the
 * host Android activity.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;

public class InitFunction extends BaseFunction {

	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		
		int x = getIntFromFREObject(args[0]);
		int y = getIntFromFREObject(args[1]);
		int w = getIntFromFREObject(args[2]);
		int h = getIntFromFREObject(args[3]);
		
		// Order is x, y, w, h; an unreadable value becomes 0, and fewer than four arguments throws
		// ArrayIndexOutOfBoundsException.
		int[] viewPort = { x, y, w, h };
		
		Context androidContext = context.getActivity();
		
		AirSCInstreamSDKExtension.context.init(androidContext, viewPort);
		return null;
	}
}
