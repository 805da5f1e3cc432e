/*
 * Tests the server settings screen and the login screen against the test server SERVER, reading
 * results from toasts, field errors, started intents and SharedPreferences files. Most login tests
 * type into the fields, tick the agreement and press login through submit. They then wait for the
 * next started intent and check with assertMain that it opens MainNativeActivity flagged as logged
 * in. The HYManager singleton and the "secretKey" preferences carry the session between steps, and
 * some tests reset the singleton with setInstance(null). The countdown test advances the clock
 * scheduler and the main looper together through tick.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talvano.hcm.activity.ChangePasswordActivity;
import com.talvano.hcm.activity.ConfigureSetActivity;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.MainNativeActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.utils.DESCoder;

import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Jobs A2 (server settings) and B1-B4 (password login, SMS-code login, auto-login, default password). */
public class SignInTest extends AppTestBase {

    private static final String PHONE = "13800000001";  // zhangsan's phone in stubs/server/data.json

    @Test
    public void settingsScreenSavesServerAndAsksItsVersion() {
        ConfigureSetActivity set = open(ConfigureSetActivity.class);
        type(set, R.id.editAddress, "127.0.0.1");
        // The port comes from the running test server, so the saved settings point the app at it.
        type(set, R.id.editPort, String.valueOf(SERVER.port()));
        type(set, R.id.editPath, "mobile");
        set.findViewById(R.id.btn_save).performClick();
        assertEquals("服务器设置成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        SharedPreferences service = prefs("setService");
        assertEquals("127.0.0.1", service.getString("address", null));
        assertEquals(String.valueOf(SERVER.port()), service.getString("port", null));
        assertEquals("mobile", service.getString("path", null));
        assertFalse(service.getBoolean("ischecked", true));
        // The save itself writes no version. The test checks that the key is absent right after
        // the save, then waits until "1.0" from the server lands in the "yunPush" preferences.
        assertFalse(service.contains("mobileversion"));
        waitFor(() -> "1.0".equals(prefs("yunPush").getString("mobileversion", null)));
    }

    @Test
    public void settingsChecksStopTheSave() {
        ConfigureSetActivity set = open(ConfigureSetActivity.class);
        String[][] cases = {
                {"", "8083", "请输入有效服务器地址！"},
                {"127.0.0.1", "", "请输入有效服务器端口号！"},
                {"http://127.0.0.1", "8083", "请输入有效服务器地址,无需输入“http://” !"}};
        for (String[] c : cases) {
            type(set, R.id.editAddress, c[0]);
            type(set, R.id.editPort, c[1]);
            set.findViewById(R.id.btn_save).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The port still holds "8083" from the last row, so the only failing check left is the
        // empty secure port once the switch is on.
        type(set, R.id.editAddress, "127.0.0.1");
        ((Switch) set.findViewById(R.id.safeSwitch)).setChecked(true);
        type(set, R.id.editSafe, "");
        set.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入有效服务器安全端口！", ShadowToast.getTextOfLatestToast());
        // None of the refused saves closes the screen or writes the address.
        assertFalse(set.isFinishing());
        assertFalse(prefs("setService").contains("address"));
    }

    @Test
    public void passwordLoginSavesSessionAndRemembersTheForm() {
        // With no manager instance, the login screen loads the password rule again; the wait ends
        // once the rule text from the server is present.
        HYManager.setInstance(null);
        LoginActivity login = open(LoginActivity.class);
        waitFor(() -> HYManager.getInstance().getPasswordRule().contains("8-20位"));
        // Turns on remembering the form, which the second login screen below relies on to refill
        // its fields.
        login.findViewById(R.id.ll_remembered).performClick();
        assertMain(submit(login, "zhangsan", R.id.editPasswords, "Abc12345"));
        assertTrue(login.isFinishing());
        SharedPreferences key = prefs("secretKey");
        // The account, the password and the access token are stored DES-encrypted under the key
        // "hcmMobile". The SSO token and the user name are stored as they are.
        DESCoder des = DESCoder.getInstance("hcmMobile");
        assertTrue(key.getBoolean("isLogin", false));
        assertEquals(HYManager.getInstance().getSsoToken(), key.getString("MxSsoToken", ""));
        assertEquals(NeuStringPostRequest.getAccessToken(), des.ebotongDecrypto(key.getString("MxAccessToken", "")));
        assertEquals("张三", key.getString("MxUserName", null));
        assertEquals("zhangsan", des.ebotongDecrypto(key.getString(NeuStringPostRequest.DXN, "")));
        assertEquals("Abc12345", des.ebotongDecrypto(key.getString(NeuStringPostRequest.UGF, "")));

        // A fresh login screen reads the remembered, decrypted account and password back into its
        // fields.
        LoginActivity again = open(LoginActivity.class);
        assertEquals("zhangsan", text(again, R.id.editAccount));
        assertEquals("Abc12345", text(again, R.id.editPasswords));
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        LoginActivity login = open(LoginActivity.class);
        // The checks run in order: empty account, then empty password (each as a field error),
        // then the unticked agreement as a toast, and only then the request to the server.
        login.findViewById(R.id.dologin).performClick();
        assertEquals("请输入账号", ((EditText) login.findViewById(R.id.editAccount)).getError().toString());
        type(login, R.id.editAccount, "zhangsan");
        login.findViewById(R.id.dologin).performClick();
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.editPasswords)).getError().toString());
        type(login, R.id.editPasswords, "wrong123");
        login.findViewById(R.id.dologin).performClick();
        assertEquals("请您先阅读并同意《火箭人用户服务协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.dologin).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no screen and leaves the login flag unset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs("secretKey").getBoolean("isLogin", false));
    }

