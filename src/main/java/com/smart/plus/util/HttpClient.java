/*
 * Performs a blocking GET through HttpUtils, then posts the status and the body to the main
 * thread, all through one lazily created shared instance. A failure is logged and reported with
 * code 0.
 */
package com.smart.plus.util;

import android.os.Handler;
import android.os.Looper;

import com.smart.plus.utils.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GET requests whose result the caller handles on the main thread, where it may show toasts and
 * touch views.
 */
public class HttpClient {

    private static HttpClient instance;

    public interface HttpCallback {
        /**
         * The HTTP status and body; a failed request gives code 0 and an empty body.
         */
        void onResult(int response_code, String ret);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Fetches the URL on the calling thread, then delivers the result on the main thread.
     */
    public void request(String url, final HttpCallback callback) {
        int code = 0;
        String body = "";
        try {
            HttpURLConnection connection = HttpUtils.open(url);
            // The body is read before the status is taken; any IOException skips the remaining
            // steps.
            body = HttpUtils.readBody(connection);
            code = connection.getResponseCode();
        } catch (IOException e) {
            Logger.logException(e);
        }
        // Final copies are needed so the anonymous Runnable can capture the values.
        final int responseCode = code;
        final String ret = body;
        // Posted even when already on the main thread, so the callback always runs after request
        // has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(responseCode, ret);
            }
        });
    }
}
