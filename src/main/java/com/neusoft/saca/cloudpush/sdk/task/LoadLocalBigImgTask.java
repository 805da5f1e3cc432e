/*
 * Decodes a local image at a target size off the main thread and hands the result to a photo pager
 * adapter, caching successful decodes by path. onPreExecute shows the progress bar only for
 * rotated images and doInBackground decodes. onPostExecute hides the bar and adds either the
 * decoded bitmap or a placeholder drawable to the adapter.
 */
package com.neusoft.saca.cloudpush.sdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.neusoft.saca.cloudpush.sdk.R;
import com.neusoft.saca.cloudpush.sdk.activity.ShowPhotoViewPagerActivity;
import com.neusoft.saca.cloudpush.sdk.util.ImageCache;
import com.neusoft.saca.cloudpush.sdk.util.ImageUtils;

/**
 * 加载本地大图并缩放，图片有旋转角度时显示进度条
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

	private Context context;
	private ShowPhotoViewPagerActivity.PhotoPagerAdapter pagerAdapter;
	private String path;
	private ProgressBar pb;
	private int width;
	private int height;

	public LoadLocalBigImgTask(Context context, String path,
			ShowPhotoViewPagerActivity.PhotoPagerAdapter pagerAdapter, ProgressBar pb,
			int width, int height) {
		this.context = context;
		this.path = path;
		this.pagerAdapter = pagerAdapter;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the main thread before decoding. A degree of 0 means no rotation, so the bar
		// stays hidden, while a value such as 90 shows it.
		int degree = ImageUtils.readPictureDegree(path);
		if (degree != 0)
			pb.setVisibility(View.VISIBLE);
		else
			pb.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// width and height are passed as the target size. A null return signals failure to
		// onPostExecute.
		return ImageUtils.decodeScaleImage(path, width, height);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		pb.setVisibility(View.INVISIBLE);
		if (bitmap != null) {
			// Only successful decodes are cached under their path; the placeholder drawable below
			// is never stored in the cache.
			ImageCache.getInstance().put(path, bitmap);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.signin_local_gallry);
		}
		// The adapter receives exactly one bitmap per task, so a page is added even when decoding
		// fails.
		pagerAdapter.addBitmap(bitmap);
	}

}
