/*
 * Sends blocking HTTP requests and reads back the whole response as text. post opens a connection
 * through open, which sets connect and read timeouts, then writes the JSON body as UTF-8 and hands
 * the connection to readBody. readBody buffers the full response and decodes it as UTF-8. Any
 * IOException is logged and turned into a null result, including the one getInputStream throws on
 * an error status.
 */
package com.smart.plus.utils;

import com.smart.plus.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the app's own servers. Calls block, so they run off the main thread.
 */
public class HttpUtils {

    /**
     * Created on first use by getInstance. The class has no instance fields, so every caller
     * shares one stateless object.
     */
    private static HttpUtils instance;

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * Posts the JSON body and returns the response body, or null when the request fails or the
     * server answers with an error status.
     */
    public String post(String url, String json) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body has to be fully written and the stream closed before readBody asks for the
            // response.
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            return readBody(connection);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 * 1000 milliseconds, so connecting and each wait for data give up after 15 seconds
        // with an IOException, which post turns into null.
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        return connection;
    }

    /**
     * The whole response body; an error status throws.
     */
    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Copies the body in 8 KB chunks until read reports end of stream, so the whole response
        // is held in memory.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
