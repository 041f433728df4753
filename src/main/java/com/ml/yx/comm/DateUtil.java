/*
 * Formats epoch milliseconds with the given pattern in the default locale. It builds a fresh
 * SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.ml.yx.comm;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateString(Context context, long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
