/*
 * Pairs a token string with a LoginResult user, each with a plain getter and setter.
 */
package com.talvano.hcm.bean;

public class AuthDataBean {

    private String token;
    private LoginResult user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginResult getUser() {
        return user;
    }

    public void setUser(LoginResult user) {
        this.user = user;
    }
}
