/*
 * Tests the five WebView containers and their JavaScript bridges by calling their
 * @JavascriptInterface methods reflectively, as the WebView would. Each test opens a container
 * through web, or through fromStarter for Dangwu and Normal, which are started by another
 * container's bridge call. The tests call the bridges through js and its wrappers md, ds and post.
 * Answers are read from the ShadowWebView's last evaluated script or loaded URL, and from started
 * intents, dialogs, toasts and SERVER's uploads. The SSO token is fetched once into the static
 * token and set on HYManager before every open.
 */
package com.talvano.hcm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationQualityReport;
import com.amap.api.location.APSService;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talvano.hcm.AppTestBase;
import com.talvano.hcm.R;
import com.talvano.hcm.camera.TakeWaterCameraActivity;
import com.talvano.hcm.camera.WaterCameraActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.qrcode.QRScanActivity;
import com.talvano.hcm.service.XmPlayerService;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.stub.BackendServer.StoredFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Issue 9: the five web containers and their bridges, called the way the WebView hands a page's calls on. */
public class WebScreensTest extends AppTestBase {

    /**
     * Shared by all tests of the class; it stays null until the first web call signs in.
     */
    private static String token;
    /**
     * Base URL of the test server on the loopback address.
     */
    private final String b = "http://127.0.0.1:" + SERVER.port();

    /** Opens a container with the extras the home menu puts, signed in at the stand-in (once per run). */
    private <T extends Activity> T web(Class<T> cls, String url) throws Exception {
        // The settings are pointed at the server on every open, but signIn runs only once. The
        // token is set again each time, so every container sees the same session.
        pointSettingsAtServer();
        if (token == null) {
            token = signIn();
        }
        HYManager.getInstance().setSsoToken(token);
        return open(cls, new Intent(context(), cls).putExtra("url", url).putExtra("canGoBack", true));
    }

    /** Dangwu opens from Gonghui's openWebViewDangwu, Normal from Dangwu's openWebViewPage. */
    private Activity fromStarter(Class<?> cls, String url) throws Exception {
        // X5, Gonghui and Shuzi open directly with the menu extras.
        if (cls != HcmWebViewForDangwu.class && cls != HcmWebViewForNormal.class) {
            return web((Class<? extends Activity>) cls, url);
        }
        Activity g = web(HcmWebViewForGonghui.class, b + "/apps/union/index.html");
        // Gonghui's _dsbridge call "openWebViewDangwu" with the target URL as data starts Dangwu,
        // and the test opens the intent it recorded.
        js(g, "_dsbridge", "call", "openWebViewDangwu", new JSONObject().put("data", url).toString());
        Activity d = open(HcmWebViewForDangwu.class, next(g, HcmWebViewForDangwu.class));
        if (cls == HcmWebViewForDangwu.class) {
            return d;
        }
        // Dangwu's JSBridgeModule.postMessage "openWebViewPage" with the URL starts Normal, with
        // callback name "cb".
        js(d, "JSBridgeModule", "postMessage", "openWebViewPage", new JSONObject().put("url", url).toString(), "cb");
        return open(HcmWebViewForNormal.class, next(d, HcmWebViewForNormal.class));
    }

