/*
 * Drives a preroll or overlay through a tap on the ad and checks what follows: the optional alert
 * with texts set by the config calls, the in-app browser, an external VIEW intent when both the
 * alert and in-app opening are off, and the click tracker on the ad server. tap sends a bare up
 * event to a view, and browser finds the web view that opens on top, so each test reads and closes
 * the page through these two helpers.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peltevel.android.view.OISoverlayAdView;
import com.peltevel.android.view.OISwebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/**
 * A tap on a linear ad or an overlay with a click-through.
 */
public class ClickThroughTest extends ExtensionTestBase {

	private void tap(View view) {
		// Down time and event time are the same instant, and only ACTION_UP at (1, 1) is sent with
		// no ACTION_DOWN before it, so the test relies on the ad views reacting to the up event
		// alone.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}


	/** The in-app browser, over the whole click-through view. */
	private OISwebView browser() {
		ViewGroup clickThruView = (ViewGroup) adArea().getParent();
		// The browser is added above the ad area's siblings, so it is the parent's last child; if
		// that child is anything else the browser counts as closed and null is returned.
		View last = clickThruView.getChildAt(clickThruView.getChildCount() - 1);
		return last instanceof OISwebView ? (OISwebView) last : null;
	}

	@Test
	public void alertWithTheConfiguredTextsOpensTheInAppBrowserAndResumesAfter() throws Exception {
		// All four texts are set before the ad starts so that the alert built on the tap carries
		// them.
		air.call("config_clickThruAlertTitle", "Sponsor");
		air.call("config_clickThruAlertMessage", "Visit the sponsor?");
		air.call("config_clickThruAlertOpenButtonTitle", "Go");
		air.call("config_clickThruAlertCancelButtonTitle", "Stay");
		startPreroll("preroll.xml", 4000);

		tap(air.video());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The tap pauses the ad before the alert has been answered.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(air.video()).getCurrentVideoState());
		assertEquals(Arrays.asList("Sponsor", "Visit the sponsor?", "Go", "Stay"), Arrays.asList(
				shadowOf(alert).getTitle().toString(), shadowOf(alert).getMessage().toString(),
				alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
		// Cancel: once the posted work has run, the video plays again and no browser was added.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		air.idle();
		assertEquals(ShadowVideoView.START, shadowOf(air.video()).getCurrentVideoState());
		assertNull(browser());

		tap(air.video());
		// Confirm: the ad's landing page loads in the in-app browser and the click tracker fires.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		air.idle();
		WebView page = (WebView) browser().getChildAt(0);
		assertEquals(server.url("landing/preroll.html"), shadowOf(page).getLastLoadedUrl());
		awaitRequest("/track/preroll/click");

		// The browser's second child closes it, and playback resumes at 4000 ms, where the tap
		// left it, not from the start.
		browser().getChildAt(1).performClick();
		assertNull(browser());
		assertEquals(ShadowVideoView.START, shadowOf(air.video()).getCurrentVideoState());
		assertEquals(4000, air.video().getCurrentPosition());
	}

	@Test
	public void withoutAlertTheClickOpensInAnotherApp() throws Exception {
		// With the alert off the tap acts at once, and with external opening on, a VIEW intent for
		// the landing URL is started instead of the in-app browser.
		air.call("config_clickThruAlertEnabled", false);
		air.call("config_openClickThruExternally", true);
		startPreroll("preroll.xml", 4000);
		tap(air.video());

		Intent intent = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.url("landing/preroll.html"), intent.getDataString());
		assertNull(browser());
		awaitRequest("/track/preroll/click");
	}

	@Test
	public void overlayClickPausesTheContentWhileTheBrowserIsOpen() throws Exception {
		air.call("config_clickThruAlertEnabled", false);
		// The overlay is queued before the preroll; its delay of 1 is covered by the 1000 ms idle
		// after the preroll has played.
		air.call("config_insertAdURL", tag("overlay.xml"), "overlay");
		air.call("config_nonLinearDelay", 1);
		air.call("config_insertAdURL", tag("preroll.xml"), "preroll");
		air.call("beforeContent");
		air.awaitVideo(null);
		air.playVideo(10000);
		air.idleFor(1000);
		air.await("the overlay", () -> views(OISoverlayAdView.class).size() > 0);

		tap(views(OISoverlayAdView.class).get(0));
		// The overlay click comes after the slot has proceeded to start, so it asks the host to
		// pause the content.
		assertEvents("instreamControllerProceedStart", "instreamControllerShouldPause");
		assertEquals(server.url("landing/overlay.html"), shadowOf((WebView) browser().getChildAt(0)).getLastLoadedUrl());
		// Opening the browser also removes the overlay from the ad area.
		assertEquals(0, views(OISoverlayAdView.class).size());

		// Closing the browser is what asks for the content to resume.
		browser().close();
		assertEvents("instreamControllerShouldPause", "instreamControllerShouldResume");
	}
}
