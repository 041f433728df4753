/*
 * Keeps one shared countdown timer that relays each tick and the finish to a single listener and
 * records the remaining milliseconds. The static getters hand out the shared instance. Finishing
 * notifies the listener once, then clears both the listener and the instance, so the next getter
 * call builds a new timer.
 */
package com.ml.yx.activity.base;

import com.ml.yx.comm.CommCountDownTimer;

public class RegisterCountDownTimer extends CommCountDownTimer {
	private static RegisterCountDownTimer mCountDownTimerInstance = null;
	private long millisUntilFinished;
	/**
	 * Default length in milliseconds; the no-argument getter pairs it with a 1000 ms tick
	 * interval.
	 */
	public static final long allTime = 30000 ; //总时间
	private CountDownTimerEvent countDownTimerEvent;
	
	public RegisterCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public void setCountDownTimerInterface(CountDownTimerEvent countDownTimer) {
		countDownTimerEvent = countDownTimer;
	}
	
	public static RegisterCountDownTimer getCountDownTimerInstance() {
		if (null == mCountDownTimerInstance) {
			synchronized (RegisterCountDownTimer.class) {
				mCountDownTimerInstance = new RegisterCountDownTimer(allTime, 1000);
			}
		}
		return mCountDownTimerInstance ;
	} 
	
	/**
	 * millis sets the duration only when a new instance is built; an existing timer keeps its
	 * duration and just has its stored remaining time overwritten.
	 */
	public static RegisterCountDownTimer getCountDownTimerInstance(long millis) {
		if (null == mCountDownTimerInstance) {
			synchronized (RegisterCountDownTimer.class) {
				mCountDownTimerInstance = new RegisterCountDownTimer(millis, 1000);
			}
		}
		mCountDownTimerInstance.setMillisUntilFinished(millis);
		return mCountDownTimerInstance ;
	}

	 public long getMillisUntilFinished() {
		 return millisUntilFinished;
	 }

	 public void setMillisUntilFinished(long millisUntilFinished) {
		 this.millisUntilFinished = millisUntilFinished;
	 }

	@Override
	public void onTick(long millisUntilFinished) {
		if (null != countDownTimerEvent) {
			countDownTimerEvent.countDownTimeronTick(millisUntilFinished);
		}
		// Stored after the callback, so a listener reading getMillisUntilFinished sees the
		// previous tick's value.
		setMillisUntilFinished(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		if (null != countDownTimerEvent) {
			countDownTimerEvent.countDownTimeronFinish();
			countDownTimerEvent = null ;
		}
		mCountDownTimerInstance = null;
		setMillisUntilFinished(0);
	}

	public  interface  CountDownTimerEvent{
		void countDownTimeronTick(long millisUntilFinished);
		void countDownTimeronFinish();
	}
}
