/*
 * A compound view that inflates its own layout and exposes the left image and the title text to
 * the hosting screen.
 */
package com.ml.yx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ml.yx.R;

/**
 * The screens' title bar: a left image and the title.
 */
public class YouXinTitleBar extends FrameLayout {
    private final ImageView leftView;
    private final TextView titleView;

    /**
     * This is the constructor that layout inflation calls when the bar appears in XML.
     */
    public YouXinTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's children directly to the bar, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        leftView = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title);
    }

    public ImageView getLeftView() {
        return leftView;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
