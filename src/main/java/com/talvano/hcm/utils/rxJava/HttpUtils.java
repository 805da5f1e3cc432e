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
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     *
     * @param context the context
     */
    public static void init(Context context) {
        HttpUtils.context = context.getApplicationContext();
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public static Context getContext() {
        Objects.requireNonNull(context, "u should init first");
        return context;
    }
    
    public static boolean isAvilible(Context context, String packageName) {

        final PackageManager packageManager = context
                .getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName= new ArrayList<String>();

        if (pinfo != null) {

            for (int i = 0; i < pinfo.size(); i++) {

                String pn=pinfo.get(i).packageName;
                pName.add(pn);

            }

        }


        return pName.contains(packageName);

    }
}
