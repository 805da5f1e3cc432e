/*
 * Holds a login reply: access and refresh tokens, employee id and name, colour codes, a URL, a
 * user id, an id card and flags. Every field is a String except titleTextColorCode, which is an
 * int. The token and employee fields each have two getter/setter pairs, one named with a
 * lower-case first letter and one all capitals, and both pairs read and write the same field.
 */
package com.talvano.hcm.bean;

/**
 * func: 登录
 */
public class LoginResult {
    /**
     * success : true
     * msg : null
     * REFRESHTOKEN :
     * BACK_COLOR_CODE : #fff
     * COLOR_CODE : #000
     * titleTextColorCode : 0
     * url : ?index=0
     * isDefaultPassWord : 0
     */
    private String aCCESSTOKEN;
    private String backColorCode;
    private String colorCode;
    private String eMPID;
    private String eMPNAME;
    private String rEFRESHTOKEN;
    /**
     * Kept as a String, so the sample true arrives as the text "true" and must be compared as a
     * string, not read as a boolean.
     */
    private String success;
    private String msg;
    private String idcard;
    /**
     * An int, so it stays 0 when never set.
     */
    private int titleTextColorCode;
    private String url;
    private String userId;
    private String isDefaultPassWord;


    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Same field as getACCESSTOKEN; a value set through either setter is returned by both getters,
     * and whichever setter runs last wins.
     */
    public String getaCCESSTOKEN() {
        return aCCESSTOKEN;
    }

    public void setaCCESSTOKEN(String aCCESSTOKEN) {
        this.aCCESSTOKEN = aCCESSTOKEN;
    }

    /**
     * getEMPID and setEMPID use this same field too.
     */
    public String geteMPID() {
        return eMPID;
    }

    public void seteMPID(String eMPID) {
        this.eMPID = eMPID;
    }

    /**
     * Shared with getEMPNAME and setEMPNAME.
     */
    public String geteMPNAME() {
        return eMPNAME;
    }

    public void seteMPNAME(String eMPNAME) {
        this.eMPNAME = eMPNAME;
    }

    /**
     * Shared with getREFRESHTOKEN and setREFRESHTOKEN.
     */
    public String getrEFRESHTOKEN() {
        return rEFRESHTOKEN;
    }

    public void setrEFRESHTOKEN(String rEFRESHTOKEN) {
        this.rEFRESHTOKEN = rEFRESHTOKEN;
    }

    public String getACCESSTOKEN() {
        return aCCESSTOKEN;
    }

    public void setACCESSTOKEN(String ACCESSTOKEN) {
        this.aCCESSTOKEN = ACCESSTOKEN;
    }

    public String getBackColorCode() {
        return backColorCode;
    }

    public void setBackColorCode(String backColorCode) {
        this.backColorCode = backColorCode;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getEMPID() {
        return eMPID;
    }

    public void setEMPID(String EMPID) {
        this.eMPID = EMPID;
    }

    public String getEMPNAME() {
        return eMPNAME;
    }

    public void setEMPNAME(String EMPNAME) {
        this.eMPNAME = EMPNAME;
    }

    public String getREFRESHTOKEN() {
        return rEFRESHTOKEN;
    }

    public void setREFRESHTOKEN(String REFRESHTOKEN) {
        this.rEFRESHTOKEN = REFRESHTOKEN;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public int getTitleTextColorCode() {
        return titleTextColorCode;
    }

    public void setTitleTextColorCode(int titleTextColorCode) {
        this.titleTextColorCode = titleTextColorCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Kept as a String, as in the sample value, so it is compared as text.
     */
    public String getIsDefaultPassWord() {
        return isDefaultPassWord;
    }

    public void setIsDefaultPassWord(String isDefaultPassWord) {
        this.isDefaultPassWord = isDefaultPassWord;
    }
}
