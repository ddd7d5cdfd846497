/*
 * Checks when non-linear overlays appear and leave: after a linear preroll and the configured
 * delay, by their close button, after their maximum time, when a postroll starts, and as the
 * reminder that a preroll's own non-linear ads leave behind. awaitOverlay polls the ad area until
 * an OISoverlayAdView is among its children and returns the first one.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.view.OIScloseButtonView;
import com.peltevel.android.view.OISoverlayAdView;

import org.junit.Test;

/**
 * The overlay after a linear break, and the reminder a preroll leaves.
 */
public class OverlayTest extends ExtensionTestBase {

	private OISoverlayAdView awaitOverlay() throws InterruptedException {
		air.await("the overlay", () -> views(OISoverlayAdView.class).size() > 0);
		return views(OISoverlayAdView.class).get(0);
	}

	@Test
	public void overlayShowsAfterTheDelayAtTheBottomAndItsCloseButtonRemovesIt() throws Exception {
		air.call("config_insertAdURL", tag("overlay.xml"), "overlay");
		air.call("config_nonLinearDelay", 3);
		playPreroll("preroll.xml");
		// With a delay of 3, the overlay tag is still unrequested 2900 ms after the preroll
		// completed and is shown by 3000 ms, so the delay counts seconds from completion.
		air.idleFor(2900);
		assertEquals(0, server.targets("/vast/overlay.xml").size());

		air.idleFor(100);
		OISoverlayAdView overlay = awaitOverlay();
		awaitRequest("/track/overlay/start");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
		// The overlay sits 50 px above the bottom of the 360 px ad area, at 310, and is centred in
		// the 640 px width: (640 − 320) / 2 = 160 for a 320 px overlay.
		assertEquals(360 - 50, params.topMargin);
		assertEquals((640 - 320) / 2, params.leftMargin);
		assertTrue(shadowOf(overlay).getLastLoadDataWithBaseURL().data.contains(server.url("media/overlay.png")));
		assertEquals(View.VISIBLE, adArea().getVisibility());

		// The overlay's close button is the last child of the ad area.
		OIScloseButtonView close = (OIScloseButtonView) adArea().getChildAt(adArea().getChildCount() - 1);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(0, views(OISoverlayAdView.class).size());
		assertEquals(View.INVISIBLE, close.getVisibility());
		awaitRequest("/track/overlay/close");
	}

	@Test
	public void overlayLeavesAfterItsMaximumDuration() throws Exception {
		air.call("config_insertAdURL", tag("overlay.xml"), "overlay");
		air.call("config_nonLinearDelay", 1);
		playPreroll("preroll.xml");
		air.idleFor(1000);
		awaitOverlay();

		// 15 s after it appeared, the overlay has left by itself.
		air.idleFor(15000);
		assertEquals(0, views(OISoverlayAdView.class).size());
	}

	@Test
	public void postrollRemovesTheOverlay() throws Exception {
		air.call("config_insertAdURL", tag("overlay.xml"), "overlay");
		air.call("config_insertAdURL", tag("postroll.xml"), "postroll");
		air.call("config_nonLinearDelay", 1);
		playPreroll("preroll.xml");
		air.idleFor(1000);
		awaitOverlay();

		air.call("afterContent");
		// The postroll replaces the current video, and its start removes the overlay.
		air.awaitVideo(shadowOf(air.video()).getVideoPath());
		assertEquals(0, views(OISoverlayAdView.class).size());
	}

	@Test
	public void prerollWithNonLinearAdsLeavesItAsReminder() throws Exception {
		playPreroll("reminder.xml");
		air.idleFor(5000);

		OISoverlayAdView overlay = awaitOverlay();
		awaitRequest("/track/reminder-overlay/start");
		assertTrue(shadowOf(overlay).getLastLoadDataWithBaseURL().data.contains(server.url("media/reminder.png")));
		// Only the preroll tag is requested: the reminder comes from the non-linear ads in
		// reminder.xml, not from another tag.
		assertEquals(1, server.targets("/vast/").size());
	}
}
