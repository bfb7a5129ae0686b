package com.qihoo.quickvideo.qhdeviceid;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for Aes
 */
final class AesUtil {
    private final static byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0};

    private static SecretKeySpec deriveKey(String password)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] saltBytes = password.getBytes("UTF-8");
        digest.update(saltBytes, 0, saltBytes.length);
        byte[] rawKey = digest.digest();
        return new SecretKeySpec(rawKey, "AES");
    }

    public static byte[] encrypt(String password, String input)
            throws GeneralSecurityException {
        try {
            SecretKeySpec key = deriveKey(password);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    public static String decrypt(String password, byte[] input)
            throws GeneralSecurityException {
        try {
            SecretKeySpec key = deriveKey(password);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return new String(cipher.doFinal(input), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
