/*
 * Shows the web page named by the launching intent in a WebView, and handles phone links, image
 * uploads, fullscreen video and in-page payments. onCreate runs initView, which applies the
 * settings and attaches the lazily created clients, then initData, which loads the URL, and then
 * registers the payment-result receiver. A payment link caught by BaseWebViewClient opens
 * showPayDialog; the chosen button calls requestWechat or requestAlipay, which fetch signed
 * parameters from the backend and hand them to the payment SDK. Each flow stores payOkUrl from the
 * server reply and loads it into the WebView once success comes back, through the broadcast
 * receiver for WeChat or mHandler for Alipay. Fullscreen video state in customView is shared
 * between BaseWebChromeClient and onBackPressed.
 */
package com.ml.yx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ml.yx.R;
import com.ml.yx.comm.APPUtil;
import com.ml.yx.comm.AlipayUtils;
import com.ml.yx.comm.BBLog;
import com.ml.yx.comm.MyThreadPool;
import com.ml.yx.model.BaseBean;
import com.ml.yx.model.LiveClassPayBean;
import com.ml.yx.model.PayAplipayRespBean;
import com.ml.yx.model.PayResult;
import com.ml.yx.model.PayWechatRespBean;
import com.ml.yx.utils.PayUtil;
import com.ml.yx.views.PayDialog;
import com.ml.yx.web.WebDataLoader;
import com.ml.yx.web.WebRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * 此Activity提供webview载入网页功能及其他基本功能，
 * 需要传入参数，{@link #COMM_WEB_TITLE}表示网页标题，{@link #COMM_WEB_URL}表示需要展示的URL
 * 如果需要包含自己的使用的webview,可以继承本类然后覆盖{@link #initView()}方法来获取webview再进行其他处理
 * 如果需要自己定义WebViewClient和WebChromeClient,可以继承本类然后覆盖getWebChromeClient()和getWebViewClient()方法，
 * <p/>
 * <p/>
 * 1.本类提供上传图片的功能
 * 如果WebViewClient拦截URL，那么开发者需要启动上传图片的类，只需要调用openFile(ValueCallback<Uri> uploadMsg)方法
 * 结果将在onActivityResult返回results
 * 2.需要更改返回逻辑，那么更改{@link #onBackPressed()}方法即可
 */
public class CommWebActivity extends BaseTitleBarActivity {

    /**
     * Package checked with PayUtil.isAppInstalled before a WeChat payment starts, so the SDK is
     * not called when the app is absent.
     */
    private static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
    /**
     * 标识是错误页面，不可以点击回退
     */
    private boolean isError = false;
    /**
     * Listens for the action registered in onCreate and turns the integer extra into a result: 0
     * reloads the page with payOkUrl and shows success, while 1 and 2 show the same retry message.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("buy_class_in_wx_callback")) {
                // A broadcast without the extra yields -10, which matches none of the branches
                // below, so nothing happens.
                int callbackCode = intent.getIntExtra("buy_class_in_wx_callback_code", -10);
                //如果是正在被销毁或者已经被销毁的Activity，就不为其弹Toast和加载
                if (isActivityDestroyed())
                    return;

                if (callbackCode == 0)  //微信支付成功回调
                {   //更新数据
                    // payOkUrl holds the return_url taken from the WeChat order response in
                    // requestWechat before the WeChat app was launched.
                    webView.loadUrl(payOkUrl);

                    Toast.makeText(CommWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if (callbackCode == 1) //微信支付失败回调
                {
                    Toast.makeText(CommWebActivity.this, "支付失败，请重新支付", Toast.LENGTH_SHORT).show();
                } else if (callbackCode == 2)   //微信支付取消回调
                {
                    Toast.makeText(CommWebActivity.this, "支付失败，请重新支付", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private String paySuccessUrl;
    /**
     * Request code shared by openFile and onActivityResult; results carrying any other code are
     * ignored.
     */
    private static final int FILECHOOSER_RESULTCODE = 1001;


    /**
     * Intent extra keys read by initData: the title goes to the title bar and the URL is loaded
     * into the WebView.
     */
    public static final String COMM_WEB_TITLE = "web_title";
    public static final String COMM_WEB_URL = "web_url";

    private ProgressBar pbLoading;
    /**
     * Both client fields are created once by their getters, so hideCustomView reaches the same
     * chrome client instance that stored the fullscreen callback.
     */
    private WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;
    private ValueCallback<Uri> mUploadMessage;


    /**
     * Reset to false at every page start; onPageFinished makes the WebView visible only while this
     * is false.
     */
    private boolean isLoadingViewShouldVis;
    /**
     * Last URL passed through loadUrl; links followed inside the page do not update it.
     */
    protected String url;

    /**
     * 显示网页的控件
     */
    protected WebView webView;

    private static final String TAG = "CommWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);
        initView();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("buy_class_in_wx_callback");
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mBroadcastReceiver, filter);
        youXinTitleBar.getLeftView().setImageResource(R.mipmap.ic_head_xx);
    }

    /**
     * Subclasses overriding this must still assign webView, because initData, the clients and
     * onDestroy all dereference it.
     */
    protected void initView() {
        webView = findViewById(R.id.comm_webview);
        // Settings are applied before the clients are attached and before initData loads anything,
        // so the first request already uses them.
        setWebSetting(webView.getSettings());
        setWebViewClient();
        setWebChromeClient();
        pbLoading = findViewById(R.id.pb_loading);
        pbLoading.setVisibility(View.GONE);
        videoFullLayout = findViewById(R.id.video_fullView);
    }

    protected void initData() {
        String title = getIntent().getStringExtra(COMM_WEB_TITLE);
        // This local shadows the url field; the field is filled by loadUrl through
        // recordCurrWebUrl.
        String url = getIntent().getStringExtra(COMM_WEB_URL);
        setTitleBarTitleText(title);
        webView.requestFocus();
        loadUrl(url);
    }

    /**
     * 默认加载WebChromeClient
     */
    protected void setWebChromeClient() {
        webView.setWebChromeClient(getWebChromeClient());
    }

    /**
     * 设置基本WebChromeClient
     *
     * @return WebChromeClient
     */

    protected WebChromeClient getWebChromeClient() {
        // Lazily created and then reused, so every caller sees the same BaseWebChromeClient unless
        // a subclass returns its own.
        if (mWebChromeClient == null) {
            mWebChromeClient = new BaseWebChromeClient();
        }
        return mWebChromeClient;
    }

    /**
     * 设置视图处理
     */

    protected void setWebViewClient() {
        webView.setWebViewClient(getWebViewClient());
    }

    /**
     * 设置WebViewClient
     *
     * @return WebViewClient
     */

    protected WebViewClient getWebViewClient() {
        if (mWebViewClient == null) {
            mWebViewClient = new BaseWebViewClient();
        }
        return mWebViewClient;
    }

    /**
     * 设置WebSettings
     *
     * @param webSettings
     */

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void setWebSetting(WebSettings webSettings) {
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //开启内部缓存
        webSettings.setAppCacheEnabled(true);
        //自动打开窗口，通过js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView缓存，（自定义缓存时，需要）
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭缓存
        webSettings.setAppCacheEnabled(false);
        //设置触摸缩放控件
        webSettings.setBuiltInZoomControls(false);
        //设置支持缩放
        webSettings.setSupportZoom(false);
        //设置支持DomStorage画
        webSettings.setDomStorageEnabled(true);
        //设置页面大小
        webSettings.setUseWideViewPort(true);
    }

    /**
     * 加载URL
     *
     * @param url
     */
    protected void loadUrl(String url) {
        // Records the URL after starting the load, so the url field tracks only loads started
        // through this method.
        webView.loadUrl(url);
        recordCurrWebUrl(url);
    }

    /**
     * 上传图片
     *
     * @param uploadMsg
     */
    protected void openFile(ValueCallback<Uri> uploadMsg) {
        // The pending callback is kept until onActivityResult answers it; a second call before
        // then replaces it.
        this.mUploadMessage = uploadMsg;
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The chooser offers only image content; its result comes back to onActivityResult under
        // FILECHOOSER_RESULTCODE.
        startActivityForResult(Intent.createChooser(i, "选择文件"), FILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Without a pending callback there is no page waiting for a file, so the result is
            // dropped.
            if (null == mUploadMessage)
                return;
            // A cancelled chooser returns a null intent, which leaves result null here.
            Uri result = intent == null ? null : intent.getData();
            if (result == null) {
                // Falls back to a media-store lookup when the intent carries no direct data Uri.
                result = afterChosePic(intent);
            }
            // A null value is still delivered so the page's pending selection ends, and the field
            // is cleared so each callback is answered only once.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

    /**
     * 选择图片
     *
     * @param data
     */
    protected Uri afterChosePic(Intent data) {
        // Resolves the chosen item to a file Uri through the media store and returns null for a
        // null intent, a failed query, a missing path, an unsupported extension or any exception.
        Uri resultUri = null;
        if (data == null) {
        } else {
            try {
                // The projection requests only the file-path column, which getColumnIndexOrThrow
                // looks up below.
                final String[] proj = {MediaStore.Images.Media.DATA};
                // 好像是android多媒体数据库的封装接口，具体的看Android文档
                Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
                // A null cursor means the media store could not answer the query; the user is told
                // and no file is returned.
                if (cursor == null) {
                    APPUtil.showToast(this, "图库数据源获取失败");
                    return null;
                }
                // 获得用户选择的图片路径所在列的索引值
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                // 最后根据索引值获取图片路径
                String path = cursor.getString(column_index);
                // A row without a stored path cannot become a file Uri, so the user is told and
                // null is returned.
                if (path == null) {
                    APPUtil.showToast(this, "没有读取到你选择的图片数据");
                    return null;
                } else {
                    // 仅支持png或jpg后缀的图片
                    if (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")) {
                        // Only the four exact suffixes pass: "/sdcard/a.JPG" becomes a file Uri,
                        // while "a.jpeg" or "a.Jpg" fall to the toast below and the method returns
                        // null.
                        resultUri = Uri.fromFile(new File(path));
                    } else {
                        APPUtil.showToast(this, "上传的图片仅支持png或jpg格式");
                    }
                }
            } catch (Exception e) {
                // Any failure, such as getColumnIndexOrThrow not finding the column, is logged and
                // turned into a null result instead of reaching the caller.
                e.printStackTrace();
                resultUri = null;
            }
        }
        return resultUri;
    }

    /**
     * Holds the fullscreen video view while it is shown; BaseWebChromeClient sets and clears it,
     * and inCustomView reads it.
     */
    private View customView = null;
    /**
     * Container from the layout that receives the fullscreen view and is shown only while a video
     * is fullscreen.
     */
    private FrameLayout videoFullLayout;


    /**
     * 是否有正在播放的视频
     *
     * @return
     */
    private boolean inCustomView() {
        return (customView != null);
    }

    /**
     * 隐藏视频
     */
    protected void hideCustomView() {
        // Goes through getWebChromeClient so that a subclass's client receives the hide request.
        if (getWebChromeClient() != null) {
            getWebChromeClient().onHideCustomView();
        }
    }

    /**
     * Intercepts phone and payment links and tracks page start, finish and error state for the
     * activity.
     */
    public class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                // tel: links open the dialer with the number filled in, so no call is placed
                // without the user.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("youxing://youxing?view=payment")) {
                    //支付链接，弹出支付对话框
                    showPayDialog(url);
                    // Returning true stops the WebView from trying to load the custom payment
                    // scheme itself.
                    return true;
                }
            }
            // Every other URL, including null, is left to the default handling, which lets the
            // WebView load it.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears the error flag, so a failed page followed by a working one does
            // not keep the back-closes behaviour.
            isLoadingViewShouldVis = false;
            isError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //不需要显示加载视图时显示网页
            if (!isLoadingViewShouldVis) {
                // The WebView is made visible again once loading finishes, unless a loading view
                // is meant to stay on screen.
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Read by onBackPressed so that Back on a failed page closes the activity instead of
            // navigating.
            isError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes every page with a certificate error fail to load instead of
            // continuing.
            handler.cancel();
        }
    }

    /**
     * Handles fullscreen video, the loading progress bar and the file-chooser hooks for the
     * WebView.
     */
    public class BaseWebChromeClient extends WebChromeClient {

        /**
         * Saved so that onHideCustomView can tell the WebView that the fullscreen view is gone.
         */
        private CustomViewCallback customViewCallback = null;

        //播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            //全屏时隐藏网页和标题栏
            webView.setVisibility(View.INVISIBLE);
            youXinTitleBar.setVisibility(View.INVISIBLE);
            // A second fullscreen request while one is already shown is refused at once through
            // its callback, and the stored view is cleared.
            if (customView != null) {
                callback.onCustomViewHidden();
                customView = null;
                return;
            }

            // The video view goes into the dedicated container, and customView marks the
            // fullscreen state for inCustomView.
            videoFullLayout.addView(view);
            customView = view;
            customViewCallback = callback;
            videoFullLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; at 40, for example, a hidden bar is shown and set to 40.
            if (newProgress == 100) {
                pbLoading.setVisibility(View.GONE);
            } else {
                if (View.GONE == pbLoading.getVisibility()) {
                    pbLoading.setVisibility(View.VISIBLE);
                }
                pbLoading.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            //恢复正常显示
            if (customView != null) {
                customView.setVisibility(View.GONE);
                videoFullLayout.removeView(customView);
                customView = null;
                videoFullLayout.setVisibility(View.GONE);
                // Tells the WebView that fullscreen ended so it can return the video to the page.
                customViewCallback.onCustomViewHidden();
                youXinTitleBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        //视频加载时进程loading
        @Override
        public View getVideoLoadingProgressView() {
            // Returns an empty full-size container, so nothing visible is drawn while a video
            // loads.
            FrameLayout frameLayout = new FrameLayout(getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);
            return frameLayout;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFile(uploadMsg);
            return;
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            openFile(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFile(uploadMsg);
        }
    }

    @Override
    public void leftListener(View v) {
        // The title-bar button closes the activity at once, unlike Back, which first walks the web
        // history.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its parent before destroy is called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            // Cleared so that later Alipay results in mHandler skip the page reload.
            webView = null;
        }

        if (mBroadcastReceiver != null) {
            // Unregisters the receiver registered in onCreate.
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Web history wins first, but not during fullscreen: with a video shown, inCustomView
        // skips this branch so the video is hidden, unless the page is in error.
        if (webView != null && webView.canGoBack() && !inCustomView()) {
            webView.goBack();
        } else if (isError) { //如果是错误页面，直接关闭
            // An error page closes the activity and reports RESULT_OK to the caller.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (inCustomView()) {
            // Leaves fullscreen through the chrome client, which restores the page and the title
            // bar.
            hideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    private void recordCurrWebUrl(String url) {
        this.url = url;
    }


    private String goodsNo;
    private PayDialog payDialog;
    private void showPayDialog(String url) {
        Uri uri = Uri.parse(url);
        String price = uri.getQueryParameter("price");
        paySuccessUrl = uri.getQueryParameter("direct");
        goodsNo = getOrderNub(url);
        // A dialog still on screen is cancelled before the new one replaces it, so only one
        // payment dialog is shown.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.cancel();
            payDialog = null;
        }

        // The price is used exactly as it appears in the query: price=9.9 shows "支付9.9元".
        payDialog = new PayDialog(this, "支付" + price + "元");
        payDialog.setWeixinPayListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The listener reads the goodsNo field when clicked, so it uses the order from the
                // latest showPayDialog call.
                startWxAppPay(goodsNo);
                payDialog.cancel();
            }
        });
        payDialog.setZhifubaoPayListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startAliAppPay(goodsNo);
                payDialog.cancel();
            }
        });
        payDialog.show();
    }

    /**
     * Submits the order with the Alipay app type code and, when the reply carries a payment
     * string, runs the blocking PayTask call on a pool thread.
     */
    private void startAliAppPay1(String goodsNo) {
        submitOrder(goodsNo, payTypeEnum.payTypeAliApp.getpayType(), new ISubmitOrderCallBack() {
            @Override
            public void success(LiveClassPayBean response) {
                final String payStr = response.getPayStr();
                if (!TextUtils.isEmpty(payStr)) {
                    BBLog.d("pay", "startAliAppPay: payStr = " + payStr);

                    MyThreadPool.poolExecute(new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(CommWebActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payStr, true);
                            boolean isSuccess = (result != null && result.substring(14, 18).equals("9000"));
                        }
                    });
                }
            }

            @Override
            public void failed(LiveClassPayBean response) {
                BBLog.d("pay", "startAliAppPay: resp msg = " + response.getMsg());
            }
        });
    }

    private void startWxAppPay1(String goodsNo) {
        // Stops with a toast before contacting the server when the WeChat app is not installed.
        if (!PayUtil.isAppInstalled(getApplicationContext(), WEIXIN_PACKAGE_NAME)) {
            Toast.makeText(this, "检测到未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        // Submits the order with the WeChat app type code; a null or unsuccessful reply is
        // ignored.
        submitOrder(goodsNo, payTypeEnum.payTypeWxApp.getpayType(), new ISubmitOrderCallBack() {

            @Override
            public void success(LiveClassPayBean response) {
                if (response == null || !response.isSuccess())
                    return;

                final String payStr = response.getPayStr();
                if (!TextUtils.isEmpty(payStr)) {
                    BBLog.d("pay1", "startWxAppPay: payStr = " + payStr);
                    try {
                        // The payment string must be JSON with the six keys read below; any
                        // missing key throws and is only logged.
                        JSONObject payObject = new JSONObject(payStr);

                        IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
                        PayReq req = new PayReq();
                        req.appId = payObject.getString("appId");
                        req.partnerId = payObject.getString("partnerId");
                        req.prepayId = payObject.getString("prepayId");
                        req.packageValue = payObject.getString("packageValue");
                        req.nonceStr = payObject.getString("nonceStr");
                        req.timeStamp = payObject.getString("timeStamp");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("appid", req.appId);
                        params.put("noncestr", req.nonceStr);
                        params.put("package", req.packageValue);
                        params.put("partnerid", req.partnerId);
                        params.put("prepayid", req.prepayId);
                        params.put("timestamp", req.timeStamp);

                        // The app id is registered before the request is sent to WeChat.
                        msgApi.registerApp(req.appId);
                        msgApi.sendReq(req);
                    } catch (Exception e) {
                        BBLog.d("pay2", "startWxAppPay: json exception = " + e);
                    }
                }
            }

            @Override
            public void failed(LiveClassPayBean response) {
                BBLog.d("pay3", "startWxAppPay: resp msg = " + response.getMsg());
            }
        });

    }

    /**
     * Payment type codes sent as payType: the 10x codes are Alipay and the 20x codes are WeChat,
     * app or scan.
     */
    public enum payTypeEnum {
        payTypeAliApp("101"), //阿里app支付
        payTypeAliScan("102"),//阿里扫码支付
        payTypeWxApp("201"),//微信app支付
        payTypeWxScan("202");//微信扫码支付

        payTypeEnum(String payType) {
            this.payType = payType;
        }

        public String getpayType() {
            return payType;
        }

        private String payType;
    }

    /**
     * Result hooks that submitOrder takes for the outcome of an order request.
     */
    private interface ISubmitOrderCallBack {
        void success(LiveClassPayBean response);

        void failed(LiveClassPayBean response);
    }

    /**
     * Value of what for messages that carry an Alipay result string to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * 支付成功后跳转的URL
     */
    private String payOkUrl = "";

    private void submitOrder(String goodsNo, String payType, ISubmitOrderCallBack callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("goodsNo", goodsNo);
        paramMap.put("payType", payType);
    }

    /**
     * Goes straight to the backend request; unlike WeChat, no app-installed check is made here.
     */
    private void startAliAppPay(String goodsNo) {
        requestAlipay(goodsNo);
    }


    private void startWxAppPay(String goodsNo) {
        // Stops with a toast before any network request when WeChat is missing.
        if (!PayUtil.isAppInstalled(getApplicationContext(), WEIXIN_PACKAGE_NAME)) {
            Toast.makeText(this, "请先安装微信调用组件", Toast.LENGTH_SHORT).show();
            return;
        }

        requestWechat(goodsNo);

    }

    /**
     * Asks the backend to create a WeChat prepay order for goodsNo and launches WeChat with the
     * signed fields from the reply.
     */
    public void requestWechat(final String goodsNo) {

        HashMap<String, String> params = new HashMap<>();
        params.put("orderNum", goodsNo);
        // Backend endpoint that returns the signed WeChat parameters for the order.
        String url = "https://api.shop-backend.example/Pay/AppPay/generatePayNumberForWechat";


        WebRequest request = new WebRequest(url, params,
                PayWechatRespBean.class, new Response.Listener<BaseBean>() {

            @Override
            public void onResponse(BaseBean baseBean) {
                // The loading dialog from onStart is closed before the reply is handled, whether
                // it succeeds or not.
                cancelLoadingDialog();
                BBLog.e(TAG, baseBean.getMsg());
                if (baseBean.isSuccess()) {
                    PayWechatRespBean payWxResp = (PayWechatRespBean) baseBean;
                    //获取支付结果后跳转的页面
                    payOkUrl = payWxResp.data.return_url;
                    // The SDK is registered with the app id from the server reply before the
                    // request is sent.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
                    msgApi.registerApp(payWxResp.data.appid);
                    PayReq req = new PayReq();
                    req.appId = payWxResp.data.appid;
                    req.partnerId = payWxResp.data.partnerid;
                    req.prepayId = payWxResp.data.prepayid;
                    // The package field is a fixed value; all other fields, including the
                    // signature, come from the server reply.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = payWxResp.data.noncestr;
                    req.timeStamp = payWxResp.data.timestamp;
                    req.sign = payWxResp.data.sign;
                    // Launches WeChat; the outcome comes back through the broadcast handled by
                    // mBroadcastReceiver.
                    msgApi.sendReq(req);
                } else {
                    APPUtil.showToast(getApplicationContext(),
                            baseBean.getMsg());
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures close the loading dialog and show the error message.
                BBLog.e(TAG, volleyError.getMessage());
                cancelLoadingDialog();
                APPUtil.showToast(getApplicationContext(),
                        volleyError.getMessage());
            }

            @Override
            public void onStart() {
                // No loading dialog is shown for an activity that is finishing or gone.
                if (isActivityDestroyed())
                    return;

                showLoadingDialog();
            }
        });

        // The request is queued on the shared WebDataLoader, which calls the listener hooks above.
        WebDataLoader.getInstance(getApplicationContext()).startHttpLoader(request);
    }

    public void requestAlipay(String goodsNo) {

        HashMap<String, String> params = new HashMap<>();
        params.put("orderNum", goodsNo);
        String url = "https://api.shop-backend.example/Pay/AppPay/generatePayNumberForAlipay";


        WebRequest request = new WebRequest(url, params,
                PayAplipayRespBean.class, new Response.Listener<BaseBean>() {

            @Override
            public void onResponse(BaseBean baseBean) {
                cancelLoadingDialog();
                BBLog.e(TAG, baseBean.getMsg());
                if (baseBean.isSuccess()) {
                    final PayAplipayRespBean payAlipayResp = (PayAplipayRespBean) baseBean;
                    //获取支付结果后跳转的页面
                    payOkUrl = payAlipayResp.data.return_url;
                    // PayTask.pay blocks until the Alipay flow returns, so it runs on a pool
                    // thread rather than the UI thread.
                    MyThreadPool.poolExecute(new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(CommWebActivity.this);
                            // 调用支付接口，获取支付结果
                            String requestStr = AlipayUtils.getOrderInfo(payAlipayResp);
                            Log.i(TAG, requestStr);
                            String result = alipay.pay(requestStr, true);

                            // The raw result is posted to mHandler so it is handled on the thread
                            // that created the handler.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else {
                    APPUtil.showToast(getApplicationContext(),
                            baseBean.getMsg());
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BBLog.e(TAG, volleyError.getMessage());
                cancelLoadingDialog();
                APPUtil.showToast(getApplicationContext(),
                        volleyError.getMessage());
            }

            @Override
            public void onStart() {
                if (isActivityDestroyed())
                    return;

                showLoadingDialog();
            }
        });

        WebDataLoader.getInstance(getApplicationContext()).startHttpLoader(request);
    }

    /**
     * Created during construction on the UI thread, so results posted from the pool thread touch
     * the WebView and Toasts there.
     */
    private  Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // webView is null after onDestroy, and the success reload is then skipped.
                        if (webView != null)
                            webView.loadUrl(payOkUrl);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // "8000" means the result is still being confirmed, so the page is not
                            // advanced and only a notice is shown.
                            Toast.makeText(CommWebActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(CommWebActivity.this, "支付失败，请重新支付", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private String getOrderNub(String url) {
        // Takes the digits after "orderId=": "orderId=1234567890" gives "1234567890", and for a
        // 25-digit run only the first 20 digits are kept.
        Pattern pattern = Pattern.compile("orderId=\\d{10,20}");
        Matcher matcher = pattern.matcher(url);
        // Returned unchanged when no match is found, for example when the order id has fewer than
        // 10 digits.
        String orderid = "0000000000000000";
        if (matcher.find()) {
            orderid = matcher.group().replace("orderId=", "");
        }
        return orderid;
    }
}
