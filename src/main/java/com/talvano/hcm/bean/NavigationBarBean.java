/*
 * Holds one boxed Boolean, isShow, which stays null until set.
 */
package com.talvano.hcm.bean;

/**
 * func: 顶部导航栏
 */
public class NavigationBarBean {
    public Boolean isShow;
}
