/*
 * Public-field holder for a type string and an nId.
 */
package com.talvano.hcm.bean;

public class SigninBean {

    /**
     * type : meeting
     */

    public String type;
    public String nId;
}
