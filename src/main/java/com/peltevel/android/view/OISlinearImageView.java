/*
 * A transparent web view, hidden at first, that shows a linear image ad from an HTML page. It
 * consumes every touch and reports each finger lift to its listener, so the page itself never
 * receives touches. setDimensions places it within a RelativeLayout.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows linear image ads; its page scales the image.
 */
public class OISlinearImageView extends WebView {

	public interface TouchListener {
		public void onTouch();
	}

	private TouchListener touchListener;

	public OISlinearImageView(Context context) {
		super(context);
		// The page's scripts handle the image scaling.
		this.getSettings().setJavaScriptEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);
		// Hidden until its controller shows it.
		this.setVisibility(View.INVISIBLE);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift counts, so one tap gives one onTouch; without a listener the tap is still
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
			touchListener.onTouch();
		}
		// Returning true without calling super keeps DOWN and later events here and stops the page
		// from scrolling or following links.
		return true;
	}

	public void setDimensions(int w, int h, int x, int y) {
		// Unlike the video view, the area is used as given, with no aspect fitting.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		this.setLayoutParams(params);
	}
}
