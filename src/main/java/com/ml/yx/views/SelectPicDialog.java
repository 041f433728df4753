/*
 * Offers three choices, taking a picture, picking a photo or cancelling, and each button calls its
 * matching PhotoSellectListener method and then dismisses the dialog.
 */
package com.ml.yx.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ml.yx.R;

public class SelectPicDialog extends Dialog{

    private Context context;
    private Button takePic;
    private Button photo;
    private Button cancel;
    private PhotoSellectListener listener;

    public interface PhotoSellectListener{
         void onCheckTackPic();
         void onCheckPhoto();
         void onCancel();
    }
    /**
     * listener is called on every click without a null check, so a non-null one is required;
     * themeResId is passed straight to Dialog.
     */
    public SelectPicDialog(Context context, PhotoSellectListener listener, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_dialog_layout);
        takePic = findViewById(R.id.btn_take_pic);
        photo = findViewById(R.id.btn_photo);
        cancel = findViewById(R.id.btn_cancel);
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The callback runs before dismiss, so it still sees the dialog showing.
                 listener.onCheckTackPic();
                 dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 listener.onCheckPhoto();
                 dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button reaches onCancel; no cancel listener is set on the dialog
                // itself.
                listener.onCancel();
                dismiss();
            }
        });
    }
}
