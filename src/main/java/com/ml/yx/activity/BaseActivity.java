package com.ml.yx.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ml.yx.useraction.ActionWebService;

import java.util.HashMap;

/**
 * Base of every screen: its page code for the stats server, and one loading dialog.
 */
public abstract class BaseActivity extends Activity {
    /**
     * The value of the v99 event: which flow the user came back from.
     */
    protected String v99_str;
    private ProgressDialog loadingDialog;

    protected abstract String getPageCode();

    /**
     * Sends the event key=value of this page to the stats server.
     */
    public void addActionEvent(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", getPageCode());
        params.put(key, value);
        ActionWebService.requestAction(getApplicationContext(), "http://stats.app.example/action", params);
    }

    public void showLoadingDialog() {
        showLoadingDialog("正在加载中...");
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }
}
