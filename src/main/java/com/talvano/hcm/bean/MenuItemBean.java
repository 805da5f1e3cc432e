package com.talvano.hcm.bean;

/**
 * One entry of the home menu (api/auth0/index). hasAuth "0" means the user may not enter the
 * sub-application; empty means no restriction.
 */
public class MenuItemBean {

    private String systemName;
    private String url;
    private String appId;
    private String hasAuth;

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(String hasAuth) {
        this.hasAuth = hasAuth;
    }
}
