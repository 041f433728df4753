/*
 * Checks the server for a newer app version and, depending on the installed version and the
 * caller's UpdateType, shows an UpdateDialog and reports the outcome to an optional
 * UpdateListener. The dialog's listener from getUpdateDialogListener either installs a package
 * that was already downloaded or downloads a new one through AppDownloadManager. Each downloaded
 * or reused package must pass isSignedAsInstalledApp before APPUtil.install is called. Download
 * progress goes through getNotifi, which shares one lazily created notification builder and
 * manager across all downloads. Automatic checks are limited to one per day through a date stored
 * in SharedPreferences.
 */
package com.ml.yx.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ml.yx.R;
import com.ml.yx.YouXinApplication;
import com.ml.yx.activity.BaseActivity;
import com.ml.yx.comm.APPUtil;
import com.ml.yx.comm.BBLog;
import com.ml.yx.comm.DateUtil;
import com.ml.yx.comm.SharedPreferencesUtil;
import com.ml.yx.event.CloseActivityEvent;
import com.ml.yx.manager.AppDownloadManager;
import com.ml.yx.model.UpdateVersionRespBean;
import com.ml.yx.views.UpdateDialog;
import com.ml.yx.web.WebDataLoader;
import com.ml.yx.web.WebRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Function: (更新)
 */
public class UpdateUtils {

    /**
     * 更新回调监听
     */
    public interface UpdateListener {
        /**
         * updateType is the type actually chosen: UPDATE_FORCE when the installed version is at or
         * below mustUpdateVersion, UPDATE_AOTO for an automatic check, and otherwise UPDATE_MANUL.
         * A caller passing UPDATE_FORCE without a forced response is given UPDATE_MANUL, even
         * though no dialog is shown.
         */
        void needUpdate(UpdateVersionRespBean response, UpdateType updateType);

        /**
         * Called only after a successful response shows the installed version is not below
         * currentVersion; a failed response or a network error calls neither method.
         */
        void noNeedUpdate(UpdateVersionRespBean response);
    }

    public enum UpdateType {
        UPDATE_FORCE, // 强制更新
        UPDATE_AOTO, // 自动更新
        UPDATE_MANUL // 手动更新
    }

    private static final String TAG = "UpdateUtils";
    /**
     * Both are created on the first getNotifi call and reused after that.
     */
    private static NotificationManager mNotificationManager;
    private static NotificationCompat.Builder mBuilder;

    /**
     * 当前Dialog弹框情况下更新(没有回调)
     */
    public static void updateVersion(final BaseActivity activity, final UpdateType updateType) {
        updateVersion(activity, updateType, null);
    }

