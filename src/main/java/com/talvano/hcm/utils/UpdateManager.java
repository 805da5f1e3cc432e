/*
 * Shows an update popup and, on request, downloads an APK on a background thread and opens it with
 * the package installer. checkUpdateInfoByName builds the popup and wires its buttons. The update
 * button calls startDownload, which runs download off the UI thread and brings progress, success
 * and failure back with runOnUiThread. setAPKUrl must be called before the update button is
 * pressed, or the download stops with a toast.
 */
package com.talvano.hcm.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.talvano.hcm.R;
import com.talvano.hcm.popup.UpDatePopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The "new version" popup (UpDatePopupView): shows the version title and description; "update"
 * downloads the APK set by setAPKUrl, with the progress on the popup's TextThumbSeekBar, then
 * hands it to the package installer; the close button dismisses the popup.
 */
public class UpdateManager {

    /**
     * Twenty seconds, used both for connecting and for each wait on a read.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final Activity activity;
    private String apkUrl;
    private String info;
    private UpDatePopupView popupView;
    private BasePopupView popup;
    /**
     * True from the start of a download until its result reaches the UI thread; taps on update are
     * ignored meanwhile, so only one download thread runs.
     */
    private boolean downloading;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void setAPKUrl(String url, String info) {
        this.apkUrl = url;
        this.info = info;
    }

    /** Shows the popup with the title and, under it, the description (setAPKUrl's when none given). */
    public void checkUpdateInfoByName(String title, String info) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Example: title "v2.1", no info passed and "Fixes" given to setAPKUrl gives
        // "v2.1\nFixes"; with no description at all, only the title is shown.
        String description = TextUtils.isEmpty(info) ? this.info : info;
        String text = TextUtils.isEmpty(description) ? title : title + "\n" + description;
        popupView = new UpDatePopupView(activity, text);
        popupView.setmClick(new UpDatePopupView.ViewClick() {
            @Override
            public void click(View view) {
                if (view.getId() == R.id.iv_update_close) {
                    // popup is assigned below, but clicks can only come after show, so it is set
                    // by then.
                    popup.dismiss();
                } else if (view.getId() == R.id.bt_update && !downloading) {
                    startDownload();
                }
            }
        });
        // A touch outside does not close the popup; it ends only through the close button or when
        // a download finishes or fails.
        popup = new XPopup.Builder(activity).dismissOnTouchOutside(false).asCustom(popupView);
        popup.show();
    }

    private void startDownload() {
        if (TextUtils.isEmpty(apkUrl)) {
            Toast.makeText(activity, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        downloading = true;
        popupView.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // download blocks on the network, so it runs on this thread; the popup and the
                    // installer are only touched through runOnUiThread.
                    final File apk = download();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloading = false;
                            popup.dismiss();
                            install(apk);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloading = false;
                            popup.dismiss();
                            Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private File download() throws IOException {
        // App-specific external downloads dir; it is null when external storage is unavailable,
        // and the internal files dir is used instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // Fixed name, so each download overwrites the previous APK.
        File apk = new File(dir, "hcm_update.apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            // Any status outside 2xx fails: 200 and 206 pass, 304 and 404 throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + apkUrl);
            }
            // -1 when the server sends no length; the bar then stays at 0 until the download ends.
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Long arithmetic keeps done*100 from overflowing; 500,000 of 2,000,000
                        // bytes gives 25.
                        final int progress = (int) (done * 100 / total);
                        // Posts only when the whole percent changes, so roughly a hundred UI
                        // updates at most instead of one per buffer.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupView.setProgress(progress);
                                }
                            });
                        }
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        return apk;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Fails when no activity can handle the intent; the user gets a toast instead of a
            // crash.
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开安装包", Toast.LENGTH_SHORT).show();
        }
    }
}
