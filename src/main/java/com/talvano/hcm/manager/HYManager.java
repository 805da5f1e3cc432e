/*
 * Holds login state in a lazily created, process-wide singleton: the login type, the SSO token,
 * the ID card and the password rule text. getInstance is not synchronized, and setInstance
 * replaces the shared object for all callers.
 */
package com.talvano.hcm.manager;

public class HYManager {

    private static  HYManager instance;
    /**
     * Defaults are login type 0, an empty ID card and a null SSO token.
     */
    private int loginType=0;
    private String ssoToken;
    private String idCard="";
    private String passwordRule= "数字、大写字母、小写字母、特殊字符";

    public String getIdCard() {
        return idCard;
    }
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
    public static  HYManager getInstance(){
        if(instance == null){
            instance = new HYManager();
        }
        return instance;
    }

    public  int getLoginType() {
        return loginType;
    }

    public  void setLoginType(int loginType) {
        this.loginType = loginType;
    }


    /**
     * Prepends a fixed label to the stored text, so callers get the display form, not the raw
     * value given to setPasswordRule.
     */
    public String getPasswordRule() {
        return "密码设置规则："+passwordRule;
    }


    public void setPasswordRule(String passwordRule) {
        this.passwordRule = passwordRule;
    }


    public static void setInstance(HYManager instance) {
        HYManager.instance = instance;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }
}
