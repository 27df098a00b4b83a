/*
 * Sends one DES-encrypted POST request and returns the decrypted reply body, or null on any
 * failure. post encrypts the payload with DesCipher, writes it as the request body, reads the
 * whole response and decrypts it with the same key. The server must therefore answer in the same
 * Base64 DES form.
 */
package com.calrarix.audience.unionsdk.tracking.network;

import android.text.TextUtils;

import com.calrarix.audience.unionsdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

    private static HttpPoster instance = null;

    /**
     * Created on the first call and then reused for every caller.
     */
    public static HttpPoster getInstance() {
        if (instance == null) {
            instance = new HttpPoster();
        }
        return instance;
    }


    public String post(String link, String data, String key) {
        String result = null;
        // Encrypted before the connection opens; empty data becomes an empty body.
        String encryptedString = DesCipher.encrypt(data, key);

        Logger.logInfo("encryptedString"+encryptedString);
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(link).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestProperty("User-Agent", "Android");
            //设置连接超时时间
            httpConn.setConnectTimeout(15 * 1000);
            //设置读取超时时间
            httpConn.setReadTimeout(15 * 1000);
            httpConn.setRequestProperty("Content-Type", "application/json");
            // If connecting or reading stalls past the 15 second timeouts set above, an exception
            // is thrown and caught below, and the method returns null.
            httpConn.getOutputStream().write(encryptedString.getBytes());
            httpConn.getOutputStream().flush();

            int rspCode = httpConn.getResponseCode();
            Logger.logInfo("-rspCode--" + rspCode + " " + link);
            // Error statuses return null without reading the body; finally still disconnects.
            if (rspCode >= 400) {
                return null;
            }

            //读取返回数据
            byte[] buffer = new byte[8192];
            InputStream inputStream = new BufferedInputStream(httpConn.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = 0;
            // Reads until read reports no more bytes, collecting the whole body in memory.
            while ((len = inputStream.read(buffer)) > 0)
                out.write(buffer, 0, len);
            out.flush();

            byte[] content = out.toByteArray();
            // Decoded with the platform default charset, then treated as Base64 text.
            result = new String(content);
            // DesCipher returns "" on any decryption failure, so an empty decryption turns the
            // result into null.
            if (!TextUtils.isEmpty(DesCipher.decrypt(result, key))) {
                result = DesCipher.decrypt(result, key);
            } else {
                result = null;
            }

        } catch (Exception e) {
            Logger.logWithTag("csc", e);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return result;
    }

}
