/*
 * Schedules a heartbeat broadcast to this app through AlarmManager, at a wall-clock target kept in
 * the volatile heatbeat field. startAlarm(boolean) works out the next target, and
 * startAlarm(Intent, long) picks the scheduling API that suits the SDK level. stopAlarm cancels
 * the stored PendingIntent and sets the target back to 0. isStoped reports stopped whenever the
 * target is 0. Because a non-forced start does nothing while the target is 0, the first start, and
 * any start after stopAlarm, must pass isForce = true.
 */
package com.neusoft.saca.cloudpush.sdk.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.lang.reflect.Method;

/**
 * Timer组件
 */
public class CloudPushAlarmImpl implements ICloudPushAlarm {

    private PendingIntent pendingIntent = null;
    private Context context = null;
    // 当前心跳的时间
    private volatile long heatbeat = 0;

    public CloudPushAlarmImpl(Context context) {
        this.context = context;
    }

    /**
     * msInterval is an absolute System.currentTimeMillis() time, not a length, because it is
     * passed to RTC_WAKEUP. Request code 0 with flags 0 means a matching intent gets the same
     * PendingIntent, which is then stored so that stopAlarm can cancel it.
     */
    public void startAlarm(Intent alarmIntent, long msInterval) {
        AlarmManager alarmManager = (AlarmManager)context
                .getSystemService(android.content.Context.ALARM_SERVICE);
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        // On API 23 and up, setExactAndAllowWhileIdle lets the alarm fire during Doze. On 19 to
        // 22, setExact is called through reflection. On older devices, set is used; before API 19
        // it is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, msInterval,
                    this.pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.startAlarm(alarmManager, msInterval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, msInterval, this.pendingIntent);

        }
    }

    /**
     * Any reflection failure is logged and swallowed, so in that case no alarm is scheduled and
     * the caller is not told.
     */
    private void startAlarm(AlarmManager alarmManager, long msInterval, PendingIntent operation) {
        try {
            Method method = null;
            method = AlarmManager.class.getMethod("setExact", int.class, long.class,
                    PendingIntent.class);
            method.invoke(alarmManager, AlarmManager.RTC_WAKEUP, msInterval, operation);
        } catch (Exception e) {
            CPLog.i("startAlarm eror " + e.getMessage());
        }

    }

    private static final long INTERVAL_5MIN = 300000;

    @Override
    public void startAlarm(boolean isForce) {
        if (isForce || heatbeat != 0) {
            if (isForce) {
                stopAlarm();
            }
            // 心跳时间(5分钟)
            long interval = INTERVAL_5MIN;
            // A forced start lines the first beat up with the next 5-minute boundary of
            // elapsedRealtime. For example, with an uptime of 420000 ms, 420000 % 300000 = 120000,
            // so the interval is 180000 and the alarm fires 3 minutes from now.
            if (isForce || heatbeat == 0) {
                interval = interval - SystemClock.elapsedRealtime() % INTERVAL_5MIN;
                heatbeat = System.currentTimeMillis() + interval;
            } else {
                // A later beat is set 5 minutes after the previous target. If that time is already
                // past, for example after a long sleep, it is reset to now plus a full 5 minutes,
                // without boundary alignment.
                heatbeat += interval;
                if (heatbeat < System.currentTimeMillis()) {
                    heatbeat = System.currentTimeMillis() + interval;
                }
            }
            Intent heatbeatIntent = new Intent("com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT");
            // Setting the package limits delivery to receivers in this app.
            heatbeatIntent.setPackage(context.getPackageName());
            this.startAlarm(heatbeatIntent, heatbeat);

        }
    }

    @Override
    public void stopAlarm() {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager)context
                    .getSystemService(android.content.Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
            CPLog.i("unregister timer");
        }
        // The target is cleared even when no PendingIntent was stored, so isStoped returns true
        // after any call to this method.
        heatbeat = 0;

    }

    @Override
    public boolean isStoped() {

        return heatbeat == 0;
    }

}
