package com.talvano.hcm.bean;

/**
 * Reply of the cloud sign-in (sigin.do), not wrapped in BasicResponse; msg is shown to the user.
 */
public class SigninCloudBean {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
