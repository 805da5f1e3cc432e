/*
 * Shows a password-recovery web page inside a com.tencent.smtt WebView under a simple title bar.
 * init styles the title bar, configures the WebView, builds the page URL from saved server
 * settings and loads it. onClickListen must run after init, because btnLeft is only assigned
 * there. Tapping the back button finishes the activity.
 */
package com.talvano.hcm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvano.hcm.R;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener{

	private Button btnLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		init();
		onClickListen();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		//初始化TOPBAR的布局
		RelativeLayout relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);
		// btnLeft is the only view kept in a field, because onClickListen needs it after init
		// returns.
		btnLeft = findViewById(R.id.leftButton);
		Button rightButton = findViewById(R.id.rightButton);
		TextView titleText = findViewById(R.id.titleText);
		rightButton.setVisibility(View.GONE);
		relativeLayoutTitle.setBackgroundColor(Color.rgb(255, 255, 255));
		titleText.setText("找回密码");
		titleText.setTextColor(Color.rgb(64, 64, 64));
		// The back button's text is drawn with an icon font loaded from assets, so its layout
		// label renders in that font.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
		btnLeft.setTypeface(font);
		TextPaint paint = titleText.getPaint();
		// Bold is faked on the title's paint rather than set through a typeface style.
		paint.setFakeBoldText(true);

		WebView retrievePasswordWebView = findViewById(R.id.retrievePasswordWebView);
		WebSettings webSettings = retrievePasswordWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportMultipleWindows(true);
		// JavaScript is turned on for the loaded page, which is why the lint warning is suppressed
		// on init.
		webSettings.setJavaScriptEnabled(true);
		retrievePasswordWebView.setFocusableInTouchMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		retrievePasswordWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		retrievePasswordWebView.setFocusable(true);
		retrievePasswordWebView.setClickable(true);
		retrievePasswordWebView.setHapticFeedbackEnabled(true);
		retrievePasswordWebView.requestFocus(View.FOCUS_DOWN);

		retrievePasswordWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages with invalid certificates
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		retrievePasswordWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Downloads are not handled inside the WebView; each download URL is handed to the system
		// as an ACTION_VIEW intent for another app to open.
		retrievePasswordWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});

		// Server settings are read from the "setService" preferences, and each key falls back to a
		// NeuStringPostRequest constant when it has never been saved.
		final SharedPreferences sharedPreferences = SharedPreferencesUtils.getInstance(this, "setService", 13);

		String address = sharedPreferences.getString("address", NeuStringPostRequest.HTTPUTL);
		String port = sharedPreferences.getString("port", NeuStringPostRequest.PORT);
		String safe = sharedPreferences.getString("safe", NeuStringPostRequest.PORT);
		String path = sharedPreferences.getString("path", NeuStringPostRequest.PATH);
		// "ischecked" selects the scheme: true gives https with the "safe" value as the port, and
		// false gives http with an optional "port".
		boolean isChecked = sharedPreferences.getBoolean("ischecked", false);
		String baseUrl;
		if (isChecked){
			baseUrl = "https://" + address + ":" + safe;
			if (!"".equals(path)){
				baseUrl = baseUrl + "/" + path;
			}
		}else {
			baseUrl = "http://" + address;
			if (!"".equals(port)) {
				baseUrl = baseUrl + ":" + port;
			}
			if (!"".equals(path)){
				baseUrl = baseUrl + "/" + path;
			}
		}
		retrievePasswordWebView.loadUrl(baseUrl + "/password/index.html");
		retrievePasswordWebView.requestFocus();

	}

	private void onClickListen() {
		btnLeft.setOnClickListener(this);
	}

	/**
	 * Only btnLeft is registered with this listener, so the view is not inspected and any click
	 * finishes the activity.
	 */
	@Override
	public void onClick(View view) {
		finish();
	}

}
