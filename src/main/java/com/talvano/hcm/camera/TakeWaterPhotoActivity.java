/*
 * Shows a just-captured photo with a time, date, location and name overlay, then bakes that
 * overlay into the image file and uploads it as a form post. Startup reads the intent extras,
 * decodes and rotates the image at `path`, and fills two single-page ViewPagers with the overlay
 * text. On confirm, the whole `rl_water` layout is rendered to a bitmap and written back over
 * `path`. The file bytes are then sent by FeedTask or FeedHttpTask, chosen by the stored
 * "ischecked" flag. A JSON reply with success true ends the activity with RESULT_OK and a "fileId"
 * extra; any other reply shows a toast and leaves the screen open.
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
import android.view.View.OnClickListener;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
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

public class TakeWaterPhotoActivity extends Activity implements OnClickListener{

	private String path = "";
	private ImageView mImageView;
	private int screenWidth;
	private int screenHeight;
	private ViewPager mViewPagerUp,mViewPagerDown;
	
	private int cameraPosition;
	
	/**
	 * Degrees applied in rotateImageView; it stays 90 unless cameraPosition is 0, which switches
	 * it to -90.
	 */
	private int rotation = 90;
	
	private TextView mCancel;
	private TextView mSure;
	
	private List<View> viewups=new ArrayList<View>();
	private List<View> viewdowns=new ArrayList<View>();
	private RelativeLayout mWaterPhoto;
	
	private PopupWindow popWindow;
	private ImageView v2_img_icon;
	
	private SharedPreferences loginSharedPreferences;
	private boolean safeBtnIsChecked = false;  // 是否可以切换为https
	private String uploadUrl;
	private String id;
	private String location;
	private String longitude, latitude;
	private String empName;
	private String time,date;
	
	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0 so the first confirm on a
	 * new screen is never treated as a repeat.
	 */
	private static long lastClickTime;
	private String deviceToken;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterphoto);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		Intent intent=getIntent();
		empName = intent.getStringExtra("empName");
		location = intent.getStringExtra("location");
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		uploadUrl = intent.getStringExtra("uploadUrl");	// 上传的url
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		
		id = intent.getStringExtra("id");
		deviceToken = intent.getStringExtra("deviceToken");
		
		// Zeroing here makes the first isFastClick call see a gap of the full current time, far
		// above 50000, so that click goes through.
		lastClickTime = 0;
		
		// findView must run before init, because init dereferences mImageView, mCancel, mSure and
		// the pagers.
		findView();
		init();
	}
	
	
	private void findView(){
		mImageView = findViewById(R.id.water_photo);
		mViewPagerUp = findViewById(R.id.viewPagerup);
		mViewPagerDown = findViewById(R.id.viewPagerdown);
		
		mCancel = findViewById(R.id.cancle);
		mSure = findViewById(R.id.sure);
		mWaterPhoto = findViewById(R.id.rl_water);
		
	}
	
	
	
	// 初始化
	private void init(){
		Intent intent=getIntent();
		// Defaults to 1 when the extra is absent, which keeps the +90 rotation; only 0 selects
		// -90.
		cameraPosition = intent.getIntExtra("cameraPosition", 1);
		path = intent.getStringExtra("path");
		// 获取图片，并且设置图片旋转，加载到比例大小。
		Bitmap bitmap = ImageTools.decodeBitmap(path, screenWidth,screenHeight);
		rotateImageView(bitmap);
		
		mCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFastClick()){
					return;
				}
				// Captures the layout as drawn, so the image plus both overlay pagers become one
				// bitmap before it overwrites the original file at path.
				Bitmap bitmap=getScreenShot(mWaterPhoto);
				// Upload starts only when saveBitmap returns 1; for any other value the click does
				// nothing and, because isFastClick already recorded it, a retry is ignored for the
				// next 50 seconds.
				if(ImageTools.saveBitmap(path, bitmap)==1)//已经写入图片
				{	
					String photo = null;
					try {
						byte[] buffer = readFile(new File(path));
						// ISO-8859-1 maps each byte 0..255 to the char with the same code, so no
						// byte is lost; for example byte 0xE9 becomes U+00E9, which the utf-8 form
						// entity then sends as %C3%A9.
						photo = new String(buffer,"ISO-8859-1");
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					 // The same "setService" preferences decide the transport here and supply the
					 // port inside FeedTask.
					 loginSharedPreferences = SharedPreferencesUtils.getInstance(TakeWaterPhotoActivity.this, "setService", 13);
						
						safeBtnIsChecked = loginSharedPreferences.getBoolean("ischecked", false);
						if(safeBtnIsChecked){ // Https
							// Argument order is fixed by the task: 0 url, 1 restId, 2 longitude, 3
							// latitude, 4 id, 5 address, 6 token, 7 photo; both tasks read them by
							// these indexes.
							new FeedTask().execute(uploadUrl, "saveTakePicture", longitude, latitude, id, location, deviceToken, photo);
						}else{
							new FeedHttpTask().execute(uploadUrl, "saveTakePicture", longitude, latitude, id, location, deviceToken, photo);
						}

				}
			}
		});
		initViewPager();
	}
	
	/**
	 * Copies the whole file into memory in 1024-byte chunks until read returns -1; an empty file
	 * yields an empty array.
	 */
	public static byte[] readFile(File file) throws Exception{ 
			InputStream inStream = new FileInputStream(file);
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    int len = -1;
		    byte[] buffer = new byte[1024];
		    while((len = inStream.read(buffer)) != -1){ 
		    	outStream.write(buffer, 0, len);
		    }
		    inStream.close();
		    return outStream.toByteArray();
	} 


		/**
		 * Each list gets exactly one inflated page, so each pager shows a single
		 * non-swipeable-in-effect page holding the overlay text.
		 */
		void initViewPager(){
			LayoutInflater inflater=LayoutInflater.from(TakeWaterPhotoActivity.this);
			View viewup=inflater.inflate(R.layout.water_camera_page_up, null);
			View viewdown=inflater.inflate(R.layout.water_camera_page_down, null);
			TextView tv_time=viewup.findViewById(R.id.tv_time);
			TextView tv_date = viewup.findViewById(R.id.tv_date);
			tv_time.setText(time);
			tv_date.setText(date);
			TextView tv_location=viewdown.findViewById(R.id.tv_location);
			TextView tv_empname=viewdown.findViewById(R.id.tv_empname);
			tv_location.setText(location);
			tv_empname.setText(empName);
			this.viewups.add(viewup);
			this.viewdowns.add(viewdown);
			
			// The adapters read viewups and viewdowns directly, so the lists must be filled before
			// the adapters are set.
			mViewPagerUp.setAdapter(new MyViewUpPagerAdapter());
			mViewPagerDown.setAdapter(new MyViewDownPagerAdapter());
			
			
		}
		
		//继承PagerAdapter
		private class MyViewUpPagerAdapter extends PagerAdapter{  
	        @Override  
	        public int getCount() {  
	            return viewups.size();  
	        }  
	        @Override  
	        public void destroyItem(ViewGroup container, int position, Object object) {  
	            // Removes the same view instance that instantiateItem added, because the pages are
	            // kept in the list rather than rebuilt.
	            container.removeView(viewups.get(position));  
	        }  
	        @Override  
	        public Object instantiateItem(ViewGroup container, int position) {  
	            container.addView(viewups.get(position));  
	            // Returning the view itself as the page key is what lets isViewFromObject use a
	            // plain identity check.
	            return viewups.get(position);  
	        }  
	          
	        @Override  
	        public boolean isViewFromObject(View view, Object object) {  
	            return view==object;  
	        }  
	           
	    } 
		
		 private class MyViewDownPagerAdapter extends PagerAdapter{  
		        @Override  
		        public int getCount() {  
		            return viewdowns.size();  
		        }  
		        @Override  
		        public void destroyItem(ViewGroup container, int position, Object object) {  
		            // Mirrors the upper adapter: the view from viewdowns at this position is
		            // detached but kept for reuse.
		            container.removeView(viewdowns.get(position));  
		        }  
		        @Override  
		        public Object instantiateItem(ViewGroup container, int position) {  
		            container.addView(viewdowns.get(position));  
		            // The returned key is the page view, matched by identity below.
		            return viewdowns.get(position);  
		        }  
		          
		        @Override  
		        public boolean isViewFromObject(View view, Object object) {  
		            return view==object;  
		        }  
		           
		    } 
		
		
		private void rotateImageView(Bitmap bitmap){

			// Example: front/back choice 0 gives -90 degrees; 1 or the default keeps 90.
			if(cameraPosition==0){
				rotation = -90;
			}
			Bitmap rotatedBitmap=null;
			Matrix matrix=new Matrix();
			matrix.preRotate(rotation);
			// Filter true smooths the rotated pixels; a 90 or -90 turn swaps width and height, so
			// a 4000x3000 input becomes 3000x4000.
			rotatedBitmap=Bitmap.createBitmap(
					bitmap, 
					0, 
					0, 
					bitmap.getWidth(), 
					bitmap.getHeight(),
					matrix,
					true);
			
			mImageView.setImageBitmap(rotatedBitmap);
		}
		
		
		/**
		 * 截屏
		 */
		private Bitmap getScreenShot(RelativeLayout v) {
			// The view must already be laid out; with zero width or height, createBitmap throws
			// instead of returning an image.
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			Bitmap bitmap = Bitmap
					.createBitmap(v.getDrawingCache(),0,0,
							v.getWidth(), v.getHeight());
					// The needed region has been copied into bitmap before the cache is released.
					v.destroyDrawingCache();
			return bitmap;
		}

		@Override
		public void onClick(View v) {
			if (popWindow != null&&popWindow.isShowing()) {
				popWindow.dismiss();
			}
			
			
		}
		public synchronized static boolean isFastClick() {
	        long time = System.currentTimeMillis();
	        // Any click within 50000 ms of the last accepted one counts as fast; e.g. an accepted
	        // click at t and another at t+10000 gives 10000 < 50000, so the second is ignored and
	        // lastClickTime stays t.
	        if (time - lastClickTime < 50000) {
	            return true;
	        }
	        // Only accepted clicks update the timestamp, so ignored clicks do not extend the
	        // 50-second window.
	        lastClickTime = time;
	        return false;
	    }
		
		/**
		 * 发送信息到服务器端打卡。{https 方式}
		 *
		 */
		private class FeedTask extends AsyncTask<String, Void, String>{
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				String url = params[0];
                HttpPost request = new HttpPost(url);
                List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("restId", params[1]));
				nvps.add(new BasicNameValuePair("longitude", params[2])); // 经度
				nvps.add(new BasicNameValuePair("latitude", params[3])); // 维度
	            nvps.add(new BasicNameValuePair("id", params[4]));
	            nvps.add(new BasicNameValuePair("address", params[5])); // 地址
	            nvps.add(new BasicNameValuePair("token", params[6]));
	            nvps.add(new BasicNameValuePair("photo", params[7]));
	          
	            try {
	            	
	            	// Reads the "safe" port string, defaulting to NeuStringPostRequest.PORT; a
	            	// non-numeric value makes parseInt throw, which the final catch turns into a
	            	// failure JSON.
	            	loginSharedPreferences = SharedPreferencesUtils.getInstance(TakeWaterPhotoActivity.this, "setService", 13);
	        		 String port = loginSharedPreferences.getString("safe", NeuStringPostRequest.PORT);
	        		 SchemeRegistry registry = new SchemeRegistry();     
	        		 // Both schemes get the same port, which the client uses when the url itself
	        		 // names no port.
	        		 registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.parseInt(port)));     
	        		 registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),  Integer.parseInt(port)));     
	        		 HttpParams httpParams = new DefaultHttpClient().getParams();     
	        		 // The connection manager and the client share the params taken from a
	        		 // throwaway default client.
	        		 ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);     
	        		
	        		 HttpClient httpsClient = new DefaultHttpClient(manager, httpParams);
	        		 
	            	request.setEntity(new UrlEncodedFormEntity(nvps,"utf-8"));
	            	request.setHeader("Content-Type",
	            			"application/x-www-form-urlencoded;"
	            			+ " charset=utf-8");
	    			// Any status other than 200 is turned into a failure JSON carrying the code,
	    			// so onPostExecute always receives a string from this task.
	    			HttpResponse httpResponse = httpsClient.execute(request);
	    			int status = httpResponse.getStatusLine().getStatusCode();	
	    			if(status==HttpURLConnection.HTTP_OK){
	    				result = EntityUtils.toString(httpResponse.getEntity());
	    			}else{
	    				// Single-quoted JSON; the JSON parser in onPostExecute accepts it, and its
	    				// 'false' string reads as boolean false.
	    				result = "{'success':'false','reason':'code="+status+"'}";
	    			}		
	            }catch (UnsupportedEncodingException e) {
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				} catch (Exception e) {
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				}
	           return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Null can only arrive from FeedHttpTask-style flows; here every path sets
					// result, so this branch is a guard.
					if(result!=null){
						JSONObject json = new JSONObject(result);
						boolean success = json.getBoolean("success");
						// optString yields an empty string when "result" is missing, so the caller
						// may get an empty fileId on success.
						String fileId = json.optString("result");
						if(success){
							Intent intent = new Intent();
							intent.putExtra("fileId", fileId);

							setResult(Activity.RESULT_OK, intent);
							// Ending the activity here hands fileId back to whichever screen
							// started it for a result.
							finish();
							
						}else{
							// getString throws if "reason" is absent, which the catch below only
							// logs, so no toast appears in that case.
							String reason = json.getString("reason");
							Toast.makeText(TakeWaterPhotoActivity.this, reason, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(TakeWaterPhotoActivity.this, "打卡失败，请重试！", Toast.LENGTH_SHORT).show();
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * 上传图片数据{http方式}
		 *
		 */
		private class FeedHttpTask extends AsyncTask<String, Void, String>{
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				String url = params[0];
				HttpPost request = new HttpPost(url);
                List <NameValuePair> nvps = new ArrayList <NameValuePair>();
                
				nvps.add(new BasicNameValuePair("restId", params[1]));
				nvps.add(new BasicNameValuePair("longitude", params[2])); // 经度
				nvps.add(new BasicNameValuePair("latitude", params[3])); // 维度
	            nvps.add(new BasicNameValuePair("id", params[4]));
	            nvps.add(new BasicNameValuePair("address", params[5])); // 地址
	            nvps.add(new BasicNameValuePair("token", params[6]));
	            nvps.add(new BasicNameValuePair("photo", params[7]));
	            
	            try {
	            	// A default client with no custom scheme registry, unlike FeedTask, so only
	            	// the port in the url or the scheme default applies.
	            	HttpClient httpsClient = new DefaultHttpClient();
	            	request.setEntity(new UrlEncodedFormEntity(nvps,"utf-8"));
	            	request.setHeader("Content-Type",
	            			"application/x-www-form-urlencoded;"
	            			+ " charset=utf-8");
	    			HttpResponse httpResponse = httpsClient.execute(request);
	    			int status = httpResponse.getStatusLine().getStatusCode();		
	    			// Unlike FeedTask, a non-200 status leaves result null, which onPostExecute
	    			// reports with the generic retry toast.
	    			if(status==HttpURLConnection.HTTP_OK){
	    				result = EntityUtils.toString(httpResponse.getEntity());
	    			}
	            } catch (UnsupportedEncodingException e) {
					// Exceptions produce the same single-quoted failure JSON as FeedTask, carrying
					// the exception message as reason.
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				} catch (Exception e) {
					result = "{'success':'false','reason':'"+e.getLocalizedMessage()+"'}";
					e.printStackTrace();
				}
	           return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Null here means the server answered with a non-200 status.
					if(result!=null){
						JSONObject json = new JSONObject(result);
						boolean success = json.getBoolean("success");
						String fileId = json.optString("result");
						// Same success path as FeedTask: fileId returned with RESULT_OK and the
						// activity finishes.
						if(success){
							Intent intent = new Intent();
							intent.putExtra("fileId", fileId);

							setResult(Activity.RESULT_OK, intent);
							finish();
							
						}else{
							// A server-provided reason is shown verbatim; if it is missing, the
							// JSONException is only logged.
							String reason = json.getString("reason");
							Toast.makeText(TakeWaterPhotoActivity.this, reason, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(TakeWaterPhotoActivity.this, "打卡失败，请重试！", Toast.LENGTH_SHORT).show();
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
}