    /**
     * 更新版本号
     */
    public static void updateVersion(final BaseActivity activity, final UpdateType updateType, final UpdateListener updateListener) {
        // The "yyyyMMdd" strings have equal width, so comparing them as strings follows date
        // order, and the default "00000000" lets the first check through. The date is stored
        // before the request is sent, so a failed request still blocks automatic checks until the
        // next day.
        if (updateType == UpdateType.UPDATE_AOTO) {
            String nowDate = DateUtil.getDateString(activity, System.currentTimeMillis(), "yyyyMMdd");
            String spDate = SharedPreferencesUtil.getString("updateUtils_time", "00000000");
            if(nowDate.compareTo(spDate) > 0){
                SharedPreferencesUtil.putString("updateUtils_time", nowDate);
            }else {
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        WebRequest request = new WebRequest("http://api.app.example/account/version/getversion", params, UpdateVersionRespBean.class, new Response.Listener<UpdateVersionRespBean>() {

            @Override
            public void onResponse(UpdateVersionRespBean response) {
                // Called for every type, though only a manual check opens a loading dialog in
                // onStart.
                activity.cancelLoadingDialog();
                BBLog.e(TAG, response.getMsg());
                if (response.isSuccess()) {
                    // Compared part by part as numbers: installed "1.9.0" against "1.10.0" offers
                    // the update. A null currentVersion throws here.
                    if (compareVersion(APPUtil.getVersion(), response.version.currentVersion) < 0) {
                        boolean isForce = false;
                        // 当前版本号小于最新版本号，提示更新，否则显示当前已是最新版本
                        if (compareVersion(APPUtil.getVersion(), response.version.mustUpdateVersion) <= 0)
                            isForce = true;

                        String title = "最新版本" + response.version.currentVersion;
                        UpdateType respUpdateType = UpdateType.UPDATE_MANUL;

                        if (isForce) {
                            UpdateDialog dialog = new UpdateDialog(activity, title, "若不升级将无法正常使用优形", UpdateType.UPDATE_FORCE, response);
                            dialog.setUpdateDialogListener(getUpdateDialogListener());
                            dialog.show();
                            respUpdateType = UpdateType.UPDATE_FORCE;
                        } else if (updateType != UpdateType.UPDATE_FORCE) {
                            String msg = "升级到最新版本？";
                            if (updateType == UpdateType.UPDATE_AOTO) {
                                StringBuilder sb = new StringBuilder();
                                // The update statements are joined with newlines, with no trailing
                                // newline; a null list throws here.
                                for (int i = 0; i < response.version.updateStatement.size(); i++) {
                                    sb.append(response.version.updateStatement.get(i));
                                    if (i < response.version.updateStatement.size() - 1)
                                        sb.append("\n");
                                }
                                msg = sb.toString();
                                respUpdateType = UpdateType.UPDATE_AOTO;
                            }
                            UpdateDialog dialog = new UpdateDialog(activity, title, msg, updateType, response);
                            dialog.setUpdateDialogListener(getUpdateDialogListener());
                            dialog.show();
                        }
                        if (updateListener != null) {
                            updateListener.needUpdate(response, respUpdateType);
                        }
                    } else {
                        if (updateListener != null) {
                            updateListener.noNeedUpdate(response);
                        }
                        // Only a manual check tells the user that the app is already up to date.
                        if (updateType == UpdateType.UPDATE_MANUL) {
                            APPUtil.showToast(YouXinApplication.getInstance(), "当前已是最新版本");
                        }
                    }
                } else {
                    APPUtil.showToast(YouXinApplication.getInstance(), response.getMsg());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BBLog.e(TAG, error.getMessage());
                // Only manual checks open the loading dialog, so only they close it here.
                if (updateType == UpdateType.UPDATE_MANUL)
                    activity.cancelLoadingDialog();
                APPUtil.showToast(YouXinApplication.getInstance(), error.getMessage());
            }
        }) {
            @Override
            protected void onStart() {
                // Showing a dialog on a destroyed activity would fail, so the loading dialog is
                // skipped in that case.
                if (activity.isActivityDestroyed())
                    return;
                if (updateType == UpdateType.UPDATE_MANUL)
                    activity.showLoadingDialog("正在检查更新中");
            }
        };

        // The request runs asynchronously, and the callbacks above fire later.
        WebDataLoader.getInstance(YouXinApplication.getInstance()).startHttpLoader(request);
    }

    /**
     * 逐段比较版本号；各段为不带前导零的数字，位数多的数大，如 "1.9.0" 小于 "1.10.0"
     */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // A part that is missing counts as "0", so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // A longer part is numerically larger, assuming no leading zeros. Only the sign of the
            // result matters. Example: "2" against "2.0.1" matches "2" and then "0", and at the
            // third part "0".compareTo("1") is negative.
            int result = part1.length() != part2.length() ? part1.length() - part2.length() : part1.compareTo(part2);
            if (result != 0)
                return result;
        }
        return 0;
    }

    private static UpdateDialog.UpdateDialogListener getUpdateDialogListener() {
        return new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onUpdate(final Context mContext, final UpdateVersionRespBean response) {
                // 已下载过则直接安装，否则下载新版本
                final String fileName = "mlv" + response.version.currentVersion + ".apk";
                String hasDown = SharedPreferencesUtil.getDownappOk();
                String path = Environment.getExternalStorageDirectory() + "/yx/app/" + fileName;
                // An existing file is reused only when the saved flag equals this exact file name
                // plus "_true", so a new currentVersion always gets a fresh file name.
                if ((fileName + "_true").equals(hasDown)) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (isSignedAsInstalledApp(file.getAbsolutePath())) {
                            APPUtil.install(file.getAbsolutePath());
                            return;
                        }
                        // A file that fails the signature check is deleted and then downloaded
                        // again below.
                        file.delete();
                    }
                }
                AppDownloadManager downloadManager = new AppDownloadManager();
                downloadManager.doDownload(response.version.currentVersionUrl, fileName, new AppDownloadManager.AppDownLoadListener() {
                    @Override
                    public void downloading(int maxSize, int downSize) {
                        // Each progress callback rewrites the same notification.
                        getNotifi(maxSize, downSize);
                    }

                    @Override
                    public void downloadFinished(String filePath) {
                        // Forces the notification to 100% before the package is checked.
                        getNotifi(100, 100);
                        Log.i("handler", "downloadFinished: --->" + filePath);
                        // The package is checked before install; a mismatched file is deleted and
                        // nothing is installed.
                        if (!isSignedAsInstalledApp(filePath)) {
                            BBLog.e(TAG, "downloaded package does not match installed app: " + filePath);
                            new File(filePath).delete();
                            return;
                        }
                        APPUtil.install(filePath);
                    }

                    @Override
                    public void downloadErr(AppDownloadManager.DownErrType type, String url, Exception e) {

                    }
                });

            }

            @Override
            public void onCancel(final Context mContext, final UpdateVersionRespBean response) {
            }

            @Override
            public void onForce(final Context mContext, final UpdateVersionRespBean response) {
                // Starts the same reuse-or-download path, then posts CloseActivityEvent while the
                // download continues in the background.
                onUpdate(mContext, response);
                EventBus.getDefault().post(new CloseActivityEvent(CloseActivityEvent.CloseEventEnum.CLOSE_ACTIVITY));
            }
        };
    }

    /**
     * 安装包的包名与签名须与当前应用一致
     */
    private static boolean isSignedAsInstalledApp(String apkPath) {
        Context context = YouXinApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        // Returns null when the file cannot be parsed as a package, which is treated as a
        // mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The installed app must have at least one signature, and both arrays must be equal
            // element by element and in the same order.
            return own.signatures != null && archive.signatures != null
                    && own.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取mBuilder对像
     */
    public static NotificationCompat.Builder getNotifi(int maxSize, int downloadedSize) {
        // Only the first call builds the builder and looks up NotificationManager; later calls
        // only update the progress.
        if (mBuilder == null) {
            mNotificationManager = (NotificationManager) YouXinApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(YouXinApplication.getInstance());
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(false)
                    .setContentTitle("正在下载优形");
        }
        // maxSize must be nonzero. Example: 512 of 2048 gives 25. This is int arithmetic, so it is
        // correct only while downloadedSize is at most 21474836.
        int progress = (downloadedSize * 100) / maxSize;

        mBuilder.setContentText("进度:" + progress + "%");
        mBuilder.setProgress(100, progress, false);
        // The fixed id 102 makes each call replace the same notification instead of adding a new
        // one.
        mNotificationManager.notify(102, mBuilder.build());// 发出通知
        Log.i(TAG, "downloading: " + Thread.currentThread());
        return mBuilder;
    }
}
