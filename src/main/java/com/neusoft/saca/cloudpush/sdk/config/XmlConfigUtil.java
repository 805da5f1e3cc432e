/*
 * Builds a ServiceConfig from the XML asset config/config.xml and caches it in a static field for
 * the life of the process. getConfig creates the defaults object first, then parses the asset into
 * a DOM through getConfigXMLFile. It overlays five values found by XPath under /config, and a
 * missing or empty element keeps the default. Because the cache is filled before parsing, a
 * missing or broken asset still leaves a cached default config, and later calls do not retry.
 */
package com.neusoft.saca.cloudpush.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * 
 * 获取xml配置文件信息
 * 
 */
public class XmlConfigUtil {
	private static final String TAG = "XmlConfigUtil";
	/**
	 * Shared instance handed to every caller, so a setter call on it affects all later getConfig
	 * results.
	 */
	private static ServiceConfig mConfig;
	private static final String CONFIG_FILE = "config/config.xml";
	/**
	 * Absolute XPaths under a root config element; for example,
	 * <config><sdcard_db>0</sdcard_db></config> turns isSdcardDb off and leaves the rest at their
	 * defaults.
	 */
	private static final String XPATH_SERVER_URL = "/config/server_url";
	private static final String XPATH_SDCARD_DB = "/config/sdcard_db";
	private static final String XPATH_WIFI_STATUS = "/config/wifi_status";
	private static final String XPATH_AUTO_CONNECT = "/config/auto_connect";
	private static final String XPATH_DEFAULT_MANUFACTURER = "/config/default_manufacturer";

	private static Document getConfigXMLFile(Context ctx) {
		CPLog.i(TAG, "getConfigXMLFile");
		Document config = null;
		try {
			// Any failure here, from a missing asset to malformed XML, is caught below, and the
			// method returns null.
			InputStream is = ctx.getResources().getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 内存流
			// 将文件读入内存流
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
			// 从内存中获取文件
			String xmlString = baos.toString();
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// 不展开实体引用
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlString.getBytes());
			config = builder.parse(xmlStream);
			CPLog.i(TAG, "getConfigXMLFile:" + config.toString());
		} catch (Exception e) {
			CPLog.e(TAG, "get Document from config.xml: failure", e);
			CPLog.i(TAG, "getConfigXMLFile");
		}
		return config;
	}

	/**
	 * 获取配置文件参数
	 */
	public static ServiceConfig getConfig(Context context) {
		if (mConfig != null) {
			return mConfig;
		}
		// Assigned before parsing, so the defaults are cached even when parsing fails.
		mConfig = new ServiceConfig();
		CPLog.i(TAG, "getConfig");
		try {
			Document config = getConfigXMLFile(context);
			if (config != null) {
				XPath xPath = XPathFactory.newInstance().newXPath();
				// 从xml中获取服务url
				String serverURL = xPath.evaluate(XPATH_SERVER_URL, config);
				if (!TextUtils.isEmpty(serverURL)) {
					mConfig.setServerUrl(serverURL);
				}
				// 从xml中获取sdcard数据库设置
				String sdcarddb = xPath.evaluate(XPATH_SDCARD_DB, config);
				if (!TextUtils.isEmpty(sdcarddb)) {
					mConfig.setSdcardDB(sdcarddb);
				}
				// 从xml中获取wifi状态设置
				String wifiStatus = xPath.evaluate(XPATH_WIFI_STATUS, config);
				if (!TextUtils.isEmpty(wifiStatus)) {
					mConfig.setWifiStatus(wifiStatus);
				}
				// 从xml中获取默认消息厂商
				String defaultManufacturer = xPath.evaluate(XPATH_DEFAULT_MANUFACTURER, config);
				if (!TextUtils.isEmpty(defaultManufacturer)) {
					mConfig.setDefaultManufacturer(defaultManufacturer);
				}
				// 从xml中获取自动连接设置
				String autoConnect = xPath.evaluate(XPATH_AUTO_CONNECT, config);
				if (!TextUtils.isEmpty(autoConnect)) {
					// Only these five settings come from the XML; debug, socket, sslVerify, host
					// and sslPubkey keep ServiceConfig's own values.
					mConfig.setAutoConnect(autoConnect);
				}
			}
		} catch (Exception e) {
			CPLog.e(TAG, "getConfig from config.xml: failure", null);
		}
		return mConfig;
	}

}
