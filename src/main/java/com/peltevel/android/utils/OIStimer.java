/*
 * Counts down on the main looper by posting tick, which compares the time left against a fixed
 * stop time. pause() saves the remaining time and start() computes a new stop time from it, while
 * cancel() and finishing reset the time left to the full length. Because start() posts tick at
 * once, the first onTick comes immediately, not after one interval.
 */
package com.peltevel.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread, like CountDownTimer, that can be paused: start() after pause()
 * goes on with the time that was left.
 */
public abstract class OIStimer {
	private final long millisInFuture;
	private final long countDownInterval;
	/**
	 * Time to run on the next start(): the full length at first and after finish or cancel, the
	 * remainder after pause.
	 */
	private long millisLeft;
	/**
	 * Elapsed-realtime moment of the end, so time spent in deep sleep still counts toward the end.
	 */
	private long stopTime;
	private boolean running = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		public void run() {
			long left = stopTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				running = false;
				// Resetting here means a later start() runs the whole length again.
				millisLeft = millisInFuture;
				onFinish();
			} else {
				onTick(left);
				// Caps the last wait at the time left, e.g. interval 1000 ms and 300 ms left waits
				// 300 ms, so onFinish is not late.
				handler.postDelayed(this, Math.min(countDownInterval, left));
			}
		}
	};

	public OIStimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.millisLeft = millisInFuture;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		if (!running) {
			running = true;
			stopTime = SystemClock.elapsedRealtime() + millisLeft;
			handler.post(tick);
		}
	}

	public void pause() {
		if (running) {
			handler.removeCallbacks(tick);
			// For example, stopTime 10000 and now 7500 leave 2500 ms for the next start().
			millisLeft = stopTime - SystemClock.elapsedRealtime();
			running = false;
		}
	}

	public void cancel() {
		handler.removeCallbacks(tick);
		millisLeft = millisInFuture;
		running = false;
	}
}
