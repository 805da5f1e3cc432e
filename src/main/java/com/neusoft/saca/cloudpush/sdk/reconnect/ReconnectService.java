package com.neusoft.saca.cloudpush.sdk.reconnect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;

/**
 * class：ReconnectService
 * discription：重连服务. Like HeartbeatService: run() with stop=false arms an alarm that broadcasts
 * ACTION_RECONNECT (handled by the SDK CloudPushReceiver, which re-registers) after
 * reconnectInterval; run() with stop=true cancels it. Every failure arms it again, and a
 * successful connection cancels it.
 */
public class ReconnectService implements Runnable {

    private final static String TAG = "ReconnectService";
    private static final String ACTION_RECONNECT = "com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT";
    private Context context;
    private int reconnectInterval = 30 * 1000;
    private boolean stop = false;

    public ReconnectService(Context context, boolean stop) {
        this.context = context;
        this.stop = stop;
    }

    @Override
    public void run() {
        if (stop) {
            unregister(context);
        } else {
            register(context);
        }
    }

    /**
     * The same action, package, request code and flags in register and unregister, so cancel
     * finds the alarm.
     */
    private PendingIntent getBroadcast(Context context) {
        Intent msgIntent = new Intent(ACTION_RECONNECT);
        msgIntent.setPackage(context.getPackageName());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, msgIntent, flags);
    }

    /** 注册重连闹钟 */
    private synchronized void register(Context context) {
        if (!CommonUtil.autoConnect(context)) {
            return;
        }
        CPLog.d(TAG, "start reconnect alarm.");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent broadcast = getBroadcast(context);
        // Only one reconnect alarm is pending at a time.
        am.cancel(broadcast);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + reconnectInterval, broadcast);
    }

    /** 取消重连闹钟 */
    private synchronized void unregister(Context context) {
        CPLog.d(TAG, "stop reconnect alarm.");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getBroadcast(context));
    }
}
