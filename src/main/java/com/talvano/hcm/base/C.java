/*
 * Holds app-wide constants: WeChat credentials, a log tag, storage paths, the product mode and
 * SharedPreferences keys. initFile creates a directory path on demand.
 */
package com.talvano.hcm.base;

import android.os.Environment;

import com.talvano.hcm.HCMMainApplication;

import java.io.File;

public class C {
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_Secret = "YOUR_WEIXIN_SECRET";

    public static final String AppTag = "hcm";

    /**
     * Both paths are built once, when C is first loaded, from HCMMainApplication.getRootDir();
     * later changes to the root are not seen.
     */
    public static final String filePath = HCMMainApplication.getRootDir() + "/hcm/Resource/";
    public static final String BasePath = HCMMainApplication.getRootDir() + "/hcm/";
    /**
     * Unlike the two paths above, this one sits under the external storage directory, not the
     * application root.
     */
    public static final String outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hcm/Resource/";
    /**
     * Not final, so any code can switch the mode at runtime; it starts as dis.
     */
    public static Product ProductStatus = Product.dis;

    //SharePre Key
    public final static class SharePre {
        public final static String HistoryKey = "HistoryKey";

        public final static String CitySaveKey = "CitySaveKey";

        public final static String IsLoginKey = "IsLoginKey";

        public final static String KMapIndex = "KMapIndex";

        //新手引导页
        public final static String GuidKey = "hotel_guide";
    }

    public enum Product {
        dis, dev
    }

    public static void initFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates every missing parent directory, and an existing path is left
            // untouched.
            file.mkdirs();
        }
    }
}
