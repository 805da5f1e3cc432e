/*
 * Subtype of BaseException that only forwards its detail message, so catch clauses can single it
 * out.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class ConnectionException extends BaseException {
    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
