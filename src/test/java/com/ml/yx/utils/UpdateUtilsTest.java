/*
 * Robolectric tests exercise UpdateUtils and AppDownloadManager: automatic and manual version
 * checks against the backend, their dialogs and toasts, failed downloads, and the forced update
 * that downloads an apk under external storage and installs it only when the archive matches the
 * app. setUp hosts dialogs in a LoginActivity and gives the app the signature OWN; apkAt decides
 * what the package manager reports for a downloaded file. The listener turns each check result
 * into a string in outcomes, and the tests wait on its size.
 */
package com.ml.yx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ml.yx.AppTestCase;
import com.ml.yx.R;
import com.ml.yx.activity.BaseActivity;
import com.ml.yx.activity.GuideActivity;
import com.ml.yx.activity.base.LoginActivity;
import com.ml.yx.comm.SharedPreferencesUtil;
import com.ml.yx.manager.AppDownloadManager;
import com.ml.yx.model.UpdateVersionRespBean;
import com.ml.yx.views.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest extends AppTestCase {
    /**
     * Archives reported with this same signature and the app's package name count as matching.
     */
    private static final Signature OWN = new Signature("30820122");
    private Application app;
    private BaseActivity activity;
    private final List<String> outcomes = new ArrayList<>();
    private final UpdateUtils.UpdateListener listener = new UpdateUtils.UpdateListener() {
        @Override
        public void needUpdate(UpdateVersionRespBean response, UpdateUtils.UpdateType updateType) {
            outcomes.add("need " + updateType);
        }

        @Override
        public void noNeedUpdate(UpdateVersionRespBean response) {
            outcomes.add("none");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(LoginActivity.class);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OWN};
    }

    /** Tells the host what the apk at path is, as Android would read it from the file. */
    private void apkAt(String path, String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, info);
    }

    @Test
    public void autoCheckShowsTheNotesOnceADay() throws Exception {
        // An automatic check shows the update notes joined by newlines and tells the listener an
        // update is needed.
        backend.setVersion("2.0.0", "0.0.0", Arrays.asList("新课程", "修复问题"), null);
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_AOTO, listener);
        runUntil(() -> outcomes.size() == 1);
        assertEquals("need UPDATE_AOTO", outcomes.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新课程\n修复问题", ((TextView) dialog.findViewById(R.id.tv_update_msg)).getText().toString());

        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_AOTO, listener);
        // The sleep gives a second same-day automatic check time to run, yet no outcome is added;
        // an older stored updateUtils_time lets the next check through.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, outcomes.size());

        SharedPreferencesUtil.putString("updateUtils_time", "20000101");
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_AOTO, listener);
        runUntil(() -> outcomes.size() == 2);
    }

    @Test
    public void manualCheckShowsProgressThenSaysUpToDate() {
        // A manual check shows a progress dialog during the request, closes it, toasts that the
        // app is up to date and reports none.
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL, listener);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        runUntil(() -> outcomes.size() == 1);
        assertEquals("none", outcomes.get(0));
        assertFalse(progress.isShowing());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // With the app at 1.9.0 and both versions at 1.10.0 the check forces an update, so
        // versions are compared by number parts, not as text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        backend.setVersion("1.10.0", "1.10.0", Collections.<String>emptyList(), null);
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL, listener);
        runUntil(() -> outcomes.size() == 2);
        assertEquals("need UPDATE_FORCE", outcomes.get(1));
    }

    @Test
    public void failedManualCheckClosesProgressAndToastsTheError() {
        // With the backend stopped, the progress dialog still closes and the toast shows the
        // connection error.
        backend.stop();
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL, listener);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
    }

    @Test
    public void failedDownloadIsReported() {
        List<AppDownloadManager.DownErrType> errors = new CopyOnWriteArrayList<>();
        AppDownloadManager.AppDownLoadListener failed = new AppDownloadManager.AppDownLoadListener() {
            public void downloadFinished(String filePath) {
            }

            public void downloadErr(AppDownloadManager.DownErrType type, String msg, Exception e) {
                errors.add(type);
            }

            public void downloading(int maxSize, int downloadedSize) {
            }
        };
        // A missing file and a malformed URL each report one ERR through downloadErr.
        new AppDownloadManager().doDownload("http://api.app.example/download/none.apk", "none.apk", failed);
        runUntil(() -> errors.size() == 1);
        new AppDownloadManager().doDownload("no url", "none.apk", failed);
        runUntil(() -> errors.size() == 2);
        assertEquals(Arrays.asList(AppDownloadManager.DownErrType.ERR, AppDownloadManager.DownErrType.ERR), errors);
    }

    @Test
    public void forcedUpdateDownloadsInstallsAndClosesTheGuide() throws Exception {
        // A seeded Random gives the same 150001 bytes on every run; the archive is declared as
        // matching before the guide's forced update is accepted.
        byte[] apk = new byte[150001];
        new Random(7).nextBytes(apk);
        backend.setVersion("2.0.0", "1.0.0", Collections.<String>emptyList(), apk);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        File file = new File(Environment.getExternalStorageDirectory() + "/yx/app/mlv2.0.0.apk");
        apkAt(file.getPath(), app.getPackageName(), OWN);

        // Clicking update finishes the guide at once; when the stored download flag reads the file
        // name plus "_true", the file holds the served bytes, notification 102 shows progress 100,
        // and an ACTION_VIEW intent installs the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertTrue(guide.isFinishing());
        runUntil(() -> "mlv2.0.0.apk_true".equals(SharedPreferencesUtil.getDownappOk()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(100, shadowOf(manager).getNotification(102).extras.getInt(Notification.EXTRA_PROGRESS));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());

        // a finished download is reused while it matches, and deleted and fetched again when it doesn't
        shadowOf(app).clearNextStartedActivities();
        // With no bytes served, a manual check reuses the existing matching file and installs it
        // straight away.
        backend.setVersion("2.0.0", "1.0.0", Collections.<String>emptyList(), null);
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());

        // Once the archive reports a different signature, the downloaded file ends up deleted and
        // no install is started.
        apkAt(file.getPath(), app.getPackageName(), new Signature("0badc0de"));
        backend.setVersion("2.0.0", "1.0.0", Collections.<String>emptyList(), apk);
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL);
        // Waits for a showing UpdateDialog because an earlier one can still be the latest dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        runUntil(() -> "mlv2.0.0.apk_true".equals(SharedPreferencesUtil.getDownappOk()));
        assertFalse(file.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mismatchedDownloadIsDeletedNotInstalled() throws Exception {
        // A different package name with OWN also ends with the file deleted and no install
        // started.
        backend.setVersion("2.1.0", "0.0.0", Collections.<String>emptyList(), new byte[5000]);
        File file = new File(Environment.getExternalStorageDirectory() + "/yx/app/mlv2.1.0.apk");
        apkAt(file.getPath(), "com.other.app", OWN);
        UpdateUtils.updateVersion(activity, UpdateUtils.UpdateType.UPDATE_MANUL);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        runUntil(() -> "mlv2.1.0.apk_true".equals(SharedPreferencesUtil.getDownappOk()));
        assertFalse(file.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
