/*
 * Tests drive LoginCountDownTimer and RegisterCountDownTimer on Robolectric's main looper, so idle
 * moves the clock forward and delivers due ticks. Both timers report through their
 * CountDownTimerEvent, which appends to ticks and counts finishes. Each getCountDownTimerInstance
 * returns one shared timer until that timer finishes, and a new one after that.
 */
package com.ml.yx.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimersTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finishes;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private final LoginCountDownTimer.CountDownTimerEvent loginEvent = new LoginCountDownTimer.CountDownTimerEvent() {
        public void countDownTimeronTick(long millisUntilFinished) {
            ticks.add(millisUntilFinished);
        }

        public void countDownTimeronFinish() {
            finishes++;
        }
    };

    @Test
    public void loginTimerTicksFinishesOnceAndRenews() {
        // A 30-second timer has about 12000 ms left after 18 s; 13 s later it has finished once
        // after about 30 ticks, reports 0, and the getter hands out a new instance.
        LoginCountDownTimer timer = LoginCountDownTimer.getCountDownTimerInstance();
        assertSame(timer, LoginCountDownTimer.getCountDownTimerInstance());
        timer.setCountDownTimerInterface(loginEvent);
        timer.start();
        idle(18000);
        assertEquals(12000, timer.getMillisUntilFinished(), 1000);
        idle(13000);
        assertEquals(1, finishes);
        assertEquals(30, ticks.size(), 1);
        assertEquals(0, timer.getMillisUntilFinished());
        assertNotSame(timer, LoginCountDownTimer.getCountDownTimerInstance());

        // Starting the finished instance again and idling 31 s adds no second finish.
        timer.start();
        idle(31000);
        assertEquals(1, finishes);
    }

    @Test
    public void cancelStopsTheTicks() {
        // Cancelled after 2.5 s, the timer delivers no further ticks and never finishes.
        LoginCountDownTimer timer = new LoginCountDownTimer(30000, 1000);
        timer.setCountDownTimerInterface(loginEvent);
        timer.start();
        idle(2500);
        timer.cancel();
        int seen = ticks.size();
        idle(40000);
        assertEquals(seen, ticks.size());
        assertEquals(0, finishes);
    }

    @Test
    public void registerTimerKeepsItsDurationAndRenews() {
        // The second call returns the same timer and it reports 9000 before start, yet within 6 s
        // of idling it finishes once after four or five ticks.
        RegisterCountDownTimer timer = RegisterCountDownTimer.getCountDownTimerInstance(5000);
        assertSame(timer, RegisterCountDownTimer.getCountDownTimerInstance(9000));
        assertEquals(9000, timer.getMillisUntilFinished());
        timer.setCountDownTimerInterface(new RegisterCountDownTimer.CountDownTimerEvent() {
            public void countDownTimeronTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            public void countDownTimeronFinish() {
                finishes++;
            }
        });
        timer.start();
        idle(6000);
        assertEquals(1, finishes);
        assertTrue(ticks.size() >= 4 && ticks.size() <= 5);
        assertNotSame(timer, RegisterCountDownTimer.getCountDownTimerInstance());
    }
}
