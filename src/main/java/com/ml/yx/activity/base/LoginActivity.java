/*
 * A screen whose only member supplies page code 200000 for its stats events.
 */
package com.ml.yx.activity.base;

import com.ml.yx.activity.BaseActivity;

public class LoginActivity extends BaseActivity {

    @Override
    protected String getPageCode() {
        return "200000";
    }
}
