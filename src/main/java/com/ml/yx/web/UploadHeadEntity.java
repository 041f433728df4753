/*
 * Uploads a JPEG avatar as a multipart/form-data request and hands the server's reply to a
 * callback on the UI thread. send shows a progress dialog and runs upload on a new thread, storing
 * the reply in resp. It then dismisses the dialog and calls the listener from the activity's UI
 * thread. upload first writes the signed common fields through paramsAllSet, then the image part
 * and the closing boundary, then reads the response. The context must be an Activity, because send
 * casts it to post back to the UI thread.
 */
package com.ml.yx.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.ml.yx.comm.APPUtil;
import com.ml.yx.comm.AppInfoUtils;
import com.ml.yx.comm.EnCodeUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadHeadEntity {

    private static final String TAG = "UploadHeadEntity";

    private Context context;
    private byte[] bytes;
    private HeadImgListener listener;
    /**
     * Written by the worker thread in send and read by the UI-thread callback that follows it.
     */
    private String resp;
    private String fileName;
    private String url;

    public UploadHeadEntity(Context ctx, byte[] bytes, String name, HeadImgListener listener) {
        context = ctx;
        this.bytes = bytes;
        this.listener = listener;
        this.fileName = name;
    }

    /**
     * 发送数据
     *
     */
    public void send() {
        // Indeterminate and cancelable: cancelling only hides the dialog, and the upload thread
        // keeps running.
        final ProgressDialog pd = ProgressDialog.show(context, null, "正在上传头像中...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network I/O runs here, off the main thread; resp is null when upload caught an
                // exception.
                resp = upload(bytes);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may already have cancelled the dialog, so it is dismissed only
                        // while still showing.
                        if ((pd != null) && pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (listener != null) {
                            listener.response(resp);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking call. Returns the trimmed response body on HTTP 200, an error message with the
     * status code otherwise, or null after any exception.
     */
    public String upload(byte[] imgBytes) {
        String retDataStr = null;
        try {
            //已知服务器访问URL 或者可以取得对方的URL
            URL serverUrl = new URL("https://api.app.example/account/profile/avatar");
            //构造http请求
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(serverUrl.openConnection());
            //分隔符 可以自己随便定义++++++这个是分隔符
            String boundary = "---------------------------7d318fd100112";
            // This boundary must match the one in paramsAllSet, because both write parts of the
            // same body.
            conn.setRequestProperty("Content-type", "multipart/form-data;   boundary=" + boundary);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Enabling output makes HttpURLConnection send a request body, which turns the request
            // into a POST.
            conn.setDoOutput(true);
            conn.setUseCaches(true);
            ByteArrayInputStream fis = new ByteArrayInputStream(imgBytes);
            OutputStream ds = conn.getOutputStream();

            // Form fields go first and the image part last, because only the image part is
            // followed by the closing boundary.
            paramsAllSet(ds);

            //构造数据段(就是file里面的内容)
            fis.read(imgBytes);
            String newLine = "\r\n";
            String dataType = "Content-Type: image/jpeg";

            //发送段前缀
            ds.write(("--" + boundary + newLine).getBytes());
            // The server reads the part named avatar; the filename sent is fixed and ignores the
            // fileName field.
            ds.write(("Content-Disposition: form-data; name=\"avatar\"; filename=\"tt.jpg\"" + newLine).getBytes());
            ds.write((dataType + newLine).getBytes());
            ds.write(("Content-Transfer-Encoding: binary" + newLine).getBytes());
            ds.write(newLine.getBytes());

            //写入数据
            ds.write(imgBytes);
            //end
            ds.write((newLine + "--" + boundary + "--" + newLine).getBytes());

            //输出
            ds.flush();
            //收尾 关闭
            ds.close();
            fis.close();

            //读取结果
            int code = conn.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, takes the
            // error branch.
            if (code == 200) {
                //服务器返回的数据
                InputStream inStream = conn.getInputStream();
                BufferedReader dsMsg = new BufferedReader(new InputStreamReader(inStream));
                String sCurrentLine;
                String respData = "";

                // Empty lines are skipped and the other lines are trimmed and joined with no
                // separator, so a multi-line body becomes one string.
                while ((sCurrentLine = dsMsg.readLine()) != null) {
                    if (sCurrentLine.length() > 0) {
                        respData += sCurrentLine.trim();
                    }
                }
                dsMsg.close();
                retDataStr = respData;
            } else {
                retDataStr = "远程服务器连接失败,错误代码:" + code;
            }
        } catch (Exception e) {
            // The exception is only logged, so retDataStr stays null and the listener receives
            // null.
            e.printStackTrace();
        }
        return retDataStr;
    }

    /**
     * Writes each field as a form-data part with an opening boundary only. If one write fails, it
     * is logged and the loop goes on to the next field.
     */
    private void paramsAllSet(OutputStream out) {
        List<MyParams> params = new ArrayList<>();

        params.add(new MyParams("version", String.valueOf(AppInfoUtils.getCurrentVersionCode(context))));
        // The token field is added only when a user token exists, which changes both the parts
        // sent and the signature input.
        if (WebRequest.userToken != null) {
            params.add(new MyParams("token", WebRequest.userToken));
        }
        params.add(new MyParams("platform", "2"));
        params.add(new MyParams("os", Build.VERSION.RELEASE));
        params.add(new MyParams("model", APPUtil.getPhoneType()));
        params.add(new MyParams("deviceId", AppInfoUtils.getMobileDeviceInfo(context)));
        params.add(new MyParams("channel", AppInfoUtils.getChannelByMeta(context)));

        // The signature is computed before it is added to the list, so it covers every other field
        // in insertion order.
        String signature = addSignParam(params);
        params.add(new MyParams("signature", signature));

        String newLine = "\r\n";
        String boundary = "---------------------------7d318fd100112";
        for (MyParams mp : params) {
            try {
                out.write(("--" + boundary + newLine).getBytes());
                out.write(("Content-Disposition: form-data; name=\"" + mp.name + "\"" + newLine + newLine).getBytes());
                out.write((mp.value + newLine).getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Joins the fields as name=value pairs in list order, drops the trailing ampersand, and signs
     * the result with HmacSHA256. For example, "version=12&platform=2&" becomes
     * "version=12&platform=2". Values are not URL-encoded. The list is never empty here, because
     * paramsAllSet always adds version first.
     */
    private String addSignParam(List<MyParams> paramList) {
        StringBuilder params = new StringBuilder();
        for (MyParams param : paramList) {
            params.append(param.name).append("=").append(param.value).append("&");
        }
        String result = params.toString();
        result = result.substring(0, result.length() - 1);
        return EnCodeUtils.getSignature("HmacSHA256", result, "YOUR_SIGNATURE_SALT");
    }

    /**
     * A non-static inner class holding one form field name and value.
     */
    class MyParams implements Serializable {
        public String name;
        public String value;

        public MyParams(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Receives the response body, the error message or null.
     */
    public interface HeadImgListener {
        void response(String resp);
    }
}
