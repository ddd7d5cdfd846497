/*
 * Builds a full-size call-to-action menu overlay from four stacked LinearLayout containers: a
 * half-transparent background, the open button area, a centred content area that holds the
 * buttons, and a close area. The constructor and reset create these containers hidden, except the
 * open area, and without positions. Callers fill content with buttons and then call placeTo, which
 * sizes the overlay, positions the containers from the OISlinearMenuPlus settings and sizes each
 * OISlinearMenuTextButtonView child. Visibility of the overlay and its containers is switched
 * through the public fields, and clicks are passed on through fireClickListener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISlinearMenuPlus;

public class OISlinearButtonMenuPlusView extends RelativeLayout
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
     * Set by setClickListener; while it is null, fireClickListener does nothing.
     */
    private ClickListener cListener; 
    /**
     * Usable size of the overlay, both 0 until placeTo first runs with positive sizes;
     * holderHeight already has both offsets subtracted.
     */
    private int holderWidth;
    private int holderHeight;
    
    /**
     * Starts the whole overlay invisible and creates the empty containers, so buttons can be added
     * to content before any placement.
     */
    public OISlinearButtonMenuPlusView(Context context)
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
    
    /**
     * With no listener set, the click is dropped silently.
     */
    public void fireClickListener(String uri)
    {
        if (cListener != null)
        {
            cListener.onClick(uri);
        }
    }
    
    /**
     * Ignores the call when either holder dimension is 0 or negative, leaving the earlier layout
     * as it was. Otherwise the overlay keeps the full width and loses both offsets from its
     * height: 1000x800 with offsetTop 50 and offsetBottom 100 gives a 1000x650 overlay placed 50
     * below the top of its parent. Buttons must already be in content, because their sizes are
     * only set here.
     */
    public void placeTo(OISlinearMenuPlus linearMenuPlus, int holderWidth, int holderHeight, int offsetTop, int offsetBottom)
    {
        if (holderWidth > 0 && holderHeight > 0)
        {
            this.holderWidth = holderWidth; 
            this.holderHeight = (holderHeight - offsetTop - offsetBottom);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.holderWidth, this.holderHeight);
            params.leftMargin = 0; //Window positioning
            params.topMargin = offsetTop;
            
            this.setLayoutParams(params);
            
            // Both steps read the holder fields assigned just above, so they must run after those
            // assignments.
            placeButtonPlaceholder(linearMenuPlus);
            placeButtons(linearMenuPlus);
        }
    }
    
    /**
     * Creates fresh containers in the z-order bg, open, content, close, so later containers draw
     * over earlier ones. Layout params are only set later, by placeButtonPlaceholder.
     */
    private void addButtonPlaceholder()
    {
        this.bg = new LinearLayout(context);
        // Black at alpha 128 of 255 gives a half-transparent dimming layer.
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
    
    private void placeButtonPlaceholder(OISlinearMenuPlus linearMenuPlus)
    {
        // The background fills the whole overlay.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.bg.setLayoutParams(lParams);
        
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       
        // Any other position falls through to bottom-left, the same as a null menu. The two top
        // positions also get a 50px top margin.
        if (linearMenuPlus != null)
        {
            if (linearMenuPlus.getCtaPosition() == OISlinearMenuPlus.CTA_POSITION_TOP_RIGHT)
            {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lParams.topMargin = 50;
            }
            else if (linearMenuPlus.getCtaPosition() == OISlinearMenuPlus.CTA_POSITION_TOP_LEFT)
            {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lParams.topMargin = 50;
            }
            else if (linearMenuPlus.getCtaPosition() == OISlinearMenuPlus.CTA_POSITION_BOTTOM_RIGHT)
            {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            else 
            {
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        else
        {
            // default BOTTOM_LEFT CTA position
            lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        
        this.open.setLayoutParams(lParams);
        
        // content wraps its buttons and sits in the centre of the overlay.
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.content.setLayoutParams(lParams);
        
        // A horizontal alignment lays the buttons out in a row. Any other value, or a null menu,
        // keeps the vertical orientation set in addButtonPlaceholder.
        if (linearMenuPlus != null && linearMenuPlus.getButtonsAlignment() == OISlinearMenuPlus.BUTTONS_ALIGNMENT_HORIZONTAL)
        {
            // Nothing in this method sets content back to vertical, so a later placeTo with a
            // vertical menu keeps this row layout until reset rebuilds content.
            this.content.setOrientation(LinearLayout.HORIZONTAL); 
        }
        
        // The close area always sits in the bottom-right corner, whatever the open button
        // position.
        lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.close.setLayoutParams(lParams);
    }
    
    /**
     * Sizes are shared out by the total child count of content, which includes any children that
     * are not text buttons.
     */
    private void placeButtons(OISlinearMenuPlus linearMenuPlus)
    {
        //Place buttons in middle
        
        if (this.content.getChildCount() > 0)
        {
            float maxButtonHeight =  120;
            float minButtonSpacing = 20.0f;
            
            float buttonWidth, buttonHeight; 
            
            // A null menu is sized vertically; any non-null menu whose alignment is not VERTICAL
            // takes the horizontal branch.
            if (linearMenuPlus == null || linearMenuPlus.getButtonsAlignment() == OISlinearMenuPlus.BUTTONS_ALIGNMENT_VERTICAL) // vertical            
            {
                // In a column every button takes 45% of the holder width; for a width of 1000 that
                // is 450.
                buttonWidth = (int)(holderWidth * 0.45);
            
                // Each button gets its share of the height minus 20 for spacing, at most 45% of
                // the height, and is then capped at 120. holderHeight / count is integer division:
                // for a height of 650 with 3 buttons, 650/3 = 216, minus 20 gives 196, 45% gives
                // 292, so 196 is kept and then capped to 120.
                buttonHeight = Math.min((holderHeight / this.content.getChildCount()) - minButtonSpacing, (int)(holderHeight * 0.45));            
                if (buttonHeight > maxButtonHeight)
                {
                    buttonHeight = maxButtonHeight;
                }
                
                float buttonsAverage = (buttonHeight + minButtonSpacing);
                float buttonSpaceRequired = (buttonsAverage * this.content.getChildCount());
                    
                if (buttonSpaceRequired >= holderHeight)
                {
                    float fHolderHeight = (float)(holderHeight - (holderHeight * 0.25));
                    float reducedSpacing = (float)(minButtonSpacing - (minButtonSpacing * 0.5));
                }
            }
            else // horizontal
            {
                // In a row every button is 120 high, and its width is its share of the width minus
                // 20, at most 45%: a width of 1000 with 4 buttons gives min(250 - 20, 450) = 230.
                buttonHeight = maxButtonHeight;
                
                buttonWidth = Math.min((holderWidth / this.content.getChildCount()) - minButtonSpacing, (int)(holderWidth * 0.45));
                
                float buttonsAverage = (buttonWidth + minButtonSpacing);
                float buttonSpaceRequired = (buttonsAverage * this.content.getChildCount());
                 
                if (buttonSpaceRequired >= holderWidth)
                {
                    float fHolderWidth = (float)(holderWidth - (holderWidth * 0.25));
                    float reducedSpacing = (float)(minButtonSpacing - (minButtonSpacing * 0.5));
                }
            }
            
            // Only OISlinearMenuTextButtonView children are resized, with fractions cut off by the
            // int casts; other children keep their own size.
            for (int i = 0; i < content.getChildCount(); i++)
            {
                View v = content.getChildAt(i);
                if (v instanceof OISlinearMenuTextButtonView)
                {
                    OISlinearMenuTextButtonView buttonView = (OISlinearMenuTextButtonView) v;
                    buttonView.setSize((int) buttonWidth, (int) buttonHeight);
                }
            }         
        }
    }

    /**
     * Drops every child, including buttons added to content, and creates new containers without
     * layout params. The public fields then point at the new containers, so buttons must be added
     * again and placeTo called again.
     */
    public void reset()
    {
        this.removeAllViews();
        addButtonPlaceholder();
    }

}
