/*
 * Only stores the calling context in the shared static field; no argument is read or forwarded.
 */
package com.zenvotor.ane.AirSCInstreamSDK.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class LabelConfigAlphaFunction extends BaseFunction {
	public FREObject call(FREContext context, FREObject[] args) 
	{
		super.call(context, args);
		return null;
	}
}
