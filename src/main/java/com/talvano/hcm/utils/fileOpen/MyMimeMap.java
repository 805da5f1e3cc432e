/*
 * Builds a new map on every call, so a caller may change its copy without affecting others. Keys
 * are lower-case extensions with the leading dot; any other key gives null from get.
 */
package com.talvano.hcm.utils.fileOpen;

import java.util.HashMap;

/**
 * MIME types of the file kinds the app opens, keyed by the lower-case extension with its dot
 * (".pdf" → "application/pdf").
 */
public class MyMimeMap {

    /**
     * Example: for "Report.PDF" the caller must lower-case the extension to ".pdf" first, or the
     * lookup returns null and no type is found.
     */
    public static HashMap<String, String> getMimeMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(".txt", "text/plain");
        map.put(".htm", "text/html");
        map.put(".html", "text/html");
        map.put(".xml", "text/xml");
        map.put(".pdf", "application/pdf");
        map.put(".doc", "application/msword");
        map.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        map.put(".xls", "application/vnd.ms-excel");
        map.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        map.put(".ppt", "application/vnd.ms-powerpoint");
        map.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        map.put(".wps", "application/vnd.ms-works");
        map.put(".zip", "application/zip");
        map.put(".rar", "application/x-rar-compressed");
        map.put(".apk", "application/vnd.android.package-archive");
        map.put(".jpg", "image/jpeg");
        map.put(".jpeg", "image/jpeg");
        map.put(".png", "image/png");
        map.put(".gif", "image/gif");
        map.put(".bmp", "image/bmp");
        map.put(".mp3", "audio/mpeg");
        map.put(".wav", "audio/x-wav");
        map.put(".amr", "audio/amr");
        map.put(".mp4", "video/mp4");
        map.put(".3gp", "video/3gpp");
        map.put(".avi", "video/x-msvideo");
        return map;
    }
}
