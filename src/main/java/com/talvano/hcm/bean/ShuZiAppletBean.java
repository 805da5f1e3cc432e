/*
 * Holds the user name, program type, path and extra data used to open a WeChat mini program. The
 * fields are public and also have getters and setters, so both routes reach the same values.
 */
package com.talvano.hcm.bean;

public class ShuZiAppletBean {
    /**
     * miniprogramType : 0
     * path : pages/home/home
     */

    public String userName;
    /**
     * An int, so it stays 0, as in the sample, when never set.
     */
    public int miniprogramType;
    public String path;
    public String extData;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    public void setMiniprogramType(int miniprogramType) {
        this.miniprogramType = miniprogramType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
