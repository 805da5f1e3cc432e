/*
 * Static entry points for a push SDK: they start or stop the CloudPushManager service and pass
 * their settings to it as Intent extras, store the server URL, unique id and tenant in the SDK
 * database, and run an alias update over HTTP while the caller waits. Every public init overload
 * calls one of two private init methods, and the nine-argument one forwards to the twelve-argument
 * one that does the real work. That method reads the app key and tenant, checks the network,
 * settles the server URL and udid, picks a control URL from the unregister and password flags, and
 * starts the service. Several static fields hold shared state: appKeys caches the keys that have
 * been initialised, and mNewUrl and mDebug are set only by initDebug and read back by resumePush
 * and passwordPush. Call initDebug first if those two methods should reuse its URL and debug flag.
 * A tenant saved by initTenant is read back by any later init call that passes a null tenant.
 */
package com.neusoft.saca.cloudpush.sdk;

import android.content.Context;
import android.content.Intent;

import com.neusoft.saca.cloudpush.sdk.database.CloudPushDatabaseManager;
import com.neusoft.saca.cloudpush.sdk.database.ServerUrlTable;
import com.neusoft.saca.cloudpush.sdk.database.TenantTable;
import com.neusoft.saca.cloudpush.sdk.database.UniqueIdTable;
import com.neusoft.saca.cloudpush.sdk.http.HTTPPersistentConnection;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.message.AliasMessage;
import com.neusoft.saca.cloudpush.sdk.task.AliasUpdateTask;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.PathUtil;
import com.neusoft.saca.cloudpush.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SacaCloudPush {
	private static final String TAG = SacaCloudPush.class.getSimpleName();
	public static final int CONNECTIONTHREADSTOPPED = -100;
	public static final int SERVICESTOPPED = -99;
	public static final String SERVICESTOPPEDINSTRINGMODE = "SERVICE STOPPED";
	/**
	 * REGISTER RESULT FLAGS
	 */
	public static final int REGISTER_OVER = 55;
	public static final int RESULT_OK = 2000;

	/**
	 * registration error Flags
	 */
	public static final String DEVICETOKEN = "devicetoken";
	public static final String UNIQUEID = "uniqueid";

	public static final String EXTRA_DEVICE_TOKEN = "DEVICE_TOKEN";

	public static final String COM_NEUSOFT_SACA_REMOTE_SERVICE = "com.neusoft.saca.REMOTE_SERVICE";

	/**
	 * flag for action key value
	 */
	public static final String KEY_ACTION = "action";

	public static final String KEY_USER_NAME = "username";

	public static final String ACTION_REGISTER_ID = "com.neusoft.saca.cloudpush.sdk.REGISTRATION";
	public static final String ACTION_UNREGISTER_ID = "com.neusoft.saca.cloudpush.sdk.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED";
	public static final String ACTION_HEART_BEAT = "com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT";
	public static final String ACTION_CONNECTION_OPEN = "com.neusoft.saca.cloudpush.sdk.ACTION_CONNECTION_OPEN";
	public static final String ACTION_CONNECTION_CLOSED = "com.neusoft.saca.cloudpush.sdk.ACTION_CONNECTION_CLOSED";
	public static final String ACTION_ANC_CONNECT = "com.neusoft.saca.cloudpush.sdk.ACTION_ANC_CONNECT";
	public static final String ACTION_SHOW_NOTIFICATION = "com.neusoft.saca.client.SHOW_NOTIFICATION";

 	public static final String ACTION_RECONNECT = "com.neusoft.saca.cloudpush.sdk.ACTION_RECONNECT";
	public static final String EXTRA_ALERT = "EXTRA_ALERT";
	public static final String EXTRA_EXTRA = "EXTRA_EXTRA";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_MESSAGE_TYPE = "messagetype";
	public static final String EXTRA_WEB_URL = "weburl";
	public static final String EXTRA_LOCAL_FILENAME = "localfile";
	public static final String EXTRA_LOCAL_FILENAME_WEB = "localfile_web";
	public static final String EXTRA_REMOTE_PATHNAME = "remotepath";
	public static final String EXTRA_REGISTRATION_ID = "EXTRA_REGISTRATION_ID";
	public static final String EXTRA_ALIAS_NAME = "ANM";

	public static final String EXTRA_MAIL = "MAIL";

	public static final String EXTRA_NONPARTY = "EXTRA_NONPARTY";

	public final static String EXTRA_PHONE = "PHONE";

	public static final String PERM_BROADCAST = "com.neusoft.saca.cloudpush.sdk";
	public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";

	public static final String EXTRA_UNREGISTER = "EXTRA_UNREGISTER";
	public static final String EXTRA_RESUME = "EXTRA_RESUME";
	public static final String ACTION_PASSWORD = "com.neusoft.saca.cloudpush.sdk.ACTION_PASSWORD";
	public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";

	// 应用标识
	public static final String EXTRA_APPKEY = "APPKEY";
	/**
	 * Effective app keys, with a tenant prefix when one applies, added by init after the network
	 * check. They are added only when non-empty and not already present, so the list holds no
	 * duplicates; stopPush removes only the unprefixed key from CommonUtil.getAppKey.
	 */
	private static List<String> appKeys = new ArrayList<String>();

	public static final String EXTRA_CONTROL_URL = "CONTROL_URL";
	// ANC操作
	public static final String EXTRA_IMEI = "IMEI";
	public static final String EXTRA_HEART_BEAT = "EXTRA_HEART_BEAT";
	public static final String SHARE_PREFERENCES = "saca_client_share_prefercences";
	public static final String EXTRA_DEBUG = "DEBUG";
	/**
	 * Null until initDebug runs; while null, resumePush and passwordPush fall back to the server
	 * URL stored in the database.
	 */
	private static String mNewUrl = null;

	/**
	 * Debug flag that resumePush and passwordPush pass on; it stays false unless initDebug set it.
	 */
	private static boolean mDebug = false;
	/**
	 * Context from the most recent twelve-argument init, assigned before the app key check, so it
	 * is set even when that init returns early.
	 */
	private static Context mContext = null;

	/**
	 * 提供调试
	 * 
	 * @param context
	 * @param newUrl
	 */
	public static void initDebug(Context context, String newUrl, boolean debug) {
		// Both values are stored before init runs, so later resumePush or passwordPush calls
		// repeat the same URL and debug setting.
		mNewUrl = newUrl;
		mDebug = debug;
		init(context, null, false, false, newUrl, debug, false, null, null);
	}

	/**
	 * 注册推送
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		init(context, null, false, false, null, false, false, null, null);
	}

	public static void init(Context context, String udid, String userName,
			String version) {
		init(context, udid, false, false, null, false, false, userName, null);
	}

	/**
	 * 进行初始化
	 * 
	 * @param context
	 * @param udid
	 */
	public static void init(Context context, String udid) {
		init(context, udid, false, false, null, false, false, null, null);
	}

	/**
	 * 进行初始化
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 */
	public static void init(Context context, String udid, String parentUrl,
			boolean debug) {
		init(context, udid, false, false, parentUrl, debug, false, null, null);
	}

	/**
	 * 进行初始化
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 * @param resume
	 */
	public static void init(Context context, String udid, String parentUrl,
			boolean debug, boolean resume) {
		init(context, udid, resume, false, parentUrl, debug, false, null, null);
	}

	/**
	 * 处理多租户模式
	 * 
	 * @param context
	 * @param tenant
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 */
	public static void initTenant(Context context, String tenant, String udid,
			String parentUrl, boolean debug) {
		// 创建初始化TENANT表
		CloudPushDatabaseManager databaseManager = CloudPushDatabaseManager
				.getInstance(context);
		// An empty tenant or "neusoft" (any case) clears the stored tenant and becomes "". Because
		// the tenant is then non-null, init skips the database lookup, leaves the app key
		// unprefixed and may send the device token.
		if (StringUtil.isEmpty(tenant) || "neusoft".equalsIgnoreCase(tenant)) {
			TenantTable tenantTable = new TenantTable();
			databaseManager.delete(tenantTable, 0);
			tenant = "";
		} else {
			// Any other tenant is written with a delete followed by an insert; the same pattern is
			// used below for the server URL and the unique id.
			TenantTable tenantTable = new TenantTable();
			tenantTable.setTenantId(tenant);
			databaseManager.delete(tenantTable, 0);
			databaseManager.insert(tenantTable);
		}
		init(context, udid, false, false, parentUrl, debug, false, null, tenant);
	}

	/**
	 * 处理email、和短号功能
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param mail
	 * @param phone
	 */
	public static void init(Context context, String udid, String parentUrl,
			String mail, String phone) {
		// No tenant is given, so init falls back to the stored tenant id; the alias is null and
		// centerLize is false.
		init(context, null, udid, false, false, parentUrl, false, false,
				null, mail, phone, false);
	}

	/**
	 * 处理email、短号以及控制开启关闭调试模式
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 * @param mail
	 * @param phone
	 */
	public static void init(Context context, String udid, String parentUrl,
			boolean debug, String mail, String phone) {
		init(context, null, udid, false, false, parentUrl, debug, false,
				null, mail, phone, false);
	}

	/**
	 * 进行初始化
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 * @param userName
	 */
	public static void init(Context context, String udid, String parentUrl,
			boolean debug, String userName) {
		init(context, udid, false, false, parentUrl, debug, false, userName,
				null);
	}

	/**
	 * 处理别名、email、短号以及控制开启关闭调试模式
	 * 
	 * @param context
	 * @param udid
	 * @param parentUrl
	 * @param debug
	 * @param userName
	 * @param mail
	 * @param phone
	 */
	public static void init(Context context, String udid, String parentUrl,
			boolean debug, String userName, String mail, String phone) {
		init(context, null, udid, false, false, parentUrl, debug, false,
				userName, mail, phone, false);
	}

	// 不带email和短号的初始化
	private static void init(Context context, String udid, boolean resume,
			boolean unregister, String parentUrl, boolean debug,
			boolean password, String userName, String tenant) {
		// Fills mail and phone with null and centerLize with false, then reorders the arguments so
		// tenant comes second.
		init(context, tenant, udid, resume, unregister, parentUrl, debug,
				password, userName, null, null, false);
	}

	private static void init(Context context, String tenant, String udid,
			boolean resume, boolean unregister, String parentUrl,
			boolean debug, boolean password, String userName, String mail,
			String phone, boolean centerLize) {
		// The stop flag that stopPush sets is cleared first, so it is reset even if this call
		// returns early below.
		CommonUtil.setStopPush(context, false);
		mContext = context;
		// Logging follows the debug argument of every call, so any init with debug false turns
		// CPLog debug output off again.
		CPLog.debug = debug;
		String appKey = CommonUtil.getAppKey(context);
		// Only a null key stops here; an empty key carries on, but it is never added to appKeys.
		if (appKey == null) {
			CPLog.e(TAG, "appKey not config!");
			return;
		}
		// 获取数据管理者
		CloudPushDatabaseManager databaseManager = CloudPushDatabaseManager
				.getInstance(context);

		// A null tenant means "use the stored tenant", while "" means none. Example: stored tenant
		// "t1" and app key "abc" give the effective key "t1_abc".
		if (tenant == null) {
			tenant = databaseManager.getTenantId();
		}
		if (!StringUtil.isEmpty(tenant)) {
			appKey = tenant + "_" + appKey;
		}
		// 初始化文件路径
		PathUtil.initDirs(appKey, context);
		// Without a network connection, nothing after this point runs: the URL, udid and appKeys
		// are not updated and the service is not started.
		if (!CommonUtil.isNetworkAvailable(context)) {
			CPLog.e(TAG, "network not connected!");
			return;
		}
		Intent service = new Intent(context, CloudPushManager.class);
		service.putExtra(EXTRA_APPKEY, appKey);

		if (!StringUtil.isEmpty(userName)) {
			service.putExtra(EXTRA_ALIAS_NAME, userName);
		}

		String parentPathUrl;
		// An empty parentUrl reuses the stored server URL; a given one is saved so later calls
		// without a URL pick it up.
		if (StringUtil.isEmpty(parentUrl)) {
			parentPathUrl = databaseManager.getServerUrl();
		} else {
			// 添加服务地址
			ServerUrlTable serverUrlTable = new ServerUrlTable();
			serverUrlTable.setUrl(parentUrl);
			databaseManager.delete(serverUrlTable, 0);
			databaseManager.insert(serverUrlTable);
			parentPathUrl = parentUrl;
		}

		// 获取udid
		String cacheUdid;
		// With no udid given, the stored id is used. If none is stored, one is made by
		// CommonUtil.getUniqueId and saved, so later calls get the same id. An explicit udid
		// replaces the stored one.
		if (StringUtil.isEmpty(udid)) {
			UniqueIdTable uniqueIdTable = new UniqueIdTable();
			cacheUdid = databaseManager.getUniqueId();
			if (cacheUdid == null) {
				cacheUdid = CommonUtil.getUniqueId(context);
				uniqueIdTable.setUdid(cacheUdid);
				databaseManager.delete(uniqueIdTable, 0);
				databaseManager.insert(uniqueIdTable);
			}
		} else {
			cacheUdid = udid;
			UniqueIdTable uniqueIdTable = new UniqueIdTable();
			uniqueIdTable.setUdid(udid);
			databaseManager.delete(uniqueIdTable, 0);
			databaseManager.insert(uniqueIdTable);
		}
		String controlUrl;
		// Unregister takes priority over password. For example, unRegister chooses the unregister
		// URL even though password is false, and passwordPush chooses the password URL only
		// because unregister is false.
		if (!unregister) {
			if (password) {
				controlUrl = CommonUtil.getPasswordURL(context, parentPathUrl);
				service.putExtra(EXTRA_PASSWORD, true);
			} else {
				controlUrl = CommonUtil.getRegisterURL(context, parentPathUrl);
			}
		} else {
			controlUrl = CommonUtil.getUnRegisterURL(context, parentPathUrl);
			service.putExtra(EXTRA_UNREGISTER, true);
		}
		// add appKey TO CACHE
		if (!StringUtil.isEmpty(appKey) && !appKeys.contains(appKey)) {
			appKeys.add(appKey);
		}
		service.putExtra(EXTRA_CONTROL_URL, controlUrl);

		// 这个IMEI不是设备号
		if (!StringUtil.isEmpty(cacheUdid)) {
			service.putExtra(EXTRA_IMEI, cacheUdid);
		}

		if (resume) {
			service.putExtra(EXTRA_RESUME, true);
		}

		if (debug) {
			service.putExtra(EXTRA_DEBUG, true);
		}

		if (!StringUtil.isEmpty(mail)) {
			service.putExtra(EXTRA_MAIL, mail);
		}

		if (!StringUtil.isEmpty(phone)) {
			service.putExtra(EXTRA_PHONE, phone);
		}

		// The device token is attached only when no tenant applies, so tenant-prefixed
		// registrations are sent without it.
		String deviceToken = CommonUtil.getDeviceToken(context);
		if (!StringUtil.isEmpty(deviceToken) && StringUtil.isEmpty(tenant)) {
			service.putExtra(EXTRA_DEVICE_TOKEN, deviceToken);
		}

		// Always added. Every shown caller passes false for centerLize, so the service always
		// receives false from these methods.
		service.putExtra(EXTRA_NONPARTY, centerLize);

		service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each init delivers a new Intent, so repeated calls hand the running service new extras
		// rather than a single one-time configuration.
		context.startService(service);
	}

	public static void init(Context context, String udid, boolean resume) {
		init(context, udid, resume, false, null, false, false, null, null);
	}

	public static void init(Context context, String udid, boolean resume,
			boolean debug) {
		init(context, udid, resume, false, null, debug, false, null, null);
	}

	/**
	 * 停止此时服务
	 * 
	 * @param context
	 */
	public static void stopPush(Context context) {
		// Only the raw app key is removed, so a tenant-prefixed entry such as "t1_abc" stays in
		// appKeys.
		String appKey = CommonUtil.getAppKey(context);
		if (!StringUtil.isEmpty(appKey)) {
			appKeys.remove(appKey);
		}
		Intent service = new Intent(context, CloudPushManager.class);
		service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The stop flag is set before stopService; the next init clears it again.
		CommonUtil.setStopPush(context, true);
		context.stopService(service);
	}

	/**
	 * 重置接口
	 * 
	 * @param context
	 */
	public static void resumePush(Context context) {
		// A resume is a register request with EXTRA_RESUME set, using the URL and debug flag saved
		// by initDebug, or the stored URL and debug false if initDebug never ran.
		init(context, null, true, false, mNewUrl, mDebug, false, null, null);
	}

	public static void passwordPush(Context context) {
		// Sets the password flag, so init uses the password URL and adds EXTRA_PASSWORD instead of
		// using the register URL.
		init(context, null, false, false, mNewUrl, mDebug, true, null, null);
	}

	public static void setDebugMode(boolean debug) {
		CommonUtil.setDebugMode(debug);
	}

	public static boolean isDebugMode() {
		return CommonUtil.debugMode();
	}

	public static String getAppkey(Context context) {
		return CommonUtil.getAppKey(context);
	}

	/**
	 * 获取UDID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUdid(Context context) {
		return CommonUtil.getUniqueId(context);
	}

	public static void unRegister(Context context) {
		// A null URL makes init use the stored server URL, and a null tenant makes it use the
		// stored tenant.
		init(context, null, false, true, null, false, false, null, null);
	}

	public static void unRegister(Context context, boolean debug) {
		init(context, null, false, true, null, debug, false, null, null);
	}

	public static void unRegister(Context context, String newUrl, boolean debug) {
		// A null tenant lets init read the stored tenant, so a registration made through
		// initTenant is unregistered under the same prefixed key.
		SacaCloudPush.unRegisterTenant(context, null, newUrl, debug);
	}

	/**
	 * 移除多租户服务
	 * 
	 * @param context
	 * @param tenant
	 * @param newUrl
	 * @param debug
	 */
	public static void unRegisterTenant(Context context, String tenant,
			String newUrl, boolean debug) {
		CPLog.d(TAG, "begin uninit");
		// Goes through the same path as registration with unregister true, so the network and app
		// key checks still apply.
		init(context, null, false, true, newUrl, debug, false, null, tenant);
	}

	/**
	 * 获取设备标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceToken(Context context) {
		return CommonUtil.getDeviceToken(context);
	}

	/**
	 * 获取长连接地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getConnectionURL(Context context) {
		return CommonUtil.getConnectionURL(context);
	}

	/**
	 * 获取注册地址
	 * 
	 * @param context
	 * @param newUrl
	 * @return
	 */
	public static String getLoginURL(Context context, String newUrl) {
		return CommonUtil.getLoginURL(context, newUrl);
	}

	/**
	 * 使用默认地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginURL(Context context) {
		return CommonUtil.getLoginURL(context, null);
	}

	public static boolean setAlias(Context context, String token, String alias) {
		return setAlias(context, null, token, alias);
	}

	/**
	 * 设置别名
	 * 
	 * @param context
	 * @param newUrl
	 * @param token
	 * @param alias
	 * @return
	 */
	public static boolean setAlias(Context context, String newUrl,
			String token, String alias) {
		return setAlias(context, null, newUrl, token, alias);
	}

	/**
	 * The calling thread waits until the HTTP task finishes. Unlike init, a null tenantId is not
	 * looked up in the database, so the app key is prefixed only when tenantId is given here.
	 */
	public static boolean setAlias(Context context, String tenantId, String newUrl,
			String token, String alias) {
		boolean result = false;
		String appKey = CommonUtil.getAppKey(context);
		String aliasUrl;
		if (StringUtil.isEmpty(appKey)) {
			CPLog.i(TAG, "app key is null");
			return false;
		}
		// A tenant prefixes the appKey, as at registration.
		if (!StringUtil.isEmpty(tenantId)) {
			appKey = tenantId + "_" + appKey;
		}

		CloudPushDatabaseManager databaseManager = CloudPushDatabaseManager
				.getInstance(context);

		// Same server URL handling as init: an empty value reads the stored URL, and a given value
		// is saved for later calls.
		if (StringUtil.isEmpty(newUrl)) {
			newUrl = databaseManager.getServerUrl();
		} else {
			// 添加服务地址
			ServerUrlTable serverUrlTable = new ServerUrlTable();
			serverUrlTable.setUrl(newUrl);
			databaseManager.delete(serverUrlTable, 0);
			databaseManager.insert(serverUrlTable);
		}

		aliasUrl = CommonUtil.getAliasURL(context, newUrl);

		HTTPPersistentConnection conn = new HTTPPersistentConnection(aliasUrl);
		AliasMessage aliasMessage = new AliasMessage();
		aliasMessage.setAppid(appKey);
		aliasMessage.setToken(token);
		// An empty alias sends a "remove" action with no alias; otherwise a "set" action carries
		// the alias.
		if (StringUtil.isEmpty(alias)) {
			aliasMessage.setAction("remove");
		} else {
			aliasMessage.setAction("set");
			aliasMessage.setAlias(alias);
		}
		// A new pool is created on each call. Calling shutdown right after submit still lets the
		// submitted task run to the end, and the pool's threads are released afterwards.
		ExecutorService executor = Executors.newCachedThreadPool();
		Callable<Boolean> getResultTask = new AliasUpdateTask(conn,
				aliasMessage);
		FutureTask<Boolean> future = new FutureTask<Boolean>(getResultTask);
		executor.submit(future);
		executor.shutdown();
		// If the wait is interrupted or the task throws, the stack trace is printed and the result
		// stays false.
		try {
			result = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置角标数字
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	public static boolean setBadge(Context context, int number) {
		// A negative count returns false without calling ShortcutBadger; zero is passed on like
		// any other count.
		if (number >= 0) {
			return ShortcutBadger.applyCount(context, number);
		} else {
			return false;
		}
	}

	/**
	 * Null until the first init call that reaches the context assignment.
	 */
	public static Context getContext() {
		return mContext;
	}

	public static String GetVersion(Context context) {
		// Returns a fixed version string; the context is not read.
		return "1.6.0";
	}

	/**
	 * 注册获取deviceId
	 * 
	 * @param context
	 * @param tennat
	 * @return
	 */
	public static String register(Context context, String tennat) {
		return "deviceID";
	}

}
