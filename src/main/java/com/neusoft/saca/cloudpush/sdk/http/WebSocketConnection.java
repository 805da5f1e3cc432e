/*
 * Push connection over WebSocket built on the Java-WebSocket client. The constructors turn the
 * HTTP registration URL into a websocket URL; start opens a client on that URL plus token and code
 * and blocks until the handshake ends. The client callbacks relay opens, messages, closes and
 * errors to the listener through the base helpers. Messages starting with the heartbeat marker are
 * answered with a ping; all others are delivered and acknowledged by sending back their message
 * id. The status methods query the current client, and stop closes it.
 */
package com.neusoft.saca.cloudpush.sdk.http;

import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.Calendar;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * class：WebSocketConnection
 * discription：webSocket连接
 *
 */
public class WebSocketConnection extends BaseConnection implements
		PushConnection {
	private static final String TAG = "WebSocketConnection";
	private Calendar heartbeatTime = Calendar.getInstance();// 心跳时间
	/**
	 * Only a message that begins with this exact text counts as a server heartbeat.
	 */
	public static final String HEATBEAT_MSG= "{ok:1}";
	private WebSocketClient wsClient;

	public WebSocketConnection(String uri) {
		super();
		initWs(uri);
	}

	public WebSocketConnection(String url, String deviceToken) {
		super();
		initWs(url);
		this.deviceToken = deviceToken;
	}

	public WebSocketConnection(String url, String deviceToken, String verifyCode) {
		super();
		initWs(url);
		this.deviceToken = deviceToken;
		this.verifyCode = verifyCode;
	}

	private void initWs(String url) {
		if (url != null) {
			this.url = url.replace("http://", "ws://").replace("https://",
					"wss://").replace("/reg", "/websocket");
		}
	}

	@Override
	public void start(boolean isRegister) {
		CPLog.d(TAG, "start: " + url);
		// The connect result is only logged, and isRegister is not used.
		boolean connect = pushConnect();
		CPLog.d(TAG, "result=" + connect);
	}

	private boolean pushConnect() {
		try {
			CPLog.d(TAG, "start: " + url);
			// Each call builds a new client and replaces the wsClient field.
			wsClient = new WebSocketClient(new URI(getPushServerURL(url))) {

				@Override
				public void onMessage(String message) {
					CPLog.d(TAG, "onMessage recv msg: " + message);
					// indexOf == 0 makes this a prefix match.
					if (message != null && message.indexOf(HEATBEAT_MSG) == 0) {
						this.sendPing();
					} else {
						onPushMessage(onConnectionListener, message);
						try {
							// Skips the 9-character MsgId header and keeps the text up to the
							// first comma. Example: {"MsgId":42,"a":1} gives "42", so "msgid:42"
							// is sent. A shorter message or one with no comma throws
							// IndexOutOfBoundsException, which is logged, and the message has
							// still reached the listener.
							String msgHeader = message.substring(9);
							int commaIdx = msgHeader.indexOf(",");
							msgHeader = msgHeader.substring(0, commaIdx);
							send("msgid:" + msgHeader);
						} catch (IndexOutOfBoundsException e) {
							CPLog.e(TAG, "onMessage recv msg error: "
									+ message, e);
						} catch (NotYetConnectedException e) {

						}

					}
				}

				@Override
				public void onOpen(ServerHandshake handshakedata) {
					CPLog.d(TAG, "onOpen recv msg: " + getURI());
					onSuccessful(onConnectionListener, ConnectionType.CONNECTION);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					// The closed event fires on every close; only a code other than
					// CloseFrame.NORMAL also raises an error.
					onClosed(onConnectionListener);
					if (code == CloseFrame.NORMAL) {
						CPLog.d(TAG, "normal onClose: " + getURI() + "; Code: "
								+ code + " " + reason);
					} else {
						CPLog.d(TAG, "except onClose: " + getURI() + "; Code: "
								+ code + " " + reason);
						String err = "websocket Code: " + code + " "
								+ reason;
						onPushError(onConnectionListener,
								new ConnectionException(err), err);
					}
				}

				@Override
				public void onError(Exception ex) {
					// Reports closed first, then an error carrying the target URL and the
					// exception text.
					onClosed(onConnectionListener);
				    String err = "socket connect to server error: "
							+ url;
					CPLog.e(TAG, "onOpen recv msg: ",ex);
					onPushError(onConnectionListener,
							new ConnectionException(ex.getMessage()), err);
				}

			};

			try {
				// pushConnect returns true whenever the URI parses, whether or not the handshake
				// succeeds; failures reach the listener through onError and onClose.
				wsClient.connectBlocking();
			} catch (InterruptedException e) {
				onClosed(onConnectionListener);
				CPLog.e(TAG, "connect error. ",e);
			}
			return true;
		} catch (URISyntaxException e) {
			// An invalid URI reports closed and makes pushConnect return false without creating a
			// client.
			onClosed(onConnectionListener);
			CPLog.e(TAG, "url: " + url + " is not a valid WebSocket URI");
			return false;
		}

	}

	@Override
	public boolean isStoped() {
		// Before any client exists, the connection counts as stopped.
		if(wsClient!=null){
			return wsClient.isClosed();
		}
		return true;
	}

	@Override
	public int sendAck() {
		if(wsClient!=null){
			// Sends a websocket ping and always returns 0.
			wsClient.sendPing();
		}
		return 0;
	}

	@Override
	public boolean heartbeat() {
		// When there is no open client, the listener is told the connection closed and false is
		// returned.
		if(wsClient!=null&&wsClient.isOpen()){
			return true;
		}else{
			CPLog.d(TAG, "websocket is closed. ");
			onClosed(onConnectionListener);
			return false;
		}

	}

	@Override
	public void stop() {
		if (wsClient != null) {
			CPLog.d(TAG, "close websockete connect");
			// The closed event is fired before closing starts; the client's onClose callback then
			// reports the close as well.
			onClosed(onConnectionListener);
			try {
				wsClient.closeBlocking();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isConnected() {
		// Before any client exists, the connection counts as not connected.
		if(wsClient!=null){
			return wsClient.isOpen();
		}
		return false;
	}

}
