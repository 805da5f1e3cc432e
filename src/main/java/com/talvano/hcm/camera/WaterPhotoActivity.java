/*
 * Shows a just-taken check-in photo with a time, date, location and name overlay, then uploads a
 * flattened copy of that view. onCreate reads the intent extras, findView binds the views, and
 * init decodes and rotates the image, wires both buttons and fills two single-page ViewPagers with
 * the overlay text. On confirm, the overlay layout is drawn to a bitmap, saved to the same path,
 * read back as bytes and posted by one of two AsyncTasks chosen by a stored preference. A reply
 * whose success flag is true sets RESULT_OK and closes the activity, while a false flag shows its
 * reason in a toast and keeps the screen open.
 */
package com.talvano.hcm.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvano.hcm.R;

import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡拍照界面
 * 
 * */
public class WaterPhotoActivity extends Activity implements android.view.View.OnClickListener {
	/**
	 * Image file path from the intent. It is decoded for display, then reused as the target for
	 * saving the watermarked bitmap and as the file read back for upload.
	 */
	private String path = "";
	private ViewPager mViewPagerUp;
	private ViewPager mViewPagerDown;
	private ImageView mImageView;
	private RelativeLayout mWaterPhoto;
	// 当前是是前置还是后置相机
	private int cameraPosition;
	// 根据cameraPosition来判断是当前是属于哪种相机，如果当前为前置相机，那么其旋转角度为-90，后置为90
	private int rotation = 90;
	/**
	 * Each list holds the one inflated page for its pager. The adapters read their count and views
	 * from these lists, so they must be filled before setAdapter runs.
	 */
	private List<View> viewups = new ArrayList<View>();
	private List<View> viewdowns = new ArrayList<View>();
	// 取消
	private TextView mCancel;
	// 确定
	private TextView mSure;
	// 屏幕宽度
	private int screenWidth;
	// 屏幕高度
	private int screenHeight;
	/**
	 * Overlay text and upload fields, all taken from intent extras in onCreate. Any missing extra
	 * stays null.
	 */
	private String empName;
	private String location;
	private String date;
	private String time;
	private String uploadUrl;
	private String longitude;
	private String latitude;
	private String id;
	/**
	 * Sent to the server as the "token" form field.
	 */
	private String deviceToken;
	// 上一次点击时间
	private static long lastClickTime;
	// 检测是否使用了安全 的检测
	private boolean safeBtnIsChecked = false;
	// 缓存文件的建立
	private SharedPreferences loginSharedPreferences;
	/**
	 * Only dismissed in onClick. It is dismissed only when it is non-null and showing.
	 */
	private PopupWindow popWindow;
	private ImageView v2_img_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterphoto);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen size bounds the decoded bitmap in init, so a large camera file is not loaded at
		// full resolution.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		Intent intent = getIntent();
		empName = intent.getStringExtra("empName");
		location = intent.getStringExtra("location");
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		uploadUrl = intent.getStringExtra("uploadUrl");
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		id = intent.getStringExtra("id");

		deviceToken = intent.getStringExtra("deviceToken");

		// lastClickTime is static and so outlives any single activity. Resetting it here lets the
		// first confirm tap in a new instance pass isFastClick even if a previous instance was
		// tapped less than 50 seconds ago.
		lastClickTime = 0;

		findView();
		init();
	}

	private void findView() {
		mImageView = findViewById(R.id.water_photo);
		mViewPagerUp = findViewById(R.id.viewPagerup);
		mViewPagerDown = findViewById(R.id.viewPagerdown);
		mCancel = findViewById(R.id.cancle);
		mSure = findViewById(R.id.sure);
		mWaterPhoto = findViewById(R.id.rl_water);// 获取水印布局
	}

	private void init() {
		Intent intent = getIntent();
		// 1表示后置,0表示前置,默认后置
		cameraPosition = intent.getIntExtra("cameraPosition", 1);
		path = intent.getStringExtra("path");
		// 获取指定大小的bitmap对象，否则oom
		Bitmap bitmap = ImageTools.decodeBitmap(path, screenWidth, screenHeight);
		// Runs before initViewPager. The image and the overlay pages live inside mWaterPhoto, so
		// both are in place before any screenshot can be taken.
		rotateImageView(bitmap);

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 保存
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 防止快速多次保存水印图片，导致打卡记录次数多于一次
				if (isFastClick()) {
					return;
				}

				// 获得截图
				Bitmap bitmap = getScreenShot(mWaterPhoto);
				// 保存水印图片
				// The upload starts only when saveBitmap returns 1. Any other value makes the tap
				// do nothing beyond starting the 50 second lock.
				if (ImageTools.saveBitmap(path, bitmap) == 1) {

					// If reading the file fails, photo stays null and the upload below still
					// starts with that null value.
					String photo = null;

					try {
						// 将文件转换成二进制
						byte[] photoBytes = readFile(new File(path));
						// 将二进制数组转成ISO-8859-1格式的字符串
						photo = new String(photoBytes, "ISO-8859-1");

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 建立缓存文件，并读取其中的数值
					loginSharedPreferences = SharedPreferencesUtils.getInstance(WaterPhotoActivity.this, "setService", 13);
					// A missing "ischecked" key reads as false, which selects FeedHttpTask with a
					// default client. True selects FeedTask with the stored port.
					safeBtnIsChecked = loginSharedPreferences.getBoolean("ischecked", false);
					// 检测是否使用的是安全的模式
					if (safeBtnIsChecked) {
						// Both tasks read their arguments by position: 0 url, 1 restId, 2
						// longitude, 3 latitude, 4 id, 5 address, 6 token, 7 photo. Reordering
						// this list changes which form field gets which value.
						new FeedTask().execute(uploadUrl, "saveSignInPosition", longitude, latitude, id, location, deviceToken, photo);
					} else {
						new FeedHttpTask().execute(uploadUrl, "saveSignInPosition", longitude, latitude, id, location, deviceToken, photo);
					}

				}
			}
		});

		initViewPager();
	}

	/**
	 * 把文件转换成数组
	 * 
	 * @param file
	 * @return 字符串的字节数组
	 * @throws Exception
	 */
	public static byte[] readFile(File file) throws Exception {
		// Copies the file in chunks of up to 1024 bytes until read returns -1. A 2500-byte file
		// takes reads of 1024, 1024 and 452 bytes. An empty file returns an empty array, and an
		// exception from read skips the close call.
		InputStream inStream = new FileInputStream(file);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// 创建一个Buffer字符串
		byte[] buffer = new byte[1024];
		// 每次读取的字符串长度，如果为-1，代表全部读取完毕
		int len = 0;
		// 使用一个输入流从buffer里把数据读取出来
		while ((len = inStream.read(buffer)) != -1) {
			// 用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
			outStream.write(buffer, 0, len);
		}
		// 关闭输入流
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Inflates one page for each pager, writes the time and date into the upper page and the
	 * location and name into the lower one, then attaches the adapters.
	 */
	void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);

		View viewup = inflater.inflate(R.layout.water_camera_page_up, null);
		View viewdown = inflater.inflate(R.layout.water_camera_page_down, null);

		TextView timetext = viewup.findViewById(R.id.tv_time);
		TextView datetext = viewup.findViewById(R.id.tv_date);
		timetext.setText(time);
		datetext.setText(date);

		TextView locationtext = viewdown.findViewById(R.id.tv_location);
		TextView empnametext = viewdown.findViewById(R.id.tv_empname);

		locationtext.setText(location);
		empnametext.setText(empName);

		viewups.add(viewup);
		viewdowns.add(viewdown);

		mViewPagerUp.setAdapter(new MyViewUpPagerAdapter());
		mViewPagerDown.setAdapter(new MyViewDownPagerAdapter());

	}

	/**
	 * preRotate by ±90 degrees makes createBitmap return a bitmap with its width and height
	 * swapped, so a 1920x1080 decode is shown as 1080x1920. Passing true filters the pixels while
	 * they are resampled.
	 */
	private void rotateImageView(Bitmap bitmap) {

		// Front camera (0) rotates the other way from the back camera, as set in the rotation field.
		if (cameraPosition == 0) {
			rotation = -90;
		}
		// The rotated bitmap is only displayed. The file at path is left as decoded until the
		// screenshot replaces it.
		Matrix matrix = new Matrix();
		matrix.preRotate(rotation);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// ImageView显示最终的图片
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * 截取布局,即各种控件还有照片
	 * 
	 * @param layout
	 * @return
	 */
	private Bitmap getScreenShot(RelativeLayout layout) {

		// 设置是否可以进行绘图缓存
		layout.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		layout.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap b = Bitmap.createBitmap(layout.getDrawingCache(), 0, 0, layout.getWidth(), layout.getHeight());
		// 释放非系统内核所占用的内存,内存不用时一定要回收
		layout.destroyDrawingCache();

		// The region is copied out of the drawing cache before destroyDrawingCache frees it, so
		// the returned bitmap outlives the cache. The layout must already be laid out, because a
		// width or height of zero makes createBitmap throw.
		return b;
	}

	/**
	 * Click handler for the activity itself, which only closes the popup.
	 */
	@Override
	public void onClick(View v) {
		// 如果pop窗口正在显示就让其消失
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}

	}

	private class MyViewUpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewups.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewups.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each pager has one page whose View is created once in initViewPager. The same View
			// instance is added here and removed in destroyItem.
			container.addView(viewups.get(position));
			return viewups.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page View itself as
			// the key object.
			return view == object;
		}
	}

	private class MyViewDownPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewdowns.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewdowns.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Same scheme as the upper adapter: the single prebuilt View is added and returned as
			// its own key.
			container.addView(viewdowns.get(position));
			return viewdowns.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Posts the form with a DefaultHttpClient. Only a 200 reply returns its body. Any other status
	 * returns null, which onPostExecute turns into the retry toast.
	 */
	private class FeedHttpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			HttpPost httpPost = new HttpPost(url);

			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			pairs.add(new BasicNameValuePair("restId", params[1]));
			pairs.add(new BasicNameValuePair("longitude", params[2]));
			pairs.add(new BasicNameValuePair("latitude", params[3]));
			pairs.add(new BasicNameValuePair("id", params[4]));
			pairs.add(new BasicNameValuePair("address", params[5]));
			pairs.add(new BasicNameValuePair("token", params[6]));
			pairs.add(new BasicNameValuePair("photo", params[7]));

			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				HttpResponse httpResponse = httpClient.execute(httpPost);

				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

					return EntityUtils.toString(httpResponse.getEntity());

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Failures return a single-quoted JSON-style string. org.json parses single quotes
				// and turns the string "false" into false for getBoolean, so the reason reaches
				// the toast.
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			} catch (Exception e) {
				e.printStackTrace();
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. If a reply parses but has no "success" or "reason" key, the
			// JSONException is caught and nothing is shown, so the activity stays open with no
			// message.
			try {
				if (result != null) {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {

						Intent intent = new Intent();
						// The empty result Intent tells the calling activity only that the
						// check-in succeeded.
						WaterPhotoActivity.this.setResult(RESULT_OK, intent);
						finish();

					} else {
						String reason = json.getString("reason");
						Toast toast = Toast.makeText(WaterPhotoActivity.this, reason, Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(WaterPhotoActivity.this, "打卡失败，请重试！", Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Like FeedHttpTask, but it builds its client from a SchemeRegistry. It never returns null: a
	 * non-200 status comes back as a failure string such as reason "code=500".
	 */
	private class FeedTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			HttpPost httpPost = new HttpPost(url);

			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			pairs.add(new BasicNameValuePair("restId", params[1]));
			pairs.add(new BasicNameValuePair("longitude", params[2]));
			pairs.add(new BasicNameValuePair("latitude", params[3]));
			pairs.add(new BasicNameValuePair("id", params[4]));
			pairs.add(new BasicNameValuePair("address", params[5]));
			pairs.add(new BasicNameValuePair("token", params[6]));
			pairs.add(new BasicNameValuePair("photo", params[7]));

			try {
				// 读取存储在缓存文件中的端口号
				loginSharedPreferences = SharedPreferencesUtils.getInstance(WaterPhotoActivity.this, "setService", 13);
				// Falls back to NeuStringPostRequest.PORT when no "safe" value is stored. A value
				// that is not a number makes parseInt throw, and the outer catch returns that as a
				// failure reason.
				String port = loginSharedPreferences.getString("safe", NeuStringPostRequest.PORT);

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Both schemes use the same port. A scheme's port is used only when the request
				// URL gives none.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.parseInt(port)));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.parseInt(port)));
				HttpParams httpParams = new DefaultHttpClient().getParams();
				// The connection manager and the client share the same params taken from a
				// throwaway DefaultHttpClient.
				ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
				HttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				HttpResponse httpResponse = httpClient.execute(httpPost);

				StatusLine statusLine = httpResponse.getStatusLine();
				int code = statusLine.getStatusCode();
				if (code == HttpURLConnection.HTTP_OK) {

					return EntityUtils.toString(httpResponse.getEntity());

				} else {
					return "{'success':'false','reason':'code=" + code + "'}";
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			} catch (Exception e) {
				e.printStackTrace();
				return "{'success':'false','reason':'" + e.getLocalizedMessage() + "'}";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {

						Intent intent = new Intent();
						WaterPhotoActivity.this.setResult(RESULT_OK, intent);
						finish();

					} else {
						String reason = json.getString("reason");
						Toast toast = Toast.makeText(WaterPhotoActivity.this, reason, Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(WaterPhotoActivity.this, "打卡失败，请重试！", Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 检测多次快速点击发送按钮的情况,有效的解决了快速点击导致的打卡有多次记录的情况
	 * 
	 * @return
	 */
	public static synchronized boolean isFastClick() {
		// Allows at most one tap through every 50 seconds (50 * 1000 ms). For example, the first
		// tap at time t passes and stores t; a tap at t+10 s is rejected and leaves lastClickTime
		// unchanged; a tap at t+60 s passes. Because the method is static and synchronized, all
		// instances share one timer.
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 50 * 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
