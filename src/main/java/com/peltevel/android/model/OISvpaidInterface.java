/*
 * Bridges VPAID ad events raised by JavaScript in a WebView to native code. Each event method logs
 * its own name. If the model currently holds a VPAID listener, the method then calls the listener
 * method of the same name with the same arguments; the two update methods for remaining time and
 * duration only log. The listener is fetched from the shared model on every call, so it can be
 * set, replaced or cleared at any time, and events that arrive while it is null are logged and
 * dropped. No other state is kept and no call order is enforced.
 */
package com.peltevel.android.model;

import android.webkit.JavascriptInterface;

import com.peltevel.android.utils.OISlog;

public class OISvpaidInterface {
	
	/**
	 * The model is held rather than the listener itself, so every event is delivered to whatever
	 * listener the model has at that moment.
	 */
	private OISmodel model;
	
	/**
	 * The model must not be null, because every event method dereferences it before checking for a
	 * listener.
	 */
	public OISvpaidInterface(OISmodel model) {
		this.model = model;
	}
	
	//VpaidInterface methods
	@JavascriptInterface
	public void onStartAd() {
		// Page JavaScript can reach these methods only because of the @JavascriptInterface
		// annotation. Under Android's WebView rules they run on a WebView background thread, not
		// the UI thread, so listener code that touches views has to post that work to the UI
		// thread itself.
		OISlog.d("OISvpaidInterface.onStartAd");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onStartAd();
	}

	@JavascriptInterface
	public void onStopAd() {
		OISlog.d("OISvpaidInterface.onStopAd");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onStopAd();
	}

	@JavascriptInterface
	public void onSkipAd() {
		OISlog.d("OISvpaidInterface.onSkipAd");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onSkipAd();
	}
	
	@JavascriptInterface
	public void onAdLoaded() {
		OISlog.d("OISvpaidInterface.onAdLoaded");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdLoaded();
	}
	
