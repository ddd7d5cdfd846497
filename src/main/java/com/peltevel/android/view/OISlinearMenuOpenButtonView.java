/*
 * Draws the pulsing round button that opens the menu, with an optional text label beside it.
 * createButton renders one translucent white circle into a bitmap that two stacked images share.
 * The back copy is faint and static, and the front copy repeatedly grows from nothing to full
 * size. The corner position decides on which side of the circle the label is placed.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.model.OISlinearMenuPlus;

public class OISlinearMenuOpenButtonView extends RelativeLayout {
	
	private Context context;
	
	/**
	 * Defaults to the bottom-left position with an empty label, so no label view is added.
	 */
	public OISlinearMenuOpenButtonView(Context context) 
	{
		this(context, OISlinearMenuPlus.CTA_POSITION_BOTTOM_LEFT, "");
	}
	
	public OISlinearMenuOpenButtonView(Context context, int position, String label) 
	{
		super(context);
		this.context = context;
		
		createButton(position, label);
	}
	
	private void createButton(int position, String label)
	{		
		ImageView iBack = new ImageView(context);
		ImageView iFront = new ImageView(context); 
		// The ids let the RIGHT_OF rules below refer to the front image and the label.
		iFront.setId(1001);
		
		Bitmap bitMap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// A Canvas can only draw into a mutable bitmap; copying with the mutable flag set
		// guarantees one.
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		
		Canvas canvas = new Canvas(bitMap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(128, 255, 255, 255));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(4.5f);
		paint.setAlpha(128);
		
		// The circle is centred in the 120x120 bitmap with radius 55; with the 4.5 stroke it
		// reaches about 57.25, inside the 60 half-width.
		canvas.drawCircle(60, 60, 55, paint);
		
		iBack.setImageBitmap(bitMap); 
		iBack.setAlpha(85); // 33% opaque  
		
		iFront.setImageBitmap(bitMap); 
		
		this.addView(iBack);
		this.addView(iFront);
		
		// The front image scales from 0 to full size about its own centre over 300 ms,
		// decelerating, with a 2000 ms start offset; it repeats forever and restarts from zero
		// each time.
		ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(300);
		anim.setStartOffset(2000);
		anim.setRepeatCount(Animation.INFINITE); 
		anim.setRepeatMode(Animation.RESTART); 
		anim.setFillAfter(false);
		
		iFront.startAnimation(anim);
		
		this.setClickable(true);

		// A null or empty label adds no text view at all.
		if (label != null && label.length() > 0)
		{
			TextView labelView = new TextView(context);
			labelView.setId(1002);
			labelView.setText(label);
			labelView.setTextColor(Color.WHITE);
			labelView.setTextSize(18.0f);
			
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.leftMargin = 10;
			lParams.rightMargin = 10;
			
			lParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			// In the right-hand corners the label goes to the left of the circle.
			// Both images are already added at this point, so getLayoutParams returns
			// RelativeLayout params and the cast works.
			if (position == OISlinearMenuPlus.CTA_POSITION_TOP_RIGHT || position == OISlinearMenuPlus.CTA_POSITION_BOTTOM_RIGHT)
			{			
				RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) iFront.getLayoutParams();
				buttonParams.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
				iFront.setLayoutParams(buttonParams);
				
				RelativeLayout.LayoutParams buttonParams1 = (RelativeLayout.LayoutParams) iBack.getLayoutParams();
				buttonParams1.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
				iBack.setLayoutParams(buttonParams1);
				
				// [labelView][iFront]
			} 
			else if (position == OISlinearMenuPlus.CTA_POSITION_TOP_LEFT || position == OISlinearMenuPlus.CTA_POSITION_BOTTOM_LEFT)
			{
				// [iFront][labelView]
				lParams.addRule(RelativeLayout.RIGHT_OF, iFront.getId());
			}
			
			// For a position other than the four corners no side rule is added, so the label sits
			// vertically centred at the left edge, over the circle.
			this.addView(labelView, lParams);
		}
	}
}
