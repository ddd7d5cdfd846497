/*
 * Tests the midroll schedule built by OISconfig for a 400-second content: each entry fires once,
 * entries that share a second come back together, and the schedule is rebuilt only after
 * setMidrollInit(false).
 */
package com.peltevel.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The midroll schedule that midrolls are played from.
 */
public class OISconfigTest {

	@Test
	public void midrollsAreScheduledOnceByPercentIntervalAndTime() {
		OISconfig config = new OISconfig();
		// 50 percent of 400 s puts "half" at 200 s.
		config.addMidrollAt(new String[] { "half" }, 50);
		config.addMidrollInterval(new String[] { "every120" }, 120);
		config.addMidrollAt(new String[] { "at240" }, "00:04:00");
		// Builds the schedule for a 400-second content.
		config.initMidrolls(400);

		assertArrayEquals(new String[] { "half" }, config.getMidrollAt(200));
		// getMidrollAt consumed the 200-second entry, so the second query finds nothing.
		assertFalse(config.isMidrollAt(200));
		// An interval of 120 over 400 s gives 120, 240 and 360.
		assertTrue(config.isMidrollAt(120) && config.isMidrollAt(360));
		// "00:04:00" is 240 s and matches the interval entry there, so both come back in one
		// array.
		assertArrayEquals(new String[] { "at240", "every120" }, config.getMidrollAt(240));

		config.initMidrolls(400);
		// A second init while the flag is set does not restore the entries already played.
		assertFalse(config.isMidrollAt(200));

		config.setMidrollInit(false);
		// With the flag cleared, init rebuilds the whole schedule, so played entries return.
		config.initMidrolls(400);
		assertArrayEquals(new String[] { "at240", "every120" }, config.getMidrollAt(240));
		assertArrayEquals(new String[] { "half" }, config.getMidrollAt(200));
	}
}
