package com.talvano.hcm.bean;

/**
 * Parameters of the Shuzi page's chooseImage call: where to upload, the token to send as
 * x-access-token, and how many images may be picked (text, parsed by the caller).
 */
public class ShuZiUploadFileBean {

    public String uploadUrl;
    public String token;
    public String maximum;

    public String getMaximum() {
        return maximum;
    }

    public void setMaximum(String maximum) {
        this.maximum = maximum;
    }
}
