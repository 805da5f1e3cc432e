/*
 * Extracts one frame of a remote video as a thumbnail on a worker thread, saves it to a local file
 * at the given size, then broadcasts the caller's intent. loadInBackground turns any exception
 * into null. onPostExecute saves only a non-null frame but sends the broadcast in both cases.
 */
package com.neusoft.saca.cloudpush.sdk.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.neusoft.saca.cloudpush.sdk.util.ImageUtils;

import java.util.HashMap;

/**
 * @ClassName: LoadVideoImageTask.java
 * @Description: 加载视频缩略图，保存后发送广播
 */
public class LoadVideoImageTask extends AsyncTask<Void, Void, Bitmap> {

	private Context context;
	private String remoteUrl;
	private String localFilePath;
    private Intent intent;
    private int width;
    private int height;
    
	public LoadVideoImageTask(Context context, Intent intent, String remoteUrl, 
			String filePath, int width, int height) {
		this.context=context;
		this.localFilePath=filePath;
		this.intent = intent;
		this.width = width;
		this.height = height;
		this.remoteUrl = remoteUrl;
	}
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		// 异步加载 下载完成后，保存到本地文件
		return loadInBackground();
	}

	private Bitmap loadInBackground() {
		// 取视频的一帧作为封面，失败时返回null
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// The frame is read over the network from remoteUrl with an empty header map.
			// localFilePath is only the thumbnail's destination.
			retriever.setDataSource(remoteUrl, new HashMap<String, String>());
			// Calling getFrameAtTime with no time argument lets the retriever choose which frame
			// to return.
			Bitmap frame = retriever.getFrameAtTime();
			retriever.release();
			return frame;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			// Scaling to width and height and writing to localFilePath happen here, on the main
			// thread.
			ImageUtils.saveVideoThumb(result, localFilePath, width, height);
		}
		// Sent even when no thumbnail was saved, so receivers must check that the file exists.
		context.sendBroadcast(intent);
	}

	/**
	 * The cancel and progress overrides only call super. After a cancel, onPostExecute does not
	 * run, so no broadcast is sent.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Bitmap result) {
		super.onCancelled(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
