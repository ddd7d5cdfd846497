/*
 * Hosts an ad page in a WebView that stays hidden until load is called. init sets up a
 * transparent, scroll-free, non-zooming view with JavaScript on and caching off, and registers a
 * client whose finish callback marks the page ready. placeTo sizes and positions the view and,
 * once the page is ready, asks the page script to resize the ad; close wipes the content and hides
 * it again.
 */
package com.peltevel.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.lang.reflect.Method;

public class OISvpaidAdView extends WebView {
	
	private boolean initComplete = false;
	private OISvpaidWebViewClient client;
	private int displayWidth;
	private int displayHeight;

	String viewMode = "normal";

	public OISvpaidAdView(Context context) {
		super(context);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {
		
		this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundDrawable(null);
		
        // Switch to a software layer through reflection so older SDKs still compile and run
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method m = View.class.getMethod("setLayerType", int.class, Paint.class);
                m.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
            } catch (Exception e) {}
		}

		this.setPadding(0, 0, 0, 0);
		this.setId(222);
		
		WebSettings wvSettings = getSettings();
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		wvSettings.setSupportMultipleWindows(false);
		wvSettings.setSupportZoom(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets the ad's media start without a tap.
			wvSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		wvSettings.setBuiltInZoomControls(false);
		wvSettings.setLoadsImagesAutomatically(true);
		wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvSettings.setAppCacheEnabled(false);

		client = new OISvpaidWebViewClient();
		
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {
			@Override
			public void onFinish() {
				onLoadFinish();
			}
		});
		
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Logs page console output with its script line; returning true marks the message
				// handled.
				OISlog.d("JS Console (" + consoleMessage.lineNumber() + "): " + consoleMessage.message());
				return true;
			}
		});

		this.setWebViewClient(client);
		this.setClickable(true);
		// Hidden until load succeeds; close and a failed load put it back in this state.
		this.setVisibility(View.GONE);
	}

	public void load(String url) {
		try {
			loadUrl(OIShttp.setPlaceholder(url));
			this.setVisibility(View.VISIBLE);
		} catch(Exception ex) {
			this.setVisibility(View.GONE);
			this.destroy();
		}
	}

	public void placeTo(int displayWidth, int displayHeight, int offsetX, int offsetY, boolean isFullscreen) {
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
	    // The horizontal margin is fixed at 0; only offsetY moves the view.
	    lParam.leftMargin = 0;
	    lParam.topMargin = offsetY;
	    this.setLayoutParams(lParam);

		// Before loading finishes, the size reaches only the layout; the script sees it only if
		// placeTo is called again afterwards.
		if (this.initComplete) {
			this.viewMode = isFullscreen?"fullscreen":"normal";
			// For 320x250 in normal mode this runs SCvpaidInstance.resizeAd(320, 250, "normal");
			loadUrl("javascript:SCvpaidInstance.resizeAd(" + String.valueOf(this.displayWidth) + ", " + String.valueOf(this.displayHeight) + ", \"" + this.viewMode + "\");");
		}
	}

	public void close() {
		// Skipped when already hidden, so repeated calls do nothing.
		if (this.getVisibility() != View.GONE) {
			this.clearView();
			this.clearCache(true);
			this.clearHistory();
			this.clearFocus();
			this.setVisibility(View.GONE);
		}
	}
	
	private void onLoadFinish() {
		this.initComplete = true;
	}
	
	public interface TouchListener {
		public void onTouch();
	}
}
