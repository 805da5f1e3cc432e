package com.talvano.hcm.bean;

/**
 * Share request of a page (HCMBridgeModule.shareWeChat), read with fastjson. shareType 0 shares
 * the image at imageUrl (as a web page when a title is given), 1 a web page; type is the WeChat
 * scene (0 chat, 1 moments). title starts as "" so a page may leave it out.
 */
public class JSShareBean {

    private int shareType;
    private String imageUrl;
    private String title = "";
    private String description;
    private String webpageUrl;
    private int type;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
