/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them by field.
 */
package com.talvano.hcm;

public final class Manifest {

    public static final class permission {
        //小米推送
        public static final java.lang.String MIPUSH_RECEIVE = "com.talvano.hcm.permission.MIPUSH_RECEIVE";
        //小米推送
        public static final java.lang.String PROCESS_PUSH_MSG = "com.talvano.hcm.permission.PROCESS_PUSH_MSG";
    }
}
