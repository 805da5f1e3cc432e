/*
 * Fetches a URL into a local file. download first sends one probing request. If the length is
 * unknown or only one thread is asked for, that same response is streamed into the file from
 * offset 0. Otherwise the probe is dropped and the file is preallocated to the full length.
 * threadNum threads then each call downloadPart for one byte range, opening their own Range
 * request and writing at that range's offset. download joins every thread and rethrows the first
 * failure recorded.
 */
package com.talvano.hcm.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file with several threads: the file is sized to the content length and
 * each thread fetches one byte range (HTTP Range) into its part of the file through a
 * RandomAccessFile. A server that gives no length is read by one thread.
 */
public class DownUtil {

    /**
     * Connect and read timeouts, 20 seconds each.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final String path;
    private final String targetFile;
    private final int threadNum;

    public DownUtil(String path, String targetFile, int threadNum) {
        this.path = path;
        this.targetFile = targetFile;
        // A zero or negative thread count becomes 1.
        this.threadNum = Math.max(1, threadNum);
    }

    /** Blocks until every part is written; throws the first failure of any part. */
    public void download() throws Exception {
        File target = new File(targetFile);
        if (target.getParentFile() != null) {
            // Creates missing parent dirs. The result is ignored; a failure shows when the file is
            // opened.
            target.getParentFile().mkdirs();
        }
        HttpURLConnection conn = open(-1, -1);
        long fileSize = contentLength(conn);
        if (fileSize <= 0 || threadNum == 1) {
            try (RandomAccessFile file = new RandomAccessFile(target, "rw")) {
                // Truncates any older file, so a shorter body leaves no stale tail.
                file.setLength(0);
                copy(conn, file);
            } finally {
                conn.disconnect();
            }
            return;
        }
        conn.disconnect();
        try (RandomAccessFile file = new RandomAccessFile(target, "rw")) {
            file.setLength(fileSize);
        }
        // Ceiling division. Example: 10 bytes and 3 threads give partSize 4 and the ranges 0-3,
        // 4-7 and 8-9.
        long partSize = (fileSize + threadNum - 1) / threadNum;
        // A one-slot array shared by the threads. It is guarded by its own lock, so only the first
        // exception is kept.
        final Exception[] failure = new Exception[1];
        Thread[] threads = new Thread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            final long start = i * partSize;
            // The last range is cut at fileSize. Example: 5 bytes and 4 threads give partSize 2,
            // so thread 3 gets start 6 and end 4, an empty range that downloadPart skips.
            final long end = Math.min(fileSize, start + partSize) - 1;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadPart(start, end);
                    } catch (Exception e) {
                        synchronized (failure) {
                            if (failure[0] == null) {
                                failure[0] = e;
                            }
                        }
                    }
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            // Waits for every thread even after one fails, so the method never returns while parts
            // are still being written.
            thread.join();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private void downloadPart(long start, long end) throws IOException {
        // An empty range left over from the split.
        if (start > end) {
            return;
        }
        HttpURLConnection conn = open(start, end);
        // Each part opens its own RandomAccessFile on the same path. The ranges are disjoint, so
        // the writes don't overlap.
        try (RandomAccessFile file = new RandomAccessFile(targetFile, "rw")) {
            // A 200 reply carries the whole body. Copying it at this offset would write past end
            // into the other parts, so the part fails instead.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("server ignored the range " + start + "-" + end);
            }
            file.seek(start);
            copy(conn, file);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(long start, long end) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("GET");
        // A negative start sends no Range header; the probe uses this.
        if (start >= 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        }
        int code = conn.getResponseCode();
        // Any non-2xx code disconnects and fails. Both 200 and 206 pass this check.
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + path);
        }
        return conn;
    }

    private static long contentLength(HttpURLConnection conn) {
        try {
            // A missing header gives null, and parseLong(null) throws. That case, like any
            // unparsable value, maps to -1.
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (Exception e) {
            return -1;
        }
    }

    private static void copy(HttpURLConnection conn, RandomAccessFile file) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until the end of the stream, writing at the file's current
            // position.
            while ((len = in.read(buffer)) != -1) {
                file.write(buffer, 0, len);
            }
        }
    }
}
