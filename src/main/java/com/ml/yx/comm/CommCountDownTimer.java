package com.ml.yx.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications
 * on intervals along the way.
 * 
 * 
 */
public abstract class CommCountDownTimer {

	private long mMillisInFuture;

	private final long mCountdownInterval;

	private long mStopTimeInFuture;

	/**
	 * boolean representing if the timer was cancelled
	 */
	private boolean mCancelled = false;

	/**
	 * boolean represents if the timers finished
	 */
	private boolean mFinished = true;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public CommCountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * 
	 * reset the amount of time
	 * 
	 * @param millisInFuture
	 */
	public synchronized void setMillisInFuture(long millisInFuture) {
		this.mMillisInFuture = millisInFuture;
	}

	/**
	 * Cancel the countdown.
	 */
	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * 
	 * @return whether the countdown has finished
	 */
	public synchronized final boolean isFinished() {
		return mFinished;
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CommCountDownTimer start() {
		mCancelled = false;
		mFinished = false;

		if (mMillisInFuture <= 0) {
			mFinished = true;
			onFinish();
		} else {
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}

		return this;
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

	private static final int MSG = 1;

	// handles counting down
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CommCountDownTimer.this) {

				if (mCancelled) {
					mFinished = true;
				} else {
					final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

					if (millisLeft <= 0) {
						mFinished = true;
						onFinish();
					} else if (millisLeft < mCountdownInterval) {
						// no tick, just delay until done
						sendMessageDelayed(obtainMessage(MSG), millisLeft);
					} else {
						final long lastTickStart = SystemClock.elapsedRealtime();
						onTick(millisLeft);

						// take into account user's onTick taking time to
						// execute
						long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

						// special case: user's onTick took more than interval
						// to
						// complete, skip to the next interval
						while (delay < 0)
							delay += mCountdownInterval;

						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}
			}
		}
	};
}
