package com.peltevel.android.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * Watches a display ad's page: when it asks for mraid.js, the ad is an MRAID creative and the
 * listener hears of it on the main thread.
 */
public class OISdisplayWebViewClient extends WebViewClient {

	public interface OISdisplayWebViewClientListener {
		public void onMraidTrigger();
	}

	private OISdisplayWebViewClientListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setOISdisplayWebViewClientListener(OISdisplayWebViewClientListener listener) {
		this.listener = listener;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// shouldInterceptRequest runs off the main thread, so the listener is reached through the
		// main-thread handler. A URL with a query after "mraid.js" does not match.
		if (url != null && url.endsWith("mraid.js")) {
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onMraidTrigger();
					}
				}
			});
			// the display page gets an empty script: the creative runs again in the MRAID view
			return new WebResourceResponse("application/javascript", "utf-8", new ByteArrayInputStream(new byte[0]));
		}
		// Every other request loads normally.
		return super.shouldInterceptRequest(view, url);
	}
}
