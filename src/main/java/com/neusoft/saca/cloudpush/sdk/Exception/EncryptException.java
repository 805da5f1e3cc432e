/*
 * BaseException subtype with no state of its own; the message passes straight to BaseException.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class EncryptException extends BaseException {
    public EncryptException(String detailMessage) {
        super(detailMessage);
    }
}
