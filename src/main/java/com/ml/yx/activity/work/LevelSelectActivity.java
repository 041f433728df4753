/*
 * A screen whose only member supplies page code 400000 for its stats events.
 */
package com.ml.yx.activity.work;

import com.ml.yx.activity.BaseActivity;

public class LevelSelectActivity extends BaseActivity {

    @Override
    protected String getPageCode() {
        return "400000";
    }
}
