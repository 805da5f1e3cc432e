package com.talvano.hcm.bean;

/**
 * Data of api/auth/checkVersion: a non-empty title means a newer version exists; url is the APK,
 * info its description.
 */
public class VersionResult {

    private String title;
    private String url;
    private String info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
