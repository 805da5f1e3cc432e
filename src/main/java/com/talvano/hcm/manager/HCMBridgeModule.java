/*
 * Exposes native actions to pages running in a WebView. Each public method that takes a params
 * string and a Call parses the params JSON with fastjson. It then shares to WeChat, downloads and
 * opens a file, picks or shoots media, saves an image, opens a page or starts and stops a service.
 * Picker results go to the private upload methods. These post multipart requests through the
 * Retrofit API service on an IO thread and answer the page on the main thread with the serialized
 * BasicResponse, or with a built error response carrying code 1. The upload path casts the
 * activity to BaseActivity, so hosting activities that upload must extend it.
 */
package com.talvano.hcm.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.activity.HcmWebViewForNormal;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.base.C;
import com.talvano.hcm.base.JSBridgeModule;
import com.talvano.hcm.bean.DownloadFileBean;
import com.talvano.hcm.bean.JSShareBean;
import com.talvano.hcm.bean.SelectImageConfig;
import com.talvano.hcm.bean.UploadBean;
import com.talvano.hcm.camera.ToastUtil;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.service.XmPlayerService;
import com.talvano.hcm.utils.GlideEngine;
import com.talvano.hcm.utils.ImageSaveUtil;
import com.talvano.hcm.utils.Util;
import com.talvano.hcm.utils.fileOpen.FileOpen;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loading.dialog.AndroidLoadingDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HCMBridgeModule extends JSBridgeModule {

    /**
     * Constructor for the platform WebView; unlike the X5 constructor below, it prepares no
     * directories.
     */
    public HCMBridgeModule(Activity activity, WebView mWebView){
        super(activity,mWebView);
    }
    /**
     * Created once, when the class loads, and bound to the Looper of the loading thread; only
     * openGallery uses it, to delay the multi-file upload.
     */
    private static  Handler handler;
    static {
        handler = new Handler();
    }
    /**
     * Constructor for the Tencent X5 WebView. It also makes sure a TbsReaderTemp directory exists
     * under C.BasePath; mkdir creates only the last segment, so BasePath must already exist, and a
     * failed mkdir is ignored.
     */
    public HCMBridgeModule(Activity activity, com.tencent.smtt.sdk.WebView mWebView) {
        super(activity, mWebView);
        String tbsReaderTempPath = C.BasePath + "/TbsReaderTemp";
        File fileDownload = new File(tbsReaderTempPath);
        if (!fileDownload.exists()) {
            fileDownload.mkdir();
        }
    }

    /**
     * Closes the hosting activity, and with it the page; nothing is sent back to the page.
     */
    public void goBack() {
        Logger.e("goBack返回了111");
        activity.finish();
    }


    /**
     * A null bean from empty or unparsable params returns at once, without a dialog or a callback.
     * The rest runs on a new thread because the image URL is fetched with blocking stream I/O.
     * Share type 0 sends an image, or a web page with a thumbnail when a title is given. Type 1
     * sends a web page without a thumbnail. Any other type sends a message with no media object;
     * the bean's type field selects the WeChat scene.
     */
    public void shareWeChat(String params, JSBridgeModule.Call call) {
        JSShareBean jsShareBean = JSON.parseObject(params, JSShareBean.class);
        if (jsShareBean==null){
            return;
        }
        AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        dialog.show(activity.getFragmentManager(),"AndroidLoadingDialog");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage msg = new WXMediaMessage();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                Bitmap webpageBmp = null;
                // If the download or decoding fails, the IOException is only printed, so thumbData
                // stays unset and webpageBmp stays null for the image object below.
                if (jsShareBean.getShareType() == 0) {
                    try {
                        webpageBmp = BitmapFactory.decodeStream(new URL(jsShareBean.getImageUrl()).openStream());
                        if (webpageBmp == null) {
                            throw new IOException("not an image: " + jsShareBean.getImageUrl());
                        }
                        Bitmap thumbBmp = null;
                        // With no title the image itself is shared, so its thumbnail is 120x150.
                        // With a title a 120x120 square thumbnail goes with the web page.
                        if (jsShareBean.getTitle().equals("")) {
                            thumbBmp = Bitmap.createScaledBitmap(webpageBmp, 120, 150, true);
                        } else {
                            thumbBmp = Bitmap.createScaledBitmap(webpageBmp, 120, 120, true);

                        }
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);// 设置缩略图
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The image object is set first and then replaced by a web page object when a
                    // title exists; in that case the downloaded bitmap serves only as the
                    // thumbnail.
                    WXImageObject imageObject = new WXImageObject(webpageBmp);
                    msg.mediaObject = imageObject;
                    if (!jsShareBean.getTitle().equals("")) {// 有标题时改为分享网页
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = jsShareBean.getWebpageUrl();
                        msg.mediaObject = webpage;
                        msg.title = jsShareBean.getTitle();
                        msg.description = jsShareBean.getDescription();
                    }
                    // 构造一个Req
                    req.transaction = buildTransaction("img");
                } else if (jsShareBean.getShareType() == 1) {
                    // 初始化一个WXWebpageObject，填写url
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = jsShareBean.getWebpageUrl();
                    msg.title = jsShareBean.getTitle();
                    msg.description = jsShareBean.getDescription();
                    msg.mediaObject = webpage;
                    req.transaction = buildTransaction("webpage");
                }
                // Attached after either branch, so both share types end in the same send path.
                req.message = msg;
                req.userOpenId = "YOUR_WECHAT_APP_ID";
                req.scene = jsShareBean.getType();
                // Uses the application's shared WeChat API instance; the boolean result of sendReq
                // is not checked.
                HCMMainApplication.getInstance().api.sendReq(req);
                // The bitmap is recycled only after the request has been handed over, because the
                // message objects were built from it.
                if (webpageBmp != null) {
                    // 释放内存
                    webpageBmp.recycle();
                }
                // The dialog closes and the page is called back even when the image could not be
                // loaded or sendReq failed.
                dialog.dismiss();
                call.CallBack();
            }
        }).start();

    }

    /**
     * A null type gives just the millisecond timestamp. Otherwise the type is prefixed to it:
     * "img" becomes "img" followed by the current milliseconds, so ids differ between calls made
     * at different milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Downloads fileUrl to C.outPath plus the text after the URL's last '/', then opens the file.
     * For example, ".../docs/report.pdf" is saved as outPath + "report.pdf"; any query string
     * stays in the name, and URLs that end in the same name overwrite each other. The Call is
     * never invoked, so the page learns nothing of success or failure.
     */
    public void openFile(String params, JSBridgeModule.Call call) {
        DownloadFileBean downloadFileBean = JSON.parseObject(params, DownloadFileBean.class);

        AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        dialog.show(activity.getFragmentManager(),"AndroidLoadingDialog");
        FileDownloader.getImpl().create(downloadFileBean.getFileUrl()).setPath(C.outPath + new File(downloadFileBean.getFileUrl()).getName()).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Posted to the UI thread so that dismissing the dialog and launching the viewer
                // happen there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("OpenMode", "Normal");// 打开模式
                        bundle.putBoolean("EnterReviseMode", true);
                        bundle.putBoolean("SendCloseBroad", true);// 关闭时是否发送广播
                        bundle.putBoolean("SendSaveBroad", true);// 保存时是否发送广播
                        bundle.putBoolean("HomeKeyDown", true); // 是否监听Home键
                        bundle.putBoolean("BackKeyDown", true); // 是否监听返回键
                        bundle.putBoolean("SavePath", true); // 是否保存上次浏览文档位置
                        bundle.putString("ThirdPackage", "cn.wps.moffice_eng");
                        // task.getPath() is the target path set with setPath above.
                        FileOpen.openFile(activity, new File(task.getPath()));
                    }
                });

            }



            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            // On failure the dialog closes and a short toast is shown; the page is not told.
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.showShortToast(activity, "下载文件失败");
                    }
                });
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

            }
        }).start();
    }

    /**
     * A null config, such as from empty params, means single image selection with the picker's
     * defaults. video == 1 switches to videos, but that branch is only reachable with a non-null
     * config. A count of 1 or less picks selection mode 1 (single); anything larger picks mode 2
     * (multiple).
     */
    public void openGallery(String params, JSBridgeModule.Call call){
        SelectImageConfig config = JSON.parseObject(params,SelectImageConfig.class);
        PictureSelectionModel model ;
        // 选择模式：1 单选，2 多选
        if (config != null && config.getVideo() == 1){
            model = PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()).selectionMode(config.getCount()<=1?1: 2);
        }else {
            model = PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).selectionMode(config == null || config.getCount()<=1? 1
                    : 2);
        }
        // Crop, compression and crop size apply only when params were given and parsed. A max
        // selection count is set only for multi-select, so for example count 3 gives mode 2 with
        // at most 3 items.
        if (!TextUtils.isEmpty(params)&&config!=null){
            model = model.isEnableCrop(config.getCrop()==1).minimumCompressSize(config.getCompressSize())
                    .cropImageWideHigh(config.getWidth(),config.getHeight());
            if (config.getCount()>1){
                model = model.maxSelectNum(config.getCount());
            }
        }
         model.imageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
             @Override
             public void onResult(List<LocalMedia> result) {
                 // An empty result does nothing, and onCancel is empty, so the page gets no
                 // callback when the user picks nothing.
                 if (result.size()>0){
                     final List<File> files = new ArrayList<>();
                     for (LocalMedia media:result){
                         // On API 29 and up the picker's copied path from getAndroidQToPath is
                         // used. Below that, the cropped path is used when the item was cropped,
                         // otherwise the original path.
                         if (Build.VERSION.SDK_INT >= 29) {
                             files.add(new File(media.getAndroidQToPath()));
                         }else {
                             if (media.isCut()){
                                 files.add(new File(media.getCutPath()));
                             }else {
                                 files.add(new File(media.getPath()));
                             }
                         }

                     }
                     // The upload starts 300 ms later on the static handler. A null config passes
                     // video 0, so the files are sent as images.
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             uploadFiles(files,call,config == null ? 0 : config.getVideo());
                         }
                     },300);

                 }
             }

             @Override
             public void onCancel() {

             }
         });
    }

    /**
     * The camera always shoots images, and only the first result is uploaded, as a single file.
     * Crop and compression settings follow the same rule as in openGallery.
     */
    public void openCamera(String params,JSBridgeModule.Call call){
        SelectImageConfig config = JSON.parseObject(params,SelectImageConfig.class);
        PictureSelectionModel model= PictureSelector.create(activity).openCamera(PictureMimeType.ofImage());
        if (!TextUtils.isEmpty(params)&&config!=null){
            model = model.isEnableCrop(config.getCrop()==1).minimumCompressSize(config.getCompressSize())
                    .cropImageWideHigh(config.getWidth(),config.getHeight());
        }
        model.imageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (result.size()>0) {
                    LocalMedia media = result.get(0);
                    //upload
                    File file = null;
                    if (Build.VERSION.SDK_INT >= 29) {
                        file = new File(media.getAndroidQToPath());
                    }else {
                        if (media.isCut()){
                            file = new File(media.getCutPath());
                        }else {
                            file = new File(media.getPath());
                        }
                    }
                    // Unlike openGallery, there is no delay and the single-file endpoint is used.
                    uploadFile(file,call);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /*
    单文件上传
     */
    private void uploadFile(File file,Call resultCall){
        // The whole file is sent as one part named "file" with the generic multipart/form-data
        // media type, whatever the file holds.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // Needed for the lifecycle binding and the progress bar; a host activity that is not a
        // BaseActivity throws ClassCastException here.
        BaseActivity baseActivity = (BaseActivity)activity;
        // bindToLifecycle ties the request to the activity's lifecycle, and the progress bar is
        // shown while it runs. The network call runs on the IO scheduler, and the callbacks run on
        // the main thread.
        RetrofitHelper.getApiService().commonUpload(part)
                .compose(baseActivity.bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(baseActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<UploadBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<UploadBean> data) {
                        // With a null Call the server response is dropped.
                        if (resultCall!=null){
                            resultCall.CallBack(JSON.toJSONString(data));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (resultCall!=null) {
                            // The failure is reported in the same JSON shape as a success, with
                            // code 1 and the exception's message, so the page can handle both
                            // alike.
                            BasicResponse<UploadBean> basicResponse = new BasicResponse<>();
                            basicResponse.setMsg(e.getLocalizedMessage());
                            basicResponse.setCode(1);
                            resultCall.CallBack(JSON.toJSONString(basicResponse));
                        }
                    }
                });
    }

    /*
   多文件上传
    */
    private void uploadFiles(List<File> files,Call resultCall,int video){
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (File file:files){
            if (video ==1){
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/*"), file));
            }else {
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        BaseActivity baseActivity = (BaseActivity)activity;
        // The form is built only to get its list of parts, because the API method takes the parts,
        // not the body.
        List<MultipartBody.Part> parts = builder.build().parts();
        RetrofitHelper.getApiService().commonUploadFiles(parts)
                .compose(baseActivity.bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(baseActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<List<UploadBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<UploadBean>> data) {
                        if (resultCall!=null){
                            resultCall.CallBack(JSON.toJSONString(data));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (resultCall!=null) {
                            BasicResponse<List<UploadBean>> basicResponse = new BasicResponse<>();
                            basicResponse.setMsg(e.getLocalizedMessage());
                            basicResponse.setCode(1);
                            resultCall.CallBack(JSON.toJSONString(basicResponse));
                        }
                    }
                });
    }

    /**
     * 根据Uri获取文件名
     */
    public static String getFileRealNameFromUri(Context context, Uri fileUri) {
        // Returns null for a null context or Uri, or when no DocumentFile can be made for the Uri;
        // otherwise the document's display name, which can itself be null.
        if (context == null || fileUri == null) return null;
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
        if (documentFile == null) return null;
        return documentFile.getName();
    }


    /**
     * Reads "url" from params and has Glide load it as a bitmap. On success the image is saved to
     * the album as JPEG at quality 100 and a toast confirms it; on failure a toast reports a
     * network problem. The Call is never invoked.
     */
    public void saveImageToGallery(String params, JSBridgeModule.Call call) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params);
        String imageUrl = jsonObject.getString("url");
        AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        dialog.show(activity.getFragmentManager(),"AndroidLoadingDialog");
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // 下载完毕 保存图片到相册
                        dialog.dismiss();
                        ImageSaveUtil.saveAlbum(activity, resource, Bitmap.CompressFormat.JPEG, 100, true);
                        Toast.makeText(activity, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        dialog.dismiss();
                        Toast.makeText(activity, "图片下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Always replies with the character '0' and does not read params.
     */
    public void getStatusBarHeight(String params, Call call) {
        call.CallBack('0');
    }

    /**
     * Opens the given url in HcmWebViewForNormal with canGoBack set to true; nothing is sent back
     * through the Call.
     */
    public void openWebViewPage(String params, Call call) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params);
        String webViewUrl = jsonObject.getString("url");
        Log.d("微信支付地址",webViewUrl);
        Intent intent = new Intent();
        intent.setClass(activity, HcmWebViewForNormal.class);
        intent.putExtra("url", webViewUrl);
        intent.putExtra("canGoBack",true);
        activity.startActivity(intent);
    }

    /**
     * Clears XmPlayerService.isStop before starting the service. On Android O and up it has to use
     * startForegroundService, which requires the service to call startForeground shortly after it
     * starts.
     */
    public void startService(String params, Call call) {
        XmPlayerService.isStop = false;
        Intent intent = new Intent(activity, XmPlayerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /**
     * Sets isStop before asking the system to stop the service; any exception is printed and
     * swallowed.
     */
    public void stopService(String params, Call call) {
        try {
            XmPlayerService.isStop = true;
            Intent intent = new Intent(activity, XmPlayerService.class);
            activity.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a parameter map with the local flag and a menuData JSON string that holds the app's
     * package name, then asks QbSdk for the Mini QB version for this context.
     */
    public void openFileReader(Context context, String pathName) {
        HashMap<String, String> params = new HashMap<>();
        // 打开本地文件
        params.put("local", "true");

        // 构造参数信息
        JSONObject jsonParam = new JSONObject();

        // 指定应用的包名
        try {
            jsonParam.put("pkgName", context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将json数据放入参数中

        params.put("menuData", jsonParam.toString());

        QbSdk.getMiniQBVersion(context);
    }
}
