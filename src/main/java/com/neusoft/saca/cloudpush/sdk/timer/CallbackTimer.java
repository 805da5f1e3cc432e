/*
 * Holds the settings for a delayed or repeating callback: the callback, the delay and its time
 * unit, and a repeat flag. The constructor also looks up the AlarmManager from the given context.
 * The setters may change the delay, unit, repeat flag or callback at any time, and later reads see
 * the new values. start() only logs this instance's tag and returns CALL_BACK_TIMER_ERROR_NONE.
 * getDelayInMills turns the stored delay and unit into milliseconds.
 */
package com.neusoft.saca.cloudpush.sdk.timer;

import android.app.AlarmManager;
import android.content.Context;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.util.concurrent.TimeUnit;

/**
 * The three CALL_BACK_TIMER_ERROR_* values are the codes start() can report; the shown start()
 * returns only the NONE code.
 */
public class CallbackTimer {

    public static int CALL_BACK_TIMER_ERROR_NONE = 0;
    public static int CALL_BACK_TIMER_ERROR_ILLEGAL_ARGUMENTS = 1;
    public static int CALL_BACK_TIMER_ERROR_STARTED = 2;
    private ITimerCallback mCallback = null;
    private long mDelay = 0;
    private TimeUnit mTimeUnit = TimeUnit.MILLISECONDS;
    private boolean mRepeat = false;
    private final static String TAG = "CallbackTimer";
    private Context mContext = null;
    private AlarmManager mAlarmManager = null;
    private static String TIME_OUT = "TimeOut";
    /**
     * Hex form of this object's identity hash, set in the constructor so log lines from different
     * timers can be told apart.
     */
    private String mTag = "";

    /**
     * The context must be non-null, because its getSystemService is called at once to get the
     * alarm manager.
     */
    public CallbackTimer(ITimerCallback callback, long delay, TimeUnit timeUnit,
            boolean repeat, Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mCallback = callback;
        mDelay = delay;
        mTimeUnit = timeUnit;
        mRepeat = repeat;
        mTag = Integer.toHexString(hashCode());
    }

    public void setDelay(long delay, TimeUnit timeUnit) {
        mDelay = delay;
        mTimeUnit = timeUnit;
    }

    /**
     * Changes only the amount, so the value is still read in whatever unit is stored at the time.
     */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        mTimeUnit = timeUnit;
    }

    public TimeUnit getDelayTimeUnit() {
        return mTimeUnit;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    boolean isRepeat() {
        return mRepeat;
    }

    /**
     * 当前Callback
     */
    public void setCallback(ITimerCallback callback) {
        mCallback = callback;
    }

    public int start() {
        CPLog.v(TAG, "[start] mTag:" + mTag);
        return CALL_BACK_TIMER_ERROR_NONE;
    }

    public void cancel() {
    }

    /**
     * Integer division truncates the smaller units: 1,500,000 NANOSECONDS gives 1 ms and 999
     * MICROSECONDS gives 0. SECONDS multiplies by 1000, so 3 gives 3000. MINUTES, HOURS and DAYS
     * fall to the default and give 0.
     */
    private long getDelayInMills() {
        long delayInMills = 0;
        switch (mTimeUnit) {
            case NANOSECONDS:
                delayInMills = mDelay / 1000000;
                break;
            case MICROSECONDS:
                delayInMills = mDelay / 1000;
                break;
            case MILLISECONDS:
                delayInMills = mDelay;
                break;
            case SECONDS:
                delayInMills = mDelay * 1000;
                break;
            default:
                delayInMills = 0;
        }
        return delayInMills;
    }
}
