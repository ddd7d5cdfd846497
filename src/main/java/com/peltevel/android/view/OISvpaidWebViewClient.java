/*
 * Forwards each finished page load to one listener, after the default WebViewClient handling.
 */
package com.peltevel.android.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listener when a page has finished loading.
 */
public class OISvpaidWebViewClient extends WebViewClient {

	public interface ClientListener {
		public void onFinish();
	}

	private ClientListener clientListener;

	public void setClientListener(ClientListener clientListener) {
		this.clientListener = clientListener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Called for every finished load, including redirects and reloads, so the listener may
		// hear it more than once.
		if (clientListener != null) {
			clientListener.onFinish();
		}
	}
}
