/*
 * Keeps one long-lived push connection to the server at url, and also makes one-shot HTTP or HTTPS
 * POST calls to the same url for login, password change, unregistration, alias setting and
 * confirming offline messages. start runs connectSocketServer on its own thread. That method opens
 * a socket, sends a hand-written HTTP GET, checks the status line and a {"COD":2000} line, then
 * reads one line at a time, acking heartbeat and data lines and passing each to
 * onConnectionListener. login, password and unregister run loginServer on a new thread and report
 * only through the inherited listener callbacks, while alias and offlines block and return a
 * boolean. The fields stoped, anSocket and heartbeatTime are shared by the reading thread, the
 * logout thread and callers of heartbeat, which marks the connection stopped once five whole
 * minutes pass without a received line.
 */
package com.neusoft.saca.cloudpush.sdk.http;

import com.google.gson.Gson;
import com.neusoft.saca.cloudpush.sdk.Exception.BaseException;
import com.neusoft.saca.cloudpush.sdk.Exception.ConnectionException;
import com.neusoft.saca.cloudpush.sdk.Exception.InitHttpException;
import com.neusoft.saca.cloudpush.sdk.Exception.LoginException;
import com.neusoft.saca.cloudpush.sdk.Exception.LogoutException;
import com.neusoft.saca.cloudpush.sdk.Exception.UnRegisterException;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.message.AckMessage;
import com.neusoft.saca.cloudpush.sdk.message.AliasMessage;
import com.neusoft.saca.cloudpush.sdk.message.BaseMessage;
import com.neusoft.saca.cloudpush.sdk.message.CloudPushMessage;
import com.neusoft.saca.cloudpush.sdk.message.OfflineMessageResp;
import com.neusoft.saca.cloudpush.sdk.service.aidl.RegInfo;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;
import com.neusoft.saca.cloudpush.sdk.util.StringUtil;
import com.neusoft.saca.cloudpush.sdk.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The Class HTTPPersistentConnection.
 */
