package com.calvivio.cainiaodaikuan.view.countdown;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Timing uses elapsedRealtime, so changes to the wall clock do not shift the countdown. Callbacks
 * run on the handler's thread.
 */
public abstract class CountDownTimer {
	/**
	 * Duration of the countdown in millis.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countDownInterval;

	private long stopTimeInMillis;
	private boolean cancelled = false;
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimer start() {
		cancelled = false;
		// A non-positive duration calls onFinish at once, with no tick.
		if (millisInFuture <= 0) {
			onFinish();
		} else {
			stopTimeInMillis = SystemClock.elapsedRealtime() + millisInFuture;
			handler.sendMessage(handler.obtainMessage(1));
		}
		return this;
	}

	/**
	 * Cancel the countdown: no tick or finish follows.
	 */
	public synchronized final void cancel() {
		cancelled = true;
		handler.removeMessages(1);
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}
				final long millisLeft = stopTimeInMillis
						- SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// For example, with a 1000 ms interval, an onTick that took 2500 ms gives
					// -1500, and the loop raises it to 500, skipping the missed ticks.
					long delay = lastTickStart + countDownInterval
							- SystemClock.elapsedRealtime();

					// take into account user's onTick taking time to execute
					while (delay < 0)
						delay += countDownInterval;

					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
