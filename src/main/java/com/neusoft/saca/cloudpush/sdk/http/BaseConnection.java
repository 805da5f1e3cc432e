/*
 * Shared state and event dispatch for push connections: the server URL, device token, verification
 * code and a single listener. Each on* helper forwards one event to the listener passed in and
 * does nothing when it is null, so subclasses may fire events before a listener is set.
 * getPushServerURL builds the per-device endpoint from the base URL, token and code.
 */
package com.neusoft.saca.cloudpush.sdk.http;

import com.neusoft.saca.cloudpush.sdk.Exception.BaseException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;

import java.util.Calendar;

/**
 * class：BaseConnection
 * discription：接口监听
 *
 */
public abstract class BaseConnection {
	protected static final String MSG_HEADER = "{\"MsgId\":";
	protected static final String CONNECT_MSG_FLG = "{\"COD\":";
	protected static final String CONNECT_MSG_SO="{\"COD\":2000}";
	/**
	 * Same body as CONNECT_MSG_SO but terminated with CRLF.
	 */
	protected static final String CONNECT_MSG = "{\"COD\":2000}\r\n";
	protected static final String CONNECTION_OK_FLG = "HTTP/1.1 200 OK";

	protected String url;
	/**
	 * Starts true before any connection exists.
	 */
	protected boolean stoped = true;
	protected String deviceToken;
	protected String verifyCode;

	protected ConnectionListener onConnectionListener;
	/**
	 * Set to the time the connection object was created.
	 */
	protected Calendar heartbeatTime = Calendar.getInstance();// 心跳时间

	protected void onPushError(ConnectionListener onConnectionListener,
			BaseException e, String message) {
		if (onConnectionListener != null) {
			onConnectionListener.onError(e, message);
		}
	}

	protected void onClosed(ConnectionListener onConnectionListener) {
		if (onConnectionListener != null) {
			onConnectionListener.onConnectionClosed();
		}
	}

	protected void onSuccessful(ConnectionListener onConnectionListener,
			ConnectionType type, String response) {
		if (onConnectionListener != null) {
			onConnectionListener.onSuccessful(type, response);
		}
	}

	protected void onPushMessage(ConnectionListener onConnectionListener,
			String message) {
		if (onConnectionListener != null) {
			onConnectionListener.onMessage(message);
		}
	}
	
	protected void onOfflineMsg(ConnectionListener onConnectionListener,
			String message){
		if(onConnectionListener!=null){
			onConnectionListener.onOfflineMsg(message);
		}
	}

	/**
	 * Reports success with an empty response string rather than null.
	 */
	protected void onSuccessful(ConnectionListener onConnectionListener,
			ConnectionType type) {
		if (onConnectionListener != null) {
			onConnectionListener.onSuccessful(type, "");
		}
	}

	/**
	 * 设置连接状态监听
	 * 
	 * @param onConnectionListener
	 */
	public void setOnConnectionListener(
			ConnectionListener onConnectionListener) {
		this.onConnectionListener = onConnectionListener;
	}

	protected String getPushServerURL(String url) {
		if (url.lastIndexOf("/") < url.length() - 1) {
			url += "/";
		}
		url += deviceToken + "/" + verifyCode;
		return url;
	}
}
