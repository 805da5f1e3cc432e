// Small stand-in for the Huawei HMSAgent kit (com.huawei.android.hms.agent.HMSAgent), written from this app's calls; not the library's code.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * Entry to push: init(Application) once (from Application.onCreate), then Push.getToken. There is
 * no HMS Core here, so the device token is made on the device: a random UUID kept in private
 * preferences, the same for every request until the app's data is cleared.
 */
public final class HMSAgent {

    /** getToken was called before init. */
    public static final int RESULT_NOT_INITIALIZED = -1000;

    private static final String PREFS_NAME = "hms_agent";

    private static final String PREFS_TOKEN = "push_token";

    private static Application application;

    private HMSAgent() {
    }

    /**
     * Keeps the application, which later requests use as their context.
     */
    public static void init(Application app) {
        application = app;
    }

    public static final class Push {

        private Push() {
        }

        /**
         * Hands this install's token to the app's PushReceiver (a broadcast to the app's own
         * package), then reports 0 to the handler; without init it reports
         * RESULT_NOT_INITIALIZED and sends nothing.
         */
        public static void getToken(GetTokenHandler handler) {
            Application app = application;
            if (app == null) {
                if (handler != null) {
                    handler.onResult(RESULT_NOT_INITIALIZED);
                }
                return;
            }
            Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
            intent.setPackage(app.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, getDeviceToken(app));
            app.sendBroadcast(intent);
            if (handler != null) {
                handler.onResult(0);
            }
        }

        private static synchronized String getDeviceToken(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(PREFS_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(PREFS_TOKEN, token).apply();
            }
            return token;
        }
    }
}
