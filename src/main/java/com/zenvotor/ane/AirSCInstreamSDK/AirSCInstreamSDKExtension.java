package com.zenvotor.ane.AirSCInstreamSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class AIR loads first; it hands out the one extension context.
 */
public class AirSCInstreamSDKExtension implements FREExtension
{
	/**
	 * Set by createContext and by every function call, cleared by the context's dispose.
	 */
	public static AirSCInstreamSDKExtensionContext context;

	@Override
	public void initialize()
	{
		// nothing to set up before AIR asks for the context
	}

	@Override
	public FREContext createContext(String contextType)
	{
		// contextType is ignored. Each call replaces the static context.
		context = new AirSCInstreamSDKExtensionContext();
		return context;
	}

	@Override
	public void dispose()
	{
		// the context clears the static reference in its own dispose
	}
}
