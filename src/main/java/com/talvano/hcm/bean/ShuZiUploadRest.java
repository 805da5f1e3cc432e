package com.talvano.hcm.bean;

/**
 * Reply of the Shuzi upload server for one image ({code,msg,data}), read and written again with
 * Gson; the caller adds the file size in MB to data before handing it to the page.
 */
public class ShuZiUploadRest {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** The stored file (id, fileName, url) and its size in MB. */
    public static class DataBean extends UploadBean {

        private double fileSize;

        public double getFileSize() {
            return fileSize;
        }

        public void setFileSize(double fileSize) {
            this.fileSize = fileSize;
        }
    }
}
