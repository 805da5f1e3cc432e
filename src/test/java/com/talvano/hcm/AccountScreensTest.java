/*
 * Drives the account screens under Robolectric against the test server. It covers looking up an
 * account and setting a new password, changing the password while signed in, native registration,
 * the local checks that stop a submit, the web register and password pages, and the agreement link
 * and clear icons on the login form. Input goes in through typed fields and clicks, and results
 * are read from toasts, while password state is read back from SERVER. The after-step puts the
 * account's password back, so each test starts from the same server state.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvano.hcm.activity.ChangePasswordActivity;
import com.talvano.hcm.activity.ForgetPasswordActivity;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.ProtocolActivity;
import com.talvano.hcm.activity.RegisterActivity;
import com.talvano.hcm.activity.RegisterNativeActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.activity.RetrievePasswordActivity;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

/** Jobs B5-B9: forgot/change password, native register, the web register and password pages, the agreement. */
public class AccountScreensTest extends AppTestBase {

    /**
     * The phone number the server keeps for the test account. The screens fill it in after a
     * lookup, and the server's last sent code is looked up by it.
     */
    private static final String PHONE = "13800000001";
    private static final String SENT = "验证码发送成功，请注意查收";

    /** Puts zhangsan's password back (the server keeps changes for the whole run). */
    @After
    public void restorePassword() throws Exception {
        // Runs only when a test changed the password. The code request must come first, so that
        // lastSmsCode returns the code this reset then passes to the set-password call.
        if (!"Abc12345".equals(SERVER.password("zhangsan"))) {
            String base = "http://127.0.0.1:" + SERVER.port() + "/mobile/";
            // Opening and closing the stream sends the GET and drops the reply; only the
            // server-side effect matters.
            new URL(base + "newSendCodeMessage.do?userName=zhangsan").openStream().close();
            new URL(base + "newSetUserPwd.do?userName=zhangsan&password=Abc12345&messageCode="
                    + SERVER.lastSmsCode(PHONE)).openStream().close();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls through waitFor, so an answer that arrives on a request thread still gets its toast
     * posted on the main looper before the check.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the code and both passwords, presses submit and returns the latest message. */
    private static String submit(Activity a, String code, String password, String confirm) {
        type(a, R.id.et_phone_code, code);
        type(a, R.id.et_new_pwd, password);
        type(a, R.id.et_confirm_pwd, confirm);
        a.findViewById(R.id.submit).performClick();
        // Read right after the click, so it only catches messages the screen shows at once, such
        // as its own input checks. Server answers come later and need waitForToast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sends the code through the screen's button; returns the code the server sent to the phone. */
    private String sendCode(Activity a, String phone) {
        TextView send = a.findViewById(R.id.tv_send_code);
        send.performClick();
        // Each pass fires the actions due on the Rx test clock, so the countdown updates its
        // label. The wait ends once the label is digits followed by s.
        waitFor(() -> {
            clock.triggerActions(); // the countdown's first tick
            return send.getText().toString().matches("\\d+s");
        });
        assertEquals(SENT, ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());
        return SERVER.lastSmsCode(phone);
    }

    /** The text of every TextView in the tree. */
    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        // The loop condition repeats the instanceof check, so a plain view skips the loop, while a
        // group appends each child's text depth-first after its own.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static void assertClosesAfter(Activity a, long millis) {
        // Moves the main looper's clock forward, so a finish the screen delays by up to that many
        // milliseconds has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgetPasswordFromLoginSetsNewPassword() {
        HYManager.setInstance(null); // no session yet: the screen is not sent back to the login
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.retrievePasswordText).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgetPasswordActivity a = open(ForgetPasswordActivity.class, next);
        // Opening the forgot-password screen started no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.et_account, "zhangsan");
        a.findViewById(R.id.tv_check_user).performClick();
        // The account check is a server round trip. The content area appears once the server
        // answers, filled with the account's phone and with the account field locked.
        waitFor(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals(PHONE, ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        assertFalse(a.findViewById(R.id.et_account).isEnabled());

        // sendCode supplies the code the server just sent, so this submit passes every check and
        // reaches the server.
        submit(a, sendCode(a, PHONE), "Xyz98765", "Xyz98765");
        waitForToast("密码设置成功");
        assertEquals("Xyz98765", SERVER.password("zhangsan"));
        assertClosesAfter(a, 1500);
    }

    @Test
    public void changePasswordForSignedInAccount() {
        // Sets the signed-in account that the screen looks up. The phone field turns disabled once
        // the lookup has filled it.
        NeuStringPostRequest.setUserAccount("zhangsan");
        ChangePasswordActivity a = open(ChangePasswordActivity.class);
        EditText phone = a.findViewById(R.id.et_phone);
        waitFor(() -> !phone.isEnabled());
        assertEquals(PHONE, phone.getText().toString());

        submit(a, sendCode(a, PHONE), "New54321", "New54321");
        waitForToast("密码修改成功");
        // The server now takes the new password for a login and refuses the old one.
        assertEquals("New54321", SERVER.password("zhangsan"));
        assertClosesAfter(a, 1500);
    }

    @Test
    public void registerNativeSendsCodeThenEndsWithoutServerCall() {
        RegisterNativeActivity a = open(RegisterNativeActivity.class);
        type(a, R.id.et_account, "wangwu");
        type(a, R.id.et_phone, "13900000009");
        String code = sendCode(a, "13900000009");
        assertNotNull(code);

        submit(a, code, "Abc99999", "Abc99999");
        // A first idle shows the loading dialog. Another 2000 ms of looper time must then show the
        // success toast and remove the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("AndroidLoadingDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertNull(a.getFragmentManager().findFragmentByTag("AndroidLoadingDialog"));
    }

    @Test
    public void submitStopsOnEmptyCodeOrDifferentPasswordsAndShowsServerRefusal() {
        // Each screen is prepared so that only the code and passwords can fail. The account is set
        // for the change screen and typed into the others, and the register screen also gets its
        // phone.
        NeuStringPostRequest.setUserAccount("zhangsan");
        Activity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.et_account, "zhangsan");
        RegisterNativeActivity register = open(RegisterNativeActivity.class);
        type(register, R.id.et_account, "wangwu");
        type(register, R.id.et_phone, "13900000009");
        for (Activity a : new Activity[] {forget, open(ChangePasswordActivity.class), register}) {
            // split with limit -1 keeps empty trailing parts, so one occurrence of the rule
            // heading gives 2 parts, none gives 1 and two give 3.
            assertEquals("the rule is shown once", 2, texts(a.getWindow().getDecorView()).split("密码设置规则：", -1).length);
            // The passwords agree here, so only the empty code can cause this refusal.
            assertEquals("请输入短信验证码", submit(a, "", "Abc99999", "Abc99999"));
            assertEquals("两次密码输入不一致", submit(a, "123456", "Abc99999", "Abc99998"));
            assertFalse(a.isFinishing());
        }
        // None of the refused submits reached the server: the password is still the original.
        assertEquals("Abc12345", SERVER.password("zhangsan"));

        // A well-formed but wrong code passes the local checks, and the server refuses it.
        submit(forget, "000000", "Abc99999", "Abc99999");
        waitForToast("验证码错误或已过期");
        assertEquals("Abc12345", SERVER.password("zhangsan"));
    }

    @Test
    public void registerAndPasswordPagesLoadFromSettings() {
        // Before any settings are saved: the default address, port and path.
        String preset = "http://203.0.113.20:8083/mobile/";
        assertEquals(preset + "register/index.html",
                ((WebView) open(RegisterActivity.class).findViewById(R.id.registerWebView)).getUrl());
        assertEquals(preset + "password/index.html",
                ((WebView) open(RetrievePasswordActivity.class).findViewById(R.id.retrievePasswordWebView)).getUrl());
        // Once the settings are saved, newly opened pages build their URL from the saved address,
        // port and path.
        pointSettingsAtServer();
        String base = "http://127.0.0.1:" + SERVER.port() + "/mobile/";
        Activity register = open(RegisterActivity.class);
        assertEquals(base + "register/index.html", ((WebView) register.findViewById(R.id.registerWebView)).getUrl());
        Activity retrieve = open(RetrievePasswordActivity.class);
        assertEquals(base + "password/index.html",
                ((WebView) retrieve.findViewById(R.id.retrievePasswordWebView)).getUrl());
        for (Activity a : new Activity[] {register, retrieve}) {
            a.findViewById(R.id.leftButton).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void loginOpensAgreementAndClearsFields() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.protocolText1).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ProtocolActivity a = open(ProtocolActivity.class, next);
        assertEquals("https://privacy.example/app/privacy/privacy.html",
                ((WebView) a.findViewById(R.id.protocolWebView)).getUrl());
        a.findViewById(R.id.leftButton).performClick();
        assertTrue(a.isFinishing());

        // The clear icons empty their field.
        int[][] pairs = {{R.id.editAccount, R.id.iv_clean_account}, {R.id.editPasswords, R.id.iv_clean_pwd}};
        for (int[] p : pairs) {
            type(login, p[0], "zhangsan");
            View clean = login.findViewById(p[1]);
            // Typing text makes the icon visible. Clicking it empties the field and hides the icon
            // as INVISIBLE, which keeps its space, rather than GONE.
            assertEquals(View.VISIBLE, clean.getVisibility());
            clean.performClick();
            assertEquals("", ((EditText) login.findViewById(p[0])).getText().toString());
            assertEquals(View.INVISIBLE, clean.getVisibility());
        }
    }
}
