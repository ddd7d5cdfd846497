/*
 * Plays preroll tags whose VAST extensions define linear menus and checks each menu's views,
 * layout, actions and trackers. The menus covered are an icon menu whose icon opens a page in the
 * in-app browser, a button menu that opens over the paused ad and starts another app, and a
 * menu-plus view with coloured text buttons whose opening is tracked once. installAppFor registers
 * an activity with the shadow package manager so that an intent for a custom or tel URI resolves,
 * and the button tests call it before the ad starts.
 */
package com.zenvotor.ane.AirSCInstreamSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.view.OISlinearButtonMenuPlusView;
import com.peltevel.android.view.OISlinearButtonMenuView;
import com.peltevel.android.view.OISlinearIconMenuView;
import com.peltevel.android.view.OISlinearIconView;
import com.peltevel.android.view.OISlinearMenuTextButtonView;
import com.peltevel.android.view.OISwebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/**
 * The linear menus of the VAST extensions over a playing ad.
 */
public class MenuTest extends ExtensionTestBase {

	/** An app that opens uri. */
	private void installAppFor(String uri) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "stub.app";
		app.activityInfo.name = "stub.app.Main";
		// The resolve info is keyed on a VIEW intent for exactly this URI, so only that URI finds
		// the app.
		shadowOf(air.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
	}

	@Test
	public void iconTapFiresItsTrackerAndOpensItsFallbackInTheBrowser() throws Exception {
		startPreroll("menuicons.xml", 1000);
		OISlinearIconMenuView menu = views(OISlinearIconMenuView.class).get(0);
		OISlinearIconView icon = (OISlinearIconView) menu.topLeft.getChildAt(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The icon is drawn from HTML loaded with a base URL, so its image URL appears in the page
		// data.
		assertEquals(true, shadowOf(icon).getLastLoadDataWithBaseURL().data.contains(server.url("media/icon.png")));

		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP, as in the click-through tests, is enough to open the icon's target.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ViewGroup clickThruView = (ViewGroup) adArea().getParent();
		// The in-app browser is the last child of the ad area's parent.
		OISwebView browser = (OISwebView) clickThruView.getChildAt(clickThruView.getChildCount() - 1);
		assertEquals(server.url("landing/icon.html"), shadowOf((WebView) browser.getChildAt(0)).getLastLoadedUrl());
		// The ad stays paused while the browser is open.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(air.video()).getCurrentVideoState());
		awaitRequest("/track/menuicons/icon-click");
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void overlayIconAtANegativeXStandsThatFarFromTheRightEdge() throws Exception {
		startPreroll("menuicons.xml", 1000);
		OISlinearIconMenuView menu = views(OISlinearIconMenuView.class).get(0);
		// The icon placed with a negative x is the menu's last child.
		View icon = menu.getChildAt(menu.getChildCount() - 1);

		// 40 dip is 80 px at xhdpi, 60 px in portrait, where the menu takes half the scaling.
		assertEquals(OISlinearIconView.class, icon.getClass());
		// 640 − 10 − 60 = 570 puts the 60 px icon's right side 10 px in from the right edge of the
		// 640 px ad area.
		assertEquals(640 - 10 - 60, ((RelativeLayout.LayoutParams) icon.getLayoutParams()).leftMargin);
	}

	@Test
	public void buttonMenuOpensAndItsButtonOpensItsTarget() throws Exception {
		installAppFor("stubapp://button");
		startPreroll("menubuttons.xml", 1000);
		OISlinearButtonMenuView menu = views(OISlinearButtonMenuView.class).get(0);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// The button menu starts closed; clicking its open control shows the content and pauses
		// the ad.
		menu.open.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, menu.content.getVisibility());
		assertEquals(ShadowVideoView.PAUSE, shadowOf(air.video()).getCurrentVideoState());
		menu.content.getChildAt(0).performClick();

		assertEquals("stubapp://button", shadowOf(air.activity).getNextStartedActivity().getDataString());
		awaitRequest("/track/menubuttons/button-click");
	}

	@Test
	public void menuPlusDrawsItsButtonsAndTracksOpeningOnce() throws Exception {
		installAppFor("tel:+15550100");
		startPreroll("menuplus.xml", 1000);
		OISlinearButtonMenuPlusView menu = views(OISlinearButtonMenuPlusView.class).get(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		OISlinearMenuTextButtonView call = (OISlinearMenuTextButtonView) menu.content.getChildAt(0);
		// Both colours are ARGB values with full alpha.
		assertEquals(Arrays.asList(0xFF1565C0, 0xFFFFFFFF), Arrays.asList(call.getBackgroundColor(), call.getLabelColor()));
		// The button image is fetched from the ad server, so its request shows the menu has been
		// drawn.
		awaitRequest("/media/button.png");

		menu.open.getChildAt(0).performClick();
		menu.performClick();
		call.performClick();

		assertEquals("tel:+15550100", shadowOf(air.activity).getNextStartedActivity().getDataString());
		awaitRequest("/track/menuplus/call");
		// A single open request, with the later clicks on the menu and its call button adding
		// none.
		assertEquals(1, server.targets("/track/menuplus/open").size());
	}
}
