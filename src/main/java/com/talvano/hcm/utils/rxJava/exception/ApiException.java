package com.talvano.hcm.utils.rxJava.exception;

/**
 * A request the server answered but could not serve; DefaultObserver hands the message to onFail.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
