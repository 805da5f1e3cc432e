/*
 * Public-field holder for a token, an upload URL and a meetId.
 */
package com.talvano.hcm.bean;

public class DjyUploadFileBean {

    public String token;
    public String uploadUrl;
    public String meetId;
}
