/*
 * A transparent web view without scroll bars and with JavaScript on, which loads a display ad's
 * HTML. Its OISdisplayWebViewClient is created once and exposed so callers can listen for the
 * MRAID trigger. placeTo sizes and offsets it within a RelativeLayout, and close stops loading and
 * hides it.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows a display ad's HTML page.
 */
public class OISdisplayAdView extends WebView {

	private OISdisplayWebViewClient client;

	public OISdisplayAdView(Context context) {
		super(context);
		// Ad pages need scripts to render.
		this.getSettings().setJavaScriptEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);

		// Exposed by getClient so a listener can be attached after construction.
		client = new OISdisplayWebViewClient();
		this.setWebViewClient(client);
	}

	public OISdisplayWebViewClient getClient() {
		return client;
	}

	/**
	 * The page fills the given area, so a full-screen ad needs nothing more.
	 */
	public void placeTo(int width, int height, int offsetX, int offsetY, boolean isFullscreen) {
		// Requires a RelativeLayout parent for the margins to take effect.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = offsetX;
		params.topMargin = offsetY;
		this.setLayoutParams(params);
	}

	public void close() {
		// The check makes a second close do nothing.
		if (this.getVisibility() != View.GONE) {
			this.stopLoading();
			this.setVisibility(View.GONE);
		}
	}
}
