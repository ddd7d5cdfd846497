/*
 * Base for the native functions here: call caches the invoking context in a static field, and the
 * helpers turn ActionScript arguments into Java values.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension;
import com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtensionContext;

public class BaseFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Subclasses call this first, so the static context they then use is the latest one; a
		// context of another type throws ClassCastException.
		AirSCInstreamSDKExtension.context = (AirSCInstreamSDKExtensionContext) context;
		return null;
	}
	
	protected String getHexColorFromFREObject(FREObject arg) {
		// For example, 0x336699 yields #FF336699; the top byte of the int is dropped and alpha is
		// always FF.
		int v = getIntFromFREObject(arg);
		int red = (v>>16)&0xff;
		int green = (v>>8)&0xff;
		int blue = (v>>0)&0xff;
		return String.format("#FF%02x%02x%02x", red, green, blue);
	}
	
	/**
	 * Failed reads, a null arg included, print a stack trace and fall back to the initial value:
	 * null, 0, 0 or false.
	 */
	protected String getStringFromFREObject(FREObject arg) {
		String result = null;
		try {
			result = arg.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected double getDoubleFromFREObject(FREObject arg) {
		double result = 0;
		try {
			result = arg.getAsDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected int getIntFromFREObject(FREObject arg) {
		int result = 0;
		try {
			result = arg.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected Boolean getBooleanFromFREObject(FREObject arg) {
		Boolean result = false;
		try {
			result = arg.getAsBool();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
