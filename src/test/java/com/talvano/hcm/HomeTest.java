/*
 * Tests the screens reached after login under Robolectric against the local test server: the
 * two-tab bar, the home tile grid with its heartbeat and tile taps, notice popups, the mine tab's
 * cache and version check, the logout paths and the settings screen opened through a web page's
 * script bridge. Most tests log in through the real form and open the home screen with openHome,
 * which waits until the grid is filled, the notice request has arrived and no dialog is showing.
 * Server effects are checked by counting request lines with count, and screen changes by draining
 * the shadow's queue of started intents. The notices are cleared before each test, and the app
 * version and token rotation are reset after it, so server state set in one test doesn't reach the
 * next.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvano.hcm.activity.HcmWebViewForGonghui;
import com.talvano.hcm.activity.HcmWebViewForShuzi;
import com.talvano.hcm.activity.HcmWebViewForX5;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.MainNativeActivity;
import com.talvano.hcm.activity.MoreActivity;
import com.talvano.hcm.activity.WindowDetailActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.pattern.CreateGesturePasswordActivity;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.talvano.hcm.popup.LogOutPopupView;
import com.talvano.hcm.popup.UpDatePopupView;
import com.talvano.hcm.popup.WindowsPopupView;
import com.talvano.hcm.utils.NoScrollViewPager;
import com.talvano.hcm.wav.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/** Issue 6: tab host, home menu, notices, mine tab, logout and the settings screen, after a real login. */
public class HomeTest extends AppTestBase {

    /**
     * Controller of the home screen opened most recently, kept so a test can drive its lifecycle,
     * as the pause and resume in the heartbeat test do.
     */
    private ActivityController<MainNativeActivity> home;

    @Before
    public void noNotices() {
        // Tests that want a notice add it themselves, so by default no popup appears.
        SERVER.clearNotices();
    }

    @After
    public void resetServer() {
        // Tests change the served version and the token rotation time; restoring them keeps later
        // tests on version 1.0.0 and 1800 seconds.
        SERVER.setAppVersion("1.0.0");
        SERVER.setTokenRotateSeconds(1800);
    }

