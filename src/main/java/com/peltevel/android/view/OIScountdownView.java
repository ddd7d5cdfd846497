/*
 * Builds a hidden vertical bar with a text line above a horizontal progress bar scaled 0–100,
 * inside a full-width RelativeLayout. placeTo pins the bar to the top or bottom of this layout and
 * aligns the text. The getters give other code direct access to set the text, colours and
 * progress.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The countdown bar over a linear ad: its text with a progress bar under it, at the top or the
 * bottom of the ad area.
 */
public class OIScountdownView extends RelativeLayout {

	private LinearLayout bar;
	private TextView textView;
	private ProgressBar progressBar;

	public OIScountdownView(Context context) {
		super(context);

		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);

		textView = new TextView(context);
		// Padding in raw pixels, not density-independent units, so it looks smaller on dense
		// screens.
		textView.setPadding(8, 4, 8, 4);
		bar.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The horizontal style turns a spinner into a determinate bar.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Progress is a percentage, e.g. 2500 ms into a 10000 ms ad sets 25.
		progressBar.setMax(100);
		bar.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		this.addView(bar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Hidden until its controller shows it.
		this.setVisibility(View.INVISIBLE);
	}

	public TextView getTextView() {
		return textView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * @param barPosition "top" or "bottom"
	 * @param textAlign "left", "center" or "right"
	 */
	public void placeTo(String barPosition, String textAlign) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any value other than "top" pins the bar to the bottom; a null value throws.
		params.addRule(barPosition.equals("top") ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The params apply to the bar within this layout, not to this layout within its parent.
		bar.setLayoutParams(params);

		if (textAlign.equals("left")) {
			textView.setGravity(Gravity.LEFT);
		} else if (textAlign.equals("right")) {
			textView.setGravity(Gravity.RIGHT);
		} else {
			// "center" and any unknown value centre the text horizontally.
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
}
