package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISconst;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

/**
 * OISinstreamController is the entry point to use the SDK to display ads on the
 * app.
 */
public class OISinstreamController {
	
	// An instance of model related to the controller
	private OISmodel model;
	// Controllers for the different ad elements
	private OISmainController mainController;
	private OISInstreamConfigController configController;
	private OISlinearController linearController;
	private OISnonLinearController nonLinearController;
	private OIScountdownController countdownController;
	private OIScloseButtonController closeButtonController;
	private OISsponsorController sponsorController;
	private OISvpaidController vpaidController;
	private OISdisplayController displayAdController;
	private OISlinearMenuController linearMenuController;
	private OISlinearMenuPlusController linearMenuPlusController;
	
	public interface ResponseListener {
		int[] updateDimensions(int adWidth, int adHeight);
		void willShowAd();
		void proceedStart();
		void proceedEnd();
		void hideControls();
		void showControls();
		void pauseContent(boolean pause);
		boolean handleClickThru(String url);
		void midrollIsActive(boolean active);
		void linearPreparedToPlay();
		void updateProgress(int durationTime, int positionTime, int bufferPercent);
		void didFailLoad();
	}
	
	/**
	 * Constructor.
	 * @param model
	 */
	public OISinstreamController(OISmodel model) {
		this.model = model;
		
		mainController = new OISmainController(model);
		configController = new OISInstreamConfigController(model.getConfig());
		// The linear controller registers itself as the model's LinearListener here, so
		// model.startLinear/pauseLinear/resumeLinear calls are routed to it.
		linearController = new OISlinearController(model);
		nonLinearController = new OISnonLinearController(model);
		countdownController = new OIScountdownController(model);
		closeButtonController = new OIScloseButtonController(model);
		sponsorController = new OISsponsorController(model);
		vpaidController = new OISvpaidController(model);
		displayAdController = new OISdisplayController(model);
		linearMenuController = new OISlinearMenuController(model);
		linearMenuPlusController = new OISlinearMenuPlusController(model);
		
		// Every sub-controller shares this one model, so state set through one controller is
		// visible to all the others.
		OISlog.i("Init " + OISconst.NAME + " v" + OISconst.VERSION);
	}
	
	/**
	 * On screen size updates, this function is called to update the ads
	 * dimensions.
	 */
	public void resize() {
		OISlog.d("resize");
		
		model.updateDimensions();
	}
	
	/**
	 * Returns an OISInstreamConfigController to configure some parameters for
	 * the ads or its behavior on the SDK.
	 * @return configController
	 */
	public OISInstreamConfigController config() {
		return configController;
	}
	
	/**
	 * The listener will get response events for application implementation
	 * @param rListener
	 */
	public void setResponseListener(ResponseListener rListener) {
		model.rListener = rListener;
	}

	/**
	 * The listener will get tracking events to be implemented by the
	 * application.
	 * @param tListener
	 */
	public void setTrackingListener(OIS.TrackingListener tListener) {
		model.tListener = tListener;
	}
	
	/**
	 * Triggers pre-roll ads; has to be called before the content starts to play.
	 */
	public void onBeforeContent() {
		OISlog.d("onBeforeContent");
		
		// Clears anything left over from an earlier ad before the pre-roll flow starts.
		resetDisplay();
		
		mainController.onBeforeContent();
	}
	
	/**
	 * Triggers post-roll ads; has to be called after the content has reached the end.
	 */
	public void onAfterContent() {
		OISlog.d("onAfterContent");
		
		mainController.onAfterContent();
	}
	
	/**
	 * If an ad is playing, it returns true, false if not.
	 * @return boolean
	 */
	public boolean adIsPlaying() {
		// Only the exact "linear_play" state counts as playing, so other states such as a paused
		// or preparing ad return false.
		return model.getState().equals("linear_play");
	}

	/**
	 * Fires the click tracker of the current ad.
	 */
	public void fireClickThruTracker() {
		// Requires a current ad; there is no null check here, unlike skipAllAds.
		model.getCurrentAd().callTracker("click");
	}
	
	/**
	 * SkipAllAds will stop and quit all displayed ad elements while a linear ad is playing.
	 */
	public void skipAllAds() {
		// Does nothing unless a linear ad is playing, so no skip tracker fires and the listener is
		// not called otherwise.
		if (adIsPlaying()) {
			OISlog.d("skipAllAds");
			
			if (model != null && model.getCurrentAd() != null) {
				model.getCurrentAd().callTracker("skip");
			}
			
			// The skip tracker is fired before the views are torn down, while the current ad is
			// still set.
			resetDisplay();
			
			if (model.rListener != null) {
				// Tells the app to continue its own content once the ads are gone.
				model.rListener.proceedStart();
			}
		}
	}
	
	/**
	 * Hides and stops every ad element. The web-based views are null-checked because they exist
	 * only after such an ad has been shown.
	 */
	private void resetDisplay() {
		OISlog.d("resetDisplay");
		
		linearController.skip();
		nonLinearController.skip();
		countdownController.skip();
		closeButtonController.skip();
		sponsorController.skip();
		
		if (model.getVpaidView() != null) 
			model.getVpaidView().close();
		
		if (model.getDisplayAdView() != null) 
			model.getDisplayAdView().close();
		
		if (model.getWebView() != null) 
			model.getWebView().close();
		
		linearMenuController.skip();
	}
	
	/**
	 * In case the player provides information about the progress on the content,
	 * updateContentStatus can update OIS about these parameters.
	 * It also checks whether a MIDROLL ad is due.
	 * @param duration
	 * @param position
	 * @param paused
	 */
	public void updateContentStatus(int duration, int position, boolean paused) {
		// A duration of zero or less is ignored, so the last known duration is kept.
		if (duration > 0) {
			model.setContentDuration(duration);
		}
		
		// A negative position is ignored, but zero is stored, so a rewind to the start still
		// counts.
		if (position >= 0) {
			model.setContentPosition(position);
		}
		
		// The paused flag is always stored, and the midroll check runs on every call, so this
		// should be called regularly during playback.
		model.setContentPaused(paused);
		
		mainController.checkForMidroll();
	}
	
	/**
	 * Callback to start LINEAR ad.
	 */
	public void startLinearAd() {
		OISlog.d("startLinearAd");
		
		model.startLinear();
	}
	
	/**
	 * pauseLinearAd will pause the LINEAR ad that is currently playing.
	 */
	public void pauseLinearAd() {
		OISlog.d("pauseLinearAd");
		
		model.pauseLinear();
	}
	
	/**
	 * resumeLinearAd will resume the LINEAR ad that is currently playing.
	 */
	public void resumeLinearAd() {
		OISlog.d("resumeLinearAd");
		
		model.resumeLinear();
	}
	
	/**
	 * Callback to stop LINEAR ad & close any ad.
	 */
	public void stopLinearAd() {
		OISlog.d("stopLinearAd");
		
		// Unlike skipAllAds, this runs whatever the state is and fires no skip tracker.
		resetDisplay();
		
		if (model.rListener != null) {
			model.rListener.proceedStart();
		}
	}

	/**
	 * Returns relative layout on which ads are displayed.
	 * @return RelativeLayout AdHolder
	 */
	public RelativeLayout getAdHolder() {
		return model.getAdHolder();
	}
}
