/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.dalvavex.video.base.network.exception;

public class RetryException extends Exception {
    public RetryException(String message) {
        super(message);
    }
}
