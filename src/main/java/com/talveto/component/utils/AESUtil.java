/*
 * Helpers for reading a whole stream into memory and for AES encryption and decryption, with
 * Base64 applied to the ciphertext. Decryption Base64-decodes its input and then decrypts it.
 * Encryption works in the opposite order, so output from one can be passed to the other with the
 * same key, IV and transformation.
 */
package com.talveto.component.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	/**
	 * Reads one byte at a time until the stream reports end (-1); the caller keeps ownership of
	 * the input stream, which is left open.
	 */
	public static byte[] inputStreamToByte(InputStream iStrm) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
        while ((ch = iStrm.read()) != -1) {
          bytestream.write(ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
	}
	
	public static byte[] decryptBase64EncodeData(byte[] base64EncodeData, byte[] key, byte[] iv, String transformation) throws Exception {
		// Key and IV must be at least 16 bytes here, while encryption only requires them to be
		// non-empty; lengths the cipher rejects still fail in cipher.init.
		if (base64EncodeData == null || 
				base64EncodeData.length == 0 || 
				key == null || 
				key.length < 16 ||
				iv == null ||
				iv.length < 16 ||
				transformation == null || 
				transformation.length() == 0) {
			throw new InvalidParameterException();
		}
		
		byte[] encryptData = Base64.decode(base64EncodeData, Base64.DEFAULT);

		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The key spec is always AES, so the transformation must name AES, with mode and padding,
		// for example "AES/CBC/PKCS5Padding".
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		return cipher.doFinal(encryptData);
	}

	public static byte[] encryptAndBase64Encode(byte[] data, byte[] key,
			byte[] iv, String transformation) throws Exception {
		if (data == null || 
				data.length == 0 || 
				key == null || 
				key.length == 0 || 
				iv == null ||
				iv.length == 0 ||
				transformation == null || 
				transformation.length() == 0) {
			throw new InvalidParameterException();
		}

		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		byte[] encryptData = cipher.doFinal(data);

		// Base64.DEFAULT inserts line breaks in long output and adds a trailing newline; the
		// decoder with the same flag skips them.
		return Base64.encode(encryptData, Base64.DEFAULT);
	}
}
