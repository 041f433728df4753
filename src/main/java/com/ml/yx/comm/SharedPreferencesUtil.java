/*
 * Reads and writes keys of one private preferences file, fetched anew from the Application
 * instance on each call. Any use therefore needs the Application to be created already.
 */
package com.ml.yx.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.ml.yx.YouXinApplication;

/**
 * The application's one preferences file.
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "youxin";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_COMPLETED = "user_completed";
    public static final String RESTART_INTO_LOGIN = "restart_into_login";
    private static final String DOWNAPP_OK = "downapp_ok";

    private static SharedPreferences getPreferences() {
        return YouXinApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read from memory at
        // once.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getUserToken() {
        // Gives null when no token has been stored.
        return getString(USER_TOKEN, null);
    }

    public static boolean getUserCompleted() {
        // Both boolean flags read false when their key was never stored.
        return getPreferences().getBoolean(USER_COMPLETED, false);
    }

    public static boolean getRestartIntoLogin() {
        return getPreferences().getBoolean(RESTART_INTO_LOGIN, false);
    }

    public static String getDownappOk() {
        // Gives null until setDownappOk stores a value.
        return getString(DOWNAPP_OK, null);
    }

    public static void setDownappOk(String value) {
        putString(DOWNAPP_OK, value);
    }
}
