package com.peltevel.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OISdisplayAdView;

/**
 * Shows a display ad's page for the slot's duration (the maximum image duration, or the maximum
 * overlay duration in the overlay slot), then lets the slot go on.
 */
public class OISdisplayController {

	private OISmodel model;
	private OISdisplayAdView view;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable endTask = new Runnable() {
		public void run() {
			endDisplayAd();
		}
	};

	public OISdisplayController(OISmodel model) {
		this.model = model;

		model.setDisplayAdListener(new OISmodel.DisplayAdListener() {
			@Override
			public void onInitDisplayAd(OISdisplayAdView view) {
				showDisplayAd(view);
			}

			@Override
			public void onHideDisplayAd() {
				endDisplayAd();
			}
		});
	}

	private void showDisplayAd(OISdisplayAdView displayAdView) {
		view = displayAdView;
		// the tag's base resolves the page's relative links
		view.loadDataWithBaseURL(model.getCurrentAd().getHttpBase(), model.getCurrentAd().getResource(), "text/html", "utf-8", null);

		// Without an app listener the content is neither paused nor told.
		if (model.rListener != null) {
			// a midroll pauses the content first, as prepareLinear does for video
			if (model.getCurrentAdSlot().equals(OISconst.MIDROLL)) {
				model.rListener.pauseContent(true);
				model.rListener.midrollIsActive(true);
			}
			model.rListener.willShowAd();
		}

		// In seconds, so a maximum of 10 ends the ad 10000 ms later.
		int duration = model.getCurrentAdSlot().equals(OISconst.OVERLAY) ? model.getConfig().getMaxOverlayDuration() : model.getConfig().getMaxLinearImageDuration();
		// A second display ad restarts the timer, so the first one's timer cannot end it early.
		handler.removeCallbacks(endTask);
		handler.postDelayed(endTask, duration * 1000L);
	}

	/**
	 * A view that was closed meanwhile (a skip, or the ad turned out to be MRAID) ends nothing.
	 */
	private void endDisplayAd() {
		// Cancels the timer so an early hide is not followed by a second end.
		handler.removeCallbacks(endTask);

		if (view != null) {
			boolean shown = view.getVisibility() != View.GONE;
			view.close();
			model.getAdHolder().removeView(view);
			// Cleared before setCurrentAd goes on with the slot, so a later end call finds nothing
			// to end.
			view = null;

			if (shown) {
				model.setCurrentAd(model.getCurrentAdSlot());
			}
		}
	}
}
