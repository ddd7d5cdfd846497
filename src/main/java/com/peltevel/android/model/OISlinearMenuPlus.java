/*
 * Holds the data for a linear-ad menu: a call-to-action label and corner position, a list of
 * Button entries laid out vertically or horizontally, and a tracker string for opening the menu.
 * Each Button carries a type, an image URL with a size, int colors, a title and a ButtonClick
 * whose string fields describe what a tap does. Every setter stores its value as given, with no
 * range or null check, and getters hand back the stored objects themselves.
 */
package com.peltevel.android.model;

import java.util.ArrayList;

public class OISlinearMenuPlus {

    private String version;

    private String ctaLabel;

    /**
     * Stays null until setButtons is called; getButtons returns this same list, so edits made
     * through it change the menu.
     */
    private ArrayList<Button> buttons;

    /**
     * The CTA_POSITION_* codes span 0 to 3; an unset field reads 0, the same value as
     * CTA_POSITION_BOTTOM_LEFT, and nothing here rejects other ints.
     */
    private int ctaPosition;

    /**
     * An unset field reads 0, the same value as BUTTONS_ALIGNMENT_VERTICAL.
     */
    private int buttonsAlignment;

    private String menuOpenTracker;

    public static final int CTA_POSITION_BOTTOM_LEFT = 0;
    public static final int CTA_POSITION_BOTTOM_RIGHT = 1;
    public static final int CTA_POSITION_TOP_LEFT = 2;
    public static final int CTA_POSITION_TOP_RIGHT = 3;

    public static final int BUTTONS_ALIGNMENT_VERTICAL = 0;
    public static final int BUTTONS_ALIGNMENT_HORIZONTAL = 1;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCtaLabel() {
        return ctaLabel;
    }

    public void setCtaLabel(String ctaLabel) {
        this.ctaLabel = ctaLabel;
    }

    public ArrayList<Button> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<Button> buttons) {
        this.buttons = buttons;
    }

    public int getCtaPosition() {
        return ctaPosition;
    }

    public void setCtaPosition(int ctaPosition) {
        this.ctaPosition = ctaPosition;
    }

    public int getButtonsAlignment() {
        return buttonsAlignment;
    }

    public void setButtonsAlignment(int buttonsAlignment) {
        this.buttonsAlignment = buttonsAlignment;
    }

    public String getMenuOpenTracker() {
        return menuOpenTracker;
    }

    public void setMenuOpenTracker(String menuOpenTracker) {
        this.menuOpenTracker = menuOpenTracker;
    }

    /**
     * A static nested class, so a Button can be built without an OISlinearMenuPlus instance.
     */
    static public class Button {

        public static final int TYPE_IMAGE = 0;
        public static final int TYPE_LABEL = 1;

        /**
         * An unset type reads 0, the same value as TYPE_IMAGE.
         */
        private int type;

        private String staticResourceURL;

        private int staticResourceWidth;

        private int staticResourceHeight;

        /**
         * Colors here are ints, unlike the hex strings OISconfig keeps; both color fields read 0
         * until set.
         */
        private int labelColor;

        private int backgroundColor;

        /**
         * Stays null until setClick is called.
         */
        private ButtonClick click;

        private String title;

        public ButtonClick getClick() {
            return click;
        }

        public void setClick(ButtonClick click) {
            this.click = click;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getStaticResourceURL() {
            return staticResourceURL;
        }

        public void setStaticResourceURL(String staticResourceURL) {
            this.staticResourceURL = staticResourceURL;
        }

        public int getStaticResourceWidth() {
            return staticResourceWidth;
        }

        public void setStaticResourceWidth(int staticResourceWidth) {
            this.staticResourceWidth = staticResourceWidth;
        }

        public int getStaticResourceHeight() {
            return staticResourceHeight;
        }

        public void setStaticResourceHeight(int staticResourceHeight) {
            this.staticResourceHeight = staticResourceHeight;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public void setLabelColor(int labelColor) {
            this.labelColor = labelColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

    }

    /**
     * All five fields are free-form strings; none of them is parsed or checked in this class.
     */
    static public class ButtonClick {

        private String clickType;

        private String clickThrough;

        private String clickFallback;

        private String clickTracking;

        private String extraData;

        public String getClickType() {
            return clickType;
        }

        public void setClickType(String clickType) {
            this.clickType = clickType;
        }

        public String getClickThrough() {
            return clickThrough;
        }

        public void setClickThrough(String clickThrough) {
            this.clickThrough = clickThrough;
        }

        public String getClickFallback() {
            return clickFallback;
        }

        public void setClickFallback(String clickFallback) {
            this.clickFallback = clickFallback;
        }

        public String getClickTracking() {
            return clickTracking;
        }

        public void setClickTracking(String clickTracking) {
            this.clickTracking = clickTracking;
        }

        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

    }

}
