/*
 * Runs the camera, photo picker, file chooser, QR sign-in and WeChat result screens end to end
 * under Robolectric with native graphics. Each test starts from a signed-in web page whose
 * JavaScript bridges are called by reflection. Started activities are taken from Robolectric's
 * shadows, built by class name, and their results are passed back up the chain by hand, so each
 * screen must be built, acted on and finished before its result is handed back. A Media provider
 * registered under the media store authority answers image queries from rows the test inserts, and
 * SERVER is read to check uploads and sign-ins.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.talvano.hcm.activity.HcmWebViewForNormal;
import com.talvano.hcm.activity.QRScanNewActivity;
import com.talvano.hcm.camera.WaterCameraActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.qrcode.QRScanActivity;
import com.talvano.hcm.wtsoft.photopicker.activity.AlbumsActivity;
import com.talvano.hcm.wtsoft.photopicker.dialog.PhotoPicker;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.hcm.wtsoft.photopicker.util.FileChooser;
import com.talvano.hcm.wtsoft.photopicker.util.FileChooserPdf;
import com.talvano.hcm.wxapi.WXEntryActivity;
import com.talvano.stub.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Issue 8: watermark cameras, photo picker and file choosers, QR sign-ins, WeChat callback. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAndQrTest extends AppTestBase {

    /**
     * The SSO token from signIn. It is appended to the camera arguments and handed to the
     * scanners.
     */
    private String token;
    private HcmWebViewForNormal page;
    private Activity camera;
    /**
     * The request the page made for the camera screen and the request the camera screen made for
     * the photo screen, kept so endCamera can route results back.
     */
    private IntentForResult cameraReq, photoReq;
    /**
     * How far writeShot turns its pixels, recorded in EXIF. It stays 0 unless a test sets it, and
     * at 0 no EXIF tag is written.
     */
    private int shotDegree;

    @Before
    public void setUp() throws Exception {
        pointSettingsAtServer();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Media as the media store for this test. ROWS is static, so it is emptied to
        // drop rows left by earlier tests.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.ROWS.clear();
        token = signIn();
        // The web page every camera and bridge test starts from; it loads the HR app page from the
        // server.
        page = open(HcmWebViewForNormal.class, new Intent(context(), HcmWebViewForNormal.class)
                .putExtra("url", base() + "/apps/hr/index.html"));
    }

    @Test
    public void signInPhotoIsWatermarkedUploadedAndReportedToPage() throws Exception {
        // Upload ids present before the shot, so newUpload can pick out the one this test added.
        Set<String> before = new HashSet<>(SERVER.uploads().keySet());
        // The @-separated argument carries the date, time, name and place that the watermark
        // shows, followed by further fields and the token.
        Activity photo = startCamera("capturePhoto", "2024-05-06@08:59@张三@北京市海淀区@116.3@39.9@S1@" + token,
                Activity.RESULT_OK);
        // capturePhoto starts the camera screen with request code 11; takePicture uses 14, as a
        // later test checks.
        assertEquals(11, cameraReq.requestCode);
        assertEquals(base() + "/mobile/mobWebApp/restServiceConfigForApp.do", cameraReq.intent.getStringExtra("uploadUrl"));
        assertEquals(1, photoReq.intent.getIntExtra("cameraPosition", -1));
        String marks = "";
        for (int id : new int[]{R.id.tv_time, R.id.tv_date, R.id.tv_location, R.id.tv_empname}) {
            marks += ((TextView) photo.findViewById(id)).getText() + " ";
        }
        // The four labels joined in the order time, date, place, name, each followed by a space.
        assertEquals("08:59 2024-05-06 北京市海淀区 张三 ", marks);
        // The watermark layout's width before sending, compared below with the uploaded image's
        // width.
        int width = photo.findViewById(R.id.rl_water).getWidth();
        photo.findViewById(R.id.sure).performClick();
        // Sending runs on a request thread, and the screen finishes only after the server has
        // taken the upload.
        waitFor(photo::isFinishing);
        endCamera(photo);
        // The sign-in photo reports status 1 to the page through a javascript: URL.
        assertEquals("javascript:getReturnStatus('1')", lastJs());
        BackendServer.StoredFile f = newUpload(before);
        assertEquals("zhangsan", f.account);
        // The upload is the shot with the watermark bands drawn over it.
        Bitmap sent = BitmapFactory.decodeFile(f.path.toString());
        assertEquals(width, sent.getWidth());
        assertUpright(sent);
        // Without the bands the corner pixel of the upright shot would be sky blue, above 200; a
        // value below 180 shows something was drawn over it.
        assertTrue(Color.blue(sent.getPixel(4, 4)) < 180);
    }

    @Test
    public void shotsTurnedByExifAreShownUpright() throws Exception {
        // Each angle writes a shot whose pixels are turned the other way and tagged to match in
        // EXIF; the screen must undo the turn.
        for (int degree : new int[]{90, 180, 270}) {
            shotDegree = degree;
            Activity photo = startCamera("capturePhoto", "2024-05-06@08:59@张三@北京@116.3@39.9@S1@" + token, Activity.RESULT_OK);
            assertUpright(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.water_photo)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void formPhotoReturnsServerFileIdToPage() throws Exception {
        Set<String> before = new HashSet<>(SERVER.uploads().keySet());
        Activity photo = startCamera("takePicture", "2024-05-06@09:00@张三@北京@116.3@39.9@F7@" + token, Activity.RESULT_OK);
        // On the form photo path the request code is 14, and the page gets the server's file id
        // instead of a status.
        assertEquals(14, cameraReq.requestCode);
        photo.findViewById(R.id.sure).performClick();
        waitFor(photo::isFinishing);
        endCamera(photo);
        BackendServer.StoredFile f = newUpload(before);
        // The id in the callback must be the one the server stored for this upload.
        assertEquals("javascript:getReturnFileId('" + f.id + "')", lastJs());
        assertUpright(BitmapFactory.decodeFile(f.path.toString()));
    }

    @Test
    public void cameraRefusalsReachThePage() throws Exception {
        // The server refuses the token: its reason shows and the screen stays for another try.
        Activity photo = startCamera("capturePhoto", "2024-05-06@08:59@张三@北京@116.3@39.9@S1@expired", Activity.RESULT_OK);
        photo.findViewById(R.id.sure).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(photo.isFinishing());

        // The server can't be reached: the form photo screen says why; cancel gives '' to the page.
        context().getSharedPreferences("setService", 0).edit().putString("port", "1").commit();
        // With the port set to 1, nothing listens on loopback, so the upload fails with a refused
        // connection whose message the toast carries.
        photo = startCamera("takePicture", "2024-05-06@09:00@张三@北京@116.3@39.9@F7@" + token, Activity.RESULT_OK);
        // Cleared after opening, so the wait below sees only a toast caused by the send.
        ShadowToast.reset();
        photo.findViewById(R.id.sure).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        photo.findViewById(R.id.cancle).performClick();
        endCamera(photo);
        assertEquals("javascript:getReturnFileId('')", lastJs());

        // The user leaves the camera app without a shot.
        assertNull(startCamera("capturePhoto", "2024-05-06@08:59@张三@北京@116.3@39.9@S1@" + token, Activity.RESULT_CANCELED));
        // No photo screen was built, so only the camera screen's result goes back to the page,
        // which gets status 0.
        endCamera(null);
        assertEquals("javascript:getReturnStatus('0')", lastJs());

        // The page found the camera unusable (flag false).
        assertTrue(build(new Intent(context(), WaterCameraActivity.class).putExtra("flag", false)).isFinishing());
        // A start with the flag false finishes during setup and explains itself with the
        // camera_unavailable string.
        assertEquals(context().getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPhotosAndChosenFilesReachTheCallbacks() throws Exception {
        File a = image("a", null), b = image("b", null), c = image("c", null);
        // a and b share bucket b1 (Camera), and c is alone in b2 (Screenshots). The Uri of a is
        // kept for the file chooser later on.
        Uri aUri = insertImage(a, "b1", "Camera");
        insertImage(b, "b1", "Camera");
        insertImage(c, "b2", "Screenshots");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The picker allows at most 2 photos and opens its albums screen for a result from the
        // host.
        pickerButton(host, 2, R.id.check_photo_bt);
        IntentForResult albumsReq = shadowOf(host).getNextStartedActivityForResult();
        Activity albums = build(albumsReq.intent);
        AdapterView<?> list = albums.findViewById(R.id.albums_list);
        assertEquals(3, list.getAdapter().getCount());   // all photos, Screenshots, Camera
        list.performItemClick(null, 0, 0);                // all photos, newest first: c, b, a
        IntentForResult photosReq = shadowOf(albums).getNextStartedActivityForResult();
        Activity photos = build(photosReq.intent);
        AdapterView<?> grid = photos.findViewById(R.id.photos_grid);
        // Three taps with a limit of 2: the third tap is refused with the limit toast, leaving c
        // and b chosen.
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.photos_complete).performClick();
        // Results travel back by hand, from photos to albums and then from albums to the host,
        // whose onActivityResult hands them to the picker.
        back(albums, photosReq.intent, photos);
        back(host, albumsReq.intent, albums);
        assertEquals(c.getPath() + " " + b.getPath(),
                host.picked.get(0).getSourcePath() + " " + host.picked.get(1).getSourcePath());

        // Camera: the shot lands in the file the picker handed to the camera app.
        pickerButton(host, 1, R.id.take_photo_bt);
        IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        writeShot(capture.intent);
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(new File(host.picked.get(0).getSourcePath()).length() > 0);
        // Cancel reports null to the callback, replacing the empty list that pickerButton set.
        pickerButton(host, 1, R.id.cancel_bt);
        assertNull(host.picked);

        // File choosers: a media file resolves to its path, a document is copied under its name.
        FileChooser.get().callback(path -> host.chosen = path).open(host);
        IntentForResult choose = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("*/*", choose.intent.getType());
        // aUri is a media row whose _data column holds a's path, so the chooser can give that path
        // back.
        shadowOf(host).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(aUri));
        assertEquals(a.getPath(), host.chosen);
        File pdf = new File(context().getFilesDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        FileChooserPdf.get().callback(path -> host.chosen = path).open(host);
        choose = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("application/pdf", choose.intent.getType());
        // The path returned for this Uri is checked by content: reading it must give the PDF
        // header bytes written above.
        Uri doc = FileProvider.getUriForFile(context(), context().getPackageName() + ".fileProvider", pdf);
        shadowOf(host).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(host.chosen).toPath()), StandardCharsets.US_ASCII));
        FileChooser.get().callback(path -> host.chosen = path).open(host);
        // A cancelled chooser must turn chosen from the previous path into null.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(host.chosen);
    }

    @Test
    public void albumsScreenRebuiltKeepsTheChosenPhotoChosen() throws Exception {
        // With a single photo, album row 0 (all photos) and grid cell 0 both lead to it.
        insertImage(image("a", null), "b1", "Camera");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        pickerButton(host, 2, R.id.check_photo_bt);
        ActivityController<AlbumsActivity> albums = Robolectric.buildActivity(AlbumsActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        for (int tap = 0; tap < 2; tap++) {   // the tap chooses the photo, and after the rebuild unchooses it
            ((AdapterView<?>) albums.get().findViewById(R.id.albums_list)).performItemClick(null, 0, 0);
            Activity photos = build(shadowOf(albums.get()).getNextStartedActivityForResult().intent);
            ((AdapterView<?>) photos.findViewById(R.id.photos_grid)).performItemClick(null, 0, 0);
            // The first pass chooses the photo, which enables Complete. After recreate, the same
            // tap must unchoose it, which only happens if the rebuilt albums screen kept the
            // choice.
            assertEquals(tap == 0, photos.findViewById(R.id.photos_complete).isEnabled());
            albums.recreate();   // e.g. the device turned
        }
    }

    @Test
    public void trainingQrFromImageAndCameraIsSigned() throws Exception {
        QRScanActivity scan = scanner(QRScanActivity.class);
        // The QR code is decoded from a gallery image, and the server's sign-in answer fills the
        // dialog.
        pickImage(scan, image("qr", "TC2024001"));
        AlertDialog d = waitDialog(null);
        assertEquals("新员工入职培训", shadowOf(d).getTitle());
        assertEquals("张三，签到成功", shadowOf(d).getMessage());
        press(d);
        // Confirming the result dialog closes the scanner.
        assertTrue(scan.isFinishing());
        // A second sign-in with the same code, this time from the live camera callback, gets the
        // already-signed answer. Passing d makes the wait skip the earlier dialog.
        scanWithCamera(scanner(QRScanActivity.class), "TC2024001");
        assertEquals("张三，您已签到，无需重复签到", shadowOf(waitDialog(d)).getMessage());
    }

    @Test
    public void cloudQrIsDecodedAndSigned() throws Exception {
        QRScanNewActivity scan = scanner(QRScanNewActivity.class);
        // The cloud code is Base64 JSON, which the screen decodes before signing in with its id.
        scanWithCamera(scan, cloudCode("M1001"));
        AlertDialog d = waitDialog(null);
        assertEquals("支部党员大会 签到成功", shadowOf(d).getTitle());
        press(d);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void qrRefusals() throws Exception {
        // A code the server does not know gives the error dialog.
        scanWithCamera(scanner(QRScanActivity.class), "NO-SUCH-CLASS");
        AlertDialog d = waitDialog(null);
        assertEquals("发生错误", shadowOf(d).getTitle());
        assertEquals("请联系管理员", shadowOf(d).getMessage());
        // An unknown meeting id in a cloud code gets its own refusal title.
        pickImage(scanner(QRScanNewActivity.class), image("qr", cloudCode("M9999")));
        assertEquals("签到信息不存在", shadowOf(waitDialog(d)).getTitle());
        // A plain green image holds no QR code, so the screen only shows a toast.
        pickImage(scanner(QRScanNewActivity.class), image("plain", null));
        waitFor(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset(); // a QR of another kind before the camera gets the same answer
        scanWithCamera(scanner(QRScanNewActivity.class), "TC2024001");
        // No wait is used here, so this toast must be shown during the callback itself.
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatResultIsShownAndScreenCloses() throws Exception {
        // WeChat delivers its results to this activity from its own process, so the activity must
        // be exported.
        assertTrue(context().getPackageManager().getActivityInfo(
                new ComponentName(context(), WXEntryActivity.class), 0).exported);
        assertEquals("分享成功", fromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        assertEquals("取消分享", fromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("拒绝授权", fromWeChat(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        // A mini-program response shows no toast, so the latest toast stays null after the reset.
        assertNull(fromWeChat(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_OK));
    }

    @Test
    public void weChatShareOfAPageThatIsNoImageStillAnswersThePage() throws Exception {
        Object bridge = shadowOf(web()).getJavascriptInterface("JSBridgeModule");
        // shareWeChat is called with type 0 and an image URL that points at an HTML page. The page
        // must still get its 'wx' callback, with an empty result.
        bridge.getClass().getMethod("postMessage", String.class, String.class, String.class).invoke(bridge, "shareWeChat",
                "{\"shareType\":0,\"title\":\"t\",\"imageUrl\":\"" + base() + "/apps/hr/index.html\"}", "wx");
        waitFor(() -> "JSInterface.callBack('wx',)".equals(shadowOf(web()).getLastEvaluatedJavascript()));
    }

    // ---- helpers ----

    private static String base() {
        // The loopback base of the test server, without the /mobile path.
        return "http://127.0.0.1:" + SERVER.port();
    }

    /** What WeChat does: sends its response to <package>.wxapi.WXEntryActivity; returns the toast. */
    private String fromWeChat(BaseResp resp, int errCode) throws Exception {
        // The response goes into a Bundle through its own toBundle, plus the token key;
        // MMessageActV2.send then starts the entry activity for this package.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(context(), args));
        // Cleared before the entry screen runs, so the returned toast comes from that screen
        // alone, or is null when it shows none.
        ShadowToast.reset();
        // send starts the activity through the Application, so the request is taken from the
        // Application's shadow, built, and checked to have finished.
        assertTrue(build(shadowOf((Application) context()).getNextStartedActivity()).isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page calls mobiledemo.<method>(arg); the camera app answers; returns the photo screen. */
    private Activity startCamera(String method, String arg, int shotResult) throws Exception {
        // Calls the page's bridge method by reflection, as the page's script would.
        Object bridge = shadowOf(web()).getJavascriptInterface("mobiledemo");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        // The bridge starts the camera screen for a result, and the camera screen then starts the
        // capture intent.
        cameraReq = shadowOf(page).getNextStartedActivityForResult();
        camera = build(cameraReq.intent);
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // On a cancelled shot nothing is written and no photo screen follows, hence the null
        // return.
        if (shotResult != Activity.RESULT_OK) {
            shadowOf(camera).receiveResult(capture.intent, shotResult, null);
            return null;
        }
        // The shot must be written before the result arrives, since the camera screen reads the
        // file when it gets RESULT_OK.
        writeShot(capture.intent);
        shadowOf(camera).receiveResult(capture.intent, shotResult, null);
        photoReq = shadowOf(camera).getNextStartedActivityForResult();
        return build(photoReq.intent);
    }

    /** Results go back from the photo screen to the camera and on to the page. */
    private void endCamera(Activity photo) {
        if (photo != null) {
            // The photo screen's result goes to the camera screen first, so the camera screen has
            // its own result to pass on to the page.
            back(camera, photoReq.intent, photo);
        }
        back(page, cameraReq.intent, camera);
    }

    private WebView web() {
        return page.findViewById(R.id.hcmWebView);
    }

    private String lastJs() {
        // The bridge answers by loading javascript: URLs, so the last loaded URL is the last
        // callback.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static Activity build(Intent intent) throws Exception {
        // Builds whatever class the intent names and runs it through Robolectric's full setup into
        // the resumed, visible state.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void back(Activity parent, Intent request, Activity child) {
        // A child that is still running has no final result, so the hand-off requires it to have
        // finished.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * The camera app writes its shot where EXTRA_OUTPUT points: blue sky over green ground, its
     * pixels turned back by shotDegree, which its EXIF orientation then asks for.
     */
    private void writeShot(Intent capture) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target must come from the picker's own FileProvider authority.
        assertEquals(context().getPackageName() + ".photopicker.util.PhotoFileProvider", out.getAuthority());
        Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        Canvas sky = new Canvas(shot);
        // The top half is blue and the bottom half green: rows 0 to 319 are sky in the 480 by 640
        // upright picture.
        sky.clipRect(0, 0, 480, 320);
        sky.drawColor(Color.BLUE);
        Matrix turn = new Matrix();
        // Turning by -shotDegree stores the picture turned away from upright. For 90 the stored
        // image is 640 by 480, and the EXIF ROTATE_90 tag asks a reader to turn it upright again.
        turn.postRotate(-shotDegree);
        shot = Bitmap.createBitmap(shot, 0, 0, 480, 640, turn, true);
        try (OutputStream o = context().getContentResolver().openOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        if (shotDegree != 0) {
            // EXIF is written to the file directly. The path assumes the provider maps the Uri's
            // last segment into the app's external Pictures folder.
            ExifInterface exif = new ExifInterface(new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    out.getLastPathSegment()).getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(
                    shotDegree == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                            : shotDegree == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : ExifInterface.ORIENTATION_ROTATE_270));
            exif.saveAttributes();
        }
    }

    /** Sky above ground, between the watermark bands. */
    private static void assertUpright(Bitmap b) {
        // Checks two points a quarter of the height apart, around the centre. On a 640-high image
        // d is 80, so y 240 must be blue sky and y 400 green ground. Points near the middle stay
        // clear of the bands.
        int x = b.getWidth() / 2, y = b.getHeight() / 2, d = b.getHeight() / 8;
        assertTrue(Color.blue(b.getPixel(x, y - d)) > 200 && Color.green(b.getPixel(x, y - d)) < 80);
        assertTrue(Color.green(b.getPixel(x, y + d)) > 200 && Color.blue(b.getPixel(x, y + d)) < 80);
    }

    private static BackendServer.StoredFile newUpload(Set<String> before) {
        Set<String> ids = new HashSet<>(SERVER.uploads().keySet());
        ids.removeAll(before);
        // Exactly one new id is allowed, so a second upload, or none, fails here.
        assertEquals(1, ids.size());
        return SERVER.uploads().get(ids.iterator().next());
    }

    private static void pickerButton(Host host, int size, int button) {
        // Reset to an empty list, so a later null can only come from the picker's callback.
        host.picked = new ArrayList<>();
        PhotoPicker.get().size(size).callback(list -> host.picked = list).show(host);
        // Idling lets the dialog fragment attach before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        host.getFragmentManager().findFragmentByTag("PhotoPickerDialog").getView().findViewById(button).performClick();
    }

    /** A green image file, or the QR code of text drawn with zxing (name "qr"). */
    private File image(String name, String text) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int i = 0; i < 240 * 240; i++) {
                // Walks the 240 by 240 pixels row by row: index i maps to x = i % 240 and y = i /
                // 240, so i = 241 is (1,1). Set modules become black and the rest white.
                bmp.setPixel(i % 240, i / 240, m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE);
            }
        }
        // nanoTime keeps repeated names such as qr distinct within one test.
        File f = new File(context().getExternalFilesDir(null), name + System.nanoTime() + ".png");
        try (OutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private Uri insertImage(File f, String bucketId, String bucket) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // Goes through the Media provider, so the returned Uri ends with the row's 1-based id.
        return context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private <T extends Activity> T scanner(Class<T> cls) {
        // The scanners get the token through the intent extra.
        return open(cls, new Intent(context(), cls).putExtra("token", token));
    }

    /** The gallery hands back the picked image's content Uri. */
    private void pickImage(Activity scan, File image) {
        scan.findViewById(R.id.button).performClick();
        IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        // The picked image becomes a new media row in a Download bucket, and its content Uri is
        // returned as a gallery would.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(insertImage(image, "b9", "Download")));
    }

    /** The live scanner decodes a code and calls the callback the screen gave it. */
    private static void scanWithCamera(Activity scan, String text) throws Exception {
        // The screen's private callback field is read by reflection and called as the scanner
        // library would call it on a decode.
        Field f = scan.getClass().getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(scan)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static String cloudCode(String id) {
        // Builds the cloud code as Base64 of a JSON object; for id M1001 that is the encoding of
        // {"nId":"M1001","type":"meeting"}.
        String json = "{\"nId\":\"" + id + "\",\"type\":\"meeting\"}";
        return java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void press(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's dismissal and any follow-up, such as the scanner finishing, run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog waitDialog(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Accepts only a dialog that differs from previous, is not a progress dialog and is
            // showing. The caller passes the dialog it already saw, so a repeated answer finds the
            // new one.
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A host screen that forwards results to the picker and the choosers, as the web screens do. */
    public static class Host extends Activity {
        List<Photo> picked;
        /**
         * Starts non-null, so a null after a cancelled chooser shows that the callback ran.
         */
        String chosen = "";

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Each result is passed to all three handlers in turn, whatever its request code.
            PhotoPicker.handleResult(requestCode, resultCode, data);
            FileChooser.handleResult(this, requestCode, resultCode, data);
            FileChooserPdf.handleResult(this, requestCode, resultCode, data);
        }
    }

    /** The device's media store: rows the test inserts, files read from their _data path. */
    public static class Media extends ContentProvider {
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy, so later changes to the caller's values don't alter the row.
            ROWS.add(new ContentValues(values));
            // Ids are 1-based list positions: the first insert gets id 1, which query and openFile
            // map back to index 0.
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String last = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                // A numeric last segment selects the single row with that id; any other Uri, such
                // as the collection itself, lists every row. For example, .../media/2 returns only
                // the second inserted row.
                if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
                    Object[] row = new Object[projection.length];
                    for (int j = 0; j < projection.length; j++) {
                        // _ID is computed from the position; other columns come from the stored
                        // values and are null when absent.
                        row[j] = projection[j].equals(MediaStore.Images.Media._ID) ? i + 1 : ROWS.get(i).get(projection[j]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens, read-only, the file named in the row's _data column.
            return ParcelFileDescriptor.open(new File(ROWS.get((int) ContentUris.parseId(uri) - 1)
                    .getAsString(MediaStore.Images.Media.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
