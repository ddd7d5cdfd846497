/*
 * Builds and drives a button menu that overlays the current ad. The constructor registers a
 * listener on the model, so the model's show and hide events reach showLinearButtonMenu and
 * hideLinearButtonMenu. Showing reads the ad's menu extension, sizes one button per entry, wires
 * each button to click tracking and an ACTION_VIEW intent, and adds an open button and a close
 * button. Opening fades in the bg, content and close containers and pauses video. Closing fades
 * them out and resumes video. The menu-open tracker fires at most once per controller instance.
 */
package com.peltevel.android.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.peltevel.android.model.OISlinearMenuPlus;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.view.OISlinearMenuOpenButtonView;
import com.peltevel.android.view.OISlinearMenuTextButtonView;

import java.util.ArrayList;
import java.util.List;

public class OISlinearMenuPlusController {
	private OISmodel model;
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	/**
	 * Set true after the first open, from either the open button or the whole view; it is never
	 * reset here.
	 */
	private boolean menuAlreadyOpened;
	/**
	 * Assigned on show, so the click listeners can read the open tracker after the menu is built.
	 */
	private OISlinearMenuPlus linearMenuPlus;

	public OISlinearMenuPlusController(final OISmodel model) {
		this.model = model;
		this.model.setLinearMenuPlusListener(new OISmodel.LinearMenuPlusListener() {

			@Override
			public void onShowLinearButtonMenuPlus() {
				showLinearButtonMenu();
			}

			@Override
			public void onHideLinearButtonMenuPlus() {
				hideLinearButtonMenu();
			}

		});
		// The duration comes from the current ad, so model.getCurrentAd() must be non-null when
		// the controller is built; setFillAfter keeps the final alpha after the animation ends.
		fadeIn = new AlphaAnimation(0.01f, 1.0f);
		fadeIn.setFillAfter(true);
		fadeIn.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeOut = new AlphaAnimation(1.0f, 0.01f);
		fadeOut.setFillAfter(true);
		fadeOut.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
		fadeOut.setInterpolator(new AccelerateInterpolator());
		menuAlreadyOpened = false;
	}

	/**
	 * Hides the countdown and makes every child in content and close clickable before all three
	 * containers fade in; fadeOutButtons does the reverse.
	 */
	public void fadeInButtons() {

		model.getCountdownView().setVisibility(View.INVISIBLE);

		for (int i = 0; i < model.getLinearButtonMenuPlusView().content.getChildCount(); i++) {
			View btn = model.getLinearButtonMenuPlusView().content.getChildAt(i);
			btn.setClickable(true);
		}
		for (int i = 0; i < model.getLinearButtonMenuPlusView().close.getChildCount(); i++) {
			View btn = model.getLinearButtonMenuPlusView().close.getChildAt(i);
			btn.setClickable(true);
		}

		// This model flag is true while the menu is open and false after it closes.
		model.setPauseAdOnFocus(true);
		model.getLinearButtonMenuPlusView().bg.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().bg.setVisibility(View.VISIBLE);
		model.getLinearButtonMenuPlusView().content.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().content.setVisibility(View.VISIBLE);
		model.getLinearButtonMenuPlusView().close.startAnimation(fadeIn);
		model.getLinearButtonMenuPlusView().close.setVisibility(View.VISIBLE);
	}