public final class HTTPPersistentConnection extends BaseConnection implements
		PushConnection {

	private static final String TAG = "HTTPPersistentConnection";

	/**
	 * Read timeout in milliseconds for the one-shot requests from initHttp and initHttps; a reply
	 * slower than 25 s makes reading throw, and get or httpPost then return null.
	 */
	private static final int READ_TIME_OUT = 25000;

	/**
	 * Connect timeout in milliseconds, shared by the one-shot requests and the socket connect in
	 * connectSocketServer.
	 */
	private static final int CONNECTION_TIME_OUT = 30000;

	/**
	 * SO_TIMEOUT of the push socket, which is 3 minutes; a readLine that gets no data for that
	 * long throws, and the IOException catch turns it into a ConnectionException that ends the
	 * connection.
	 */
	private static final int SOCKET_TIME_OUT = 180000;

	private static final int SOCKET_BUFFER_SIZE = 20 * 1024;

	private static final int MESSAGE_BUFFER_SIZE = 5120000;

	private static final String END_MSG_SO = "2\r\n\r\n\r\n";

	private static final String END_MSG = "\r\n";

	/**
	 * Handed to the listener's onMessage once the handshake succeeds; it is CONNECT_MSG_SO plus
	 * the line ending.
	 */
	private static final String CONNECT_MSG = "{\"COD\":2000}\r\n";

	/**
	 * The exact line the server must send after its headers; readLine strips the line terminator,
	 * so this is compared without \r\n.
	 */
	private static final String CONNECT_MSG_SO = "{\"COD\":2000}";

	/**
	 * Ack template for a data line: %s takes the id text cut from the line and %d the current time
	 * in milliseconds; for id 42 it yields {"pr":{"id":"42", "ts":<millis>}} followed by \r\n.
	 */
	private static final String MSG_ACK_MSG = "{\"pr\":{\"id\":\"%s\", \"ts\":%d}}\r\n";

	/**
	 * Passed to the listener on each heartbeat line received, so listeners see the form with the
	 * line ending.
	 */
	public static final String HEATBEAT_MSG = "{ok:1}\r\n";

	/**
	 * A received line counts as a heartbeat only on an exact match with this text.
	 */
	private static final String HEATBEAT_MSG_SO = "{ok:1}";

	/**
	 * Written back to the server for each heartbeat line before the listener is told.
	 */
	private static final String HB_ACK_MSG = "{\"hb\":1}\r\n";

	/**
	 * The first response line must equal this exactly, so a reply with any other status or
	 * protocol text fails the handshake.
	 */
	private static final String CONNECTION_OK_FLG = "HTTP/1.1 200 OK";

	/**
	 * Marks a data line; its length of 9 characters is cut off the line to reach the message id.
	 */
	private static final String MSG_HEADER = "{\"MsgId\":";
	private static final String MSG_HEADER_ESCAPED = "{\\\"MsgId";

	/**
	 * Marks a compressed data line, which is passed whole to ZipUtil.decompress before the id is
	 * read.
	 */
	private static final String MSG_HEADER_ZIP = "ZIP:";
	
	/**
	 * Prefix that picks out the connect-result line among the response headers.
	 */
	private static final String CONNECT_MSG_FLG = "{\"COD\":";

	/**
	 * Sent as User-Agent by initHttp, initHttps and the socket request in writeSocket.
	 */
	private static final String userAgent = "Neusoft Saca CloudPush SDK Agent/1.6.0";

	private static final String CHARSET_NAME = "utf8";

	/**
	 * Used to encode POST bodies, decode replies and URL-encode parameter values.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	private static final String _GET = "GET";

	private static final String _POST = "POST";

	/**
	 * Hex text compared case-insensitively with the hex form of the first server certificate's
	 * encoded public key in MyX509TrustManager; because that hex comes from BigInteger, any
	 * leading zero byte would be dropped before the comparison.
	 */
	private static String PUB_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100" +
									"9a344c88941e300fc82f8f3df58e4aae77b0c4eb63387d48775eb3ef943d355a4" +
									"dfc5ff41f733727343e9c56adb239ca9025a020e850470b85c0a37b5f60807f70" +
									"dcae514ae3fc48b0eeb049b06320c0d4297ea208e0c0c60f362d01611add02de94" +
									"3c1d4a36964daadefeae9791310f7ed106c79f419ff40d9fe080c4c6f162545850" +
									"664105d4d871928edabc4d809168a5cc170b8446f688d538c5208dd431dc01a83f" +
									"a8d60082869dd38e1d382be7c9a7cfeba2bebbaf368a8bc447a2b0d86853016749" +
									"9f588175704baf8a80f470d56c906b9d95d0a5cefac88293238661f18a19f81b8f" +
									"ee7e3d6c61fa0476a4ed51e4055426829a3d489bca0c307d28850203010001";
	/**
	 * The live push socket; connectSocketServer sets it and closes it, and logout may close and
	 * null it from another thread.
	 */
	private Socket anSocket;
	
	/**
	 * Instantiates a new hTTP persistent connection.
	 *
	 * @param url the url
	 */
	public HTTPPersistentConnection(String url) {
		// The url sets both the scheme, which chooses TLS, and the host, port and path of the push
		// socket.
		this.url = url;
	}

	/**
	 * Instantiates a new hTTP persistent connection.
	 *
	 * @param url the url
	 * @param deviceToken the device token
	 */
	public HTTPPersistentConnection(String url, String deviceToken) {
		this.url = url;
		this.deviceToken = deviceToken;
	}

	/**
	 * Instantiates a new hTTP persistent connection.
	 *
	 * @param url the url
	 * @param deviceToken the device token
	 * @param verifyCode the verify code
	 */
	public HTTPPersistentConnection(String url, String deviceToken,
			String verifyCode) {
		this.url = url;
		this.deviceToken = deviceToken;
		this.verifyCode = verifyCode;
	}

	/**
	 * Start.
	 *
	 * @param isCareConnect the is care connect
	 */
	@Override
	public void start(boolean isCareConnect) {
		// start does nothing while stoped is false, which connectSocketServer sets at its
		// beginning and turns back to true in its finally block.
		if (!this.stoped) {
			CPLog.v(TAG,
					"persistent connection is started, no need create again.");
			return;
		}
		// connectSocketServer blocks in readLine for the whole life of the connection, so it needs
		// a thread of its own.
		Thread connThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Reset before connecting so heartbeat does not judge the connection by an old
					// time while the connect, which may take up to 30 s, is under way.
					heartbeatTime = Calendar.getInstance();
					connectSocketServer();
				} catch (InitHttpException e) {
					// The thread has no caller to throw to, so failures reach the listener through
					// onPushError.
					onPushError(onConnectionListener, e,
							"http client init error, url=" + url);
				} catch (ConnectionException e) {
					onPushError(onConnectionListener, e,
							"http connection error, url=" + url);
				}
			}
		});
		connThread.start();

	}

	/**
	 * 初始化Http链接
	 *
	 * @param reqUrl the req url
	 * @param method the method
	 * @param headers the headers
	 * @return the http url connection
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private HttpURLConnection initHttp(String reqUrl, String method,
			Map<String, String> headers) throws IOException {
		// Opens and connects a plain connection with the shared timeouts and JSON headers; extra
		// headers are applied last with setRequestProperty, so they replace defaults of the same
		// name.
		URL url = new URL(reqUrl);
		
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// 设置连接的超时时间
		connection.setConnectTimeout(HTTPPersistentConnection.CONNECTION_TIME_OUT);
		// 设置读取流的等待时间
		connection.setReadTimeout(HTTPPersistentConnection.READ_TIME_OUT);
		// 设置请求方法
		connection.setRequestMethod(method);
		// 设置发送数据的格式
		connection.setRequestProperty("Content-Type", "application/json");
		// 设置客户端保持长连接
		connection.addRequestProperty("Connection", "Keep-Alive");

		connection.setRequestProperty("User-Agent",userAgent );
		
		// 设置额外参数
		if (null != headers && !headers.isEmpty()) {
			Set<Entry<String, String>> entrys = headers.entrySet();
			for (Entry<String, String> e : entrys) {
				connection.setRequestProperty(e.getKey(), e.getValue());
			}
		}

		connection.setDoOutput(true);
		connection.setDoInput(true);
		// connect happens here, so connection failures come out of this method and reach the catch
		// blocks in get and httpPost.
		connection.connect();
		return connection;
	}
	
	/**
	 * 初始化Https链接
	 *
	 * @param reqUrl the req url
	 * @param method the method
	 * @param headers the headers
	 * @return the https url connection
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws NoSuchProviderException the no such provider exception
	 * @throws KeyManagementException the key management exception
	 */
	private HttpsURLConnection initHttps(String reqUrl, String method,
			Map<String, String> headers) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
		// Same setup as initHttp, but the socket factory comes from an SSLContext whose only trust
		// manager is MyX509TrustManager, and hostnames go through TrustAnyHostnameVerifier.
		TrustManager[] tm = { new MyX509TrustManager() };
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, tm, new java.security.SecureRandom());
		// 从上述SSLContext对象中得到SSLSocketFactory对象
		SSLSocketFactory ssf = sslContext.getSocketFactory();
		URL url = new URL(reqUrl);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		
		connection.setHostnameVerifier(new TrustAnyHostnameVerifier());
		
		
		// Both the verifier and the factory are set before connect, so they govern the TLS
		// handshake of this request.
		connection.setSSLSocketFactory(ssf);
		
		// 设置连接的超时时间
		connection.setConnectTimeout(HTTPPersistentConnection.CONNECTION_TIME_OUT);
		// 设置读取流的等待时间
		connection.setReadTimeout(HTTPPersistentConnection.READ_TIME_OUT);
		// 设置请求方法
		connection.setRequestMethod(method);
		// 设置发送数据的格式
		connection.setRequestProperty("Content-Type", "application/json");
		// 设置客户端保持长连接
		connection.addRequestProperty("Connection", "Keep-Alive");

		connection.setRequestProperty("User-Agent",userAgent );
		
		// 设置额外参数
		if (null != headers && !headers.isEmpty()) {
			Set<Entry<String, String>> entrys = headers.entrySet();
			for (Entry<String, String> e : entrys) {
				connection.setRequestProperty(e.getKey(), e.getValue());
			}
		}

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.connect();
		return connection;
	}

	/**
	 * Judges a server chain only by the public key of its first certificate; the issuer chain is
	 * not examined.
	 */
	private static class MyX509TrustManager implements X509TrustManager {

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

			// An empty chain is rejected whatever the sslVerify setting says.
			if( chain.length > 0){
				RSAPublicKey pubKey = (RSAPublicKey) chain[0].getPublicKey();
				// Signum 1 reads the bytes as unsigned, so no minus sign appears; for example the
				// bytes 0x30 0x82 give "3082", and leading zero bytes vanish.
				String encoded = new BigInteger(1 /* positive */, pubKey.getEncoded()).toString(16);
				
				boolean checkOk = PUB_KEY.equalsIgnoreCase(encoded);
				
				// The setting is read on each handshake, so a change takes effect with the next
				// connection.
				boolean sslVerify = CommonUtil.isSslVerify(SacaCloudPush.getContext());
				
				// A key mismatch fails only while sslVerify is on; with it off, any non-empty
				// chain passes.
				if ( !checkOk && sslVerify){
					throw new CertificateException("checkServerTrusted: error public key.");
				}
			}
			else{
				throw new CertificateException("checkServerTrusted: X509Certificate is empty");
			}
		}

		public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
			
		}

		/**
		 * An empty list of accepted issuers means no issuer is offered to the peer when a client
		 * certificate is chosen.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
	
	/**
	 * HttpsURLConnection 域名校验：开启SSL校验时使用平台默认校验，否则信任所有访问域名
	 */
	private static class TrustAnyHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			boolean sslVerify = CommonUtil.isSslVerify(SacaCloudPush.getContext());
			if( sslVerify ){
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
			else{
				return true;
			}
		}
	}
	
	
	
	/**
	 * Gets the.
	 *
	 * @param url the url
	 * @param params the params
	 * @param headers the headers
	 * @return the string
	 */
	public String get(String url, Map<String, String> params,
			Map<String, String> headers) {
		// Builds the query with initParams and chooses TLS from the url prefix. It reads the body
		// line by line and joins the lines without separators, so line breaks in the body are
		// lost. Any exception, including the IOException getInputStream raises for a status of 400
		// or more, is printed and gives null.
		try {
			HttpURLConnection httpConnection = null;
			if (this.isHttps(url)) {
				httpConnection = initHttps(
						this.initParams(url, params), _GET, headers);
			} else {
				httpConnection = initHttp(this.initParams(url, params),
						_GET, headers);
			}
			
			InputStream inputStream = httpConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, DEFAULT_CHARSET));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			inputStream.close();
			if (null != httpConnection) {
				httpConnection.disconnect();
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the.
	 *
	 * @param url the url
	 * @return the string
	 */
	public String get(String url) {
		// Null params make initParams return the url unchanged.
		return get(url, null);
	}

	/**
	 * Gets the.
	 *
	 * @param url the url
	 * @param params the params
	 * @return the string
	 */
	public String get(String url, Map<String, String> params) {
		return get(url, params, null);
	}

	/**
	 * Http post.
	 *
	 * @param reqUrl the req url
	 * @param postData the post data
	 * @param headers the headers
	 * @return the string
	 */
	public String httpPost(String reqUrl, String postData,
			Map<String, String> headers) {
		// Sends postData as UTF-8 and reads the reply the same way as get. Any exception gives
		// null; a null postData, which map2Url returns for a null or empty map, makes getBytes
		// throw and so also gives null.
		try {
			HttpURLConnection httpConnection = null;

			if (this.isHttps(reqUrl)) {
				httpConnection = initHttps(reqUrl, _POST, headers);
			} else {
				httpConnection = initHttp(reqUrl, _POST, headers);
			}

			OutputStream outputStream = httpConnection.getOutputStream();
			outputStream.write(postData.getBytes(DEFAULT_CHARSET));
			outputStream.flush();
			outputStream.close();
			InputStream inputStream = httpConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, DEFAULT_CHARSET));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			inputStream.close();
			if (null != httpConnection) {
				httpConnection.disconnect();
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Http post.
	 *
	 * @param url the url
	 * @param postData the post data
	 * @return the string
	 */
	public String httpPost(String url, Map<String, String> postData) {
		// The map is form-encoded by map2Url before posting, with no extra headers.
		return this.httpPost(url, this.map2Url(postData), null);
	}

	/**
	 * Http post.
	 *
	 * @param url the url
	 * @param postData the post data
	 * @param headers the headers
	 * @return the string
	 */
	public String httpPost(String url, Map<String, String> postData,
			Map<String, String> headers) {
		return this.httpPost(url, this.map2Url(postData), headers);
	}

	/**
	 * Inits the params.
	 *
	 * @param url the url
	 * @param params the params
	 * @return the string
	 */
	public String initParams(String url, Map<String, String> params) {
		if (null == params || params.isEmpty()) {
			return url;
		}

		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf("?") == -1) {
			sb.append("?");
		}
		sb.append(this.map2Url(params));
		return sb.toString();
	}

	/**
	 * Map url.
	 *
	 * @param paramsMap the params map
	 * @return the string
	 */
	public String map2Url(Map<String, String> paramsMap) {
		// Keys are appended as they are and values are URL-encoded as UTF-8; a null or blank value
		// gives "key=". The order follows the map's iteration, so {a:"x y"} gives "a=x+y". A null
		// or empty map gives null, not "".
		if (null == paramsMap || paramsMap.isEmpty()) {
			return null;
		}
		StringBuffer url = new StringBuffer();
		boolean isfist = true;
		Set<Entry<String, String>> entrys = paramsMap.entrySet();
		for (Entry<String, String> entry : entrys) {
			if (isfist) {
				isfist = false;
			} else {
				url.append("&");
			}
			url.append(entry.getKey()).append("=");
			String value = entry.getValue();
			if (value != null && !"".equals(value.trim())) {
				try {
					url.append(URLEncoder.encode(value, DEFAULT_CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return url.toString();
	}

	/**
	 * Checks if is https.
	 *
	 * @param url the url
	 * @return true, if is https
	 */
	private boolean isHttps(String url) {
		// The check is a case-sensitive prefix match, so a url starting with "HTTPS" takes the
		// plain HTTP path.
		return url.startsWith("https");
	}

	/**
	 * register device.
	 *
	 * @param registerInfo the RegInfo
	 */
	private void register(final RegInfo registerInfo, final boolean ureg,
			final boolean isChangePwd) {

		// loginServer runs on a new thread, so the caller returns at once and learns the outcome
		// only through the listener callbacks.
		Thread conThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					loginServer(registerInfo, ureg, isChangePwd);
				} catch (InitHttpException e) {
					onPushError(onConnectionListener, e,
							"http client init error, url=" + url);
				} catch (LoginException e) {
					onPushError(onConnectionListener, e,
							"device login error, url=" + url);
				} catch (UnRegisterException e) {
					onPushError(onConnectionListener, e,
							"device login error, url=" + url);
				} catch (BaseException e) {
					onPushError(onConnectionListener, e,
							"device login error, url=" + url);
				}
			}
		});
		conThread.start();
	}

	/**
	 * Login.
	 *
	 * @param registerInfo the RegInfo
	 */
	public void login(RegInfo registerInfo) {
		// Both flags are false, so success is reported with ConnectionType.LOGIN and failures
		// surface as LoginException.
		this.register(registerInfo, false, false);
	}

	/**
	 * Sets the alias.
	 *
	 * @param aliasMsg the alias message
	 */
	public boolean alias(AliasMessage aliasMsg) {
		// setAlias already catches every Exception itself; a BaseException from it is also turned
		// into false.
		boolean setAlias = false ;
		
		try {
			setAlias = this.setAlias(aliasMsg) ;
		} catch (BaseException e) {
			setAlias = false ;
		}
		
		return setAlias;
	}
	
	/**
	 * Confirms the offline messages.
	 *
	 * @param offlineMsg the offline message response
	 */
	public boolean offlines(OfflineMessageResp offlineMsg) {
		// Returns true only when the server answers the confirmation with the success code; every
		// failure gives false.
		boolean setOfflineMsgOK = false ;
		
		try {
			setOfflineMsgOK = this.offlineMsgOK(offlineMsg) ;
		} catch (BaseException e) {
			setOfflineMsgOK = false ;
		}
		
		return setOfflineMsgOK;
	}
	
	
	/**
	 * Changes the password.
	 *
	 * @param registerInfo the RegInfo
	 */
	public void password(RegInfo registerInfo) {
		// isChangePwd switches the success type to ConnectionType.PASSWORD; the request itself is
		// the same as for login.
		this.register(registerInfo, false, true);
	}

	/**
	 * Unregister.
	 *
	 * @param registerInfo the RegInfo
	 */
	public void unregister(RegInfo registerInfo) {
		// ureg selects the unregister branch, which reports ConnectionType.UNREGISTER and fails
		// with UnRegisterException.
		this.register(registerInfo, true, false);
	}

	private String inputStreamToString(InputStream in) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024 * 4];
		int count = -1;
		while ((count = in.read(data, 0, data.length)) != -1)
			outStream.write(data, 0, count);

		return new String(outStream.toByteArray());
	}

	/**
	 * Login server.
	 *
	 * @param registerInfo the register info
	 * @throws BaseException the base exception
	 */
	private void loginServer(RegInfo registerInfo, boolean ureg, boolean isChangePwd)
			throws BaseException {
		// Posts the RegInfo as Gson JSON to url and reads the AckMessage reply. Every failure,
		// including the exceptions thrown inside the try, leaves as a new UnRegisterException when
		// ureg is set and as a LoginException otherwise, keeping only the message text.
		CPLog.d(TAG, "start login server." + url);

		String postMsg = new Gson().toJson(registerInfo);
		AckMessage responseMsg = null;
		try {
			CPLog.d(TAG, "start login server postdata=" + postMsg);

			String responseText = this.httpPost(this.url, postMsg, null);
			// Null means httpPost failed in some way, because it turns every failure into null.
			if (null == responseText) {
				if (ureg) {
					throw new UnRegisterException("unRegister error.");
				} else {
					throw new LoginException("Register error");
				}
			}

            // The type matters only on the login path; the unregister path always reports
            // UNREGISTER.
            ConnectionType type = ConnectionType.LOGIN;

            if (isChangePwd){
                type = ConnectionType.PASSWORD;
            }
			// 将 Json数据转化为 JavaBean 对象
			responseMsg = JsonUtil.fromJson(responseText, AckMessage.class);

			CPLog.d(TAG, "receiver msg : " + responseText);

			if (ureg) {
                ConnectionType ctu =  ConnectionType.UNREGISTER;
                
               responseMsg.setAppKey( registerInfo.getAppKey());
               
				if (null == responseMsg
						|| responseMsg.getCode() != BaseMessage.SUCCESS) {
					throw new UnRegisterException(responseText);
				}
				else{
					// The success payload is the ack serialized again with the app key added.
					onSuccessful(onConnectionListener, ctu, JsonUtil.toJson(responseMsg) );
				}
			} else {
				if (null == responseMsg
						|| responseMsg.getCode() != BaseMessage.SUCCESS) {
					throw new LoginException(responseText);
				}
				
				// 获取离线消息
				final List<CloudPushMessage> offlineMsgs = responseMsg.getOfflineMsgs();

				if (null != offlineMsgs){
					
					int len = offlineMsgs.size();
					
					OfflineMessageResp messageResp = new OfflineMessageResp();
					
					for (int i = 0 ; i < len; i++) {
						onPushMessage(onConnectionListener, JsonUtil.toJson(offlineMsgs.get(i)) );
						messageResp.addMessageId(Long.valueOf(offlineMsgs.get(i).getMessageId()));
					}
					
					onOfflineMsg(onConnectionListener, JsonUtil.toJson(messageResp) );
					
					// Cleared so that the payload given to onSuccessful no longer carries the
					// messages already delivered.
					responseMsg.setOfflineMsgs(null);
				}
				
				// 设置 应用key
				responseMsg.setAppKey( registerInfo.getAppKey());

				onSuccessful(onConnectionListener, type, JsonUtil.toJson(responseMsg) );

			}
		} catch (Exception e) {
			CPLog.e(TAG, "Exception", e);
			if (ureg) {
				throw new UnRegisterException(e.getMessage());
			}
			throw new LoginException(e.getMessage());
		}

		CPLog.v(TAG, "login successed.");
	}

    
    
    
	/**
	 * Error response.
	 *
	 * @param errorMsg the error msg
	 */
	private void errorResponse(String errorMsg) {
		CPLog.e(TAG, errorMsg);
		this.stop();
	}

	@Override
	public boolean heartbeat() {
		// Once stopped it always reports false; otherwise the result depends on how long ago a
		// line was received.
		if (!this.stoped) {
			return doHeartbeat();
		}
		return false;
	}

	private boolean doHeartbeat() {
		// Whole minutes since the last received line, by integer division. For example, 299 s
		// gives 4 and true, and 300 s gives 5, sets stoped and returns false. This does not close
		// the socket; the read loop checks stoped only after its next line arrives.
		long minute = (Calendar.getInstance().getTimeInMillis() - heartbeatTime
				.getTimeInMillis())
				/ (60 * 1000);
		if (minute > 4) {
			this.stoped = true;
			return false;
		}
		return true;
	}

	@Override
	public int sendAck() {
		
		return 0;
	}

	@Override
	public void stop() {
		// logout works on its own thread, so stop returns before the socket is closed.
		this.logout();
	}

	@Override
	public boolean isConnected(){
		return false;
	}

    
	@Override
	public boolean isStoped() {
		return stoped;
	}

	/**
	 * Logout.
	 */
	private void logout() {
		// Does nothing when anSocket is null. Otherwise it sets stoped and closes the socket,
		// which makes the readLine blocked in connectSocketServer throw, so that method's finally
		// block runs and fires onConnectionClosed.
		Thread logoutThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CPLog.i(TAG, "device " + deviceToken + " logout");

				if (null != anSocket) {
					stoped = true;
					try {
						anSocket.close();
						anSocket = null;
						CPLog.v(TAG, "logout success.");

					} catch (IOException e) {
						onPushError(onConnectionListener, new LogoutException(
								e.getMessage()), "logout error.");
					}
				}
			}
		});
		logoutThread.start();
	}

	/**
	 * change to get.
	 *
	 * @param url the url
	 * @param params the params
	 * @return the string
	 */
	private String changeToGetUrl(String url, Map<String, String> params) {
		if (StringUtil.isEmpty(url)) {
			return url;
		}

		if (null == params || params.size() <= 0) {
			params = new HashMap<String, String>();
		}

		params.put("_current_time_", new Date().getTime() + "");

		int index = url.indexOf("?");

		StringBuilder sb = new StringBuilder(100);
		Set<Entry<String, String>> set = params.entrySet();

		for (Entry<String, String> enty : set) {
			if (StringUtil.isEmpty(enty.getKey())) {
				continue;
			}

			String value = enty.getValue();
			if (StringUtil.isEmpty(value)) {
				value = "";
			}

			try {
				sb.append(enty.getKey()).append("=")
						.append(URLEncoder.encode(value, DEFAULT_CHARSET))
						.append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		sb.deleteCharAt(sb.length() - 1);

		if (index == -1) {
			url += "?" + sb.toString();
		} else {
			url += "&" + sb.toString();
		}

		return url;
	}

	/**
	 * Creates the socket.
	 *
	 * @return the socket
	 * @throws InitHttpException the init http exception
	 */
	private Socket createSocket() throws InitHttpException {
		// Returns an unconnected socket; connectSocketServer connects it. URL keeps the protocol
		// in lower case, so the "https" comparison here does not depend on how the url is
		// capitalised. Every failure becomes an InitHttpException.
		try {
			Socket socket = null;
			URL remoteURL = new URL(url);
			String protocol = remoteURL.getProtocol();
			if ("https".equals(protocol)) {
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null,
						new TrustManager[] { new MyX509TrustManager() },
						new SecureRandom());

				SSLSocketFactory factory = sslcontext.getSocketFactory();
				socket = factory.createSocket();
			} else {
				SocketFactory factory = SocketFactory.getDefault();
				socket = factory.createSocket();
			}

			// The 3-minute SO_TIMEOUT set here is what limits each readLine in the receive loop.
			socket.setKeepAlive(true);

			socket.setReceiveBufferSize(SOCKET_BUFFER_SIZE);
			socket.setSendBufferSize(SOCKET_BUFFER_SIZE);
			socket.setSoTimeout(SOCKET_TIME_OUT);

			return socket;
		} catch (Exception e) {
			CPLog.e(TAG, "set http client param error: ", e);
			throw new InitHttpException(e.getMessage());
		}
	}

	/**
	 * create for socket connect to server.
	 *
	 * @throws ConnectionException the connection exception
	 */
	private void connectSocketServer() throws ConnectionException,
			InitHttpException {
		// Set first so start refuses a second connection while this one is being set up.
		this.stoped = false;
		CPLog.d(TAG, "start socket connect server " + this.url);

		try {
			// A socket left from an earlier run is closed before a new one is made.
			if (null != anSocket ) {
				anSocket.close();
				anSocket = null;
			}
			anSocket = createSocket();

			URL remoteURL = new URL(this.url);
			String host = remoteURL.getHost();
			// With no port in the url, the scheme default is used: 443 for https, 80 for http.
			int port = remoteURL.getPort() != -1 ? remoteURL.getPort() : remoteURL.getDefaultPort();
			String path = remoteURL.getPath();
			anSocket.connect(new InetSocketAddress(host, port),
					CONNECTION_TIME_OUT);

			if (anSocket.isConnected()) {
				// Sends the GET for the path produced by getPushServerURL; the returned writer is
				// kept for every later ack.
				BufferedWriter bw = writeSocket(anSocket, host,
						getPushServerURL(path));

				InputStream in = this.anSocket.getInputStream();
				String line = "";
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isr);
				// 读取 HTTP 响应头, 直到收到连接结果
				for (int idx = 0; idx < 20; idx++) {
					line = br.readLine();

					if (line != null) {
						if (idx > 0) {
							if (line.contains(CONNECT_MSG_FLG)) {
								if (!CONNECT_MSG_SO.equals(line)) {
									CPLog.v(TAG,"socket persistent connection error");
									throw new ConnectionException(line);
								}
								// Restarts the idle clock so heartbeat measures from a successful
								// handshake.
								heartbeatTime = Calendar.getInstance();
								onSuccessful(onConnectionListener, ConnectionType.CONNECTION);
								
								CPLog.v(TAG, "socket persistent connection ok");
								if (null != onConnectionListener) {
									onConnectionListener.onMessage(CONNECT_MSG);
								}

								break;
							} else if (idx == 19) {
								CPLog.v(TAG,"socket persistent connection error");
								throw new ConnectionException(line);
							}
						} else {
							if (!CONNECTION_OK_FLG.equals(line)) {
								CPLog.v(TAG,"socket persistent connection error");
								throw new ConnectionException(line);
							}
						}
					}
				}

				// Each received line restarts the idle clock. stoped is checked only after a line
				// arrives, so a stop is noticed on the next line or when the socket is closed.
				while ((line = br.readLine()) != null) {
					
					if (stoped) {
						CPLog.v(TAG, "socket persistent connection stoped");
						break;
					}
					heartbeatTime = Calendar.getInstance();
					if (HEATBEAT_MSG_SO.equals(line)) {
						writeAck(br, bw, HB_ACK_MSG);
						
						CPLog.d(TAG, "socket persistent heartbeat ok");
						
						if (null != onConnectionListener) {
							onConnectionListener.onMessage(HEATBEAT_MSG);
						}
					} else {
						
						// Lines that are neither a heartbeat nor carry a data or ZIP marker are
						// dropped without ack or listener call.
						int startIdx = line.indexOf(MSG_HEADER) ;
						int zipIdx = line.indexOf(MSG_HEADER_ZIP) ;
						
						if( startIdx >= 0 || zipIdx >= 0){
							
							// Example: {"MsgId":42,"body":"x"} gives content 42,"body":"x"} and
							// ack id 42, which is the text before the first comma. A data line
							// with no comma throws StringIndexOutOfBoundsException, which neither
							// catch clause handles, though finally still closes the socket.
							String content = line.substring(MSG_HEADER.length());
							
							CPLog.d(TAG, "收到的信息=" +line + ", size=" + line.length());
							
							// For compressed lines, the id is taken from the decompressed text and
							// the listener receives the decompressed line.
							if( zipIdx >= 0){
								// have zip flag
								line.substring(1, line.length() - 1);
								line = ZipUtil.decompress(line);
								content = line.substring(MSG_HEADER.length());
								
								CPLog.d(TAG, "解压后的信息大小：" + line.length() +", 内容 : "+ line);
							}

							String acknowledgement = String.format(MSG_ACK_MSG,
									content.substring(0, content.indexOf(",")),
									Calendar.getInstance().getTimeInMillis());
							 
							// The ack is written before the listener sees the message, so the
							// server is acknowledged even if the listener then throws.
							writeAck(br, bw, acknowledgement);

							if (null != onConnectionListener) {
								onConnectionListener.onMessage(line);
							}
						}
					}
				}

				// The loop ends on end of stream or a stop; the streams and socket are closed here
				// as well as in finally.
				br.close();

				this.stoped = true;

				in.close();
				bw.close();

				if (null != anSocket) {
					anSocket.close();
					anSocket = null;
				}
			} else {
				// Reached only when connect returns without a connected socket; the listener gets
				// onError here and onConnectionClosed from finally afterwards.
				String errorMsg = "socket connect to server: " + host
						+ ", port:" + port + " error.";
				CPLog.e(TAG, errorMsg);

				this.stoped = false;
				anSocket.close();
				if (null != onConnectionListener) {
					onConnectionListener.onError(new ConnectionException(
							errorMsg));
				}
			}
		} catch (MalformedURLException e) {
			// Both errors become a ConnectionException, which start's thread reports through
			// onPushError after finally has already fired onConnectionClosed.
			throw new ConnectionException(e.getMessage());
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		} finally {
			// Whatever the outcome, this leaves stoped true and anSocket null and tells the
			// listener, so start may connect again afterwards.
			this.stoped = true;

			if (null != anSocket) {
				try {
					anSocket.close();
				} catch (IOException e) {
					CPLog.e(TAG, "finnaly: socket close error.", e);
				}
				anSocket = null;
			}

			if (null != onConnectionListener) {
				onConnectionListener.onConnectionClosed();
			}

			CPLog.v(TAG, "persistent connection closed.");
		}
	}

	private void writeAck(BufferedReader br, BufferedWriter bw, String ack)
			throws IOException {
		// Flushed at once so each ack reaches the server without waiting for the buffer to fill.
		bw.write(ack);
		bw.flush();
	}

	/**
	 * Write socket.
	 *
	 * @param socket the socket
	 * @param host the host
	 * @param path the path
	 * @return the buffered writer
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private BufferedWriter writeSocket(Socket socket, String host, String path)
			throws IOException {
		// The writer uses the platform default charset, and closing it also closes the socket's
		// output.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
				socket.getOutputStream()));

		StringBuilder sb = new StringBuilder();

		// A minimal HTTP/1.1 GET; the server is expected to answer with a status line, headers and
		// then the COD line read in connectSocketServer.
		sb.append("GET ").append(path).append(" HTTP/1.1\r\n");
		sb.append("Host:").append(host).append("\r\n");

		sb.append("Content-Type: application/json;charset=utf-8\r\n");
		sb.append("Accept: application/json\r\n");
		sb.append("Connection:Keep-Alive\r\n"); // 设置客户端保持长连接
		sb.append("User-Agent:"+userAgent+"\r\n"); 
		// The empty line ends the header block; without it the server would keep waiting for more
		// headers.
		sb.append("\r\n");

		bw.write(sb.toString());
		
		bw.flush();
		return bw;
	}

	/**
	 * Write socket.
	 *
	 * @param socket the socket
	 * @param host the host
	 * @param path the path
	 * @return the output stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@SuppressWarnings("unused")
	private OutputStream writeSocketBytes(Socket socket, String host, String path)
			throws IOException {
		OutputStream bw = socket.getOutputStream() ;
		
		
		
		StringBuilder sb = new StringBuilder();

		sb.append("GET ").append(path).append(" HTTP/1.1\r\n");
		sb.append("Host:").append(host).append("\r\n");

		sb.append("Content-Type: application/json;charset=utf-8\r\n");
		sb.append("Accept: application/json\r\n");
		sb.append("Connection:Keep-Alive\r\n"); // 设置客户端保持长连接
		sb.append("User-Agent:"+userAgent+"\r\n"); 
		sb.append("\r\n");

		bw.write(sb.toString().getBytes(CHARSET_NAME));

		bw.flush();

		return bw;
	}
	
	/**
	 * Write ack.
	 *
	 * @param os the output stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@SuppressWarnings("unused")
	private void writeAckBytes(OutputStream os) throws IOException {
		os.write("O".getBytes(CHARSET_NAME));
		os.flush();
	}	

	/**
	 * Posts the alias as Gson JSON and returns the reply's ok() result; a null reply, an
	 * unparsable reply or any exception gives false.
	 */
	private boolean setAlias(AliasMessage aliasMsg) throws BaseException {
		CPLog.d(TAG, "start alias set server." + url);

		String postMsg = new Gson().toJson(aliasMsg);
		AliasMessage responseMsg = null;
		boolean result= false;
		try {
			String responseText = this.httpPost(this.url, postMsg, null);
			if (null != responseText) {
				// 将 Json数据转化为 JavaBean 对象
				responseMsg = JsonUtil.fromJson(responseText,
						AliasMessage.class);

				if (null != responseMsg) {
					CPLog.d(TAG, "receiver msg : " + responseText);
					
					result = responseMsg.ok() ;
				}
			}

		} catch (Exception e) {
			CPLog.e(TAG, "Exception", e);
		}

		return result;
	}

	/**
	 * Posts the list of confirmed ids as Gson JSON; only a parsed AckMessage with the success code
	 * gives true, and every other outcome is logged and gives false.
	 */
	private boolean offlineMsgOK(OfflineMessageResp offlineMessageResp) throws BaseException {
		CPLog.d(TAG, "start offlineMsgOK set server." + url);

		String postMsg = new Gson().toJson(offlineMessageResp);
	
		AckMessage responseMsg = null;
		boolean result= false;
		try {
			String responseText = this.httpPost(this.url, postMsg, null);
			if (null != responseText) {
				// 将 Json数据转化为 JavaBean 对象
				responseMsg = JsonUtil.fromJson(responseText,
						AckMessage.class);

				if (null != responseMsg && responseMsg.getCode() == BaseMessage.SUCCESS) {
					result = true;
					CPLog.d(TAG, "set offline OK.");
				}
				else{
					CPLog.d(TAG, "set offline Error.");
				}
			}
		} catch (Exception e) {
			CPLog.e(TAG, "Exception", e);
		}

		return result;
	}

}
