package com.talvano.hcm.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.neusoft.saca.cloudpush.sdk.util.ImageUtils;
import com.talvano.hcm.R;

import java.io.File;

/**
 * 打卡拍照: takes the check-in photo with the device camera (ACTION_IMAGE_CAPTURE into a file shared
 * through the photo FileProvider), then hands it with the extras received (date, time, empName,
 * location, longitude, latitude, id, deviceToken, uploadUrl) plus "path" and "cameraPosition" to
 * WaterPhotoActivity. That screen's result is passed back unchanged to the web screen.
 */
public class WaterCameraActivity extends Activity {
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_PHOTO = 2;
	private static final int REQUEST_PERMISSION = 3;

	// 拍照文件的路径
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated while the camera or the photo screen was open: wait for its result.
			path = savedInstanceState.getString("path");
			return;
		}
		// "flag" is false when the web screen could not open the camera.
		if (!getIntent().getBooleanExtra("flag", true)) {
			cancel(getString(R.string.camera_unavailable));
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION);
		} else {
			startCapture();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	/** The confirm-and-upload screen this camera hands its photo to. */
	protected Class<? extends Activity> getPhotoActivity() {
		return WaterPhotoActivity.class;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCapture();
			} else {
				cancel(getString(R.string.camera_unavailable));
			}
		}
	}

	private void startCapture() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		File photoFile = new File(dir, "water_" + System.currentTimeMillis() + ".jpg");
		path = photoFile.getAbsolutePath();
		Uri uri;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			uri = Uri.fromFile(photoFile);
		} else {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".photopicker.util.PhotoFileProvider", photoFile);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			cancel(getString(R.string.camera_no_app));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE) {
			File photoFile = path == null ? null : new File(path);
			if (resultCode == RESULT_OK && photoFile != null && photoFile.length() > 0) {
				Intent intent = new Intent(this, getPhotoActivity());
				intent.putExtras(getIntent());
				intent.putExtra("path", path);
				intent.putExtra("cameraPosition", cameraPosition(path));
				startActivityForResult(intent, REQUEST_PHOTO);
			} else {
				if (photoFile != null) {
					photoFile.delete();
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_PHOTO) {
			// RESULT_OK (with "fileId" for the form photo) or cancelled: handed on as it came.
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * The photo screen turns the shot by 90° for the back camera (1) and by -90° for the front one
	 * (0). A shot whose EXIF says it must be turned by 270° is taken as a front-camera shot; an
	 * upright (0) or upside-down (180) one is first turned here by the rest, so that it ends upright.
	 */
	private int cameraPosition(String path) {
		int degree = ImageUtils.readPictureDegree(path);
		if (degree == 0 || degree == 180) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			Bitmap bitmap = ImageTools.decodeBitmap(path, metrics.widthPixels, metrics.heightPixels);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree - 90);
			ImageTools.saveBitmap(path, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
		return degree == 270 ? 0 : 1;
	}

	private void cancel(String message) {
		ToastUtil.showShortToast(this, message);
		setResult(RESULT_CANCELED);
		finish();
	}
}