	public void fadeOutButtons() {

		model.getCountdownView().setVisibility(View.VISIBLE);

		for (int i = 0; i < model.getLinearButtonMenuPlusView().content.getChildCount(); i++) {
			View btn = model.getLinearButtonMenuPlusView().content.getChildAt(i);
			btn.setClickable(false);
		}
		for (int i = 0; i < model.getLinearButtonMenuPlusView().close.getChildCount(); i++) {
			View btn = model.getLinearButtonMenuPlusView().close.getChildAt(i);
			btn.setClickable(false);
		}
		model.setPauseAdOnFocus(false);
		model.getLinearButtonMenuPlusView().bg.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().bg.setVisibility(View.INVISIBLE);
		model.getLinearButtonMenuPlusView().content.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().content.setVisibility(View.INVISIBLE);
		model.getLinearButtonMenuPlusView().close.startAnimation(fadeOut);
		model.getLinearButtonMenuPlusView().close.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing when the ad has no extension or the extension has no buttons.
	 */
	private void showLinearButtonMenu() {

		if (model.getCurrentAd().getLinearMenuPlusExtension() != null
				&& model.getCurrentAd().getLinearMenuPlusExtension().getButtons().size() > 0) {

			linearMenuPlus = model.getCurrentAd().getLinearMenuPlusExtension();

			final ArrayList<OISlinearMenuPlus.Button> buttons = linearMenuPlus.getButtons();

			for (OISlinearMenuPlus.Button b : buttons) {

				float buttonWidth, buttonHeight, buttonSpacing, buttonSpaceRequired;
				// Sizes are recomputed from the view's current size for each button, so every
				// button gets the same size.
				float buttonsMaxHeight = 120;
				buttonSpacing = 20;
				int viewHeight = model.getLinearButtonMenuPlusView().getHeight();
				int viewWidth = model.getLinearButtonMenuPlusView().getWidth();

				// buttons stacked vertically
				if (linearMenuPlus.getButtonsAlignment() == OISlinearMenuPlus.BUTTONS_ALIGNMENT_VERTICAL) {
					buttonWidth = (int) (viewWidth * 0.45);
					// Uses integer division. With viewHeight 600 and 3 buttons, 600/3-20=180
					// against 270, giving 180, capped to 120; the space needed is
					// (120+20)*3=420<600, so the spacing stays 20. With 6 buttons the height is 80
					// and the space needed is 600>=600, so the spacing halves to 10.
					buttonHeight = Math.min((viewHeight / buttons.size()) - buttonSpacing, (int) (viewHeight * 0.45));

					if (buttonHeight > buttonsMaxHeight)
						buttonHeight = buttonsMaxHeight;

					buttonSpaceRequired = (buttonHeight + buttonSpacing) * buttons.size();

					if (buttonSpaceRequired >= viewHeight) {
						viewHeight -= (viewHeight * 0.25);
						buttonSpacing -= (buttonSpacing * 0.5);
					}

				} else {
					// Horizontal case with the height fixed at 120: viewWidth 1000 and 4 buttons
					// give 250-20=230 against 450, so the width is 230; the space needed is
					// (230+20)*4=1000>=1000, so the spacing halves to 10.
					buttonWidth = Math.min((viewWidth / buttons.size()) - buttonSpacing, (int) (viewWidth * 0.45));
					buttonHeight = buttonsMaxHeight;
					buttonSpaceRequired = (buttonWidth + buttonSpacing) * buttons.size();

					if (buttonSpaceRequired >= viewWidth) {
						viewWidth -= (viewWidth * 0.25);
						buttonSpacing -= (buttonSpacing * 0.5);
					}
				}

				// Label buttons get text and background colours; any other type loads its image
				// from the static resource URL.
				OISlinearMenuTextButtonView menuButton = new OISlinearMenuTextButtonView(OISmodel.getContext(), b
						.getTitle(), b.getType());
				// colored text button, otherwise image button
				if (b.getType() == OISlinearMenuPlus.Button.TYPE_LABEL) {
					menuButton.setLabelColor(b.getLabelColor());
					menuButton.setBackgroundColor(b.getBackgroundColor());
				} else {
					menuButton.setImageResourceUrl(b.getStaticResourceURL());
				}
				menuButton.setSize((int) buttonWidth, (int) buttonHeight);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The possibly halved spacing becomes the top margin for vertical layouts and the
				// left margin for horizontal ones.
				if (linearMenuPlus.getButtonsAlignment() == OISlinearMenuPlus.BUTTONS_ALIGNMENT_VERTICAL)
					lp.topMargin = (int) buttonSpacing;
				else
					lp.leftMargin = (int) buttonSpacing;
				menuButton.setLayoutParams(lp);

				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Click tracking is sent first, whether or not the target can be opened.
						if (b.getClick().getClickTracking() != null && b.getClick().getClickTracking().length() > 0) {
							new OIShttp().get(b.getClick().getClickTracking());
						}

						// A known click type replaces the clickThrough URL with a market, tel or
						// geo URI built from the extra data. getClickType() must be non-null, or
						// equalsIgnoreCase throws.
						String clickThrough = b.getClick().getClickThrough();
						if (b.getClick().getClickType().equalsIgnoreCase("appDownload")) {
							clickThrough = "market://details?id=" + b.getClick().getExtraData();
						} else if (b.getClick().getClickType().equalsIgnoreCase("call")) {
							clickThrough = "tel:" + b.getClick().getExtraData();
						} else if (b.getClick().getClickType().equalsIgnoreCase("map")) {
							clickThrough = "geo:0,0?q=" + b.getClick().getExtraData();
						}

						if (clickThrough != null && clickThrough.length() > 0) {

							Intent in = new Intent(Intent.ACTION_VIEW);
							in.setData(Uri.parse(clickThrough));

							// The URI is opened only if some activity matches it with
							// MATCH_DEFAULT_ONLY. Otherwise the fallback, if set, goes to the icon
							// menu view's click listener.
							final List<ResolveInfo> list = OISmodel.getContext().getPackageManager()
									.queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
							Boolean canOpen = list.size() > 0;

							if (canOpen) {
								// Set before leaving the app for another activity.
								model.setPauseAdOnFocus(true);
								OISmodel.getContext().startActivity(in);
							} else {
								if (b.getClick().getClickFallback() != null) {
									model.getLinearIconMenuView().fireClickListener(b.getClick().getClickFallback());
								}
							}

						}

					}
				});
				
				model.getLinearButtonMenuPlusView().content.addView(menuButton);
			}

