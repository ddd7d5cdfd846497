/*
 * Registers as the model's countdown listener. Each show call rewrites the whole bar from
 * OISconfig and the given times, so it can be called again and again as the ad plays. Hide only
 * makes the view invisible.
 */
package com.peltevel.android.controller;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OIScountdownView;

/**
 * Shows the countdown bar from the countdown settings while a linear ad plays.
 */
public class OIScountdownController {

	private OISmodel model;

	public OIScountdownController(OISmodel model) {
		this.model = model;

		model.setCountdownListener(new OISmodel.CountdownListener() {
			@Override
			public void onShowCountdown(int adDuration, int adPosition, int percentage) {
				showCountdown(adDuration, adPosition, percentage);
			}

			@Override
			public void onHideCountdown() {
				hideCountdown();
			}
		});
	}

	/**
	 * Fills [remaining] with the seconds left and [percent] with the share played, both rounded.
	 */
	private void showCountdown(int adDuration, int adPosition, int percentage) {
		OISconfig config = model.getConfig();
		OIScountdownView view = model.getCountdownView();

		// Turns the milliseconds left into whole seconds: 30000 − 12400 = 17600 ms gives 17.6,
		// rounded to 18.
		String remaining = String.valueOf(Math.round((adDuration - adPosition) / 1000.0));
		// Text holding neither placeholder shows unchanged; percentage is passed in, not computed
		// here.
		view.getTextView().setText(config.getCountdownText().replace("[remaining]", remaining).replace("[percent]", String.valueOf(percentage)));
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
		view.getTextView().setTextColor(Color.parseColor(config.getCountdownTextColor()));
		view.getTextView().setTextSize(config.getCountdownTextSize());
		view.getTextView().setBackgroundColor(Color.parseColor(config.getCountdownBarColor()));
		view.placeTo(config.getCountdownBarPosition(), config.getCountdownTextAlign());

		if (config.isCountdownProgressEnabled()) {
			view.getProgressBar().setProgressTintList(ColorStateList.valueOf(Color.parseColor(config.getCountdownProgressColor())));
			view.getProgressBar().setProgress(percentage);
			view.getProgressBar().setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden bar takes no room in the view's layout.
			view.getProgressBar().setVisibility(View.GONE);
		}

		view.setVisibility(View.VISIBLE);
		// Moves the bar to the top of its parent's drawing order.
		view.bringToFront();
	}

	private void hideCountdown() {
		// INVISIBLE keeps the view in its parent for the next show.
		model.getCountdownView().setVisibility(View.INVISIBLE);
	}

	public void skip() {
		hideCountdown();
	}
}
