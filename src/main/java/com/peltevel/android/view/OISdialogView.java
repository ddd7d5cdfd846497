/*
 * Asks the user whether to follow a click-through and reports the answer through one listener
 * call: true for Open, false for Cancel or dismissal. When the config disables the alert, show()
 * reports true at once without any UI. The listener must be set before show(), or the answer is
 * lost.
 */
package com.peltevel.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;

/**
 * The click-through alert with the configured title, message and buttons. When the alert is
 * disabled, show() answers Open at once.
 */
public class OISdialogView {

	/**
	 * ok is true only for Open or a disabled alert.
	 */
	public interface OISdialogClickListener {
		public void onClick(boolean ok);
	}

	private OISconfig config;
	private OISdialogClickListener clickListener;

	public OISdialogView(OISconfig config) {
		this.config = config;
	}

	public void setClickListener(OISdialogClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void show() {
		// Skipping the alert still goes through answer, so callers handle both paths the same way.
		if (!config.isClickThruAlertEnabled()) {
			answer(true);
			return;
		}

		// Each call builds and shows a new dialog with the Context from OISmodel, so repeated
		// calls stack dialogs.
		new AlertDialog.Builder(OISmodel.getContext())
			.setTitle(config.getClickThruAlertTitle())
			.setMessage(config.getClickThruAlertMessage())
			.setPositiveButton(config.getClickThruAlertOpenButtonTitle(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					answer(true);
				}
			})
			.setNegativeButton(config.getClickThruAlertCancelButtonTitle(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					answer(false);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back or a touch outside the dialog counts the same as Cancel.
				public void onCancel(DialogInterface dialog) {
					answer(false);
				}
			})
			.show();
	}

	private void answer(boolean ok) {
		// Without a listener, the answer is dropped silently.
		if (clickListener != null) {
			clickListener.onClick(ok);
		}
	}
}
