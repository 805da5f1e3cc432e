package com.neusoft.saca.cloudpush.sdk.http;

/**
 * 推送连接
 */
public interface PushConnection {

    void start(boolean isRegister);

    /**
     * @return true while the connection is alive
     */
    boolean heartbeat();

    int sendAck();

    void stop();

    boolean isConnected();

    boolean isStoped();

    void setOnConnectionListener(ConnectionListener onConnectionListener);
}