	@JavascriptInterface
	public void onAdLinearChange() {
		OISlog.d("OISvpaidInterface.onAdLinearChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdLinearChange();
	}
	
	@JavascriptInterface
	public void onAdSizeChange() {
		OISlog.d("OISvpaidInterface.onAdSizeChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdSizeChange();
	}
	
	@JavascriptInterface
	public void onAdExpandedChange() {
		OISlog.d("OISvpaidInterface.onAdExpandedChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdExpandedChange();
	}
	
	@JavascriptInterface
	public void onAdSkippableStateChange() {
		OISlog.d("OISvpaidInterface.onAdSkippableStateChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdSkippableStateChange();
	}
	
	@JavascriptInterface
	public void onAdDurationChange() {
		OISlog.d("OISvpaidInterface.onAdDurationChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdDurationChange();
	}
	
	@JavascriptInterface
	public void onAdRemainingTimeChange() {
		OISlog.d("OISvpaidInterface.onAdRemainingTimeChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdRemainingTimeChange();
	}
	
	@JavascriptInterface
	public void onAdVolumeChange() {
		OISlog.d("OISvpaidInterface.onAdVolumeChange");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVolumeChange();
	}
	
	@JavascriptInterface
	public void onAdImpression() {
		OISlog.d("OISvpaidInterface.onAdImpression");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdImpression();
	}
	
	/**
	 * The click-through URL, id and playerHandles flag are passed on exactly as received. This
	 * class does not open the URL or act on the flag; what happens on a click is left entirely to
	 * the listener.
	 */
	@JavascriptInterface
	public void onAdClickThru(String url, String id, boolean playerHandles) {
		OISlog.d("OISvpaidInterface.onAdClickThru");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdClickThru(url, id, playerHandles);
	}
	
	/**
	 * The interaction id from the ad script is forwarded unchanged; a missing value from
	 * JavaScript arrives here as null.
	 */
	@JavascriptInterface
	public void onAdInteraction(String id) {
		OISlog.d("OISvpaidInterface.onAdInteraction");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdInteraction(id);
	}
	
	@JavascriptInterface
	public void onAdVideoStart() {
		OISlog.d("OISvpaidInterface.onAdVideoStart");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVideoStart();
	}
	
	/**
	 * The quartile, midpoint and complete events are forwarded as separate calls. Nothing here
	 * checks their order or filters repeats, so a listener that counts progress must guard against
	 * duplicates itself.
	 */
	@JavascriptInterface
	public void onAdVideoFirstQuartile() {
		OISlog.d("OISvpaidInterface.onAdVideoFirstQuartile");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVideoFirstQuartile();
	}
	
	@JavascriptInterface
	public void onAdVideoMidpoint() {
		OISlog.d("OISvpaidInterface.onAdVideoMidpoint");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVideoMidpoint();
	}
	
	@JavascriptInterface
	public void onAdVideoThirdQuartile() {
		OISlog.d("OISvpaidInterface.onAdVideoThirdQuartile");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVideoThirdQuartile();
	}
	
	@JavascriptInterface
	public void onAdVideoComplete() {
		OISlog.d("OISvpaidInterface.onAdVideoComplete");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdVideoComplete();
	}

	@JavascriptInterface
	public void onAdUserAcceptInvitation() {
		OISlog.d("OISvpaidInterface.onAdUserAcceptInvitation");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdUserAcceptInvitation();
	}
	
	@JavascriptInterface
	public void onAdUserMinimize() {
		OISlog.d("OISvpaidInterface.onAdUserMinimize");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdUserMinimize();
	}
	
	@JavascriptInterface
	public void onAdUserClose() {
		OISlog.d("OISvpaidInterface.onAdUserClose");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdUserClose();
	}
	
	@JavascriptInterface
	public void onAdPaused() {
		OISlog.d("OISvpaidInterface.onAdPaused");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdPaused();
	}
	
	@JavascriptInterface
	public void onAdPlaying() {
		OISlog.d("OISvpaidInterface.onAdPlaying");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdPlaying();
	}
	
	/**
	 * The error text from the ad script is forwarded as is, without being parsed or logged.
	 */
	@JavascriptInterface
	public void onAdError(String s) {
		OISlog.d("OISvpaidInterface.onAdError");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdError(s);
	}
	
	@JavascriptInterface
	public void onAdLog(String s) {
		OISlog.d("OISvpaidInterface.onAdLog");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().onAdLog(s);
	}
	
	/**
	 * Each update method passes the single value it receives straight to the listener's method of
	 * the same name, without storing or comparing it to an earlier value.
	 */
	@JavascriptInterface
	public void updateAdLinear(boolean isLinear) {
		OISlog.d("OISvpaidInterface.updateAdLinear");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().updateAdLinear(isLinear);
	}
	
	@JavascriptInterface
	public void updateAdWidth(int width) {
		OISlog.d("OISvpaidInterface.updateAdWidth");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().updateAdWidth(width);
	}

	@JavascriptInterface
	public void updateAdHeight(int height) {
		OISlog.d("OISvpaidInterface.updateAdHeight");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().updateAdHeight(height);
	}

	@JavascriptInterface
	public void updateAdExpanded(boolean isExpanded) {
		OISlog.d("OISvpaidInterface.updateAdExpanded");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().updateAdExpanded(isExpanded);
	}
	
	@JavascriptInterface
	public void updateAdSkippableState(boolean isSkippableState) {
		OISlog.d("OISvpaidInterface.updateAdSkippableState");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().updateAdSkippableState(isSkippableState);
	}
	
	@JavascriptInterface
	public void updateAdRemainingTime(int remainingTime) {
		OISlog.d("OISvpaidInterface.updateAdRemainingTime");
	}
	
	@JavascriptInterface
	public void updateAdDuration(int duration) {
		OISlog.d("OISvpaidInterface.updateAdDuration");
	}
	
	/**
	 * These two calls let the ad script ask the native side to pause or resume the content video.
	 * This class does not touch playback; it only relays the request.
	 */
	@JavascriptInterface
	public void setContentVidPause() {
		OISlog.d("OISvpaidInterface.setContentVidPause");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().setContentVidPause();
	}
	
	@JavascriptInterface
	public void setContentVidPlay() {
		OISlog.d("OISvpaidInterface.setContentVidPlay");
		if (model.getVpaidInterfaceListener() != null)
			model.getVpaidInterfaceListener().setContentVidPlay();
	}

}
