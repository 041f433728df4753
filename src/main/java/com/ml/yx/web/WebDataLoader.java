/*
 * Runs each WebRequest in three steps. onStart runs on the calling thread, the form POST and the
 * Gson parse run on a pool thread, and the bean or a VolleyError is then posted back to the main
 * looper. One Gson and one loader instance serve all requests.
 */
package com.ml.yx.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.google.gson.Gson;
import com.ml.yx.comm.MyThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends WebRequests: the params are POSTed as a form off the main thread, and the parsed answer
 * or the error comes back on the main thread.
 */
public class WebDataLoader {
    private static WebDataLoader instance;
    private final Gson gson = new Gson();

    /**
     * Lazily creates the single loader under the class lock.
     */
    public static synchronized WebDataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new WebDataLoader();
        }
        return instance;
    }

    public void startHttpLoader(final WebRequest request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread, before any network work is queued.
        request.onStart();
        MyThreadPool.poolExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network, HTTP status and JSON errors all throw here and end in the catch, so
                    // each request gets exactly one callback.
                    final Object bean = gson.fromJson(post(request), request.beanClass);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(bean);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The exception's text becomes the VolleyError message; the original
                            // stack is not attached.
                            request.deliverError(new VolleyError(e.toString()));
                        }
                    });
                }
            }
        });
    }

    private String post(WebRequest request) throws IOException {
        // Copies params so that adding the token never changes the request's own map; null params
        // send only the token.
        Map<String, String> params = new HashMap<>();
        if (request.params != null) {
            params.putAll(request.params);
        }
        if (WebRequest.userToken != null) {
            // Overrides any token key the caller supplied.
            params.put("token", WebRequest.userToken);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Each key and value is URL-encoded, so page=200000 and k="a b" become
            // page=200000&k=a+b, in HashMap order. A null value is sent as the text "null".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(request.url).openConnection());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        // Any status other than 200 becomes an IOException, so the body of an error page is never
        // parsed.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + request.url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, len);
        }
        in.close();
        // The whole body is buffered before it is parsed.
        return body.toString("UTF-8");
    }
}
