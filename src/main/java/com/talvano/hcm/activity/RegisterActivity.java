/*
 * Shows a registration page in a web view beneath a white title bar whose left button closes the
 * screen. onCreate inflates the layout, then init styles the title bar, sets up the web view and
 * its callbacks, builds the page address from saved server settings and loads it. onClickListen
 * then wires the back button. Host, ports, path and protocol come from stored preferences, falling
 * back to constants from the request class when unset.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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

public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button btnLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
		// Must run after init, which assigns btnLeft; called earlier, setOnClickListener would hit
		// a null field.
		onClickListen();
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	private void init() {
		RelativeLayout titleLayout = findViewById(R.id.relativeLayoutTitle);
		btnLeft = findViewById(R.id.leftButton);
		Button btnRight = findViewById(R.id.rightButton);
		TextView titleText = findViewById(R.id.titleText);
		btnRight.setVisibility(View.GONE);
		titleLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		titleText.setText("注册");
		titleText.setTextColor(Color.rgb(64, 64, 64));
		// 添加图标字体
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/icomoon.ttf");
		// The left button's label is drawn with the bundled icon font, so its text shows as a
		// glyph.
		btnLeft.setTypeface(typeface);
		// 设置字体加粗
		titleText.getPaint().setFakeBoldText(true);

		// 获取webView，并设置webView属性
		WebView registerWebView = findViewById(R.id.registerWebView);
		WebSettings webSettings = registerWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		registerWebView.setFocusableInTouchMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		registerWebView
				.setScrollBarStyle(registerWebView.SCROLLBARS_INSIDE_OVERLAY);
		registerWebView.setFocusable(true);
		registerWebView.setClickable(true);
		registerWebView.setHapticFeedbackEnabled(true);
		registerWebView.requestFocus(registerWebView.FOCUS_DOWN);
		// 设置WebViewClient
		registerWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}

			// These overrides only call the base class and change no behavior.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		// 设置WebChromeClient
		registerWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// 设置下载监听，交给系统处理
		registerWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download URL is handed to whichever app handles ACTION_VIEW; startActivity
				// throws if no app can handle it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		
		// Each key falls back to a request-class constant when it was never saved under this
		// preferences name.
		SharedPreferences settings = SharedPreferencesUtils.getInstance(this,
				"setService", 13);
		String ip = settings.getString("address",
				NeuStringPostRequest.HTTPUTL);
		String port = settings.getString("port", NeuStringPostRequest.PORT);
		// The secure port has its own key but shares the plain port's default.
		String securityPort = settings.getString("safe",
				NeuStringPostRequest.PORT);
		String path = settings.getString("path", NeuStringPostRequest.PATH);
		boolean isHttps = settings.getBoolean("ischecked", false);
		StringBuffer sb = new StringBuffer();
		// In the HTTPS branch the secure port is appended even when empty, while the plain branch
		// skips an empty port and uses the scheme's default.
		if (isHttps) {
			sb.append("https://");
			sb.append(ip);
			sb.append(":");
			sb.append(securityPort);
			if (!"".equals(path)) {
				sb.append("/");
				sb.append(path);
			}
		} else {
			sb.append("http://");
			sb.append(ip);
			if (!"".equals(port)) {
				sb.append(":");
				sb.append(port);
			}
			if (!"".equals(path)) {
				sb.append("/");
				sb.append(path);
			}
		}
		sb.append("/register"+"/index.html");

		// The load starts only after the clients and download listener are attached, so they also
		// handle this first page.
		registerWebView.loadUrl(sb.toString());
		registerWebView.requestFocus();

	}

	private void onClickListen() {
		btnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click routed here ends the activity without checking which view was clicked; only
		// the left button is registered.
		finish();

	}
}
