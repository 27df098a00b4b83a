/*
 * Callers pass a beacon URL and an optional callback. request returns at once, and the GET runs on
 * an AdRequestScheduler thread, so the callback also runs there, not on the main thread.
 */
package com.calrarix.audience.unionsdk.impression.policy;

import com.calrarix.audience.unionsdk.core.AdRequestScheduler;
import com.calrarix.audience.unionsdk.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires impression beacons: a GET of the ad's beacon URL on a background thread.
 */
public class RequestSender {

    private static final RequestSender instance = new RequestSender();

    public static RequestSender getInstance() {
        return instance;
    }

    /**
     * Answers onResult(1, HTTP code) when the beacon was accepted, otherwise onResult(0, the HTTP
     * code or the exception).
     */
    public void request(final String url, final ResponseCallback callback) {
        AdRequestScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 unless a response under 400 arrives: 200 or 302 give 1, while 404 or a
                // thrown IOException give 0.
                int resultCode = 0;
                Object result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(15 * 1000);
                    // getResponseCode sends the request and blocks for up to the connect and read
                    // timeouts. The response body is never read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code < 400) {
                        resultCode = 1;
                    }
                    result = code;
                } catch (Exception e) {
                    Logger.logDebug(e);
                    result = e;
                }
                // A null callback is allowed; it only skips the report.
                if (callback != null) {
                    callback.onResult(resultCode, result);
                }
            }
        });
    }

    public interface ResponseCallback {
        void onResult(int resultCode, Object result);
    }
}
