package com.neusoft.saca.cloudpush.sdk.timer;

/**
 * The callback a CallbackTimer keeps. CallbackTimer never calls it back (its start and cancel do
 * nothing), so the interface declares no method.
 */
public interface ITimerCallback {
}
