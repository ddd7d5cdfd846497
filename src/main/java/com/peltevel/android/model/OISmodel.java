/*
 * Drives the life cycle of in-stream, overlay, VPAID/MRAID and display ads inside one
 * RelativeLayout. The constructor stacks every view the ads need into that layout. For the chosen
 * slot, setCurrentAd takes ad tag URIs one at a time from the queue in current and has OISad parse
 * each. The parse callbacks then move the model through the string states "idle", "linear_play"
 * and "overlay_min", and each state builds or hides the matching view. When a video finishes,
 * errors or is closed, or the image timer expires, setCurrentAd runs again; once the queue is
 * empty or the slot cap is reached, the model returns to idle and tells the content controller to
 * carry on. setCurrentAdSlot, or setCurrentMidrollAt for midrolls, must fill current before
 * setCurrentAd runs.
 */
package com.peltevel.android.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.utils.OIStimer;
import com.peltevel.android.view.OIScloseButtonView;
import com.peltevel.android.view.OIScountdownView;
import com.peltevel.android.view.OISdialogView;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISdisplayWebViewClient;
import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearButtonMenuPlusView;
import com.peltevel.android.view.OISlinearButtonMenuView;
import com.peltevel.android.view.OISlinearIconMenuView;
import com.peltevel.android.view.OISlinearImageView;
import com.peltevel.android.view.OISoverlayAdView;
import com.peltevel.android.view.OISsponsorView;
import com.peltevel.android.view.OISvpaidAdView;
import com.peltevel.android.view.OISwebView;

import java.util.HashMap;

/**
 * OISmodel
 * 
 * Handles ad states
 */

public class OISmodel {

	/**
	 * Content length and position, stored in whole seconds by setContentDuration and
	 * setContentPosition after rounding from milliseconds.
	 */
	private int contentDuration;
	private int contentPosition;
	/**
	 * Stored and returned by its setter and getter; nothing else in the model reads it.
	 */
	private boolean contentPaused;
	/**
	 * Counts the linear ads prepared per slot. resetAdCounter creates keys only for "preroll",
	 * "midroll" and "postroll", and setCurrentAd compares these counts against
	 * config.getMaxAdSlotsFor.
	 */
	private HashMap<String, Integer> playedAds;

	/**
	 * Public callbacks assigned from outside. rListener and darListener receive progress,
	 * click-through and content pause or resume calls; tListener is passed to each new OISad.
	 */
	public OISinstreamController.ResponseListener rListener;
	public OISdisplayAdController.ResponseListener darListener;
	public OIS.TrackingListener tListener;

	/**
	 * Set once a click-through has left the ad. onFocus and resumeLinear then resume playback and
	 * seek back to resumeAdOnPosition.
	 */
	private boolean resumeAdOnFocus = false;
	/**
	 * Checked before resumeAdOnFocus in resumeLinear; when set, resumeLinear only seeks and does
	 * not call onResumeLinear unless forced.
	 */
	private boolean pauseAdOnFocus = false;
	/**
	 * Playback position in milliseconds, captured from adView whenever either focus flag is set.
	 */
	private int resumeAdOnPosition;

	/**
	 * Stays true until the first 250 ms tick that sees the video playing with a known duration;
	 * that tick sends willShowAd once. It is reset whenever the next ad is set up or an ad ends.
	 */
	private boolean firstProgressUpdate = true;

	private OISenv env;
	private OISconfig config = new OISconfig();
	/**
	 * Static, so the context held here is the one from the most recently constructed model; the
	 * static getContext and the click handlers read it.
	 */
	private static Context context;
	/**
	 * Filled by the background thread started in the constructor; it is null until that thread
	 * finishes, and stays null if it throws.
	 */
	private static OISenv.AdInfo adInfo; 
	/**
	 * Remaining ad tag URIs for the active slot. setCurrentAd parses the first entry and replaces
	 * the array with a copy that has one fewer element.
	 */
	private String[] current;
	/**
	 * One of "idle", "linear_play" or "overlay_min", or whatever string a caller passes to
	 * setState.
	 */
	private String state;
	private OISad currentAd;

	/**
	 * Empty until setCurrentAdSlot runs; the methods here test it against "preroll", "midroll",
	 * "postroll" and "overlay".
	 */
	private String adSlot;

	/**
	 * Last size given to setDimensions, in pixels; the close buttons, overlays and menus are
	 * positioned from it.
	 */
	private int adViewHeight;
	private int adViewWidth;

	/**
	 * True when the last size matched the display in either orientation.
	 */
	private boolean adFullscreen;

	/**
	 * May be null, in which case the constructor creates no views.
	 */
	private RelativeLayout adHolder;
	private OIStimer linearImageTimer;

	private LinearListener linearListener;
	private NonLinearListener nonLinearListener;
	private CloseButtonListener closeButtonListener;
	private CountdownListener countdownListener;
	private SponsorListener sponsorListener;
	private LinearMenuListener linearMenuListener;
	private LinearMenuPlusListener linearMenuPlusListener;
	private VpaidListener vpaidListener;
	private VpaidInterfaceListener vpaidInterfaceListener;
	private DisplayAdListener displayAdListener;

	/**
	 * Tracks whether the music stream volume was zero when last checked, so each 250 ms tick can
	 * send "mute" or "unmute" only when that changes.
	 */
	private boolean muted;
	private AudioManager audio;

	/**
	 * Guards prepareLinear so its trackers and slot count run once per ad.
	 */
	private boolean linearIsPrepared;
	/**
	 * Nonlinear XML kept from a preroll response; the next overlay slot parses it instead of a URI
	 * and then clears it.
	 */
	private String reminder = "";

	/**
	 * Full-size clickable view behind the ad views. It shows the configured background colour and
	 * sends taps to handleLinearClick.
	 */
	private View backgroundView;
	private ProgressBar progressView;
	private OISlinearAdView adView;
	private OISlinearImageView imageView;
	private OISwebView webView;
	private OISoverlayAdView overlayView;
	private OISvpaidAdView vpaidView;
	private OISdisplayAdView displayAdView;
	private OIScountdownView countdownView;
	private OISsponsorView sponsorView;
	private OISlinearIconMenuView linearIconMenuView;
	private OISlinearButtonMenuView linearButtonMenuView;
	private OISlinearButtonMenuPlusView linearButtonMenuPlusView;
	private OIScloseButtonView nonLinearCloseButton;
	private OIScloseButtonView linearCloseButton;

	/**
	 * Summed heights of the sponsor and countdown bars at the top and bottom, recomputed by
	 * updateOffsets before use.
	 */
	private int offsetTop;
	private int offsetBottom;

	//
	// LISTENERS
	//

	public static interface LinearListener {
		/**
		 * Implemented by whoever plays the linear video. The model calls onStartLinear when
		 * "linear_play" begins, onPauseLinear when a click leaves the ad, and onStopLinear when
		 * the ad finishes or is closed.
		 */
		public void onPauseLinear(boolean showpopup);
		public void onResumeLinear();
		public void onStopLinear();
		public void onStartLinear();
	}

	/**
	 * onStartOverlay is called once a preroll or midroll run ends; onSkipOverlay when a linear
	 * video starts or a postroll run ends; onCloseOverlay from the close button or after a
	 * click-through.
	 */
	public static interface NonLinearListener {
		public void onStartOverlay();
		public void onSkipOverlay();
		public void onCloseOverlay();
	}

	/**
	 * Lets the host show or hide the close buttons; the model positions them with placeTo first.
	 */
	public static interface CloseButtonListener {
		public void onShowLinearCloseButton();
		public void onHideLinearCloseButton();
		public void onShowNonLinearCloseButton();
		public void onHideNonLinearCloseButton();
	}

	/**
	 * onShowCountdown receives duration and position in milliseconds plus the percentage viewed,
	 * and is repeated on every 250 ms tick.
	 */
	public static interface CountdownListener {
		public void onShowCountdown(int adDuration, int adPosition, int percentage);
		public void onHideCountdown();
	}

	public static interface SponsorListener {
		public void onShowSponsor();
		public void onHideSponsor();
	}

	/**
	 * Fade methods are used by handleLinearClick to toggle the icon menu instead of opening the
	 * click-through.
	 */
	public static interface LinearMenuListener {
		public void onShowLinearIconMenu();
		public void onFadeLinearIconMenu();
		public void onHideLinearIconMenu();
		public void onShowLinearButtonMenu();
		public void onFadeLinearButtonMenu();
		public void onHideLinearButtonMenu();
	}

