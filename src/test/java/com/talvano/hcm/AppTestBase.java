package com.talvano.hcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.talvano.hcm.manager.HYManager;
import com.talvano.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), started once for the
 * whole run on a free loopback port: the fixed base URLs go to it through the hcm.server property,
 * the settings-based ones through the setService preferences, as the settings screen writes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendServer SERVER = startServer();

    private static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("hcm.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * FileProvider keeps the roots it read in a static map; a new process (here each test's fresh
     * sandbox folder) starts without it.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Rx's computation clock: the screens' code countdowns tick on it when a test advances it, not
     * in real time, where one would go on touching old screens in later tests.
     */
    protected final TestScheduler clock = new TestScheduler();

    @Before
    public void holdCountdowns() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void releaseCountdowns() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the server settings as ConfigureSetActivity does, pointing at the stand-in. */
    protected void pointSettingsAtServer() {
        context().getSharedPreferences("setService", Context.MODE_PRIVATE).edit()
                .putString("address", "127.0.0.1")
                .putString("port", String.valueOf(SERVER.port()))
                .putString("path", "mobile")
                .putBoolean("ischecked", false)
                .commit();
    }

    /** Signs zhangsan in at the stand-in and keeps the SSO token as the login screen does. */
    protected static String signIn() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + SERVER.port()
                + "/sso/api/auth/app/loginByPasswordApp?userName=zhangsan&password=Abc12345").openStream()) {
            String token = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
            HYManager.getInstance().setSsoToken(token);
            return token;
        }
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        shadowOf(Looper.getMainLooper()).idle(); // the app's start (its push token broadcast) is over first
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(context(), cls));
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
