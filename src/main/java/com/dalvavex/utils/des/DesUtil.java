/*
 * Encrypts and decrypts strings with DES, using the raw bytes of a key string and exchanging
 * ciphertext as Base64 text. It can also generate a random 8-character DES key and send that key
 * through RSAUtil, so a key from generateRandomKey can be shipped RSA-encrypted while the payload
 * itself is DES-encrypted.
 */
package com.dalvavex.utils.des;

import android.text.TextUtils;
import android.util.Base64;

import com.dalvavex.utils.DigestUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.crypto.RSAUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des加解密工具类
 */
public class DesUtil {
    private static final String TAG = "a";
    private static final String ALGORITHM = "SHA1PRNG";
    private static byte[] IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    // 加密
    public static String encrypt(String key, String encryptString)
            throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(IV);
        // The key string's default-charset bytes become the DES key; a key from generateRandomKey
        // is 8 hex characters, which gives exactly 8 ASCII bytes.
        SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
        // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, so the output uses '-' and '_' and has no
        // line breaks; decrypt must use the same flags.
        return Base64.encodeToString(encryptedData,10);
    }
    // 解密
	public static String decrypt(String key, String decryptString)
			throws DESException {
		try {
			IvParameterSpec zeroIv = new IvParameterSpec(IV);
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
			byte[] decryptedData = cipher.doFinal(Base64.decode(decryptString,10));
			return new String(decryptedData);
		} catch (Exception e) {
			// Every failure, whether bad Base64, a wrong key or bad padding, becomes this
			// DESException with one fixed message.
			throw new DESException("des decode error");
		}
	}

    public static String encryptKeyWithRsa(String desKey) {
        // A null or empty key yields "" without touching RSA.
        if (TextUtils.isEmpty(desKey)) {
            Logger2.debug(TAG, "desKey is null");
            return "";
        }

        // Any exception during RSA encryption or Base64 encoding is logged, and the method then
        // returns this empty string.
        String rsaDesKey = "";
        try {
            byte[] rsaEncrpByte = RSAUtil.encrypt(desKey.getBytes());
            rsaDesKey = new String(Base64.encode(rsaEncrpByte, 10));
            Logger2.debug(TAG, "getPlayLinkUrl rsaDesKey:" + rsaDesKey);
        } catch (Exception e) {
            Logger2.error(TAG, "get rsa des key error", e);
        }

        return rsaDesKey;
    }
    
    public static String generateRandomKey() {
        // Keeps the first 8 hex characters of the random hex string, which matches the 8-byte DES
        // key size.
        return generateRandomHex().substring(0, 8);
    }
    
    private static String generateRandomHex() {
        try {
            final SecureRandom cipher = SecureRandom.getInstance(ALGORITHM);
            final byte[] bytes = new byte[16];
            cipher.nextBytes(bytes);
            return DigestUtil.toHexString(bytes).toLowerCase();
        } catch (Exception e) {
            // fall back to the platform default generator instead of the clock
            final byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            return DigestUtil.toHexString(bytes).toLowerCase();
        }
    }


}
