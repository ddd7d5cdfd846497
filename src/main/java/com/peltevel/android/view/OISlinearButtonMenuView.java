/*
 * Builds a call-to-action menu overlay with a fixed layout: the open area sits at the bottom left,
 * the close area at the bottom right, and a vertical column of buttons is centred. The constructor
 * and reset create four hidden containers, with only the open area visible. Callers then add
 * buttons to content, and placeTo sizes the overlay and each OISlinearMenuTextButtonView child
 * from the holder size. Clicks reach the registered listener through fireClickListener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OISlinearButtonMenuView extends RelativeLayout
{
    public interface ClickListener
    {
        public void onClick(String uri);
    }
    
    private Context context;
    
    /**
     * Background.
     */
    public LinearLayout bg; 
    
    /**
     * Open/close button area.
     */
    public LinearLayout open; 
    
    /**
     * Open window content.
     */
    public LinearLayout content;
    
    /**
     * Close button area 
     */
    public LinearLayout close; 
    
    /**
     * While this is null, fireClickListener drops the click.
     */
    private ClickListener cListener; 
    /**
     * Both are 0 until placeTo runs with positive sizes; holderHeight has the top and bottom
     * offsets removed.
     */
    private int holderWidth;
    private int holderHeight;
    
    public OISlinearButtonMenuView(Context context)
    {
        super(context);
        this.context = context;
        holderWidth = 0;
        holderHeight = 0;    
        this.setVisibility(View.INVISIBLE);
        addButtonPlaceholder(); 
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
     * Does nothing unless both holder dimensions are positive. Otherwise the height loses both
     * offsets, so 720 with offsets 40 and 60 leaves 620, and the overlay is placed offsetTop below
     * the top of its parent. Buttons already in content are sized here.
     */
    public void placeTo(int holderWidth, int holderHeight, int offsetTop, int offsetBottom)
    {
        if (holderWidth > 0 && holderHeight > 0)
        {
            this.holderWidth = holderWidth; 
            this.holderHeight = (holderHeight - offsetTop - offsetBottom);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.holderWidth, this.holderHeight);
            params.leftMargin = 0; //Window positioning
            params.topMargin = offsetTop;
            
            this.setLayoutParams(params);
            
            placeButtonPlaceholder();
            placeButtons();
        }
    }
    
    /**
     * Containers are added in the z-order bg, open, content, close. Only open starts visible, and
     * content stays a vertical column for this class's whole life.
     */
    private void addButtonPlaceholder()
    {
        this.bg = new LinearLayout(context);
        // Black at alpha 128 of 255 dims whatever lies behind the menu by about half.
        this.bg.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.bg.setVisibility(View.INVISIBLE);
        this.addView(this.bg);
        
        this.open = new LinearLayout(context);
        this.open.setVisibility(View.VISIBLE);
        this.addView(this.open);
        
        this.content = new LinearLayout(context);
        this.content.setOrientation(LinearLayout.VERTICAL);
        this.content.setVisibility(View.INVISIBLE);
        this.addView(this.content);
        
        this.close = new LinearLayout(context);
        this.close.setOrientation(LinearLayout.HORIZONTAL);
        this.close.setVisibility(View.INVISIBLE);
        this.addView(this.close);
    }
    
    /**
     * bg fills the overlay, content is centred, open is pinned bottom-left and close bottom-right.
     */
    private void placeButtonPlaceholder()
    {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.bg.setLayoutParams(lParams);
        
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.open.setLayoutParams(lParams);
        
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);    
        this.content.setLayoutParams(lParams);
        
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.close.setLayoutParams(lParams);
    }
    
    private void placeButtons()
    {
        //Place buttons in middle
        
        if (this.content.getChildCount() > 0)
        {
            float minButtonSpacing = 20.0f;
            
            // Each button's height is its share of the height minus 20, capped at 95, using
            // integer division. With a height of 620 and 4 buttons, 155 - 20 = 135, which is
            // capped to 95; with 12 buttons, 51 - 20 = 31.
            float buttonHeight = Math.min((holderHeight / this.content.getChildCount()) - minButtonSpacing, 95.0f);            
                                    
            float buttonsAverage = (buttonHeight + minButtonSpacing);
            float buttonSpaceRequired = (buttonsAverage * this.content.getChildCount());
                
            if (buttonSpaceRequired >= holderHeight)
            {
                float fHolderHeight = (float)(holderHeight - (holderHeight * 0.25));
                float reducedSpacing = (float)(minButtonSpacing - (minButtonSpacing * 0.5));
            }

            // Every button gets 45% of the holder width, so a width of 1000 gives 450.
            int buttonWidth = (int)(holderWidth * 0.45);
            
            // Only text buttons are resized, but the share above is divided by every child of
            // content.
            for (int i = 0; i < content.getChildCount(); i++)
            {
                View v = content.getChildAt(i); 
                if (v instanceof OISlinearMenuTextButtonView)
                {
                    OISlinearMenuTextButtonView buttonView = (OISlinearMenuTextButtonView) v;
                    buttonView.setSize(buttonWidth, (int) buttonHeight);
                }
            }         
        }
    }

    /**
     * Removes all children, including added buttons, and rebuilds empty containers, so buttons
     * must be re-added and placeTo called again.
     */
    public void reset()
    {
        this.removeAllViews();
        addButtonPlaceholder();
    }
}
