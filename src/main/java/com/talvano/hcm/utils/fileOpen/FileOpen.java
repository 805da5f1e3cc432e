/*
 * Opens a file in an installed app that can view it: a VIEW intent is built with a URI chosen by
 * SDK level and a MIME type looked up from the file's extension in MyMimeMap, and the intent is
 * then started.
 */
package com.talvano.hcm.utils.fileOpen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileOpen {

    /**
     * 打开文件
     */
    public static void openFile(Context context, File file) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Above API 23 a FileProvider content URI is used, with the authority packageName +
        // ".fileProvider"; getUriForFile throws if no provider with that authority is declared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            uri = Uri.fromFile(file);
        }

        // Needed so the intent can be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeTypeFromFile(file));
        context.startActivity(intent);
    }


    /**
     * 根据文件后缀名获取文件mime type
     *
     * @param file 文件
     * @return 文件mime type
     */
    private static String getMimeTypeFromFile(File file) {
        String defaultMimeType = "*/*";
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex <= 0) {
            return defaultMimeType;
        }
        // The key keeps its dot, so "Report.PDF" becomes ".pdf" before the map lookup.
        String end = fileName.substring(dotIndex, fileName.length()).toLowerCase(Locale.getDefault());
        HashMap<String, String> hashMap = MyMimeMap.getMimeMap();
        if (TextUtils.isEmpty(end) || !hashMap.keySet().contains(end)) {
            return defaultMimeType;
        }
        return hashMap.get(end);
    }

}
