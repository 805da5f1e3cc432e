/*
 * Base activity for the SDK's screens that adds a download helper. The helper registers a one-shot
 * broadcast receiver under an action named after the concrete activity class. It then starts a
 * FileDownloadTask that is given an Intent for that action, and runs the caller's callback when
 * the broadcast arrives.
 */
package com.neusoft.saca.cloudpush.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.neusoft.saca.cloudpush.sdk.task.FileDownloadTask;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Downloads remotepath to localfile with a FileDownloadTask and runs done once its end is
     * broadcast, whether the file arrived or not.
     */
    protected void download(String remotepath, String localfile, final Runnable done) {
        // The action comes from the runtime class name, so ShowPhotoViewPagerActivity listens for
        // "com.neusoft.saca.cloudpush.sdk.activity.ShowPhotoViewPagerActivity.DOWNLOADED" and does
        // not react to another activity type's downloads.
        String action = getClass().getName() + ".DOWNLOADED";
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering before running done makes the receiver one-shot: a repeated
                // broadcast will not run done twice.
                unregisterReceiver(this);
                done.run();
            }
        };
        // From Android 13, a receiver for app broadcasts must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from triggering done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
        // setPackage makes the completion Intent explicit to this app, so the non-exported
        // receiver can get it; the task is given the application context rather than this
        // activity.
        new FileDownloadTask(getApplicationContext(), new Intent(action).setPackage(getPackageName()), remotepath, localfile).execute();
    }
}
