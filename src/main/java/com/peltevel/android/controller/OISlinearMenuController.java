/*
 * Builds, shows and animates two overlay menus over a linear ad: a grid of icon views and a panel
 * of text buttons with open and close controls. The constructor registers a listener on the shared
 * OISmodel, and the model then drives the show, hide and fade calls; every view, the current ad's
 * settings and the context are read back through that model. Icons go into a three-by-three grid
 * or to numeric overlay coordinates and load asynchronously; after each load the menu height is
 * measured, scaled against the ad's maximum percentage and stored on the ad. Taps send a tracking
 * request, then open a target URL, fall back to the icon menu's click listener, or start a share
 * chooser, and set a model flag used when focus returns. Showing either menu first hides the icon
 * menu, so the grid is rebuilt each time.
 */
package com.peltevel.android.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.view.OISlinearIconView;
import com.peltevel.android.view.OISlinearMenuOpenButtonView;
import com.peltevel.android.view.OISlinearMenuTextButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The constructor reads the fade durations from the model's current ad, so an ad has to be set on
 * the model before this controller is created; one pair of animation objects is then reused for
 * every fade.
 */
public class OISlinearMenuController {
    private OISmodel model;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this controller, and
     * the automatic icon fade-out runs there.
     */
    private Handler fadeOutHandler = new Handler();
    /**
     * Handler callbacks are removed by identity, so keeping this single instance lets fadeInIcons
     * and fadeOutIcons cancel a pending fade-out.
     */
    private Runnable fadeOutIconsTask = new Runnable() { public void run() { fadeOutIcons(); } };
    /**
     * Holds whatever list the ad's getter returned on the last non-empty icon show; the loop in
     * showLinearIconMenu writes yPos into these entries.
     */
    private ArrayList<OISvast2.SClinearIcon> icons;
    /**
     * Holds the ad's button list from the last show that found at least one button.
     */
    private ArrayList<OISvast2.SClinearButton> buttons;

