/*
 * Robolectric tests drive the push SDK through the app's own start-up against a PushServer on
 * loopback, then check what the device side produced: broadcasts, notifications, alarms, saved
 * files and log lines, plus the server's records of devices, acks and requests. Before each test
 * the SDK's static state is cleared, a new PushServer is started, its URL is written into the
 * SDK's database and a new Host is built; after each test both are stopped. Host plays the
 * system's role: it creates and drives the SDK services the app starts or binds and drains the
 * main looper. Its waitFor repeats that until a condition holds, because the server's replies
 * arrive over real sockets.
 */
package com.talvano.hcm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.hms.support.api.push.PushReceiver;
import com.neusoft.saca.cloudpush.sdk.CloudPushManager;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;
import com.neusoft.saca.cloudpush.sdk.activity.BrowserWebActivity;
import com.neusoft.saca.cloudpush.sdk.activity.ShowDownloadFileActivity;
import com.neusoft.saca.cloudpush.sdk.activity.ShowPhotoViewPagerActivity;
import com.neusoft.saca.cloudpush.sdk.database.CloudPushDatabaseManager;
import com.neusoft.saca.cloudpush.sdk.database.ServerUrlTable;
import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.saca.cloudpush.sdk.service.CloudPushService;
import com.neusoft.saca.cloudpush.sdk.timer.CloudPushAlarmImpl;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.PathUtil;
import com.talvano.hcm.AppTestBase;
import com.talvano.hcm.R;
import com.talvano.stub.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Jobs G1-G8 of the push SDK, from the app's start, against the push server stand-in on loopback. */
public class PushTest extends AppTestBase {

    /**
     * The four action strings that sent() and alarm() match broadcasts and scheduled alarms
     * against.
     */
    private static final String NOTIFICATION = SacaCloudPush.ACTION_NOTIFICATION_RECEIVED;
    private static final String MESSAGE = SacaCloudPush.ACTION_MESSAGE_RECEIVED;
    private static final String HEARTBEAT = SacaCloudPush.ACTION_HEART_BEAT;
    private static final String RECONNECT = SacaCloudPush.ACTION_RECONNECT;

    private Application app;
    private PushServer push;
    private Host host;

    @Before
    public void startPushServer() throws Exception {
        // The application Robolectric built for this test; every helper below reads its shadows.
        app = RuntimeEnvironment.getApplication();
        // the SDK's process-wide state of an earlier test's app
        setStatic(CloudPushDatabaseManager.class, "cpDbMgr", null);
        setStatic(CommonUtil.class, "mDeviceToken", null);
        setStatic(PathUtil.class, "storageDir", null);
        // Reset to an empty string rather than null, as the field is written here.
        setStatic(PathUtil.class, "sdkPathDir", "");
        push = PushServer.start(0, 0);
        // Written before the first Host.run(), so the logins that the looper delivers go to this
        // server.
        pointPushAt(push.getBaseUrl());
        host = new Host(app);
    }

    @After
    public void stopPushServer() {
        host.stop();
        push.stop();
    }

