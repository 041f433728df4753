/*
 * Reads the app's own package data and the device's Android id. Failed package lookups give null
 * or 0 instead of throwing.
 */
package com.ml.yx.comm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppInfoUtils {

    /**
     * The channel named by the manifest's meta-data CHANNEL, or null.
     */
    public static String getChannelByMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and getString also gives
            // null when CHANNEL is absent.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives 0 when the package lookup fails, so callers always get a number.
            return 0;
        }
    }

    /**
     * The device's Android id, which needs no permission.
     */
    public static String getMobileDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
