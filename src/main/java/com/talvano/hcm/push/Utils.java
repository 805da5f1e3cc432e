/*
 * Reads one string value from the application's manifest meta-data by key.
 */
package com.talvano.hcm.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Utils {
    public static final String TAG = "WelcomeActivity";
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        // A null context or key returns null before any package lookup.
        if (context == null || metaKey == null) {
            return null;
        }
        // If the package lookup fails, the error is logged and null is returned. A missing key or
        // a non-string value also comes back as null from getString.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                metaValue = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error " + e.getMessage());
        }
        return metaValue;
    }
}
