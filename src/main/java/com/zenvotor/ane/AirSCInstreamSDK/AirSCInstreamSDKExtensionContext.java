/*
 * Connects ActionScript calls to an instream video ad controller, turning the controller's
 * callbacks back into status events. getFunctions registers the names the ActionScript side may
 * call, and init builds the ad view and the controller held in ois. Most later methods use ois and
 * adView without a null check, so init must run before them. The response listener shares the
 * instreamControllerDidStartAdInSlot flag with itself, so the start-of-slot event fires once per
 * slot, and it shows or hides adView as ads begin, end or fail.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISinstreamController;
import com.zenvotor.ane.AirSCInstreamSDK.functions.AdPauseFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.AdPlayFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.AdStopFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.AfterContentFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.BeforeContentFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigAdAutostartFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigAdBackgroundColorFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigClickThruAlertCancelButtonTitleFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigClickThruAlertEnabledFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigClickThruAlertMessageFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigClickThruAlertOpenButtonTItleFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigClickThruAlertTitleFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigInsertAdURLFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigMinContentLengthFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigNonLinearDelayFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigOpenClickthruExternallyFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigSetNumberOfAdsFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ConfigShowLoadingViewFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigAlphaFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigBackgroundColorFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigCountdownTextFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigEnabledFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigForegroundColorFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.CountdownConfigShowProgressFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.InitFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.LabelConfigAlphaFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.LabelConfigBackgroundColorFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.LabelConfigEnabledFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.LabelConfigForegroundColorFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.LabelConfigLabelTextFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ResizeFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ShowSkipButtonAfterFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.ShowSkipButtonFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.SkipAfterFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.SkipFunction;
import com.zenvotor.ane.AirSCInstreamSDK.functions.UpdateContentVideoPlaybackTimeFunction;

import java.util.HashMap;
import java.util.Map;

public class AirSCInstreamSDKExtensionContext extends FREContext
{
	public boolean usingStage3D = false;
	/**
	 * Stays null until init runs; dispose uses that null to tell whether there is anything to tear
	 * down.
	 */
	private OISinstreamController ois;
	
	/**
	 * The inner layout the controller draws into; addView places it inside a full-screen
	 * container, which dispose reaches through getParent().
	 */
	private RelativeLayout adView;
	
	/**
	 * Cleared by every end, start, failure or controls callback, so the next progress update
	 * counts as the start of a new slot.
	 */
	private boolean instreamControllerDidStartAdInSlot = false;

	/**
	 * Clears the shared static reference so later calls do not reach a disposed context, and takes
	 * the ad area off the stage and the SDK's listeners off this context.
	 */
	@Override
	public void dispose()
	{
		AirSCInstreamSDKExtension.context = null;
		// ois and adView are both assigned in init, so this guard also keeps adView.getParent()
		// from running on a null adView.
		if (ois != null) {
			ois.setResponseListener(null);
			ois.setTrackingListener(null);
			// adView's parent is the full-screen container built by addView, so removing it takes
			// the container and the ad view off the root together.
			getRootContainer().removeView((View) adView.getParent());
		}
	}

	/**
	 * Each key must match the name the ActionScript side passes when it calls the extension; a new
	 * map with new function objects is built on every call.
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put( "init", new InitFunction() );
		
		functionMap.put( "beforeContent", new BeforeContentFunction() );
		functionMap.put( "afterContent", new AfterContentFunction() );
		
		functionMap.put( "resize", new ResizeFunction() );
		functionMap.put( "adPlay", new AdPlayFunction() );
		functionMap.put( "adPause", new AdPauseFunction() );
		functionMap.put( "adStop", new AdStopFunction() );
		
		functionMap.put( "skip", new SkipFunction() );
		functionMap.put( "skipAfter", new SkipAfterFunction() );
		functionMap.put( "showSkipButton", new ShowSkipButtonFunction() );
		functionMap.put( "showSkipButtonAfter", new ShowSkipButtonAfterFunction() );
		
		functionMap.put( "updateContentVideoPlaybackTime", new UpdateContentVideoPlaybackTimeFunction() );
		
		functionMap.put( "config_insertAdURL", new ConfigInsertAdURLFunction() );
		
		functionMap.put( "config_setNumberOfAds", new ConfigSetNumberOfAdsFunction() );
		functionMap.put( "config_openClickThruExternally", new ConfigOpenClickthruExternallyFunction() );
		functionMap.put( "config_clickThruAlertEnabled", new ConfigClickThruAlertEnabledFunction() );
		functionMap.put( "config_clickThruAlertTitle", new ConfigClickThruAlertTitleFunction() );
		functionMap.put( "config_clickThruAlertMessage", new ConfigClickThruAlertMessageFunction() );
		functionMap.put( "config_clickThruAlertCancelButtonTitle", new ConfigClickThruAlertCancelButtonTitleFunction() );	
		functionMap.put( "config_clickThruAlertOpenButtonTitle", new ConfigClickThruAlertOpenButtonTItleFunction() );
		functionMap.put( "config_adAutostart", new ConfigAdAutostartFunction() );
		functionMap.put( "config_showLoadingView", new ConfigShowLoadingViewFunction() );
		functionMap.put( "config_nonLinearDelay", new ConfigNonLinearDelayFunction() );
		functionMap.put( "config_minContentLength", new ConfigMinContentLengthFunction() );
		functionMap.put( "config_adBackgroundColor", new ConfigAdBackgroundColorFunction() );
		
		functionMap.put( "countdownConfig_backgroundColor", new CountdownConfigBackgroundColorFunction() );
		functionMap.put( "countdownConfig_foregroundColor", new CountdownConfigForegroundColorFunction() );
		functionMap.put( "countdownConfig_countdownText", new CountdownConfigCountdownTextFunction() );
		functionMap.put( "countdownConfig_alpha", new CountdownConfigAlphaFunction() );
		functionMap.put( "countdownConfig_enabled", new CountdownConfigEnabledFunction() );
		functionMap.put( "countdownConfig_showProgressBar", new CountdownConfigShowProgressFunction() );
		
		functionMap.put( "labelConfig_backgroundColor", new LabelConfigBackgroundColorFunction() );
		functionMap.put( "labelConfig_foregroundColor", new LabelConfigForegroundColorFunction() );
		functionMap.put( "labelConfig_labelText", new LabelConfigLabelTextFunction() );
		functionMap.put( "labelConfig_alpha", new LabelConfigAlphaFunction() );
		functionMap.put( "labelConfig_enabled", new LabelConfigEnabledFunction() );
		
		return functionMap;
	}
	
	/**
	 * android.R.id.content is the activity's content frame, and its first child is the app's own
	 * root view; getChildAt returns null when the frame has no children.
	 */
	public  ViewGroup getRootContainer(){
		ViewGroup contentFrame = (ViewGroup) this.getActivity().findViewById(android.R.id.content);
		return (ViewGroup) contentFrame.getChildAt(0);
	}
	/**
	 * Puts view at the area's left and top with the area's size, inside a new layout that fills
	 * the root; for example Rect(10, 20, 330, 260) gives a 320 by 240 view with margins 10 and 20.
	 */
	private RelativeLayout addView(View view, Rect area){
		//Ad container
		RelativeLayout container = new RelativeLayout(this.getActivity());
		ViewGroup contentFrame = (ViewGroup) this.getActivity().findViewById(android.R.id.content);
		ViewGroup rootContainer = (ViewGroup) contentFrame.getChildAt(0);
		// The root container sits in a FrameLayout content frame, so the container gets
		// FrameLayout params and fills it in both directions.
		rootContainer.addView( container, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

		//ad View
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(area.width(), area.height());
		params.setMargins(area.left, area.top, 0, 0);

		container.addView(view, params);

		return container;
	}
	/**
	 * dim is read as {left, top, width, height}; dim {0, 100, 640, 360} gives a 640 by 360 view at
	 * x 0, y 100, and the Rect (0, 100, 640, 460).
	 */
	public void init(Context context, int[] dim) {
		//Create real ad view
		adView = new RelativeLayout(this.getActivity());
		adView.setId(9999);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim[2], dim[3]);
        params.leftMargin = dim[0];
        params.topMargin = dim[1];
        adView.setLayoutParams(params);
        // Stays hidden until willShowAd or updateDimensions makes it visible.
        adView.setVisibility(View.INVISIBLE);
		// addView's params, built from the same Rect, replace the ones set above; both hold the
		// same size and margins.
		RelativeLayout adRoot = this.addView(adView, new Rect(dim[0], dim[1], dim[0] + dim[2], dim[1] + dim[3]));

		// The controller is bound to the inner adView, while click-throughs use the full-screen
		// adRoot set on the next line.
		ois = new OIS(this.getActivity()).instreamController(adView);
		ois.config().setClickThruView(adRoot);

        // Tracking events are received and dropped; none reaches the ActionScript side.
        ois.setTrackingListener(new OIS.TrackingListener() {
            @Override
            public void onEvent(String eventName) {

            }
        });
		ois.setResponseListener(new OISinstreamController.ResponseListener() {
			
			// Both the end and start callbacks reset the flag and hide the view, so a new slot
			// begins from a clean state.
			@Override
			public void proceedEnd() {
                instreamControllerDidStartAdInSlot = false;
                dispatchStatusEventAsync("instreamControllerProceedHandleFinished", "");
                adView.setVisibility( View.INVISIBLE );
			}
			
			@Override
			public void proceedStart() {
                instreamControllerDidStartAdInSlot = false;
                dispatchStatusEventAsync("instreamControllerProceedStart", "");
                adView.setVisibility( View.INVISIBLE );
			}

			// The first update after a reset also sends the start-of-slot event; each update then
			// sends a playback-time event whose payload is empty, so the duration, position and
			// buffer values do not leave this method.
			@Override
			public void updateProgress(int durationTime, int positionTime, int bufferPercent) {
                if (instreamControllerDidStartAdInSlot == false){
                    instreamControllerDidStartAdInSlot = true;

                    dispatchStatusEventAsync("instreamControllerDidStartAdInSlot", "");
                }
                dispatchStatusEventAsync("instreamControllerDidUpdateAdPlaybackTime", "");
			}

			// Resets the flag without hiding the view or sending an event.
			@Override
			public void showControls() {
                instreamControllerDidStartAdInSlot = false;
			}

			@Override
			public void hideControls() {
			}

			// Maps the single boolean onto two event names: true asks the app to pause its
			// content, false to resume it.
			@Override
			public void pauseContent(boolean pause) {
                if (pause){
                    dispatchStatusEventAsync("instreamControllerShouldPause", "");
                } else {
                    dispatchStatusEventAsync("instreamControllerShouldResume", "");
                }
			}

			// Only an inactive midroll is handled; true leaves the flag and visibility as they
			// are.
			@Override
			public void midrollIsActive(boolean active) {
                if (!active){
                    instreamControllerDidStartAdInSlot = false;
                    adView.setVisibility( View.INVISIBLE );
                }
			}

			@Override
			public void linearPreparedToPlay() {
			}

			// The view is made visible before the event is sent and the controller resized, so the
			// resize measures a shown view.
			@Override
			public void willShowAd() {
                adView.setVisibility( View.VISIBLE );
                dispatchStatusEventAsync("instreamControllerWillPlayAdInSlot", "");
				ois.resize();
			}

			// Hides the view and resets the flag but sends no event to the ActionScript side.
			@Override
			public void didFailLoad() {
                instreamControllerDidStartAdInSlot = false;
                adView.setVisibility( View.INVISIBLE );
			}

			@Override
			public boolean handleClickThru(String url) {
				return false;
			}

			// Ignores the ad's own size and returns the current layout width and height, so the ad
			// keeps the area set by init or resize; after resize with dim {0, 0, 800, 450} it
			// returns {800, 450}.
			@Override
			public int[] updateDimensions(int adWidth, int adHeight) {

                // Takes the child with id 111 inside adView as a VideoView; findViewById returns
                // null if no such child exists, and the next line then throws.
                VideoView videoView = ((VideoView)adView.findViewById(111));
                // Puts the video surface above the window's other surfaces so it is drawn over the
                // app's stage.
                videoView.setZOrderOnTop(true);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
				int[] res = new int[]{params.width,params.height};
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();

				return res;
			}
		});
		
	}
	/**
	 * Takes dim in the same {left, top, width, height} order as init and moves only the inner
	 * view; the full-screen container stays as it is.
	 */
	public void resize(int[] dim) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim[2], dim[3]);
        params.leftMargin = dim[0];
        params.topMargin = dim[1];
        adView.setLayoutParams(params);
		// Called after the new params are set so the controller sizes the ad to the new area.
		ois.resize();
	}


	public void addPreroll(String url) {
		ois.config().addPreroll( url );
	}

	public void addMidroll(String url) {
		// Every midroll is added with the fixed second argument 50; the caller cannot change it.
		ois.config().addMidrollAt(url, 50);
	}

	public void addPostroll(String url) {
		ois.config().addPostroll(url);
	}
	public void addOverlay(String url) {
		ois.config().setOverlay( url );
	}
	public void beforeContent() {
		ois.onBeforeContent();
	}

	public void afterContent() {
		ois.onAfterContent();
	}
	public void adPlay() {
		ois.resumeLinearAd();
	}

	public void adPause() {
		ois.pauseLinearAd();
	}
	public void adStop() {
		ois.stopLinearAd();
	}
	/**
	 * Calls skipAllAds, which skips all ads rather than a single one.
	 */
	public void skip() {
		ois.skipAllAds();
	}

	/**
	 * delay is in milliseconds; new Handler() posts to the calling thread's Looper, and no
	 * reference to the Runnable is kept, so the skip cannot be cancelled here.
	 */
	public void skipAfter(int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AirSCInstreamSDKExtensionContext.this.skip();
			}
		}, delay);
	}
	public void showSkipButton() {
		ois.config().setLinearCloseButtonDelay(0);
	}
	/**
	 * Converts milliseconds to whole seconds by integer division: 2500 becomes 2, and 999 becomes
	 * 0, the same as showSkipButton.
	 */
	public void showSkipButtonAfter(int delay) {
		ois.config().setLinearCloseButtonDelay(delay / 1000);
	}

	/**
	 * The controller takes duration before position, the reverse of this method, and both are cut
	 * to whole units, so 12.9 becomes 12; the third argument is always false.
	 */
	public void updateContentVideoPlaybackTime(double position, double duration) {
		ois.updateContentStatus((int) duration, (int) position, false);
	}
	//configuration methods ...
	public void config_setNumberOfAds(int ads) {
		ois.config().setMaxPrerollAds(ads);
		ois.config().setMaxMidrollAds(ads);
		ois.config().setMaxPostrollAds(ads);
	}
	public void config_openClickThruExternally(boolean openExternal) {
		ois.config().setOpenClickThruExternal( openExternal );
	}

	public void config_clickThruAlertEnabled(boolean YesNo) {
		ois.config().setClickThruAlertEnabled(YesNo);
	}

	public void config_clickThruAlertTitle(String title) {
		ois.config().setClickThruAlertTitle(title);
	}
	public void config_clickThruAlertMessage(String message) {
		ois.config().setClickThruAlertMessage(message);
	}
	public void config_clickThruAlertCancelButtonTitle(String buttonTitle) {
		ois.config().setClickThruAlertCancelButtonTitle(buttonTitle);
	}
	public void config_clickThruAlertOpenButtonTitle(String buttonTitle) {
		ois.config().setClickThruAlertOpenButtonTitle(buttonTitle);
	}
	public void config_adAutostart(boolean autostart) {
		ois.config().setLinearAutostart(autostart);
	}
	public void config_showLoadingView(boolean showLoadingView) {
		ois.config().setShowLoadingView(showLoadingView);
	}
	/**
	 * Passes the delay through unchanged, with no unit conversion, unlike showSkipButtonAfter.
	 */
	public void config_nonLinearDelay(int delay) {
		ois.config().setOverlayDelay(delay);
	}
	public void config_minContentLength(int length) {
		ois.config().setMinDurationForMidroll(length);
	}
	public void config_adBackgroundColor(String color) {
		ois.config().setLinearBackgroundColor(color);
	}
	/**
	 * Countdown colours go to the controller's bar and progress settings, and label settings go to
	 * its sponsor settings; colour strings are passed as given.
	 */
	public void countdownConfig_backgroundColor(String color) {
		ois.config().setCountdownBarColor(color);
	}
	public void countdownConfig_foregroundColor(String color) {
		ois.config().setCountdownProgressColor(color);
	}
	public void countdownConfig_countdownText(String text) {
		ois.config().setCountdownText(text);
	}
	public void countdownConfig_alpha() {
	}
	public void countdownConfig_enabled(boolean enabled) {
		ois.config().setCountdownEnabled(enabled);
	}
	public void countdownConfig_showProgressBar(boolean progressEnabled) {
		ois.config().setCountdownProgressEnabled(progressEnabled);
	}
	public void labelConfig_backgroundColor(String color) {
		ois.config().setSponsorBarColor(color);
	}
	public void labelConfig_foregroundColor(String color) {
		ois.config().setSponsorTextColor(color);
	}
	public void labelConfig_labelText(String text) {
		ois.config().setSponsorText(text);
	}
	public void labelConfig_alpha() {
	}
	public void labelConfig_enabled(boolean enabled) {
		ois.config().setSponsorEnabled(enabled);
	}
}
