/*
 * Fires a stats POST through WebDataLoader and only logs the answer's msg; nothing is returned to
 * the caller.
 */
package com.ml.yx.useraction;

import android.content.Context;

import com.android.volley.Response;
import com.ml.yx.comm.BBLog;
import com.ml.yx.model.BaseBean;
import com.ml.yx.web.WebDataLoader;
import com.ml.yx.web.WebRequest;

import java.util.Map;

/**
 * Sends the user's actions to the stats server.
 */
public class ActionWebService {

    public static void requestAction(Context context, final String url, Map<String, String> params) {
        // No error listener is passed, so failures go to this listener's onErrorResponse.
        WebRequest request = new WebRequest(url, params, BaseBean.class, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                BBLog.d("ActionWebService", url + " " + response.getMsg());
            }
        });
        WebDataLoader.getInstance(context).startHttpLoader(request);
    }
}
