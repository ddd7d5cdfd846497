package com.peltevel.android.controller;

/**
 * Holds the listener through which an app that shows display ads hears from the model
 * (OISmodel.darListener); the app hands it in.
 */
public class OISdisplayAdController {

	/**
	 * Callbacks the app implements. This class has no state or behaviour of its own.
	 */
	public interface ResponseListener {
		int[] updateDimensions(int adWidth, int adHeight);
		void willShowAd();
		boolean handleClickThru(String url);
		void didFailLoad();
	}
}
