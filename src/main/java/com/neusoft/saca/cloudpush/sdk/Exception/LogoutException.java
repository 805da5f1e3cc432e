/*
 * Separate checked type under BaseException, carrying only the detail message it is given.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class LogoutException extends BaseException {
    public LogoutException(String detailMessage) {
        super(detailMessage);
    }
}
