package com.talvano.hcm.utils.rxJava.exception;

/**
 * The server's reply could not be used (e.g. an empty body); DefaultObserver hands the message
 * to onFail.
 */
public class ServerResponseException extends RuntimeException {

    public ServerResponseException(String message) {
        super(message);
    }
}
