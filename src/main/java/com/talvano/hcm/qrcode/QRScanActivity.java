/*
 * Reads a QR code either live from the camera view or from an image the user picks, and posts the
 * decoded text as the id of a faceSign request. The request carries the token taken from the
 * starting intent. Both paths pause the scanner and end in processResult, which shows either the
 * server's activity name and message or a generic error dialog. Each dialog button, and the exit
 * button, finishes the screen through returnActivity. onCreate binds views and creates the service
 * before decodeSingle arms the camera callback, which uses both.
 */
package com.talvano.hcm.qrcode;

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

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class QRScanActivity extends BaseActivity
{

    @BindView(R.id.content)
    CompoundBarcodeView mBarcodeView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Request code that matches the gallery result in onActivityResult back to the pick started by
     * clientButton.
     */
    private int photoCode = 1023;
    IdeaApiService service;
    String token;

    @OnClick(R.id.button)
    public void clientButton() {
        Intent intentChoosePhoto = new Intent(Intent.ACTION_GET_CONTENT);
        intentChoosePhoto.addCategory(Intent.CATEGORY_OPENABLE);
        intentChoosePhoto.setType("image/*");
        startActivityForResult(intentChoosePhoto, photoCode);
    }

    @OnClick(R.id.btn_exit)
    public void exit() {
        returnActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any non-OK result, returns here before super.onActivityResult is
        // reached.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == photoCode) {
            processQrCode(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void processQrCode(Uri photoUri) {
        ContentResolver resolver = getContentResolver();
        // The camera scanner is paused so it does not deliver a result of its own while the picked
        // image is decoded.
        mBarcodeView.pause();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Decoding runs off the main thread. Try-with-resources closes the stream even
                // when decoding throws.
                try (InputStream imageStream = resolver.openInputStream(photoUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    // The bitmap is flattened into one ARGB int per pixel. For example, a 640x480
                    // image needs an array of 307200 ints.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

                    // HybridBinarizer turns the luminance values into black and white, and
                    // MultiFormatReader then tries its barcode formats on the result.
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

                    Reader reader = new MultiFormatReader();
                    // decode throws NotFoundException when no code is found. That error, and any
                    // read failure, is only printed, so no dialog appears for an image without a
                    // readable code.
                    Result result = reader.decode(binaryBitmap);
                    // This call is made from the background thread. The request switches itself to
                    // the io scheduler and delivers its results on the main thread.
                    processResult(result.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }

    private void processResult(String text) {
        // The decoded text is sent as the single id field. bindToLifecycle ends the subscription
        // with the activity, and ProgressUtils shows a progress bar while the request runs.
        service.faceSign(token, Collections.singletonMap("id", text))
                .compose(this.bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(BasicResponse<Map<String, String>> response) {
                        // A response without data gets the same generic error dialog as a failed
                        // request.
                        if (response.getData() == null) {
                            new AlertDialog.Builder(QRScanActivity.this)
                                    .setTitle("发生错误")
                                    .setMessage("请联系管理员")
                                    .setPositiveButton("好的", (a, b) -> {
                                        returnActivity();
                                    })
                                    .create()
                                    .show();
                        } else {
                            Map<String, String> responseJson = response.getData();
                            // The activityName and message keys of the data map become the
                            // dialog's title and text.
                            new AlertDialog.Builder(QRScanActivity.this)
                                    .setTitle(responseJson.get("activityName"))
                                    .setMessage(responseJson.get("message"))
                                    .setPositiveButton("好的", (a, b) -> {
                                        returnActivity();
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing failures end here; they are logged before the
                        // generic error dialog is shown.
                        Logger.e(e, "QRScan");
                        e.printStackTrace();
                        new AlertDialog.Builder(QRScanActivity.this)
                                .setTitle("发生错误")
                                .setMessage("请联系管理员")
                                .setPositiveButton("好的", (a, b) -> {
                                    returnActivity();
                                })
                                .create()
                                .show();
                    }

                });
    }

    /**
     * Both success and error dialogs finish through here, with RESULT_CANCELED and an empty
     * Intent.
     */
    private void returnActivity() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Camera results arrive here. The preview is paused before the request is sent, matching the
     * gallery path.
     */
    private final BarcodeCallback callback = result -> {
        mBarcodeView.pause();
        processResult(result.getText());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_scan);
        // The token must come in the starting intent, because every faceSign call passes it.
        token = getIntent().getStringExtra("token");
        // ButterKnife.bind must run after setContentView so that mBarcodeView and the button
        // handlers exist before decodeSingle below.
        ButterKnife.bind(this);
        service = RetrofitHelper.getTrainApiService();
        Window window = getWindow();
        // Keeps the screen on while the camera is scanning.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(0xff171717);
        }

        // decodeSingle hands at most one decoded result to the callback.
        mBarcodeView.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released with the activity and restarted in onResume.
        mBarcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }
}
