/*
 * BaseException subtype whose constructor just hands the detail message up the chain.
 */
package com.neusoft.saca.cloudpush.sdk.Exception;

public class LoginException extends BaseException {
    public LoginException(String detailMessage) {
        super(detailMessage);
    }
}
