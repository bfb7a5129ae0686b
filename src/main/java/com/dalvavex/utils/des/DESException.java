/*
 * Checked exception for DES encoding or decoding failures; it carries only a message.
 */
package com.dalvavex.utils.des;

/**
 * <p>
 * DES编码或解码 异常
 *
 */
public class DESException extends Exception {

	public DESException(String msg){
		super(msg);
	}
	
}
