package com.neusoft.saca.cloudpush.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Opens a downloaded file in an app that views its type (found from the file extension;
     * any type when unknown).
     */
    public static void openFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CPLog.e(TAG, "no app opens " + file.getName(), e);
        }
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type != null ? type : "*/*";
    }
}
