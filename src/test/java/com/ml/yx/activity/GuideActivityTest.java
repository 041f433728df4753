/*
 * Robolectric tests run GuideActivity's start-up: permission checks, the version check, the boot
 * report, routing by the stored token and completed flag, the channel logo, the two buttons, the
 * start_work broadcast and the close event. setUp serves a version that needs no update and clears
 * backend.actions, the record of reports that sent searches. Each test builds its own activity
 * through start, which grants the given permissions first so the activity sees them when it is
 * created. Waits use runUntil from AppTestCase, because start-up work finishes asynchronously.
 */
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
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.app.Activity;
import android.app.Dialog;

import com.ml.yx.event.CloseActivityEvent;
import com.ml.yx.views.UpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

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
        // The latest version is 1.0.0 and the minimum 0.0.0, which the tests here treat as no
        // update, so start-up goes on to the buttons.
        backend.setVersion("1.0.0", "0.0.0", Collections.<String>emptyList(), null);
        backend.actions.clear();
    }

    /**
     * Permissions are granted before setup because the activity checks them while it is being
     * created.
     */
    private GuideActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    /**
     * These are the three permissions start-up needs; refusedStorageStopsStartUp leaves out the
     * storage one to show what happens.
     */
    private GuideActivity startGranted() {
        return start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean buttonsShown(GuideActivity guide) {
        return guide.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Matches on path alone when key is null; otherwise the action's value under key must equal
     * value, so value must be non-null whenever key is.
     */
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
        // Without a token, the logo shows first; after the boot report the logo is gone, the
        // buttons appear and the activity stays open.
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
        // With a token the guide finishes and opens SelectCoachActivity; once USER_COMPLETED is
        // true in the same preferences file, it opens LevelSelectActivity instead.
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
        // Without storage permission, start-up requests READ_EXTERNAL_STORAGE first.
        GuideActivity guide = start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // An empty result and then a denial both reach the handler; two toasts are shown in all,
        // the latest being the not-all-granted message.
        guide.onRequestPermissionsResult(103, new String[0], new int[0]);
        guide.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您木有全部授权哦", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // The sleep and three idle seconds give any background start-up work time to run, yet no
        // buttons appear, nothing is reported, and the permission request is the only intent
        // started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(buttonsShown(guide));
        assertTrue(backend.actions.isEmpty());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(guide).getNextStartedActivity().getAction());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateStopsStartUpAndOptionalGoesOn() {
        // A minimum of 1.0.0 forces the update: an UpdateDialog titled with the latest version
        // shows, its cancel button is hidden, and the buttons never appear.
        backend.setVersion("2.0.0", "1.0.0", Collections.<String>emptyList(), null);
        GuideActivity guide = startGranted();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("最新版本2.0.0", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(buttonsShown(guide));

        // Reset so the null check below sees only dialogs from the second start; with a minimum of
        // 0.9.0, start-up shows the buttons and no dialog.
        ShadowDialog.reset();
        backend.setVersion("2.0.0", "0.9.0", Collections.<String>emptyList(), null);
        GuideActivity optional = startGranted();
        runUntil(() -> buttonsShown(optional));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelPicksTheLogo() throws Exception {
        // The channel from the shipped metadata gives the logo_baidu image; setting CHANNEL to
        // "other" hides the logo entirely.
        ImageView logo = startGranted().findViewById(R.id.logo_layout);
        assertEquals(R.mipmap.logo_baidu, shadowOf(logo.getDrawable()).getCreatedFromResId());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "other");
        assertEquals(View.GONE, startGranted().findViewById(R.id.logo_layout).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAndStartWorkClosesTheGuide() {
        GuideActivity guide = startGranted();
        // The start button opens SelectCoachActivity and login opens LoginActivity; the clicks are
        // reported as /action entries with v1=1, v2=1 and page=100000.
        guide.findViewById(R.id.btn_start).performClick();
        Intent start = shadowOf(guide).getNextStartedActivity();
        assertEquals(SelectCoachActivity.class.getName(), start.getComponent().getClassName());
        guide.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        runUntil(() -> sent("/action", "v1", "1") && sent("/action", "v2", "1"));
        assertTrue(sent("/action", "page", "100000"));

        // When the start screen returns OK, a start_work broadcast reports v99=2 and finishes the
        // guide; when the login screen returns, it reports v99=3, so the value follows which
        // screen returned.
        shadowOf(guide).receiveResult(start, Activity.RESULT_OK, null);
        app.sendBroadcast(new Intent("start_work"));
        runUntil(() -> sent("/action", "v99", "2"));
        assertTrue(guide.isFinishing());

        GuideActivity again = startGranted();
        again.findViewById(R.id.tv_login).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, null);
        app.sendBroadcast(new Intent("start_work"));
        runUntil(() -> sent("/action", "v99", "3"));
    }

    @Test
    public void restartShowsButtonsAndCloseEventFinishes() {
        // After a stop and restart the buttons show at once, and a CLOSE_ACTIVITY event on the
        // default EventBus finishes the guide.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        controller.pause().stop().restart();
        assertTrue(buttonsShown(controller.get()));
        EventBus.getDefault().post(new CloseActivityEvent(CloseActivityEvent.CloseEventEnum.CLOSE_ACTIVITY));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void handleHomeRestartsIntoLoginOnEveryApi() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 and restored in finally so other tests see the real value; with
        // RESTART_INTO_LOGIN set, start-up opens LoginActivity and still sends the boot report.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            app.getSharedPreferences(SharedPreferencesUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(SharedPreferencesUtil.RESTART_INTO_LOGIN, true).commit();
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            runUntil(() -> sent("/boot", null, null));

            // When the guide is opened with "from" set to LevelSelectActivity, it shows the
            // buttons instead.
            Intent fromApp = new Intent(app, GuideActivity.class).putExtra("from", "LevelSelectActivity");
            GuideActivity opened = Robolectric.buildActivity(GuideActivity.class, fromApp).setup().get();
            runUntil(() -> buttonsShown(opened));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With the real API level restored and the flag still set, start-up again opens
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(startGranted()).getNextStartedActivity().getComponent().getClassName());
    }
}
