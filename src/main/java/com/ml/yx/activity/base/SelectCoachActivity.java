/*
 * A screen whose only member supplies page code 300000 for its stats events.
 */
package com.ml.yx.activity.base;

import com.ml.yx.activity.BaseActivity;

public class SelectCoachActivity extends BaseActivity {

    @Override
    protected String getPageCode() {
        return "300000";
    }
}
