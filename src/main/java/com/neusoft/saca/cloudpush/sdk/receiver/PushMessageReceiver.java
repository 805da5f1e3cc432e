/*
 * Abstract receiver base whose onReceive is final and does nothing, so subclasses cannot override
 * broadcast handling.
 */
package com.neusoft.saca.cloudpush.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送消息接收器基类
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
