/*
 * Listens to the model for show and hide requests for the two close buttons and answers them on
 * the main looper. Showing posts a task after the configured delay, and hiding cancels that task
 * and makes the button invisible. Each button has its own task object, so cancelling one never
 * touches the other.
 */
package com.peltevel.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OIScloseButtonView;

/**
 * Shows the linear and non-linear close buttons after their configured delays, in seconds; a
 * negative delay never shows the button.
 */
public class OIScloseButtonController {

	private OISmodel model;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The tasks are kept as fields so that removeCallbacks finds exactly the task that was posted.
	 */
	private Runnable showLinearTask = new Runnable() {
		public void run() {
			show(model.getLinearCloseButton());
		}
	};

	private Runnable showNonLinearTask = new Runnable() {
		public void run() {
			show(model.getNonLinearCloseButton());
		}
	};

	public OIScloseButtonController(OISmodel model) {
		this.model = model;

		model.setCloseButtonListener(new OISmodel.CloseButtonListener() {
			@Override
			public void onShowLinearCloseButton() {
				showAfter(showLinearTask, OIScloseButtonController.this.model.getConfig().getLinearCloseButtonDelay());
			}

			@Override
			public void onHideLinearCloseButton() {
				hide(showLinearTask, OIScloseButtonController.this.model.getLinearCloseButton());
			}

			@Override
			public void onShowNonLinearCloseButton() {
				showAfter(showNonLinearTask, OIScloseButtonController.this.model.getConfig().getNonLinearCloseButtonDelay());
			}

			@Override
			public void onHideNonLinearCloseButton() {
				hide(showNonLinearTask, OIScloseButtonController.this.model.getNonLinearCloseButton());
			}
		});
	}

	/**
	 * Cancelling first makes a repeated show restart the wait instead of queueing a second task;
	 * delay 5 gives 5000 ms, and the long multiply avoids int overflow.
	 */
	private void showAfter(Runnable task, int delay) {
		handler.removeCallbacks(task);
		if (delay >= 0) {
			handler.postDelayed(task, delay * 1000L);
		}
	}

	private void show(OIScloseButtonView button) {
		button.setVisibility(View.VISIBLE);
		button.bringToFront();
	}

	/**
	 * Cancelling the pending task keeps a hidden button from reappearing when its delay runs out.
	 */
	private void hide(Runnable task, OIScloseButtonView button) {
		handler.removeCallbacks(task);
		button.setVisibility(View.INVISIBLE);
	}

	public void skip() {
		hide(showLinearTask, model.getLinearCloseButton());
		hide(showNonLinearTask, model.getNonLinearCloseButton());
	}
}
