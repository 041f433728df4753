package com.ml.yx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.ml.yx.AppTestCase;
import com.ml.yx.R;
import com.ml.yx.activity.base.LoginActivity;
import com.ml.yx.activity.base.SelectCoachActivity;
import com.ml.yx.activity.work.LevelSelectActivity;
import com.ml.yx.comm.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest extends AppTestCase {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.setVersion("1.0.0", "0.0.0", Collections.<String>emptyList(), null);
        backend.actions.clear();
    }

    private GuideActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    private GuideActivity startGranted() {
        return start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean buttonsShown(GuideActivity guide) {
        return guide.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE;
    }

    private boolean sent(String path, String key, String value) {
        for (java.util.Map<String, String> action : backend.actions) {
            if (path.equals(action.get("path")) && (key == null || value.equals(action.get(key)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startUpWithoutTokenShowsTheButtons() {
        GuideActivity guide = startGranted();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.logo_layout).getVisibility());
        assertFalse(buttonsShown(guide));
        runUntil(() -> buttonsShown(guide));
        assertTrue(sent("/boot", null, null));
        assertEquals(View.GONE, guide.findViewById(R.id.logo_layout).getVisibility());
        assertFalse(guide.isFinishing());
    }

    @Test
    public void startUpWithTokenRoutesOnTheCompletedFlag() {
        SharedPreferencesUtil.putString(SharedPreferencesUtil.USER_TOKEN, "token-1");
        GuideActivity guide = startGranted();
        runUntil(guide::isFinishing);
        assertEquals(SelectCoachActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        app.getSharedPreferences(SharedPreferencesUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SharedPreferencesUtil.USER_COMPLETED, true).commit();
        GuideActivity again = startGranted();
        runUntil(again::isFinishing);
        assertEquals(LevelSelectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStorageStopsStartUp() throws Exception {
        GuideActivity guide = start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        guide.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您木有全部授权哦", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(buttonsShown(guide));
        assertTrue(backend.actions.isEmpty());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
