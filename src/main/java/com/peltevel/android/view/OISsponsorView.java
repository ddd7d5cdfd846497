package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The sponsor label over a linear ad, in a corner of the ad area.
 */
public class OISsponsorView extends RelativeLayout {

	private TextView textView;

	public OISsponsorView(Context context) {
		super(context);

		textView = new TextView(context);
		textView.setPadding(8, 4, 8, 4);
		// The label wraps its text. placeTo moves it within this layout.
		this.addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.setVisibility(View.INVISIBLE);
	}

	public TextView getTextView() {
		return textView;
	}

	/**
	 * @param barPosition "top" or "bottom"
	 * @param barAlign "left" or "right"
	 */
	public void placeTo(String barPosition, String barAlign) {
		// Fresh params on each call, so rules from an earlier placement do not pile up.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any position other than "top" means bottom, and any alignment other than "left" means
		// right.
		params.addRule(barPosition.equals("top") ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(barAlign.equals("left") ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		textView.setLayoutParams(params);
	}
}
