/*
 * Forwards to android.util.Log; String.valueOf turns a null message into the text "null".
 */
package com.ml.yx.comm;

import android.util.Log;

public class BBLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
