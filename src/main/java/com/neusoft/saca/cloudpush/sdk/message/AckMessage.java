package com.neusoft.saca.cloudpush.sdk.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 注册应答消息
 */
public class AckMessage extends BaseMessage {

    /**
     * 返回编码
     */
    private int COD;

    /**
     * 注册成功后生成的验证码
     */
    private String VC;

    /**
     * 设备属于的应用
     */
    private String AID;

    /**
     * 返回地址
     */
    private String ANE;
    
    /**
     * 设备属于的密码
     */
    private String PWD;
    
    /**
     * 设备属于的加密盐值
     */
    private String SALT;

    @SerializedName("msgs")
    private List<CloudPushMessage> offlineMsgs;

    /**
     * @return the code
     */
    public int getCode() {
        return COD;
    }

    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.COD = code;
    }

    /**
     * @return the verificationCode
     */
    public String getVerificationCode() {
        return VC;
    }

    /**
     * @param verificationCode the verificationCode to set
     */
    public void setVerificationCode(String verificationCode) {
        this.VC = verificationCode;
    }

    /**
     * @return the appKey
     */
    public String getAppKey() {
        return AID;
    }

    /**
     * @param appKey the appKey to set
     */
    public void setAppKey(String appKey) {
        this.AID = appKey;
    }

    /**
     * @return the accessNodeURL
     */
    public String getAccessNodeURL() {
        return ANE;
    }

    /**
     * @param accessNodeURL the accessNodeURL to set
     */
    public void setAccessNodeURL(String accessNodeURL) {
        this.ANE = accessNodeURL;
    }

    /**
     * @return the offlineMsgs
     */
    public List<CloudPushMessage> getOfflineMsgs() {
        return offlineMsgs;
    }

    /**
     * @param offlineMsgs the offlineMsgs to set
     */
    public void setOfflineMsgs(List<CloudPushMessage> offlineMsgs) {
        this.offlineMsgs = offlineMsgs;
    }

    /**
     * @return the pWD
     */
    public String getPwd() {
        return PWD;
    }

    /**
     * @param pwd the pWD to set
     */
    public void setPwd(String pwd) {
        PWD = pwd;
    }

    /**
     * @return the sALT
     */
    public String getSalt() {
        return SALT;
    }

    /**
     * @param salt the sALT to set
     */
    public void setSalt(String salt) {
        SALT = salt;
    }

}
