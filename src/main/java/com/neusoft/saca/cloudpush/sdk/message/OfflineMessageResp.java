package com.neusoft.saca.cloudpush.sdk.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息响应
 */
public class OfflineMessageResp {

    /**
     * 设备唯一标识
     */
    protected String DT;

    /**
     * 应用标识
     */
    private String AID;

    /**
     * 离线消息ID列表
     */
    private List<Long> MIDs;

    /**
     * @return the DT
     */
    public String getDeviceToken() {
        return DT;
    }

    /**
     * @param deviceToken the deviceToken to set
     */
    public void setDeviceToken(String deviceToken) {
        this.DT = deviceToken;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return AID;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(String appId) {
        this.AID = appId;
    }

    /**
     * @return the messageIds
     */
    public List<Long> getMessageIds() {
        return MIDs;
    }

    /**
     * @param messageIds the messageIds to set
     */
    public void setMessageIds(List<Long> messageIds) {
        this.MIDs = messageIds;
    }

    /**
     * @param messageId messageId
     */
    public void addMessageId(Long messageId) {
        if (this.MIDs == null) {
            this.MIDs = new ArrayList<Long>();
        }
        this.MIDs.add(messageId);
    }

}
