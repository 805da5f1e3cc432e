/*
 * Distinct BaseException subtype, built from a detail message only, so callers can catch it apart.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class HeartbeatException extends BaseException {
    public HeartbeatException(String detailMessage) {
        super(detailMessage);
    }
}
