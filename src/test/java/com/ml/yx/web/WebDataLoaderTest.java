/*
 * Runs WebRequests through the WebDataLoader singleton against the test backend and records in one
 * list what the Recorder listener receives: onStart, the parsed UpdateVersionRespBean, or an
 * error. It checks the order of these calls, that answers arrive on the main looper, and which of
 * two error paths a failure takes.
 */
package com.ml.yx.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ml.yx.AppTestCase;
import com.ml.yx.model.UpdateVersionRespBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebDataLoaderTest extends AppTestCase {
    private final List<String> calls = new ArrayList<>();

    private class Recorder extends Response.Listener<UpdateVersionRespBean> {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResponse(UpdateVersionRespBean response) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            calls.add("response " + response.version.currentVersion);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            calls.add("listener error");
        }
    }

    /**
     * The request carries no form fields. errorListener may be null, and the second test uses that
     * to send a failure to the Recorder instead.
     */
    private void send(String url, Response.ErrorListener errorListener) {
        WebRequest request = new WebRequest(url, new HashMap<String, String>(), UpdateVersionRespBean.class,
                new Recorder(), errorListener);
        WebDataLoader.getInstance(RuntimeEnvironment.getApplication()).startHttpLoader(request);
    }

    @Test
    public void answerIsParsedAndDeliveredAfterOnStart() {
        backend.setVersion("3.1.0", "0.0.0", Collections.<String>emptyList(), null);
        send("http://api.app.example/account/version/getversion", null);
        // onStart is checked before waiting for the answer, so it must run inside startHttpLoader.
        assertEquals("start", calls.get(0));
        runUntil(() -> calls.size() == 2);
        assertEquals("response 3.1.0", calls.get(1));
    }

    @Test
    public void failuresGoToTheErrorListenerElseToTheListener() {
        final List<VolleyError> errors = new ArrayList<>();
        // An unknown path gets a 404 from the backend. Because an error listener is given, the
        // VolleyError goes there and the Recorder sees only onStart.
        send("https://api.app.example/no/such/path", errors::add);
        runUntil(() -> errors.size() == 1);
        assertTrue(errors.get(0).getMessage().contains("404"));
        assertEquals(Collections.singletonList("start"), calls);

        // With the backend stopped the request cannot connect. With no error listener, the loader
        // reports to the Recorder's onErrorResponse, which becomes the third entry after two
        // starts.
        backend.stop();
        send("http://api.app.example/account/version/getversion", null);
        runUntil(() -> calls.size() == 3);
        assertEquals("listener error", calls.get(2));
    }
}
