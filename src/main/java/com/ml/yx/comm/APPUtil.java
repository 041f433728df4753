/*
 * Static helpers over the Android platform for toasts, the version name, the device model, apk
 * install and free storage. Several of them reach the context through
 * YouXinApplication.getInstance.
 */
package com.ml.yx.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.ml.yx.YouXinApplication;

import java.io.File;

public class APPUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The installed versionName, for example "1.0.0".
     */
    public static String getVersion() {
        // The Application must already be created; before its onCreate this is null.
        Context context = YouXinApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string, not null, when the package can't be found.
            return "";
        }
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * Hands the apk to the package installer.
     */
    public static void install(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // The intent is started from the application context, which has no activity task of its
        // own, so this flag is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        YouXinApplication.getInstance().startActivity(intent);
    }

    /**
     * Free bytes on external storage.
     */
    public static long getAvailableExternalMemorySize() {
        // Counts the bytes available to this app on the primary external storage volume.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