    public OISlinearMenuController(OISmodel commonModel) {
        model = commonModel;

        // The private show and hide methods are reached from outside through these callbacks; the
        // button-menu fade callback is empty, so within this class button fading starts only from
        // the open and close clicks.
        model.setLinearMenuListener(new OISmodel.LinearMenuListener() {
            public void onShowLinearIconMenu() {
                showLinearIconMenu();
            }

            public void onHideLinearIconMenu() {
                hideLinearIconMenu();
            }

            public void onFadeLinearIconMenu() {
                fadeInIcons();
            }

            public void onShowLinearButtonMenu() {
                showLinearButtonMenu();
            }

            public void onHideLinearButtonMenu() {
                hideLinearButtonMenu();
            }

            public void onFadeLinearButtonMenu() {
            }
        });

        // Runs from 0.01 to full alpha, and setFillAfter keeps the final alpha after the animation
        // ends; both animations take their length from the same fade-out duration setting.
        fadeIn = new AlphaAnimation(0.01f, 1.0f);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // Mirrors fadeIn: fillAfter leaves the view at 0.01 alpha, and the accelerate interpolator
        // makes the fade speed up toward its end.
        fadeOut = new AlphaAnimation(1.0f, 0.01f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
        fadeOut.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Fades the icon menu in and restarts the automatic fade-out timer, so repeated calls extend
     * the visible time instead of stacking fade-outs.
     */
    public void fadeInIcons() {
        model.getLinearIconMenuView().startAnimation(fadeIn);

        // Fadeout automatically
        fadeOutHandler.removeCallbacks(fadeOutIconsTask);
        // The delay counts from the start of the fade-in: with fadeOutAfter 3000 and a duration of
        // 500, the fade-out starts 3500 ms later, which is 3000 ms after the fade-in finishes.
        fadeOutHandler.postDelayed(fadeOutIconsTask, model.getCurrentAd().getLinearMenuFadeOutAfter() + model.getCurrentAd().getLinearMenuFadeOutDuration());
    }

    /**
     * Opens the button panel: the countdown is hidden, each button in the content row becomes
     * clickable and the pause-on-focus flag is set before the background, content and close areas
     * fade in. fadeOutButtons undoes each of these steps.
     */
    public void fadeInButtons() {
        model.getCountdownView().setVisibility(View.INVISIBLE);

        for (int i = 0; i < model.getLinearButtonMenuView().content.getChildCount(); i++) {
            View btn = model.getLinearButtonMenuView().content.getChildAt(i);
            btn.setClickable(true);
        }
        model.setPauseAdOnFocus(true);

        model.getLinearButtonMenuView().bg.startAnimation(fadeIn);
        model.getLinearButtonMenuView().bg.setVisibility(View.VISIBLE);

        model.getLinearButtonMenuView().content.startAnimation(fadeIn);
        model.getLinearButtonMenuView().content.setVisibility(View.VISIBLE);

        model.getLinearButtonMenuView().close.startAnimation(fadeIn);
        model.getLinearButtonMenuView().close.setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of fadeInButtons: the countdown returns, each button in the content row stops taking
     * clicks and the pause-on-focus flag is cleared while the three areas fade out.
     */
    public void fadeOutButtons() {
        model.getCountdownView().setVisibility(View.VISIBLE);

        for (int i = 0; i < model.getLinearButtonMenuView().content.getChildCount(); i++) {
            View btn = model.getLinearButtonMenuView().content.getChildAt(i);
            btn.setClickable(false);
        }
        model.setPauseAdOnFocus(false);

        model.getLinearButtonMenuView().bg.startAnimation(fadeOut);
        model.getLinearButtonMenuView().bg.setVisibility(View.INVISIBLE);

        model.getLinearButtonMenuView().content.startAnimation(fadeOut);
        model.getLinearButtonMenuView().content.setVisibility(View.INVISIBLE);

        model.getLinearButtonMenuView().close.startAnimation(fadeOut);
        model.getLinearButtonMenuView().close.setVisibility(View.INVISIBLE);
    }

    /**
     * Also cancels any pending scheduled fade-out, so a direct call is not followed by a second
     * fade; the view stays at 0.01 alpha through fillAfter and is not set invisible.
     */
    public void fadeOutIcons() {
        model.getLinearIconMenuView().startAnimation(fadeOut);
        fadeOutHandler.removeCallbacks(fadeOutIconsTask);
    }

    /**
     * Converts dip to pixels with the display density, truncating through the int cast; in
     * portrait only half of the density gain over the dip value is kept.
     */
    @SuppressLint("InlinedApi")
    private int getPixels(int dipValue) {
        Resources r = OISmodel.getContext().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());

        // In portrait, only apply half of the density scaling
        if (OISenv.orientation().equals("portrait")) {
            // Example at density 2.0 with 40 dip: applyDimension gives 80 px, and in portrait 80 -
            // round((80 - 40) / 2.0) = 80 - 20 = 60 px.
            px = (int)(px - Math.round((px - dipValue) / 2.0));
        }

        return px;
    }

    /**
     * Hides the icon menu, then adds up to three text buttons to the panel's content row, plus an
     * open control and a close control. Views are added to the containers here without first
     * removing earlier ones.
     */
    @SuppressWarnings("deprecation")
    private void showLinearButtonMenu() {
        hideLinearIconMenu();

        // A null or empty list returns before any view is created, so the panel, open and close
        // containers are left as they were while the icon menu is already hidden.
        if (model.getCurrentAd().getLinearMenuButtons() == null || model.getCurrentAd().getLinearMenuButtons().size() <= 0) {
            // No buttons
            return;
        }
        buttons = model.getCurrentAd().getLinearMenuButtons();

        // Decremented before the test for each entry, so entries see 3, 2, 1, 0 and beyond: only
        // the first three buttons are placed, although the loop walks the whole list.
        int maxButtons = 4;

        // Place buttons
        for (OISvast2.SClinearButton b : buttons) {
            if (--maxButtons > 0) {
                // The panel's current measured size is read again for each button.
                int viewHeight = model.getLinearButtonMenuView().getHeight();
                int viewWidth = model.getLinearButtonMenuView().getWidth();

                float buttonSpacing = 20F; // Buttons have 20 px space
                // Divides by the size of the whole list, using integer division before the spacing
                // is subtracted. Example: height 400 and 3 buttons give 400 / 3 = 133, then 133 -
                // 20 = 113, capped to 95.
                float buttonHeight = Math.min(viewHeight / buttons.size() - buttonSpacing, 95F); // Buttons have a maximum height of 95 px
                float buttonSpaceRequired = (buttonHeight + buttonSpacing) * buttons.size();
                // With 400 px, (95 + 20) * 3 = 345 stays below the height and the branch is
                // skipped; with 300 px the button is 300 / 3 - 20 = 80, and (80 + 20) * 3 = 300
                // reaches the limit.
                if (buttonSpaceRequired >= viewHeight) {
                    // Spacing is tight, try less...
                    float reducedHeight = (float) (viewHeight - viewHeight * 0.25);
                    // The spacing drops from 20 to 10 and is then used as this button's top
                    // margin; buttonSpacing is declared again at 20 for each iteration, so the
                    // halving does not compound.
                    buttonSpacing = (float) (buttonSpacing - buttonSpacing * 0.5);
                }

                // Each button takes 45% of the panel width, e.g. 1000 px gives 450.
                int buttonWidth = (int) (viewWidth * 0.45);

                OISlinearMenuTextButtonView menuButton = new OISlinearMenuTextButtonView(OISmodel.getContext(), b.title);
                menuButton.setSize(buttonWidth, (int) buttonHeight);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first placed button sits flush with the top; maxButtons below 3 marks the
                // second and third placed entries.
                lp.topMargin = 0;
                if (maxButtons < 3) {
                    // Not the first button
                    lp.topMargin = (int) buttonSpacing;
                }
                menuButton.setLayoutParams(lp);
                // Each listener captures its own loop entry b. The tracking request is sent first,
                // and an empty click URL ends the handling after it.
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Track event
                        if (b.clickTrack.length() > 0) {
                            // The return value of the GET is ignored here.
                            new OIShttp().get(b.clickTrack);
                        }

                        if (b.click.length() > 0) {
                            // Try open target URL
                            Intent in = new Intent(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(b.click));
                            // Checks for a resolving activity first, because startActivity with no
                            // matching activity throws ActivityNotFoundException.
                            List<ResolveInfo> list = OISmodel.getContext().getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                            Boolean canOpen = list.size() > 0;

                            if (canOpen) {
                                // The button path sets the pause-on-focus flag before leaving the
                                // app; the icon path below sets the resume-on-focus flag instead.
                                model.setPauseAdOnFocus(true);
                                OISmodel.getContext().startActivity(in);
                            } else {
                                // Try fallback
                                model.getLinearIconMenuView().fireClickListener(b.clickBack);
                            }
                        }
                    }
                });

                // Placed buttons stack in the content row in list order.
                model.getLinearButtonMenuView().content.addView(menuButton);
            }
        }

