/*
 * Exercises the slot logic: midroll timing from content progress, the minimum content length, the
 * postroll, config_setNumberOfAds, unknown slot names, tags that fail, redirects and wrappers,
 * image ads with their timer and quartiles, autostart off, and the loading view over the
 * background colour. playContent feeds updateContentVideoPlaybackTime once per simulated second,
 * which is how the midroll tests move content time forward.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.peltevel.android.view.OISlinearImageView;

import org.junit.Test;

import java.util.Arrays;

/**
 * The slots, the cap per slot, failing tags, wrappers, image ads and the
 * start settings.
 */
public class SlotsTest extends ExtensionTestBase {

	/** Content plays from one second to the next up to `to` seconds of `duration`. */
	private void playContent(int from, int to, int duration) throws Exception {
		// Both ends are inclusive, so playContent(0, 100, 200) sends 101 updates, from 0 s to 100
		// s of a 200 s content, idling 1000 ms after each one.
		for (int position = from; position <= to; position++) {
			// Times go to the host in milliseconds as doubles.
			air.call("updateContentVideoPlaybackTime", position * 1000.0, duration * 1000.0);
			air.idleFor(1000);
		}
	}

	@Test
	public void midrollPlaysOnceAtHalfTheContentBetweenPauseAndResume() throws Exception {
		air.call("config_insertAdURL", tag("midroll.xml"), "midroll");
		// 100 s of 200 s is half the content, which triggers the midroll.
		playContent(0, 100, 200);
		air.awaitVideo(null);
		air.playVideo(10000);
		// Content keeps playing past the midpoint, so a second midroll would show up here if the
		// slot fired again.
		playContent(101, 110, 200);

		assertEvents("instreamControllerShouldPause", "instreamControllerWillPlayAdInSlot",
				"instreamControllerDidStartAdInSlot", "instreamControllerShouldResume");
		assertEquals(1, server.targets("/vast/midroll.xml").size());
		// A single pause shows the slot did not fire again after resuming.
		assertEquals(1, air.events.stream().filter("instreamControllerShouldPause"::equals).count());
	}

	@Test
	public void contentShorterThanTheMinimumGetsNoMidroll() throws Exception {
		// The minimum of 300 exceeds the 200 s duration, so no midroll is requested even past
		// half.
		air.call("config_minContentLength", 300);
		air.call("config_insertAdURL", tag("midroll.xml"), "midroll");
		playContent(0, 110, 200);
		// The sleep gives any background tag request time to reach the server before the empty
		// lists are checked.
		Thread.sleep(300);
		air.idle();

		assertEquals(Arrays.asList(), server.targets("/"));
		assertEquals(Arrays.asList(), air.events);
	}

	@Test
	public void postrollPlaysAfterContentThenProceedsHandleFinished() throws Exception {
		air.call("config_insertAdURL", tag("postroll.xml"), "postroll");
		air.call("afterContent");
		air.awaitVideo(null);
		air.playVideo(10000);

		// A postroll ends by proceeding to handle finished, not to start.
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedHandleFinished");
		assertTrue(shadowOf(air.video()).getVideoPath().endsWith("/media/postroll.mp4"));
	}

	@Test
	public void numberOfAdsCapsTheSlot() throws Exception {
		// With a cap of 2, only the first two queued tags are fetched and played; preroll.xml,
		// queued last by playPreroll, is never requested.
		air.call("config_setNumberOfAds", 2);
		air.call("config_insertAdURL", tag("postroll.xml"), "preroll");
		air.call("config_insertAdURL", tag("midroll.xml"), "preroll");
		playPreroll("preroll.xml");
		air.awaitVideo(server.url("media/postroll.mp4"));
		air.playVideo(10000);
		awaitRequest("/track/midroll/start");

		assertEvents("instreamControllerProceedStart");
		assertEquals(Arrays.asList("/vast/postroll.xml", "/vast/midroll.xml"), server.targets("/vast/"));
		assertTrue(server.targets("/track/midroll/").contains("/track/midroll/impression"));
	}

