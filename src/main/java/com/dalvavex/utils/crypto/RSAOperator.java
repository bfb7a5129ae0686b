/*
 * Encrypts byte arrays with an RSA public key that is decoded once in the constructor. Each
 * encrypt call then uses a fresh cipher.
 */
package com.dalvavex.utils.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption (PKCS#1 v1.5) with an X.509-encoded public key. */
public class RSAOperator {

    private final PublicKey publicKey;

    public RSAOperator(byte[] publicKeyBytes) throws Exception {
        // Expects DER-encoded SubjectPublicKeyInfo bytes. Any other input makes the constructor
        // throw.
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // A new Cipher per call, because Cipher instances are not thread-safe. PKCS#1 padding
        // limits input to the key size minus 11 bytes, for example 245 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
