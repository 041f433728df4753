/*
 * A title-less dialog that shows a version offer and routes its two buttons to a listener, which
 * receives the context and the response bean. The update type is fixed at construction. It decides
 * both whether the dialog can be closed and which callback the update button fires.
 */
package com.ml.yx.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ml.yx.R;
import com.ml.yx.activity.BaseActivity;
import com.ml.yx.model.UpdateVersionRespBean;
import com.ml.yx.utils.UpdateUtils;

/**
 * Offers a new version. A forced dialog can't be dismissed and its update button calls onForce;
 * the others' update button calls onUpdate and their cancel button onCancel.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    public interface UpdateDialogListener {
        void onUpdate(Context mContext, UpdateVersionRespBean response);

        void onCancel(Context mContext, UpdateVersionRespBean response);

        void onForce(Context mContext, UpdateVersionRespBean response);
    }

    private final String title;
    private final String msg;
    private final UpdateUtils.UpdateType updateType;
    private final UpdateVersionRespBean response;
    /**
     * Optional; without a listener the buttons only close the dialog.
     */
    private UpdateDialogListener listener;

    public UpdateDialog(BaseActivity activity, String title, String msg, UpdateUtils.UpdateType updateType,
                        UpdateVersionRespBean response) {
        super(activity);
        this.title = title;
        this.msg = msg;
        this.updateType = updateType;
        this.response = response;
    }

    public void setUpdateDialogListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        ((TextView) findViewById(R.id.tv_update_title)).setText(title);
        ((TextView) findViewById(R.id.tv_update_msg)).setText(msg);
        findViewById(R.id.btn_update).setOnClickListener(this);
        View cancel = findViewById(R.id.btn_update_cancel);
        cancel.setOnClickListener(this);
        // A forced offer hides cancel and ignores back presses and outside taps, which leaves the
        // update button as the only way out.
        if (updateType == UpdateUtils.UpdateType.UPDATE_FORCE) {
            setCancelable(false);
            cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any callback, so it closes even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Cancel is checked first; any other click is the update button, whose callback depends on
        // the update type.
        if (v.getId() == R.id.btn_update_cancel) {
            listener.onCancel(getContext(), response);
        } else if (updateType == UpdateUtils.UpdateType.UPDATE_FORCE) {
            listener.onForce(getContext(), response);
        } else {
            listener.onUpdate(getContext(), response);
        }
    }
}
