/*
 * Handles broadcasts from the SacaCloudPush SDK. Any intent whose APPKEY extra is not a suffix of
 * the app's own key is ignored, and the rest branch on the action. On registration, the
 * acknowledgement JSON is parsed and the device token, a status line and the access node URL are
 * written into the extras bundle. Unregistration stops push. Custom messages, notifications and
 * connection-open actions are only logged, and so are any other actions. printBundle turns each
 * extra into a key/value line.
 */
package com.talvano.hcm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.saca.cloudpush.sdk.message.AckMessage;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;

public class CloudPushReceiver extends BroadcastReceiver {
    private static final String TAG = "CloudPushReceiver4User";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The test uses endsWith, so it passes whenever the broadcast's APPKEY matches the tail of
        // the app key, not only when the two are equal.
        if (SacaCloudPush.getAppkey(context).endsWith(intent.getStringExtra("APPKEY")) == true) {
            if ("com.neusoft.saca.cloudpush.sdk.REGISTRATION".equals(intent.getAction())) {

                String message = intent.getStringExtra("EXTRA_MESSAGE");
                String extra = intent.getStringExtra("EXTRA_EXTRA");
                // The registration acknowledgement arrives as JSON in EXTRA_MESSAGE and is mapped
                // to AckMessage to get the access node URL.
                AckMessage ack = JsonUtil.fromJson(message, AckMessage.class);

                String deviceToken = bundle.getString("DEVICE_TOKEN");
                String msgText = "注册成功。tokenID : " + deviceToken;

                // EXTRA_MESSAGE is cleared, then the token, a readable status text and the access
                // node URL are stored under fixed keys in the local extras bundle.
                bundle.putString("EXTRA_MESSAGE", null);
                bundle.putString("DEVICE_TOKEN", deviceToken);
                bundle.putString("EXTRA_EXTRA", msgText);

                bundle.putString("ANC_URL", ack.getAccessNodeURL());

                Log.d(TAG, "注册成功。tokenID : " + message);
            } else if ("com.neusoft.saca.cloudpush.sdk.UNREGISTRATION".equals(intent.getAction())) {
                String msgText = "反注册成功。 " + intent.getStringExtra("EXTRA_MESSAGE");
                // Stopping push uses the application context rather than the receiver's own
                // context.
                SacaCloudPush.stopPush(context.getApplicationContext());
                Log.d(TAG, msgText);

            } else if ("com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString("EXTRA_MESSAGE"));
            } else if ("com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "接收到推送下来的通知");
                Log.d(TAG, "接收到推送下来的通知: " + bundle.getString("EXTRA_MESSAGE"));
            } else if ("com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "receive close action intent - " + intent.getAction());
            } else if ("com.neusoft.saca.cloudpush.sdk.ACTION_CONNECTION_OPEN".equals(intent.getAction())) {
                Log.d(TAG, "receive push-open action intent - " + intent.getAction());
            } else {
                // Reached by any action that passed the key check but matched none of the branches
                // above; it is only logged.
                Log.d(TAG, "Unhandled intent - " + intent.getAction());
            }
        }
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Context context, Bundle bundle, boolean isOpenedByNotification) {
        // A null bundle yields an empty string rather than failing.
        if (bundle == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as a long, so it is read with getLong; every other key
            // is read as a string.
            if (key.equals("EXTRA_NOTIFICATION_ID")) {  // Id
                sb.append("\nkey:" + key + ", value:" + bundle.getLong(key));
            } else {    // 传递参数值
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }

        return sb.toString();
    }

}
