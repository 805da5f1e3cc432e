/*
 * Holds the application Context in a static field that init sets and getContext reads, and checks
 * whether a package is installed on the device. init must run before getContext.
 */
package com.talvano.hcm.utils.rxJava;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HttpUtils {
    private static Context context;


    private HttpUtils() {
        // Throws even when the constructor is reached through reflection, so the class is used
        // only through its static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     *
     * @param context the context
     */
    public static void init(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held by the static field.
        HttpUtils.context = context.getApplicationContext();
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public static Context getContext() {
        // Throws NullPointerException with this message if init has not run yet.
        Objects.requireNonNull(context, "u should init first");
        return context;
    }
    
    public static boolean isAvailable(Context context, String packageName) {

        final PackageManager packageManager = context
                .getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames= new ArrayList<String>();

        // On a null list no names are added, so the method returns false.
        if (packageInfos != null) {

            for (int i = 0; i < packageInfos.size(); i++) {

                packageNames.add(packageInfos.get(i).packageName);

            }

        }


        return packageNames.contains(packageName);

    }
}
