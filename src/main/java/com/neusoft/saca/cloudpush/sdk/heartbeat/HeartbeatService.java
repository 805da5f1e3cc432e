/*
 * Schedules or cancels the wakeup alarm that broadcasts the heartbeat action, chosen by the stop
 * flag given to the constructor when run is called. Both paths return at once unless
 * CommonUtil.autoConnect is true for the context. Register and unregister build identical
 * broadcast PendingIntents with the same action and request code 0, so the cancel in either path
 * matches the alarm that register set.
 */
package com.neusoft.saca.cloudpush.sdk.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;

/**
 * class：HeartbeatService
 * discription：心跳服务
 *
 */
public class HeartbeatService implements Runnable {
	
	private final static String TAG = "HeartbeatService";
	private Context context;
	private static boolean registered = false;
	/**
	 * Interval in milliseconds, used both for the first trigger delay and the repeat period: 60 *
	 * 1000 = 60000.
	 */
	private int heartbeatInterval = 60 * 1000;
	private boolean stop = false;
	private PendingIntent alarmIntent = null;
	
	public HeartbeatService(Context context,boolean stop){
		this.context = context;
		this.stop = stop;
	}
	
	@Override
	public void run() {
		if(stop){
			unregister(context);
		}else{
			register(context);
		}
		
	}
	
	/** 注册闹钟 */
	private synchronized void register(Context context) {
		if(!CommonUtil.autoConnect(context)){
			return;
		}
		CPLog.d(TAG, "start Heartbeat alarm.");
		AlarmManager am = (AlarmManager) (context
				.getSystemService(Context.ALARM_SERVICE));
		
		Intent msgIntent = new Intent();
		msgIntent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT");
		PendingIntent broadcast = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, msgIntent, 0);
		// Clears any pending heartbeat alarm first, so repeated register calls leave only one
		// scheduled.
		am.cancel(broadcast);

		// 开启闹钟，一个心跳间隔后发送心跳广播
		long currentElapsedRealtime = SystemClock.elapsedRealtime();
		long triggerTime = currentElapsedRealtime + heartbeatInterval;
		// From KitKat on, setExact fires once, so the next beat needs another register call; older
		// versions repeat every interval. Example: an elapsed realtime of 100000 gives a trigger
		// at 160000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
					broadcast);
		} else {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
					heartbeatInterval, broadcast);
		}
	}
	
	/* 取消闹钟 */
	private void unregister(Context context) {
		if(!CommonUtil.autoConnect(context)){
			return;
		}
		CPLog.d(TAG, "stop heartbeat alarm.");
		Intent msgIntent = new Intent();
		msgIntent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT");
		// Same action and request code as in register, so this PendingIntent matches the scheduled
		// one and cancel removes it.
		PendingIntent broadcast = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, msgIntent, 0);
		AlarmManager am = (AlarmManager) (context
				.getSystemService(Context.ALARM_SERVICE));
		am.cancel(broadcast);
	}

}
