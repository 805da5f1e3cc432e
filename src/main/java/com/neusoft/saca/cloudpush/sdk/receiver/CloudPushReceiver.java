/*
 * Dispatches SDK broadcasts by intent action. Restored connectivity and the reconnect action both
 * resume push, but only while push is not stopped and auto-connect is on. Heartbeats restart
 * CloudPushManager with a heartbeat extra, and the password action triggers a password push. A
 * registration broadcast stores the device token, and a received notification or message marks its
 * acknowledgement in the database.
 */
package com.neusoft.saca.cloudpush.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.neusoft.saca.cloudpush.sdk.CloudPushManager;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.saca.cloudpush.sdk.database.CloudPushDatabaseManager;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;

/**
 * 云推送的基础推送sdk接收推送的广播接收者
 */
public class CloudPushReceiver extends BroadcastReceiver {

    /**
     * TAG
     */
    private final String TAG = "CloudPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Returning here lets the later branches call intent.getAction().equals without a null
        // check.
        if (action == null) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            CPLog.d(TAG, "CONNECTIVITY_ACTION");
            // The extra defaults to false, so a connectivity broadcast without it counts as
            // connected and triggers a reconnect.
            boolean isNetConnNotAvailable = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (isNetConnNotAvailable) {
                CPLog.d(TAG, "network disconnected");
            } else {
                CPLog.d(TAG, "network connected");
                reconnect(context);
            }
        } else if (intent.getAction().equals("com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT")) {
            CPLog.d(TAG, "ACTION_HEART_BEAT");
            heartBeat(context);
        } else if (intent.getAction().equals("com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT")) {
            CPLog.d(TAG, "ACTION_RECONNECT");
            reconnect(context);
        } else if (intent.getAction().equals("com.neusoft.saca.cloudpush.sdk.ACTION_PASSWORD")) {
            CPLog.d(TAG, "ACTION_PASSWORD");
            password(context);
        }
        else if (intent.getAction().equals("com.neusoft.saca.cloudpush.sdk.REGISTRATION")) {
            CPLog.d(TAG, "ACTION_REGISTER_ID");
                // The token is stored as given, so a broadcast missing DEVICE_TOKEN stores null.
                CommonUtil.setDeviceToken(intent.getStringExtra("DEVICE_TOKEN"));
        }
        else if ("com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED".equals(action)
                || "com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED".equals(action)) {
            String appKey = intent.getStringExtra("APPKEY");
            // A missing id reads as 0, and the check below then skips the database update.
            long notificationId = intent.getLongExtra("EXTRA_NOTIFICATION_ID", 0);

            CPLog.d(TAG, "sdk receiver msg , msgId=" + notificationId);
            // Both a positive id and an app key are needed to locate the stored message whose
            // acknowledgement is updated.
            if (notificationId > 0 && appKey != null) {
                CloudPushDatabaseManager dbManager = CloudPushDatabaseManager.getInstance(context);
                dbManager.updateMessageAck(appKey, notificationId);
            }
        }
    }

    /**
     * @param context context
     */
    private void heartBeat(Context context) {
        if (!CommonUtil.isStopPush(context)) {
            Intent i = new Intent(context, CloudPushManager.class);
            // The heartbeat action string is passed to CloudPushManager as the EXTRA_HEART_BEAT
            // extra.
            i.putExtra("EXTRA_HEART_BEAT", "com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT");
            context.startService(i);
        }
    }

    /**
     * @param context context
     */
    private void reconnect(Context context) {
        if (!CommonUtil.isStopPush(context) && CommonUtil.autoConnect(context)) {
            // The application context is handed on because a receiver's context should not be kept
            // beyond onReceive.
            SacaCloudPush.resumePush(context.getApplicationContext());
        }
    }
    
    /**
     * @param context context
     */
    private void password(Context context) {
        // Unlike heartbeat and reconnect, this runs without checking whether push is stopped.
        SacaCloudPush.passwordPush(context.getApplicationContext());
    }
}
