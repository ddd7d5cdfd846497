package com.peltevel.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * The video view of linear ads (id 111). It reports play, pause, completion and regained window
 * focus to its state listener, and lays the video out in its area by the display mode.
 */
public class OISlinearAdView extends VideoView {

	public enum DisplayMode {
		ORIGINAL_SCALED, SCALED_NOASPECT, ORIGINAL_UNSCALED
	}

	public interface TouchListener {
		public void onTouch();
	}

	public interface StateListener {
		public void onPlay();
		public void onPause();
		public void onFinish();
		public void onFocus();
	}

	private TouchListener touchListener;
	private StateListener stateListener;
	private boolean resizeable = true;
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED;
	private int mediaWidth;
	private int mediaHeight;

	public OISlinearAdView(Context context) {
		super(context);
		// A fixed id, so the view can be found as 111.
		this.setId(111);
		this.setVisibility(View.INVISIBLE);

		// Completion reports onFinish. No state listener means nothing is reported.
		this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (stateListener != null) {
					stateListener.onFinish();
				}
			}
		});
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	public void start() {
		// onPlay and onPause fire on every call, after the player call, even when the state did
		// not change.
		super.start();
		if (stateListener != null) {
			stateListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (stateListener != null) {
			stateListener.onPause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Only regained focus is reported, never its loss.
		if (hasWindowFocus && stateListener != null) {
			stateListener.onFocus();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
			touchListener.onTouch();
		}
		// Returning true takes the whole gesture, and any lift counts as a tap, including one that
		// ends a swipe on the view.
		return true;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	public void setMediaDimensions(int width, int height) {
		this.mediaWidth = width;
		this.mediaHeight = height;
	}

	public void setScreenMode(DisplayMode screenMode) {
		this.screenMode = screenMode;
	}

	/**
	 * Places the video in the w x h area at x, y: scaled to fit with its aspect kept, stretched, or
	 * at its own size, centred. Without known media dimensions it fills the area.
	 */
	public void setDimensions(int w, int h, int x, int y) {
		int width = w;
		int height = h;

		// An unknown or zero media size fills the area, and SCALED_NOASPECT always fills it.
		if (mediaWidth > 0 && mediaHeight > 0) {
			if (screenMode == DisplayMode.ORIGINAL_SCALED) {
				// For 1280x720 in a 1000x1000 area, scale = min(0.78125, 1.389) = 0.78125, which
				// gives 1000x563.
				double scale = Math.min((double) w / mediaWidth, (double) h / mediaHeight);
				width = (int) Math.round(mediaWidth * scale);
				height = (int) Math.round(mediaHeight * scale);
			} else if (screenMode == DisplayMode.ORIGINAL_UNSCALED) {
				width = mediaWidth;
				height = mediaHeight;
			}
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Centres with integer halves: in the example, the top margin is y + 218. An unscaled
		// video larger than the area gets negative margins and overflows on both sides.
		params.leftMargin = x + (w - width) / 2;
		params.topMargin = y + (h - height) / 2;
		this.setLayoutParams(params);
	}
}
