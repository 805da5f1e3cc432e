/*
 * Holds a file URL and a page title, each with a getter and setter. The sample shows the title
 * holding a file name with its extension.
 */
package com.talvano.hcm.bean;

public class DownloadFileBean {
    /**
     * pageTitle : dasdasdad.docx
     */

    private String fileUrl;
    private String pageTitle;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
