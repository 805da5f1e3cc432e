/*
 * Settings screen that also performs logout and cache clearing. init fills and colours the title
 * bar and shows the user name and app version; onClickListen then sends four controls to one
 * onClick switch. That switch closes the screen, opens the gesture-lock create or unlock screen,
 * clears the cache after a confirm dialog, or logs out through doChangeUser. Logout builds the
 * server URL from stored address, port, path and https settings and posts a token update whose
 * reply is ignored. It then resets the saved gesture flag, deletes WebView cache files and
 * cookies, opens the login screen and closes this screen and any live web screen.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.pattern.CreateGesturePasswordActivity;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.talvano.hcm.utils.DataCleanManager;
import com.talvano.hcm.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends Activity implements View.OnClickListener {
	/**
	 * These views are looked up in init and given listeners in onClickListen, so init must run
	 * first.
	 */
	private Button btn_exit;
	private TextView btnLeft;
	private RelativeLayout btnViewLock;
    private RelativeLayout btnDataCleanLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more);

		this.init();
		this.onClickListen();
	}

	/***
	 * 初始化控件
	 */
	private void init() {
		// Only getPackageInfo is checked here. If it throws, everything after the version line is
		// skipped: the title-bar colours and the back-button font are left unset.
		try {
			RelativeLayout relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);
			btnLeft = findViewById(R.id.leftButton);
			Button btnRight = findViewById(R.id.rightButton);
			TextView title = findViewById(R.id.titleText);

			title.setText("设置");
			btnRight.setVisibility(View.GONE);
			btn_exit = findViewById(R.id.btn_exit);
			TextView versionCodeText = findViewById(R.id.versionCodeText);
			TextView loginUserName = findViewById(R.id.LoginuserName);
			btnViewLock = findViewById(R.id.isLockPattern);
			btnDataCleanLayout = findViewById(R.id.dataclean);
			loginUserName.setText(NeuStringPostRequest.getUserName());
			versionCodeText.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
			// Missing colour keys fall back to NeuStringPostRequest.PORT, which then goes through
			// toColorFromString like any stored code.
			SharedPreferences sharedPreferences = SharedPreferencesUtils.getInstance(this, "setService", 13);
			String colorCode = sharedPreferences.getString(
					"colorCode", NeuStringPostRequest.PORT);
			String backColorCode = sharedPreferences.getString(
					"backColorCode", NeuStringPostRequest.PORT);
			String titleTextColorCode = sharedPreferences.getString(
					"titleTextColorCode", NeuStringPostRequest.PORT);
			relativeLayoutTitle.setBackgroundColor(toColorFromString(colorCode));
			btnLeft.setTextColor(toColorFromString(backColorCode));
			Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
	        btnLeft.setTypeface(iconFont);
			title.setTextColor(toColorFromString(titleTextColorCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Expects six hex digits RRGGBB with no '#'; "FF8000" gives r=255, g=128, b=0. The blue part
	 * takes every character after index 4. Null, fewer than five characters, a leading '#' or
	 * non-hex digits all throw, which is caught and yields Color.BLACK.
	 */
	public int toColorFromString(String colorStr){
		String r, g, b;
		int rs, gs, bs;//使用16进制字符串替代数字表示颜色值
		try {
			r = colorStr.substring(0,2);
			g = colorStr.substring(2,4);
			b = colorStr.substring(4);
			rs = Integer.parseInt(r,16);
			gs = Integer.parseInt(g,16);
			bs = Integer.parseInt(b,16);
			return Color.rgb(rs, gs, bs);
		}catch (Exception e){
			e.printStackTrace();
			return Color.BLACK;
		}
	}

	/***
	 * 监听
	 */
	private void onClickListen() {
		this.btnLeft.setOnClickListener(this);
		this.btnViewLock.setOnClickListener(this);
		this.btn_exit.setOnClickListener(this);
        this.btnDataCleanLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.leftButton:
			this.finish();
			break;
		// The isSet flag in the isLock prefs chooses the screen: the unlock screen if a gesture is
		// saved, otherwise the create screen. Either screen gets fromSet=true, and this screen
		// closes.
		case R.id.isLockPattern:
			SharedPreferences lockPrefs =SharedPreferencesUtils.newInstance(this, "isLock",
					11 );
			if(lockPrefs.getBoolean("isSet", false)){
				intent.setClass(MoreActivity.this, UnlockGesturePasswordActivity.class);
			}else{
				intent.setClass(MoreActivity.this, CreateGesturePasswordActivity.class);
			}
			intent.putExtra("fromSet",true);
			startActivity(intent);
			finish();
			break;
			case R.id.btn_exit:
				doChangeUser();
			break;
			// Falls through into default, which only breaks, so nothing else runs after dataClean.
			case R.id.dataclean:{
                dataClean();
            }
			default:
				break;
		}

	}

	/**
	 * 软件缓存清理功能
	 */
	private void dataClean() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		String title = "";
		// If reading the cache size throws, the dialog title stays empty and the dialog still
		// opens.
		try {
			title = "是否清除" + DataCleanManager.getTotalCacheSize(this) + "缓存？";
		}catch (Exception e){
			e.printStackTrace();
		}
		builder.setTitle(title);
		// The labels are swapped against the usual roles: the positive button is "cancel" and only
		// dismisses, while the negative button below does the clearing.
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("清除", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                DataCleanManager.clearAllCache(MoreActivity.this);
                Toast.makeText(MoreActivity.this, "清除完成", Toast.LENGTH_SHORT).show();
			}
		});
		builder.show();
	}

	/**
	 * 修改登陆用户
	 */
	private void doChangeUser(){
         SharedPreferences sharedPreferences = SharedPreferencesUtils.getInstance(this, "setService",
           		13 );
   		 String address = sharedPreferences.getString("address", NeuStringPostRequest.HTTPUTL);
   		 String port = sharedPreferences.getString("port", NeuStringPostRequest.PORT);
   		 String path = sharedPreferences.getString("path", NeuStringPostRequest.PATH);
   		 String safe = sharedPreferences.getString("safe", NeuStringPostRequest.PORT);
   		 boolean isChecked = sharedPreferences.getBoolean("ischecked", false);
       	 Map<String, String> maps = new HashMap<String,String>();
   		 maps.put("token", HCMMainApplication.getRefreshToken());
		 maps.put("method", "updateAccessToken");
		 String siteUrl = isChecked ? "https://" + address + ":" + safe : "http://" + address;
		 if(!isChecked && !"".equals(port)){
			 siteUrl += ":" + port;
		 }
		 if(!"".equals(path)){
			 siteUrl += "/" + path;
		 }
		siteUrl += "/newMobile.do?method=login";
		// Both listeners are empty, so the reply is ignored and the logout steps below run as soon
		// as this call returns.
		NeuStringPostRequest.getInstance(this).postJsonRequestMessage(Request.Method.POST, siteUrl,
				 maps, new Response.Listener<String>() {
					 @Override
					 public void onResponse(String msg) {
					 }
				 }, new Response.ErrorListener() {
					 @Override
					 public void onErrorResponse(VolleyError error) {
					 }
				 }, false, false);
       	 Intent intent = new Intent();
       	 //清除保存的手势密码
		   SharedPreferencesUtils.getInstance (MoreActivity.this, "isLock",
				   11 );
           SharedPreferences.Editor sharePreferencesEditor = SharedPreferencesUtils.getSharePreferencesEditor() ;
           sharePreferencesEditor.putBoolean("isSet", false) ;
           sharePreferencesEditor.commit() ;
       	 // Web cache files and cookies are cleared before the login screen opens, so it starts
       	 // without the logged-out user's stored web data.
       	 clearHTTPCache(this);
       	 clearCookies(this);
       	 intent.setClass(MoreActivity.this, LoginActivity.class);
		 startActivity(intent);
       	// Instance() returns null when no web screen is alive, and the null check skips the finish
       	// call in that case.
       	if (HcmWebViewForX5.Instance() != null) {
       		HcmWebViewForX5.Instance().finish();
       	}
		finish();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes this screen, and super.onKeyDown still runs for every key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	//清除cookie
	public void clearCookies(Context context) {
		// Removes every cookie held by the shared WebView CookieManager.
		CookieManager.getInstance().removeAllCookie() ;
	}
	//清除缓存
	public static void clearHTTPCache(Context context){

		// A null context does nothing.
		if(context!=null) {
			String path;
			// The cache folder depends on API level: 15 to 18 use cacheDir/webviewCacheChromium,
			// 19 and up use app_webview/Cache under the package data folder, and older levels use
			// cacheDir/webviewCache.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				path = context.getCacheDir() + "/webviewCacheChromium";
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				path = "/data/data/" + context.getPackageName() + "/app_webview/Cache";
			} else {
				path = context.getCacheDir() + "/webviewCache";
			}

			try {
				File file = new File(path);
				// If the folder is missing, dirSize gets null from listFiles and throws; the catch
				// below absorbs that, so nothing is deleted. Only direct children are deleted, and
				// File.delete leaves non-empty subfolders in place.
				if (dirSize(file) >= 0 && file.exists() && file.isDirectory()) {
					String[] children = file.list();
					for (int i = 0; i < children.length; i++) {
						new File(file, children[i]).delete();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	//清除缓存时检测文件大小
	private static long dirSize(File dir) {
		// Adds file lengths recursively, so a folder holding a 10-byte file and a subfolder with a
		// 5-byte file gives 15. A path that is not a readable directory makes listFiles return
		// null and the loop throw.
		long dirSize = 0;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				dirSize += dirSize(file); // 递归调用继续统计
			} else {
				dirSize += file.length();
			}
		}
		return dirSize;
	}
	
}
