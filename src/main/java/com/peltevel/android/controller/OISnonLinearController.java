package com.peltevel.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;

/**
 * Starts the overlay slot after a linear break and removes the overlay when it is closed,
 * skipped or has shown for its maximum duration.
 */
public class OISnonLinearController {

	private OISmodel model;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable startOverlayTask = new Runnable() {
		public void run() {
			// a linear ad that started in the meantime keeps its place
			if (model.getState().equals(OISconst.STATE_IDLE)) {
				model.setCurrentAdSlot(OISconst.OVERLAY);
				// Counted from the overlay's start, so a delay of 5 and a maximum of 15 remove it
				// 20 s after the break.
				handler.postDelayed(maxDurationTask, model.getConfig().getMaxOverlayDuration() * 1000L);
			}
		}
	};

	private Runnable maxDurationTask = new Runnable() {
		public void run() {
			hideOverlay();
		}
	};

	public OISnonLinearController(OISmodel model) {
		this.model = model;

		model.setNonLinearListener(new OISmodel.NonLinearListener() {
			@Override
			public void onStartOverlay() {
				// A second break restarts the delay instead of queueing two starts.
				handler.removeCallbacks(startOverlayTask);
				handler.postDelayed(startOverlayTask, OISnonLinearController.this.model.getConfig().getOverlayDelay() * 1000L);
			}

			@Override
			public void onSkipOverlay() {
				hideOverlay();
			}

			@Override
			public void onCloseOverlay() {
				// The close tracker fires only for the user's close, not for a skip or the maximum
				// duration.
				OISnonLinearController.this.model.getCurrentAd().callTracker("close");
				hideOverlay();
			}
		});
	}

	/**
	 * Takes the overlay and its close button away and cancels what is pending. The model goes back
	 * to idle unless a linear ad has taken over.
	 */
	private void hideOverlay() {
		handler.removeCallbacks(startOverlayTask);
		// Both are cancelled so a removed overlay neither starts nor ends again later.
		handler.removeCallbacks(maxDurationTask);

		if (model.getOverlayView() != null) {
			model.getOverlayView().setVisibility(View.GONE);
			model.getAdHolder().removeView(model.getOverlayView());
		}

		if (model.getCloseButtonListener() != null) {
			model.getCloseButtonListener().onHideNonLinearCloseButton();
		}

		if (model.getState().equals(OISconst.STATE_OVERLAY_MIN)) {
			model.setState(OISconst.STATE_IDLE);
		}
	}

	public void skip() {
		hideOverlay();
	}
}
