/*
 * Loads a ServiceConfig from the JSON asset config/server.properties. getJsonConfig reads the
 * asset into memory as text, and getConfig maps that text onto ServiceConfig with Gson. A failed
 * read is logged and leaves an empty string, which Gson turns into null. A syntax error is logged
 * and returns null, so callers must handle a null config.
 */
package com.neusoft.saca.cloudpush.sdk.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 获取json配置文件信息
 * 
 */
public class JsonConfigUtil {
	private static final String TAG = "JsonConfigUtil";
	private static final String CONFIG_FILE = "config/server.properties";

	private static String getJsonConfig(Context context) {
		InputStream is = null;
		String content = "";
		try {
			is = context.getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			// The asset is copied in 1 KB chunks until read reports no more bytes.
			while ((len = is.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
			content = new String(baos.toByteArray(), "UTF-8");
			return baos.toString();
		} catch (IOException e) {
			CPLog.e(TAG, "getControlURL", e);
		}
		return content;
	}

	/**
	 * 获取配置文件参数
	 */
	public static ServiceConfig getConfig(Context context) {
		ServiceConfig config = null;
		String result = getJsonConfig(context);
		try {
			Gson gson = new Gson();
			// Gson matches JSON keys to ServiceConfig's field names, such as server_url and
			// sdcardDb, not to its getter names.
			config = gson.fromJson(result, ServiceConfig.class);
		} catch (JsonSyntaxException e) {
			CPLog.e(TAG, "getConfig", e);
		}
		return config;
	}
}
