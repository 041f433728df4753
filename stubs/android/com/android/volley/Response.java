/*
 * Stand-in for Volley's Response (stubs/): only the listener types the app's network layer
 * (com.ml.yx.web) hands its answers to. The HTTP work itself is the app's own.
 */
package com.android.volley;

public class Response {

    /** Gets the parsed answer; onErrorResponse and onStart are empty unless overridden. */
    public static abstract class Listener<T> {
        public abstract void onResponse(T response);

        public void onErrorResponse(VolleyError error) {
        }

        public void onStart() {
        }
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
