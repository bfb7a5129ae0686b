/*
 * Encrypts byte arrays with RSA under the embedded Base64 public key. On first use it builds one
 * shared RSAOperator and reuses it after that. Any failure is logged and reported to the caller as
 * a null result.
 */
package com.dalvavex.utils.crypto;

import com.dalvavex.utils.Base64Util;
import com.dalvavex.utils.Logger2;

public class RSAUtil {

	private static final String TAG = "RSAUtil";
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnGEa5KBgY93GSNexXsqja3F6/iNYpsRLNhGaU+cQWrc8ytiU3sY/+AZj2H+bvoq7IMUSpNall9YjKYWTdH/fiE5Y0N4RYnmVeJfxB32odtUz4nSDoF66ZwTyuzD1l39DWqVGvPnhEqECxdShk5bF8uvyj0jWjIeCEvmK4piaE5QIDAQAB";
	
	/**
	 * Volatile so that the double-checked lazy setup in encrypt publishes a fully built operator
	 * to other threads. It stays null if construction threw, so the next call tries again.
	 */
	private static volatile RSAOperator rsaOperator = null;
	
	public static byte[] encrypt(byte[] data) {
		
		if(rsaOperator == null) {
	        synchronized (RSAUtil.class) {
	        	if(rsaOperator == null) {
	        		try {
						byte[] publicKeyByteArray = Base64Util.decode(PUBLIC_KEY);
						rsaOperator = new RSAOperator(publicKeyByteArray);
					} catch (Exception e) {
						Logger2.error(TAG, "new RSAOperator error: ", e);
					}
	        	}
	        }
		}
        
        // If construction failed, rsaOperator is still null here, and the resulting exception is
        // caught below.
        try {
        	return rsaOperator.encrypt(data);
		} catch (Exception e) {
			Logger2.error(TAG, "rsaOperator encrypt error: ", e);
		}
        
		return null;
		
	}
	
}
