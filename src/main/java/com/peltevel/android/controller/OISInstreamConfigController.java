/*
 * Passes each setting unchanged to the shared OISconfig and checks nothing; ranges and formats
 * matter only where other controllers read them back.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconfig;

/**
 * Configures ads and their behaviour: every call is handed on to the model's OISconfig.
 */
public class OISInstreamConfigController {

	/**
	 * Each setter writes straight into this object; this controller keeps no copy of its own.
	 */
	private OISconfig config;

	public OISInstreamConfigController(OISconfig config) {
		this.config = config;
	}

	/**
	 * A single URL becomes a one-element array, the form OISconfig's add methods take.
	 */
	public void addPreroll(String url) {
		config.addPreroll(new String[] { url });
	}

	/**
	 * @param percent share of the content's duration at which the midroll plays
	 */
	public void addMidrollAt(String url, int percent) {
		config.addMidrollAt(new String[] { url }, percent);
	}

	public void addPostroll(String url) {
		config.addPostroll(new String[] { url });
	}

	public void setOverlay(String url) {
		config.setOverlay(new String[] { url });
	}

	/**
	 * OISvpaidController opens in-app click-throughs in this view, or in the ad holder when it is
	 * null.
	 */
	public void setClickThruView(RelativeLayout clickThruView) {
		config.setClickThruView(clickThruView);
	}

	public void setMaxPrerollAds(int maxAds) {
		config.setMaxPrerollAds(maxAds);
	}

	public void setMaxMidrollAds(int maxAds) {
		config.setMaxMidrollAds(maxAds);
	}

	public void setMaxPostrollAds(int maxAds) {
		config.setMaxPostrollAds(maxAds);
	}

	/**
	 * When true, OISvpaidController hands click-throughs to another app with an ACTION_VIEW intent
	 * instead of the in-app browser.
	 */
	public void setOpenClickThruExternal(boolean openExternal) {
		config.setOpenClickThruExternal(openExternal);
	}

	public void setClickThruAlertEnabled(boolean enabled) {
		config.setClickThruAlertEnabled(enabled);
	}

	public void setClickThruAlertTitle(String title) {
		config.setClickThruAlertTitle(title);
	}

	public void setClickThruAlertMessage(String message) {
		config.setClickThruAlertMessage(message);
	}

	public void setClickThruAlertCancelButtonTitle(String title) {
		config.setClickThruAlertCancelButtonTitle(title);
	}

	public void setClickThruAlertOpenButtonTitle(String title) {
		config.setClickThruAlertOpenButtonTitle(title);
	}

	public void setLinearAutostart(boolean autostart) {
		config.setLinearAutostart(autostart);
	}

	public void setShowLoadingView(boolean showLoadingView) {
		config.setShowLoadingView(showLoadingView);
	}

	/**
	 * @param delay seconds after a linear break before the overlay shows
	 */
	public void setOverlayDelay(int delay) {
		// OISnonLinearController waits delay × 1000 ms before starting the overlay slot, so 3
		// gives 3000 ms.
		config.setOverlayDelay(delay);
	}

	/**
	 * @param seconds content shorter than this gets no midroll
	 */
	public void setMinDurationForMidroll(int seconds) {
		config.setMinDurationForMidroll(seconds);
	}

	/**
	 * @param delay seconds after the ad starts before its close button shows; negative: never
	 */
	public void setLinearCloseButtonDelay(int delay) {
		// OIScloseButtonController posts the button after delay × 1000 ms, computed as a long.
		config.setLinearCloseButtonDelay(delay);
	}

	/**
	 * Colour strings are not checked here; Color.parseColor rejects a bad one with
	 * IllegalArgumentException only when the countdown shows.
	 */
	public void setLinearBackgroundColor(String color) {
		config.setLinearBackgroundColor(color);
	}

	public void setCountdownBarColor(String color) {
		config.setCountdownBarColor(color);
	}

	public void setCountdownProgressColor(String color) {
		config.setCountdownProgressColor(color);
	}

	/**
	 * OIScountdownController replaces [remaining] and [percent] in this text on every show.
	 */
	public void setCountdownText(String text) {
		config.setCountdownText(text);
	}

	public void setCountdownEnabled(boolean enabled) {
		config.setCountdownEnabled(enabled);
	}

	/**
	 * False hides the progress bar with GONE, so it takes no room in the countdown view.
	 */
	public void setCountdownProgressEnabled(boolean enabled) {
		config.setCountdownProgressEnabled(enabled);
	}

	/**
	 * OISsponsorController parses these colours with Color.parseColor when the sponsor shows.
	 */
	public void setSponsorBarColor(String color) {
		config.setSponsorBarColor(color);
	}

	public void setSponsorTextColor(String color) {
		config.setSponsorTextColor(color);
	}

	public void setSponsorText(String text) {
		config.setSponsorText(text);
	}

	public void setSponsorEnabled(boolean enabled) {
		config.setSponsorEnabled(enabled);
	}
}
