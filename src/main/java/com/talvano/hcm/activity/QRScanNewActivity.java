/*
 * Sign-in scanner that reads a QR code from the camera or from a picked image. onCreate reads the
 * token, binds views, gets the sign API service, keeps the screen on and starts one camera decode.
 * Either source hands the code text to processResult. processResult Base64-decodes the text,
 * parses it into SigninBean and sends its id and type with the token to signCloud. The reply's
 * message or an error is shown in a dialog whose button closes the screen. The camera is paused in
 * onPause and before each result is handled, and resumed in onResume.
 */
package com.talvano.hcm.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.SigninBean;
import com.talvano.hcm.bean.SigninCloudBean;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.Base64;
import com.talvano.hcm.utils.ToastUtils;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 签到新扫码界面
 */
public class QRScanNewActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.content)
    CompoundBarcodeView mBarcodeView;

    /**
     * Runs once for the single decode started in onCreate. The camera is paused first so no
     * further frames arrive. Only exceptions thrown synchronously by processResult, such as bad
     * Base64 or JSON, reach the toast; network errors go to the observer's onError instead.
     */
    private final BarcodeCallback callback = result -> {
        mBarcodeView.pause();
        try {
            processResult(result.getText());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("未发现二维码");
        }
    };

    IdeaApiService service;

    /**
     * Request code that ties the picker result back to processQrCode in onActivityResult.
     */
    private int photoCode = 1023;

    String token;

    private SigninBean signinBean;

    @OnClick(R.id.button)
    public void clientButton(){
        // Opens the system picker for any openable image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, photoCode);
    }

    @OnClick(R.id.btn_exit)
    public void exit(){returnActivity();}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns here before super is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == photoCode) processQrCode(data.getData());
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pauses the camera, then decodes on a background thread. The path is stream, bitmap, ARGB
     * pixels, luminance, binarizer, reader; a 640x480 image gives a 307200-int pixel array. A
     * non-image file makes decodeStream return null, and no code in the image makes decode throw;
     * both reach the catch, which posts the toast to the UI thread.
     */
    private void processQrCode(Uri imageUri) {
        ContentResolver cr = getContentResolver();
        mBarcodeView.pause();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //获得图片的uri
                try (InputStream imageStream = cr.openInputStream(imageUri)) {
                    //获取图片对应到bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    int width = bitmap.getWidth(), height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader reader = new MultiFormatReader();
                    // Called here on the background thread; observeOn in processResult still
                    // brings the dialogs back to the main thread.
                    processResult(reader.decode(binaryBitmap).getText());
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("未发现二维码");
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    private void processResult(String result) {
        // The QR text must be Base64 of JSON with nId and type. The bytes are read in the platform
        // default charset, and any decode or parse failure throws to the caller's catch.
        String str = new String(Base64.decode(result));
        signinBean = new Gson().fromJson(str, SigninBean.class);
        // LinkedHashMap keeps id before type in insertion order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", signinBean.nId);
        map.put("type", signinBean.type);
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // the dialogs are built.
        service.signCloud(token, map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(QRScanNewActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<SigninCloudBean>() {
                    @Override
                    public void onSuccess(SigninCloudBean response) {

                        // The dialog title is the server's message, and its button closes the
                        // screen.
                        new AlertDialog.Builder(QRScanNewActivity.this)
                                .setTitle(response.getMsg())
                                .setPositiveButton("好的", (dialog, which) -> returnActivity()).create().show();

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e,"QRScan");
                        e.printStackTrace();
                        new AlertDialog.Builder(QRScanNewActivity.this)
                                .setTitle("发生错误")
                                .setMessage("请联系管理员")
                                .setPositiveButton("好的", (dialog, which) -> returnActivity())
                                .create().show();
                    }
                });

    }

    /**
     * Both the success and error dialogs end here, so the caller always receives RESULT_CANCELED.
     */
    private void returnActivity() {
        Intent finishQR = new Intent();
        setResult(RESULT_CANCELED, finishQR);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_scan);
        // If the extra is absent, token is null and is passed as-is to signCloud.
        token = getIntent().getStringExtra("token");
        // Must run before decodeSingle below, which uses mBarcodeView.
        ButterKnife.bind(this);
        service = RetrofitHelper.getSignApiService();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0xFF171717);
        }
        // Delivers one result to callback; the camera gives no further results unless decodeSingle
        // is called again.
        mBarcodeView.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }
}
