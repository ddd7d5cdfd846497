package com.peltevel.android.utils;

public class OIShelper {

	/**
	 * Returns a new array with the items of a followed by those of b.
	 */
	public static String[] mergeArrays(String[] a, String[] b) {
		// Neither array may be null. An empty one adds nothing.
		String[] merged = new String[a.length + b.length];
		System.arraycopy(a, 0, merged, 0, a.length);
		System.arraycopy(b, 0, merged, a.length, b.length);
		return merged;
	}

	/**
	 * Turns "HH:MM:SS" into seconds; "01:02:03" gives 3723.
	 */
	public static int HHMMSStoSec(String time) {
		int seconds = 0;
		// Any number of parts works: "90" gives 90 and "02:30" gives 150. A non-numeric part
		// throws NumberFormatException.
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}
}
