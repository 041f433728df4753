/*
 * Relays a payment callback: the SDK parses the launch intent and calls onResp, which broadcasts
 * the result and closes the screen, so the screen never shows content.
 */
package com.ml.yx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen back with the payment's result; it broadcasts
 * "buy_class_in_wx_callback" with code 0 (paid), 1 (failed) or 2 (cancelled), and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback when the existing activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int code = 1;
        // Any code other than success or user cancel, including unknown ones, maps to 1.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = 0;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            code = 2;
        }
        Intent intent = new Intent("buy_class_in_wx_callback");
        intent.putExtra("buy_class_in_wx_callback_code", code);
        sendBroadcast(intent);
        finish();
    }
}
