package com.talvano.hcm.bean;

/**
 * One file stored by api/file/uploadFile(s). The app only hands it on to the page (fastjson, by
 * getters), so the names are the ones the upload server is expected to send: id, fileName, url.
 */
public class UploadBean {

    private String id;
    private String fileName;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
