/*
 * Serializable holder for a heartbeat reply: whether the token must change, the replacement token
 * and a nextChanceTimestamp, each with a getter and setter.
 */
package com.talvano.hcm.bean;

import java.io.Serializable;

public class HeartBeatBean implements Serializable {

    /**
     * needChangeToken : true
     * nextChanceTimestamp : 1646336924201
     */

    private boolean needChangeToken;
    private String newToken;
    /**
     * Declared long because values like the 13-digit sample go past the int maximum of 2147483647.
     */
    private long nextChanceTimestamp;

    public boolean isNeedChangeToken() {
        return needChangeToken;
    }

    public void setNeedChangeToken(boolean needChangeToken) {
        this.needChangeToken = needChangeToken;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public long getNextChanceTimestamp() {
        return nextChanceTimestamp;
    }

    public void setNextChanceTimestamp(long nextChanceTimestamp) {
        this.nextChanceTimestamp = nextChanceTimestamp;
    }
}