	@Test
	public void anUnknownSlotTypeAddsNothing() throws Exception {
		// Slot names are case-sensitive: "Preroll" queues nothing, so the slot proceeds at once
		// and no request is made.
		air.call("config_insertAdURL", tag("preroll.xml"), "Preroll");
		air.call("beforeContent");

		assertEquals(Arrays.asList("instreamControllerProceedStart"), air.events);
		assertEquals(Arrays.asList(), server.targets("/"));
	}

	@Test
	public void tagsThatFailAreSkipped() throws Exception {
		air.call("config_insertAdURL", tag("badwrapper.xml"), "preroll");
		air.call("config_insertAdURL", tag("missing.xml"), "preroll");
		air.call("config_insertAdURL", tag("empty.xml"), "preroll");
		playPreroll("preroll.xml");
		awaitRequest("/track/badwrapper/error");

		// badwrapper.xml leads to gone.xml before failing and firing its error tracker;
		// missing.xml and empty.xml give no ad; preroll.xml, queued last, is the one that plays.
		assertEquals(Arrays.asList("/vast/badwrapper.xml", "/vast/gone.xml", "/vast/missing.xml", "/vast/empty.xml", "/vast/preroll.xml"),
				server.targets("/vast/"));
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
	}

	@Test
	public void tagRedirectedToAPathOnItsServerPlays() throws Exception {
		// The redirect target is a path on the same server, URL-encoded in the query.
		playPreroll("empty.xml?redirect=%2Fvast%2Fpreroll.xml");

		assertEquals(Arrays.asList("/vast/empty.xml?redirect=%2Fvast%2Fpreroll.xml", "/vast/preroll.xml"), server.targets("/vast/"));
	}

	@Test
	public void wrapperIsFollowedToItsInLineAdAndFiresItsImpressionToo() throws Exception {
		// A wrapper's own impression tracker fires as well as the in-line ad's.
		playPreroll("wrapper.xml");
		awaitRequest("/track/preroll/impression");
		awaitRequest("/track/wrapper/impression");

		assertEquals(Arrays.asList("/vast/wrapper.xml", "/vast/preroll.xml"), server.targets("/vast/"));
		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerProceedStart");
	}

	@Test
	public void imageAdShowsForItsDurationWithProgress() throws Exception {
		air.call("config_insertAdURL", tag("image.xml"), "preroll");
		air.call("beforeContent");
		// The image view exists right after beforeContent; the await is for it to become visible.
		OISlinearImageView image = views(OISlinearImageView.class).get(0);
		air.await("the image ad", () -> image.getVisibility() == View.VISIBLE);

		assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains(server.url("media/image.png")));
		// At 9000 ms of its 10 s the image still shows; at 10000 ms it is hidden and the slot
		// proceeds.
		air.idleFor(9000);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(air.events.contains("instreamControllerDidUpdateAdPlaybackTime"));
		air.idleFor(1000);
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertEvents("instreamControllerProceedStart");
		awaitRequest("/track/image/complete");
		// The third quartile tracker fires exactly once.
		assertEquals(1, server.targets("/track/image/thirdQuartile").size());
	}

	@Test
	public void withoutAutostartTheParsedAdWaits() throws Exception {
		// With autostart off the tag is fetched and parsed, but no video path is set and no event
		// reaches the host.
		air.call("config_adAutostart", false);
		air.call("config_insertAdURL", tag("preroll.xml"), "preroll");
		air.call("beforeContent");
		awaitRequest("/vast/preroll.xml");
		// The sleep and the idle leave time for any start that would follow the parse.
		Thread.sleep(300);
		air.idleFor(1000);

		assertNull(shadowOf(air.video()).getVideoPath());
		assertEquals(Arrays.asList(), air.events);
	}

	@Test
	public void loadingViewShowsUntilPreparedOverTheBackgroundColour() throws Exception {
		air.call("config_showLoadingView", true);
		air.call("config_adBackgroundColor", 0x336699);
		air.call("config_insertAdURL", tag("preroll.xml"), "preroll");
		air.call("beforeContent");
		air.awaitVideo(null);
		ProgressBar spinner = views(ProgressBar.class).get(0);
		// The background is the ad area's first child.
		View background = adArea().getChildAt(0);

		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The 24-bit colour 0x336699 is shown with full alpha added.
		assertEquals(0xFF336699, ((ColorDrawable) background.getBackground()).getColor());
		air.prepare(10000);
		// Preparing the video hides the spinner.
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}
}
