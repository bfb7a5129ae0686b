/*
 * Mutable outcome of one send; it means failure with an empty message until the sender fills it
 * in.
 */
package com.qihoo.quickvideo.report.network;

public class SendResult {
	private boolean success = false;
	private String message = "";

	public boolean isSuccess() {
		return success;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
