/*
 * Two model listeners meet here: one lets the model start, stop and skip the creative, and the
 * other carries the creative's events back from the page's script. initVpaid sets the view field
 * and endAd clears it, so between ads any call into the page, and any extra end event, does
 * nothing. Every end path fires its tracker first and then calls endAd, which hands the slot back
 * to the model.
 */
package com.peltevel.android.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.view.OISvpaidAdView;
import com.peltevel.android.view.OISwebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs VPAID and MRAID ads in OISvpaidAdView: loads the page that hosts the creative and turns
 * the creative's events, which reach it through OISvpaidInterface, into trackers, content pause
 * and resume, click-throughs and the next ad when it stops.
 */
public class OISvpaidController {

	private OISmodel model;
	private OISvpaidAdView view;

	public OISvpaidController(OISmodel commonModel) {
		model = commonModel;

		model.setVpaidListener(new OISmodel.VpaidListener() {
			@Override
			public void onInitVpaid(OISvpaidAdView view) {
				initVpaid(view);
			}

			@Override
			public void onStopVpaid() {
				// This only asks the creative to stop; the view stays until an end event reaches
				// endAd.
				callAd("stopAd()");
			}

			@Override
			public void onSkipVpaid() {
				callAd("skipAd()");
			}
		});

		model.setVpaidInterfaceListener(new OISmodel.VpaidInterfaceListener() {
			@Override
			public void onAdLoaded() {
				// a midroll creative pauses the content before it starts, as prepareLinear does for video
				if (model.rListener != null && model.getCurrentAdSlot().equals(OISconst.MIDROLL)) {
					// The content is paused before midrollIsActive and startAd, so it is held when
					// the creative begins.
					setContentVidPause();
					model.rListener.midrollIsActive(true);
				}
				callAd("startAd()");
			}

			@Override
			public void onStartAd() {
				if (model.rListener != null) {
					model.rListener.willShowAd();
				}
			}

			@Override
			public void onStopAd() {
				endAd();
			}

			@Override
			public void onSkipAd() {
				// The tracker fires first and endAd follows, the order every end path here keeps.
				model.getCurrentAd().callTracker("skip");
				endAd();
			}

			@Override
			public void onAdError(String message) {
				OISlog.w("VPAID error " + message);
				model.getCurrentAd().callTracker("error");
				endAd();
			}

			@Override
			public void onAdUserClose() {
				model.getCurrentAd().callTracker("close");
				endAd();
			}

			@Override
			public void onAdImpression() {
				// Progress events use callTrackerAndDelete, while repeatable ones such as pause
				// and resume below use callTracker.
				model.getCurrentAd().callTrackerAndDelete("creativeView");
				model.getCurrentAd().callTrackerAndDelete("impression");
			}

			@Override
			public void onAdVideoStart() {
				model.getCurrentAd().callTrackerAndDelete("start");
			}

			@Override
			public void onAdVideoFirstQuartile() {
				model.getCurrentAd().callTrackerAndDelete("firstQuartile");
			}

			@Override
			public void onAdVideoMidpoint() {
				model.getCurrentAd().callTrackerAndDelete("midpoint");
			}

			@Override
			public void onAdVideoThirdQuartile() {
				model.getCurrentAd().callTrackerAndDelete("thirdQuartile");
			}

			@Override
			public void onAdVideoComplete() {
				model.getCurrentAd().callTrackerAndDelete("complete");
			}

			@Override
			public void onAdPaused() {
				model.getCurrentAd().callTracker("pause");
			}

			@Override
			public void onAdPlaying() {
				model.getCurrentAd().callTracker("resume");
			}

			@Override
			public void onAdUserAcceptInvitation() {
				model.getCurrentAd().callTracker("acceptInvitation");
			}

			@Override
			public void onAdUserMinimize() {
				model.getCurrentAd().callTracker("collapse");
			}

			@Override
			public void onAdClickThru(String clickThruUrl, String id, boolean playerHandles) {
				model.getCurrentAd().callTracker("click");
				// An empty URL from the creative falls back to the ad's ClickThrough. The click
				// tracker has already fired whether or not anything opens, and with playerHandles
				// false the player opens nothing.
				String url = clickThruUrl.length() > 0 ? clickThruUrl : model.getCurrentAd().getClickThrough();
				if (playerHandles && url.length() > 0) {
					openClickThru(url);
				}
			}

			@Override
			public void setContentVidPause() {
				if (model.rListener != null) {
					model.rListener.pauseContent(true);
				}
			}

			@Override
			public void setContentVidPlay() {
				if (model.rListener != null) {
					model.rListener.pauseContent(false);
				}
			}

			@Override
			public void onAdLog(String logMessage) {
				OISlog.d("VPAID " + logMessage);
			}

			// The creative lays itself out in the view and counts its own time: these
			// notifications need nothing from the player.
			@Override
			public void updateAdLinear(boolean linear) {
			}

			@Override
			public void updateAdWidth(int width) {
			}

			@Override
			public void updateAdHeight(int height) {
			}

			@Override
			public void updateAdExpanded(boolean expanded) {
			}

			@Override
			public void updateAdSkippableState(boolean skippable) {
			}

			@Override
			public void updateAdRemainingTime(int remainingTime) {
			}

			@Override
			public void updateAdDuration(int duration) {
			}

			@Override
			public void onAdLinearChange() {
			}

			@Override
			public void onAdSizeChange() {
			}

			@Override
			public void onAdExpandedChange() {
			}

			@Override
			public void onAdSkippableStateChange() {
			}

			@Override
			public void onAdDurationChange() {
			}

			@Override
			public void onAdRemainingTimeChange() {
			}

			@Override
			public void onAdVolumeChange() {
			}

			@Override
			public void onAdInteraction(String id) {
			}
		});
	}

