// Stand-in for Google Play services' advertising-id service, which no registry here serves: a
// bound service that answers the id interface's two calls (1: the id, 2: whether the user
// limited ad tracking). The example or a test registers it with Robolectric.
package stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Service {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/** This device's advertising id. */
	public static final String ID = UUID.randomUUID().toString();

	/** The user's limit-ad-tracking setting. */
	public static boolean limitAdTracking = false;

	private final Binder binder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			data.enforceInterface(DESCRIPTOR);
			if (code == 1) {
				reply.writeNoException();
				// Random per process, unlike Play services' id, which lasts until reset.
				reply.writeString(ID);
				return true;
			} else if (code == 2) {
				reply.writeNoException();
				reply.writeInt(limitAdTracking ? 1 : 0);
				return true;
			}
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
