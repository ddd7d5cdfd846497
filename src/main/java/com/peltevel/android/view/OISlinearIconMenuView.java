/*
 * Lays out nine icon groups in a three-by-three grid over the holder area, crossing the left,
 * centre and right columns with the top, middle and bottom rows. The constructor and reset create
 * the nine empty horizontal LinearLayout groups, and callers add icons to them. placeTo then sizes
 * the view and positions every group with plain left and top margins, computed from the holder
 * size and each group's current measured size. The view starts invisible, and clicks are forwarded
 * through fireClickListener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OISlinearIconMenuView extends RelativeLayout
{

    /**
     * Receives the uri handed to fireClickListener.
     */
    public interface ClickListener
    {
        public void onClick(String uri);
    }

    private Context context;

    /**
     * Left top icon placeholder.
     */
    public LinearLayout topLeft;

    /**
     * Left middle icon placeholder.
     */
    public LinearLayout middleLeft;

    /**
     * Left bottom icon placeholder.
     */
    public LinearLayout bottomLeft;

    /**
     * Center top icon placeholder.
     */
    public LinearLayout topCenter;

    /**
     * Center middle icon placeholder.
     */
    public LinearLayout middleCenter;

    /**
     * Center bottom icon placeholder.
     */
    public LinearLayout bottomCenter;

    /**
     * Right top icon placeholder.
     */
    public LinearLayout topRight;

    /**
     * Right middle icon placeholder.
     */
    public LinearLayout middleRight;

    /**
     * Right bottom icon placeholder.
     */
    public LinearLayout bottomRight;

    /**
     * While this is null, fireClickListener drops the click.
     */
    private ClickListener cListener;
    /**
     * Both are 0 until placeTo succeeds; holderHeight is net of both offsets, and placeIconGroups
     * reads both values.
     */
    private int holderWidth;
    private int holderHeight;

    /**
     * The view starts invisible, with all nine groups already created so icons can be added before
     * placement.
     */
    public OISlinearIconMenuView(Context context)
    {
        super(context);
        this.context = context;
        holderWidth = 0;
        holderHeight = 0;
        this.setVisibility(View.INVISIBLE);
        addIconGroups();
    }

    public void setClickListener(ClickListener l)
    {
        cListener = l;
    }

    public void fireClickListener(String uri)
    {
        if (cListener != null)
        {
            cListener.onClick(uri);
        }
    }

    /**
     * Ignored unless both holder dimensions are positive; 1280x720 with offsets 0 and 80 gives a
     * 1280x640 view placed at the top of its parent. Group positions are only computed here, so
     * this must be called again after the groups change size.
     */
    public void placeTo(int holderWidth, int holderHeight, int offsetTop,
            int offsetBottom)
    {
        if (holderWidth > 0 && holderHeight > 0)
        {
            this.holderWidth = holderWidth;
            this.holderHeight = (holderHeight - offsetTop - offsetBottom);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    this.holderWidth, this.holderHeight);
            params.leftMargin = 0;
            params.topMargin = offsetTop;

            this.setLayoutParams(params);

            placeIconGroups();
        }
    }

    /**
     * Creates the groups column by column, left, centre, then right, top to bottom within each
     * column, and each group lays out its icons in a row. None gets layout params until
     * placeIconGroups.
     */
    private void addIconGroups()
    {
        this.topLeft = new LinearLayout(context);
        this.topLeft.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.topLeft);

        this.middleLeft = new LinearLayout(context);
        this.middleLeft.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.middleLeft);

        this.bottomLeft = new LinearLayout(context);
        this.bottomLeft.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.bottomLeft);

        this.topCenter = new LinearLayout(context);
        this.topCenter.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.topCenter);

        this.middleCenter = new LinearLayout(context);
        this.middleCenter.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.middleCenter);

        this.bottomCenter = new LinearLayout(context);
        this.bottomCenter.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.bottomCenter);

        this.topRight = new LinearLayout(context);
        this.topRight.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.topRight);

        this.middleRight = new LinearLayout(context);
        this.middleRight.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.middleRight);

        this.bottomRight = new LinearLayout(context);
        this.bottomRight.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.bottomRight);
    }

    /**
     * There are no alignment rules, so each group's position comes only from margins measured from
     * the top-left corner. getWidth and getHeight report the size from the last layout pass and
     * are 0 before a group has been laid out; in that case the right column, for example, starts
     * at the right edge.
     */
    private void placeIconGroups()
    {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 0;
        lParams.topMargin = 0;
        this.topLeft.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 0;
        // The middle row is centred vertically: with holderHeight 640 and a group 100 high,
        // round(540 / 2.0) = 270.
        lParams.topMargin = (int) Math
                .round((holderHeight - this.middleLeft.getHeight()) / 2.0);
        this.middleLeft.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 0;
        // The bottom row sits flush with the bottom edge: 640 - 100 = 540.
        lParams.topMargin = holderHeight - this.bottomLeft.getHeight();
        this.bottomLeft.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The centre column is centred horizontally: holderWidth 1280 and a width of 201 give
        // round(1079 / 2.0) = round(539.5) = 540.
        lParams.leftMargin = (int) Math.round((holderWidth
                - this.topCenter.getWidth()) / 2.0);
        lParams.topMargin = 0;
        this.topCenter.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = (int) Math.round((holderWidth
                - this.middleCenter.getWidth()) / 2.0);
        lParams.topMargin = (int) Math
                .round((holderHeight - this.middleCenter.getHeight()) / 2.0);
        this.middleCenter.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = (int) Math.round((holderWidth
                - this.bottomCenter.getWidth()) / 2.0);
        lParams.topMargin = holderHeight - this.bottomCenter.getHeight();
        this.bottomCenter.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right column sits flush with the right edge, at holderWidth minus the group's width.
        lParams.leftMargin = holderWidth - this.topRight.getWidth();
        lParams.topMargin = 0;
        this.topRight.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = holderWidth - this.middleRight.getWidth();
        lParams.topMargin = (int) Math
                .round((holderHeight - this.middleRight.getHeight()) / 2.0);
        this.middleRight.setLayoutParams(lParams);

        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = holderWidth - this.bottomRight.getWidth();
        lParams.topMargin = holderHeight - this.bottomRight.getHeight();
        this.bottomRight.setLayoutParams(lParams);
    }

    /**
     * Removes the groups together with their icons and creates new empty ones; these stay
     * unpositioned until placeTo runs again.
     */
    public void reset()
    {
        this.removeAllViews();
        addIconGroups();
    }
}
