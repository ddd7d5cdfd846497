/*
 * Drives the SDK through the AIR extension as a host app would: three ad URLs from a local
 * AdServer, then a preroll, a run of content with a midroll, and a postroll. Each break is found
 * by waiting for the video view to show a new path. It is played through AirHost's simulated
 * device and ended by waiting for a status event. The finally block prints the collected events
 * and the server's requests even after a timeout.
 */
package com.zenvotor.ane.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/**
 * The example: AIR's part as in an app that shows a preroll, a midroll and a postroll around its
 * content. Started with `mvn -q test -Pexample`; prints the status events and the requests that
 * reached the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer();
		AirHost air = new AirHost();
		try {
			air.call("init", 0, 0, 640, 360);
			air.call("config_insertAdURL", server.url("vast/preroll.xml"), "preroll");
			air.call("config_insertAdURL", server.url("vast/midroll.xml"), "midroll");
			air.call("config_insertAdURL", server.url("vast/postroll.xml"), "postroll");

			System.out.println("== preroll");
			air.call("beforeContent");
			// A null previous path lets any started video count.
			String video = air.awaitVideo(null);
			air.playVideo(10000);
			air.await("the preroll's end", () -> air.events.contains("instreamControllerProceedStart"));

			System.out.println("== content (200 s), midroll at 50 %");
			// Positions 0 to 110000 ms in 1000 ms steps pass the halfway point of the 200000 ms
			// content, which is 100000 ms.
			for (int position = 0; position <= 110000; position += 1000) {
				air.call("updateContentVideoPlaybackTime", (double) position, 200000.0);
				// Gives background HTTP work real time, since idleFor only moves the looper's
				// clock.
				Thread.sleep(20);
				air.idleFor(1000);
				if (air.videoStarted(video)) {
					video = air.awaitVideo(video);
					air.playVideo(10000);
					air.await("the midroll's end", () -> air.events.contains("instreamControllerShouldResume"));
				}
			}

			System.out.println("== postroll");
			air.call("afterContent");
			air.awaitVideo(video);
			air.playVideo(10000);
			air.await("the postroll's end", () -> air.events.contains("instreamControllerProceedHandleFinished"));
			Thread.sleep(200);
		} finally {
			server.stop();
			String last = null;
			int repeated = 0;
			System.out.println("== status events");
			// Runs of equal events print once: A, A, A, B gives A, (2 more), B.
			for (String event : air.events) {
				if (event.equals(last)) {
					repeated++;
					continue;
				}
				if (repeated > 0) {
					System.out.println("   (" + repeated + " more)");
				}
				System.out.println(event);
				last = event;
				repeated = 0;
			}
			if (repeated > 0) {
				System.out.println("   (" + repeated + " more)");
			}
			System.out.println("== ad server log");
			for (AdServer.Request request : server.requests()) {
				System.out.println(request);
			}
		}
	}
}
