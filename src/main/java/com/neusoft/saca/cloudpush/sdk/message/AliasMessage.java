package com.neusoft.saca.cloudpush.sdk.message;

/**
 * 别名设置消息: the request of rest/aliasbind (appid, token, action "set"/"remove", alias) and
 * its answer, which carries COD.
 */
public class AliasMessage {

    private String appid;

    private String token;

    private String action;

    private String alias;

    /**
     * 返回编码
     */
    private int COD;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return true when the server answered COD 2000
     */
    public boolean ok() {
        return COD == BaseMessage.SUCCESS;
    }
}