    @Test
    public void g1AppStartRegistersAndOpensTheChannel() {
        // another app running the SDK's service (with no binder for this app here) is not bound
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        // A service with the SDK's class name but in another package. It is listed as running, and
        // binding to it yields a null binder.
        other.service = new ComponentName("com.other.app", CloudPushService.class.getName());
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(other));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(other.service), other.service, null);
        String dt = start();
        PushServer.Device device = push.device(dt);
        // The server records the HMS token as the device's udid and the app's package as its
        // owner.
        assertEquals(hmsToken(), device.udid);
        assertEquals(app.getPackageName(), device.pkg);
        assertEquals(dt, SacaCloudPush.getDeviceToken(app));
        host.waitFor(() -> logged("注册成功", dt));
        // -1 takes every registration broadcast; the first must carry the device token and be
        // aimed at this app's package.
        Intent registration = sent(SacaCloudPush.ACTION_REGISTER_ID, -1).get(0);
        assertEquals(dt, registration.getStringExtra("DEVICE_TOKEN"));
        assertEquals(app.getPackageName(), registration.getPackage());
        CloudPushDatabaseManager.getInstance(app).updateAppInfoToken("hcm_appkey", dt);
    }

    @Test
    public void g2MessagesAreAckedStoredOnceAndBroadcast() throws Exception {
        String dt = start();
        // Type 1 is sent as a notification: it must be acked, broadcast once and shown with its
        // title and text.
        long id = push.send(dt, 1, "Hello", "World");
        host.waitFor(() -> logged("接收到推送下来的通知: ", "World"));
        assertTrue(push.getAcks(dt).contains(id));
        assertEquals(1, sent(NOTIFICATION, id).size());
        Notification shown = notifications().get(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", shown.extras.getString(Notification.EXTRA_TEXT));
        // a repeat (the server lost the ack) is acked again and dropped
        push.redeliver(dt, id);
        // Two entries in the ack list means the same id was acked twice.
        host.waitFor(() -> push.getAcks(dt).size() == 2);
        // One more pass delivers anything the redelivery queued before the counts are checked.
        host.run();
        assertEquals(1, sent(NOTIFICATION, id).size());
        assertEquals(1, notifications().size());
        // a user-defined message goes to the app without a notification
        long command = push.send(dt, 3, "cmd", "reload");
        host.waitFor(() -> logged("自定义消息: ", "reload"));
        assertEquals(1, sent(MESSAGE, command).size());
        // Type 71 also arrives as a MESSAGE without a notification.
        long text = push.send(dt, 71, "txt", "plain");
        host.waitFor(() -> !sent(MESSAGE, text).isEmpty());
        assertEquals(1, notifications().size());
        // image and web link: the thumbnail is fetched from the server before the broadcast
        push.putFile("thumb.png", "thumbnail".getBytes(StandardCharsets.UTF_8));
        // Types 66 and 65 are the image and web-link kinds, mapped to IMAGE and WEBLINK in the
        // loop below.
        long image = push.sendMedia(dt, 66, "Photo", "a photo", false);
        long web = push.sendMedia(dt, 65, "Page", "a page", false);
        host.waitFor(() -> !sent(MESSAGE, image).isEmpty() && !sent(MESSAGE, web).isEmpty());
        for (long m : new long[] {image, web}) {
            MessageType type = m == image ? MessageType.IMAGE : MessageType.WEBLINK;
            // The local thumbnail path is built from the message type, the app key, the message id
            // and the remote URL, and must hold the bytes put on the server.
            File thumb = new File(PathUtil.getLocalPathFile(type, "hcm_appkey", m, push.fileUrl("thumb.png")));
            assertEquals("thumbnail", new String(Files.readAllBytes(thumb.toPath()), StandardCharsets.UTF_8));
        }
        // video: a frame of it (Robolectric's getFrameAtTime() reads the one at 1 us) is saved as its cover
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The frame is registered under the video's URL at time 1, the time the existing comment
        // says getFrameAtTime() reads.
        ShadowMediaMetadataRetriever.addFrame(push.fileUrl("video.mp4"), 1, frame);
        long video = push.sendMedia(dt, 68, "Clip", "a clip", false);
        host.waitFor(() -> !sent(MESSAGE, video).isEmpty());
        assertTrue(new File(PathUtil.getLocalPathFileVideoThn("hcm_appkey", video)).length() > 0);
    }

    @Test
    public void g3MessagesQueuedWhileAwayComeWithTheLoginAndAreConfirmed() {
        // Before start() the device is known only by its HMS token, so these sends are queued
        // offline in send order.
        String udid = hmsToken();
        long note = push.send(udid, 3, "Offline", "while away");
        long notice = push.send(udid, 1, "Missed", "a notice");
        assertEquals(List.of(note, notice), push.getOfflineIds(udid));
        start();
        // Both queued ids must be confirmed after the login, and the server's offline queue must
        // be empty.
        host.waitFor(() -> push.getConfirmed(udid).size() == 2);
        assertTrue(push.getOfflineIds(udid).isEmpty());
        assertEquals(1, sent(MESSAGE, note).size());
        assertEquals(1, sent(NOTIFICATION, notice).size());
        assertTrue(logged("自定义消息: ", "while away"));
    }

    @Test
    public void g4HeartbeatRepeatsAndALostChannelReconnects() {
        String dt = start();
        host.waitFor(() -> alarm(HEARTBEAT) != null);
        // Milliseconds until the heartbeat fires. For example, an alarm armed for 60000 ms with
        // two 15 ms frames since then leaves 59970, which is inside the asserted range.
        long left = alarm(HEARTBEAT).triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(left + " ms", left > 59000 && left <= 60000); // a frame moves the clock by 15 ms
        alarms().fireAlarm(alarm(HEARTBEAT));
        host.waitFor(() -> alarm(HEARTBEAT) != null); // the socket was open: the next beat is armed
        assertTrue(push.isOnline(dt));
        // Closed with 1001, unlike the 1000 treated as a normal close in the next test. The SDK
        // must arm a RECONNECT alarm while the server shows the device offline.
        push.disconnect(dt, 1001);
        host.waitFor(() -> alarm(RECONNECT) != null && !push.isOnline(dt));
        alarms().fireAlarm(alarm(RECONNECT));
        // A second login, following the first from start(), shows that the reconnect went through
        // login again.
        host.waitFor(() -> push.isOnline(dt) && requests("rest/anc/login") == 2);
        // A connectivity change makes a third login while the device stays online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor(() -> push.isOnline(dt) && requests("rest/anc/login") == 3);
    }

    @Test
    public void g4AServerCloseLetsTheNextStartRegisterAgain() {
        String dt = start();
        host.waitFor(() -> alarm(HEARTBEAT) != null);
        push.disconnect(dt, 1000); // a normal close
        // After a normal close, no heartbeat alarm stays scheduled.
        host.waitFor(() -> alarm(HEARTBEAT) == null);
        // Initialising again with the same HMS token brings back the same device token, counted as
        // the second login.
        SacaCloudPush.init(app, hmsToken());
        host.waitFor(() -> push.isOnline(dt) && requests("rest/anc/login") == 2);
        // startAlarm and stopAlarm toggle what isStoped() reports.
        CloudPushAlarmImpl beat = new CloudPushAlarmImpl(app);
        beat.startAlarm(true);
        assertFalse(beat.isStoped());
        beat.stopAlarm();
        assertTrue(beat.isStoped());
    }

    @Test
    public void g5EncryptedMessageFetchesTheKeysAndIsDeliveredDecrypted() {
        String dt = start();
        // The last argument asks the server to encrypt the message. The SDK fetches its key
        // through one passwd request and then delivers the plaintext.
        long id = push.send(dt, 1, "Secret", "the plan", null, null, true);
        host.waitFor(() -> !sent(NOTIFICATION, id).isEmpty());
        assertEquals(1, requests("rest/anc/passwd"));
        assertTrue(sent(NOTIFICATION, id).get(0).getStringExtra("EXTRA_MESSAGE").contains("the plan"));
        assertEquals("Secret", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void g6AliasIdsBadgeAndUnregister() {
        String dt = start();
        assertEquals(dt, SacaCloudPush.getDeviceToken(app));
        String udid = SacaCloudPush.getUdid(app);
        // The udid is 32 lowercase hex digits and does not change between calls.
        assertTrue(udid, udid.matches("[0-9a-f]{32}"));
        assertEquals(udid, SacaCloudPush.getUdid(app));
        assertTrue(SacaCloudPush.setAlias(app, dt, "zhangsan"));
        assertEquals("zhangsan", push.device(dt).alias);
        // Addressed by alias rather than token, the message still reaches this device.
        long id = push.send("zhangsan", 3, "To", "the alias");
        host.waitFor(() -> !sent(MESSAGE, id).isEmpty());
        // A null alias clears the one stored on the server.
        assertTrue(SacaCloudPush.setAlias(app, dt, null));
        assertNull(push.device(dt).alias);
        // A negative badge count is refused.
        assertFalse(SacaCloudPush.setBadge(app, -1));
        // unregister: the server forgets the device, the app's receiver stops push
        SacaCloudPush.unRegister(app);
        // Unregistering finishes only when the server has dropped the device and the SDK stopped
        // its manager service, which Host.run() then destroyed and set to null.
        host.waitFor(() -> push.device(dt) == null && host.manager == null);
        assertTrue(logged("反注册成功"));
        assertTrue(CommonUtil.isStopPush(app));
        assertNull(SacaCloudPush.getDeviceToken(app));
        assertFalse(push.isOnline(dt));
        // started again with a user name: that is the alias
        SacaCloudPush.init(app, hmsToken(), "lisi", "1.0");
        host.waitFor(() -> push.isOnline(hmsToken()));
        assertEquals("lisi", push.device(hmsToken()).alias);
        // a tenant's alias is set on the tenant's registration
        SacaCloudPush.unRegister(app);
        host.waitFor(() -> push.device(hmsToken()) == null && host.manager == null);
        // A tenant registration comes online under the same HMS token, and setAlias then takes the
        // tenant id along with the token.
        SacaCloudPush.initTenant(app, "t1", hmsToken(), null, false);
        host.waitFor(() -> push.isOnline(hmsToken()));
        assertTrue(SacaCloudPush.setAlias(app, "t1", null, hmsToken(), "wang"));
    }

    @Test
    public void g7HmsMessagesRaiseTheLauncherBadge() {
        // Two HMS message broadcasts, each expected to raise the launcher badge by one.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_MESSAGE, "hi".getBytes(StandardCharsets.UTF_8)));
        }
        // Delivers both broadcasts before the stored counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is kept twice: as the string "2" and as the int 2 in a second preferences
        // file.
        assertEquals("2", app.getSharedPreferences("badgeNumber", 0).getString("badgeNumber", null));
        assertEquals(2, app.getSharedPreferences("shortcutBadger", 0).getInt("count", 0));
    }

    @Test
    public void g8RichMessageScreens() throws Exception {
        // Bytes with a PDF header; type 69 makes the screen a file download.
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        push.putFile("report.pdf", pdf);
        File local = new File(app.getFilesDir(), "report.pdf");
        Intent file = screen(push.fileUrl("report.pdf"), local.getPath(), 69);
        open(ShowDownloadFileActivity.class, file);
        // The first open finds no local file, so the screen fetches it from the server.
        waitFor(() -> local.length() == pdf.length); // not there yet: downloaded from the server
        // The second open finds the file present, starts an ACTION_VIEW with the PDF type, and
        // finishes.
        ShowDownloadFileActivity again = open(ShowDownloadFileActivity.class, file);
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue(again.isFinishing());
        // a web link opens in the browser screen
        ShowDownloadFileActivity link = open(ShowDownloadFileActivity.class, screen(null, push.fileUrl("page.html"), 65));
        Intent browser = shadowOf(link).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), browser.getComponent().getClassName());
        BrowserWebActivity page = open(BrowserWebActivity.class, browser);
        ViewGroup content = page.findViewById(android.R.id.content);
        // The first child of the content view is the WebView, and it must have loaded the page's
        // URL.
        assertEquals(push.fileUrl("page.html"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        // an image opens in the photo pager, which shows it
        File png = Files.write(new File(app.getFilesDir(), "photo.png").toPath(), pngBytes()).toFile();
        ShowDownloadFileActivity photo = open(ShowDownloadFileActivity.class, screen(null, png.getPath(), 66));
        assertShowsPicture(open(ShowPhotoViewPagerActivity.class, shadowOf(photo).getNextStartedActivity()));
    }

    /** A 32x24 PNG. */
    private static byte[] pngBytes() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The pager's one page shows the 32-pixel-wide picture of pngBytes(). */
    private static void assertShowsPicture(ShowPhotoViewPagerActivity pager) {
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        // The page is added after the pager lays out, so the test waits for it.
        waitFor(() -> viewPager.getChildCount() == 1);
        assertEquals(32, ((BitmapDrawable) ((ImageView) viewPager.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void g8PhotoPagerShowsADownloadedPicture() {
        push.putFile("photo.png", pngBytes());
        // The remote URL is given and the local file does not exist yet, so the pager must
        // download it.
        Intent photo = screen(push.fileUrl("photo.png"), new File(app.getFilesDir(), "photo.png").getPath(), 66);
        ShowPhotoViewPagerActivity pager =
                open(ShowPhotoViewPagerActivity.class, photo.setClass(app, ShowPhotoViewPagerActivity.class));
        assertShowsPicture(pager);
        // Going back ends the pager with RESULT_OK.
        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
    }

    @Test
    public void g8DownloadedFilesOpenAndAMissingOneClosesTheScreen() throws Exception {
        // gone.txt is never put on the server, so its download fails.
        for (String name : new String[] {"notes.txt", "clip.mp4", "gone.txt"}) {
            if (!name.startsWith("gone")) {
                push.putFile(name, name.getBytes(StandardCharsets.UTF_8));
            }
            File local = new File(app.getFilesDir(), name);
            ShowDownloadFileActivity screen = open(ShowDownloadFileActivity.class,
                    screen(push.fileUrl(name), local.getPath(), name.endsWith(".mp4") ? 68 : 69));
            // The screen finishes in every case, whether the download succeeded or failed.
            waitFor(screen::isFinishing);
            Intent view = shadowOf(screen).getNextStartedActivity();
            if (name.startsWith("gone")) {
                // A failed download opens no viewer.
                assertNull(view);
            } else {
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.fromFile(local), view.getData());
                assertEquals(name.endsWith(".mp4") ? "video/mp4" : "text/plain", view.getType());
                // Each file's content is its own name, so "notes.txt" must arrive as 9 bytes.
                assertEquals(name.length(), local.length());
            }
        }
        // a web page's zip is fetched again over its older, longer copy
        push.putFile("site.zip", new byte[] {'P', 'K', 3, 4});
        File zip = new File(app.getFilesDir(), "site.zip");
        // The local copy is 8 bytes: P, K, \3, \4, a space and "old". The fetch must replace it
        // with the server's 4 bytes.
        Files.write(zip.toPath(), "PK\3\4 old".getBytes(StandardCharsets.UTF_8));
        open(ShowDownloadFileActivity.class,
                screen(push.fileUrl("site.zip"), zip.getPath(), 65).putExtra("localfile_web", "site"));
        waitFor(() -> zip.length() == 4);
    }

    @Test
    public void failedLoginIsRetriedAndAnUndecryptableMessageIsMarked() throws Exception {
        int dead;
        // Binds a free loopback port and closes it at once, so nothing listens there and
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = s.getLocalPort();
        }
        pointPushAt("http://127.0.0.1:" + dead + PushServer.BASE_PATH);
        // The failed login schedules a RECONNECT alarm and neither stores a device token nor
        // broadcasts a registration.
        host.waitFor(() -> alarm(RECONNECT) != null);
        assertNull(SacaCloudPush.getDeviceToken(app));
        assertTrue(sent(SacaCloudPush.ACTION_REGISTER_ID, -1).isEmpty());
        pointPushAt(push.getBaseUrl());
        // Points back at the live server, then fires the reconnect so the login succeeds.
        alarms().fireAlarm(alarm(RECONNECT));
        String dt = start();
        // sent with a key the server then loses: asked for 3 times, then delivered marked
        PushServer.Device d = push.device(dt);
        // Encrypts with the device's current key before the send, so the rounds below can check
        // whether either kept key still opens it.
        String cipher = PushServer.encrypt("lost", d.pwd, d.salt);
        long id = push.send(dt, 1, "Old", "lost", null, null, true);
        // Each round rotates twice, pushing the send-time key out of both the current and the old
        // slot. The loop repeats until neither opens the ciphertext.
        do {
            push.rotateKey(dt);
            push.rotateKey(dt);
        } while (opens(cipher, d.pwd, d.salt) || opens(cipher, d.oldPwd, d.oldSalt));
        host.waitFor(() -> !sent(NOTIFICATION, id).isEmpty());
        // The SDK asks for keys 3 times and then gives up, delivering the notification under the
        // error title.
        assertEquals(3, requests("rest/anc/passwd"));
        assertEquals("!!Decrypt Data Error!!", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    // ---------------------------------------------------------------- helpers

    /** The app's start: HMS token -> SDK init -> login -> channel; returns the device token. */
    private String start() {
        // Null until the HMS token is stored in preferences. Waiting on it lets the app's own
        // start reach the server.
        String udid = hmsToken();
        host.waitFor(() -> push.isOnline(udid));
        // The device token comes from the server's record for that udid.
        return push.device(udid).dt;
    }

    private String hmsToken() {
        return app.getSharedPreferences("hms_agent", 0).getString("push_token", null);
    }

    /** Stores the SDK's server URL, which it prefers to the asset config. */
    private void pointPushAt(String url) {
        ServerUrlTable table = new ServerUrlTable();
        table.setUrl(url);
        CloudPushDatabaseManager db = CloudPushDatabaseManager.getInstance(app);
        // Delete before insert, so a test can repoint the SDK mid-run, as the failed-login test
        // does.
        db.delete(table, 0);
        db.insert(table);
    }

    /**
     * Extras read by the rich-message screens. remote may be null when local already names a file
     * or URL.
     */
    private Intent screen(String remote, String local, int type) {
        return new Intent(app, ShowDownloadFileActivity.class).putExtra("remotepath", remote)
                .putExtra("localfile", local).putExtra("messagetype", type);
    }

    /** Broadcasts of the action (for message id, or any with -1). */
    private List<Intent> sent(String action, long id) {
        // A broadcast without the id extra reads as -1. With id -1 the id test is skipped, so
        // every broadcast of the action counts.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())
                && (id < 0 || i.getLongExtra("EXTRA_NOTIFICATION_ID", -1) == id)).collect(Collectors.toList());
    }

    /** The app's push receiver logged a line holding all the parts. */
    private static boolean logged(String... parts) {
        // Every part must occur in the same log line under this tag.
        return ShadowLog.getLogsForTag("CloudPushReceiver4User").stream()
                .anyMatch(l -> Arrays.stream(parts).allMatch(l.msg::contains));
    }

    private List<Notification> notifications() {
        // Every notification posted so far, read from the shadow NotificationManager.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ScheduledAlarm alarm(String action) {
        // The first scheduled alarm whose PendingIntent carries the action, or null if none does.
        return alarms().getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    private long requests(String path) {
        // Counts recorded POSTs by prefix, for example "POST " + BASE_PATH + "rest/anc/login".
        return push.getRequests().stream().filter(r -> r.startsWith("POST " + PushServer.BASE_PATH + path)).count();
    }

    private static boolean opens(String cipher, String pwd, String salt) {
        try {
            // decrypt throws IllegalStateException when the key does not open the text, and that
            // counts as false.
            PushServer.decrypt(cipher, pwd, salt);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Reflection on a static field; the null target in set() is allowed only because the field
        // is static.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The host's part (Android runs services; Robolectric only records them): runs the services the
     * app starts, stops and binds, and delivers what the main looper holds.
     */
    static final class Host {
        private final Application app;
        /**
         * Created on the first run() and bound for the whole test.
         */
        private ServiceController<CloudPushService> service;
        /**
         * Package-private so tests can see it become null after the SDK stops the manager.
         */
        ServiceController<CloudPushManager> manager;
        /**
         * Increases with each delivered start, as the system would pass it.
         */
        private int startId;

        Host(Application app) {
            this.app = app;
        }

        void run() {
            if (service == null) { // what CloudPushManager binds (creating it runs the main looper)
                service = Robolectric.buildService(CloudPushService.class).create();
                // Binding the service's component returns the binder of the instance built just
                // above.
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, CloudPushService.class), service.get().onBind(null));
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Drains the recorded starts. Only the manager service is driven; any other start is
            // consumed and ignored.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (CloudPushManager.class.getName().equals(i.getComponent().getClassName())) {
                    // Created once and reused, so repeated starts reach the same instance, as they
                    // would on a device.
                    if (manager == null) {
                        manager = Robolectric.buildService(CloudPushManager.class, i).create();
                    }
                    manager.get().onStartCommand(i, 0, ++startId);
                }
                // Each start can post work or further starts, so the looper is drained before the
                // next one is taken.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A recorded stop of the manager destroys it and clears the field, so the next start
            // builds a new instance.
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
                if (manager != null && CloudPushManager.class.getName().equals(i.getComponent().getClassName())) {
                    manager.destroy();
                    manager = null;
                }
            }
        }

        void waitFor(BooleanSupplier condition) {
            // The deadline is 10 s of wall-clock time. The condition is checked after each run(),
            // so a condition that already holds returns without sleeping.
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                run();
                if (condition.getAsBoolean()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }

        void stop() {
            if (manager != null) {
                manager.destroy();
            }
            if (service != null) {
                service.destroy();
            }
        }
    }
}
