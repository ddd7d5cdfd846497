// Stand-in for Adobe AIR's runtime API (com.adobe.fre), which no registry serves: AIR has the real
// classes and the extension's jar leaves these out.
package com.adobe.fre;

/**
 * A native function that ActionScript calls by name.
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
