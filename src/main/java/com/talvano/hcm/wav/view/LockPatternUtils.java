package com.talvano.hcm.wav.view;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the gesture password: only a SHA-1 hash of the cell sequence is stored, in a private file
 * under the app's files dir.
 */
public class LockPatternUtils {
    private static final String TAG = "LockPatternUtils";
    private static final String LOCK_PATTERN_FILE = "gesture.key";

    private final File mPatternFile;

    public LockPatternUtils(Context context) {
        mPatternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
    }

    /** True when a pattern has been saved. */
    public boolean savedPatternExists() {
        return mPatternFile.exists() && mPatternFile.length() > 0;
    }

    /** Replaces the saved pattern with the given one. */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        byte[] hash = patternToHash(pattern);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mPatternFile, false);
            out.write(hash);
        } catch (IOException e) {
            Log.e(TAG, "Unable to save lock pattern to " + mPatternFile, e);
        } finally {
            closeQuietly(out);
        }
    }

    /** True when the pattern equals the saved one; false when none is saved. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || !savedPatternExists()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(mPatternFile);
            byte[] stored = new byte[(int) mPatternFile.length()];
            int read = 0;
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return MessageDigest.isEqual(stored, patternToHash(pattern));
        } catch (IOException e) {
            Log.e(TAG, "Unable to read lock pattern from " + mPatternFile, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Cell sequence as bytes (row * 3 + column each), hashed with SHA-1. */
    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(res);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
