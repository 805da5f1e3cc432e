/*
 * Base RxJava observer that passes each item to the abstract onSuccess and sorts any error into an
 * overridable callback. A 401 HTTP error goes to onTokenInvalid, and other HTTP errors,
 * connection, timeout, parse and unknown errors become an ExceptionReason for onException.
 * ServerResponseException and ApiException hand their message to onFail. After a success or any
 * non-null error, onFinish runs.
 */
package com.talvano.hcm.utils.rxJava;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.talvano.hcm.utils.rxJava.exception.ApiException;
import com.talvano.hcm.utils.rxJava.exception.ServerResponseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Runs for each emitted item, so onFinish follows every item rather than once per stream.
        onSuccess(t);
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        // A null error returns at once, and no callback runs, not even onFinish.
        if (e == null) {
            return;
        }
        // String.valueOf turns a null message into the text "null" before logging.
        Log.e("Retrofit", String.valueOf(e.getMessage()));
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if (httpException.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                onTokenInvalid(httpException.message());
            } else {
                onErrorMessage(httpException);
            }
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            onException(ExceptionReason.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException) {
            // SocketTimeoutException extends InterruptedIOException, so read and connect timeouts
            // are reported here.
            onException(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof MalformedJsonException
                || e instanceof ParseException) {
            onException(ExceptionReason.PARSE_ERROR);
        } else if (e instanceof ServerResponseException) {
            onFail(e.getMessage());
        } else if (e instanceof ApiException) {
            onFail(e.getMessage());
        } else {
            onException(ExceptionReason.UNKNOWN_ERROR);
        }

        // Reached for every non-null error, whichever branch above handled it.
        onFinish();

    }

    /**
     * Any non-401 HTTP status, for example 404 or 500, is reported only as BAD_NETWORK, and the
     * exception itself is not passed on.
     */
    private void onErrorMessage(HttpException httpException) {
        onException(ExceptionReason.BAD_NETWORK);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T model);

    public void onTokenInvalid(String message) {

    }

    private void onFinish() {

    }

    public void onFail(String info) {

    }

    public void onException(ExceptionReason reason) {
    }

    public enum ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,
    }
}
