/*
 * Same chooser flow as FileChooser, but the ACTION_GET_CONTENT intent asks only for PDF documents.
 * A caller does get(), then callback(), then open(activity). The Activity's onActivityResult
 * passes its arguments to the static handleResult, which resolves the picked Uri to a path through
 * UriUtils, or gives null on cancel or when no Uri is returned. The static instance keeps the
 * callback alive between the two calls and is cleared after handling.
 */
package com.talvano.hcm.wtsoft.photopicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FileChooserPdf {

    /**
     * Request code sent with the chooser intent; a result is delivered only when onActivityResult
     * passes back this value.
     */
    private static final int REQUEST_CODE = 99;

    private Callback callback;

    private static FileChooserPdf instance;

    private FileChooserPdf() {

    }

    public static FileChooserPdf get() {
        if (instance == null) {
            instance = new FileChooserPdf();
        }
        return instance;
    }

    public FileChooserPdf callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");//仅PDF文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 在activity的onActivityResult回调中，调用此方法去处理回调数据(通常用于打开文件后的数据回传)
     *
     * @param context     上下文
     * @param requestCode 请求码，通常在ActivityResult中是固定值
     * @param resultCode  结果码，-1(Activity.RESULT_OK)表示成功；0(Activity.RESULT_CANCELED)表示失败
     * @param data        之前打开操作的返回数据(如选择文件时所返回Uri数据)
     */
    public static void handleResult(Context context, int requestCode, int resultCode, Intent data) {
        // Returns without any callback when no instance exists, such as before get() or after an
        // earlier handleResult has already cleared it.
        if (instance == null) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedFileUri = data.getData();

                if (null == selectedFileUri) {
                    //选取文件失败
                    if (instance.callback != null) {
                        instance.callback.onOver(null);
                    }
                } else {
                    //选取文件成功
                    if (instance.callback != null) {
                        String selectedFilePath = UriUtils.getFilePathByUri(context, selectedFileUri);
                        instance.callback.onOver(selectedFilePath);
                    }
                }
            } else {
                //选取文件失败
                if (instance.callback != null) {
                    instance.callback.onOver(null);
                }
            }
        }
        // Reached whatever the request code, so one handled result resets the chooser and a later
        // pick needs get() and callback() again.
        instance.callback = null;
        instance = null;
    }

    public interface Callback {
        void onOver(String absolutePath);
    }
}
