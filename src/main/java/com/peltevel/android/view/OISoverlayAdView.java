package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconst;

/**
 * Shows a non-linear ad (a static image, HTML or an iframe) centred at the bottom or the top of
 * the ad area.
 */
public class OISoverlayAdView extends WebView {

	public interface TouchListener {
		public void onTouch();
	}

	private TouchListener touchListener;

	public OISoverlayAdView(Context context) {
		super(context);
		this.getSettings().setJavaScriptEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
			touchListener.onTouch();
		}
		// The page never receives touches, so links inside it cannot be followed by tapping. A
		// lift reports a tap.
		return true;
	}

	/**
	 * Sizes the overlay to its resource, shrunk to the display's width with its aspect kept; a
	 * resource without a size takes the display's width and a quarter of its height.
	 */
	public void placeTo(int displayWidth, int displayHeight, int resourceWidth, int resourceHeight, String position) {
		// On an 800x480 display, a resource without a size gets 800x120, and 1000x250 is shrunk to
		// 800x200.
		int width = resourceWidth > 0 ? resourceWidth : displayWidth;
		int height = resourceHeight > 0 ? resourceHeight : displayHeight / 4;
		if (width > displayWidth) {
			// Multiplying first keeps precision: 250*800/1000 = 200, whereas 800/1000 alone would
			// be 0.
			height = height * displayWidth / width;
			width = displayWidth;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Horizontally centred. Any position other than "top" puts it against the bottom edge.
		params.leftMargin = (displayWidth - width) / 2;
		params.topMargin = position.equals("top") ? 0 : displayHeight - height;
		this.setLayoutParams(params);
	}

	/**
	 * Every resource type is shown in an HTML page, whatever the ad server's response type was.
	 */
	public void show(String resource, String resourceType, String responseType) {
		String body;
		// Static and iframe URLs are HTML-encoded for the src attribute. Anything else is inserted
		// as raw HTML.
		if (resourceType.equals(OISconst.RESOURCE_TYPE_STATIC)) {
			body = "<img src=\"" + TextUtils.htmlEncode(resource) + "\" style=\"width: 100%; height: 100%;\"/>";
		} else if (resourceType.equals(OISconst.RESOURCE_TYPE_IFRAME)) {
			body = "<iframe src=\"" + TextUtils.htmlEncode(resource) + "\" style=\"width: 100%; height: 100%; border: 0px;\" scrolling=\"no\"></iframe>";
		} else {
			body = resource;
		}
		String html = "<html><body style=\"margin: 0px; padding: 0px;\">" + body + "</body></html>";
		// A null base URL gives the page the origin about:blank.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
