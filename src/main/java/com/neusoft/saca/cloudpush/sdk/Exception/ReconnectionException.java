/*
 * Message-only BaseException subtype; its type alone tells a handler which failure occurred.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class ReconnectionException extends BaseException {
    public ReconnectionException(String detailMessage) {
        super(detailMessage);
    }
}