	/**
	 * Loads the page: the host script, then for MRAID the creative itself (which gets the host's
	 * mraid object in place of mraid.js), for VPAID the creative's script with its AdParameters.
	 */
	private void initVpaid(OISvpaidAdView vpaidView) {
		view = vpaidView;

		// an MRAID creative found in a display ad runs here instead
		if (model.getDisplayAdView() != null) {
			model.getDisplayAdView().close();
		}

		// Added before the page loads, because a WebView's JavaScript interface is visible only to
		// pages loaded after the call.
		view.addJavascriptInterface(new OISvpaidInterface(model), "OISvpaidInterface");

		String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<script type=\"text/javascript\">" + script("OISvpaid.js") + "</script></head>"
				+ "<body style=\"margin: 0px; padding: 0px; background: transparent;\">";
		if (model.getCurrentAd().getAdType().equals("mraid")) {
			// Drops script tags that load mraid.js, such as <script src="mraid.js"></script>, with
			// any attributes and whitespace between the tags; initMraid runs after the creative's
			// markup.
			page += model.getCurrentAd().getResource().replaceAll("<script[^>]*mraid\\.js[^>]*>\\s*</script>", "")
					+ "<script type=\"text/javascript\">SCvpaidInstance.initMraid();</script>";
		} else {
			// Strings go through jsString; width and height go in as numbers, and the mode is
			// "fullscreen" or "normal" from getAdFullscreen.
			page += "<script type=\"text/javascript\">SCvpaidInstance.init(" + jsString(model.getCurrentAd().getMediaFile())
					+ ", " + jsString(model.getCurrentAd().getParams()) + ", " + model.getAdViewWidth() + ", "
					+ model.getAdViewHeight() + ", \"" + (model.getAdFullscreen() ? "fullscreen" : "normal") + "\");</script>";
		}
		page += "</body></html>";

		// The ad's base URL lets relative links in the page and the creative resolve against it.
		view.loadDataWithBaseURL(model.getCurrentAd().getHttpBase(), page, "text/html", "utf-8", null);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the view and goes on with the slot, once; a view closed meanwhile by a skip ends
	 * nothing.
	 */
	private void endAd() {
		if (view != null) {
			// Read before close, so it reflects the view's state when the event arrived.
			boolean shown = view.getVisibility() != View.GONE;
			view.close();
			model.getAdHolder().removeView(view);
			// Cleared before setCurrentAd, so a second end event for the same ad finds null and
			// does nothing.
			view = null;

			if (shown) {
				model.setCurrentAd(model.getCurrentAdSlot());
			}
		}
	}

	private void callAd(String call) {
		if (view != null) {
			// Runs the call in the page, for example javascript:SCvpaidInstance.startAd();.
			view.loadUrl("javascript:SCvpaidInstance." + call + ";");
		}
	}

	/**
	 * Opens the click-through in another app when so configured, else in the in-app browser.
	 */
	private void openClickThru(String url) {
		if (model.getConfig().isOpenClickThruExternal()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that
			// is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			OISmodel.getContext().startActivity(intent);
		} else {
			final OISwebView webView = new OISwebView(OISmodel.getContext());
			final RelativeLayout parent = model.getConfig().getClickThruView() != null ? model.getConfig().getClickThruView() : model.getAdHolder();
			parent.addView(webView, 5000, 5000);
			// The browser removes itself from the parent it was added to when it closes.
			webView.setCloseListener(new OISwebView.CloseListener() {
				@Override
				public void onClose() {
					parent.removeView(webView);
				}
			});
			webView.touch(url);
		}
	}

	/**
	 * A JavaScript string literal of value.
	 */
	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\' || c == '<' || c == '>' || c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private String script(String name) {
		try {
			StringBuilder contents = new StringBuilder();
			// The script is looked up beside OISvpaidInterface's class; a missing resource fails
			// inside the try, so the page gets an empty script.
			InputStream is = OISvpaidInterface.class.getResourceAsStream(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String text;
			while ((text = reader.readLine()) != null) {
				// Lines are joined again with \n, since readLine strips line ends.
				contents.append(text).append("\n");
			}
			reader.close();
			return contents.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
