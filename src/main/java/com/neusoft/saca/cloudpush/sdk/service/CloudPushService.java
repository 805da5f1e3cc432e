/*
 * Runs a bound Android service that keeps one push connection to an access node, sends register,
 * password and unregister requests over HTTP, and turns what the server sends into stored rows,
 * targeted broadcasts and status-bar notifications. CloudPushServiceImpl serves the AIDL calls and
 * is also the ConnectionListener for every connection it creates. Its callbacks only post a
 * Message with a what code to the handler, which parses, decrypts, stores and broadcasts on the
 * looper of the thread that created the service. Connection flags, the per-appKey password and
 * salt maps and the database manager are shared between the callbacks and the handler. Heartbeat
 * and reconnect are driven by starting one of four Runnable instances on a new thread each time.
 */
package com.neusoft.saca.cloudpush.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.neusoft.saca.cloudpush.sdk.Exception.BaseException;
import com.neusoft.saca.cloudpush.sdk.code.ConnectionType;
import com.neusoft.saca.cloudpush.sdk.database.AppInfoTable;
import com.neusoft.saca.cloudpush.sdk.database.CloudPushDatabaseManager;
import com.neusoft.saca.cloudpush.sdk.database.MessageEncTable;
import com.neusoft.saca.cloudpush.sdk.database.MessageTable;
import com.neusoft.saca.cloudpush.sdk.heartbeat.HeartbeatService;
import com.neusoft.saca.cloudpush.sdk.http.ConnectionListener;
import com.neusoft.saca.cloudpush.sdk.http.HTTPPersistentConnection;
import com.neusoft.saca.cloudpush.sdk.http.PushConnection;
import com.neusoft.saca.cloudpush.sdk.http.WebSocketConnection;
import com.neusoft.saca.cloudpush.sdk.log.CPLog;
import com.neusoft.saca.cloudpush.sdk.message.AckMessage;
import com.neusoft.saca.cloudpush.sdk.message.CloudPushMessage;
import com.neusoft.saca.cloudpush.sdk.message.ContentObj;
import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.saca.cloudpush.sdk.message.OfflineMessageResp;
import com.neusoft.saca.cloudpush.sdk.reconnect.ReconnectService;
import com.neusoft.saca.cloudpush.sdk.service.aidl.ICloudPushService;
import com.neusoft.saca.cloudpush.sdk.service.aidl.RegInfo;
import com.neusoft.saca.cloudpush.sdk.task.FileDownloadTask;
import com.neusoft.saca.cloudpush.sdk.task.LoadVideoImageTask;
import com.neusoft.saca.cloudpush.sdk.task.OfflineMsgUpdateTask;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.EncryptUtil;
import com.neusoft.saca.cloudpush.sdk.util.JsonUtil;
import com.neusoft.saca.cloudpush.sdk.util.PathUtil;
import com.neusoft.saca.cloudpush.sdk.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CloudPushService extends Service {

    /**
     * The handler's switch dispatches on these what codes, so the values must stay distinct. Most
     * carry a String in Message.obj.
     */
    private final int WHAT_NOTIFICATION_MESSAGE = 1;

    private final int WHAT_NOTIFICATION_FAILURE = 2;

    private final int WHAT_NOTIFICATION_SUCCESS = 3;

    private final int WHAT_NOTIFICATION_UNREGISTER = 4;

    private final int WHAT_NOTIFICATION_REGISTER = 5;

    /**
     * Unlike the other codes, this one carries an OfflineMessageResp object in Message.obj rather
     * than a String, and the handler casts it back.
     */
    private final int WHAT_NOTIFICATION_OFFLINE_MSG = 6;

    private static final String TAG = "CloudPushService";

    private Context mContext;

    private CloudPushServiceImpl cloudPushImpl;

    /**
     * Incremented once per handled message, even when no notification is shown, so each posted
     * notification gets a fresh id and none replaces an earlier one. Being static, it keeps
     * counting across service instances in the same process.
     */
    private static int notifyId = 0;

    private PackageManager mPackageManager = null;

    /**
     * Passed to connection.start() on every connect; onCreate sets it to true and nothing in this
     * class changes it.
     */
    private boolean isSocket;

    /**
     * Built lazily by the handler on the first offline batch and then reused for every later
     * batch.
     */
    HTTPPersistentConnection offlineOkSender = null;

    private CloudPushDatabaseManager mDbmanager = null;
    /**
     * Used as the notification title for pushed messages that have no title of their own; onCreate
     * replaces this initial value.
     */
    private String mMessageTitle = "New Message";

    /**
     * Maps an appKey to two slots: slot 0 holds the newest password and slot 1 the previous one.
     * The PASSWORD branch of onSuccessful writes it on the callback thread, and the handler reads
     * it through getPasswd during decryption.
     */
    private Map<String, String[]> mapPwd = new HashMap<>();
    /**
     * Same two-slot layout as mapPwd, for salts. Slot i here is paired with slot i of mapPwd when
     * decrypting.
     */
    private Map<String, String[]> mapSalt = new HashMap<>();

    // Reconnect Service 由于Service起动后，需要进行connect，这个动作也是异步的，不能马上执行其他操作。在这里使用Reconnect
    // Service起动
    private HeartbeatService startHeartbeat;

    /**
     * Built with the flag set to true, and started whenever heartbeat checking has to stop, for
     * example before a reconnect.
     */
    private HeartbeatService stopHeartbeat;

    /**
     * Built with the flag set to false. It is started after errors, after a closed connection and
     * after a failed heartbeat.
     */
    private ReconnectService startReconnect;

    /**
     * Built with the flag set to true. It is started on every successful callback and on
     * disconnect, so a success ends any pending reconnect attempts.
     */
    private ReconnectService stopReconnect;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the single AIDL stub created in onCreate, so all bound apps share one
        // connection and one set of flags.
        return cloudPushImpl;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Hands the enclosing service instance to in-process code that holds this binder; onBind
     * returns the AIDL stub instead.
     */
    public class CloudPushServiceBinder extends Binder{
        CloudPushService getService(){
            return CloudPushService.this;
        }
    }

    /**
     * @see Service#onCreate()
     */
    @Override
    public void onCreate() {
        // The stub and the four Runnables are created before anything else, because the stub's
        // callbacks and the handler start these Runnables.
        cloudPushImpl = new CloudPushServiceImpl();
        startHeartbeat = new HeartbeatService(getApplicationContext(), false);
        stopHeartbeat = new HeartbeatService(getApplicationContext(), true);
        startReconnect = new ReconnectService(getApplicationContext(), false);
        stopReconnect = new ReconnectService(getApplicationContext(), true);

        mContext = this;

        isSocket = true;
        // The database manager has to exist before any binder call, since register and the lookups
        // of appKey to package read and write through it.
        mDbmanager = CloudPushDatabaseManager.getInstance(getApplicationContext());
        // Calls the manager's deleteMessage() on every service start; which rows it removes is
        // decided inside the database manager.
        mDbmanager.deleteMessage();

        mMessageTitle = "CloudPush通知消息";
        super.onCreate();
    }

    /**
     * @see Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CPLog.i(TAG, "onDestroy");

        // Teardown runs on a new thread. Looper.prepare() lets any code in disconnect that creates
        // a Handler on this thread run without throwing.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    // The stub is dropped after disconnecting, so a later onBind on this instance
                    // would return null.
                    if(cloudPushImpl != null){
                        cloudPushImpl.disconnect();
                        cloudPushImpl = null;
                    }
                } catch (RemoteException e) {
                    CPLog.e(TAG, "onDestroy", e);
                }
            }
        }).start();
    }

    /**
     * 获取APP的icon
     * 
     * @param context Context
     * @param appKey String
     * @return int
     */
    private int getAppIcon(Context context, String appKey) {
        // Resolves the package through the stored appKey mapping and falls back to this service's
        // own package, so an unknown or null appKey yields this app's icon.
        String pkgName = getPkgNameByAppKey(context, appKey);
        PackageInfo packageInfo = null;
        if (mPackageManager == null) {
            mPackageManager = context.getPackageManager();
        }
        try {
            // GET_UNINSTALLED_PACKAGES lets the lookup also find a package that still has data on
            // the device but has been uninstalled.
            packageInfo = mPackageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            CPLog.e(TAG, "Could'nt retrieve package:" + pkgName);
        }
        if (packageInfo != null) {
            return packageInfo.applicationInfo.icon;
        }
        // Used when the package can't be resolved, so the notification still has a small icon.
        return android.R.drawable.ic_dialog_info;
    }

    /**
     * appKey 和 package的对应
     * 
     * @param context
     * @param appKey
     * @return
     */
    private String getPkgNameByAppKey(Context context, String appKey) {
        // Never returns null: an appKey with no stored mapping falls back to the package of the
        // service itself.
        String pkgName = getPkgNameByAppKeyCompleteMatching(context, appKey);
        if (pkgName == null) {
            pkgName = context.getPackageName();
        }

        return pkgName;

    }
    
    /**
     * Returns null for a null appKey, for a missing row, or for a row without a package. Broadcast
     * callers pass this straight to Intent.setPackage, and a null there leaves the broadcast
     * unrestricted.
     */
    private String getPkgNameByAppKeyCompleteMatching(Context context, String appKey){
        if (appKey != null) {
            AppInfoTable appinfo = mDbmanager.findAppInfo(appKey);
            if (appinfo != null && appinfo.getPackageName() != null) {
                return appinfo.getPackageName();
            }
        }
        return null;
    }

    /**
     * 获取Notification设定启动的Activity
     * 
     * @param context Context
     * @param appKey String
     * @return Intent
     */
    private Intent getStartIntent(Context context, String appKey) {
        String pkgName = getPkgNameByAppKey(context, appKey);
        if (mPackageManager == null) {
            mPackageManager = context.getPackageManager();
        }
        // A package with no launcher activity gives null. It is replaced by an empty intent, so
        // the notification tap still targets only that package.
        Intent intent = mPackageManager.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            intent = new Intent();
        }
        intent.setPackage(pkgName);
        return intent;
    }

    /**
     * 根据appKey获取密码
     * @param appKey
     * @param count
     * @return
     */
    private String getPasswd(String appKey, int count){
        // count 0 is the newest password and 1 the previous one. The result is null for an unknown
        // appKey, and also when the server sent a single value so slot 1 was never filled.
        // Example: "a:b" leaves [a, b]; "a" alone sets only slot 0.
        String[] pwds = mapPwd.get(appKey);
        if (pwds == null) {
            return null;
        }
        
        return pwds[count];
    }

    /**
     * 根据appKey获取盐
     * @param appKey
     * @param count
     * @return
     */
    private String getSalt(String appKey, int count){
        // Indexing and null rules match getPasswd. Callers read both maps with the same count so
        // that password and salt stay paired.
        String[] salts = mapSalt.get(appKey);
        if (salts == null) {
            return null;
        }
        
        return salts[count];
    }

    /**
     * 显示Notification
     *
     * @param appKey
     * @param isNotification
     * @param notificationId
     * @param title
     * @param text
     */
    private void notification(String appKey, boolean isNotification, int notificationId, String title, String text){

        // Only NOTIFICATION-type pushes set isNotification, so with debug mode on, errors,
        // successes and offline batches are also shown as notifications.
        if(isNotification || CommonUtil.debugMode()){
            // Construct an Intent tells the Android SystemUI that we have the event to notify the user.
            Notification.Builder builder = new Notification.Builder(mContext);

            // appKey may be null here, for example for connection events, and then the icon of
            // this service's own package is used.
            int icon = getAppIcon(mContext, appKey);
            builder.setSmallIcon(icon);

            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setWhen(System.currentTimeMillis());

            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            // 设置Notification自动清除标志
            builder.setAutoCancel(true);

            Intent startIt = getStartIntent(mContext, appKey);
            // Tapping the notification opens the resolved app's launch activity, or an empty
            // intent bound to its package when it has none.
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, startIt, 0));

            Notification notification = builder.build();

            // Get an instance of the notification Manager
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Use the Notification Manager to display the Notification mNotification Object.
            notificationManager.notify(notificationId, notification);
        }
    }
    /**
     * app在onDestroy的时候，连接就已经断开了。
     */
    private class CloudPushServiceImpl extends ICloudPushService.Stub implements ConnectionListener {

        /**
         * The WebSocket connection to the access node. Each successful connect replaces it, and
         * onConnectionClosed sets it to null.
         */
        private PushConnection connection;

        /**
         * Holds the HTTP connection of the latest register, password or unregister request. Each
         * request replaces it, and the reply comes back to onSuccessful tagged with a
         * ConnectionType.
         */
        private HTTPPersistentConnection register;

        private HTTPPersistentConnection sender;

        /**
         * Set to true only by a CONNECTION or RECONNECTION success. Errors, closes and disconnect
         * set it back to false.
         */
        private boolean isConnected = false;
        
        private boolean isUnRegister = false;
        
        /**
         * Set to true when connect starts a new connection. A success, an error, a close or an
         * unregister clears it, which stops connect from starting a second attempt meanwhile.
         */
        private boolean isConnecting = false;

        public CloudPushServiceImpl() {
        }

        public boolean isConnected() throws RemoteException {
            return isConnected;
        }

        /**
         * The appKey and message are not used. The call only asks the current connection to send
         * an acknowledgement and always returns 0.
         */
        public int sendMessage(String appKey, com.neusoft.saca.cloudpush.sdk.service.aidl.Message msg)
                throws RemoteException {

            if (connection != null) {
                connection.sendAck();
            }

            return 0;
        }

        /**
         * Stops heartbeat and reconnect first, then drops the HTTP connections. The push
         * connection is stopped and cleared only when it reports connected, and any exception
         * during teardown clears it anyway. isConnected is always false on return.
         */
        synchronized public void disconnect() throws RemoteException {
            // 停止心跳检查线程
            new Thread(stopHeartbeat).start();
            // 停止连接重连线程
            new Thread(stopReconnect).start();

            try {
                if (register != null) {
                    register = null;

                }
                if (sender != null) {
                    sender = null;
                }

                if (connection != null && connection.isConnected()) {
                    connection.stop();
                    connection = null;
                }

                CPLog.v(TAG, "stop listen success!");

            } catch (Exception e) {
                connection = null;
                CPLog.e(TAG, "stop listen error: ", e);
            }

            isConnected = false;

        }

        /**
         * Returns 0 on every path; the outcome arrives later through onSuccessful, onError or
         * onConnectionClosed. The call does nothing while the current connection is still running,
         * when url or token is empty, or while an earlier attempt is still pending.
         */
        synchronized public int connect(String url, String token, String verificationCode, boolean isAutoLogin) throws RemoteException {

            // 判断连接是否已经建立
            if (connection != null && !connection.isStoped()) {
                CPLog.i(TAG, "connection is null or IS NOT STOP.");
                return 0;
            }

            if (StringUtil.isEmpty(url) || StringUtil.isEmpty(token)) {
                CPLog.i(TAG, "connect url/deviceToken is oempty");
                return 0;
            }
            
            if (isConnecting && !isConnected){
                CPLog.i(TAG, "connecting...");
                return 0;
            }

            CPLog.d(TAG, "before connecting, disconnect old connection.");
            // Old state is torn down before the new connection is created, which also stops any
            // running heartbeat and reconnect threads.
            disconnect();
            
            isConnecting = true;

            // The listener is set before start(), so callbacks raised while starting still reach
            // this object.
            connection = new WebSocketConnection(url, token, verificationCode);
            connection.setOnConnectionListener(this);
            connection.start(isSocket);
            return 0;
        }

        /**
         * Sends the login request. The reply arrives as a LOGIN success, whose access node URL and
         * device token are then used to call connect. The connection is keyed by the appKey
         * parameter, while the package mapping uses regInfo's appKey.
         */
        synchronized public int register(String appKey, RegInfo regInfo) throws RemoteException {
            if (register != null) {
                register = null;

            }
            register = new HTTPPersistentConnection(appKey, "", "");
            register.setOnConnectionListener(this);
            regInfo.setDefaultManuFacturer(CommonUtil.getDefaultManuFacturer(mContext));

            register.login(regInfo);
            
            // 添加 APPKey vs 包名的对应
            AppInfoTable appinfo = mDbmanager.findAppInfo(regInfo.getAppKey());
            // Inserts a mapping only when none is stored for the appKey, so a later register with
            // a different package name leaves the first mapping in place.
            if (appinfo == null || appinfo.getAppKey() == null) {
                appinfo = new AppInfoTable();
                appinfo.setAppKey(regInfo.getAppKey());
                appinfo.setPackageName(regInfo.getAppPackageName());
                mDbmanager.insert(appinfo);
            }

            return 0;
        }
        
        /**
         * Asks the server for the current keys. The PASSWORD reply fills mapPwd and mapSalt and
         * re-posts stored undecryptable messages so they are tried again.
         */
        synchronized public int password(String appKey, RegInfo regInfo) throws RemoteException {
            if (register != null) {
                register = null;
            }
            register = new HTTPPersistentConnection(appKey, "", "");
            register.setOnConnectionListener(this);

            register.password(regInfo);

            return 0;
        }

        /**
         * Unlike register and password this method isn't synchronized. A successful reply arrives
         * as UNREGISTER, clears the device token and ends heartbeat and reconnect.
         */
        public int unregister(String appKey, RegInfo regInfo) throws RemoteException {
            if (register != null) {
                register = null;

            }
            register = new HTTPPersistentConnection(appKey, "", "");
            register.setOnConnectionListener(this);
            register.unregister(regInfo);
            
            return 0;
         }

        /**
         * Has three outcomes. With no connection or a stopped one, it stops heartbeat and starts
         * reconnect. A failed server check tears the connection down and does the same. A
         * successful check starts the heartbeat Runnable again.
         */
        public void heartbeat() throws RemoteException {
            CPLog.d(TAG, "heartbeat begin");
            if (connection == null || connection.isStoped()) {
                // 重新启动连接
                new Thread(stopHeartbeat).start();
                new Thread(startReconnect).start();
                CPLog.d(TAG, "connection is null or stoped. restart connect...");
                return;
            } else {
                CPLog.d(TAG, "check heartbeat from server.");
                // 服务器连接正常
                boolean flag = connection.heartbeat();

                if (!flag) {
                    // 通信超时，不需要更新connection，心跳检查不会更新connection。如果connection更新了，就会和其他线程冲突的。
                    CPLog.d(TAG, "server is timeout...");
                    // disconnect() also starts stopHeartbeat, so after a timeout the stop Runnable
                    // is started twice before reconnect begins.
                    disconnect();
                    // 停止心跳检查线程
                    new Thread(stopHeartbeat).start();
                    // 启动连接重连线程
                    new Thread(startReconnect).start();
                } else {
                    new Thread(startHeartbeat).start();
                }
            }

        }

        /**
         * Receive the message form the server. Then we can display the message to the sceen by the using Notification
         * and others.
         * 
         * @param msg String
         */
        public void onMessage(String msg) {
            
            // Runs on the connection's thread, so the payload is posted to the handler instead of
            // being processed here.
            Message message = handler.obtainMessage();
            // The heartbeat marker string is swapped for a fixed reply text before posting. The
            // handler treats that text like any other pushed message.
            if(!"EXTRA_HEART_BEAT".equals(msg)){
                message.obj = msg;
            }else{
                message.obj = "{ok:1}\r\n";
            }
            message.what = WHAT_NOTIFICATION_MESSAGE;
            handler.sendMessage(message);
            
            // Any traffic from the server, heartbeat marker included, starts the heartbeat
            // Runnable again.
            new Thread(startHeartbeat).start();
        }

        public void onError(BaseException e) {
            
            Message message = handler.obtainMessage();
            // A null exception message reaches the handler as the text "null", because the handler
            // reads obj through String.valueOf.
            message.obj = e.getMessage();
            message.what = WHAT_NOTIFICATION_FAILURE;
            handler.sendMessage(message);
            
            // Both flags are cleared so that the reconnect path can call connect without hitting
            // the "connecting" guard.
            isConnecting = false;
            isConnected = false;

            // 停止心跳监听线程
            new Thread(stopHeartbeat).start();
            // 启动连接重连线程
            new Thread(startReconnect).start();
        }

        /**
         * 连接错误
         */
        public void onError(BaseException e, String message) {
            CPLog.d(TAG, message);
            onError(e);
        }

        /**
         * 服务器连接断开
         */
        public void onConnectionClosed() {
            // The reference is dropped first, so connect's "still running" guard passes on the
            // next attempt.
            connection = null;
            isConnecting = false;
            isConnected = false;

            // With auto-connect off, no reconnect is tried. The app registered under the
            // configured appKey is told through a CONNECTION_CLOSED broadcast instead.
            if(CommonUtil.autoConnect(mContext)){

                // 停止心跳监听线程
                new Thread(stopHeartbeat).start();
                // 启动连接重连线程
                new Thread(startReconnect).start();
            }else{
                CPLog.d(TAG, "onConnectionClosed connected the server : " );
                Intent intent = new Intent();
                intent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_CONNECTION_CLOSED");
                String appKey = CommonUtil.getAppKey(mContext);
                intent.putExtra("APPKEY", appKey);
                // An appKey with no stored package gives null here, which leaves the broadcast
                // unrestricted.
                intent.setPackage(getPkgNameByAppKeyCompleteMatching(mContext, appKey));
                
                // 给对应的APP发送广播
                getApplicationContext().sendBroadcast(intent);


            }
        }

        /**
         * 注册或者连接成功结果回调。 <li>1、 ConnectionType.LOGIN,注册成功 <li>2、ConnectionType.CONNECTION, 与服务器连接成功
         * <li>3、ConnectionType.UNREGISTER，注册解除成功
         * 
         * @see ConnectionType
         * @param status ConnectionType
         * @param response String
         */
        public void onSuccessful(ConnectionType status, String response) {

            // By default a SUCCESS with empty text is posted, which makes the handler broadcast
            // CONNECTION_OPEN. Each branch below can change the text and the what code. Every path
            // ends by posting one handler message and stopping reconnect.
            String msg= "";
            int what = WHAT_NOTIFICATION_SUCCESS;
            if (ConnectionType.LOGIN.equals(status)) {
                // 存取注册返回的accessnodeUrl
                // 获取注册返回的数据，并开启连接、监听
                AckMessage ackmsg = (new Gson()).fromJson(response, AckMessage.class);
                if (ackmsg != null) {
                    
                    // When a connection is already running, the LOGIN reply is only logged and
                    // still posts the default SUCCESS. The handler then sends CONNECTION_OPEN
                    // rather than REGISTRATION.
                    if (connection != null && !connection.isStoped()) {
                        CPLog.d(TAG, "already connected the server : " + ackmsg.getAccessNodeURL());
                    }else{
                        
                        try {
                            CPLog.d(TAG, "connect to access node server:" + ackmsg.getAccessNodeURL());
                            String accessNodeURL = ackmsg.getAccessNodeURL();
                            
                            // The code and payload are set before connect is called, so the app
                            // still gets REGISTRATION with the raw reply even if connect throws.
                            what = WHAT_NOTIFICATION_REGISTER;
                            // 注册返回的数据原样交给Handler处理
                            msg = response;
                            
                            CommonUtil.getDeviceToken(mContext);
                            String ackmsgDeviceToken = ackmsg.getDeviceToken();
                            
                            // The token is stored before the handler runs, because the
                            // REGISTRATION broadcast reads it back through
                            // CommonUtil.getDeviceToken.
                            CommonUtil.setDeviceToken(ackmsg.getDeviceToken());

                            CommonUtil.setConnectionURL(accessNodeURL);
                            // This is a nested call into the synchronized connect, which is
                            // allowed because the same thread already holds the lock.
                            connect(accessNodeURL, ackmsgDeviceToken, ackmsg.getVerificationCode(), false);
                            
                        } catch (RemoteException e) {
                            CPLog.e(TAG, "error", e);
                        }
                    }
                }
            }
            else if(ConnectionType.PASSWORD.equals(status)){
                // 获取返回的密码和盐
                AckMessage ackmsg = (new Gson()).fromJson(response, AckMessage.class);
                if (ackmsg != null) {
                    final String SPLIT_CHART=":";

                    //密码
                    String appKey = ackmsg.getAppKey();
                    String password = ackmsg.getPwd();
                    // The arrays are created once per appKey and then updated in place. A reply
                    // with a null password leaves the previous slots untouched.
                    String[] pwds = mapPwd.get(appKey);
                    if (pwds == null) {
                        pwds = new String[2];
                        mapPwd.put(appKey, pwds);
                    }
                    if (password != null) {
                        // Splits "new:old" into slot 0 and slot 1; parts after the second are
                        // ignored. Example: "k2:k1:x" stores k2 and k1.
                        String[] splitPwd = password.split(SPLIT_CHART);
                        pwds[0] = splitPwd[0];
                        if (splitPwd.length > 1) {
                            pwds[1] = splitPwd[1];
                        }
                    }
                    
                    //盐
                    String salt = ackmsg.getSalt();
                    String[] salts = mapSalt.get(appKey);
                    if (salts == null) {
                        salts = new String[2];
                        mapSalt.put(appKey, salts);
                    }
                    if (salt != null) {
                        String[] splitSalt = salt.split(SPLIT_CHART);
                        salts[0] = splitSalt[0];
                        if (splitSalt.length > 1) {
                            salts[1] = splitSalt[1];
                        }
                    }
                    
                    // Each stored undecryptable message is re-posted as a normal message so it can
                    // be decrypted with the fresh keys. The handler raises the row's retry count
                    // if decryption fails again.
                    List<MessageEncTable> msgEncs = mDbmanager.findMessageEnc();
                    if (msgEncs != null) {
                        for (int i = 0, len = msgEncs.size(); i < len; i++) {
                            Message message = handler.obtainMessage();
                            message.obj = msgEncs.get(i).getContent();
                            message.what = WHAT_NOTIFICATION_MESSAGE;
                            handler.sendMessage(message);
                        }
                    }
                }
                
            }
            else if (ConnectionType.CONNECTION.equals(status)
                    || ConnectionType.RECONNECTION.equals(status)) {
                // 设定标志位。已经连接上了
                isConnecting = false;
                // Marks the connection as usable and starts heartbeat checking. The SUCCESS post
                // that follows makes the handler broadcast CONNECTION_OPEN.
                isConnected = true;
                msg = "connection/reconnection server ok.";
                CPLog.d(TAG, msg);

                new Thread(startHeartbeat).start();

            } else if (ConnectionType.UNREGISTER.equals(status)){
                // isConnected is left as it is, because unregistering only affects the app's
                // registration and leaves the socket alone.
                isConnecting = false;
                what = WHAT_NOTIFICATION_UNREGISTER;

                // The token is cleared so that getDeviceToken returns the cleared value
                // afterwards.
                CommonUtil.setDeviceToken(null);

                // 停止心跳检查线程
                new Thread(stopHeartbeat).start();
                // 停止连接重连线程
                new Thread(stopReconnect).start();

                // 向客户发送指示
                msg = response;
                CPLog.d(TAG, msg);
                
            }
            
            // This common post runs for every status, including statuses that match no branch
            // above.
            Message message = handler.obtainMessage();
            message.obj = msg;
            message.what = what;
            handler.sendMessage(message);
            
            // 停止连接重连线程
            new Thread(stopReconnect).start();


        }
        
        @Override
        public void onOfflineMsg(String offlineMsg) {
            // A reply that fails to parse, or that has no message ids or an empty list of them, is
            // dropped without any handler message.
            OfflineMessageResp offlineMessageResp = JsonUtil.fromJson(offlineMsg, OfflineMessageResp.class);
            
            if (offlineMessageResp == null || offlineMessageResp.getMessageIds() == null || offlineMessageResp.getMessageIds().size() == 0) {
                return;
            }
            
            // Stamps the current device token on the reply before it goes to the handler, which
            // passes the reply on to OfflineMsgUpdateTask.
            offlineMessageResp.setDeviceToken(CommonUtil.getDeviceToken(mContext));
            
            Message message = handler.obtainMessage();
            message.obj = offlineMessageResp;
            message.what = WHAT_NOTIFICATION_OFFLINE_MSG;
            handler.sendMessage(message);

        }

        public String getDeviceToken() throws RemoteException {
            return CommonUtil.getDeviceToken(mContext);
        }

        /**
         * An interface method with an empty body; calling it has no effect.
         */
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                float aFloat, double aDouble, String aString) throws RemoteException {

        }

        /**
         * Debug mode also makes notification() show events other than NOTIFICATION pushes.
         */
        public void setDebug(boolean isDebug) throws RemoteException {
            CommonUtil.setDebugMode(isDebug);
        }
    }

    /**
     * Created when the service is constructed, so it uses the looper of that thread, which is the
     * main thread for a service. All parsing, storage and broadcasting happens on that thread, one
     * message at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isMsg = false;
            boolean isRegisterMsg = false;
            boolean isUnRegisterMsg = false;
            boolean isNotification = false;
            boolean isOffline = false;
            // Stays "Default" only for codes the switch doesn't match. REGISTER keeps it, because
            // that case sets no title.
            String title= "Default";

            switch (msg.what) {
                case WHAT_NOTIFICATION_MESSAGE:                           //收到消息
                    isMsg = true;
                    title = mMessageTitle;
                    
                    break;
                case WHAT_NOTIFICATION_FAILURE:                           //ERROR
                    title = "Error";
                    
                    break;
                case WHAT_NOTIFICATION_SUCCESS:                           //注册/连接成功
                    title = "Success";
                    
                    break;
                case WHAT_NOTIFICATION_UNREGISTER:                        //解注册成功
                    isMsg = true;
                    isUnRegisterMsg = true;

                    title = "UnRegister OK";
                    
                    break;
                case WHAT_NOTIFICATION_REGISTER:                          //注册成功
                    isMsg = true;
                    isRegisterMsg = true;
                    
                    break; 
                case WHAT_NOTIFICATION_OFFLINE_MSG:                          //离线消息 
                    isOffline = true;
                    
                    title = "Offline";
                    
                    break;
            }
            String appKey = null;
            // String.valueOf turns a null obj into "null" and an offline reply into its toString()
            // text. That text is only logged or shown in a debug notification.
            String receverMsg = String.valueOf(msg.obj);
            String contentStr = receverMsg;

            // 如果是新消息，就将消息存储到数据库
            CPLog.d(TAG, "receverMsg=" + receverMsg);
            if (isMsg) {

                CloudPushMessage m = JsonUtil.fromJson(contentStr, CloudPushMessage.class);
                // True only when parsing worked but both title and content are empty. Such a
                // message is neither stored nor broadcast, and can only show up as a debug
                // notification.
                boolean isEmpty = m != null && StringUtil.isEmpty(m.getContent()) && StringUtil.isEmpty(m.getTitle());
                Intent broadcastIntent = new Intent();

                // Handles pushed messages. Register and unregister replies also set isMsg, and the
                // flags send them to the else branch.
                if (m != null && !isEmpty && !isRegisterMsg && !isUnRegisterMsg) {

                    appKey = m.getAppKey();
                    long msgid = Long.valueOf(m.getMessageId());
                    // 消息加密处理
                    if (1 == m.getEncrypt()) {
                        String mtitle = m.getTitle();
                        String content = m.getContent();
                        String extras = m.getExtras();
                        String androidExtras = m.getAndroidExtras();
                        String pwd = null, salt = null;
                        // 首先取最新密码来解密消息
                        pwd = getPasswd(appKey, 0);
                        salt = getSalt(appKey, 0);
                        boolean isDecryptOk = false;                        // 消息解密标志(true为解密成功）
                        if (pwd != null && EncryptUtil.decryptData(content, pwd, salt) == null) {
                            // 上次使用最新密码解密失败，尝试使用旧密码解密
                            pwd = getPasswd(appKey, 1);
                            salt = getSalt(appKey, 1);
                        }
                        // Success is judged only on the content field. If the content decrypts,
                        // all four fields are replaced and contentStr is rebuilt from the
                        // decrypted message.
                        if (pwd != null) {
                            // 使用了密码，判为解密成功
                            isDecryptOk = true;
                            String contentDecrypt = EncryptUtil.decryptData(content, pwd, salt);
                            String titleDecrypt = EncryptUtil.decryptData(mtitle, pwd, salt);
                            String extrasDecrypt = EncryptUtil.decryptData(extras, pwd, salt);
                            String androidExtrasDecrypt = EncryptUtil.decryptData(androidExtras, pwd, salt);
                            if (contentDecrypt != null) {
                                m.setTitle(titleDecrypt);
                                m.setContent(contentDecrypt);
                                m.setExtras(extrasDecrypt);
                                m.setAndroidExtras(androidExtrasDecrypt);
                                contentStr = JsonUtil.toJson(m);
                            } else {
                                // 解密失败后，用密文本体发送消息
                                m.setTitle("!!Decrypt Data Error!!");
                                isDecryptOk = false;
                            }
                        }
                        // 监测相同密文计数
                        int count = 0;
                        MessageEncTable messageEnc = mDbmanager.findMessageEnc(appKey, msgid);
                        if (messageEnc != null) {
                            count = messageEnc.getTime() + 1;
                            long id = messageEnc.getId();
                            mDbmanager.delete(messageEnc, (int) id);
                        }
                        // 解密没成功时
                        if (!isDecryptOk) {
                            messageEnc = new MessageEncTable();
                            messageEnc.setMsgId(msgid);
                            messageEnc.setAppKey(appKey);
                            messageEnc.setContent(contentStr);
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            messageEnc.setReceiveTime(currentTime);
                            messageEnc.setTime(count);
                            mDbmanager.insert(messageEnc);
                            // Below the limit, an ACTION_PASSWORD broadcast with no package set is
                            // sent and handling stops here. Once count reaches MAX_TIMES, the
                            // message falls through and is stored and delivered with undecrypted
                            // content.
                            if (count < MessageEncTable.MAX_TIMES) {
                                // 密钥更新
                                broadcastIntent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_PASSWORD");
                                getApplicationContext().sendBroadcast(broadcastIntent);
                                return;
                            }
                        }
                    }
                    // 存储 start ------

                    MessageTable message = mDbmanager.findMessage(appKey, msgid);
                    if (message != null) {
                        return;
                    }

                    message = new MessageTable();
                    message.setMsgId(msgid);
                    message.setAppKey(appKey);
                    message.setContent(contentStr);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    message.setReceiveTime(currentTime);
                    mDbmanager.insert(message);
                    
                    // Default action for types that match no case in the switch below. The switch
                    // replaces it for the listed types.
                    broadcastIntent.setAction("com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED");
                    broadcastIntent.putExtra("APPKEY", appKey);
                    broadcastIntent.putExtra("EXTRA_MESSAGE", contentStr);
                    broadcastIntent.putExtra("EXTRA_NOTIFICATION_ID", msgid);
                    // 生成Notification ------ start
                    String ntitle = m.getTitle();// 获取标题
                    title = StringUtil.isEmpty(ntitle) ? title : ntitle;
                    MessageType type = MessageType.valueOf(m.getType());
                    // 下载全部启动时，不在这里发送广播
                    boolean startDownloadFlag = false;
                    // NOTIFICATION shows a system notification using the content as its text.
                    // COMMAND, TXT and USERDEF only broadcast, and their title comes from the
                    // message. VIDEO, IMAGE and WEBLINK hand the broadcast intent to download
                    // tasks.
                    switch (type) {
                        case NOTIFICATION:
                            isNotification = true;
                            receverMsg = m.getContent();
                            broadcastIntent.setAction("com.neusoft.saca.cloudpush.sdk.NOTIFICATION_RECEIVED");
                            break;
                        case COMMAND:
                        case TXT:
                        case USERDEF:
                            isNotification = false;

                            title = m.getTitle();
                            broadcastIntent.setAction("com.neusoft.saca.cloudpush.sdk.MESSAGE_RECEIVED");
                            break;

                        case VIDEO:
                        case IMAGE:
                        case WEBLINK:
                            // Stays true only if the content parses, has entries, and every entry
                            // starts a download. In that case the tasks receive the intent and no
                            // broadcast is sent here.
                            startDownloadFlag = true;
                            // 解析ContentObj

                            ContentObj contentObj = JsonUtil.fromJson(m.getContent(), ContentObj.class);

                            if (contentObj != null) {

                                List<ContentObj.DataObj> contentDataList = contentObj.getDataList();
                                if (contentDataList == null || contentDataList.size() <= 0) {
                                    startDownloadFlag = false;
                                    break;
                                }
                                for (ContentObj.DataObj dataObj : contentDataList) {
                                    boolean downloadFlag = false;
                                    String url = null;
                                    String localPath = null;
                                    if (MessageType.VIDEO.equals(type)) {
                                        //视频封面图片下载
                                        url = dataObj.getMainUrl();
                                        if (url != null) {
                                            localPath = PathUtil.getLocalPathFileVideoThn(appKey, msgid);
                                            // The video cover comes from the main URL and is
                                            // fetched at 160 by 160. The other media types fetch
                                            // their thumbnail URL instead.
                                            LoadVideoImageTask videoImageTask = new LoadVideoImageTask(mContext.getApplicationContext(), broadcastIntent, url, localPath, 160, 160);
                                            downloadFlag = true;
                                            videoImageTask.execute();
                                        }

                                    } else {
                                        url = dataObj.getThumbnailUrl();
                                        if (url != null) {
                                            localPath = PathUtil.getLocalPathFile(type, appKey, msgid, url);
                                            FileDownloadTask fileDownTask = new FileDownloadTask(mContext.getApplicationContext(), broadcastIntent, url, localPath);
                                            downloadFlag = true;
                                            fileDownTask.execute();
                                        }
                                    }

                                    // One entry without a URL clears the flag for the whole
                                    // message. Example: with two entries where only the first has
                                    // a URL, one task starts and the broadcast is also sent below.
                                    if (!downloadFlag) {
                                        startDownloadFlag = false;
                                    }

                                }
                            } else {
                                startDownloadFlag = false;
                            }

                            break;
                    }

                    // The broadcast goes out only when the appKey has a stored package. Without
                    // one, the message stays stored but no app is told about it.
                    if (!startDownloadFlag) {
                        // 自定义消息 分发到各个应用
                        String pkgName = getPkgNameByAppKeyCompleteMatching(mContext, appKey);
                        if(pkgName != null){
                            broadcastIntent.setPackage(pkgName);
                            // 给各个应用发送广播
                            getApplicationContext().sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    if (isUnRegisterMsg || isRegisterMsg) {
                        // The raw register or unregister reply is parsed again here only to find
                        // which app to address.
                        AckMessage ackmsg= JsonUtil.fromJson(contentStr, AckMessage.class);
                        appKey = ackmsg.getAppKey();
                        // 分发各个应用
                        broadcastIntent.putExtra("EXTRA_MESSAGE", contentStr);
                        if (isUnRegisterMsg) {
                            broadcastIntent
                                    .setAction("com.neusoft.saca.cloudpush.sdk.UNREGISTRATION");
                        } else if (isRegisterMsg) {
                            broadcastIntent
                                    .setAction("com.neusoft.saca.cloudpush.sdk.REGISTRATION");
                            // Reads the token that onSuccessful stored just before posting the
                            // REGISTRATION reply.
                            broadcastIntent.putExtra("DEVICE_TOKEN",
                                    CommonUtil.getDeviceToken(mContext));
                        }
                        broadcastIntent.putExtra("APPKEY", appKey);
                        broadcastIntent.setPackage(getPkgNameByAppKeyCompleteMatching(mContext, appKey));
                        getApplicationContext().sendBroadcast(broadcastIntent);
                    }
                }
            }else {
                // 非消息
                if (msg.what ==  WHAT_NOTIFICATION_SUCCESS) {
                    CPLog.d(TAG, "onPushConnection connected the server : " );
                    Intent intent = new Intent();
                    intent.setAction("com.neusoft.saca.cloudpush.sdk.ACTION_CONNECTION_OPEN");

                    appKey = CommonUtil.getAppKey(mContext);
                    // 给对应的APP发送广播
                    intent.putExtra("APPKEY", appKey);
                    intent.setPackage(getPkgNameByAppKeyCompleteMatching(mContext, appKey));
                    getApplicationContext().sendBroadcast(intent);

                }

            }
            
            // Every path that doesn't return early reaches this call. Events other than message
            // pushes leave appKey null, so the service's own icon and package are used.
            notification(appKey, isNotification, notifyId++, title, receverMsg);

            //————————————Offline————————————
            if (isOffline) {
                // The sender is built once from the server URL stored in the database, turned into
                // the offline endpoint, and reused for later batches.
                if (offlineOkSender == null) {
                    String url = CloudPushDatabaseManager.getInstance(mContext)
                            .getServerUrl();
                    url = CommonUtil.getOfflineURL(mContext, url);
                    CommonUtil.getDeviceToken(mContext);
                    offlineOkSender = new HTTPPersistentConnection(url, "", "");
                }
                // Each batch gets its own pool. Calling shutdown() right after submit lets the
                // submitted task finish and then lets the pool's thread end.
                ExecutorService executorService = Executors.newCachedThreadPool();
                // The cast holds because only onOfflineMsg posts this what code, and it always
                // sends an OfflineMessageResp.
                OfflineMsgUpdateTask updateTask = new OfflineMsgUpdateTask(offlineOkSender,(OfflineMessageResp)msg.obj);
                executorService.submit(new FutureTask(updateTask));
                executorService.shutdown();
            }
        }
    };
}
