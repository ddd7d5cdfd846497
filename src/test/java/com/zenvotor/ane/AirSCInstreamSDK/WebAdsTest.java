package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISvpaidAdView;
import com.peltevel.android.view.OISwebView;

import org.junit.Test;

import java.util.Arrays;

/**
 * VPAID, MRAID and display ads in their web views. Robolectric runs no JavaScript, so the
 * test calls the bridge as the page would.
 */
public class WebAdsTest extends ExtensionTestBase {

	private OISvpaidAdView awaitVpaidView() throws InterruptedException {
		air.await("the VPAID view", () -> views(OISvpaidAdView.class).size() > 0);
		return views(OISvpaidAdView.class).get(0);
	}

	private static OISvpaidInterface bridge(OISvpaidAdView view) {
		return (OISvpaidInterface) shadowOf(view).getJavascriptInterface("OISvpaidInterface");
	}

	@Test
	public void vpaidCreativeRunsWithItsParametersAndItsEventsReachTheTrackers() throws Exception {
		air.call("config_insertAdURL", tag("vpaid.xml"), "preroll");
		air.call("beforeContent");
		OISvpaidAdView view = awaitVpaidView();
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("SCvpaidInstance.init(\"" + server.url("media/vpaid.js") + "\", \"{\\u0022campaign\\u0022:\\u0022stub\\u0022}\", 640, 360"));

		OISvpaidInterface bridge = bridge(view);
		bridge.onAdLoaded();
		assertEquals("javascript:SCvpaidInstance.startAd();", shadowOf(view).getLastLoadedUrl());
		bridge.onStartAd();
		bridge.onAdImpression();
		bridge.onAdVideoStart();
		bridge.onAdVideoFirstQuartile();
		bridge.onAdVideoMidpoint();
		bridge.onAdVideoThirdQuartile();
		bridge.onAdPaused();
		bridge.onAdPlaying();
		bridge.onAdClickThru("", "", true);
		bridge.onAdVideoComplete();
		bridge.onStopAd();
		awaitRequest("/track/vpaid/complete");

		assertEquals(Arrays.asList("/track/vpaid/impression", "/track/vpaid/start", "/track/vpaid/firstQuartile",
				"/track/vpaid/midpoint", "/track/vpaid/thirdQuartile", "/track/vpaid/pause", "/track/vpaid/resume",
				"/track/vpaid/click", "/track/vpaid/complete"), server.targets("/track/"));
		ViewGroup clickThruView = (ViewGroup) adArea().getParent();
		OISwebView browser = (OISwebView) clickThruView.getChildAt(clickThruView.getChildCount() - 1);
		assertEquals(server.url("landing/vpaid.html"), shadowOf((WebView) browser.getChildAt(0)).getLastLoadedUrl());
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, views(OISvpaidAdView.class).size());
	}

	@Test
	public void vpaidMidrollPausesTheContentBeforeItPlaysAndResumesItAfter() throws Exception {
		air.call("config_insertAdURL", tag("vpaid.xml"), "midroll");
		air.call("updateContentVideoPlaybackTime", 0.0, 200000.0);
		air.call("updateContentVideoPlaybackTime", 100000.0, 200000.0);
		OISvpaidAdView view = awaitVpaidView();
		assertEquals(Arrays.asList(), air.events);

		bridge(view).onAdLoaded();
		assertEquals(Arrays.asList("instreamControllerShouldPause"), air.events);
		assertEquals("javascript:SCvpaidInstance.startAd();", shadowOf(view).getLastLoadedUrl());
		bridge(view).onStartAd();
		bridge(view).onStopAd();

		assertEquals(Arrays.asList("instreamControllerShouldPause", "instreamControllerWillPlayAdInSlot",
				"instreamControllerShouldResume"), air.events);
	}

	@Test
	public void mraidCreativeRunsWithTheHostsMraidAndItsCloseEndsTheAd() throws Exception {
		air.call("config_insertAdURL", server.url("vast/mraid.html"), "preroll");
		air.call("beforeContent");
		OISvpaidAdView view = awaitVpaidView();
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("var mraid = ") && page.contains("MRAID ad") && page.contains("SCvpaidInstance.initMraid();"));
		assertFalse(page.contains("src=\"mraid.js\""));

		bridge(view).onAdLoaded();
		bridge(view).onStartAd();
		bridge(view).onAdUserClose();

		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
		assertEquals(0, views(OISvpaidAdView.class).size());
	}

	@Test
	public void displayPageShowsForItsDurationThenTheSlotGoesOn() throws Exception {
		air.call("config_insertAdURL", server.url("vast/display.html"), "preroll");
		air.call("beforeContent");
		air.await("the display view", () -> views(OISdisplayAdView.class).size() > 0);
		OISdisplayAdView view = views(OISdisplayAdView.class).get(0);

		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Display ad"));
		assertEquals(server.url("vast/"), shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
		assertEvents("instreamControllerWillPlayAdInSlot");
		air.idleFor(14900);
		assertFalse(air.events.contains("instreamControllerProceedStart"));
		air.idleFor(100);
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
		assertEquals(0, views(OISdisplayAdView.class).size());
	}

	@Test
	public void displayPageAskingForMraidRunsAsMraid() throws Exception {
		air.call("config_insertAdURL", server.url("vast/display.html"), "preroll");
		air.call("beforeContent");
		air.await("the display view", () -> views(OISdisplayAdView.class).size() > 0);
		OISdisplayAdView display = views(OISdisplayAdView.class).get(0);
		display.getClient().shouldInterceptRequest(display, server.url("vast/mraid.js"));
		air.idle();

		OISvpaidAdView view = awaitVpaidView();
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Display ad"));
		assertEquals(View.GONE, display.getVisibility());
		air.idleFor(15000);
		assertEquals(View.VISIBLE, view.getVisibility());
		bridge(view).onAdUserClose();
		assertEvents("instreamControllerProceedStart");
	}
}
