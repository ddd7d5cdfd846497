package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zenvotor.ane.example.AirHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;

/**
 * The extension as AIR starts it: init(0, 0, 640, 360) on a host with the ad-server stand-in.
 * Each test's server is left running: the SDK's trackers may still reach it after the test, and
 * a server stopping under a request leaves that request waiting, with every later one queued
 * behind it on AsyncTask's serial executor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {
	protected AdServer server;
	protected AirHost air;

	@Before
	public void start() throws Exception {
		server = new AdServer();
		air = new AirHost();
		// init takes x, y, width and height. The 640 x 360 area is the geometry the tests'
		// expected numbers rest on.
		air.call("init", 0, 0, 640, 360);
	}

	protected String tag(String name) {
		return server.url("vast/" + name);
	}

	/** Waits until the ad server has had a request for target. */
	protected void awaitRequest(String target) throws InterruptedException {
		// server.targets matches by prefix, so a path also matches its requests that have a query.
		air.await(target, () -> server.targets(target).size() > 0);
	}

	/** Queues the tag as a preroll, starts the slot and plays its first (10 s) video to position. */
	protected void startPreroll(String name, int position) throws InterruptedException {
		air.call("config_insertAdURL", tag(name), "preroll");
		air.call("beforeContent");
		air.awaitVideo(null);
		// The stub videos are 10 s long.
		air.prepare(10000);
		air.playTo(position);
	}

	/** Queues the tag as a preroll and plays the slot's first video to its end. */
	protected void playPreroll(String name) throws InterruptedException {
		startPreroll(name, 10000);
		air.complete();
	}

	protected ViewGroup adArea() {
		// 9999 is the id init gives the ad area.
		return (ViewGroup) air.activity.findViewById(9999);
	}

	/** The views of the given type in the ad area. */
	protected <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < adArea().getChildCount(); i++) {
			if (type.isInstance(adArea().getChildAt(i))) {
				found.add(type.cast(adArea().getChildAt(i)));
			}
		}
		return found;
	}

	protected void assertEvents(String... events) {
		int from = 0;
		for (String event : events) {
			// The search starts after the previous match. The events must come in the given order,
			// and other events may come between them.
			from = air.events.subList(from, air.events.size()).indexOf(event) + from;
			assertTrue(event + " in order in " + air.events, from >= 0 && air.events.get(from).equals(event));
			from++;
		}
	}
}
