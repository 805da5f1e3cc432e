/*
 * Holds the push service settings, with built-in defaults that the config loaders override.
 * Several flags are strings read through is… methods with different rules. isDebug is true only
 * for exactly "1", while isSdcardDb and isWifiStatus are true for anything but "0". So a null or
 * empty value counts as on for those two but as off for debug.
 */
package com.neusoft.saca.cloudpush.sdk.config;

/**
 * 
 * 配置文件信息
 * 
 */
public class ServiceConfig {

	/**
	 * Field names double as the JSON keys that JsonConfigUtil's Gson mapping matches, so renaming
	 * a field changes the accepted config format.
	 */
	private String server_url = "https://192.168.161.201:8083/CloudPushANC/";

	/**
	 * Has no setter; it changes only when Gson fills it from JSON.
	 */
	private boolean socket = false;
	/*非"0"时开启sdcard数据库*/
	private String sdcardDb = "1";
	/*非"0"时wifi可用或不可用均可连接*/
	private String wifiStatus = "1";
	/*ssl 验证服务器证书*/
	private boolean sslVerify = false;
	/**
	 * No default, so getHost returns null until a setter or Gson sets it.
	 */
	private String host;
	/*ssl Pinning*/
	private String sslPubkey;
	/*自动连接设置*/
	private String autoConnect = "1";
	/*"1":debug开启调试模式，debug为其他时关闭调试模式*/
	private String debug = "1";
	/*默认消息厂商*/
	private String defaultManufacturer = "";

	public String getServerUrl() {
		return server_url;
	}

	public void setServerUrl(String server_url) {
		this.server_url = server_url;
	}

	public String getDefaultManufacturer() {
		return defaultManufacturer;
	}

	public void setDefaultManufacturer(String defaultManufacturer) {
		this.defaultManufacturer = defaultManufacturer;
	}
	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	/**
	 * Strict match: a debug value of "true" or "01" gives false.
	 */
	public boolean isDebug() {
		return "1".equals(debug);
	}

	public boolean isSocket() {
		return socket;
	}
	public String getSdcardDB() {
		return sdcardDb;
	}

	public void setSdcardDB(String sdcardDB) {
		sdcardDb = sdcardDB;
	}
	
	/**
	 * Only "0" switches this off, so "false" or "" still gives true.
	 */
	public boolean isSdcardDb() {
		return !"0".equals(sdcardDb);
	}
	public void setWifiStatus(String wifiStatus) {
		this.wifiStatus = wifiStatus;
	}
	
	
	public boolean isWifiStatus() {
		return !"0".equals(wifiStatus);
	}
	
	public boolean isSslVerify() {
		return sslVerify;
	}
	public void setSslVerify(boolean sslVerify) {
		this.sslVerify = sslVerify;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}

	public String getSslPubkey() {
		return sslPubkey;
	}

	public void setSslPubkey(String sslPubkey) {
		this.sslPubkey = sslPubkey;
	}
	
	/**
	 * Returned as the raw string; unlike the other flags there is no is… helper to interpret it.
	 */
	public String getAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(String autoConnect) {
		this.autoConnect = autoConnect;
	}
}
