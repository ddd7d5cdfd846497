/*
 * Drives the extension through the AIR test harness: it sets countdown or label options, starts a
 * preroll 2500 ms in, then finds the created views and checks their text, colours and visibility
 * as playback goes on, ends or is skipped. The expected numbers imply a ten-second preroll.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.peltevel.android.view.OIScountdownView;
import com.peltevel.android.view.OISsponsorView;

import org.junit.Test;

/**
 * The countdown bar and the sponsor label while an ad plays.
 */
public class BarsTest extends ExtensionTestBase {

	/**
	 * Works only when the background is a plain ColorDrawable; any other drawable throws
	 * ClassCastException.
	 */
	private static int background(TextView view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void countdownShowsRemainingAndPercentWithItsProgressBar() throws Exception {
		// Options must be set before the ad starts to apply to its bars.
		air.call("countdownConfig_enabled", true);
		air.call("countdownConfig_countdownText", "[remaining] s left, [percent] %");
		air.call("countdownConfig_backgroundColor", 0x112233);
		air.call("countdownConfig_foregroundColor", 0x44AA44);
		air.call("countdownConfig_showProgressBar", true);
		// The harness starts the preroll from this file at 2500 ms.
		startPreroll("preroll.xml", 2500);

		OIScountdownView countdown = views(OIScountdownView.class).get(0);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// 7.5 s remaining shows as 8, and 2500 of 10000 ms is 25 %.
		assertEquals("8 s left, 25 %", countdown.getTextView().getText().toString());
		// The RGB option comes back with full alpha added.
		assertEquals(0xFF112233, background(countdown.getTextView()));
		assertEquals(25, countdown.getProgressBar().getProgress());
		assertEquals(0xFF44AA44, countdown.getProgressBar().getProgressTintList().getDefaultColor());

		// Halfway through: 5 s remaining and 50 %.
		air.playTo(5000);
		assertEquals("5 s left, 50 %", countdown.getTextView().getText().toString());
		air.complete();
		// The bar is hidden, not removed, when the ad completes.
		assertEquals(View.INVISIBLE, countdown.getVisibility());
	}

	@Test
	public void sponsorLabelShowsItsTextAndColoursUntilSkipped() throws Exception {
		air.call("labelConfig_enabled", true);
		air.call("labelConfig_labelText", "Presented by Stub");
		air.call("labelConfig_backgroundColor", 0x000080);
		air.call("labelConfig_foregroundColor", 0xFFFF00);
		startPreroll("preroll.xml", 2500);

		OISsponsorView sponsor = views(OISsponsorView.class).get(0);
		assertEquals(View.VISIBLE, sponsor.getVisibility());
		assertEquals("Presented by Stub", sponsor.getTextView().getText().toString());
		// Again, the colour gets full alpha.
		assertEquals(0xFF000080, background(sponsor.getTextView()));
		assertEquals(0xFFFFFF00, sponsor.getTextView().getCurrentTextColor());
		// The countdown is not enabled in this test, so it stays hidden.
		assertEquals(View.INVISIBLE, views(OIScountdownView.class).get(0).getVisibility());

		air.call("skip");
		// Skipping hides the label the same way completion hides the countdown.
		assertEquals(View.INVISIBLE, sponsor.getVisibility());
	}
}
