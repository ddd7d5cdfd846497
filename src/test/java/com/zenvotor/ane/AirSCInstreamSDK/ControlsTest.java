/*
 * Checks the host commands that act on a running ad: resize, adPause and adPlay, adStop, skip and
 * skipAfter, and the skip button settings. Results are read from the shadow video state, view
 * visibility and layout params, and the tracker requests. Most tests first play a preroll to 4000
 * ms of its 10 s video with startPreroll, then issue one command and compare.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.peltevel.android.view.OIScloseButtonView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/**
 * While a preroll video plays: resize, pause and play, stop, skip and the skip button.
 */
public class ControlsTest extends ExtensionTestBase {

	private OIScloseButtonView linearCloseButton() {
		// Index 1 relies on the linear skip button being the second OIScloseButtonView child of
		// the ad area.
		return views(OIScloseButtonView.class).get(1);
	}

	@Test
	public void resizeMovesTheAdAreaAndLaysTheVideoOutAgain() throws Exception {
		startPreroll("preroll.xml", 4000);
		// The arguments are x, y, width and height; the ad area takes x and y as its left and top
		// margins, and the video takes the new size.
		air.call("resize", 20, 30, 320, 180);

		RelativeLayout.LayoutParams area = (RelativeLayout.LayoutParams) adArea().getLayoutParams();
		RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) air.video().getLayoutParams();
		assertEquals(Arrays.asList(20, 30, 320, 180), Arrays.asList(area.leftMargin, area.topMargin, area.width, area.height));
		assertEquals(Arrays.asList(320, 180), Arrays.asList(video.width, video.height));
	}

	@Test
	public void pauseAndPlayResumeWhereTheAdWas() throws Exception {
		startPreroll("preroll.xml", 4000);
		air.call("adPause");
		assertEquals(ShadowVideoView.PAUSE, shadowOf(air.video()).getCurrentVideoState());
		awaitRequest("/track/preroll/pause");

		// Seeking to 0 while paused shows that adPlay restores the 4000 ms the pause kept, rather
		// than resuming wherever the view stands.
		air.video().seekTo(0);
		air.call("adPlay");
		assertEquals(ShadowVideoView.START, shadowOf(air.video()).getCurrentVideoState());
		assertEquals(4000, air.video().getCurrentPosition());
		awaitRequest("/track/preroll/resume");
	}

	@Test
	public void pausedImageAdKeepsTheTimeItHadLeft() throws Exception {
		air.call("config_insertAdURL", tag("image.xml"), "preroll");
		air.call("beforeContent");
		// The first playback time update shows the image ad's timer has started.
		air.await("the image ad", () -> air.events.contains("instreamControllerDidUpdateAdPlaybackTime"));
		air.idleFor(4000);
		air.call("adPause");
		// The 20 s spent paused must not count toward the image's time.
		air.idleFor(20000);
		assertFalse(air.events.contains("instreamControllerProceedStart"));

		air.call("adPlay");
		air.idleFor(5900);
		assertFalse(air.events.contains("instreamControllerProceedStart"));
		// 4000 ms before the pause plus 6000 ms after adPlay make the image's 10 s, so the slot
		// proceeds at exactly this step and not at 5900 ms.
		air.idleFor(100);
		assertEvents("instreamControllerProceedStart");
	}

	@Test
	public void stopHidesEveryAdElementAndProceedsStart() throws Exception {
		startPreroll("preroll.xml", 4000);
		// adStop halts the video, hides both the video and the ad area, and lets the slot proceed
		// as if the ad had ended.
		air.call("adStop");

		assertEquals(ShadowVideoView.STOP, shadowOf(air.video()).getCurrentVideoState());
		assertEquals(View.INVISIBLE, air.video().getVisibility());
		assertEquals(View.INVISIBLE, adArea().getVisibility());
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
	}

	@Test
	public void skipAfterStopsThePlayingAdWithItsSkipTracker() throws Exception {
		// With no ad playing, skip does nothing and sends no event.
		air.call("skip");
		assertEquals(Arrays.asList(), air.events);

		startPreroll("preroll.xml", 4000);
		// skipAfter counts from this call: at 1000 ms the ad still runs, at 2000 ms it is stopped
		// and the skip tracker fires.
		air.call("skipAfter", 2000);
		air.idleFor(1000);
		assertFalse(air.events.contains("instreamControllerProceedStart"));
		air.idleFor(1000);

		assertEquals(ShadowVideoView.STOP, shadowOf(air.video()).getCurrentVideoState());
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
		awaitRequest("/track/preroll/skip");

		// Clearing the events lets the next check see only the postroll's events, showing that a
		// skipped ad leaves the extension able to play the next slot.
		air.events.clear();
		air.call("config_insertAdURL", tag("postroll.xml"), "postroll");
		air.call("afterContent");
		air.awaitVideo(server.url("media/preroll.mp4"));
		air.prepare(10000);
		air.playTo(1000);
		assertEvents("instreamControllerWillPlayAdInSlot");
		awaitRequest("/track/postroll/impression");
	}

	@Test
	public void skipButtonShowsAfterItsDelayAndEndsTheAd() throws Exception {
		// The delay is set before the slot starts: 2900 ms after prepare the button is still
		// hidden, at 3000 ms it shows.
		air.call("showSkipButtonAfter", 3000);
		air.call("config_insertAdURL", tag("midroll.xml"), "preroll");
		air.call("config_insertAdURL", tag("preroll.xml"), "preroll");
		air.call("beforeContent");
		air.awaitVideo(null);
		air.prepare(10000);
		air.idleFor(2900);
		assertEquals(View.INVISIBLE, linearCloseButton().getVisibility());
		air.idleFor(100);
		assertEquals(View.VISIBLE, linearCloseButton().getVisibility());

		// Clicking hides the button and ends the current ad; the slot moves on to the other queued
		// tag, and both tags are requested in the order queued before the slot proceeds to start.
		linearCloseButton().performClick();
		assertEquals(View.INVISIBLE, linearCloseButton().getVisibility());
		air.awaitVideo(server.url("media/midroll.mp4"));
		air.playVideo(10000);
		assertEquals(Arrays.asList("/vast/midroll.xml", "/vast/preroll.xml"), server.targets("/vast/"));
		assertEvents("instreamControllerProceedStart");
	}

	@Test
	public void skipButtonShowsAtOnce() throws Exception {
		// With no delay, the button is visible as soon as the ad plays.
		air.call("showSkipButton");
		startPreroll("preroll.xml", 4000);

		assertEquals(View.VISIBLE, linearCloseButton().getVisibility());
	}
}
