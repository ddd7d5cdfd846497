package com.peltevel.android.model;

/**
 * Wraps a response that is not VAST into a VAST 2 InLine document whose non-linear HTML resource
 * is that response, so OISvast2 can parse it like any other ad.
 */
public class OISvast2wrapper {

	/**
	 * For an HTML display ad; width and height of 0 leave the size to the ad view.
	 */
	public static String toVAST2(String content, int width, int height) {
		// Width and height become NonLinear attributes. The content is only altered by the CDATA
		// split.
		return "<VAST version=\"2.0\"><Ad id=\"display\"><InLine><AdSystem>OIS</AdSystem><AdTitle>display</AdTitle>"
				+ "<Creatives><Creative><NonLinearAds><NonLinear width=\"" + width + "\" height=\"" + height + "\">"
				+ "<HTMLResource>" + cdata(content) + "</HTMLResource>"
				+ "</NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
	}

	/**
	 * For an MRAID creative, which runs in the VPAID view.
	 */
	public static String toVPAID(String content) {
		// No size attributes. apiFramework="mraid" is what marks the creative.
		return "<VAST version=\"2.0\"><Ad id=\"mraid\"><InLine><AdSystem>OIS</AdSystem><AdTitle>mraid</AdTitle>"
				+ "<Creatives><Creative><NonLinearAds><NonLinear apiFramework=\"mraid\">"
				+ "<HTMLResource>" + cdata(content) + "</HTMLResource>"
				+ "</NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
	}

	/**
	 * A "]]>" inside the content would end the section early, so it is split across two sections.
	 */
	private static String cdata(String content) {
		// "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which parses back to "a]]>b". A null
		// content gives an empty section.
		return "<![CDATA[" + (content == null ? "" : content.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}
}