    @Test
    public void phoneCodeLoginSendsCodeWithCountdown() {
        LoginActivity login = open(LoginActivity.class);
        // Switches the form to the SMS-code panel.
        login.findViewById(R.id.fl_phone_code).performClick();
        assertTrue(login.findViewById(R.id.ll_phone_code_login).isShown());
        type(login, R.id.editAccount, "zhangsan");
        TextView send = login.findViewById(R.id.tv_send_code);
        send.performClick();
        waitFor(() -> "验证码发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // A zero tick runs the countdown's first emission: the button shows "60s" and is disabled
        // until 60 more seconds pass.
        tick(clock, 0);
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        tick(clock, 60);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // Logs in with the code the server last issued for PHONE.
        assertMain(submit(login, "zhangsan", R.id.editPhoneCode, SERVER.lastSmsCode(PHONE)));
        assertNull(SERVER.lastSmsCode(PHONE));  // the server took the code
        assertTrue(prefs("secretKey").getBoolean("isLogin", false));
    }

    @Test
    public void restartOnHomeScreenLogsInAgainFromSavedSession() {
        // A first login stores the session in "secretKey".
        assertMain(submit(open(LoginActivity.class), "zhangsan", R.id.editPasswords, "Abc12345"));
        String token = HYManager.getInstance().getSsoToken();
        HYManager.setInstance(null);  // the process starts again: the session in memory is gone

        MainNativeActivity home = open(MainNativeActivity.class);
        Intent guard;
        do {  // the home tab's refused requests may open the login screen too; find the guard's start
            guard = shadowOf(home).getNextStartedActivity();
        } while (!guard.getBooleanExtra("tryAutoLogin", false));
        assertEquals(LoginActivity.class.getName(), guard.getComponent().getClassName());
        // Opened with that intent, the login screen restores the saved SSO token and goes straight
        // to the home screen.
        LoginActivity login = open(LoginActivity.class, guard);
        assertEquals(token, HYManager.getInstance().getSsoToken());
        assertMain(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void defaultPasswordOpensChangePassword() {
        HYManager.setInstance(null);
        // The account is submitted with the password the server gives for it, which leads to
        // ChangePasswordActivity instead of the home screen, with the login flag still unset.
        Intent next = submit(open(LoginActivity.class), "lisi", R.id.editPasswords, SERVER.password("lisi"));
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs("secretKey").getBoolean("isLogin", false));
        ChangePasswordActivity change = open(ChangePasswordActivity.class, next);
        assertNull(shadowOf(change).getNextStartedActivity());  // the session guard lets it stay
    }

    /** Types the account and the password or code, ticks the agreement, logs in; returns the next screen's intent. */
    private Intent submit(LoginActivity login, String account, int secretField, String secret) {
        type(login, R.id.editAccount, account);
        type(login, secretField, secret);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.dologin).performClick();
        // The login request answers asynchronously. peek leaves the intent in place, so the
        // following get still returns it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void assertMain(Intent intent) {
        // Checks both the target screen and the isLogin extra set to true.
        assertEquals(MainNativeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLogin", false));
    }

    private static void tick(TestScheduler clock, long seconds) {
        // Advances the RxJava test clock, then runs the main-looper tasks its observers posted;
        // zero seconds runs only what is already due.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        // Opens the same private preference file the app writes under that name.
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