	public static interface LinearMenuPlusListener {
		public void onShowLinearButtonMenuPlus();
		public void onHideLinearButtonMenuPlus();
	}

	/**
	 * onInitVpaid receives the freshly created view before it is added to the holder.
	 */
	public static interface VpaidListener {
		public void onInitVpaid(OISvpaidAdView view);
		public void onStopVpaid();
		public void onSkipVpaid();
	}

	/**
	 * Callbacks kept for a VPAID or MRAID bridge; the model only stores and returns this listener.
	 */
	public static interface VpaidInterfaceListener {
		public void updateAdLinear(boolean linear);
		public void updateAdWidth(int width);
		public void updateAdHeight(int height);
		public void updateAdExpanded(boolean expanded);
		public void updateAdSkippableState(boolean skippable);
		public void updateAdRemainingTime(int remainingTime);
		public void updateAdDuration(int duration);
		public void setContentVidPause();
		public void setContentVidPlay();

		public void onAdLoaded();
		public void onStartAd();
		public void onStopAd();
		public void onSkipAd();
		public void onAdLinearChange();
		public void onAdSizeChange();
		public void onAdExpandedChange();
		public void onAdSkippableStateChange();
		public void onAdDurationChange();
		public void onAdRemainingTimeChange();
		public void onAdVolumeChange();
		public void onAdImpression();
		public void onAdVideoStart();
		public void onAdVideoFirstQuartile();
		public void onAdVideoMidpoint();
		public void onAdVideoThirdQuartile();
		public void onAdVideoComplete();
		public void onAdPaused();
		public void onAdPlaying();
		public void onAdError(String message);
		public void onAdUserAcceptInvitation();
		public void onAdUserMinimize();
		public void onAdUserClose();
		public void onAdClickThru(String clickThruUrl, String id, boolean playerHandles);
		public void onAdInteraction(String id);
		public void onAdLog(String logMessage);
	}

	/**
	 * onInitDisplayAd receives the new display view before it is added to the holder.
	 */
	public static interface DisplayAdListener {
		public void onInitDisplayAd(OISdisplayAdView view);
		public void onHideDisplayAd();
	}

	/**
	 * OISmodel
	 * @param pContext Context of the application
	 * @param pAdHolder RelativeLayout element as ad container
	 */
	public OISmodel(Context pContext, RelativeLayout pAdHolder) {
		// Environment helper built from the given context.
		env = new OISenv(pContext);

		// The model starts idle with an empty ad and no slot, so setCurrentAd cannot run before
		// setCurrentAdSlot chooses a queue.
		state = "idle";
		currentAd = new OISad(this.config);
		adSlot = "";

		// Starts all three slot counters at zero.
		resetAdCounter();

		// Writes the shared static context before the thread below reads it.
		context = pContext;
		adHolder = pAdHolder;
		
		offsetTop = 0;
		offsetBottom = 0;
		
		// get advertising id info
		final Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	try {
					// Runs off the calling thread. Any exception, including one thrown by the log
					// call when adInfo is null, is caught and printed, and adInfo keeps its old
					// value.
					adInfo = OISenv.getAdvertisingIdInfo(context);
					Log.i("", "adInfo " + adInfo.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    });

	    thread.start();

		// sound
		this.audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Takes the starting mute state from the music stream volume, so the first tick sends no
		// mute event if the volume has not changed.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume == 0) {
			muted = true;
		} else {
			muted = false;
		}

		// create views if a view was given
		if (adHolder != null) {
			// background
			this.backgroundView = new View(this.context);
			// The background stays hidden until an ad starts. Children added to a RelativeLayout
			// later are drawn above earlier ones, so adding it first keeps it behind every other
			// ad view.
			this.backgroundView.setVisibility(View.GONE);
			this.backgroundView.setClickable(true);
			this.backgroundView.setFocusable(false);
			adHolder.addView(backgroundView);
			
			// create progress bar
			this.progressView = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLargeInverse);
			// Centres the loading spinner in the holder; it is added after the image view so it
			// draws above the media.
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressView.setLayoutParams(progressParams);
			progressView.setVisibility(View.GONE);
			
