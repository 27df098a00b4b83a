/*
 * Decrypts an AES/CBC stream with a key made by hashing a text key, and builds key text from a
 * literal and a string resource. digestText encodes the text as UTF-8 and passes it to digest,
 * which wraps any failure in a RuntimeException that carries only the message.
 */
package com.smart.plus.modules.storage.util;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	
	private static byte[] digestText(String algorithm, String str) {
		try {
			return digest(algorithm, str.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	private static byte[] digest(String algorithm, byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(bytes);
			return md.digest();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

    private final static IvParameterSpec IV = new IvParameterSpec(
            new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });


    public static void decryptStream(String key,InputStream input,OutputStream output) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Null streams return without reading or closing anything. Otherwise, after a normal run
        // both streams are closed, so callers must not reuse them.
        if(input == null || output == null)
            return;
       // 密钥为字符串的MD5摘要；初始向量为16个零字节
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(digestText("MD5", key), "AES"), IV);
		CipherInputStream cis = new CipherInputStream(input, cipher);
		byte[] buffer = new byte[1024];
		int r;
		// Copies in 1024-byte chunks and flushes the output after each write.
		while ((r = cis.read(buffer)) > 0) {
			output.write(buffer, 0, r);
			output.flush();
		}
		cis.close();
		input.close();
		output.close();
    }
	/**
	 * 从string.xml获得部分key，再和自己key结合
	 */
	public static String getKeyMaterial(){
		// Puts a fixed literal in front of the keypart string resource, which is read through
		// AppContext.
		return "KEY_PLACEHOLDER" + AppContext.getContext().getString(R.string.keypart);
	}
}
