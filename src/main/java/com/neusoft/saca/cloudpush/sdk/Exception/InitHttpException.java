/*
 * Message-only subclass of BaseException; it adds no fields or behaviour beyond its type.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class InitHttpException extends BaseException {
    public InitHttpException(String detailMessage) {
        super(detailMessage);
    }
}
