package com.talvano.hcm.camera;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper of the camera screens.
 */
public class ToastUtil {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
