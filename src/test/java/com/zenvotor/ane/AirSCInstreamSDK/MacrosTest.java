/*
 * Checks that tag URLs have their macros replaced before the request, in the [name], %name% and
 * URL-encoded %5Bname%5D forms, that the advertising id and its limit flag fill [scdid] and
 * [scdidltd], and that cookies set by the server along a redirect are sent back with later tag and
 * tracker requests.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltevel.android.model.OISmodel;
import com.zenvotor.ane.example.AirHost;

import org.junit.Test;

import java.net.URLEncoder;

import stubs.AdServer;
import stubs.AdvertisingIdService;

/**
 * URL macros in tags and trackers, the advertising id, and cookies.
 */
public class MacrosTest extends ExtensionTestBase {

	private void awaitAdInfo(boolean limited) throws InterruptedException {
		// The id arrives asynchronously after init, so the test polls OISmodel until it matches
		// the service's id and the expected limit flag; without this wait the macros could be
		// filled before any id is known.
		air.await("the advertising id", () -> OISmodel.getAdInfo() != null
				&& OISmodel.getAdInfo().getId().equals(AdvertisingIdService.ID)
				&& OISmodel.getAdInfo().isLimitAdTrackingEnabled() == limited);
	}

	@Test
	public void macrosAreFilledInEveryForm() throws Exception {
		awaitAdInfo(false);
		air.call("config_insertAdURL", tag("preroll.xml") + "?ts=[timestamp]&cb=%5Bcachebuster%5D&os=%os%&osv=[os_version]"
				+ "&res=%screen_res%&car=[carrier]&net=%connection_type%&ori=%5Borientation%5D&sdk=%sdk_version%"
				+ "&app=%app_name%&lat=[geo_lat]&long=%geo_long%&id=%scdid%&ltd=%5Bscdidltd%5D", "preroll");
		air.call("beforeContent");
		awaitRequest("/vast/preroll.xml");

		String query = server.targets("/vast/preroll.xml").get(0);
		// Timestamp and cachebuster are 13-digit millisecond values, the geo macros are left
		// empty, and the advertising id and its false limit flag come from the service.
		assertTrue(query, query.matches(".*\\?ts=\\d{13}&cb=\\d{13}&os=Android&osv=15&res=\\d+x\\d+&car=[^&]*&net=[^&]*"
				+ "&ori=(portrait|landscape)&sdk=2\\.1\\.1&app=[^&%\\[]+&lat=&long=&id=" + AdvertisingIdService.ID + "&ltd=false"));
	}

	@Test
	public void limitedTrackingLeavesTheIdOutWhereTheTagHonoursIt() throws Exception {
		AdvertisingIdService.limitAdTracking = true;
		try {
			// A new host runs init again so the id is read with limiting on, since the host from
			// start was set up while the flag was off.
			air = new AirHost();
			air.call("init", 0, 0, 640, 360);
			awaitAdInfo(true);
			air.call("config_insertAdURL", tag("preroll.xml") + "?id=[scdid]&ltd=[scdidltd]&honorLimitedAdTracking=1", "preroll");
			air.call("beforeContent");
			awaitRequest("/vast/preroll.xml");

			// With honorLimitedAdTracking=1 and limiting on, [scdid] becomes empty and [scdidltd]
			// becomes true.
			assertEquals("/vast/preroll.xml?id=&ltd=true&honorLimitedAdTracking=1", server.targets("/vast/").get(0));
		} finally {
			// The flag is static, so it is reset for the tests that follow.
			AdvertisingIdService.limitAdTracking = false;
		}
	}

	@Test
	public void cookiesSetOnTheWayAreSentBack() throws Exception {
		// empty.xml sets the cookie and redirects to preroll.xml; both values are URL-encoded so
		// the nested URL survives as a single parameter.
		String tag = tag("empty.xml") + "?setcookie=" + URLEncoder.encode("session=s42", "UTF-8")
				+ "&redirect=" + URLEncoder.encode(tag("preroll.xml"), "UTF-8");
		air.call("config_insertAdURL", tag, "preroll");
		air.call("beforeContent");
		air.awaitVideo(null);
		air.prepare(10000);
		awaitRequest("/track/preroll/start");

		// Every preroll tag request and tracker request comes after the cookie was set, so each
		// must carry it.
		for (AdServer.Request request : server.requests()) {
			if (request.target.startsWith("/vast/preroll.xml") || request.target.startsWith("/track/")) {
				assertTrue(request.target + " " + request.cookie, request.cookie != null && request.cookie.contains("session=s42"));
			}
		}
	}
}
