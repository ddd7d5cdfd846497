/*
 * Checks init on its own and the full preroll flow as the host runs them. init places a hidden ad
 * area holding the video view at the given bounds, and a preroll played to its end sends its
 * events, requests the tag and each tracker in order, and hides the ad area again.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenvotor.ane.example.AirHost;

import org.junit.Test;

import java.util.Arrays;

/**
 * init and the preroll flow, as AIR runs them.
 */
public class StartTest extends ExtensionTestBase {

	@Test
	public void initPlacesAHiddenAdAreaWithTheVideoViewInTheStage() throws Exception {
		// A separate host lets init take bounds other than the 0, 0, 640, 360 the base class uses.
		AirHost air = new AirHost();
		air.call("init", 10, 20, 320, 180);

		View area = air.stage.findViewById(9999);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) area.getLayoutParams();
		assertEquals(View.INVISIBLE, area.getVisibility());
		assertEquals(Arrays.asList(10, 20, 320, 180), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertSame(area, air.video().getParent());
	}

	@Test
	public void prerollPlaysWithEventsAndTrackersThenProceedsStart() throws Exception {
		playPreroll("preroll.xml");
		awaitRequest("/track/preroll/complete");

		assertEvents("instreamControllerWillPlayAdInSlot", "instreamControllerDidStartAdInSlot",
				"instreamControllerDidUpdateAdPlaybackTime", "instreamControllerDidUpdateAdPlaybackTime",
				"instreamControllerProceedStart");
		// Exactly these requests in this order: the tag, impression, start, the three quartile
		// points and complete.
		assertEquals(Arrays.asList("/vast/preroll.xml", "/track/preroll/impression", "/track/preroll/start",
				"/track/preroll/firstQuartile", "/track/preroll/midpoint", "/track/preroll/thirdQuartile",
				"/track/preroll/complete"), server.targets("/"));
		assertEquals(View.INVISIBLE, adArea().getVisibility());
	}
}