        // Add open button
        OISlinearMenuOpenButtonView openButton = new OISlinearMenuOpenButtonView(OISmodel.getContext());
        // The open button and a tap anywhere on the panel behave the same way: a video ad is
        // paused, the open container is hidden and the buttons fade in.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // For any media type other than video, nothing is paused.
                if("video".equals(model.getCurrentAd().getMediaType())) {
                    model.pauseLinear(true);
                }
                model.getLinearButtonMenuView().open.setVisibility(View.INVISIBLE);

                fadeInButtons();
            }
        });
        // Registering the same behaviour on the panel itself makes the whole panel area act as an
        // open target.
        model.getLinearButtonMenuView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if("video".equals(model.getCurrentAd().getMediaType())) {
                    model.pauseLinear(true);
                }
                model.getLinearButtonMenuView().open.setVisibility(View.INVISIBLE);

                fadeInButtons();
            }
        });

        model.getLinearButtonMenuView().open.addView(openButton);
        // For non-video ads the panel is made visible here; for video ads its visibility is not
        // changed by this method.
        if(!"video".equals(model.getCurrentAd().getMediaType())) {
            model.getLinearButtonMenuView().setVisibility(View.VISIBLE);
        }

        // Add close button
        OISlinearMenuTextButtonView closeButton = new OISlinearMenuTextButtonView(OISmodel.getContext(), "close");
        // A fixed 200 by 70 size, not converted with getPixels the way icon sizes are.
        closeButton.setSize(200, 70);
        // Reverses the open click: the buttons fade out, the open control shows again and a video
        // ad paused by the open click resumes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OISlinearMenuController.this.fadeOutButtons();
                model.getLinearButtonMenuView().open.setVisibility(View.VISIBLE);
                if("video".equals(model.getCurrentAd().getMediaType())) {
                    model.resumeLinear(true);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 15 px gap at the bottom and right of the close container.
        lp.bottomMargin = 15;
        lp.rightMargin = 15;
        closeButton.setLayoutParams(lp);

        model.getLinearButtonMenuView().close.addView(closeButton);
    }

    /**
     * Rebuilds the icon grid from the current ad. Each icon view is placed by its xPos and yPos,
     * gets a finish listener that measures and scales the menu after its resource loads and a
     * touch listener for highlight and click, and starts loading at once; the menu is shown and
     * faded in without waiting for any load.
     */
    @SuppressWarnings("deprecation")
    private void showLinearIconMenu() {
        // Clear icons, menu could already be visible
        hideLinearIconMenu();

        if (model.getCurrentAd().getLinearMenuIcons() == null || model.getCurrentAd().getLinearMenuIcons().size() <= 0) {
            // No icons, the menu is still shown and faded in
            model.getLinearIconMenuView().setVisibility(View.VISIBLE);
            fadeInIcons();
            return;
        }

        icons = model.getCurrentAd().getLinearMenuIcons();

        for (OISvast2.SClinearIcon i : icons) {
            OISlinearIconView iconView = new OISlinearIconView(OISmodel.getContext());
            // Width and height are converted with getPixels, so portrait icons get only half the
            // density gain.
            iconView.setDimensions(0, 0, getPixels(i.width), getPixels(i.height));
            iconView.setIcon(i);
            iconView.setVisibility(View.VISIBLE);

            // For any position other than overlay, the icon's own yPos is overwritten with the
            // menu position: with top or bottom every icon lands in that row, and only xPos
            // chooses the column.
            if (!model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
                i.yPos = model.getCurrentAd().getLinearMenuPosition();
            }

            // Place icon in grid
            if (i.xPos.equals("left") && i.yPos.equals("top")) {
                // The first matching pair decides the one container the view is added to. When no
                // pair matches and the position is not overlay, the view is still created, given
                // listeners and loaded, but it is never attached.
                model.getLinearIconMenuView().topLeft.addView(iconView);
            }
            else if (i.xPos.equals("left") && i.yPos.equals("middle")) {
                model.getLinearIconMenuView().middleLeft.addView(iconView);
            }
            else if (i.xPos.equals("left") && i.yPos.equals("bottom")) {
                model.getLinearIconMenuView().bottomLeft.addView(iconView);
            }
            else if (i.xPos.equals("center") && i.yPos.equals("top")) {
                model.getLinearIconMenuView().topCenter.addView(iconView);
            }
            else if (i.xPos.equals("center") && i.yPos.equals("middle")) {
                model.getLinearIconMenuView().middleCenter.addView(iconView);
            }
            else if (i.xPos.equals("center") && i.yPos.equals("bottom")) {
                model.getLinearIconMenuView().bottomCenter.addView(iconView);
            }
            else if (i.xPos.equals("right") && i.yPos.equals("top")) {
                model.getLinearIconMenuView().topRight.addView(iconView);
            }
            else if (i.xPos.equals("right") && i.yPos.equals("middle")) {
                model.getLinearIconMenuView().middleRight.addView(iconView);
            }
            else if (i.xPos.equals("right") && i.yPos.equals("bottom")) {
                model.getLinearIconMenuView().bottomRight.addView(iconView);
            }
            else {
                // Assuming icon should be placed somewhere specific using overlay
                if (model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
                    // Both coordinates are parsed before addView, so a non-numeric value in either
                    // one throws first and the icon is never attached; numeric overlay icons go
                    // straight into the menu root instead of a grid cell.
                    try {
                        int x = Integer.parseInt(i.xPos);
                        int y = Integer.parseInt(i.yPos);

                        model.getLinearIconMenuView().addView(iconView);

                        // Support negative locations
                        if (x < 0) { x += model.getAdViewWidth() - getPixels(i.width); }
                        if (y < 0) { y += model.getAdViewHeight() - model.getOffsetBottom() - getPixels(i.height); }

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The margins place the view relative to the top-left corner of the menu
                        // root.
                        params.leftMargin = x;
                        params.topMargin = y;

                        iconView.setLayoutParams(params);
                    }
                    catch (NumberFormatException e) {
                        // Icons with non-numeric positions are ignored
                    }
                }
            }

            // Wait for load
            iconView.setFinishListener(new OISlinearIconView.FinishListener() {
                // Runs each time an icon's load finishes, so with several icons the whole
                // measure-and-scale pass repeats once per load.
                @Override
                public void onFinish() {
                    // Place menu
                    model.getLinearIconMenuView().placeTo(model.getAdViewWidth(), model.getAdViewHeight(), model.getOffsetTop(), model.getOffsetBottom());

                    // Tracks the tallest container in the rows the menu position uses: the top row
                    // for top, the bottom row for bottom and all nine cells for overlay. A null or
                    // other position leaves 0, and both scaling and height registration are then
                    // skipped.
                    int linearMenuHeight = 0;
                    if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("top")) {
                        if (model.getLinearIconMenuView().topLeft.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topLeft.getHeight();
                        }
                        if (model.getLinearIconMenuView().topCenter.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topCenter.getHeight();
                        }
                        if (model.getLinearIconMenuView().topRight.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topRight.getHeight();
                        }
                    }

                    if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("bottom")) {
                        if (model.getLinearIconMenuView().bottomLeft.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomLeft.getHeight();
                        }
                        if (model.getLinearIconMenuView().bottomCenter.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomCenter.getHeight();
                        }
                        if (model.getLinearIconMenuView().bottomRight.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomRight.getHeight();
                        }
                    }

                    if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
                        if (model.getLinearIconMenuView().topLeft.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topLeft.getHeight();
                        }
                        if (model.getLinearIconMenuView().topCenter.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topCenter.getHeight();
                        }
                        if (model.getLinearIconMenuView().topRight.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().topRight.getHeight();
                        }

                        if (model.getLinearIconMenuView().middleLeft.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().middleLeft.getHeight();
                        }
                        if (model.getLinearIconMenuView().middleCenter.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().middleCenter.getHeight();
                        }
                        if (model.getLinearIconMenuView().middleRight.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().middleRight.getHeight();
                        }

                        if (model.getLinearIconMenuView().bottomLeft.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomLeft.getHeight();
                        }
                        if (model.getLinearIconMenuView().bottomCenter.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomCenter.getHeight();
                        }
                        if (model.getLinearIconMenuView().bottomRight.getHeight() > linearMenuHeight) {
                            linearMenuHeight = model.getLinearIconMenuView().bottomRight.getHeight();
                        }
                    }

                    //Get maximum available height
                    if (linearMenuHeight > 0) {
                        // An integer percentage of the ad height, truncated, e.g. 250 px of 1000
                        // gives 25; the height later stored on the ad is this value from before
                        // scaling.
                        int linearMenuHeightPercent = linearMenuHeight * 100 / model.getAdViewHeight();
                        //If height is greater than maximum, scale the icons
                        if (linearMenuHeightPercent > model.getCurrentAd().getLinearMenuMaxHeightPercent()) {
                            //Calculate scaling factor
                            double linearMenuScaling = model.getCurrentAd().getLinearMenuMaxHeightPercent() / ((linearMenuHeight * 100.00 / model.getAdViewHeight()));
                            //Do the scaling
                            scaleIcons(model.getLinearIconMenuView().topLeft, linearMenuScaling);
                            // The factor is the maximum percent divided by the exact percent: 250
                            // px of 1000 is 25%, and a 20% limit gives 20 / 25 = 0.8, so a 100 by
                            // 100 icon becomes 80 by 80. All nine containers are scaled, whichever
                            // rows were measured.
                            scaleIcons(model.getLinearIconMenuView().topCenter, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().topRight, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().middleLeft, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().middleCenter, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().middleRight, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().bottomLeft, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().bottomCenter, linearMenuScaling);
                            scaleIcons(model.getLinearIconMenuView().bottomRight, linearMenuScaling);
                        }

                        //Register linear menu height
                        model.getCurrentAd().setLinearMenuHeight(linearMenuHeight);
                    }

                    // Update icon menu
                    model.setDimensions(model.getAdViewWidth(), model.getAdViewHeight());
                }
            });

            // Touch down swaps in the highlight image; touch up restores the normal image before
            // the tracking request and the click action.
            iconView.setTouchListener(new OISlinearIconView.TouchListener() {
                @Override
                public void onTouchUp(OISlinearIconView view, final OISvast2.SClinearIcon icon) {
                    // Back to normal
                    iconView.loadResource();

                    // Track event
                    if (icon.clickTrack.length() > 0) {
                        new OIShttp().get(icon.clickTrack);
                    }

                    // A non-empty social network value takes precedence, so only an icon without
                    // one opens its click URL. Twitter and facebook go to share; any other network
                    // value does nothing after tracking.
                    if (icon.socialNetwork.length() == 0 && icon.click.length() > 0) {
                        // Try open target URL
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(icon.click));
                        List<ResolveInfo> list = OISmodel.getContext().getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                        Boolean canOpen = list.size() > 0;

                        if (canOpen) {
                            // Store flag to handle onFocus event
                            model.setResumeAdOnFocus(true);
                            OISmodel.getContext().startActivity(in);
                        } else {
                            // Try fallback
                            model.getLinearIconMenuView().fireClickListener(icon.clickBack);
                        }
                    } else if (icon.socialNetwork.equals("twitter")) {
                        // The key passed is "twit", which share matches as a substring of package
                        // and activity names.
                        OISlinearMenuController.this.share("twit", icon.socialMessage, icon.socialURL, icon.socialImage);
                    } else if (icon.socialNetwork.equals("facebook")) {
                        OISlinearMenuController.this.share("facebook", icon.socialMessage, icon.socialURL, icon.socialImage);
                    }
                }

                @Override
                public void onTouchDown(OISlinearIconView view, OISvast2.SClinearIcon icon) {
                    // Show highlight
                    iconView.loadHighlightResource();
                }
            });

            // Trigger load
            iconView.loadResource();
        }
        // Shown and faded in right away, without waiting for any icon's finish listener.
        model.getLinearIconMenuView().setVisibility(View.VISIBLE);
        fadeInIcons();
    }

    /**
     * Resizes every child of a grid container by s, starting from its current laid-out size, e.g.
     * 120 by 80 at 0.8 becomes 96 by 64. A fresh LinearLayout.LayoutParams replaces the old one,
     * so earlier margins or gravity are not carried over, and a child with size 0 stays at 0.
     */
    private void scaleIcons(LinearLayout l, double s) {
        int count = l.getChildCount();
        for (int i = 0; i < count; i ++) {
            // Scale each child
            l.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams((int)Math.round(l.getChildAt(i).getWidth() * s), (int)Math.round(l.getChildAt(i).getHeight() * s)));
        }
    }

    /**
     * Starts a chooser limited to text-sharing activities whose package or activity name,
     * lowercased with the default locale, contains app. The resume-on-focus flag is set first,
     * even when no activity ends up starting.
     */
    private void share(String app, String text, String url, String image) {
        model.setResumeAdOnFocus(true);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = OISmodel.getContext().getPackageManager().queryIntentActivities(share, 0);
        // If no activity handles text/plain at all, the method ends without starting anything.
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                // A substring match, so any name containing the key qualifies, e.g. "twit" matches
                // a name containing "twitter".
                if (info.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(app) || info.activityInfo.name.toLowerCase(Locale.getDefault()).contains(app)) {
                    // For facebook only the url is sent
                    String msg = text;
                    if(app.equals("facebook")){
                        msg = url;
                    }
                    // The message is trimmed, and each intent is tied to its package so the
                    // chooser offers only matching apps.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, msg.trim());
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            // No installed app matches the requested network
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            // The first match becomes the chooser's base intent and the rest go in as initial
            // intents, so each match appears once; with a single match the extra array is empty.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            OISmodel.getContext().startActivity(chooserIntent);
        }

    }

    /**
     * Hides and resets the icon menu and zeroes the menu height stored on the ad; it runs before
     * each icon rebuild, at the start of the button show and from skip.
     */
    private void hideLinearIconMenu() {
        // Clear icons
        model.getLinearIconMenuView().setVisibility(View.INVISIBLE);
        model.getLinearIconMenuView().reset();
        model.getCurrentAd().setLinearMenuHeight(0);
    }

    /**
     * Same pattern for the button panel; it also zeroes the menu height on the ad, the same value
     * the icon path stores.
     */
    private void hideLinearButtonMenu() {
        model.getLinearButtonMenuView().setVisibility(View.INVISIBLE);
        model.getLinearButtonMenuView().reset();
        model.getCurrentAd().setLinearMenuHeight(0);
    }

    /**
     * Skipping hides only the icon menu; the button panel is left as it is.
     */
    public void skip() {
        hideLinearIconMenu();
    }

    /**
     * Passes the event name "click" to the current ad's tracker.
     */
    public void fireClickThruTracker(){
        model.getCurrentAd().callTracker("click");
    }

}
