/*
 * Root checked exception for the SDK's error types; it carries only a detail message and no cause.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class BaseException extends Exception {

    private static final long serialVersionUID = 1074870266764891660L;

    public BaseException(String detailMessage) {
        super(detailMessage);
    }
}
