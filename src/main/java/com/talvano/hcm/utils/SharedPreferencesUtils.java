package com.talvano.hcm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's private preference files by name ("secretKey", "setService", "isLock",
 * "yunPush", "badgeNumber"), the same files Context.getSharedPreferences(name, MODE_PRIVATE)
 * gives. The int the callers pass is a fixed id per file (10, 11, 13, 21, 22), not a mode, and is
 * not needed to find the file. getSharePreferencesEditor() edits the file opened last.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences lastPreferences;

    public static synchronized SharedPreferences getInstance(Context context, String name, int id) {
        lastPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return lastPreferences;
    }

    public static SharedPreferences newInstance(Context context, String name, int id) {
        return getInstance(context, name, id);
    }

    /** A new editor of the file the last getInstance/newInstance opened. */
    public static synchronized SharedPreferences.Editor getSharePreferencesEditor() {
        if (lastPreferences == null) {
            throw new IllegalStateException("open a preference file with getInstance first");
        }
        return lastPreferences.edit();
    }
}
