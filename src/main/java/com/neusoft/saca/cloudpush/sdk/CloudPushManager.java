/*
 * Runs as a started Android service that turns each start intent into push-registration work on a
 * remote CloudPushService. onStartCommand copies the intent extras into fields, then either binds
 * to the remote service or reuses the open AIDL interface to register, register with a password,
 * unregister or send a heartbeat. When it binds, the ServiceConnection callback builds the RegInfo
 * from those same fields, so they must be set before bindService is called. It prefers a
 * CloudPushService already running in a package with the same signature, and otherwise uses its
 * own package.
 */
package com.neusoft.saca.cloudpush.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.service.CloudPushService;
import com.neusoft.saca.cloudpush.sdk.service.aidl.ICloudPushService;
import com.neusoft.saca.cloudpush.sdk.service.aidl.RegInfo;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class CloudPushManager extends Service {
	private static final String TAG = "CloudPushManager";
	/**
	 * Matched against the class names of running services to find a package that already hosts the
	 * push service.
	 */
	private static final String CP_SERVICE_NAME = CloudPushService.class.getName();
	private String mAppKey;
	private String mHttpUrl;
	private String mUniqueId;
	private String mDeviceToken = null;
	private String mPackageName = null;
	private String aliasName = null;
	private String mail = null;
	private String phone = null;
	// 是否是调试模式
	private boolean mDebug = false;
	// 是否注册
	private boolean isRegister = true;
	// 是否密码
	private boolean isPassword = false;
	// 是否取消注册
	private boolean isUnRegister = false;
	private boolean nonParty = false;
	// remote service connection
	private ICloudPushService cloudPushIf;
	// is binded to the remote service ?
	private boolean isBinded = false;

	private AsyncTask<ICloudPushService, Integer, Integer> mTask;


	/**
	 * Runs after bindService succeeds and reads the fields as they were last set. isRegister
	 * starts true, so register runs first; then password runs if isPassword is set, otherwise
	 * unregister runs if isUnRegister is set.
	 */
	private ServiceConnection cloudPushConn = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			CPLog.d(TAG, "onServiceConnected");
			// obtain the remote service interface
			cloudPushIf = ICloudPushService.Stub.asInterface(service);
			RegInfo info = new RegInfo(mAppKey, mDeviceToken, mUniqueId, mPackageName);
			info.setAliasName(aliasName);
			info.setMail(mail);
			info.setPhone(phone);
			if(isRegister){
				register(info);
			}
			if(isPassword){
				password(info);
			}else if(isUnRegister){
				unRegister(info);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Tells the remote side to drop its connection before the local reference is cleared.
			if(cloudPushIf != null)
			{
				try {
					cloudPushIf.disconnect();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			cloudPushIf = null;  
		}

	};

	@Override
	public void onDestroy() {
		CPLog.d(TAG, "onDestroy");
		super.onDestroy();
		// The connection is only unbound when bindService reported success. isBinded ends up false
		// whether or not unbindService throws.
		if (cloudPushConn != null && isBinded)
		{
			CPLog.d(TAG, "onDestroy unbindService");


			try{
				unbindService(cloudPushConn);
			}catch(Exception e){
				cloudPushConn = null;
				isBinded = false;
			}
			cloudPushConn = null;  
			isBinded = false;
		}
	}

	@Override
	public boolean stopService(Intent name) {
		CPLog.d(TAG, "stopService");
		// Clearing cloudPushIf makes the next start command bind again instead of reusing a dead
		// interface.
		disconnect();
		cloudPushIf = null;
		return super.stopService(name);
	}

	/**
	 * 断开远程服务连接并解绑
	 */
	private void disconnect(){
		if(cloudPushIf != null){
			CPLog.d(TAG, "disconnect");
			try {
				cloudPushIf.disconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Unlike onDestroy, this keeps cloudPushConn so that a later start can bind with it again.
		// isBinded is reset even when unbindService throws.
		if(cloudPushConn != null && isBinded){
			CPLog.d(TAG, "disconnect unbindService");


			try{
				unbindService(cloudPushConn);
			}catch(Exception e){
				isBinded = false;
			}
			isBinded = false;
		}

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CPLog.d(TAG, "onStartCommand");


		// The system passes a null intent when it restarts a sticky service, so there is nothing
		// to process and the service just stays sticky.
		if(intent == null){
			return START_STICKY;
		}

		// When push is stopped, START_NOT_STICKY keeps the system from restarting the service.
		if(CommonUtil.isStopPush(this)){
			return START_NOT_STICKY;
		}

		String appKey = intent.getStringExtra("APPKEY");
		String httpurl = intent.getStringExtra("CONTROL_URL");
		String deviceToken = intent.getStringExtra("DEVICE_TOKEN");
		String uniqueId = intent.getStringExtra("IMEI");
		mDebug = intent.getBooleanExtra("DEBUG", false);
		isPassword = intent.getBooleanExtra("EXTRA_PASSWORD", false);
		aliasName = intent.getStringExtra("ANM");
		isUnRegister = intent.getBooleanExtra("EXTRA_UNREGISTER", false);
		mail = intent.getStringExtra("MAIL");
		phone=intent.getStringExtra("PHONE");
		nonParty=intent.getBooleanExtra("EXTRA_NONPARTY", false);
		// The caller's IMEI extra wins; otherwise CommonUtil derives the id.
		if(uniqueId != null ){
			mUniqueId = uniqueId;

		}else{
			mUniqueId = CommonUtil.getUniqueId(getApplicationContext());
		}
		mPackageName = getPackageName();
		
		boolean resume = intent.getBooleanExtra("EXTRA_RESUME", false);
		//注销时断开连接
		if(isUnRegister && cloudPushIf != null){
			disconnect();
		}
		// Both the app key and the control URL are needed to register; an intent without them is
		// handled as a heartbeat or reconnect request.
		if(appKey != null && httpurl != null ){

	
			CPLog.d(TAG, "start register.");

			// This is computed before mAppKey is overwritten. On the first call mAppKey is null,
			// so "abc".equals(null) is false and appKeyNoSame is true.
			boolean appKeyNoSame = !appKey.equals(mAppKey);
			mAppKey = appKey;
			mHttpUrl = httpurl;
			mDeviceToken = deviceToken;

			// 注册
			startNotificationService(appKey, appKeyNoSame, resume , isUnRegister);
		}else{
			CPLog.d(TAG, "start heartbeat");
			if (intent != null){
				// A heartbeat is sent only for the heartbeat action while an interface is held;
				// every other case asks SacaCloudPush to resume push.
				if( "com.neusoft.saca.cloudpush.sdk.ACTION_HEARTBEAT".equals(intent.getStringExtra("EXTRA_HEART_BEAT"))){
					if(cloudPushIf != null){
						CPLog.d(TAG, "onStartCommand send heartbeat.");
						// 心跳
						try {
							cloudPushIf.heartbeat();
						} catch (RemoteException e) {
							CPLog.e(TAG, "start heartbeat error.", e);
						}
					}else{
						CPLog.d(TAG, "cloudPushIf = null, start reconnect.");
						SacaCloudPush.resumePush(getApplicationContext());
					}
				}else{
					CPLog.d(TAG, "cloudPushIf = null, start reconnect.");
					SacaCloudPush.resumePush(getApplicationContext());
				}
			}
		}
		return START_STICKY;
	}


	
	private String getRunningCloudPushServicePkg( Context context){
		String pkg = null;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The list is capped at 10000 entries. The first service whose class name matches supplies
		// the package, and null is returned if none match.
		List <ActivityManager.RunningServiceInfo>  serviceInfoList  = am.getRunningServices( 10000 );
		int size = serviceInfoList.size();
		if( size <= 0  ){
			return null;
		}

		for (int i = 0; i < serviceInfoList.size() ; i++ ) {
			if( serviceInfoList.get( i ).service.getClassName().equals( CP_SERVICE_NAME )){
				pkg = serviceInfoList.get( i ).service.getPackageName();
				break;
			}
		}
		return pkg;
	}


	/**
	 * 开启注册服务
	 * @param appKey	应用的Key
	 * @param appKeyNoSame	appKey是否与当前mAppKey不同
	 * @param resume	是否是恢复
	 * @param isUnRegister	是否取消注册
	 */
	private void startNotificationService(String appKey, boolean appKeyNoSame, boolean resume, boolean isUnRegister){

		if(cloudPushIf == null){//如果尚未连接Service

			CPLog.d(TAG, "connection to remote service...");

			Intent intent = new Intent();
			//找到同签名应用中运行的cloudpushService的包名启动cloudpushService
			String pkgName=getRunningCloudPushServicePkg(this);
			// Falls back to its own package when no host is running or the host's signature does
			// not match, so it never binds into a package with a different signature.
			if( pkgName == null || getPackageManager().checkSignatures(getPackageName(), pkgName) != PackageManager.SIGNATURE_MATCH ){
				pkgName = getPackageName();
			}
			CPLog.d(TAG, "cloudPushIf pkgName ="+pkgName);
			intent.setComponent(new ComponentName(pkgName, CloudPushService.class.getName()));
			intent.putExtra("APPKEY", appKey);
			// bindService only starts the connection. Registration happens later in
			// onServiceConnected, and isBinded records whether the bind was accepted.
			isBinded = bindService(intent, cloudPushConn, Context.BIND_AUTO_CREATE);

		}else{
			//isUnRegister如果是true，且cloudPushIf已有值。取消注册
			if(isUnRegister && cloudPushIf != null){

				// The interface is cleared afterwards so the next command binds again.
				RegInfo info = new RegInfo(mAppKey, mDeviceToken, mUniqueId, mPackageName);
				info.setDeviceToken(mDeviceToken);
				info.setAliasName(aliasName);
				unRegister(info);
				// onStartCommand已解绑，之后的命令重新绑定
				cloudPushIf = null;
				return;
			}
			//恢复时先断开之前的连接
			if(resume && cloudPushIf != null){
				// On resume, the session for the previous app key is closed before registering
				// again.
				try {
					//断开前一个Appkey登录连接
					cloudPushIf.disconnect();
				} catch (RemoteException e) {
					CPLog.e(TAG, "stop pre connection error.", e);
				}
			}
			//appKey变化、恢复或密码注册时重新注册
			if(appKeyNoSame||resume||isPassword){
				if(cloudPushIf != null){

					RegInfo info = new RegInfo(mAppKey, mDeviceToken, mUniqueId, mPackageName);
					info.setUniqueId(mUniqueId);
					info.setAliasName(aliasName);
					info.setMail(mail);
					info.setPhone(phone);
					if(isPassword) {
						password(info);//密码注册
					} else {
						register(info);//普通注册
					}
					
				}

				return;
			}
			
			//未连接时重新注册
			if(cloudPushIf != null){
				try {
					// With an unchanged key, it registers again only when the remote reports no
					// live connection.
					if(!cloudPushIf.isConnected()){
						RegInfo info = new RegInfo(mAppKey, mDeviceToken, mUniqueId, mPackageName);
						info.setDeviceToken(mDeviceToken);
						info.setAliasName(aliasName);
						info.setMail(mail);
						info.setPhone(phone);
						register(info);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}

		}

	}
	
	/**
	 * Registers first and then pushes the debug flag. The NullPointerException is caught for when
	 * cloudPushIf is null.
	 */
	private void register(RegInfo info){
		try {			
			cloudPushIf.register(mHttpUrl, info);
			cloudPushIf.setDebug(mDebug);
		} catch (RemoteException e) {
			e.printStackTrace();
			CPLog.e(TAG, "register", e);
		}catch ( NullPointerException e){
			e.printStackTrace();
			CPLog.e(TAG, "register", e);
		}
		
	}

	private void password(RegInfo info){
		try {			
			cloudPushIf.password(mHttpUrl, info);
			cloudPushIf.setDebug(mDebug);
		} catch (RemoteException e) {
			e.printStackTrace();
			CPLog.e(TAG, "password", e);
		}catch ( NullPointerException e){
			e.printStackTrace();
			CPLog.e(TAG, "password", e);
		}
		
	}
	
	/**
	 * Sends the unregister request with the current control URL. Only RemoteException is caught
	 * here.
	 */
	private void unRegister( RegInfo info ){

		try {				        
			cloudPushIf.unregister(mHttpUrl, info);	        

		} catch (RemoteException e) {
			e.printStackTrace();
			CPLog.e(TAG, "unregister", e);
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this manager; it is only ever started.
		return null;
	}

}
