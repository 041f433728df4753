/*
 * Drives CountdownView on Robolectric's paused main looper and checks three traces it leaves: the
 * background images of its tv_text view, the audio clips handed to MediaPlayer, and the order of
 * the listener callbacks. setUp hooks ShadowMediaPlayer so that each data source is recorded.
 * start begins a countdown with a recording listener, and run advances time in 50 ms steps,
 * sampling the image after each step. The three lists are fields filled by every start and run
 * within one test, so later assertions also see earlier entries.
 */
package com.ml.yx.views;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ml.yx.R;
import com.ml.yx.YouXinApplication;
import com.ml.yx.activity.base.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {
    private final List<DataSource> played = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final List<Integer> images = new ArrayList<>();
    private CountdownView view;

    @Before
    public void setUp() {
        // The provider sees each data source a MediaPlayer loads. MediaInfo(100, 0) gives every
        // clip a 100 ms length and no preparation delay, so a 6000 ms run leaves room for all
        // clips to finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        view = new CountdownView(Robolectric.setupActivity(LoginActivity.class), Robolectric.buildAttributeSet().build());
    }

    /**
     * Advances the main looper in 50 ms slices and samples the resource id that tv_text's
     * background was created from after each slice.
     */
    private void run(long millis) {
        TextView text = view.findViewById(R.id.tv_text);
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int image = shadowOf(text.getBackground()).getCreatedFromResId();
            // Only a change of background is recorded, so samples 3, 3, 2, 2, 1 give [3, 2, 1],
            // and a restart that shows the same image again adds nothing.
            if (images.isEmpty() || images.get(images.size() - 1) != image) {
                images.add(image);
            }
        }
    }

    private void start(int count) {
        view.startMyAnimotion(count, new CountdownView.AnimationEndListener() {
            public void endAnimation() {
                calls.add("end");
            }

            public void startAnimation() {
                calls.add("start");
            }

            public void startVolume() {
                calls.add("startVolume");
            }

            public void stopVolume() {
                calls.add("stopVolume");
            }
        });
    }

    /**
     * Builds the android.resource URI of a raw clip so that it compares equal to the DataSource
     * the player was given.
     */
    private static DataSource clip(int rawId) {
        return DataSource.toDataSource("android.resource://com.ml.yx/" + rawId);
    }

    @Test
    public void countsThreeTwoOneGoInTheCoachsVoice() {
        YouXinApplication.getInstance().isMaleCoach = true;
        start(3);
        run(6000);
        assertEquals(asList(R.mipmap.ic_countdown_3, R.mipmap.ic_countdown_2, R.mipmap.ic_countdown_1, R.mipmap.ic_countdown_go), images);
        // The volume callbacks come once per countdown, not once per clip, and both fall between
        // start and end.
        assertEquals(asList("start", "startVolume", "stopVolume", "end"), calls);
        assertEquals(asList(clip(R.raw.countdow_male_3), clip(R.raw.countdow_male_2), clip(R.raw.countdow_male_1),
                clip(R.raw.countdow_male_go)), played);
    }

    @Test
    public void countsFromTheCountAskedForAtMostThree() {
        // A second start(2) 300 ms into a running countdown is expected to leave a single run: one
        // start callback, three clips and one image sequence.
        start(2);
        run(300);
        start(2);
        run(6000);
        assertEquals(asList(R.mipmap.ic_countdown_2, R.mipmap.ic_countdown_1, R.mipmap.ic_countdown_go), images);
        // This test leaves isMaleCoach unset and expects the female clips.
        assertEquals(asList(clip(R.raw.countdow_female_2), clip(R.raw.countdow_female_1), clip(R.raw.countdow_female_go)), played);
        assertEquals(asList("start", "startVolume", "stopVolume", "end"), calls);
        // A count of 5 is capped at 3: the fourth recorded image is the 3 that follows go, and the
        // clip total grows from 3 to 7 (3, 2, 1, go).
        start(5);
        run(6000);
        assertEquals(R.mipmap.ic_countdown_3, (int) images.get(3));
        assertEquals(7, played.size());
    }

    @Test
    public void stopAudioEndsTheRunAndANewOneStarts() {
        start(3);
        run(300);
        // stopAudio 300 ms in ends the run: no image after 3, no clip after the first and no end
        // callback. A fresh start afterwards still runs to its end.
        view.stopAudio();
        run(6000);
        assertEquals(asList(R.mipmap.ic_countdown_3), images);
        assertEquals(asList(clip(R.raw.countdow_female_3)), played);
        assertTrue(!calls.contains("end"));
        start(3);
        run(6000);
        assertEquals("end", calls.get(calls.size() - 1));
    }
}
