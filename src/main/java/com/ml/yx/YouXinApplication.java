/*
 * Holds the running Application in a static field for code that has no context, and loads the
 * saved request token at start-up.
 */
package com.ml.yx;

import android.app.Application;

import com.ml.yx.comm.SharedPreferencesUtil;
import com.ml.yx.web.WebRequest;

public class YouXinApplication extends Application {
    private static YouXinApplication instance;

    /**
     * The coach's voice: male when true, else female.
     */
    public boolean isMaleCoach;

    public static YouXinApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must follow the assignment above, because the preferences read goes through
        // getInstance.
        WebRequest.userToken = SharedPreferencesUtil.getUserToken();
    }
}
