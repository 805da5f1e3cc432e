/*
 * Holds the Android runtime permission names as constant String arrays, one per group. ALL is
 * built once at class load by joining every group in declared order, calendar first and storage
 * last. A caller can pass a single group or ALL wherever a permission list is wanted.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import android.Manifest;

/**
 * The dangerous (runtime) permissions, by group. ALL is the union of the groups.
 */
public class PermissionGroup {

    public static final String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public static final String[] CAMERA = {
            Manifest.permission.CAMERA
    };

    public static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] MICROPHONE = {
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    public static final String[] SENSORS = {
            Manifest.permission.BODY_SENSORS
    };

    public static final String[] SMS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Must stay below the group fields: static fields initialise in text order, so if this line
     * moved above them every group would still be null and concat would throw. With the current
     * groups ALL holds 2+1+3+2+1+7+1+5+2 = 24 names.
     */
    public static final String[] ALL = concat(CALENDAR, CAMERA, CONTACTS, LOCATION, MICROPHONE, PHONE,
            SENSORS, SMS, STORAGE);

    /**
     * Sums the lengths first so the result is sized exactly, then copies each group at a running
     * offset. Duplicates are kept as they come.
     */
    private static String[] concat(String[]... groups) {
        int size = 0;
        for (String[] group : groups) {
            size += group.length;
        }
        String[] all = new String[size];
        int i = 0;
        for (String[] group : groups) {
            System.arraycopy(group, 0, all, i, group.length);
            // After CALENDAR (2) and CAMERA (1) the offset is 3, which is where CONTACTS starts.
            i += group.length;
        }
        return all;
    }
}
