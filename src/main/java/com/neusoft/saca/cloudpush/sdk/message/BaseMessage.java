package com.neusoft.saca.cloudpush.sdk.message;

import com.google.gson.annotations.SerializedName;

public class BaseMessage {
	
    /**
     * 成功
     */
    public static final int SUCCESS = 2000;

    /**
     * 设备令牌
     */
    @SerializedName("DT")
    protected String deviceToken;

    /**
     * 时间戳
     */
    @SerializedName("TS")
    protected long timeStamp;
    
    /**
     * @return the timeStamp
     */
    public long getTime() {
        return timeStamp;
    }

    /**
     * @param timeStamp the timeStamp to set
     */
    public void setTime(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @return the deviceToken
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * @param deviceToken the deviceToken to set
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}
