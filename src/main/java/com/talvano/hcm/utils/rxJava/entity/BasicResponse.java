/*
 * Holds one reply envelope filled by Gson and decides from code and success whether the call
 * worked.
 */
package com.talvano.hcm.utils.rxJava.entity;

import com.talvano.hcm.utils.rxJava.Constants;

/**
 * Envelope of the SSO/windows/train APIs: {"code":0,"success":true,"msg":"…","data":…}.
 * A reply succeeds when code is Constants.ResponseSuccess and success, if sent, is true.
 */
public class BasicResponse<T> {

    private int code;
    /**
     * Boxed, so a reply without the field stays null and counts as success.
     */
    private Boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Example: code equal to ResponseSuccess with success false fails; any other code fails
        // whatever success says.
        return code == Constants.ResponseSuccess && (success == null || success);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BasicResponse{code=" + code + ", success=" + success + ", msg=" + msg + ", data=" + data + "}";
    }
}
