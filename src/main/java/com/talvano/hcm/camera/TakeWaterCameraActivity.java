package com.talvano.hcm.camera;

import android.app.Activity;

/**
 * 水印拍照 for a form field: the same camera as WaterCameraActivity, but the photo goes to
 * TakeWaterPhotoActivity, whose RESULT_OK carries the uploaded file's "fileId" back to the web screen.
 */
public class TakeWaterCameraActivity extends WaterCameraActivity {

	@Override
	protected Class<? extends Activity> getPhotoActivity() {
		return TakeWaterPhotoActivity.class;
	}
}
