// Stand-in for Adobe AIR's runtime API (com.adobe.fre), which no registry serves: AIR has the real
// classes and the extension's jar leaves these out.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * An extension context. The host (AIR, or the example host in its place) hands it the activity
 * with setActivity and receives its status events through setStatusEventListener.
 */
public abstract class FREContext {
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Calls the listener at once; AIR dispatches asynchronously.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			statusEventListener.onStatusEvent(code, level);
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setStatusEventListener(StatusEventListener listener) {
		this.statusEventListener = listener;
	}
}