    /** Logs zhangsan in on the login screen and opens the screen it starts, once the grid is filled. */
    private MainNativeActivity loginAndOpenHome() {
        pointSettingsAtServer();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editAccount)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.editPasswords)).setText("Abc12345");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // With the box checked, the login goes straight to the home screen; its intent is polled
        // for rather than popped at once because the login answers asynchronously.
        login.findViewById(R.id.dologin).performClick();
        return openHome(started(login, MainNativeActivity.class));
    }

    /** Logs lisi in through the calls LoginActivity makes (her default password keeps the form from finishing). */
    private MainNativeActivity loginLisiAndOpenHome() {
        // Sends the same query the form would and keeps only the returned token, so the form's
        // handling of this account's default password is bypassed.
        Map<String, String> query = new HashMap<>();
        query.put("method", "login");
        query.put("appId", "hcmmobile");
        query.put("userName", "lisi");
        query.put("password", "Init1234");
        query.put("deviceToken", "");
        query.put("deviceType", "1");
        // blockingFirst waits for the first answer, so the token is set before the home screen
        // opens.
        HYManager.getInstance().setSsoToken(RetrofitHelper.getApiService().login(query).blockingFirst().getData().getToken());
        return openHome(new Intent(context(), MainNativeActivity.class).putExtra("isLogin", true));
    }

    private MainNativeActivity openHome(Intent intent) {
        // The notice count taken before opening lets the wait below tell this screen's notice
        // request apart from earlier ones.
        long notices = count("windows/list");
        home = Robolectric.buildActivity(MainNativeActivity.class, intent).setup();
        RecyclerView grid = home.get().findViewById(R.id.rcy_list);
        // The grid must have rows, a newer notice request must have arrived, and no shown dialog
        // may still be visible before the screen counts as ready.
        waitFor(() -> grid.getChildCount() > 0 && count("windows/list") > notices
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));   // all answers in
        return home.get();
    }

    /** The next screen started (permission requests skipped), checked against the expected one. */
    private static Intent started(Activity from, Class<?> expected) {
        Intent[] next = new Intent[1];
        // Each poll takes the next intent off the queue, so intents without a component are
        // consumed and skipped until one naming a screen appears.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void noScreenStarted(Activity from) {
        // Drains every started intent and fails on any that names a screen; intents without a
        // component are allowed through.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    /** How many requests the server saw whose line holds all the parts. */
    private static long count(String... parts) {
        // Every part must appear in the same request line; with no parts allMatch is true and
        // every request counts.
        return SERVER.requests().stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).count();
    }

    private SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private File cacheFile() throws Exception {
        // Writes 2048 zero bytes, which the screens show as 2.00KB (2048 / 1024 = 2), so the size
        // label and the dialog text can be checked exactly.
        File file = new File(context().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    private static <T extends View> T popup(Activity activity, Class<T> cls) {
        // Popups are views added straight to the decor view, so the first direct child of the
        // given class is returned, or null when none is showing.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (cls.isInstance(decor.getChildAt(i))) {
                return cls.cast(decor.getChildAt(i));
            }
        }
        return null;
    }

    private static int resId(ImageView view) {
        // Reads back the resource a drawable was created from, so icons can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabBarShowsTwoTabsAndSwitchesPages() {
        MainNativeActivity main = loginAndOpenHome();
        ViewGroup bar = main.findViewById(R.id.tabbar);
        NoScrollViewPager pager = main.findViewById(R.id.vp);
        assertEquals(2, bar.getChildCount());
        // Each tab is a group with its icon at child 0 and its label at child 1.
        ViewGroup homeTab = (ViewGroup) bar.getChildAt(0);
        ViewGroup mineTab = (ViewGroup) bar.getChildAt(1);
        assertEquals("首页", ((TextView) homeTab.getChildAt(1)).getText().toString());
        assertEquals("我的", ((TextView) mineTab.getChildAt(1)).getText().toString());
        // On open the home tab shows its selected icon and the mine tab its normal one; the click
        // below swaps them.
        assertEquals(R.mipmap.icon_tab_home_pre, resId((ImageView) homeTab.getChildAt(0)));
        assertEquals(R.mipmap.icon_tab_mine_nor, resId((ImageView) mineTab.getChildAt(0)));

        mineTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_tab_home_nor, resId((ImageView) homeTab.getChildAt(0)));
        assertEquals(R.mipmap.icon_tab_mine_pre, resId((ImageView) mineTab.getChildAt(0)));
        // A swipe doesn't page.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(1, pager.getCurrentItem());
        homeTab.performClick();
        assertEquals(0, pager.getCurrentItem());

        // The first back press only warns (the second would call System.exit).
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeGridHeartbeatAndTileTaps() {
        long beats = count("heartbeat");
        MainNativeActivity main = loginAndOpenHome();
        RecyclerView grid = main.findViewById(R.id.rcy_list);
        // The grid holds five tiles, checked by label and icon in order.
        assertEquals(5, grid.getAdapter().getItemCount());
        String[] names = {"火箭人力", "长征云学", "航天一院工会云", "航天一院党建云", "数字安保"};
        int[] icons = {R.drawable.btn2, R.drawable.btn3, R.drawable.btn4, R.drawable.btn11, R.drawable.btn5};
        for (int i = 0; i < names.length; i++) {
            // findViewByPosition only finds rows that are laid out, so all five tiles must be on
            // screen.
            View tile = grid.getLayoutManager().findViewByPosition(i);
            assertEquals(names[i], text(tile, R.id.tv_title));
            assertEquals(icons[i], resId(tile.findViewById(R.id.iv_item_home)));
        }

        // The heartbeat ran on open; on resume it brings a new token, which the session then uses.
        waitFor(() -> count("heartbeat") > beats);
        String before = HYManager.getInstance().getSsoToken();
        // With a rotation time of zero the next heartbeat brings a new token; pause and resume set
        // one off, and the test waits until the session token changes.
        SERVER.setTokenRotateSeconds(0);
        home.pause().resume();
        waitFor(() -> !before.equals(HYManager.getInstance().getSsoToken()));

        String server = "http://127.0.0.1:" + SERVER.port() + "/apps/";
        // Expected url for each tile: the first carries the access and session tokens, null skips
        // the check, and the empty string is asserted as an empty url extra.
        String[] urls = {server + "hr/index.html?menhu=true&token=" + NeuStringPostRequest.getAccessToken()
                + "&ssoToken=" + HYManager.getInstance().getSsoToken(), null,
                server + "union/index.html#/pages/index/index?idNum=110101199001011234", "", server + "security/index.html"};
        Class<?>[] screens = {HcmWebViewForX5.class, HcmWebViewForX5.class, HcmWebViewForGonghui.class,
                HcmWebViewForGonghui.class, HcmWebViewForShuzi.class};
        // Only the purview requests the taps make are counted, from this baseline.
        long asked = count("subApplicationEnterPurview");
        for (int i = 0; i < names.length; i++) {
            grid.getLayoutManager().findViewByPosition(i).performClick();
            Intent web = started(main, screens[i]);
            if (urls[i] != null) {
                assertEquals(urls[i], web.getStringExtra("url"));
            }
        }
        // Four of the five taps ask for purview, which the count confirms.
        waitFor(() -> count("subApplicationEnterPurview") == asked + 4);   // the security tile asks none
    }

    @Test
    public void refusedPurviewInactiveAppAndRefusedSession() {
        MainNativeActivity main = loginLisiAndOpenHome();
        RecyclerView grid = main.findViewById(R.id.rcy_list);
        // Refused purview: the server's message and no web screen.
        grid.getLayoutManager().findViewByPosition(2).performClick();
        waitFor(() -> "您没有进入该应用的权限".equals(ShadowToast.getTextOfLatestToast()));
        noScreenStarted(main);
        // hasAuth "0": no web screen.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        // This message is asserted without waiting, so it appears as soon as the tile is clicked.
        assertEquals("长征云学账号未激活，请联系本单位人力部门", ShadowToast.getTextOfLatestToast());
        noScreenStarted(main);

        // A session the server no longer knows sends the user back to the login screen.
        HYManager.getInstance().setSsoToken("expired");
        // Built without an intent, so it carries no isLogin extra; with the unknown token it
        // starts the login screen and shows the expiry toast.
        ActivityController<MainNativeActivity> refused = Robolectric.buildActivity(MainNativeActivity.class).setup();
        started(refused.get(), LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticePopupOpensLinkOrDetailAndCloses() {
        // A single notice added with 1 and a link leads, through its button, to that link in the
        // union web screen; the one added with 2 below leads to the detail screen.
        SERVER.addNotice("工会活动", "周五下午工会活动。", 1, "http://127.0.0.1:" + SERVER.port() + "/apps/union/index.html");
        MainNativeActivity main = loginAndOpenHome();
        WindowsPopupView notice = popup(main, WindowsPopupView.class);
        assertEquals("工会活动", text(notice, R.id.tv_update_title));
        assertEquals("周五下午工会活动。", text(notice, R.id.tv_update_name));
        // The cover comes from the server set by hcm.server, not from the fixed host.
        ImageView cover = notice.findViewById(R.id.iv_update_close);
        // The cover loads in the background, so the test waits until a bitmap is set.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        notice.findViewById(R.id.bt_update).performClick();
        // Clicking the button removes the popup from the decor view.
        assertNull(notice.getParent());
        assertEquals("http://127.0.0.1:" + SERVER.port() + "/apps/union/index.html",
                started(main, HcmWebViewForGonghui.class).getStringExtra("url"));

        SERVER.clearNotices();
        SERVER.addNotice("放假通知", "五一放假五天。", 2, "");
        // Reopening home repeats the notice request, which now returns the second notice.
        main = openHome(new Intent(context(), MainNativeActivity.class));
        popup(main, WindowsPopupView.class).findViewById(R.id.bt_update).performClick();
        Intent detail = started(main, WindowDetailActivity.class);
        assertEquals("放假通知", detail.getStringExtra("title"));
        // The detail intent is launched by hand, and its body is awaited because the text arrives
        // after setup.
        WindowDetailActivity screen = Robolectric.buildActivity(WindowDetailActivity.class, detail).setup().get();
        assertEquals("放假通知", text(screen, R.id.tv_title));
        waitFor(() -> text(screen, R.id.tv_content).contains("五一放假五天。"));

        main = openHome(new Intent(context(), MainNativeActivity.class));
        notice = popup(main, WindowsPopupView.class);
        // The close icon removes the popup without starting any screen.
        notice.findViewById(R.id.iv_close).performClick();
        assertNull(notice.getParent());
        noScreenStarted(main);
    }

    @Test
    public void noNoticeOrSeveralShowNoPopup() {
        MainNativeActivity main = loginAndOpenHome();
        // No popup shows with no notices, nor with two notices.
        assertNull(popup(main, WindowsPopupView.class));
        SERVER.addNotice("通知一", "一", 2, "");
        SERVER.addNotice("通知二", "二", 2, "");
        main = openHome(new Intent(context(), MainNativeActivity.class));
        assertNull(popup(main, WindowsPopupView.class));
    }

    @Test
    public void mineTabShowsUserCacheAndChecksVersion() throws Exception {
        // The file is written before login, so the mine tab reads 2.00KB when it is built.
        File cached = cacheFile();
        MainNativeActivity main = loginAndOpenHome();
        assertEquals("张三", text(main, R.id.tv_username));
        assertEquals("1.0.0", text(main, R.id.tv_version));
        assertEquals("2.00KB", text(main, R.id.tv_cache_size));
        main.findViewById(R.id.fl_clear_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否清除2.00KB缓存？", shadowOf(dialog).getMessage().toString());
        // Confirming deletes the file in the background, after which the label reads 0KB.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !cached.exists());
        assertEquals("0KB", text(main, R.id.tv_cache_size));

        main.findViewById(R.id.fl_current_version).performClick();
        waitFor(() -> "未发现新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(popup(main, UpDatePopupView.class));

        // A higher served version makes the same tap show the update popup.
        SERVER.setAppVersion("9.9.9");
        main.findViewById(R.id.fl_current_version).performClick();
        waitFor(() -> popup(main, UpDatePopupView.class) != null);
        UpDatePopupView update = popup(main, UpDatePopupView.class);
        assertTrue(text(update, R.id.tv_update_title).startsWith("发现新版本 9.9.9"));
        // Starting the download shows the progress bar; once the install intent appears, progress
        // is 100 and the popup is gone.
        update.findViewById(R.id.bt_update).performClick();
        SeekBar progress = update.findViewById(R.id.progress_apk);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(100, progress.getProgress());
        assertNull(update.getParent());
        assertTrue(count("GET /apk/hcm-9.9.9.apk") > 0);
        // The download lands in the app's downloads folder and must open as a zip holding the
        // server's entry, not just any bytes.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hcm_update.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("README.txt"));
        }
    }

    @Test
    public void logoutFromMineMoreAndGestureScreens() {
        MainNativeActivity main = loginAndOpenHome();
        // The refresh token must appear in each logout request, which is counted once for each
        // logout path.
        String refresh = HCMMainApplication.getRefreshToken();
        // isSet is turned on before each logout to show that every path clears it.
        prefs("isLock").edit().putBoolean("isSet", true).commit();
        main.findViewById(R.id.tv_submit).performClick();
        LogOutPopupView ask = popup(main, LogOutPopupView.class);
        ask.findViewById(R.id.iv_update_close).performClick();   // ✕ closes it as 取消 does
        assertNull(ask.getParent());
        // Closing the popup without logging out leaves the login flag on.
        assertTrue(prefs("secretKey").getBoolean("isLogin", false));
        main.findViewById(R.id.tv_submit).performClick();
        popup(main, LogOutPopupView.class).findViewById(R.id.bt_logout).performClick();
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out empties the stored access token and clears both the login flag and the lock
        // flag.
        assertEquals("", prefs("secretKey").getString("MxAccessToken", null));
        assertFalse(prefs("secretKey").getBoolean("isLogin", true));
        assertFalse(prefs("isLock").getBoolean("isSet", true));
        // The logout request goes out in the background, so its count is awaited; it rises by one
        // for each path, to 2 and then 3 below.
        waitFor(() -> count("POST /mobile/newMobile.do", "token=" + refresh) == 1);

        prefs("isLock").edit().putBoolean("isSet", true).commit();
        MoreActivity more = open(MoreActivity.class);
        more.findViewById(R.id.btn_exit).performClick();
        started(more, LoginActivity.class);
        assertTrue(more.isFinishing());
        assertFalse(prefs("isLock").getBoolean("isSet", true));
        waitFor(() -> count("POST /mobile/newMobile.do", "token=" + refresh) == 2);

        prefs("isLock").edit().putBoolean("isSet", true).commit();
        // A pattern is saved and isSet turned on before the unlock screen opens from the settings;
        // its forget button is the third logout path.
        HCMMainApplication.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2)));
        UnlockGesturePasswordActivity gesture = open(UnlockGesturePasswordActivity.class,
                new Intent(context(), UnlockGesturePasswordActivity.class).putExtra("fromSet", true));
        gesture.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        started(gesture, LoginActivity.class);
        assertTrue(gesture.isFinishing());
        assertFalse(prefs("isLock").getBoolean("isSet", true));
        waitFor(() -> count("POST /mobile/newMobile.do", "token=" + refresh) == 3);
    }

    @Test
    public void settingsScreenFromWebMessage() throws Exception {
        MainNativeActivity main = loginAndOpenHome();
        RecyclerView grid = main.findViewById(R.id.rcy_list);
        grid.getLayoutManager().findViewByPosition(2).performClick();
        Activity web = Robolectric.buildActivity(HcmWebViewForGonghui.class, started(main, HcmWebViewForGonghui.class)).setup().get();
        // The web screen's script bridge is registered on its WebView under the name mobiledemo;
        // touchSetButton is called by reflection, as a page script would call it, and must start
        // the settings screen.
        Object page = shadowOf((WebView) web.findViewById(R.id.hcmWebView)).getJavascriptInterface("mobiledemo");
        page.getClass().getMethod("touchSetButton").invoke(page);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started(web, MoreActivity.class)).setup().get();

        // The title bar and its texts use fixed colours, checked as RGB values.
        assertEquals(Color.rgb(0x90, 0xCA, 0xF9), ((ColorDrawable) more.findViewById(R.id.relativeLayoutTitle).getBackground()).getColor());
        assertEquals(Color.rgb(0x0D, 0x47, 0xA1), ((TextView) more.findViewById(R.id.leftButton)).getCurrentTextColor());
        assertEquals(Color.rgb(0x11, 0x11, 0x11), ((TextView) more.findViewById(R.id.titleText)).getCurrentTextColor());
        assertEquals("张三", text(more, R.id.LoginuserName));
        assertEquals("1.0.0", text(more, R.id.versionCodeText));

        File cached = cacheFile();
        more.findViewById(R.id.dataclean).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Here the size text is the dialog's title and the negative button confirms the clearing,
        // whereas on the mine tab it was the message and the positive button.
        assertEquals("是否清除2.00KB缓存？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !cached.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        // Without isSet the lock row starts the create screen; with isSet on it starts the unlock
        // screen with fromSet true and the settings screen finishes.
        more.findViewById(R.id.isLockPattern).performClick();
        started(more, CreateGesturePasswordActivity.class);
        prefs("isLock").edit().putBoolean("isSet", true).commit();
        more.findViewById(R.id.isLockPattern).performClick();
        assertTrue(started(more, UnlockGesturePasswordActivity.class).getBooleanExtra("fromSet", false));
        assertTrue(more.isFinishing());
    }
}
