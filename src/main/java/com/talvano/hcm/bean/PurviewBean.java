/*
 * Wraps one isEnter flag, with accessors named isEnter() and setEnter(boolean).
 */
package com.talvano.hcm.bean;

public class PurviewBean {
    /**
     * isEnter : true
     */

    private boolean isEnter;

    public boolean isEnter() {
        return isEnter;
    }

    public void setEnter(boolean enter) {
        isEnter = enter;
    }
}
