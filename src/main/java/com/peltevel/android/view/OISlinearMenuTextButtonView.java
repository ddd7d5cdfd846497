/*
 * Builds a clickable menu button in one of two forms. A label button stacks a translucent rounded
 * outline, a filled rounded rectangle and a centred text label; an image button holds only one
 * image filled from a URL. All drawing and the image fetch happen in setSize, so colours and the
 * URL given to the setters take effect only on the next setSize call.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.android.model.OISlinearMenuPlus;
import com.peltevel.android.utils.OISimageDownloader;

public class OISlinearMenuTextButtonView extends RelativeLayout {
	
	/**
	 * Fixed in the constructor; for non-label buttons backImage and label stay null and setSize
	 * never touches them.
	 */
	private int type;
	private ImageView backImage;
	private ImageView frontImage;
	private TextView label;
	private Context context;
	/**
	 * A value of 0, which equals Color.TRANSPARENT, counts as unset, and setSize then uses its
	 * default translucent white fill.
	 */
	private int backgroundColor = 0;
	/**
	 * Same zero-as-unset rule: the text stays black until a non-zero colour is set and setSize
	 * runs again.
	 */
	private int labelColor = 0;
	private int viewWidth;
	private int viewHeight;
	private String imageResourceUrl = null;
	/**
	 * Set once the first fetch starts, so later setSize calls or URL changes start no second
	 * download.
	 */
	private boolean imageAlreadyDownloaded = false;

	public OISlinearMenuTextButtonView(Context context, String label) {
		this(context, label, OISlinearMenuPlus.Button.TYPE_LABEL);
	}
	
	public OISlinearMenuTextButtonView(Context context, String label, int type) {
		super(context);
		this.context = context;
		this.type = type;
		
		if(type == OISlinearMenuPlus.Button.TYPE_LABEL) {
			this.backImage = new ImageView(context);
			this.frontImage = new ImageView(context);
			this.label = new TextView(this.context);
			this.label.setTextSize(13);
			this.label.setText(label);
			this.label.setGravity(Gravity.CENTER);
			this.label.setTextColor(Color.BLACK);
			
			this.setSize(1, 1);

			this.addView(this.backImage);
			this.addView(this.frontImage);
			this.addView(this.label);
		} else {
			this.frontImage = new ImageView(context);
			this.addView(this.frontImage);
		}
		
		this.setClickable(true);
	}
	
	public void setSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		
		if(this.type == OISlinearMenuPlus.Button.TYPE_LABEL) {
			Bitmap backBitMap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
			backBitMap = backBitMap.copy(backBitMap.getConfig(), true);
			Canvas backCanvas = new Canvas(backBitMap);
			
			Bitmap frontBitMap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
			frontBitMap = frontBitMap.copy(frontBitMap.getConfig(), true);
			Canvas frontCanvas = new Canvas(frontBitMap);
			
			Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.argb(128, 255, 255, 255));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.5f);
            paint.setAlpha(128);
            
            // The outline is inset 5 px and the fill 7 px, so the fill sits inside the stroke; for
            // a 200x60 button the outline spans (5,5)-(195,55) and the fill (7,7)-(193,53), both
            // with 30 px corners.
            backCanvas.drawRoundRect(new RectF(5, 5, this.viewWidth - 5, this.viewHeight - 5), 30, 30, paint);
            if(this.backgroundColor != 0) {
            	paint.setColor(this.backgroundColor);
            } else {
            	paint.setColor(Color.argb(150, 255, 255, 255));
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            frontCanvas.drawRoundRect(new RectF(7, 7, this.viewWidth - 7, this.viewHeight - 7), 30, 30, paint);

            this.backImage.setImageBitmap(backBitMap);
            this.frontImage.setImageBitmap(frontBitMap);
            // The label covers the whole button so its centre gravity puts the text in the middle
            // of the shapes.
            this.label.setLayoutParams(new RelativeLayout.LayoutParams(this.viewWidth, this.viewHeight));

            if(this.labelColor != 0) {
            	this.label.setTextColor(this.labelColor);
            }
		} else {
			this.frontImage.setLayoutParams(new RelativeLayout.LayoutParams(this.viewWidth, this.viewHeight));
			this.frontImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// Image buttons load their picture once, on the first sizing after a URL is set
			if(!this.imageAlreadyDownloaded && this.imageResourceUrl != null ) {
				OISimageDownloader imageDownloader = new OISimageDownloader(this.frontImage);
				imageDownloader.execute(this.imageResourceUrl);
				this.imageAlreadyDownloaded = true;
			}
		}
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * Overrides the View method, so the layout's own background is not painted; the colour is only
	 * stored for the next setSize.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getLabelColor() {
		return this.labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	public String getImageResourceUrl() {
		return imageResourceUrl;
	}

	/**
	 * For an image button this must be set before the first setSize for the picture to load.
	 */
	public void setImageResourceUrl(String imageResourceUrl) {
		this.imageResourceUrl = imageResourceUrl;
	}
}
