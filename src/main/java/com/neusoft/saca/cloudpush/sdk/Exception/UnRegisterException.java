/*
 * Checked subtype of BaseException that stores nothing beyond the forwarded detail message.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class UnRegisterException extends BaseException {
    public UnRegisterException(String detailMessage) {
        super(detailMessage);
    }
}
