/*
 * Shows a bottom-anchored dialog with a title, two payment rows and a cancel button. onCreate sets
 * up the window with no title, a transparent background and full width at the bottom, then wires
 * all three click targets to onClick. onClick hands the rl_alipay row to zhifubaoPayListener with
 * which 0 and the rl_wxpay row to weixinPayListener with which 1. A row with no listener just
 * dismisses the dialog.
 */
package com.ml.yx.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ml.yx.R;

public class PayDialog extends Dialog implements View.OnClickListener {
    private String title;
    private DialogInterface.OnClickListener zhifubaoPayListener;
    private DialogInterface.OnClickListener weixinPayListener;
    private TextView zhifubaoPayView;
    private TextView weixinPayView;
    private  TextView cancelButton;

    /**
     * The title is only stored here and is applied to pay_dialog_title in onCreate.
     */
    public PayDialog(Activity context, String title) {
        super(context,R.style.BottomUpDialog);//dialog主题
        this.title = title;
    }

    /**
     * Once a listener is set, its row no longer dismisses the dialog by itself; the listener
     * decides.
     */
    public void setWeixinPayListener(DialogInterface.OnClickListener weixinPayListener) {
        this.weixinPayListener = weixinPayListener;
    }

    public void setZhifubaoPayListener(DialogInterface.OnClickListener zhifubaoPayListener) {
        this.zhifubaoPayListener = zhifubaoPayListener;
    }

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, since Android accepts window features only until
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes first so that only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pay_dialog,null);
        setContentView(rootView);
        ((TextView) findViewById(R.id.pay_dialog_title)).setText(title);
        weixinPayView = findViewById(R.id.pay_dialog_weixin);
        zhifubaoPayView = findViewById(R.id.pay_dialog_zhifubao);
        cancelButton = findViewById(R.id.pay_dialog_cancel);
        cancelButton.setOnClickListener(this);
        // Clicks are taken on the rl_alipay and rl_wxpay rows, not on the text views found above.
        findViewById(R.id.rl_alipay).setOnClickListener(this);
        findViewById(R.id.rl_wxpay).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_alipay:
                if(zhifubaoPayListener != null){
                    // The dialog stays open here; the listener receives this dialog and may
                    // dismiss it.
                    zhifubaoPayListener.onClick(this,0);
                }else{
                    dismiss();
                }
                break;
            case R.id.rl_wxpay:
                if(weixinPayListener != null){
                    weixinPayListener.onClick(this,1);
                }else{
                    dismiss();
                }
                break;
            case R.id.pay_dialog_cancel:
                dismiss();
                break;
        }
    }
}
