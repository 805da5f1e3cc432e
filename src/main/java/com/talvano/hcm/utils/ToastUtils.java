/*
 * Shows a short toast with the application context, running it at once on the main looper and
 * otherwise handing it to a handler bound to that looper.
 */
package com.talvano.hcm.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvano.hcm.HCMMainApplication;

/**
 * Short toasts with the application context, from any thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HCMMainApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A Toast needs a looper thread, so other threads post it to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            MAIN.post(toast);
        }
    }
}
