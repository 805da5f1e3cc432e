package com.neusoft.saca.cloudpush.sdk.http;

import com.neusoft.saca.cloudpush.sdk.Exception.BaseException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;

/**
 * 连接状态监听
 */
public interface ConnectionListener {

    /**
     * A message (JSON text) received from the server.
     */
    void onMessage(String message);

    void onError(BaseException e);

    /**
     * An error with a description for the log.
     */
    void onError(BaseException e, String message);

    void onConnectionClosed();

    /**
     * A login, password, connection or unregister succeeded; response is the server's answer.
     */
    void onSuccessful(ConnectionType type, String response);

    /**
     * The ids of the offline messages delivered with the login answer, as OfflineMessageResp JSON.
     */
    void onOfflineMsg(String offlineMsg);
}