			this.backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleLinearClick();
				}
			});
			
			// init linear view
			this.adView = new OISlinearAdView(this.context);
			// Places the video surface in the media-overlay layer so it shows above the window's
			// other surfaces.
			this.adView.setZOrderMediaOverlay(true);
			adHolder.addView(this.adView);
			
			// init image view
			this.imageView = new OISlinearImageView(this.context);
			adHolder.addView(this.imageView);
			
			// init progress view
			adHolder.addView(this.progressView);

			// init countdown view
			this.countdownView = new OIScountdownView(this.context);
			adHolder.addView(this.countdownView);

			// init sponsor view
			this.sponsorView = new OISsponsorView(this.context);
			adHolder.addView(this.sponsorView);

			// init linear menu view
			this.linearIconMenuView = new OISlinearIconMenuView(this.context);
			this.linearIconMenuView.setClickListener(new OISlinearIconMenuView.ClickListener() {
				@Override
				public void onClick(String uri) {
					// A new web view is created for each icon click. It is sized 5000 by 5000
					// inside the configured click-through view if there is one, otherwise inside
					// the ad holder.
					webView = new OISwebView(context);
					if (config.getClickThruView() != null) {
						config.getClickThruView().addView(webView, 5000, 5000);
					} else {
						adHolder.addView(webView, 5000, 5000);
					}
					
					if (linearListener != null) {
						// Pauses the video without the popup while the web page is open.
						linearListener.onPauseLinear(false);
					}
					
					webView.setCloseListener(new OISwebView.CloseListener() {
						@Override
						public void onClose() {
							// Detaches and hides the web view and clears the field, then resumes
							// the ad, which also seeks back if resumeAdOnFocus was set.
							if (webView != null) {
								if (config.getClickThruView() != null) {
									config.getClickThruView().removeView(webView);
								} else {
									adHolder.removeView(webView);
								}
								webView.removeAllViews();
								webView.hide();
								webView = null;
							}
							resumeLinear();
						}
					});
					webView.touch(uri);
				}
			});
			adHolder.addView(this.linearIconMenuView);

			// init linear button menu view
			this.linearButtonMenuView = new OISlinearButtonMenuView(this.context);
			adHolder.addView(this.linearButtonMenuView);

			// init linear button menu plus view
			this.linearButtonMenuPlusView = new OISlinearButtonMenuPlusView(this.context);
			adHolder.addView(this.linearButtonMenuPlusView);
			
			// init overlay close button
			this.nonLinearCloseButton = new OIScloseButtonView(this.context);
			// Closing an overlay is left entirely to the nonlinear listener.
			this.nonLinearCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (nonLinearListener != null) {
						nonLinearListener.onCloseOverlay();
					}
				}
			});
			adHolder.addView(nonLinearCloseButton);
			
			// init linear close button
			this.linearCloseButton = new OIScloseButtonView(this.context);
			this.linearCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same teardown as a finished video: stop playback, hide the countdown,
					// sponsor and menus, then load the next tag for the current slot.
					if (linearListener != null) {
						linearListener.onStopLinear();
					}
					
					// force hide views
					if (countdownListener != null) {
						countdownListener.onHideCountdown();
					}

					if (sponsorListener != null) {
						sponsorListener.onHideSponsor();
					}

					if (linearMenuListener != null) {
						linearMenuListener.onHideLinearIconMenu();
						linearMenuListener.onHideLinearButtonMenu();
					}

					if (linearMenuPlusListener != null) {
						linearMenuPlusListener.onHideLinearButtonMenuPlus();
					}
					
					// load next ad
					setCurrentAd(adSlot);
					
					// reset progress updates
					firstProgressUpdate = true;
				}
			});
			adHolder.addView(linearCloseButton);
		
			adView.setTouchListener(new OISlinearAdView.TouchListener() {
				@Override
				public void onTouch() {
					// The video only reacts to a touch when the ad has a click-through URL; the
					// image view below forwards every touch.
					if (currentAd.getClickThrough().length() > 0) {
						handleLinearClick();
					}
				}
			});
		
			imageView.setTouchListener(new OISlinearImageView.TouchListener() {
				@Override
				public void onTouch() {
					handleLinearClick();
				}
			});
		
			adView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Runs prepareLinear, which is guarded to run once per ad, and then starts the
					// 250 ms poll that drives progress, quartiles and mute tracking.
					prepareLinear();

					adView.postDelayed(onEvery250ms, 250);
				}

				private Runnable onEvery250ms = new Runnable() {
					public void run() {
						// show button menu after ad has started
						if (adView != null && linearButtonMenuView != null) {
							// The button menus become visible once playback has moved past
							// position zero.
							if (adView.getCurrentPosition() > 0) {
								linearButtonMenuView.setVisibility(View.VISIBLE);
							}
						}

						// show button menu plus after ad has started
						if (adView != null && linearButtonMenuPlusView != null) {
							if (adView.getCurrentPosition() > 0) {
								linearButtonMenuPlusView.setVisibility(View.VISIBLE);
							}
						}

						// Progress, countdown, sponsor and quartile work runs only while the video
						// is playing and reports a positive duration, which also keeps the
						// division below from being by zero.
						if (adView.isPlaying() && adView.getDuration() > 0) {
							// inform content controller that ad starts playing
							if (firstProgressUpdate) {
								firstProgressUpdate = false;

								if (rListener != null) {
									rListener.willShowAd();
								}

								if (darListener != null) {
									darListener.willShowAd();
								}
							}

							// inform content controller about adProgress
							if (rListener != null) {
								rListener.updateProgress(adView.getDuration(), adView.getCurrentPosition(), adView.getBufferPercentage());
							}

							// Example: at position 7500 ms of a 30000 ms ad, 7500 * 100 / 30000 =
							// 25, so firstQuartile is requested; at 16000 ms the result is 53,
							// giving midpoint.
							int percentViewed = (int)((double)adView.getCurrentPosition() * 100 / adView.getDuration());

							if (config.isCountdownEnabled()) {
								// force show countdown
								if (countdownListener != null) {
									countdownListener.onShowCountdown(adView.getDuration(), adView.getCurrentPosition(), percentViewed);
								}
							} else {
								// force hide countdown
								if (countdownListener != null) {
									countdownListener.onHideCountdown();
								}
							}

							if (config.isSponsorEnabled()) {
								// force show sponsor
								if (sponsorListener != null) {
									sponsorListener.onShowSponsor();
								}
							} else {
								// force hide sponsor
								if (sponsorListener != null) {
									sponsorListener.onHideSponsor();
								}
							}

							// track quartile progress calls
							if (percentViewed >= 75) {
								// Only the highest range reached is requested on a tick, and the
								// same name is requested again on every later tick in that range;
								// whether it repeats depends on callTrackerAndDelete. A jump from
								// 20% to 80% requests only thirdQuartile.
								currentAd.callTrackerAndDelete("thirdQuartile");
							} else if ( percentViewed >= 50 ) {
								currentAd.callTrackerAndDelete("midpoint");
							} else if ( percentViewed >= 25 ) {
								currentAd.callTrackerAndDelete("firstQuartile");
							}
						}

						// loop this function each 250ms when the ad is visible
						if (adView.isShown()) {
							// The poll reschedules itself only while the ad view is shown; once
							// the view is hidden, the chain stops until the next onPrepared.
							adView.postDelayed(onEvery250ms, 250);
						}

						// track mute or unmute event after volume has changed
						int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
						// Compares the volume with the last seen state, so one change produces a
						// single mute or unmute call.
						if (volume == 0 && !muted) {
							muted = true;

							currentAd.callTracker("mute");
						} else if (volume > 0 && muted) {
							muted = false;

							currentAd.callTracker("unmute");
						}
					}
				};
			});
		
			adView.setStateListener(new OISlinearAdView.StateListener() {
				@Override
				public void onPlay() {
					// Position zero means first playback, so "resume" is sent only when play
					// continues from a later position.
					if (adView.getCurrentPosition() > 0) {
						currentAd.callTracker("resume");
					}
				}
				@Override
				public void onPause() {
					currentAd.callTracker("pause");
				}
				@Override
				public void onFinish() {
					// ad is finished
					currentAd.callTracker("complete");

					if (linearListener != null) {
						linearListener.onStopLinear();
					}
				
					// force hide views
					if (countdownListener != null) {
						countdownListener.onHideCountdown();
					}

					if (sponsorListener != null) {
						sponsorListener.onHideSponsor();
					}

					if (linearMenuListener != null) {
						linearMenuListener.onHideLinearIconMenu();
						linearMenuListener.onHideLinearButtonMenu();
					}

					if (linearMenuPlusListener != null) {
						linearMenuPlusListener.onHideLinearButtonMenuPlus();
					}
				
					// load next ad
					setCurrentAd(adSlot);
				
					// reset progress updates
					firstProgressUpdate = true;
				}
				@Override
				public void onFocus() {
					// Resumes only when a click-through has marked the ad for resumption on focus.
					if (resumeAdOnFocus) {
						// disable resumeLinear if clickThruAlert is enabled
						if (
							config.isClickThruAlertEnabled()
							&& !config.isOpenClickThruExternal()
							&& currentAd != null
							&& currentAd.getLinearMenuIcons() != null && currentAd.getLinearMenuIcons().isEmpty()
							&& currentAd.getLinearMenuButtons() != null && currentAd.getLinearMenuButtons().isEmpty()
						) {
							// With an alert-confirmed in-app click-through and both menu lists
							// present but empty, focus does nothing. Resumption is then left to
							// other paths, such as the web view's close listener, which calls
							// resumeLinear.
							;
						} else {
							resumeLinear();
						}
					}
				}
			});
		
			adView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Sends the error tracker and then moves on to the next tag in the slot queue.
					currentAd.callTracker("error");
					setCurrentAd(adSlot);
					// Returning true tells MediaPlayer the error was handled, so its completion
					// listener is not called as well.
					return true;
				}
			});
		}

		// init linear image timer
		this.initLinearImageTimer(config.getMaxLinearImageDuration());
	}
	
	/**
	 * setLinearListener
	 * 
	 * set linear listener
	 * 
	 * @param linearListener
	 */
	public void setLinearListener(LinearListener linearListener) {
		this.linearListener = linearListener;
	}

	/**
	 * setNonLinearListener
	 * 
	 * set nonlinear listener
	 * 
	 * @param nonLinearListener
	 */
	public void setNonLinearListener(NonLinearListener nonLinearListener) {
		this.nonLinearListener = nonLinearListener;
	}

	/**
	 * setCloseButtonListener
	 * 
	 * set close button listener
	 * 
	 * @param closeButtonListener
	 */
	public void setCloseButtonListener(CloseButtonListener closeButtonListener) {
		this.closeButtonListener = closeButtonListener;
	}

	/**
	 * setCountdownListener
	 * 
	 * set countdown listener
	 * 
	 * @param countdownListener
	 */
	public void setCountdownListener(CountdownListener countdownListener) {
		this.countdownListener = countdownListener;
	}

	/**
	 * setSponsorListener
	 * 
	 * set sponsor listener
	 * 
	 * @param sponsorListener
	 */
	public void setSponsorListener(SponsorListener sponsorListener) {
		this.sponsorListener = sponsorListener;
	}

	/**
	 * setLinearMenuListener
	 * 
	 * set linear menu listener
	 * 
	 * @param linearMenuListener
	 */
	public void setLinearMenuListener(LinearMenuListener linearMenuListener) {
		this.linearMenuListener = linearMenuListener;
	}

	public void setLinearMenuPlusListener(LinearMenuPlusListener linearMenuPlusListener) {
		this.linearMenuPlusListener = linearMenuPlusListener;
	}

	/**
	 * setVpaidListener
	 * 
	 * set vpaid listener
	 * 
	 * @param vpaidListener
	 */
	public void setVpaidListener(VpaidListener vpaidListener) {
		this.vpaidListener = vpaidListener;
	}

	/**
	 * setDisplayAdListener
	 * 
	 * set displayAd listener
	 * 
	 * @param displayAdListener
	 */
	public void setDisplayAdListener(DisplayAdListener displayAdListener) {
		this.displayAdListener = displayAdListener;
	}

	/**
	 * setVpaidInterfaceListener
	 * 
	 * set vpaidInterfaceListener
	 * 
	 * @param vpaidInterfaceListener
	 */
	public void setVpaidInterfaceListener(VpaidInterfaceListener vpaidInterfaceListener) {
		this.vpaidInterfaceListener = vpaidInterfaceListener;
	}

	public VpaidInterfaceListener getVpaidInterfaceListener() {
		return this.vpaidInterfaceListener;
	}

	/**
	 * getAdInfo
	 *
	 * get advertising id and settings
	 *
	 * @return AdInfo
	 */
	public static OISenv.AdInfo getAdInfo() {
		return adInfo;
	}

	/**
	 * initLinearImageTimer
	 * 
	 * initializes linearImageTimer with duration time with ticks of 250ms
	 * 
	 * @param duration
	 */
	public void initLinearImageTimer(int duration) {
		// create timer based on milliseconds
		this.linearImageTimer = new OIStimer(duration * 1000, 250) {
			public void onTick(long millisUntilFinished) {
				// The tick rescales progress to the ad's own duration when that is positive, and
				// otherwise uses the config maximum.
				int duration = config.getMaxLinearImageDuration() * 1000;
				if (currentAd.getDuration() > 0) {
					duration = currentAd.getDuration() * 1000;
				}
				
				// Example: with a 10 s ad and 7400 ms left, position = 10000 - 7400 = 2600 and
				// percentViewed = 26, so firstQuartile is requested.
				int position = (int)(duration - millisUntilFinished);
				int percentViewed = (int)((double)position * 100 / duration);

				// update progress
				if (rListener != null) {
					// Image ads have no buffering, so the buffer value is always reported as 100.
					rListener.updateProgress(duration, position, 100);
				}
				
				if (config.isCountdownEnabled()) {
					// force show countdown
					if (countdownListener != null) {
						countdownListener.onShowCountdown(duration, position, percentViewed);
					}
				} else {
					// force hide countdown
					if (countdownListener != null) {
						countdownListener.onHideCountdown();
					}
				}

				if (config.isSponsorEnabled()) {
					// force show sponsor
					if (sponsorListener != null) {
						sponsorListener.onShowSponsor();
					}
				} else {
					// force hide sponsor
					if (sponsorListener != null) {
						sponsorListener.onHideSponsor();
					}
				}
				
				// track quartile progress calls
				if (percentViewed >= 75) {
					currentAd.callTrackerAndDelete("thirdQuartile");
				} else if ( percentViewed >= 50 ) {
					currentAd.callTrackerAndDelete("midpoint");
				} else if ( percentViewed >= 25 ) {
					currentAd.callTrackerAndDelete("firstQuartile");
				}
			}
			
			// Expiry is handled like a finished video: stop, send complete, hide the extra views
			// and advance the queue.
			public void onFinish() {
				if (linearListener != null) {
					linearListener.onStopLinear();
				}
				
				currentAd.callTracker("complete");
				
				// force hide views
				if (countdownListener != null) {
					countdownListener.onHideCountdown();
				}
				
				if (sponsorListener != null) {
					sponsorListener.onHideSponsor();
				}
				
				if (linearMenuListener != null) {
					linearMenuListener.onHideLinearIconMenu();
					linearMenuListener.onHideLinearButtonMenu();
				}
				
				if (linearMenuPlusListener != null) {
					linearMenuPlusListener.onHideLinearButtonMenuPlus();
				}
				
				// load next ad
				setCurrentAd(adSlot);
				
				// reset progress updates
				firstProgressUpdate = true;
			}
		};
	}

	public void prepareLinear() {
		// Runs once per ad. The flag is cleared when setCurrentAd sets up the next ad or the state
		// returns to idle, so a repeated onPrepared does not refire start trackers or count the ad twice.
		if (!linearIsPrepared) {
			linearIsPrepared = true;

			// A midroll pauses the content and marks the midroll active only once the ad is
			// actually prepared; setCurrentAd undoes both when the midroll run ends.
			if (adSlot.equals("midroll")) {
				if (rListener != null) {
					rListener.pauseContent(true);
					rListener.midrollIsActive(true);
				}
			}
			
			// Shows the background in the configured colour. Color.parseColor throws
			// IllegalArgumentException on a string it cannot parse.
			backgroundView.setVisibility(View.VISIBLE);
			backgroundView.setBackgroundColor(
				Color.parseColor(config.getLinearBackgroundColor())
			);
			
			// Hides the loading spinner that setState may have shown, now that media is ready.
			progressView.setVisibility(View.INVISIBLE);
			
			// Fires the start-of-ad trackers in this order: creativeView, impression, start.
			currentAd.callTrackerAndDelete("creativeView");
			currentAd.callTrackerAndDelete("impression");
			currentAd.callTrackerAndDelete("start");

			if (linearMenuListener != null && currentAd.getLinearMenuIcons() != null) {
				// display LinearMenu (icons) if required
				linearMenuListener.onShowLinearIconMenu();
			}

			// The button menu is shown only for a menu version of 2.0 or higher; for example "2.1"
			// shows it and "1.0" does not. A version string that is not a number makes parseFloat
			// throw.
			if (
				linearMenuListener != null &&
				currentAd.getLinearMenuButtons() != null &&
				Float.parseFloat(currentAd.getLinearMenuVersion()) >= 2.0f
			) {
				// display LinearMenu (buttons) if required
				linearMenuListener.onShowLinearButtonMenu();
			}
			
			if (
				linearMenuPlusListener != null &&
				currentAd.getLinearMenuPlusExtension() != null
			) {
				// display LinearMenuPlus if required
				linearMenuPlusListener.onShowLinearButtonMenuPlus();
			}
			
			if (closeButtonListener != null) {
				closeButtonListener.onShowLinearCloseButton();
			}

			// Relies on adSlot being one of the three keys created by resetAdCounter; otherwise
			// get returns null and unboxing it fails.
			int played = playedAds.get(adSlot);
			playedAds.put(adSlot, played + 1);
		}
	}

	/**
	 * resetProgress
	 * 
	 * reset active progress bars
	 */
	public void resetProgress() {
		// Zeroes the host's progress display only while a video with a duration of at least one
		// second is playing.
		if (adView.isPlaying() && currentAd.getDuration() >= 1) {
			if (rListener != null) {
				rListener.updateProgress(0, 0, 0);
			}
		}
	}

	public void resetAdCounter() {
		// Replaces the map, which resets all three counters to zero; setCurrentAdSlot calls this
		// on every preroll.
		this.playedAds = new HashMap<String, Integer>();
		this.playedAds.put("preroll", 0);
		this.playedAds.put("midroll", 0);
		this.playedAds.put("postroll", 0);
	}
	
	/**
	 * updateDimensions
	 * 
	 * calls view dimension method of rListener to sync window size with the screen size
	 */
	public void updateDimensions() {
		// Asks the content controller for a view size that fits the media size. Only a two-element
		// answer with both values positive is applied.
		if (rListener != null && currentAd != null) {
			int[] dim = rListener.updateDimensions(
				currentAd.getMediaWidth(),
				currentAd.getMediaHeight()
			);
			
			if (dim != null && dim.length == 2 && dim[0] > 0 && dim[1] > 0) {
				setDimensions(dim[0], dim[1]);
			}
		}

		// The display-ad controller gets the same request after the content controller; if both
		// answer, its size is the one that stays applied.
		if (darListener != null && currentAd != null) {
			int[] dim = darListener.updateDimensions(
				currentAd.getMediaWidth(),
				currentAd.getMediaHeight()
			);

			if (dim != null && dim.length == 2 && dim[0] > 0 && dim[1] > 0) {
				setDimensions(dim[0], dim[1]);
			}
		}
	}
	
	/**
	 * setDimensions
	 * 
	 * sets ad view and image view dimensions
	 * 
	 * @param w Width of ad view in pixels
	 * @param h Height of ad view in pixels
	 */
	public void setDimensions(int w, int h) {
		OISlog.d("setDimensions (" + String.valueOf(w) + ", " + String.valueOf(h) + ")");
		
		// Stores the new size and clears the fullscreen flag, which the check below sets again if
		// the size still matches the display.
		adViewWidth = w;
		adViewHeight = h;
		adFullscreen = false;
		
		int offsetX = 0;
		int offsetY = 0;
		
		if (adView.isResizeable()) {
			// With no menu position or an "overlay" menu, the media fills the whole area;
			// otherwise the menu height is taken from it.
			if (
				currentAd.getLinearMenuPosition() == null ||
				currentAd.getLinearMenuPosition().equals("overlay")
			) {
				adView.setDimensions(adViewWidth, adViewHeight, offsetX, offsetY);
				imageView.setDimensions(adViewWidth, adViewHeight, offsetX, offsetY);
			} else {
				// Example: at 1080x600 with a 100 px menu at "top", the media gets 1080x500 placed
				// at y = 100; at "bottom" it gets 1080x500 at y = 0.
				if (currentAd.getLinearMenuPosition().equals("top")) {
					offsetY = currentAd.getLinearMenuHeight();
				}
				adView.setDimensions(adViewWidth, adViewHeight - currentAd.getLinearMenuHeight(), offsetX, offsetY);
				imageView.setDimensions(adViewWidth, adViewHeight - currentAd.getLinearMenuHeight(), offsetX, offsetY);
			}

			// check if ad fills the display (fullscreen)
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Matches in either orientation: on a 1080x1920 display, both 1080x1920 and 1920x1080
			// count as fullscreen and send the "fullscreen" tracker.
			if (
				(adViewWidth == display.getWidth() && adViewHeight == display.getHeight()) ||
				(adViewWidth == display.getHeight() && adViewHeight == display.getWidth())
			) {
				// ad is in fullscreen
				adFullscreen = true;
				
				// call tracker fullscreen
				currentAd.callTracker("fullscreen");
			}
			
			// place close button
			int linearButtonX = adViewWidth - linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
			// Puts the linear close button 5 px from the top right, using the icon's intrinsic
			// height as its extent: width 1080 with a 40 px icon gives x = 1035.
			int linearButtonY = 5;
			linearCloseButton.placeTo(linearButtonX, linearButtonY);
		}

		// resize overlay
		if (adSlot.equals("overlay") && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
			// Repositions a visible overlay and centres the close button on its right edge.
			overlayView.placeTo(adViewWidth, adViewHeight, currentAd.getResourceWidth(), currentAd.getResourceHeight(), config.getOverlayPosition());
			
			// place and relocate close button
			int nonLinearButtonX = (int) Math.round( adViewWidth / 2.0 + (double)overlayView.getLayoutParams().width / 2 - (double)nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2 );
			// Example: 1080x600 area, 320x50 overlay, 40 px icon gives x = 540 + 160 - 20 = 680
			// and y = 600 - 50 - 20 = 530. A "top" overlay uses y = 20 instead.
			int nonLinearButtonY = adViewHeight - overlayView.getLayoutParams().height - (int) Math.round( nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0 );
			if (config.getOverlayPosition().equals("top")) {
				nonLinearButtonY = (int) Math.round( nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0 );
			}
			nonLinearCloseButton.placeTo(nonLinearButtonX, nonLinearButtonY);
		}
		
		// resize vpaidView
		if (
			currentAd.getLinearMenuPosition() == null ||
			currentAd.getLinearMenuPosition().equals("overlay")
		) {
			// The VPAID and display views follow the same menu rule as the video, and are resized
			// only while visible.
			if (vpaidView != null && vpaidView.getVisibility() == View.VISIBLE) {
				vpaidView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
			}
			
			if (displayAdView != null && displayAdView.getVisibility() == View.VISIBLE) {
				displayAdView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
			}
		} else {
			if (vpaidView != null && vpaidView.getVisibility() == View.VISIBLE) {
				vpaidView.placeTo(adViewWidth, adViewHeight - currentAd.getLinearMenuHeight(), offsetX, offsetY, adFullscreen);
			}
			
			if (displayAdView != null && displayAdView.getVisibility() == View.VISIBLE) {
				displayAdView.placeTo(adViewWidth, adViewHeight - currentAd.getLinearMenuHeight(), offsetX, offsetY, adFullscreen);
			}
		}

		// resize countdownView
		if (this.countdownView != null) {
			// The countdown and sponsor views span the whole ad area; their own placeTo positions
			// the bars inside it.
			RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
				adViewWidth,
				adViewHeight
			);
			countdownView.setLayoutParams(countdownParams);
		}

		// resize sponsorView
		if (this.sponsorView != null) {
			RelativeLayout.LayoutParams sponsorParams = new RelativeLayout.LayoutParams(
				adViewWidth,
				adViewHeight
			);
			sponsorView.setLayoutParams(sponsorParams);
			sponsorView.placeTo(config.getSponsorBarPosition(), config.getSponsorBarAlign());
		}

		// resize linearIconMenuView
		if (linearIconMenuView != null && linearIconMenuView.getVisibility() == View.VISIBLE) {
			// The icon menu is inset by the sponsor and countdown bar heights, while the two
			// button menus below are placed with zero offsets.
			updateOffsets();
			
			this.linearIconMenuView.placeTo(adViewWidth, adViewHeight, offsetTop, offsetBottom);
		}

		// resize linearButtonMenuView
		if (this.linearButtonMenuView != null) {
			updateOffsets();
			
			this.linearButtonMenuView.placeTo(adViewWidth, adViewHeight, 0, 0);
		}

		// resize linearButtonMenuPlusView
		if (this.linearButtonMenuPlusView != null) {
			updateOffsets();
			
			this.linearButtonMenuPlusView.placeTo(currentAd.getLinearMenuPlusExtension(), adViewWidth, adViewHeight, 0, 0);
		}
		
		// resize backgroundView
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				adViewWidth,
				adViewHeight
		);
		// Keeps the background exactly the size of the ad area.
		backgroundView.setLayoutParams(params);
	}
	
	/**
	 * setState
	 * 
	 * sets a state when available
	 * 
	 * @param String state
	 */
	public void setState(String state) {
		// The new state is stored before the branches run, so a fallback into setCurrentAd can
		// replace it straight away.
		this.state = state;
		
		// "linear_play" chooses by ad type: a vast2 video needs a media file, while vpaid, mraid
		// and display ads need a resource.
		if (state.equals("linear_play")) {
			if (currentAd.getAdType().equals("vast2") && currentAd.getMediaFile().length() > 0) {
				backgroundView.setVisibility(View.VISIBLE);
				backgroundView.setBackgroundColor(
					Color.parseColor(config.getLinearBackgroundColor())
				);
				
				// A linear video removes any overlay and hides the content controls. The linear
				// listener then starts playback, and the spinner shows until prepareLinear hides
				// it.
				if (nonLinearListener != null) {
					nonLinearListener.onSkipOverlay();
				}
				
				updateDimensions();
	
				if (rListener != null) {
					rListener.hideControls();
				}
				
				if (linearListener != null) {
					if (config.isShowLoadingView()) {
						progressView.setVisibility(View.VISIBLE);
					}
					linearListener.onStartLinear();
				}
				
				// place close button
				int linearButtonX = adViewWidth - linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
				int linearButtonY = 5;
				linearCloseButton.placeTo(linearButtonX, linearButtonY);
				
				// Keeps the nonlinear close button above the views added since.
				adHolder.bringChildToFront(nonLinearCloseButton);
			} else if (( currentAd.getAdType().equals("vpaid") || currentAd.getAdType().equals("mraid") ) && currentAd.getResource().length() > 0) {
				// Each call creates a new VPAID view, sized to the current area, and hands it to
				// the listener before adding it to the holder.
				backgroundView.setVisibility(View.VISIBLE);
				backgroundView.setBackgroundColor(
					Color.parseColor(config.getLinearBackgroundColor())
				);
				
				updateDimensions();
				
				vpaidView = new OISvpaidAdView(this.context);
				vpaidView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
				
				if (vpaidListener != null) {
					vpaidListener.onInitVpaid(vpaidView);
				}
				
				adHolder.addView(vpaidView);
			} else if (currentAd.getAdType().equals("display") && currentAd.getResource().length() > 0) {
				// Display ads get the same treatment as VPAID, and the web client's MRAID trigger
				// converts the current ad through mraidFallback.
				backgroundView.setVisibility(View.VISIBLE);
				backgroundView.setBackgroundColor(
					Color.parseColor(config.getLinearBackgroundColor())
				);

				updateDimensions();

				displayAdView = new OISdisplayAdView(this.context);
				displayAdView.getClient().setOISdisplayWebViewClientListener(new OISdisplayWebViewClient.OISdisplayWebViewClientListener() {
					@Override
					public void onMraidTrigger() {
						mraidFallback();
					}
				});
				displayAdView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);

				if (displayAdListener != null) {
					displayAdListener.onInitDisplayAd(displayAdView);
				}

				adHolder.addView(displayAdView);
			} else {
				// fallback
				setCurrentAd(adSlot);
			}
		} else if (state.equals("idle")) {
			// Clearing the flag lets prepareLinear run again for the next ad.
			this.linearIsPrepared = false;
			
			// An empty ad replaces the finished one, so getters read its defaults while idle.
			currentAd = new OISad(this.config);
			
			if (rListener != null) {
				rListener.showControls();
			}
			
			if (linearListener != null) {
				linearListener.onStopLinear();
			}
			
			if (closeButtonListener != null) {
				closeButtonListener.onHideLinearCloseButton();
				closeButtonListener.onHideNonLinearCloseButton();
			}
		} else if (state.equals("overlay_min")) {
			// "overlay_min" builds a new overlay for a vast2 nonlinear resource, or a VPAID or
			// display view as above; any other ad type shows nothing and stays in this state.
			if (currentAd.getAdType().equals("vast2") && currentAd.getResource().length() > 0) {
				updateDimensions();

				overlayView = new OISoverlayAdView(this.context);
				overlayView.placeTo(
					adViewWidth,
					adViewHeight,
					currentAd.getResourceWidth(),
					currentAd.getResourceHeight(),
					config.getOverlayPosition()
				);
				// Touches on the overlay go to handleNonLinearClick.
				overlayView.show(currentAd.getResource(), currentAd.getResourceType(), currentAd.getResponseType());
				overlayView.setTouchListener(new OISoverlayAdView.TouchListener() {
					@Override
					public void onTouch() {
						handleNonLinearClick();
					}
				});
				adHolder.addView(overlayView);

				// Overlays send only "start" here; they have no creativeView or impression call
				// like prepareLinear.
				currentAd.callTracker("start");
				
				// Same close-button placement as the overlay branch of setDimensions.
				int nonLinearButtonX = (int) Math.round( adViewWidth / 2.0 + (double)overlayView.getLayoutParams().width / 2 - (double)nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2 );
				int nonLinearButtonY = adViewHeight - overlayView.getLayoutParams().height - (int) Math.round( nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0 );
				if (config.getOverlayPosition().equals("top")) {
					nonLinearButtonY = (int) Math.round( nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0 );
				}
				nonLinearCloseButton.placeTo(nonLinearButtonX, nonLinearButtonY);
				
				// show nonlinear close button
				if (closeButtonListener != null) {
					closeButtonListener.onShowNonLinearCloseButton();
				}
				
				adHolder.bringChildToFront(nonLinearCloseButton);
			} else if (( currentAd.getAdType().equals("vpaid") || currentAd.getAdType().equals("mraid") ) && currentAd.getResource().length() > 0) {
				updateDimensions();

				vpaidView = new OISvpaidAdView(this.context);
				vpaidView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
				
				if (vpaidListener != null) {
					vpaidListener.onInitVpaid(vpaidView);
				}
				
				adHolder.addView(vpaidView);
			} else if (currentAd.getAdType().equals("display") && currentAd.getResource().length() > 0) {
				updateDimensions();

				displayAdView = new OISdisplayAdView(this.context);
				displayAdView.getClient().setOISdisplayWebViewClientListener(new OISdisplayWebViewClient.OISdisplayWebViewClientListener() {
					@Override
					public void onMraidTrigger() {
						mraidFallback();
					}
				});
				displayAdView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
				
				if (displayAdListener != null) {
					displayAdListener.onInitDisplayAd(displayAdView);
				}

				adHolder.addView(displayAdView);
			}
			
		}
		
	}

	/**
	 * Lets the current ad switch itself to MRAID handling when the display web client detects
	 * MRAID.
	 */
	private void mraidFallback() {
		currentAd.toMraid();
	}

	/**
	 * handleLinearClick
	 * 
	 * handles click on linear ad
	 */
	public void handleLinearClick() {

		// avoid click when current position <= 1
		if (adView.getCurrentPosition() > 1) {

			// show linear menu if required
			if (
				linearMenuListener != null &&
				currentAd.getLinearMenuIcons() != null &&
				currentAd.getLinearMenuIcons().size() > 0
			) {
				// When the ad has icon menu entries, a tap only toggles the icon menu; the
				// click-through is then reached through the menu's own listener.
				linearMenuListener.onFadeLinearIconMenu();
			} else {

				// proceed click
				if (currentAd.getClickThrough().length() > 0 && adView != null) {
					
					// Handlers are tried in order: the app named by the click extension, then the
					// content controller, then the display-ad controller. The confirmation dialog
					// appears only if none of them handles the click.
					boolean handled = false;

					// launch the app named by the click extension if available
					if (!currentAd.getClickExtension().equals("")) {
						final PackageManager pm = getContext().getPackageManager();
						
						try {
							// getLaunchIntentForPackage returns null when the package has no
							// launch activity, in which case the other handlers are tried.
							Intent it = pm.getLaunchIntentForPackage(currentAd.getClickExtension());
							if (it != null) {
								handled = true;
								
								currentAd.callTracker("click");
								
								// Marks the ad to resume and seek back to the current position
								// when focus returns from the launched app.
								setResumeAdOnFocus(true);
								
								getContext().startActivity(it);
							}
						} catch (ActivityNotFoundException e) {}
					}
					
					if ( !handled && rListener != null ) {
						if (currentAd != null) {
							handled = rListener.handleClickThru(currentAd.getClickThrough());
						}
					}

					if ( !handled && darListener != null ) {
						if (currentAd != null) {
							handled = darListener.handleClickThru(currentAd.getClickThrough());
						}
					}

					// The video pauses without a popup for every handled path as well as the
					// dialog.
					if (linearListener != null) {
						linearListener.onPauseLinear(false);
					}
					
					if (!handled) {
						// start dialog to handle click
						OISdialogView dialog = new OISdialogView(config);
						dialog.setClickListener(new OISdialogView.OISdialogClickListener() {
							@Override
							public void onClick(boolean ok) {
								if (ok) {
									
									// open click through in external app if required
									if (config.isOpenClickThruExternal()) {
										// FLAG_ACTIVITY_NEW_TASK is needed because the context may
										// not be an Activity.
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(currentAd.getClickThrough()));
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getContext().startActivity(i);
									} else {
										// The in-app path opens the same kind of 5000 x 5000 web
										// view as the icon menu, and resumes the ad when it
										// closes.
										webView = new OISwebView(context);
										
										if (config.getClickThruView() != null) {
											config.getClickThruView().addView(webView, 5000, 5000);
										} else {
											adHolder.addView(webView, 5000, 5000);
										}
										
										webView.setCloseListener(new OISwebView.CloseListener() {
											@Override
											public void onClose() {
												if (webView != null) {
													if (config.getClickThruView() != null) {
														config.getClickThruView().removeView(webView);
													} else {
														adHolder.removeView(webView);
													}
													
													webView.removeAllViews();
													webView.hide();
													webView = null;
												}
												
												resumeLinear();
											}
										});
										webView.touch(currentAd.getClickThrough());
									}
									
									// call tracker for click
									currentAd.callTracker("click");
									
									// update the flag
									setResumeAdOnFocus(true);
								} else {
									// Cancelling the dialog resumes the video right away.
									resumeLinear();
								}
							}
						});
						
						dialog.show();
					}
				}
			}
		}
	}

	public LinearListener getLinearListener() {
		return this.linearListener;
	}

	/**
	 * handleNonLinearClick
	 * 
	 * handles click on non linear ad
	 */
	public void handleNonLinearClick() {
		// Overlays follow the same controller-first order as linear clicks but have no
		// click-extension step. They pause the content rather than an ad video.
		if (currentAd.getClickThrough().length() > 0) {
		
			boolean handled = false;
			
			if ( !handled && rListener != null ) {
				if (currentAd != null) {
					handled = rListener.handleClickThru(currentAd.getClickThrough());
				}
			}

			if ( !handled && darListener != null ) {
				if (currentAd != null) {
					handled = darListener.handleClickThru(currentAd.getClickThrough());
				}
			}

			if (!handled) {
				if (rListener != null) {
					rListener.pauseContent(true);
				}
			
				// start dialog to handle click
				OISdialogView dialog = new OISdialogView(config);
				dialog.setClickListener(new OISdialogView.OISdialogClickListener() {
					@Override
					public void onClick(boolean ok) {
						if (ok) {
							
							// open click through in external app if required
							if (config.isOpenClickThruExternal()) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(currentAd.getClickThrough()));
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(i);
							} else {
								webView = new OISwebView(context);
								
								if (config.getClickThruView() != null) {
									config.getClickThruView().addView(webView, 5000, 5000);
								} else {
									adHolder.addView(webView, 5000, 5000);
								}
								
								webView.setCloseListener(new OISwebView.CloseListener() {
									@Override
									public void onClose() {
										if (webView != null) {
											if (config.getClickThruView() != null) {
												config.getClickThruView().removeView(webView);
											} else {
												adHolder.removeView(webView);
											}
											
											webView.removeAllViews();
											webView.hide();
											webView = null;
										}
										
										// Closing the web view unpauses the content. The overlay
										// itself was already closed when the click was confirmed.
										if (rListener != null) {
											rListener.pauseContent(false);
										}
									}
								});
								webView.touch(currentAd.getClickThrough());
							}
							
							// call tracker for click
							currentAd.callTracker("click");
							
							// close overlay
							if (nonLinearListener != null) {
								nonLinearListener.onCloseOverlay();
							}
						} else {
							if (rListener != null) {
								// Cancelling the dialog unpauses the content and leaves the
								// overlay open.
								rListener.pauseContent(false);
							}
						}
					}
				});
				
				dialog.show();
			}
		}
	}
	
	/**
	 * getState
	 * 
	 * returns current state of the model
	 * 
	 * @return State
	 */
	public String getState() {
		return this.state;
	}
	
	/**
	 * setCurrentAdSlot
	 * 
	 * sets the current ad slot (preroll, midroll, postroll, overlay)
	 * 
	 * @param String adSlot
	 */
	public void setCurrentAdSlot(String adSlot) {
		this.adSlot = adSlot;
		
		// A preroll starts a new content session: counters and content timing are reset, and
		// midrolls are marked uninitialised so the next setContentDuration rebuilds them.
		if (adSlot.equals("preroll")) {
			resetAdCounter();

			contentPosition = 0;
			contentDuration = 0;

			config.setMidrollInit(false);

			// Closes any open click-through page from the previous session.
			if (webView != null) {
				webView.close();
			}

			current = config.getPreroll();
		} else if (adSlot.equals("postroll")) {
			current = config.getPostroll();
		} else if (adSlot.equals("overlay")) {
			current = config.getOverlay();
		}

		// A "midroll" slot leaves current as it is, so setCurrentMidrollAt must fill the queue
		// first.
		setCurrentAd(adSlot);
	}

	/**
	 * checkReminder
	 * 
	 * checks if there is a reminder for the current loaded xml response
	 */
	private void checkReminder() {
		// Only preroll responses can supply the reminder that a later overlay slot uses.
		if (adSlot.equals("preroll") && currentAd.getReminder().length() > 0) {
			reminder = currentAd.getReminder();
		}
	}

	/**
	 * setStateAfterParsing
	 * 
	 * called after xml has been parsed
	 */
	private void setStateAfterParsing() {
		if (adSlot.equals("overlay")) {
			setState("overlay_min");
		} else {
			// Without autostart, a playable ad is only announced through linearPreparedToPlay and
			// waits for startLinear. Anything unplayable goes to "linear_play", whose fallback
			// moves on to the next tag.
			if (config.isLinearAutostart()) {
				setState("linear_play");
			} else {
				if (
					( currentAd.getAdType().equals("vast2") && currentAd.getMediaFile().length() > 0 ) ||
					currentAd.getAdType().equals("vpaid") || currentAd.getAdType().equals("mraid") ||
					( currentAd.getAdType().equals("display") && currentAd.getResource().length() > 0 )
				) {
					// notify the player about the availability of an Ad
					if (rListener != null) {
						rListener.linearPreparedToPlay();
					}
				} else { // fallback
					setState("linear_play");
				}
			}
		}
	}

	/**
	 * setStateAfterParsingError
	 * 
	 * called after xml parsing has failed
	 */
	private void setStateAfterParsingError() {
		// After a failed parse, setState decides from whatever the empty or partial ad holds. For
		// linear slots that usually leads to the fallback and the next tag.
		if (adSlot.equals("overlay")) {
			setState("overlay_min");
		} else {
			setState("linear_play");
		}
	}

	public void startLinear() {
		// Only needed when autostart is off, because otherwise setStateAfterParsing has already
		// entered "linear_play".
		if (!config.isLinearAutostart()) {
			setState("linear_play");
		}
	}
	
	public void pauseLinear() {
		this.pauseLinear(true);
	}
	
	public void pauseLinear(boolean showPopup) {
		if (linearListener != null) {
			linearListener.onPauseLinear(showPopup);
			
			// A pause without a popup also marks the ad to resume on focus and records the current
			// position.
			if (!showPopup)
				this.setResumeAdOnFocus(true);
		}
	}
	
	public void resumeLinear() {
		this.resumeLinear(false);
	}
	
	public void resumeLinear(boolean force) {
		Log.i("resumeLinear", String.valueOf(force));
		Log.i("pauseAdOnFocus", String.valueOf(pauseAdOnFocus));
		Log.i("resumeAdOnFocus", String.valueOf(resumeAdOnFocus));

		// resumed records whether onResumeLinear was already called, so force does not call it
		// twice.
		boolean resumed = false;
		
		if (pauseAdOnFocus) {
			pauseAdOnFocus = false;
			
			// A pending pause-on-focus only restores the position and leaves the player paused,
			// unless force is set.
			adView.seekTo(resumeAdOnPosition);
		} else {
			if (linearListener != null) {
				linearListener.onResumeLinear();
				resumed = true;
			}
			
			if (resumeAdOnFocus) {
				resumeAdOnFocus = false;
				
				adView.seekTo(resumeAdOnPosition);
			}
		}
		
		if (force && !resumed) {
			if (linearListener != null) {
				linearListener.onResumeLinear();
			}
		}
	}

	/**
	 * setCurrentAd
	 * 
	 * sets a ad from our adtags for the given adSlot
	 * 
	 * @param String adSlot
	 */
	public void setCurrentAd(String adSlot) {

		// A cap of zero or less means unlimited. Example: with a preroll cap of 2 and 2 prerolls
		// already prepared, the slot ends here even if tags remain.
		boolean maxAdsPerSlotReached = false;

		if (
				playedAds.containsKey(adSlot) &&
						playedAds.get(adSlot) >= config.getMaxAdSlotsFor(adSlot) &&
						config.getMaxAdSlotsFor(adSlot) > 0
				) {
			OISlog.i("max ads per slot reached");
			maxAdsPerSlotReached = true;
		}
		
		// The slot ends when the queue is empty, except for an overlay that still has a reminder
		// to show.
		if (
			( current.length <= 0 && ( !adSlot.equals("overlay") || reminder.length() <= 0 ) ) ||
			maxAdsPerSlotReached
		) {
			// stop ad or skip ad
			setState("idle");
			
			// ok we are finished, notify about it
			if (adSlot.equals("preroll")) {
				// Preroll end lets the content start and enables overlays; midroll end resumes
				// content; postroll end suppresses overlays and ends playback.
				if (rListener != null) {
					rListener.proceedStart();
				}
				
				if (nonLinearListener != null) {
					nonLinearListener.onStartOverlay();
				}
			} else if (adSlot.equals("midroll")) {
				if (rListener != null) {
					rListener.pauseContent(false);
					rListener.midrollIsActive(false);
				}
				
				if (nonLinearListener != null) {
					nonLinearListener.onStartOverlay();
				}
			} else if (adSlot.equals("postroll")) {
				if (nonLinearListener != null) {
					nonLinearListener.onSkipOverlay();
				}
				
				if (rListener != null) {
					rListener.proceedEnd();
				}
			}
			
			// Hides the background once no ad is left to show.
			backgroundView.setVisibility(View.INVISIBLE);
		} else {
			// create a new ad for the next slot
			currentAd = new OISad(this.config);
			linearIsPrepared = false;
			firstProgressUpdate = true;
			currentAd.setTrackingListener(this.tListener);
			
			// setup parser listener
			currentAd.setParserListener(new OISvast2.ParserListener() {
				// A successful parse saves any preroll reminder before choosing the next state; a
				// parse error notifies both controllers first.
				public void onParseComplete() {
					checkReminder();
					setStateAfterParsing();
				}
				public void onParseError() {
					if (rListener != null) {
						rListener.didFailLoad();
					}
					
					if (darListener != null) {
						darListener.didFailLoad();
					}
					
					setStateAfterParsingError();
				}
			});
			
			if (adSlot.equals("overlay") && reminder.length() > 0) {
				// The reminder is shown once and then cleared.
				currentAd.parseFromString(reminder, "NonLinearAds");
				reminder = "";
			} else {
				// parse next ad
				currentAd.parseFromUri(current[0]);
				// Drops the parsed head. Example: ["a","b"] becomes ["b"] after parsing "a", and
				// the next call with an empty queue ends the slot.
				String[] newArray = new String[current.length - 1];
				for (int i = 1; i < current.length; i++) {
					newArray[i - 1] = current[i];
				}
				current = newArray;
			}
		}
	}

	public void setContentDuration(int duration) {
		// Converts milliseconds to rounded seconds, for example 90500 becomes 91. Midroll
		// positions are initialised from the first duration after each preroll.
		this.contentDuration = (int) Math.round(duration / 1000.0);

		if (!this.config.isMidrollInit()) {
			this.config.initMidrolls( this.contentDuration );
		}
	}

	public void setContentPosition(int position) {
		this.contentPosition = (int) Math.round(position / 1000.0);
	}

	public boolean isContentPaused() {
		return this.contentPaused;
	}

	public void setContentPaused(boolean paused) {
		this.contentPaused = paused;
	}

	public int getContentPosition() {
		// Returns 0 until both a positive position and a positive duration are known.
		int contentPosition = 0;

		// send opt content position if available
		if (this.contentPosition > 0 && this.contentDuration > 0) {
			contentPosition = this.contentPosition;
		}

		return contentPosition;
	}

	public void setCurrentMidrollAt(int position) {
		// Loads the midroll queue for the given content position.
		current = config.getMidrollAt( position );
	}
	
	/**
	 * getCurrentAd
	 * 
	 * returns instance of OISad
	 * 
	 * @return OISad
	 */
	public OISad getCurrentAd() {
		return this.currentAd;
	}
	
	/**
	 * getOverlayView
	 * 
	 * returns instance of OISoverlayAdView
	 * 
	 * @return OISoverlayAdView
	 */
	public OISoverlayAdView getOverlayView() {
		return this.overlayView;
	}
	
	/**
	 * getDisplayAdView
	 * 
	 * returns instance of OISdisplayAdView
	 * 
	 * @return OISdisplayAdView
	 */
	public OISdisplayAdView getDisplayAdView() {
		return this.displayAdView;
	}
	
	/**
	 * getVpaidView
	 * 
	 * returns instance of OISvpaidAdView
	 * 
	 * @return OISvpaidAdView
	 */
	public OISvpaidAdView getVpaidView() {
		return this.vpaidView;
	}

	/**
	 * getLinearCloseButton
	 * 
	 * returns instance of OIScloseButtonView
	 * 
	 * @return OIScloseButtonView
	 */
	public OIScloseButtonView getLinearCloseButton() {
		return this.linearCloseButton;
	}
	
	/**
	 * getNonLinearCloseButton
	 * 
	 * returns instance of OIScloseButtonView
	 * 
	 * @return OIScloseButtonView
	 */
	public OIScloseButtonView getNonLinearCloseButton() {
		return this.nonLinearCloseButton;
	}

	public CloseButtonListener getCloseButtonListener() {
		return this.closeButtonListener;
	}
	
	/**
	 * getAdView
	 * 
	 * returns instance of OISlinearAdView
	 * 
	 * @return OISlinearAdView
	 */
	public OISlinearAdView getAdView() {
		return this.adView;
	}
	
	/**
	 * getImageView
	 * 
	 * returns instance of OISlinearImageView
	 * 
	 * @return OISlinearImageView
	 */
	public OISlinearImageView getImageView() {
		return this.imageView;
	}

	/**
	 * getWebView
	 * 
	 * returns instance of OISwebView
	 * 
	 * @return OISwebView
	 */
	public OISwebView getWebView() {
		return this.webView;
	}

	/**
	 * getCountdownView
	 * 
	 * returns instance of OIScountdownView
	 * 
	 * @return OIScountdownView
	 */
	public OIScountdownView getCountdownView() {
		return this.countdownView;
	}

	/**
	 * getSponsorView
	 *
	 * returns instance of OISsponsorView
	 *
	 * @return OISsponsorView
	 */
	public OISsponsorView getSponsorView() {
		return this.sponsorView;
	}

	/**
	 * getLinearIconMenuView
	 * 
	 * returns instance of OISlinearIconMenuView
	 * 
	 * @return OISlinearIconMenuView
	 */
	public OISlinearIconMenuView getLinearIconMenuView() {
		return this.linearIconMenuView;
	}

	public OISlinearButtonMenuView getLinearButtonMenuView() {
		return this.linearButtonMenuView;
	}

	public OISlinearButtonMenuPlusView getLinearButtonMenuPlusView() {
		return this.linearButtonMenuPlusView;
	}

	/**
	 * getConfig
	 * 
	 * returns instance of OISconfig
	 * 
	 * @return OISconfig
	 */
	public OISconfig getConfig() {
		return this.config;
	}
	
	/**
	 * getAdViewHeight
	 * 
	 * returns the height of the adview
	 * 
	 * @return int height
	 */
	public int getAdViewHeight() {
		return this.adViewHeight;
	}
	
	/**
	 * getAdViewWidth
	 * 
	 * returns the width of the adview
	 * 
	 * @return int width
	 */
	public int getAdViewWidth() {
		return this.adViewWidth;
	}

	/**
	 * getContext
	 * 
	 * returns context
	 * 
	 * @return context
	 */
	public static Context getContext() {
		// Static, so this returns the context of the most recently constructed model.
		return context;
	}
	
	/**
	 * getLinearImageTimer
	 * 
	 * returns linearImageTimer OIStimer
	 * 
	 * @return linearImageTimer
	 */
	public OIStimer getLinearImageTimer() {
		return this.linearImageTimer;
	}

	public OISinstreamController.ResponseListener getResponseListener() {
		return this.rListener;
	}
	
	/**
	 * getCurrentAdSlot
	 * 
	 * returns the current adSlot
	 * 
	 * @return adSlot
	 */
	public String getCurrentAdSlot() {
		return this.adSlot;
	}
	
	/**
	 * getAdFullscreen
	 * 
	 * returns boolean value if adView is in fullscreen
	 * 
	 * @return adFullscreen
	 */
	public boolean getAdFullscreen() {
		return this.adFullscreen;
	}
	
	/**
	 * getBackgroundView
	 * 
	 * returns view which is behind every other view
	 * 
	 * @return background view
	 */
	public View getBackgroundView() {
		return this.backgroundView;
	}
	
	public boolean isPauseAdOnFocus() {
		return this.pauseAdOnFocus;
	}
	
	public void setPauseAdOnFocus(boolean pauseAdOnFocus) {
		this.pauseAdOnFocus = pauseAdOnFocus;
		// Also snapshots the current video position, which resumeLinear seeks back to.
		this.resumeAdOnPosition = this.adView.getCurrentPosition();
	}
	
	public boolean isResumeAdOnFocus() {
		return this.resumeAdOnFocus;
	}
	
	public void setResumeAdOnFocus(boolean resumeAdOnFocus) {
		this.resumeAdOnFocus = resumeAdOnFocus;
		this.resumeAdOnPosition = this.adView.getCurrentPosition();
	}
	
	public RelativeLayout getAdHolder() {
		return this.adHolder;
	}
	
	public int getOffsetTop() {
		updateOffsets();
		return this.offsetTop;
	}
	
	public int getOffsetBottom() {
		updateOffsets();
		return this.offsetBottom;
	}
	
	/**
	 * Adds each enabled bar's text height to its side. Example: a 30 px sponsor bar on top and a
	 * 40 px countdown at the bottom give top 30 and bottom 40; if both are on top, top is 70.
	 */
	private void updateOffsets() {
		int top = 0;
		int bottom = 0;

		if (
			this.sponsorView != null &&
			this.config.isSponsorEnabled()
		) {
			int sH = this.sponsorView.getTextView().getHeight();

			if (config.getSponsorBarPosition().equals("top")) {
				top += sH;
			} else {
				bottom += sH;
			}
		}

		if (
			this.countdownView != null &&
			this.config.isCountdownEnabled()
		) {
			int cH = this.countdownView.getTextView().getHeight();

			if (config.getCountdownBarPosition().equals("top")) {
				top += cH;
			} else {
				bottom += cH;
			}
		}

		this.offsetTop = top;
		this.offsetBottom = bottom;
	}
}
