/*
 * Drives the gesture-lock screens end to end under Robolectric. A helper turns cell indices into a
 * down, move and up touch sequence on a LockPatternView. The tests then check the prompts, the
 * saved pattern, the isSet flag in the isLock preferences and which activity each screen starts
 * next. Logins go through the real login form against the test server, so a later unlock has a
 * session and stored credentials to reuse. Each started activity is popped with next, which also
 * asserts its class, and is then opened by hand, so the tests follow the screens in the order the
 * app starts them.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.MainNativeActivity;
import com.talvano.hcm.activity.MoreActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.pattern.CreateGesturePasswordActivity;
import com.talvano.hcm.pattern.GuideGesturePasswordActivity;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.talvano.hcm.wav.view.LockPatternView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs D1 (set a gesture password) and D2 (log in with it), drawn through LockPatternView's touch events. */
public class GestureTest extends AppTestBase {

    // Cells 0..8, row by row.
    private static final int[] P = {0, 1, 2, 5, 8};
    /**
     * P and Q share their first and last cells but differ in between, so drawing one after the
     * other gives a mismatch or a wrong pattern; both are five cells long.
     */
    private static final int[] Q = {0, 3, 6, 7, 8};

    /** Draws the cells as a finger would: down on the first centre, moves over the others, up. */
    private static void draw(Activity a, int viewId, int... cells) {
        LockPatternView v = a.findViewById(viewId);
        // The view must already have a size, or every computed cell centre would be zero and the
        // touches would miss the grid.
        assertTrue("laid out", v.getWidth() > 0 && v.getHeight() > 0);
        // Each cell takes a third of the view's width and height, and all events share the one
        // timestamp t.
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // The column is the index mod 3 and the row the index div 3; for cell 5 in a 300 by
            // 300 view, x = (2 + 0.5) * 100 = 250 and y = (1 + 0.5) * 100 = 150.
            x = (cells[i] % 3 + 0.5f) * w;
            y = (cells[i] / 3 + 0.5f) * h;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event reuses the last centre, which is why x and y live outside the loop; with no
        // cells it would go to (0, 0) with no down before it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs whatever the view's listener posted, so prompts and started
        // activities are visible as soon as draw returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds the same cells that draw touches, as Cell.of(row, column), so a pattern can be saved
     * or checked without the view.
     */
    private static List<LockPatternView.Cell> cells(int... ids) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int id : ids) {
            list.add(LockPatternView.Cell.of(id / 3, id % 3));
        }
        return list;
    }

    /**
     * Opens a named preference file in private mode; the tests read and write the isLock,
     * secretKey and setService files this way.
     */
    private SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Pops the next activity started by the given one and fails if its class differs; if nothing
     * was started, getComponent on the null intent throws instead of failing an assertion.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String head(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A real account login with "remember password", then pattern P saved and the lock flag set. */
    private void loginAndSavePattern() {
        // The login form talks to the test server, so the settings must point there before the
        // form opens.
        pointSettingsAtServer();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editAccount)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.editPasswords)).setText("Abc12345");
        login.findViewById(R.id.ll_remembered).performClick();
        login.findViewById(R.id.checkbox).performClick();
        login.findViewById(R.id.dologin).performClick();
        // Waiting for the form to finish makes sure the login round trip and the stored account
        // are done before the pattern is saved.
        waitFor(login::isFinishing);
        // The pattern and the isSet flag are written directly rather than drawn, so tests that
        // start here don't depend on the create screen.
        HCMMainApplication.getInstance().getLockPatternUtils().saveLockPattern(cells(P));
        prefs("isLock").edit().putBoolean("isSet", true).commit();
    }

    private UnlockGesturePasswordActivity openUnlock(boolean fromSet) {
        // fromSet tells the unlock screen it was reached from the settings; the tests show it
        // changes where a right or wrong pattern leads.
        Intent intent = new Intent(context(), UnlockGesturePasswordActivity.class).putExtra("fromSet", fromSet);
        return open(UnlockGesturePasswordActivity.class, intent);
    }

    @Test
    public void d1_patternSetFromSettingsIsDrawnTwiceAndSaved() {
        // Without a saved pattern the unlock screen leads through the guide to the create screen.
        UnlockGesturePasswordActivity unlock = openUnlock(false);
        // With no saved pattern, the first activity the unlock screen starts is the guide, which
        // is then opened from that very intent.
        Activity guide = open(GuideGesturePasswordActivity.class, next(unlock, GuideGesturePasswordActivity.class));
        guide.findViewById(R.id.gesturepwd_guide_btn).performClick();
        next(guide, CreateGesturePasswordActivity.class);

        MoreActivity more = open(MoreActivity.class);
        // Tapping the lock row in the settings starts the create screen, and the test opens it
        // from the intent it started.
        more.findViewById(R.id.isLockPattern).performClick();
        Activity create = open(CreateGesturePasswordActivity.class, next(more, CreateGesturePasswordActivity.class));
        int text = R.id.gesturepwd_create_text, grid = R.id.gesturepwd_create_lockview;
        // Three cells are below the required length, so only the prompt changes.
        draw(create, grid, 0, 1, 2);
        assertEquals(create.getString(R.string.gesture_create_too_short), head(create, text));
        // The first valid pattern is held, and the prompt asks for it a second time.
        draw(create, grid, P);
        assertEquals(create.getString(R.string.gesture_create_confirm), head(create, text));
        // A different second pattern shows the mismatch prompt and stores nothing, as
        // savedPatternExists confirms.
        draw(create, grid, Q);
        assertEquals(create.getString(R.string.gesture_create_mismatch), head(create, text));
        assertFalse(HCMMainApplication.getInstance().getLockPatternUtils().savedPatternExists());
        // Drawing P again after the mismatch is accepted as the confirmation, so the first drawing
        // is still held; the pattern is saved, isSet is turned on, and the screen returns to the
        // settings and finishes.
        draw(create, grid, P);
        assertTrue(HCMMainApplication.getInstance().getLockPatternUtils().checkPattern(cells(P)));
        assertTrue(prefs("isLock").getBoolean("isSet", false));
        next(create, MoreActivity.class);
        assertTrue(create.isFinishing());
    }

    @Test
    public void d2_savedPatternLogsInWithStoredAccount() {
        loginAndSavePattern();
        // Kept to show later that the pattern login fetched a fresh session token.
        String firstToken = HYManager.getInstance().getSsoToken();
        // A relative home page path makes the target url depend on the server base from the
        // settings plus the access token, as the url assertion below spells out.
        prefs("setService").edit().putString("homepageurl", "/index.html?token=").commit();
        // A new start of the app at its launcher asks for the pattern instead of the form.
        HYManager.setInstance(null);
        LoginActivity login = open(LoginActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        // Started from the launcher intent, the login screen finishes at once because a pattern is
        // set, and it hands over to the unlock screen.
        assertTrue(login.isFinishing());
        UnlockGesturePasswordActivity unlock = open(UnlockGesturePasswordActivity.class, next(login, UnlockGesturePasswordActivity.class));
        assertFalse(unlock.isFinishing());
        draw(unlock, R.id.gesturepwd_unlock_lockview, P);
        // The right pattern logs in again in the background with the stored account, so the test
        // waits until the unlock screen finishes.
        waitFor(unlock::isFinishing);
        Intent home = next(unlock, MainNativeActivity.class);
        assertTrue(home.getBooleanExtra("isLogin", false));
        // The expected url joins the test server's port, the /mobile prefix, the stored
        // homepageurl and the current access token.
        assertEquals("http://127.0.0.1:" + SERVER.port() + "/mobile/index.html?token=" + NeuStringPostRequest.getAccessToken(),
                home.getStringExtra("url"));
        // A new token and a login type of 0 show that a real login took place rather than a reuse
        // of the earlier session.
        assertNotEquals(firstToken, HYManager.getInstance().getSsoToken());
        assertEquals(0, HYManager.getInstance().getLoginType());

        // From the settings, the right pattern goes on to set a new one, also with no stored
        // password (as after a phone-code login).
        prefs("secretKey").edit().remove(NeuStringPostRequest.UGF).commit();
        unlock = openUnlock(true);
        draw(unlock, R.id.gesturepwd_unlock_lockview, P);
        assertTrue(next(unlock, CreateGesturePasswordActivity.class).getBooleanExtra("isFromSetting", false));
    }

    @Test
    public void wrongPatternsCountDownThenLockOutToLogin() {
        loginAndSavePattern();
        int text = R.id.gesturepwd_unlock_text, grid = R.id.gesturepwd_unlock_lockview;
        // From the settings a wrong pattern only says so, however often.
        UnlockGesturePasswordActivity unlock = openUnlock(true);
        // Three wrong tries from the settings, as many as the launch path below allows, still
        // leave the screen open with the plain wrong-pattern message.
        for (int i = 0; i < 3; i++) {
            draw(unlock, grid, Q);
        }
        assertEquals("密码错误", head(unlock, text));
        assertFalse(unlock.isFinishing());

        // Opened from launch, the screen counts down the tries that remain: 2 after the first
        // wrong pattern and 1 after the second, with isSet still on.
        unlock = openUnlock(false);
        draw(unlock, grid, Q);
        assertEquals("密码错误，还可以再输入2次", head(unlock, text));
        draw(unlock, grid, Q);
        assertEquals("密码错误，还可以再输入1次", head(unlock, text));
        assertTrue(prefs("isLock").getBoolean("isSet", false));
        // The third wrong pattern shows a toast, clears isSet, starts the login screen and
        // finishes.
        draw(unlock, grid, Q);
        assertEquals("手势密码失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("isLock").getBoolean("isSet", true));
        next(unlock, LoginActivity.class);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void forgetAndSwitchAccountLogOut() {
        loginAndSavePattern();
        UnlockGesturePasswordActivity unlock = openUnlock(false);
        // The forget button clears isSet and leads to the login screen.
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        next(unlock, LoginActivity.class);
        assertFalse(prefs("isLock").getBoolean("isSet", true));

        // isSet is turned back on so the switch-account button is tested from the same locked
        // state.
        prefs("isLock").edit().putBoolean("isSet", true).commit();
        unlock = openUnlock(false);
        unlock.findViewById(R.id.gesturepwd_unlock_switch).performClick();
        next(unlock, LoginActivity.class);
        assertFalse(prefs("isLock").getBoolean("isSet", true));
        assertTrue(unlock.isFinishing());
    }
}