			// OPEN
			OISlinearMenuOpenButtonView openButton = new OISlinearMenuOpenButtonView(OISmodel.getContext(),
					linearMenuPlus.getCtaPosition(), linearMenuPlus.getCtaLabel());
			// Pauses video, hides the open container, fades the menu in and sends the open tracker
			// only on the first open.
			openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.pauseLinear(true);
					
					model.getLinearButtonMenuPlusView().open.setVisibility(View.INVISIBLE);
					// Fade in Content
					fadeInButtons();
					// Track menuOpen
					if (!menuAlreadyOpened) {
						callTracker(linearMenuPlus.getMenuOpenTracker());
						menuAlreadyOpened = true;
					}
				}
			});
			// The same handler on the whole overlay, so a tap anywhere on it also opens the menu.
			model.getLinearButtonMenuPlusView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.pauseLinear(true);
					
					model.getLinearButtonMenuPlusView().open.setVisibility(View.INVISIBLE);
					// Fade in Content
					fadeInButtons();
					// Track menuOpen
					if (!menuAlreadyOpened) {
						callTracker(linearMenuPlus.getMenuOpenTracker());
						menuAlreadyOpened = true;
					}
				}
			});
			model.getLinearButtonMenuPlusView().open.addView(openButton);

			// For video media, the container's visibility is not changed here.
			if (!"video".equals(model.getCurrentAd().getMediaType()))
				model.getLinearButtonMenuPlusView().setVisibility(View.VISIBLE);

			// CLOSE
			OISlinearMenuTextButtonView closeButton = new OISlinearMenuTextButtonView(OISmodel.getContext(), "close");
			// Fixed size of 200x70, with 15-unit bottom and right margins set below.
			closeButton.setSize(200, 70);

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reverses opening: fades out, shows the open container again and resumes
					// video.
					fadeOutButtons();
					model.getLinearButtonMenuPlusView().open.setVisibility(View.VISIBLE);
					if ("video".equals(model.getCurrentAd().getMediaType()))
						model.resumeLinear(true);
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 15;
			lp.rightMargin = 15;
			closeButton.setLayoutParams(lp);

			model.getLinearButtonMenuPlusView().close.addView(closeButton);
		}
	}

	/**
	 * Also sets the ad's menu height to 0 after resetting the view.
	 */
	private void hideLinearButtonMenu() {
		model.getLinearButtonMenuPlusView().setVisibility(View.INVISIBLE);
		model.getLinearButtonMenuPlusView().reset();

		model.getCurrentAd().setLinearMenuHeight(0);
	}

	/**
	 * Logs every call but sends a GET only for a non-null, non-empty URL.
	 */
	private void callTracker(String trackingUrl) {
		OISlog.d("callTracker " + trackingUrl);
		if (trackingUrl != null && trackingUrl.length() > 0) {
			Log.i("", "toCall " + trackingUrl);
			new OIShttp().get(trackingUrl);
		}
	}

}
