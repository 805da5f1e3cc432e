// Small stand-in for the Huawei HMS Push SDK (com.huawei.hms.support.api.push.PushReceiver), written from this app's calls; not the library's code.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the push broadcasts and hands them to onToken (a device token, action ACTION_TOKEN
 * with the String extra EXTRA_TOKEN) and onPushMsg (a pass-through message, action
 * ACTION_PUSH_MESSAGE with the byte[] extra EXTRA_MESSAGE). The subclass is declared in the
 * manifest with an intent-filter for both actions.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";

    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";

    public static final String EXTRA_TOKEN = "device_token";

    public static final String EXTRA_MESSAGE = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE), extras);
        }
    }

    /**
     * The device token of this app install.
     */
    public abstract void onToken(Context context, String token, Bundle extras);

    /**
     * A pass-through message; the return value tells whether the app handled it itself.
     */
    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);
}