    private static void idle() {
        // Runs the queued main-looper tasks, so work the containers post to the UI thread is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        // Idles first because several containers start activities from posted tasks; get consumes
        // the intent.
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static IntentForResult forResult(Activity a, Class<?> cls, int requestCode) {
        // Consumes the next activity started for a result and checks its target class and request
        // code.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    /** Waits for the service to start (the AMap SDK starts its own from its thread). */
    private static void service(Activity a, Class<?> cls) {
        waitFor(() -> {
            // Drains started services until one of the wanted class appears, discarding others.
            // waitFor repeats this because the AMap SDK starts its service from its own thread.
            for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    private static ShadowWebView sv(Activity a) {
        // All five containers keep their WebView under R.id.hcmWebView.
        return shadowOf((WebView) a.findViewById(R.id.hcmWebView));
    }

    /** Calls a method of a JavaScript object on the container's WebView, as the WebView does. */
    private static Object js(Activity a, String object, String method, Object... args) throws Exception {
        Object target = sv(a).getJavascriptInterface(object);
        for (Method m : target.getClass().getMethods()) {
            // The first public method with that name, argument count and the @JavascriptInterface
            // annotation is invoked.
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // Fails with the method name when the object has no such bridge method.
        throw new AssertionError(method);
    }

    private static Object md(Activity a, String method, Object... args) throws Exception {
        // The "mobiledemo" object carries the page-facing methods of X5, Gonghui and Shuzi used
        // here.
        return js(a, "mobiledemo", method, args);
    }

    /** dsBridge.call(method, data, callback) of a page. */
    private static String ds(Activity a, String method, Object data) throws Exception {
        // The _dscbstub entry makes the call answer later through a script. The returned string is
        // only the immediate reply, e.g. {"code":0} for photoChooserByBase64.
        return (String) js(a, "_dsbridge", "call", method, new JSONObject().put("data", data).put("_dscbstub", "cb").toString());
    }

    private static void post(Activity a, String operation, String params, String callback) throws Exception {
        // The callback name is echoed back in the JSInterface.callBack script that answers the
        // call.
        js(a, "JSBridgeModule", "postMessage", operation, params, callback);
    }

    /** Waits for a script answering the page that contains the given text. */
    private static String answer(Activity a, String part) {
        // String.valueOf turns a missing script into "null", so the wait just keeps polling.
        waitFor(() -> String.valueOf(sv(a).getLastEvaluatedJavascript()).contains(part));
        return sv(a).getLastEvaluatedJavascript();
    }

    /** The value an asynchronous dsBridge answer hands to the page's callback. */
    private static String dsValue(Activity a, String part) throws Exception {
        String s = answer(a, part);
        // Takes the text after the last "})(" without the final two characters. For
        // "...})({"data":"x"});" this parses {"data":"x"} and returns x.
        return new JSONObject(s.substring(s.lastIndexOf("})(") + 3, s.length() - 2)).getString("data");
    }

    /** The second argument of JSInterface.callBack('name','value'). */
    private static JSONObject cbValue(Activity a, String name) throws Exception {
        String s = answer(a, "('" + name + "'");
        // Cuts from after ",'" to before the final "')".
        // "JSInterface.callBack('cam','{"data":1}')" gives {"data":1}, so it only serves answers
        // whose value is a JSON object.
        return new JSONObject(s.substring(s.indexOf(",'") + 2, s.length() - 2));
    }

    private static StoredFile uploaded(String answer) throws Exception {
        // The answer's fileJson is itself a JSON string; its data.fileId is the key in SERVER's
        // uploads.
        return SERVER.uploads().get(new JSONObject(new JSONObject(answer).getString("fileJson")).getJSONObject("data").getString("fileId"));
    }

    private static byte[] pngBytes() {
        var out = new ByteArrayOutputStream();
        // A 40x30 bitmap saved as PNG gives image bytes whose format can be told apart from a
        // JPEG.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File file(Context c, String name, byte[] data) throws Exception {
        // Writes into the app's cache directory and returns the written file.
        return Files.write(new File(c.getCacheDir(), name).toPath(), data).toFile();
    }

    @Test
    public void e1_eachContainerLoadsItsUrlHandsLinksFilesAndDownloadsOnAndReturns() throws Exception {
        // container, Referer of the first load, of a followed link, whether weixin / alipays links leave the app
        Object[][] cases = {
                {HcmWebViewForX5.class, null, null, false, false},
                {HcmWebViewForNormal.class, "https://portal.example", null, true, false},
                {HcmWebViewForDangwu.class, "https://portal.example", "https://web.portal.example", true, true},
                {HcmWebViewForGonghui.class, "https://dc.example", "https://dc.example", true, true},
                {HcmWebViewForShuzi.class, "https://dc.example", "https://dc.example", true, true}};
        // Every container gets the same checks; the row decides the expected Referers and which
        // app links leave the app.
        for (Object[] c : cases) {
            String url = b + "/apps/hr/index.html?menhu=true";
            Activity a = fromStarter((Class<?>) c[0], url);
            ShadowWebView s = sv(a);
            WebView w = a.findViewById(R.id.hcmWebView);
            String name = a.getClass().getSimpleName();
            assertEquals(name, url, s.getLastLoadedUrl());
            // The Referer header of the first load, or null when the container sent no extra
            // headers.
            assertEquals(name, c[1], referer(s));
            WebViewClient client = s.getWebViewClient();
            // tel and mailto links are taken over by the container, which starts a dial intent or
            // an ACTION_SENDTO intent.
            assertTrue(client.shouldOverrideUrlLoading(w, "tel:10086"));
            assertEquals("tel:10086", next(a).getDataString());
            assertTrue(client.shouldOverrideUrlLoading(w, "mailto:hr@example.com"));
            assertEquals(Intent.ACTION_SENDTO, next(a).getAction());
            // k = 3 checks the weixin link against column 3, and k = 4 the alipays link against
            // column 4. When true, the link leaves as an intent with that data; when false, the
            // WebView loads it itself. For the Normal row (true, false), weixin leaves and alipays
            // is loaded.
            for (int k = 3; k <= 4; k++) {
                String app = k == 3 ? "weixin://dl/business" : "alipays://platformapi/startapp";
                client.shouldOverrideUrlLoading(w, app);
                assertEquals(name, app, (Boolean) c[k] ? next(a).getDataString() : s.getLastLoadedUrl());
            }
            // An ordinary http link is loaded in place, with the row's Referer for followed links.
            client.shouldOverrideUrlLoading(w, b + "/apps/hr/page2.html");
            assertEquals(b + "/apps/hr/page2.html", s.getLastLoadedUrl());
            assertEquals(name, c[2], referer(s));
            // A host lookup error swaps in the asset error page and sets the title to "出错了".
            client.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "host", url);
            assertEquals("file:///android_asset/error/error.html", s.getLastLoadedUrl());
            assertEquals("出错了", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
            // A download is handed to another app as an intent carrying the file URL.
            s.getDownloadListener().onDownloadStart(b + "/apk/hcm-1.0.0.apk", "ua", "", "application/zip", 10);
            assertEquals(b + "/apk/hcm-1.0.0.apk", next(a).getDataString());
            Uri[][] chosen = new Uri[1][];
            // The chooser starts with request code 1111, and the URI returned for it reaches the
            // page's callback.
            s.getWebChromeClient().onShowFileChooser(w, (ValueCallback<Uri[]>) v -> chosen[0] = v, null);
            var chooser = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals(1111, chooser.requestCode);
            Uri file = Uri.fromFile(file(a, "form.png", pngBytes()));
            shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
            assertEquals(name, file, chosen[0][0]);
            // Normal and Dangwu close on ll_back when the history is empty.
            if (c[0] == HcmWebViewForNormal.class || c[0] == HcmWebViewForDangwu.class) {
                a.findViewById(R.id.ll_back).performClick();   // back with no history closes the screen
            } else {   // the return button goes back in history when the page set the flag, else home
                md(a, "returnButton", "1");
                idle();
                // Pretends the WebView has history, so with the flag set to "1" the left button
                // calls goBack once.
                s.setCanGoBack(true);
                a.findViewById(R.id.leftButton).performClick();
                assertEquals(1, s.getGoBackInvocations());
                md(a, "returnButton", "0");
                idle();
                // With the flag set to "0", the left button opens MainNativeActivity instead.
                a.findViewById(R.id.leftButton).performClick();
                next(a, MainNativeActivity.class);
            }
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void e1_eachContainerBearsACancelledChooserAMissingAppAndEarlyOrRepeatedLocationCalls() throws Exception {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off, so ifConnectedWifi must show its prompt.
        wifi.setWifiEnabled(false);
        for (Class<?> c : Arrays.asList(HcmWebViewForX5.class, HcmWebViewForNormal.class, HcmWebViewForDangwu.class,
                HcmWebViewForGonghui.class, HcmWebViewForShuzi.class)) {
            Activity a = fromStarter(c, b + "/apps/hr/index.html");
            WebView w = a.findViewById(R.id.hcmWebView);
            // The callback array starts non-null, so null afterwards proves the cancelled chooser
            // answered with null.
            Uri[][] chosen = {new Uri[0]};
            sv(a).getWebChromeClient().onShowFileChooser(w, (ValueCallback<Uri[]>) v -> chosen[0] = v, null);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertNull(c.getSimpleName(), chosen[0]);
            shadowOf(a.getApplication()).checkActivities(true);   // no app takes weixin:// links
            // With activity checking on, following the link to an app that is absent must not
            // throw out of the client.
            sv(a).getWebViewClient().shouldOverrideUrlLoading(w, "weixin://dl/business");
            shadowOf(a.getApplication()).checkActivities(false);
            md(a, "stopLocation");   // before any getLocation
            // the WebView calls the page's methods on its own thread, which has no looper
            Executors.newSingleThreadExecutor().submit(() -> md(a, "ifConnectedWifi")).get();
            idle();
            assertEquals("需要链接wifi打卡，确认开启wifi吗？", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
            // The location client is read reflectively to see whether it is still started.
            Field field = c.getDeclaredField("locationClient");
            field.setAccessible(true);
            // Shuzi asks for the location through dsBridge, the other containers through
            // mobiledemo.
            Callable<Object> locate = () -> c == HcmWebViewForShuzi.class ? ds(a, "getLocation", "") : md(a, "getLocation");
            locate.call();
            AMapLocationClient first = (AMapLocationClient) field.get(a);
            waitFor(first::isStarted);
            locate.call();   // the page asks again: the first client is let go, not left locating
            waitFor(() -> !first.isStarted());
        }
    }

    private static String referer(ShadowWebView s) {
        // Null both when the last load had no headers map and when it had no Referer.
        return s.getLastAdditionalHttpHeaders() == null ? null : s.getLastAdditionalHttpHeaders().get("Referer");
    }

    private static long updateDialogs() {
        // Counts shown alert dialogs titled "检查更新".
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "检查更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    @Test
    public void e1_versionCheckOnOpenAsksOnlyForAnotherVersion() throws Exception {
        try {
            // The server reports a version unlike the app's, so each of the three containers shows
            // one more update dialog.
            SERVER.setAppVersion("2.0.0");
            for (Class<? extends Activity> c : Arrays.asList(HcmWebViewForX5.class, HcmWebViewForGonghui.class, HcmWebViewForShuzi.class)) {
                long before = updateDialogs();
                web(c, b + "/apps/union/index.html");
                waitFor(() -> updateDialogs() == before + 1);
            }
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog text is the release note the server sends with that version.
            assertEquals("修复已知问题，提升稳定性。", String.valueOf(shadowOf(d).getMessage()));
            // With matching versions, the check must show no dialog.
            SERVER.setAppVersion("1.0.0");
            long before = updateDialogs();
            web(HcmWebViewForX5.class, b + "/apps/hr/index.html");
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);   // runs after the version task
            // Once the latch is released, the version task has finished; idling then runs anything
            // it posted, so an unchanged count is meaningful.
            done.await();
            idle();
            assertEquals(before, updateDialogs());
        } finally {
            // Restored even on failure, so later tests see matching versions.
            SERVER.setAppVersion("1.0.0");
        }
    }

    @Test
    public void e2_mobiledemoCallsReachScreensSettingsAndThePage() throws Exception {
        HcmWebViewForGonghui a = web(HcmWebViewForGonghui.class, b + "/apps/union/index.html");
        // The three numbers become the title bar colour as Color.rgb(10, 20, 30).
        md(a, "clickOnAndroid", 10, 20, 30, "");
        idle();
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) a.findViewById(R.id.relativeLayoutTitle).getBackground()).getColor());
        md(a, "touchSetButton");
        next(a, MoreActivity.class);
        // The token passed in is forwarded to the scan screen, started with request code 1023.
        md(a, "qrCodeTrain", "tok");
        assertEquals("tok", forResult(a, QRScanActivity.class, 1023).intent.getStringExtra("token"));
        // Fields are separated by '@'. capturePhoto takes the longitude from the fifth field and
        // builds the upload URL from the saved server settings, and takePicture sends the last
        // field as deviceToken.
        String fields = "2024-05-06@08:30@张三@北京@116.4@39.9@7@" + token;
        md(a, "capturePhoto", fields);
        Intent cam = forResult(a, WaterCameraActivity.class, 11).intent;
        assertEquals(b + "/mobile/mobWebApp/restServiceConfigForApp.do", cam.getStringExtra("uploadUrl"));
        assertEquals("116.4", cam.getStringExtra("longitude"));
        md(a, "takePicture", fields);
        assertEquals(token, forResult(a, TakeWaterCameraActivity.class, 14).intent.getStringExtra("deviceToken"));

        var tm = a.getSystemService(TelephonyManager.class);
        // With an empty GSM cell location, getGPSStatus answers "0".
        shadowOf(tm).setCellLocation(new GsmCellLocation());
        assertEquals("0", md(a, "getGPSStatus"));
        shadowOf(tm).setDeviceId("868686868686868");
        assertEquals("868686868686868", md(a, "getDeviceId"));
        WifiManager wifi = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // With Wi-Fi off, there is no connected access point to report.
        assertNull(md(a, "getConnectedWifiMacAddress"));
        md(a, "ifConnectedWifi");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要链接wifi打卡，确认开启wifi吗？", String.valueOf(shadowOf(prompt).getMessage()));
        // Confirming the prompt turns Wi-Fi on.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wifi.isWifiEnabled());
        var info = ShadowWifiInfo.newInstance();
        // The reported "MAC address" is the BSSID of the connected access point.
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", md(a, "getConnectedWifiMacAddress"));
        // Setting 5 and then refreshing by -2 leaves a stored badge count of 5 - 2 = 3.
        md(a, "setBadgeNumber", "5");
        md(a, "refreshBadgeNumber", "-2");
        assertEquals(3, a.getSharedPreferences("shortcutBadger", 0).getInt("count", -1));

        md(a, "sendToWeixin", "周五下午开会", "1");
        // sendToWeixin starts the app of package com.tencent.mm with the text in its text extra.
        Intent wx = next(a);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("周五下午开会", wx.getStringExtra("_wxtextobject_text"));
        md(a, "getLocation");
        // getLocation starts the SDK's APSService; the fix is then handed straight to the
        // container's listener.
        service(a, APSService.class);
        AMapLocation fix = new AMapLocation("gps");   // a fix as the SDK hands it to the listener
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setAddress("北京市海淀区");
        var report = new AMapLocationQualityReport();
        report.setGpsStatus(AMapLocationQualityReport.GPS_STATUS_OK);
        fix.setLocationQualityReport(report);
        a.locationListener.onLocationChanged(fix);
        idle();
        // The page receives setLocation with longitude, latitude, address, '0' and the status text
        // for GPS_STATUS_OK.
        assertEquals("javascript:setLocation('116.4','39.9','北京市海淀区','0','GPS状态正常')", sv(a).getLastLoadedUrl());

        // loginOutTime sends the user to the login screen and closes the container.
        md(a, "loginOutTime");
        next(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void e2_pageUploadsAndDownloadsWithSeveralThreadsThroughTheStandIn() throws Exception {
        Activity a = web(HcmWebViewForX5.class, b + "/apps/hr/index.html");
        byte[] data = new byte[50000];
        // A fixed seed gives the same 50000 bytes each run.
        new java.util.Random(9).nextBytes(data);
        File src = file(a, "report.bin", data);
        // uploadFile takes "local path@upload URL"; the upload is recorded under the file name and
        // the signed-in account.
        md(a, "uploadFile", src.getPath() + "@" + b + "/sso/api/file/uploadFile?token=" + token);
        waitFor(() -> SERVER.uploads().values().stream().anyMatch(x -> x.name.equals("report.bin") && x.account.equals("zhangsan")));
        var f = SERVER.uploads().values().stream().filter(x -> x.name.equals("report.bin")).findFirst().get();
        File dst = new File(a.getFilesDir(), "down/report.bin");
        // downLoad takes "download URL@destination path"; the wait ends when the written file
        // equals the uploaded bytes.
        md(a, "downLoad", b + "/api/file/download/" + f.id + "@" + dst.getPath());
        waitFor(() -> {
            try {
                return Arrays.equals(data, Files.readAllBytes(dst.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void e3_photoPickIsCompressedAndUploadedToThePagesUrlWithItsToken() throws Exception {
        HcmWebViewForGonghui a = web(HcmWebViewForGonghui.class, b + "/apps/union/index.html");
        JSONObject page = new JSONObject().put("uploadUrl", b + "/sso/api/file/uploadFile").put("token", token);
        // The immediate reply is {"code":0}; the photo picker dialog fragment opens on a posted
        // task.
        assertEquals("{\"code\":0}", ds(a, "photoChooserByBase64", page));
        idle();
        assertTrue(a.getFragmentManager().findFragmentByTag("PhotoPickerDialog") != null);
        Photo photo = new Photo();
        photo.setSourcePath(file(a, "photo.png", pngBytes()).getPath());
        // Hands over the album screen's result with the request and result codes the container
        // expects.
        a.onActivityResult(32629, 33639, new Intent().putParcelableArrayListExtra("album_photo_paths",
                new ArrayList<>(Collections.singletonList(photo))));   // the album screen's answer
        // The picked photo is compressed and uploaded with the page's URL and token, and the
        // answer carries fileJson.
        var f = uploaded(dsValue(a, "fileJson"));
        assertEquals("zhangsan", f.account);
        byte[] sent = Files.readAllBytes(f.path);
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);   // the compressed JPEG, not the PNG
    }

    @Test
    public void e3_cancelledPickOrRefusedPhotosStillAnswerThePage() throws Exception {
        JSONObject page = new JSONObject().put("uploadUrl", b + "/sso/api/file/uploadFile").put("token", token);
        Activity g = web(HcmWebViewForGonghui.class, b + "/apps/union/index.html");
        ds(g, "fileChooserByBase64", page);
        // Cancels the file chooser without a file.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("{}", dsValue(g, "cb"));   // no file: the page hears so and stops waiting

        HcmWebViewForShuzi s = web(HcmWebViewForShuzi.class, b + "/apps/security/index.html");
        // The upload URL leads to no endpoint, and up to two photos may be picked.
        ds(s, "chooseImage", new JSONObject().put("uploadUrl", b + "/sso/api/file/none").put("token", token).put("maximum", "2"));
        idle();
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : Arrays.asList("a.png", "b.png")) {
            Photo p = new Photo();
            p.setSourcePath(file(s, name, pngBytes()).getPath());
            photos.add(p);
        }
        s.onActivityResult(32629, 33639, new Intent().putParcelableArrayListExtra("album_photo_paths", photos));
        assertEquals("{}", dsValue(s, "cb"));   // the server refused the photos
    }

    @Test
    public void e3_dsBridgeFilesCodeQrSavesAndShareSheet() throws Exception {
        JSONObject page = new JSONObject().put("uploadUrl", b + "/sso/api/file/uploadFile").put("token", token);
        Activity d = web(HcmWebViewForDangwu.class, b + "/apps/party/index.html");
        ds(d, "fileChooserByBase64", page);   // Dangwu's chooser result reaches FileChooser
        File doc = file(d, "notes.txt", "会议纪要".getBytes("UTF-8"));
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // Dangwu passes the chooser's result to the upload, which keeps the file's name.
        assertEquals("notes.txt", uploaded(dsValue(d, "fileJson")).name);

        Activity s = web(HcmWebViewForShuzi.class, b + "/apps/security/index.html");
        ds(s, "fileChooserPdf", page);
        File pdf = file(s, "contract.pdf", "%PDF-1.4".getBytes("UTF-8"));
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The PDF answer's data gives the upload id and the file name.
        JSONObject pdfData = new JSONObject(dsValue(s, "contract.pdf")).getJSONObject("data");
        assertTrue(SERVER.uploads().containsKey(pdfData.getString("id")));
        assertEquals("contract.pdf", pdfData.getString("fileName"));
        // The token reaches QRScanNewActivity, started with request code 1023.
        ds(s, "qrCodeTrainCloud", token);
        assertEquals(token, forResult(s, QRScanNewActivity.class, 1023).intent.getStringExtra("token"));
        ds(s, "saveQRCode", "https://sign.example/s?id=1");
        // saveQRCode answers with the path of a non-empty image file.
        assertTrue(new File(new JSONObject(dsValue(s, "保存成功")).getString("path")).length() > 0);
        ds(s, "saveImageBase64ToGallery", Base64.encodeToString(pngBytes(), Base64.NO_WRAP));
        assertEquals("图片已经保存至相册", ShadowToast.getTextOfLatestToast());
        // The base64 PNG is stored in the media store as a JPEG.
        assertEquals("image/jpeg", shadowOf(s.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("mime_type"));

        Activity x = web(HcmWebViewForX5.class, b + "/apps/hr/index.html");
        ds(x, "getCode", "hr");
        // getCode answers 32 lowercase hexadecimal characters.
        assertTrue(dsValue(x, "cb").matches("[0-9a-f]{32}"));

        Activity g = web(HcmWebViewForGonghui.class, b + "/apps/union/index.html");
        // The share call shows a sheet; ivShareWechat starts the app of package com.tencent.mm and
        // dismisses the sheet.
        ds(g, "share", new JSONObject().put("title", "工会活动").put("content", "报名").put("url", b + "/apps/union/a.html")
                .put("cover", b + "/api/file/download/none"));
        idle();
        var sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ivShareWechat).performClick();
        assertEquals("com.tencent.mm", next(g).getComponent().getPackageName());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void e4_postMessageAnswersThroughTheCallbackName() throws Exception {
        Activity n = fromStarter(HcmWebViewForNormal.class, b + "/apps/hr/pay.html");
        post(n, "getStatusBarHeight", "", "h");
        // Under Robolectric the status bar height is 0.
        assertEquals("JSInterface.callBack('h','0')", answer(n, "'h'"));
        post(n, "openCamera", "{\"crop\":0}", "cam");
        File shot = file(n, "shot.png", pngBytes());
        LocalMedia m = new LocalMedia();
        m.setPath(shot.getPath());
        m.setAndroidQToPath(shot.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(m));   // what PictureSelector hands back
        // The camera shot is uploaded, and its id in the answer keys SERVER's uploads.
        String id = cbValue(n, "cam").getJSONObject("data").getString("id");
        assertEquals("shot.png", SERVER.uploads().get(id).name);
        Thread.sleep(800);   // PictureSelector ignores a second call within 800 ms (wall clock)
        post(n, "openGallery", "", "gal");
        PictureSelectionConfig.listener.onResult(Arrays.asList(m, m));
        // Both picked items are uploaded before the answer, sent after posted delays, lists two
        // entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, cbValue(n, "gal").getJSONArray("data").length());
        // The image is fetched from the download URL of the earlier upload and saved to the
        // gallery.
        post(n, "saveImageToGallery", "{\"url\":\"" + b + "/api/file/download/" + id + "\"}", "img");
        waitFor(() -> "图片已经保存至相册".equals(ShadowToast.getTextOfLatestToast()));

        Intent bind = new Intent(n, SeparateProcessService.class);   // the system binds the downloader's service
        IBinder binder = Robolectric.buildService(SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(n.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // Gives external storage free space, so the downloader can write the file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Drains activities started earlier, so the next one is the opened file.
        while (shadowOf(n).getNextStartedActivity() != null) { }
        // openFile downloads the file and opens it with ACTION_VIEW; the last path segment is the
        // upload id.
        post(n, "openFile", "{\"fileUrl\":\"" + b + "/api/file/download/" + id + "\"}", "file");
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // the downloader batches its messages
            return shadowOf(n).peekNextStartedActivity() != null;
        });
        Intent opened = shadowOf(n).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(id, opened.getData().getLastPathSegment());

        post(n, "shareWeChat", "{\"shareType\":1,\"title\":\"t\",\"description\":\"d\",\"webpageUrl\":\"" + b + "\",\"type\":0}", "wx");
        // shareWeChat answers with an empty value after the callback name.
        assertEquals("JSInterface.callBack('wx',)", answer(n, "'wx'"));
        // startService starts XmPlayerService and clears its isStop flag; stopService stops it and
        // sets the flag.
        post(n, "startService", "", "s");
        service(n, XmPlayerService.class);
        assertFalse(XmPlayerService.isStop);
        post(n, "stopService", "", "s");
        assertEquals(XmPlayerService.class.getName(), shadowOf(n).getNextStoppedService().getComponent().getClassName());
        assertTrue(XmPlayerService.isStop);
        // goBack closes the screen.
        post(n, "goBack", "", "back");
        assertTrue(n.isFinishing());
    }
}
