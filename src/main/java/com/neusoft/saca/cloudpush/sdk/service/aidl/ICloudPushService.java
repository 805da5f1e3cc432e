package com.neusoft.saca.cloudpush.sdk.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface of CloudPushService, written by hand in the shape the aidl tool generates. Only the
 * local (same process) binding is supported: Stub.asInterface hands back the Stub itself, and there
 * is no Proxy, so CloudPushService must run in the process of its callers (no android:process).
 */
public interface ICloudPushService extends IInterface {

    boolean isConnected() throws RemoteException;

    int sendMessage(String appKey, Message msg) throws RemoteException;

    void disconnect() throws RemoteException;

    int connect(String url, String token, String verificationCode, boolean isAutoLogin)
            throws RemoteException;

    int register(String url, RegInfo regInfo) throws RemoteException;

    int password(String url, RegInfo regInfo) throws RemoteException;

    int unregister(String url, RegInfo regInfo) throws RemoteException;

    void heartbeat() throws RemoteException;

    String getDeviceToken() throws RemoteException;

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
            String aString) throws RemoteException;

    void setDebug(boolean isDebug) throws RemoteException;

    abstract class Stub extends Binder implements ICloudPushService {

        private static final String DESCRIPTOR =
                "com.neusoft.saca.cloudpush.sdk.service.aidl.ICloudPushService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the Stub behind obj when it lives in this process, else null (no Proxy)
         */
        public static ICloudPushService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudPushService) {
                return (ICloudPushService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
