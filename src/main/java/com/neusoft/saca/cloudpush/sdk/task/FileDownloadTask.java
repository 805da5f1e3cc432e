/*
 * Downloads a file from a URL to a local path on an AsyncTask worker thread, then broadcasts the
 * caller's intent on the main thread. doInBackground calls the no-argument downloadFile, which
 * opens a first GET connection only to check for a positive Content-Length. It then calls
 * downloadFile(URL, File), which opens a second connection and streams the body into the file. The
 * same intent is broadcast whether the download succeeds or fails.
 */
package com.neusoft.saca.cloudpush.sdk.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * @ClassName: FileDownloadTask.java
 * @Description: 文件下载类
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean>  {

    private static final String TAG = "FileDownloadTask";
    //30秒
    private static final int CONNECTION_TIME_OUT = 30 * 1000;
    //60秒
    private static final int READ_TIME_OUT = 60 * 1000;

	//默认开启线程数目为1
	private int threadNum = 1;
	
	//已下载的长度
	private int downloadLength = 0;

    private String downloadUrl;
    private String filePath;
    /**
     * May be null, in which case onPostExecute sends nothing.
     */
    private Intent intent;
    private Context context;

    /**
     * <p>Title:FileDownloadTask</p>
     * <p>Description:初始化资源</p>
     * @param context
     * @param intent 下载结束后发送的广播
     * @param downloadUrl
     * @param filePath
     */
    public FileDownloadTask(Context context, Intent intent,  String downloadUrl, String filePath) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.intent = intent;
        this.context = context;
    }

	/**
	 * <p>Title: downloadFile</p>
	 * <p>Description: 下载网络文件到本地</p>
	 * @param: @param url
	 * @param: @param file
	 * @param: @return 
	 * @return: boolean
	 */
	private boolean downloadFile(URL url, File file) {
		// Returns true only if the stream was read to its end and every chunk was written. Any
		// IOException from connecting, reading or writing yields false, and both streams are
		// closed in finally either way.
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;

		// Each read copies at most 1024 bytes, so a 3000-byte body needs at least three reads
		// before read returns -1.
		byte[] buf = new byte[1024];
		URLConnection con = null;
	
		try {
			con = url.openConnection();
			con.setConnectTimeout(CONNECTION_TIME_OUT);
			con.setReadTimeout(READ_TIME_OUT);
			con.setAllowUserInteraction(true);
			// 设置此线程下载的开始位置
			// 使用Java 中的RandomAccessFile 来随机读写文件
	
			bis = new BufferedInputStream(con.getInputStream());
			raf = new RandomAccessFile(file, "rwd");
			// Writing always starts at offset 0 of an emptied file. Mode "rwd" writes each chunk's
			// content to storage synchronously.
			raf.setLength(0);
			raf.seek(0);
			int size = 0;
			while ((size = bis.read(buf, 0, buf.length)) != -1) {
				raf.write(buf, 0, size);
				downloadLength += size;
			}
			Log.d(TAG, "current thread task has finished,all size:" + downloadLength);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;

	}
	
	/**
	 * <p>Title: downloadFile</p>
	 * <p>Description: 下载文件</p>
	 * @param: 
	 * @return: boolean
	 */
	private boolean downloadFile() {
        HttpURLConnection conn = null;
        URL url = null;
        int contentLength = 0;
		try {
			// A malformed downloadUrl throws MalformedURLException here and the method returns
			// false.
			url = new URL(downloadUrl);
			Log.d(TAG, "download file http path:" + downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONNECTION_TIME_OUT);
			conn.setRequestMethod("GET");
			// getContentLength returns -1 when the server sends no length. Responses without a
			// Content-Length header, as well as empty ones, are therefore refused before any file
			// is opened.
			contentLength = conn.getContentLength();
			if (contentLength <= 0) {
				Log.d(TAG, "读取文件失败");
				return false;
			}
			// The probe connection conn is not used for the data. downloadFile(URL, File) opens
			// its own connection to the same URL, so the file is touched only after the length
			// check passes.
			boolean downloaded = downloadFile(url, new File(filePath));
			// Logs the declared size from the header, not the number of bytes actually written.
			Log.d(TAG, " all of downloadSize:" + contentLength);
			return downloaded;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return false;
	}
    
	/** 
     * 在后台线程中下载文件
     */  
    @Override 
    protected Boolean doInBackground(Void... params) {  
        return downloadFile();
    }

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Both branches broadcast the same intent. A receiver cannot tell success from failure by
		// the intent alone and has to inspect the file at filePath.
		if (result) {
			if (intent != null) {
				context.sendBroadcast(intent);
			}
		} else {
			//下载失败时同样发送广播
			if (intent != null) {
				context.sendBroadcast(intent);
			}
		}
	}
}
