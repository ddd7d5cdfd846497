/*
 * Plays the current ad's linear media and is driven entirely through the shared model, which
 * receives this controller's listener at construction and forwards start, stop, pause and resume
 * requests to it. Video media plays in the model's ad view over a coloured background view; image
 * media is rendered as an HTML page in the model's image web view and ended by a linear image
 * timer. Each handler branches on the current ad's media type; for any other type, start, pause
 * and resume do nothing, while stop still hides the close button and resets progress.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.view.OISlinearAdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OISlinearController {
	
	// An instance of model related to the controller
	private OISmodel model;
	/**
	 * Playback position saved on the latest video pause and sought back to on resume; starts at
	 * zero.
	 */
	private int videoPositionOnPause = 0;
	
	/**
	 * Constructor.
	 * @param model
	 */
	public OISlinearController(OISmodel model) {
		this.model = model;
		
		// The private handlers below run only through this listener or through skip, so the model
		// decides when linear playback changes.
		model.setLinearListener(new OISmodel.LinearListener() {
			@Override
			public void onStartLinear() {
				startLinear();
			}
			@Override
			public void onStopLinear() {
				stopLinear();
			}
			@Override
			public void onPauseLinear(boolean keepScreen) {
				pauseLinear(keepScreen);
			}
			@Override
			public void onResumeLinear() {
				resumeLinear();
			}
		});
	}

	private void startLinear() {
		if ("video".equals(model.getCurrentAd().getMediaType())) {
			model.getAdView().setResizeable(true);
			
			// Full view size with zero offsets; pauseLinear can shrink the view to 1x1 and
			// resumeLinear restores this same size.
			model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight(), 0, 0);
			// Stops any earlier playback before the new video path is set and started.
			model.getAdView().stopPlayback();
			model.getAdView().setVisibility(View.VISIBLE);
			model.getAdView().setMediaDimensions(model.getCurrentAd().getMediaWidth(), model.getCurrentAd().getMediaHeight());
			// Scalable with kept aspect gives ORIGINAL_SCALED, scalable without it gives
			// SCALED_NOASPECT, and not scalable gives ORIGINAL_UNSCALED; the image branch makes
			// the same choice as the strings scale, noasp and original.
			if (model.getCurrentAd().isMediaScalable()) {
				if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
					model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_SCALED);
				} else {
					model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.SCALED_NOASPECT);
				}
			} else {
				model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_UNSCALED);
			}
			
			model.getAdView().setVideoPath(model.getCurrentAd().getMediaFile());
			model.getAdView().setFocusable(false);
			model.getAdView().start();
			
			model.getBackgroundView().setVisibility(View.VISIBLE);
			model.getBackgroundView().setBackgroundColor(Color.parseColor(model.getConfig().getLinearBackgroundColor()));
		} else if ("image".equals(model.getCurrentAd().getMediaType())) {
			String scale_mode;
			if (model.getCurrentAd().isMediaScalable()) {
				if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
					scale_mode = "scale";
				} else {
					scale_mode = "noasp";
				}
			} else {
				scale_mode = "original";
			}
			
			// The media URL goes through placeholder substitution and is then HTML-encoded,
			// because it is inserted into the img src attribute below.
			String imgUri = TextUtils.htmlEncode(OIShttp.setPlaceholder(model.getCurrentAd().getMediaFile()));
			// The page declares scaleMode, inlines the scaler script, and calls scaleAd when the
			// image loads and when the body resizes.
			String html = "<html><head><script type='text/javascript' language='javascript'> var scaleMode = \""+scale_mode+"\"; " + OISimageScalerJS() + "</script></head><body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\"><img src=\""+imgUri+"\" id=\"ad\" onload=\"scaleAd();\"/></body></html>";
			model.getImageView().loadDataWithBaseURL("", html, "text/html", "utf-8", null);
			model.prepareLinear();
			
			model.getImageView().setFocusable(false);
			model.getImageView().setVisibility(View.VISIBLE);
			
			int timeout = model.getConfig().getMaxLinearImageDuration(); // default
			// The config value is an upper bound: with a maximum of 30, an ad duration of 15 gives
			// 15, while 0 or 45 both keep 30.
			if (model.getCurrentAd().getDuration() > 0 && model.getCurrentAd().getDuration() < timeout) { // never exceed global default timeout value
				timeout = model.getCurrentAd().getDuration();
			}
			
			model.initLinearImageTimer(timeout);
			
			model.getLinearImageTimer().start();
		}
	}
	
	/**
	 * Reads OISimageScaler.js, a resource looked up relative to OISvpaidInterface, line by line;
	 * on any exception it returns an empty string, so the page is built without the scaler script.
	 */
	private String OISimageScalerJS() {
		try {
			StringBuffer contents = new StringBuffer();
			
			InputStream is = OISvpaidInterface.class.getResourceAsStream("OISimageScaler.js");
			BufferedReader reader = new BufferedReader (new InputStreamReader(is));
			String text = null;
			while((text = reader.readLine()) != null) {
				contents.append(text)
				.append("\n");
			}
			reader.close();
			
			return contents.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	private void stopLinear() {
		if ("video".equals(model.getCurrentAd().getMediaType())) {
			model.getAdView().stopPlayback();
			model.getAdView().setVisibility(View.INVISIBLE);
		} else if ("image".equals(model.getCurrentAd().getMediaType())) {
			model.getLinearImageTimer().cancel();
			model.getImageView().setVisibility(View.INVISIBLE);
		}
		
		if (model.getCloseButtonListener() != null) {
			model.getCloseButtonListener().onHideLinearCloseButton();
		}
		
		model.resetProgress();
	}

	private void pauseLinear(boolean keepScreen) {
		if ("video".equals(model.getCurrentAd().getMediaType())) {
			model.getAdView().pause();
			// The position is read after pausing, so resumeLinear seeks back to where playback
			// actually stopped.
			videoPositionOnPause = model.getAdView().getCurrentPosition();
			if (!keepScreen) {
				// shrink the view instead of hiding it while paused
				model.getAdView().setDimensions(1, 1, 0, 0);
				model.getAdView().setResizeable(false);
			}
		} else if ("image".equals(model.getCurrentAd().getMediaType())) {
			model.getLinearImageTimer().pause();
		}
	}

	private void resumeLinear() {
		if ("video".equals(model.getCurrentAd().getMediaType())) {
			// Seeks to the saved position, restarts, then restores resizing and full size, undoing
			// the 1x1 shrink from a pause without keepScreen.
			model.getAdView().seekTo(videoPositionOnPause);
			model.getAdView().start();
			model.getAdView().setResizeable(true);
			model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight(), 0, 0);
		} else if ("image".equals(model.getCurrentAd().getMediaType())) {
			model.getLinearImageTimer().start();
		}
	}
	
	/**
	 * Skipping is the same as stopping, including hiding the close button and resetting progress.
	 */
	public void skip() {
		stopLinear();
	}
}
