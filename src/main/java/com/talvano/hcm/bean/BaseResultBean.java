package com.talvano.hcm.bean;

/**
 * Reply of the auth server's ".do" endpoints: {"success":"true","result":"…","reason":"…"}.
 * success is kept as text (Gson also turns a JSON true into "true"); result carries the value
 * asked for (phone number, password rule), reason the message of a failure.
 */
public class BaseResultBean {

    private String success;
    private String result;
    private String reason;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
