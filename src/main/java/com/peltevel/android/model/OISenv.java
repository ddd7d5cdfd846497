/*
 * Collects device and app facts as strings (OS, version, screen size, carrier, connection type,
 * orientation, app label, last known position) and reads the advertising id from Google Play
 * services. The constructor stores a Context in a static field, and every fact method reads it
 * from there, so an OISenv must be constructed before any of them is called. Facts that cannot be
 * read come back as "" instead of throwing. getAdvertisingIdInfo takes its own Context, binds to
 * the service, waits for its binder, makes two transactions and unbinds.
 */
package com.peltevel.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device and app facts for URL macros and the User-Agent, and the device's advertising id.
 */
public class OISenv {

	/**
	 * Shared by all static methods and replaced by each new OISenv; null until the first
	 * construction.
	 */
	private static Context context;

	public OISenv(Context context) {
		OISenv.context = context;
	}

	public static String os() {
		return "Android";
	}

	public static String osVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Pixel width, then height, of the current display metrics, so the value changes with
	 * rotation, e.g. "1080x1920" upright.
	 */
	public static String screenRes() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String carrier() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or a null operator name both end as "".
		String name = telephony != null ? telephony.getNetworkOperatorName() : null;
		return name != null ? name : "";
	}

	public static String connectionType() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// The type name is lowercased, e.g. "WIFI" gives "wifi"; no active network, a network
			// that is not connected, or a missing network-state permission gives "".
			return info != null && info.isConnected() && info.getTypeName() != null ? info.getTypeName().toLowerCase() : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String orientation() {
		// Every orientation other than landscape, including undefined or square, reports
		// "portrait".
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	public static String appName() {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String geoLat() {
		Location location = lastLocation();
		return location != null ? String.valueOf(location.getLatitude()) : "";
	}

	public static String geoLong() {
		Location location = lastLocation();
		return location != null ? String.valueOf(location.getLongitude()) : "";
	}

	private static Location lastLocation() {
		try {
			LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The passive provider only returns a position another app or request already
			// obtained, so it may be null; geoLat and geoLong each call this separately.
			return locations.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * The advertising id and its limit-ad-tracking setting.
	 */
	public static final class AdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Asks Google Play services' advertising-id service over its binder interface. Blocks, so it
	 * must not run on the main thread, which delivers the connection.
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Capacity 1 is enough because only the first connection matters, and offer never blocks
		// the thread that delivers the connection.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// When binding fails, no connection exists, so the exception is thrown before the try and
		// unbindService is not reached.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising id service not available");
		}
		try {
			// Waits at most 10 seconds for onServiceConnected; a timeout gives null and ends in
			// the exception below.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IllegalStateException("advertising id service not connected");
			}
			// The reply of transaction 1 is read as the id string, and the reply of transaction 2
			// as an int where any non-zero value means limited.
			String id = transact(binder, 1, false).readString();
			boolean limited = transact(binder, 2, true).readInt() != 0;
			return new AdInfo(id, limited);
		} finally {
			// Runs after success, timeout or a failed transaction alike, so the binding never
			// outlives this call.
			context.unbindService(connection);
		}
	}

	private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The service checks this token against its interface name before it reads the rest of the
		// parcel.
		data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		if (withFlag) {
			// Only the second transaction sends this extra int after the token.
			data.writeInt(1);
		}
		binder.transact(code, data, reply, 0);
		// Rethrows an exception the service wrote into the reply, so the caller never reads a
		// value from a failed call.
		reply.readException();
		data.recycle();
		return reply;
	}
}
