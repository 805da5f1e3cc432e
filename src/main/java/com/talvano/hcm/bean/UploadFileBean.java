/*
 * Public-field holder for a token and an upload URL, with no accessors.
 */
package com.talvano.hcm.bean;

public class UploadFileBean {

    public String token;
    public String uploadUrl;
}
