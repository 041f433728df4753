/*
 * Robolectric tests drive CommWebActivity through its WebViewClient and chrome client: the title
 * and URL from the intent extras, tel links, back handling, file picking, the progress bar,
 * full-screen video, the error page, and the Alipay and WeChat payment links. setUp registers
 * ORDER with the backend inherited from AppTestCase, then builds a fresh activity and keeps its
 * WebView. The After hook puts the PayTask status and the WXAPIFactory error code back to the
 * values the tests treat as unpaid. The payment helpers chain: a payment link must first be
 * intercepted and open a PayDialog, and only then is a payment row clicked.
 */
package com.ml.yx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ml.yx.AppTestCase;
import com.ml.yx.R;
import com.ml.yx.views.PayDialog;
import com.ml.yx.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommWebActivityTest extends AppTestCase {
    /**
     * ORDER is registered with the backend and placed in every payment link, and PAID_URL, which
     * carries it, is the page the WebView must load once a payment succeeds.
     */
    private static final String ORDER = "2016123456789";
    private static final String PAID_URL = "https://api.shop-backend.example/Pay/paid?orderNum=" + ORDER;
    private Application app;
    private ActivityController<CommWebActivity> controller;
    private CommWebActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.addOrder(ORDER, 0.01);
        Intent intent = new Intent(app, CommWebActivity.class)
                .putExtra("web_title", "课程").putExtra("web_url", "https://m.app.example/course");
        controller = Robolectric.buildActivity(CommWebActivity.class, intent).setup();
        page = controller.get();
        webView = page.findViewById(R.id.comm_webview);
    }

    @After
    public void resetStandIns() {
        // Runs after every test, so a test that switches a result to success cannot leak that
        // outcome into the next test.
        PayTask.setResultStatus("6001");
        WXAPIFactory.setErrCode(BaseResp.ErrCode.ERR_COMM);
    }

    /**
     * A true result means the activity consumed the URL itself instead of letting the WebView load
     * it.
     */
    private boolean override(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Fails unless the link is intercepted and the newest dialog is a PayDialog, then clicks the
     * given row (the Alipay or WeChat row) and returns the dialog so the caller can read its
     * title.
     */
    private Dialog payLink(String url, int row) {
        assertTrue(override(url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog);
        dialog.findViewById(row).performClick();
        return dialog;
    }

    private void payByWechat() {
        // Clears earlier launches so that the wait below sees only the intent the WeChat payment
        // starts.
        shadowOf(app).clearNextStartedActivities();
        payLink("youxing://youxing?view=payment&price=0.01&direct=x&orderId=" + ORDER, R.id.rl_wxpay);
        // The launch happens asynchronously, so the test polls until it appears; its prepay id
        // must be "wx" plus ORDER, and building WXPayEntryActivity from that intent completes the
        // round trip whose outcome the callers then wait for.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals("wx" + ORDER, callback.getStringExtra("wx_prepay_id"));
        Robolectric.buildActivity(WXPayEntryActivity.class, callback).create();
    }

    @Test
    public void pageShowsTitleLoadsUrlAndHandlesLinksBackAndFiles() {
        assertEquals("课程", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://m.app.example/course", shadowOf(webView).getLastLoadedUrl());

        // A tel link is not loaded but turned into an ACTION_DIAL intent that carries the same
        // URI.
        assertTrue(override("tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // When the WebView has history, back goes back one page in it instead of finishing the
        // activity.
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        final List<Uri> picked = new ArrayList<>();
        CommWebActivity.BaseWebChromeClient chrome = (CommWebActivity.BaseWebChromeClient) shadowOf(webView).getWebChromeClient();
        // Each call starts a chooser; an OK result with data hands the image Uri to the callback,
        // a canceled one hands null, so picked ends as [image, null].
        chrome.openFileChooser((ValueCallback<Uri>) picked::add);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        chrome.openFileChooser((ValueCallback<Uri>) picked::add);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(image, null), picked);

        page.youXinTitleBar.getLeftView().performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressBarFullScreenVideoAndErrorPageBack() {
        CommWebActivity.BaseWebChromeClient chrome = (CommWebActivity.BaseWebChromeClient) shadowOf(webView).getWebChromeClient();
        ProgressBar progress = page.findViewById(R.id.pb_loading);
        // A value below 100 shows the bar with that progress; 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        final boolean[] hidden = {false};
        // Showing a custom view reveals the video container and hides the title bar; back then
        // calls the view's hide callback, restores the WebView and leaves the activity open.
        chrome.onShowCustomView(new View(page), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_fullView).getVisibility());
        assertEquals(View.INVISIBLE, page.youXinTitleBar.getVisibility());
        page.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, page.findViewById(R.id.video_fullView).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(!page.isFinishing());

        // After a load error, back sets RESULT_OK and finishes instead of navigating.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://m.app.example/course");
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayUnpaidToastsAndPaidLoadsTheReturnUrl() {
        // With the default PayTask status, the dialog title shows the link's price, a loading
        // dialog covers the backend request, and the flow ends in the failure toast with the
        // loading dialog closed.
        Dialog pay = payLink("youxing://youxing?view=payment&price=0.01&direct=x&orderId=" + ORDER, R.id.rl_alipay);
        assertEquals("支付0.01元", ((TextView) pay.findViewById(R.id.pay_dialog_title)).getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        runUntil(() -> "支付失败，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ORDER, backend.payRequests.get(0).get("orderNum"));
        assertTrue(!loading.isShowing());
        // The order info logged under the activity's tag, starting with "partner=", must carry
        // ORDER as out_trade_no and the link's price as total_fee.
        String orderInfo = ShadowLog.getLogsForTag("CommWebActivity").stream()
                .filter(log -> log.msg.startsWith("partner=")).findFirst().get().msg;
        assertTrue(orderInfo, orderInfo.contains("out_trade_no=\"" + ORDER + "\"") && orderInfo.contains("total_fee=\"0.01\""));

        // After the status change, the same link ends by loading PAID_URL in the WebView.
        PayTask.setResultStatus("9000");
        payLink("youxing://youxing?view=payment&price=0.01&direct=x&orderId=" + ORDER, R.id.rl_alipay);
        runUntil(() -> PAID_URL.equals(shadowOf(webView).getLastLoadedUrl()));

        // The handler is taken before destroy so that a result message with what 1 can still be
        // delivered afterwards; the test passes as long as handling it throws nothing.
        Handler handler = ReflectionHelpers.getField(page, "mHandler");
        controller.destroy();
        handler.obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wechatNeedsWechatThenReportsUnpaidAndPaid() {
        // Without the com.tencent.mm package installed, the WeChat row only toasts and sends no
        // payment request.
        payLink("youxing://youxing?view=payment&price=0.01&direct=x&orderId=" + ORDER, R.id.rl_wxpay);
        assertEquals("请先安装微信调用组件", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.payRequests.isEmpty());

        // Once that package is present, the first round with the default error code ends in the
        // failure toast and the second, with ERR_OK, loads PAID_URL and shows the success toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        payByWechat();
        runUntil(() -> "支付失败，请重新支付".equals(ShadowToast.getTextOfLatestToast()));

        WXAPIFactory.setErrCode(BaseResp.ErrCode.ERR_OK);
        payByWechat();
        runUntil(() -> PAID_URL.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentLinkWithoutOrderIdPostsThePlaceholder() {
        // A link with no orderId still posts a request, using the placeholder order number
        // asserted below, and the backend's not-found reply is toasted with nothing started.
        payLink("youxing://youxing?view=payment&price=9.9&direct=x", R.id.rl_alipay);
        runUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0000000000000000", backend.payRequests.get(0).get("orderNum"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
