package com.neusoft.saca.cloudpush.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.saca.cloudpush.sdk.message.MessageType;
import com.neusoft.saca.cloudpush.sdk.util.CommonUtil;
import com.neusoft.saca.cloudpush.sdk.util.FileUtils;
import com.neusoft.saca.cloudpush.sdk.util.MResource;
import com.neusoft.saca.cloudpush.sdk.util.ZipUtil;

import java.io.File;

/**
 * 附件文件时打开附件文件详情
 *
 */
public class ShowDownloadFileActivity extends BaseActivity {

	private static final String TAG = "ShowNormalFileActivity";
	private ProgressBar progressBar;
	/**
	 * Stays NOTIFICATION when the Intent has no messagetype; showFile has no case for
	 * NOTIFICATION, so such a file is never handed to a viewer.
	 */
	private MessageType type = MessageType.NOTIFICATION;
	/**
	 * Set only for a WEBLINK whose localfile is a zip; a non-null value forces the download branch
	 * even when localfile already exists.
	 */
	private String weblocalFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_show_file"));

		progressBar = findViewById(MResource.getIdByName(getApplication(), "id", "progressBar"));
		TextView tv_downloading_msg = findViewById(MResource.getIdByName(getApplication(), "id", "textView"));

		// The launching Intent must carry extras, or getExtras() returns null and these reads
		// throw.
		String remotepath = getIntent().getExtras().getString("remotepath");
		String localfile = getIntent().getExtras().getString("localfile");
		// The int code is turned into a type by MessageType.valueOf; with no extra, NOTIFICATION's
		// own code is used.
		type = MessageType.valueOf(getIntent().getExtras().getInt("messagetype", MessageType.NOTIFICATION.value()));
		switch (type) {
			case FILE:
				tv_downloading_msg.setText(MResource.getIdByName(getApplication(), "string", "downloading_show_file"));
				break;
			case VIDEO:
				tv_downloading_msg.setText(MResource.getIdByName(getApplication(), "string", "downloading_show_video"));
				break;
			case WEBLINK:
				tv_downloading_msg.setText(MResource.getIdByName(getApplication(), "string", "downloading_show_webfile"));
				if(ZipUtil.isZipFile(localfile))
					weblocalFile = getIntent().getExtras().getString("localfile_web");
				break;
			case IMAGE:
				// IMAGE keeps the layout's default message text.
				break;
		}

		// file is null when no localfile was given, so the check below tests localfile before
		// touching file.
		File file = localfile != null ? new File(localfile) : null;
		if (localfile != null && file.exists() && weblocalFile == null) {// 如果本地已存在则直接打开
			showFile(file, localfile, remotepath);
		} else if (MessageType.WEBLINK.equals(type) && CommonUtil.isWeblink(localfile)) {// 打开web页面
			Intent it = new Intent(ShowDownloadFileActivity.this, BrowserWebActivity.class);
			it.putExtra("weburl", localfile);
			startActivity(it);
			finish();
		} else {// 创建下载文件任务，下载文件，结束后打开文件，未下载到则关闭
			// Runs after the download's completion broadcast; if the file still isn't there, the
			// activity finishes instead of waiting on a progress screen.
			download(remotepath, localfile, () -> {
				if (file.exists()) {
					showFile(file, localfile, remotepath);
				} else {
					finish();
				}
			});
		}
	}

	/**
	 * Hands the file to a viewer chosen by type and then finishes; any other type leaves the
	 * activity open.
	 */
	private void showFile(File file, String localfile, String remotepath) {
			switch (type) {
			case FILE:
				FileUtils.openFile(file, this);
				finish();
				break;
			case VIDEO:
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(file), "video/mp4");
				startActivity(it);
				finish();
				break;
			case WEBLINK:
				Intent browserIntent = new Intent(ShowDownloadFileActivity.this, BrowserWebActivity.class);
				browserIntent.putExtra("weburl", "file://" + localfile);
				startActivity(browserIntent);
				finish();
				break;
			case IMAGE:
				// Images go to the pager activity by path, along with remotepath so that activity
				// can download them itself.
				Intent intent = new Intent(this, ShowPhotoViewPagerActivity.class);
				intent.putExtra("localfile", localfile);
				intent.putExtra("remotepath", remotepath);
				startActivity(intent);
				finish();
				break;
			}
	}
}
