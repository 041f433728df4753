package com.ml.yx.activity;

import android.view.View;

import com.ml.yx.R;
import com.ml.yx.views.YouXinTitleBar;

/**
 * A screen whose layout holds the title bar (id title_bar); tapping its left view calls
 * leftListener.
 */
public abstract class BaseTitleBarActivity extends BaseActivity {
    protected YouXinTitleBar youXinTitleBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        youXinTitleBar = findViewById(R.id.title_bar);
        youXinTitleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftListener(v);
            }
        });
    }

    public void setTitleBarTitleText(String title) {
        youXinTitleBar.setTitleText(title);
    }

    public void leftListener(View v) {
        finish();
    }
}
