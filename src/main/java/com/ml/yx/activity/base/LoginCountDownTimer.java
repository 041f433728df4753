/*
 * Holds one shared 30-second login countdown, ticking every 1000 ms, so the remaining time can
 * outlive a single screen. A screen attaches a listener for tick and finish callbacks, and each
 * tick also stores the remaining milliseconds for later reads. When the countdown finishes it
 * clears the listener and the shared instance, so the next getCountDownTimerInstance call builds a
 * fresh 30-second timer.
 */
package com.ml.yx.activity.base;

import com.ml.yx.comm.CommCountDownTimer;

/**
 * 登录倒计时
 */
public class LoginCountDownTimer extends CommCountDownTimer {// 两个参数一个是总的时间，一个是计时的时间间隔

    private CountDownTimerEvent countDownTimerEvent;
    private static LoginCountDownTimer mCountDownTimerInstance = null;
    public final static long allTime = 30000;
    private long millisUntilFinished;

    public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCountDownTimerInterface(CountDownTimerEvent countDownTimer) {
        countDownTimerEvent = countDownTimer;
    }

    /**
     * Lazily creates the shared timer with allTime (30000 ms) and a 1000 ms interval. It returns
     * the same object until onFinish clears it.
     */
    public static LoginCountDownTimer getCountDownTimerInstance() {
        if (mCountDownTimerInstance == null) {
            synchronized (LoginCountDownTimer.class) {
                mCountDownTimerInstance = new LoginCountDownTimer(allTime, 1000);
            }
        }
        return mCountDownTimerInstance;
    }

    /**
     * Holds the last remaining time from onTick, and 0 after onFinish. This lets a screen that
     * attaches later show the time left.
     */
    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public void setMillisUntilFinished(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    // 计时完毕时触发
    @Override
    public void onFinish() {
        if (countDownTimerEvent != null) {
            countDownTimerEvent.countDownTimeronFinish();
            countDownTimerEvent = null;
        }
        // Dropping the singleton here means a finished timer is never handed out again.
        mCountDownTimerInstance = null;
        setMillisUntilFinished(0);
    }

    // 计时过程
    @Override
    public void onTick(long millisUntilFinished) {
        if (countDownTimerEvent != null) {
            countDownTimerEvent.countDownTimeronTick(millisUntilFinished);
        }
        setMillisUntilFinished(millisUntilFinished);
    }

    public interface CountDownTimerEvent {
        void countDownTimeronTick(long millisUntilFinished);

        void countDownTimeronFinish();
    }
}
