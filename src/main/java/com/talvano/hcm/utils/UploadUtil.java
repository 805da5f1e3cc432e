/*
 * Sends one local file as the single part of a multipart/form-data POST. uploadFile makes a random
 * boundary, writes the part header, the file bytes and the closing boundary, and then reads the
 * status code. It throws on any code outside 2xx. The connection is disconnected whether the
 * upload succeeds or throws.
 */
package com.talvano.hcm.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads one file to a URL as a multipart/form-data POST (part "file"), streamed in chunks.
 */
public class UploadUtil {

    private static final int TIMEOUT = 20 * 1000;

    private final String filePath;
    private final String uploadUrl;

    public UploadUtil(String filePath, String uploadUrl) {
        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
    }

    /** Sends the file; throws when the file can't be read or the server does not answer 2xx. */
    public void uploadFile() throws Exception {
        File file = new File(filePath);
        // A random boundary without dashes makes it unlikely to appear inside the file bytes.
        String boundary = "----HCM" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked mode sends the body as it is written, so no Content-Length is needed and the
            // file is never held whole in memory.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                 InputStream in = new FileInputStream(file)) {
                // The part header must be followed by a blank line, the CRLF pair, before the raw
                // bytes.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            // Reading the status waits for the server's answer after the body stream was closed.
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("upload of " + filePath + " failed: HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
