package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * The in-app browser for click-throughs: a web view with a close button.
 */
public class OISwebView extends RelativeLayout {

	public interface CloseListener {
		public void onClose();
	}

	private WebView webView;
	private CloseListener closeListener;

	public OISwebView(Context context) {
		super(context);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in this browser, not in another app
		webView.setWebViewClient(new WebViewClient());
		this.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		OIScloseButtonView closeButton = new OIScloseButtonView(context);
		// Sits 5 px in from the top left and is shown at once, unlike the button's hidden default.
		closeButton.placeTo(5, 5);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		this.addView(closeButton);
		// Clickable, so touches on the browser do not fall through to the views below.
		this.setClickable(true);
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Opens url in the browser.
	 */
	public void touch(String url) {
		this.setVisibility(View.VISIBLE);
		// The browser becomes visible before the page has loaded.
		webView.loadUrl(url);
	}

	/**
	 * Closes the browser and tells the close listener.
	 */
	public void close() {
		// Unlike hide(), this also notifies the close listener.
		hide();
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public void hide() {
		webView.stopLoading();
		this.setVisibility(View.GONE);
	}
}
