// Stand-in for Adobe AIR's runtime API (com.adobe.fre), which no registry serves: AIR has the real
// classes and the extension's jar leaves these out.
package com.adobe.fre;

/**
 * The class AIR loads first from a native extension.
 */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
