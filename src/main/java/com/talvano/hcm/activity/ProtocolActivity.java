/*
 * Shows the service agreement page in a Tencent X5 WebView. init gives the title bar a white
 * background with a dark bold title, hides the right button, sets the icon font on the back
 * button, sets up the WebView and loads a fixed privacy page. onClickListen then makes the back
 * button close the screen.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvano.hcm.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class ProtocolActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in init and given its listener in onClickListen, so onCreate calls init first.
	 */
	private Button btnLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_protocol);

		this.init();
		this.onClickListen();
	}

	/***
	 * 初始化控件
	 */
	private void init() {
		RelativeLayout relativeLayoutTitle = findViewById(R.id.relativeLayoutTitle);
		btnLeft = findViewById(R.id.leftButton);
		Button btnRight = findViewById(R.id.rightButton);
		TextView title = findViewById(R.id.titleText);

		btnRight.setVisibility(View.GONE);
		relativeLayoutTitle.setBackgroundColor(Color.rgb(255, 255, 255));
		title.setText("服务协议");
		title.setTextColor(  Color.rgb(64, 64, 64));
		// The back button's text is drawn with glyphs from the icomoon font asset.
		Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        btnLeft.setTypeface(iconFont);
		// Bolds the title through its paint, without needing a bold typeface.
		TextPaint tp= title.getPaint();
		tp. setFakeBoldText(true);
		WebView webView = this.findViewById(R.id.protocolWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportMultipleWindows(true);
		webView.setFocusableInTouchMode(true);
		// UTF-8 is used when the loaded page does not declare its own encoding.
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(true);
		webView.setClickable(true);
		webView.setHapticFeedbackEnabled(true);
		// Gives the page focus so it receives key and touch input once it loads.
		webView .requestFocus(View.FOCUS_DOWN);
		webView.loadUrl("https://privacy.example/app/privacy/privacy.html");
	}

	/***
	 * 监听
	 */
	private void onClickListen() {
		this.btnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener; any other id does nothing.
		switch (v.getId()) {
		case R.id.leftButton:
			this.finish();
			break;
		default:
			break;
		}

	}
	
}
