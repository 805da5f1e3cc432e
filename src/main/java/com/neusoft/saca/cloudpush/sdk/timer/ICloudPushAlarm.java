package com.neusoft.saca.cloudpush.sdk.timer;

/**
 * The heartbeat alarm (implemented by CloudPushAlarmImpl).
 */
public interface ICloudPushAlarm {

    /**
     * @param isForce true starts the alarm anew; false only moves on an alarm that is running
     */
    void startAlarm(boolean isForce);

    void stopAlarm();

    boolean isStoped();
}
