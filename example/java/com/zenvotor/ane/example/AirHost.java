package com.zenvotor.ane.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdvertisingIdService;

/**
 * Does AIR's part under Robolectric: an activity whose content's first child is the stage, the
 * extension loaded by its class name, its context handed the activity, functions called by name
 * and status events received. It also plays the device's part for the video view, which
 * Robolectric does not decode.
 */
public class AirHost {
	/**
	 * Loaded by reflection in the constructor, as AIR loads it, so the name must match the
	 * extension class exactly.
	 */
	public static final String EXTENSION = "com.zenvotor.ane.AirSCInstreamSDK.AirSCInstreamSDKExtension";

	public final Activity activity;
	public final FrameLayout stage;
	public final FREContext context;
	public final List<String> events = new ArrayList<String>();

	public AirHost() throws Exception {
		// Registered before anything else, so any bind the extension makes to the advertising-id
		// service reaches the stub.
		registerAdvertisingIdService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		stage = new FrameLayout(activity);
		activity.setContentView(stage);

		FREExtension extension = (FREExtension) Class.forName(EXTENSION).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				// Only the code is kept, so tests and the printed log match on codes alone.
				events.add(code);
			}
		});
	}

	/** Google Play services' advertising-id service, as its stand-in. */
	private static void registerAdvertisingIdService() {
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
				Robolectric.setupService(AdvertisingIdService.class).onBind(intent));
	}

	/** Calls the extension's function by its ActionScript name with ints, doubles, booleans or strings. */
	public void call(String function, Object... args) {
		// The runtime type picks the FREObject kind. Anything other than Integer, Double or
		// Boolean is cast to String, so a Long throws ClassCastException.
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
					: arg instanceof Double ? FREObject.newObject((Double) arg)
					: arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
					: FREObject.newObject((String) arg);
		}
		// An unknown function name gives null from the map and a NullPointerException here.
		context.getFunctions().get(function).call(context, objects);
	}

	/** Runs what is due on the main looper, where AsyncTask results arrive. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what falls due. */
	public void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds, while HTTP work runs in the background. */
	public void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Bounded by 10 s of real time. The 10 ms sleeps let background threads progress between
		// idles.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public VideoView video() {
		// Null until a view with id 111 is in the activity.
		return (VideoView) activity.findViewById(111);
	}

	/** Whether the SDK has started the video view on a media file other than previous. */
	public boolean videoStarted(String previous) {
		String path = shadowOf(video()).getVideoPath();
		// Comparing with previous stops the ad just played, still on its path, from counting as a
		// new start.
		return path != null && !path.equals(previous) && shadowOf(video()).getCurrentVideoState() == ShadowVideoView.START;
	}

	/** Waits until the SDK has started the video view on a new media file, and returns its path. */
	public String awaitVideo(final String previous) throws InterruptedException {
		await("a video", () -> videoStarted(previous));
		return shadowOf(video()).getVideoPath();
	}

	/** The device prepares the video from its start, a moment in which the views get laid out. */
	public void prepare(int durationMillis) {
		idleFor(100);
		// Resets the position the shadow kept from the last ad, so playTo counts from 0.
		video().seekTo(0);
		shadowOf(video()).setDuration(durationMillis);
		// The duration is set first, for the listener to read. The listener gets no MediaPlayer.
		shadowOf(video()).getOnPreparedListener().onPrepared(null);
	}

	/** The device plays the video on from where it is to position, in steps of 250 ms. */
	public void playTo(int position) {
		for (int at = video().getCurrentPosition(); at < position; ) {
			// From 0 to 600 this goes 250, 500, then 600, and each step advances the clock 250 ms.
			at = Math.min(at + 250, position);
			video().seekTo(at);
			idleFor(250);
		}
	}

	/** The device reaches the video's end; the stopped player then reports position 0. */
	public void complete() {
		shadowOf(video()).getOnCompletionListener().onCompletion(null);
		video().seekTo(0);
		idle();
	}

	/** Prepares, plays and completes the video in the ad view. */
	public void playVideo(int durationMillis) {
		prepare(durationMillis);
		playTo(durationMillis);
		complete();
	}
}
