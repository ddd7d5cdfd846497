package com.peltevel.android.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A close button, hidden until its controller shows it.
 */
public class OIScloseButtonView extends ImageView {

	public OIScloseButtonView(Context context) {
		super(context);
		// The image is read from OIScloseButton.png beside this class on the classpath, not from
		// Android resources.
		this.setImageBitmap(BitmapFactory.decodeStream(OIScloseButtonView.class.getResourceAsStream("OIScloseButton.png")));
		this.setClickable(true);
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Puts the button's top left corner at x, y of its RelativeLayout parent.
	 */
	public void placeTo(int x, int y) {
		// These params replace any earlier ones. The margins only take effect inside a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		this.setLayoutParams(params);
	}
}
