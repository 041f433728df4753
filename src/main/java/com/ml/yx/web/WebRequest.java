package com.ml.yx.web;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * One POST to url with params; the JSON answer is parsed into beanClass and handed to the
 * listener. Sent by WebDataLoader.
 */
public class WebRequest {
    /**
     * The logged-in user's token, sent with every request when set.
     */
    public static String userToken;

    final String url;
    final Map<String, String> params;
    final Class<?> beanClass;
    private final Response.Listener listener;
    private final Response.ErrorListener errorListener;

    public WebRequest(String url, Map<String, String> params, Class<?> beanClass, Response.Listener listener) {
        this(url, params, beanClass, listener, null);
    }

    public WebRequest(String url, Map<String, String> params, Class<?> beanClass, Response.Listener listener,
                      Response.ErrorListener errorListener) {
        this.url = url;
        this.params = params;
        this.beanClass = beanClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Called on the main thread before the request is sent.
     */
    protected void onStart() {
        listener.onStart();
    }

    @SuppressWarnings("unchecked")
    void deliverResponse(Object bean) {
        listener.onResponse(bean);
    }

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        } else {
            listener.onErrorResponse(error);
        }
    }
}
