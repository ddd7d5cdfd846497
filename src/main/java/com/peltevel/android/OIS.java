package com.peltevel.android;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;

/**
 * OIS is the SDK's facade: it builds an OISinstreamController over the given ad holder.
 */
public class OIS {

	/**
	 * Handed to every model that instreamController builds.
	 */
	private Context context;

	public interface TrackingListener {
		void onEvent(String eventName);
	}

	public OIS(Context context) {
		this.context = context;
	}

	/**
	 * Returns a controller whose ads are shown inside adHolder.
	 * @param adHolder
	 * @return OISinstreamController
	 */
	public OISinstreamController instreamController(RelativeLayout adHolder) {
		// Every call builds a new model and controller over the given holder.
		return new OISinstreamController(new OISmodel(context, adHolder));
	}
}
