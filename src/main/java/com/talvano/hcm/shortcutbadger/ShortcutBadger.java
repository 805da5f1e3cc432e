package com.talvano.hcm.shortcutbadger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's launcher badge: remembers the count it shows (private preference file
 * "shortcutBadger") and hands it to the ShortcutBadger library. applyCount sets the count,
 * refreshCount changes it by the given number (never below 0).
 */
public class ShortcutBadger {

    private static final String PREFS = "shortcutBadger";
    private static final String KEY_COUNT = "count";

    public static synchronized boolean applyCount(Context context, int count) {
        int badgeCount = Math.max(0, count);
        prefs(context).edit().putInt(KEY_COUNT, badgeCount).apply();
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }

    public static synchronized boolean refreshCount(Context context, int change) {
        return applyCount(context, prefs(context).getInt(KEY_COUNT, 0) + change);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
