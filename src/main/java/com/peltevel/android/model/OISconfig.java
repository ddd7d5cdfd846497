/*
 * Holds the ad schedule and display settings for one playback. It keeps arrays of ad-call URL
 * strings for preroll, postroll and overlay, and midroll calls in three maps keyed by absolute
 * second, percent of duration and repeat interval. It also holds colors, texts, delays and
 * per-slot ad limits read through getters. The constructor empties every ad list and sets the
 * preroll, midroll and postroll limits to 0. Once the content duration is known, initMidrolls
 * folds the three midroll maps into one map keyed by second and flags each second in midrollAt;
 * isMidrollAt and getMidrollAt read those flags, so initMidrolls must run first.
 */
package com.peltevel.android.model;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShelper;
import com.peltevel.android.utils.OIShttp;

import java.util.HashMap;
import java.util.Map;

/**
 * Android Lint's advice to use SparseArray in place of the Integer-keyed HashMaps below is
 * silenced for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class OISconfig {


    /**
     * Ad-call URLs for the preroll slot; starts as an empty array, grows through addPreroll and
     * goes back to empty through clearPrerolls.
     */
    private String[] preroll;

    private String[] postroll;

    /**
     * Overlay calls are only ever replaced as a whole by setOverlay, never merged.
     */
    private String[] overlay;

    /**
     * Midroll calls keyed by second of content, filled by the addMidrollAt overloads that take a
     * String time.
     */
    private HashMap<Integer, String[]> midrollAbsolute;

    /**
     * Midroll calls keyed by percent of duration; a percent becomes a second only inside
     * initMidrolls, so these entries do not depend on any duration until then.
     */
    private HashMap<Integer, String[]> midrollRelative;

    /**
     * Midroll calls keyed by a repeat interval; initMidrolls expands each key into its multiples
     * below the duration.
     */
    private HashMap<Integer, String[]> midrollInterval;

    /**
     * Resolved schedule built by initMidrolls from the three maps above; it stays null until the
     * first initMidrolls call.
     */
    private HashMap<Integer, String[]> midroll;

    /**
     * Pending flags for the resolved seconds: every value put is true, and getMidrollAt removes
     * the entry instead of setting false, so isMidrollAt reports a second as due only until it has
     * been fetched once.
     */
    private HashMap<Integer, Boolean> midrollAt;

    private int overlayDelay = 5;
    private String overlayPosition = "bottom";

    private int maxOverlayDuration = 15;

    private int maxLinearImageDuration = 15;

    /**
     * A duration below this gets no midrolls: initMidrolls then leaves both midroll and midrollAt
     * empty. It is compared with the duration passed to initMidrolls, in the same unit.
     */
    private int minDurationForMidroll = 100;

    /**
     * Set by initMidrolls; while true, a later initMidrolls keeps the existing flags and builds an
     * empty midroll map, so setMidrollInit(false) has to come before a rebuild.
     */
    private boolean midrollInit;

    /**
     * Per-slot ad limits keyed by the OISconst slot names; resetMaxAdSlots puts 0 for preroll,
     * midroll and postroll, and getMaxAdSlotsFor gives 0 for any other key.
     */
    private HashMap<String, Integer> maxAdSlots;

    /**
     * Colors are kept as eight-digit hex strings with the alpha byte first, the form Android color
     * strings use.
     */
    private String linearBackgroundColor = "#ff000000";
    private boolean linearAutostart = true;
    private boolean showLoadingView = false;

    private boolean countdownEnabled = false;
    private String countdownBarColor = "#77000000";
    private String countdownBarPosition = "top";
    private boolean countdownProgressEnabled = false;
    private String countdownProgressColor = "#11000000";
    /**
     * The bracketed [remaining] and [percent] tokens are stored as given; this class does no
     * substitution on them.
     */
    private String countdownText = "[remaining] seconds remaining, [percent] percent played.";
    private String countdownTextAlign = "center";
    private int countdownTextSize = 14;
    private String countdownTextColor = "#ffffffff";
    private boolean sponsorEnabled = false;
    private String sponsorBarColor = "#77000000";
    private String sponsorBarPosition = "bottom";
    private String sponsorBarAlign = "right";
    private String sponsorText = "ads by sampleads";
    private int sponsorTextSize = 12;
    private String sponsorTextColor = "#ffffffff";

    private boolean clickThruAlertEnabled = true;
    private String clickThruAlertTitle = "Advertisement";
    private String clickThruAlertMessage = "Open website?";
    private String clickThruAlertCancelButtonTitle = "No";
    private String clickThruAlertOpenButtonTitle = "Open";
    private boolean openClickThruExternal = false;

    /**
     * A caller-supplied layout stored by reference; it stays null unless setClickThruView is
     * called.
     */
    private RelativeLayout clickThruView;

    /**
     * The two close-button delays start from different defaults, -1 and 0; neither value is
     * interpreted in this class.
     */
    private int linearCloseButtonDelay = -1;
    private int nonLinearCloseButtonDelay = 0;
    private int minBitrate = 0;

    /**
     * Both calls run so that every ad array, the three midroll maps and the slot limits exist
     * before any add method or getMaxAdSlotsFor is used.
     */
    public OISconfig() {
        super();
        clearAdCalls();
        resetMaxAdSlots();
    }

    /**
     * Drops any limit set through setMaxPrerollAds, setMaxMidrollAds or setMaxPostrollAds and puts
     * 0 back for all three slots.
     */
    public void resetMaxAdSlots() {
        maxAdSlots = new HashMap<String, Integer>();
        maxAdSlots.put(OISconst.PREROLL, 0);
        maxAdSlots.put(OISconst.MIDROLL, 0);
        maxAdSlots.put(OISconst.POSTROLL, 0);
    }

    /**
     * Empties every ad list but leaves the midroll and midrollAt maps built by initMidrolls as
     * they are.
     */
    public void clearAdCalls() {
        clearPrerolls();
        clearMidrolls();
        clearPostrolls();
        clearOverlay();
    }

    public void clearPrerolls() {
        preroll = new String[0];
    }

    /**
     * New maps replace the old ones, so maps returned earlier by getMidrollAbsolute,
     * getMidrollRelative or getMidrollInterval keep their old entries.
     */
    public void clearMidrolls() {
        midrollAbsolute = new HashMap<Integer, String[]>();
        midrollRelative = new HashMap<Integer, String[]>();
        midrollInterval = new HashMap<Integer, String[]>();
    }

    /**
     * Only absolute midrolls are removed; relative and interval entries that resolve to the same
     * second are kept and still appear after initMidrolls.
     */
    public void clearMidrollsAt(int second) {
        if (midrollAbsolute.containsKey(second)) {
            midrollAbsolute.remove(second);
        }
    }

    public void clearPostrolls() {
        postroll = new String[0];
    }

    public void clearOverlay() {
        overlay = new String[0];
    }

    /**
     * The current array and the given URLs are combined by OIShelper.mergeArrays, and the result
     * replaces preroll.
     */
    public void addPreroll(String[] prerollURLs) {
        preroll = OIShelper.mergeArrays(preroll, prerollURLs);
    }

    /**
     * A repeat outside 1 to 99 is ignored without error. Otherwise each copy of the template URL
     * is passed through OIShttp.setCounterPlaceholder with its index; repeat 3 gives indices 0, 1
     * and 2, and the three results are merged into preroll.
     */
    public void addPreroll(String prerollURL, int repeat) {
        if (repeat <= 0 || repeat >= 100) {
            return;
        }
        String[] tmp = new String[repeat];
        for (int i = 0; i < repeat; i++) {
            tmp[i] = OIShttp.setCounterPlaceholder(prerollURL, i);
        }
        preroll = OIShelper.mergeArrays(preroll, tmp);
    }

    /**
     * A percent already present gets its old and new URLs merged into one array; a new percent
     * stores the caller's array itself.
     */
    public void addMidrollAt(String[] midrollURLs, int percent) {
        if (midrollRelative.containsKey(percent)) {
            String[] old = midrollRelative.get(percent);
            midrollRelative.put(percent, OIShelper.mergeArrays(old, midrollURLs));
        } else {
            midrollRelative.put(percent, midrollURLs);
        }
    }

    /**
     * Follows the same merge rule as the percent map; the interval key is expanded only in
     * initMidrolls.
     */
    public void addMidrollInterval(String[] midrollURLs, int interval) {
        if (midrollInterval.containsKey(interval)) {
            String[] old = midrollInterval.get(interval);
            midrollInterval.put(interval, OIShelper.mergeArrays(old, midrollURLs));
        } else {
            midrollInterval.put(interval, midrollURLs);
        }
    }

    /**
     * Combines the 1 to 99 repeat rule and counter indexing of addPreroll with the percent merge;
     * a rejected repeat adds nothing.
     */
    public void addMidrollAt(String midrollURL, int percent, int repeat) {
        if (repeat <= 0 || repeat >= 100) {
            return;
        }
        String[] tmp = new String[repeat];
        for (int i = 0; i < repeat; i++) {
            tmp[i] = OIShttp.setCounterPlaceholder(midrollURL, i);
        }
        if (midrollRelative.containsKey(percent)) {
            String[] old = midrollRelative.get(percent);
            midrollRelative.put(percent, OIShelper.mergeArrays(old, tmp));
        } else {
            midrollRelative.put(percent, tmp);
        }
    }

    /**
     * OIShelper.HHMMSStoSec reduces the time string to a seconds key, so two strings naming the
     * same second share one entry and their URLs are merged.
     */
    public void addMidrollAt(String[] midrollURLs, String time) {
        int seconds = OIShelper.HHMMSStoSec(time);
        if (midrollAbsolute.containsKey(seconds)) {
            String[] old = midrollAbsolute.get(seconds);
            midrollAbsolute.put(seconds, OIShelper.mergeArrays(old, midrollURLs));
        } else {
            midrollAbsolute.put(seconds, midrollURLs);
        }
    }

    /**
     * The repeat check comes before the time string is parsed, so a rejected repeat returns
     * without touching the time.
     */
    public void addMidrollAt(String midrollURL, String time, int repeat) {
        if (repeat <= 0 || repeat >= 100) {
            return;
        }
        String[] tmp = new String[repeat];
        for (int i = 0; i < repeat; i++) {
            tmp[i] = OIShttp.setCounterPlaceholder(midrollURL, i);
        }
        int seconds = OIShelper.HHMMSStoSec(time);
        if (midrollAbsolute.containsKey(seconds)) {
            String[] old = midrollAbsolute.get(seconds);
            midrollAbsolute.put(seconds, OIShelper.mergeArrays(old, tmp));
        } else {
            midrollAbsolute.put(seconds, tmp);
        }
    }

    public void addPostroll(String[] postrollURLs) {
        postroll = OIShelper.mergeArrays(postroll, postrollURLs);
    }

    /**
     * Uses the same 1 to 99 repeat rule and counter indexing as addPreroll, merged into postroll.
     */
    public void addPostroll(String postrollURL, int repeat) {
        if (repeat <= 0 || repeat >= 100) {
            return;
        }
        String[] tmp = new String[repeat];
        for (int i = 0; i < repeat; i++) {
            tmp[i] = OIShttp.setCounterPlaceholder(postrollURL, i);
        }
        postroll = OIShelper.mergeArrays(postroll, tmp);
    }

    /**
     * Replaces the overlay list with the caller's array reference; earlier overlay calls are
     * dropped rather than merged.
     */
    public void setOverlay(String[] overlayURLs) {
        overlay = overlayURLs;
    }

    /**
     * A relative key becomes a second by rounding duration/100*percent: duration 333 and percent
     * 25 give 3.33 × 25 = 83.25, stored at 83. A relative or interval time that lands on a second
     * already in midroll has its URLs merged into that key.
     */
    public void initMidrolls(int duration) {
        if (!midrollInit) {
            midrollAt = new HashMap<Integer, Boolean>();
        }
        // A repeat call and a short duration both yield an empty schedule; on a repeat call
        // midrollAt keeps its remaining flags, while for a short first call it was just created
        // empty above.
        if (midrollInit || duration < minDurationForMidroll) {
            midroll = new HashMap<Integer, String[]>();
        } else {
            // midroll starts as a copy of midrollAbsolute, so the relative and interval entries
            // merged below stay out of the source map.
            midroll = new HashMap<Integer, String[]>(getMidrollAbsolute());
            for (Map.Entry<Integer, String[]> entryRelative : getMidrollRelative().entrySet()) {
                int percent = entryRelative.getKey();
                String[] adcalls = entryRelative.getValue();
                int time = (int )Math.round((double)duration/100*percent);
                if (midroll.containsKey(time)) {
                    String[] old = midroll.get(time);
                    midroll.put(time, OIShelper.mergeArrays(old, adcalls));
                } else {
                    midroll.put(time, adcalls);
                }
            }
            // Interval midrolls repeat every interval seconds, starting at interval and staying
            // strictly below duration; interval 120 with duration 400 gives 120, 240 and 360. An
            // interval of zero or below adds no slot.
            for (Map.Entry<Integer, String[]> entryInterval : getMidrollInterval().entrySet()) {
                int interval = entryInterval.getKey();
                String[] adcalls = entryInterval.getValue();
                int time = interval;
                while (interval > 0 && time < duration) {
                    if (midroll.containsKey(time)) {
                        String[] old = midroll.get(time);
                        midroll.put(time, OIShelper.mergeArrays(old, adcalls));
                    } else {
                        midroll.put(time, adcalls);
                    }
                    time += interval;
                }
            }
            // Each second that ended up in midroll gets a true flag, including absolute entries
            // that lie beyond duration.
            for (int key : midroll.keySet()) {
                midrollAt.put(key, true);
            }
        }
        midrollInit = true;
    }

    /**
     * Returns false for seconds never scheduled or already fetched; it reads midrollAt, which
     * initMidrolls creates, so initMidrolls has to have run first.
     */
    public boolean isMidrollAt(int second) {
        return midrollAt.containsKey(second) ? midrollAt.get(second).booleanValue() : false;
    }

    public String[] getPreroll() {
        return preroll;
    }

    public String[] getPostroll() {
        return postroll;
    }

    public String[] getOverlay() {
        return overlay;
    }

    /**
     * Returns the live map, so changes made through it change this config and what the next
     * initMidrolls reads.
     */
    public HashMap<Integer, String[]> getMidrollAbsolute() {
        return midrollAbsolute;
    }

    public HashMap<Integer, String[]> getMidrollRelative() {
        return midrollRelative;
    }

    public HashMap<Integer, String[]> getMidrollInterval() {
        return midrollInterval;
    }

    /**
     * Removing the flag first turns isMidrollAt false for this second even when midroll has no
     * entry; for an unscheduled second the result is null, as HashMap.get gives for a missing key.
     */
    public String[] getMidrollAt(int second) {
        midrollAt.remove(second);
        return midroll.get(second);
    }

    public int getOverlayDelay() {
        return overlayDelay;
    }
    public void setOverlayDelay(int overlayDelay) {
        this.overlayDelay = overlayDelay;
    }

    public String getOverlayPosition() {
        return overlayPosition;
    }
    public void setOverlayPosition(String overlayPosition) {
        this.overlayPosition = overlayPosition;
    }

    public int getMinDurationForMidroll() {
        return minDurationForMidroll;
    }

    public void setMinDurationForMidroll(int minDurationForMidroll) {
        this.minDurationForMidroll = minDurationForMidroll;
    }

    public int getMaxOverlayDuration() {
        return maxOverlayDuration;
    }

    public void setMaxOverlayDuration(int maxOverlayDuration) {
        this.maxOverlayDuration = maxOverlayDuration;
    }

    public int getMaxLinearImageDuration() {
        return maxLinearImageDuration;
    }

    public void setMaxLinearImageDuration(int maxLinearImageDuration) {
        this.maxLinearImageDuration = maxLinearImageDuration;
    }

    public boolean isMidrollInit() {
        return midrollInit;
    }

    public void setMidrollInit(boolean midrollInit) {
        this.midrollInit = midrollInit;
    }

    public String getLinearBackgroundColor() {
        return linearBackgroundColor;
    }

    public void setLinearBackgroundColor(String linearBackgroundColor) {
        this.linearBackgroundColor = linearBackgroundColor;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    public String getCountdownBarColor() {
        return countdownBarColor;
    }

    public void setCountdownBarColor(String countdownBarColor) {
        this.countdownBarColor = countdownBarColor;
    }

    public String getCountdownBarPosition() {
        return countdownBarPosition;
    }

    public void setCountdownBarPosition(String countdownBarPosition) {
        this.countdownBarPosition = countdownBarPosition;
    }

    public boolean isCountdownProgressEnabled() {
        return countdownProgressEnabled;
    }

    public void setCountdownProgressEnabled(boolean countdownProgressEnabled) {
        this.countdownProgressEnabled = countdownProgressEnabled;
    }

    public String getCountdownProgressColor() {
        return countdownProgressColor;
    }

    public void setCountdownProgressColor(String countdownProgressColor) {
        this.countdownProgressColor = countdownProgressColor;
    }

    public String getCountdownText() {
        return countdownText;
    }

    public void setCountdownText(String countdownText) {
        this.countdownText = countdownText;
    }

    public String getCountdownTextAlign() {
        return countdownTextAlign;
    }

    public void setCountdownTextAlign(String countdownTextAlign) {
        this.countdownTextAlign = countdownTextAlign;
    }

    public int getCountdownTextSize() {
        return countdownTextSize;
    }

    public void setCountdownTextSize(int countdownTextSize) {
        this.countdownTextSize = countdownTextSize;
    }

    public String getCountdownTextColor() {
        return countdownTextColor;
    }

    public void setCountdownTextColor(String countdownTextColor) {
        this.countdownTextColor = countdownTextColor;
    }

    public boolean isSponsorEnabled() {
        return sponsorEnabled;
    }

    public void setSponsorEnabled(boolean sponsorEnabled) {
        this.sponsorEnabled = sponsorEnabled;
    }

    public String getSponsorBarColor() {
        return sponsorBarColor;
    }

    public void setSponsorBarColor(String sponsorBarColor) {
        this.sponsorBarColor = sponsorBarColor;
    }

    public String getSponsorBarPosition() {
        return sponsorBarPosition;
    }

    public void setSponsorBarPosition(String sponsorBarPosition) {
        this.sponsorBarPosition = sponsorBarPosition;
    }

    public String getSponsorBarAlign() {
        return sponsorBarAlign;
    }

    public void setSponsorBarAlign(String sponsorBarAlign) {
        this.sponsorBarAlign = sponsorBarAlign;
    }

    public String getSponsorText() {
        return sponsorText;
    }

    public void setSponsorText(String sponsorText) {
        this.sponsorText = sponsorText;
    }

    public int getSponsorTextSize() {
        return sponsorTextSize;
    }

    public void setSponsorTextSize(int sponsorTextSize) {
        this.sponsorTextSize = sponsorTextSize;
    }

    public String getSponsorTextColor() {
        return sponsorTextColor;
    }

    public void setSponsorTextColor(String sponsorTextColor) {
        this.sponsorTextColor = sponsorTextColor;
    }

    /**
     * Gives 0 for a slot with no entry, which includes OISconst.OVERLAY because resetMaxAdSlots
     * never adds it.
     */
    public int getMaxAdSlotsFor(String adSlot) {
        return maxAdSlots.containsKey(adSlot) ? maxAdSlots.get(adSlot) : 0;
    }

    /**
     * Overwrites the limit without checking the value; a later resetMaxAdSlots puts it back to 0.
     */
    public void setMaxPrerollAds(int maxPrerollAds) {
        maxAdSlots.put(OISconst.PREROLL, maxPrerollAds);
    }

    public void setMaxMidrollAds(int maxMidrollAds) {
        maxAdSlots.put(OISconst.MIDROLL, maxMidrollAds);
    }

    public void setMaxPostrollAds(int maxPostrollAds) {
        maxAdSlots.put(OISconst.POSTROLL, maxPostrollAds);
    }

    public int getLinearCloseButtonDelay() {
        return linearCloseButtonDelay;
    }

    public void setLinearCloseButtonDelay(int linearCloseButtonDelay) {
        this.linearCloseButtonDelay = linearCloseButtonDelay;
    }

    public int getNonLinearCloseButtonDelay() {
        return nonLinearCloseButtonDelay;
    }

    public void setNonLinearCloseButtonDelay(int nonLinearCloseButtonDelay) {
        this.nonLinearCloseButtonDelay = nonLinearCloseButtonDelay;
    }

    public boolean isLinearAutostart() {
        return linearAutostart;
    }

    public void setLinearAutostart(boolean linearAutostart) {
        this.linearAutostart = linearAutostart;
    }

    public boolean isOpenClickThruExternal() {
        return openClickThruExternal;
    }

    public void setOpenClickThruExternal(boolean openClickThruExternal) {
        this.openClickThruExternal = openClickThruExternal;
    }

    public RelativeLayout getClickThruView() {
        return clickThruView;
    }

    public void setClickThruView(RelativeLayout clickThruView) {
        this.clickThruView = clickThruView;
    }

    public boolean isClickThruAlertEnabled() {
        return clickThruAlertEnabled;
    }

    public void setClickThruAlertEnabled(boolean clickThruAlertEnabled) {
        this.clickThruAlertEnabled = clickThruAlertEnabled;
    }

    public String getClickThruAlertTitle() {
        return clickThruAlertTitle;
    }

    public void setClickThruAlertTitle(String clickThruAlertTitle) {
        this.clickThruAlertTitle = clickThruAlertTitle;
    }

    public String getClickThruAlertMessage() {
        return clickThruAlertMessage;
    }

    public void setClickThruAlertMessage(String clickThruAlertMessage) {
        this.clickThruAlertMessage = clickThruAlertMessage;
    }

    public String getClickThruAlertCancelButtonTitle() {
        return clickThruAlertCancelButtonTitle;
    }

    public void setClickThruAlertCancelButtonTitle(String clickThruAlertCancelButtonTitle) {
        this.clickThruAlertCancelButtonTitle = clickThruAlertCancelButtonTitle;
    }

    public String getClickThruAlertOpenButtonTitle() {
        return clickThruAlertOpenButtonTitle;
    }

    public void setClickThruAlertOpenButtonTitle(String clickThruAlertOpenButtonTitle) {
        this.clickThruAlertOpenButtonTitle = clickThruAlertOpenButtonTitle;
    }

    public boolean isShowLoadingView() {
        return showLoadingView;
    }

    public void setShowLoadingView(boolean showLoadingView) {
        this.showLoadingView = showLoadingView;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public void setMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
    }
}
