/*
 * Turns strings into Base64 DES ciphertext and back, with a key built from the first eight bytes
 * of a key string. encrypt and decrypt handle empty input and the UTF-8 conversion, and the
 * private helpers run the Cipher and Base64 steps. Both directions derive the key through
 * createKey, so the same key string must be used on each side.
 */
package com.calrarix.audience.unionsdk.tracking.network;

import android.text.TextUtils;
import android.util.Base64;

import com.calrarix.audience.unionsdk.util.Logger;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    // 加密
    public static String encrypt(String encryptString, String encryptKey) {

        try {
            // Null or empty input returns "" without building a key or a cipher.
            if (!TextUtils.isEmpty(encryptString))
                return encryptBytes(encryptString.getBytes("UTF-8"), encryptKey);
            else
                return "";
        } catch (Exception e) {
            // Only the message is kept; the original exception type and stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }


    }

    // 加密
    private static String encryptBytes(byte[] bData, String deskey) {


        try {

            Key key = createKey(deskey);
            // Only the algorithm name is given, so mode and padding are the provider's defaults;
            // decryptBytes asks for the same name, so the two sides match.
            Cipher cipher = Cipher.getInstance("DES");

            // 设置密钥和加密算法
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryStr = cipher.doFinal(bData);

            // 返回Base64中的字符
            return new String(Base64.encode(encryStr, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String decrypt(String encryptedString, String decryptKey) {
        Logger.logInfo("decrypt" + encryptedString);
        try {
            String decryptedString;
            if (!TextUtils.isEmpty(encryptedString))
                decryptedString = decryptBytes(encryptedString.getBytes("UTF-8"), decryptKey);
            else
                decryptedString = "";
            return decryptedString;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static String decryptBytes(byte[] srcFile, String deskey) {
        String decryptedString = "";
        try {
            Key key = createKey(deskey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decoder = Base64.decode(srcFile, Base64.NO_WRAP);
            byte[] cipherByte = cipher.doFinal(decoder);

            decryptedString = new String(cipherByte, "UTF-8");

        } catch (Exception e) {
            // Any failure here, such as bad Base64, a wrong key or bad padding, is printed and ""
            // is returned. Callers therefore cannot tell a failure from an empty plaintext.
            e.printStackTrace();
        }
        return decryptedString;
    }

    // DES key from the first 8 bytes of the given string, zero-padded
    private static Key createKey(String deskey) {
        Key key = null;
        {

            try {
                // getBytes uses the platform default charset. For example, key "abc" gives a, b
                // and c followed by five zero bytes, and a ten-byte key keeps only its first eight
                // bytes.
                byte[] keydata = deskey.getBytes();
                byte[] deskeydata = new byte[8];
                int i;
                for (i = 0; i < deskeydata.length && i < keydata.length; i++) {
                    deskeydata[i] = keydata[i];
                }

                key = new SecretKeySpec(deskeydata, "DES");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }


}
