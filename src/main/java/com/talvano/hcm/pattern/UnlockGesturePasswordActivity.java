/*
 * Unlock screen that checks a drawn gesture pattern and then either logs in to the backend or,
 * when opened from settings, moves on to the settings or pattern-creation screens. Each finished
 * drawing goes to the pattern listener. On a match, it decrypts the stored account and password
 * and calls rxJavaLogin, whose result reaches loginSuccess, which builds the home URL and opens
 * the main screen. Three misses outside settings mode clear the "isSet" flag and send the user to
 * LoginActivity. onCreate must run first, because it loads the server address, port, path and home
 * URL fields that loginSuccess and the background tasks later read and rewrite.
 */
package com.talvano.hcm.pattern;

import static com.talvano.hcm.net.NeuStringPostRequest.DXN;
import static com.talvano.hcm.net.NeuStringPostRequest.HTTPUTL;
import static com.talvano.hcm.net.NeuStringPostRequest.PATH;
import static com.talvano.hcm.net.NeuStringPostRequest.PORT;
import static com.talvano.hcm.net.NeuStringPostRequest.UGF;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.activity.HcmWebViewForX5;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.MainNativeActivity;
import com.talvano.hcm.activity.MoreActivity;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.AuthDataBean;
import com.talvano.hcm.bean.BaseResultBean;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.CryptoUtil;
import com.talvano.hcm.utils.DESCoder;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.talvano.hcm.wav.view.LockPatternView;
import com.talvano.hcm.wav.view.LockPatternView.Cell;
import com.talvano.hcm.wav.view.LockPatternView.DisplayMode;
import com.talvano.hcm.wav.view.LockPatternView.OnPatternListener;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 手势密码解锁界面
 *
 */
public class UnlockGesturePasswordActivity extends BaseActivity implements OnClickListener {
	/**
	 * Counts non-empty wrong patterns; 3 triggers the lockout path, and the countdown's onFinish
	 * or a settings-mode miss resets it to 0.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * Kept so onDestroy can cancel a running 30-second lockout countdown.
	 */
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	/**
	 * One Toast is reused so quick successive messages replace each other instead of queueing.
	 */
	private Toast mToast;

	private LockPatternView mLockPatternView;
	private TextView mForgetTextView;
	private TextView mSwitchTextView;
	private TextView mTextView;
	private TextView btnLeft;
	private Button btnRight;
	private RelativeLayout relativeLayout;

	private TextView mHeadTextView;
	private Animation mShakeAnim;
	/**
	 * Sent as deviceType in rxJavaLogin.
	 */
	private static final String PLATFORM_TYPE_ANDROID = "1";
	private SharedPreferences yunPushSharedPreferences;
	/**
	 * Read from the "isSet" flag in the "isLock" preferences; in settings mode a true value sends
	 * a correct pattern on to CreateGesturePasswordActivity instead of MoreActivity.
	 */
	private boolean isClear = false;
	/**
	 * True when the launching intent carried "fromSet"; it switches the screen into change-pattern
	 * mode, with a title bar, a cancel action and no login.
	 */
	private boolean isFromSet = false;
	/**
	 * Chooses https with the "safe" port over http with the plain port when loginSuccess builds a
	 * relative home URL.
	 */
	private boolean safeBtnIsChecked = false;

	/**
	 * Server settings from the "setService" preferences, loaded once in onCreate; loginSuccess and
	 * FeedTask join them into the home page URL.
	 */
	private String strServiceAddress, strServicePort, strServiceSafe, strServicePath;
	/**
	 * Overwritten in place by loginSuccess and FeedTask with the token-bearing URL, so a second
	 * successful login in the same instance would start from the already rewritten value.
	 */
	private String homePageUrl;
	private String colorCode;
	private String backColorCode;
	private String titleTextColorCode;

	// 清除选项图案
	private Runnable mClearPatternRunnable = new Runnable() {
		// Posted 2 seconds after a wrong pattern; onPatternStart and onPatternCleared remove it so
		// a new drawing is not wiped halfway.
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * The first call creates and places the toast at the bottom; later calls only swap its text,
	 * so at most one toast from this screen is visible.
	 */
	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	// 选项图案
	protected OnPatternListener mChooseNewLockPatternListener = new OnPatternListener() {

		// Drops any pending delayed clear so the pattern being drawn now stays on screen.
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		// Removing the pending clear avoids a second, redundant clear after the view has already
		// reset itself.
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		// Handles a finished drawing; a null pattern is ignored, a match logs in or navigates, and
		// a miss updates the attempt counter and may lock the user out.
		public void onPatternDetected(List<Cell> pattern) {
			if (pattern == null) {
				return;
			}
			// The check is delegated to the application-wide pattern helper, which holds the saved
			// pattern.
			if (HCMMainApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(DisplayMode.Correct);
				// Credentials are stored encrypted under the DXN and UGF keys; if decryption
				// throws, both stay null and later appear in the argument string as the text
				// "null".
				SharedPreferences prefs = SharedPreferencesUtils.getInstance(UnlockGesturePasswordActivity.this, "secretKey", 10);
				DESCoder desCoder = DESCoder.getInstance("hcmMobile");
				String strAccount = null;
				String strPassword = null;
				try {
					strAccount = desCoder.ebotongDecrypto(prefs.getString(DXN, null));
					strPassword = desCoder.ebotongDecrypto(prefs.getString(UGF, null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				yunPushSharedPreferences = SharedPreferencesUtils.getInstance(UnlockGesturePasswordActivity.this, "yunPush", 21);
				String mobileVersion = yunPushSharedPreferences.getString("mobileversion", null);
				if (mobileVersion != null && !"".equals(mobileVersion)) {
					Double.parseDouble(mobileVersion);
				}
				// Each value is re-encrypted with CryptoUtil before it goes into the bracketed,
				// quoted argument list; null inputs are passed through as null.
				CryptoUtil cryptoUtil = new CryptoUtil();
				strAccount = cryptoUtil.encrypt(strAccount == null ? null : strAccount.trim());
				strPassword = cryptoUtil.encrypt(strPassword == null ? null : strPassword.trim());
				// Builds a JSON-style array of seven quoted strings: app code, account, password,
				// device token, platform "1", push channel id and the encrypted time sign.
				StringBuffer data = new StringBuffer();
				data.append("[").append("\"hcmmobile\"").append(",");
				data.append("\"" + strAccount + "\"").append(",");
				data.append("\"" + strPassword + "\"");
				String deviceToken = SacaCloudPush.getUdid(getApplicationContext());
				data.append(",").append("\"" + deviceToken + "\"").append(",");
				data.append("\"1\"");
				String channelId = yunPushSharedPreferences.getString("channelId", null);
				data.append(",").append("\"" + channelId + "\"");
				// The current epoch milliseconds minus the fixed constant, as decimal text; the
				// loop below puts one random digit before every character, so "5678" becomes
				// something like "35167789", twice the length.
				String time = new Date().getTime() - 1234567891234l + "";
				StringBuffer signBuff = new StringBuffer();
				for (int i = 0; i < time.length(); i++) {
					signBuff.append(new Random().nextInt(10));
					signBuff.append(time.charAt(i));
				}
				String dateInfoStr = cryptoUtil.encrypt(signBuff.toString());
				data.append(",").append("\"" + dateInfoStr + "\"").append("]");
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "login");
				params.put("arguments", data.toString());
				// Re-reads the https choice here because the setting may have changed since
				// onCreate.
				SharedPreferences setPrefs = SharedPreferencesUtils.getInstance(UnlockGesturePasswordActivity.this, "setService", 13);
				safeBtnIsChecked = setPrefs.getBoolean("ischecked", false);
				// Outside settings mode the stored credentials are decrypted again in plain form
				// and sent through rxJavaLogin together with the push device token.
				if (!isFromSet) {
					strAccount = prefs.getString(DXN, null);
					strAccount = desCoder.ebotongDecrypto(strAccount);
					strPassword = prefs.getString(UGF, null);
					strPassword = desCoder.ebotongDecrypto(strPassword);
					rxJavaLogin(strAccount, strPassword, deviceToken);
				} else {
					Intent intent = new Intent();
					// In settings mode no login happens. When the "isSet" flag is true, the user
					// goes on to draw a new pattern, flagged with isFromSetting; otherwise
					// MoreActivity opens.
					if (isClear && isFromSet) {
						intent.setClass(UnlockGesturePasswordActivity.this, CreateGesturePasswordActivity.class);
						intent.putExtra("isFromSetting", true);
					} else if (isFromSet) {// 从系统设置中进入
						intent.setClass(UnlockGesturePasswordActivity.this, MoreActivity.class);
					}
					startActivity(intent);
					finish();
				}
			} else {
				// Wrong pattern: shown in error mode. From here on the counter, message and
				// lockout depend on pattern length and mode.
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
				// Only a pattern with at least one cell counts as an attempt; an empty one shows a
				// length warning and leaves the counter unchanged.
				if (pattern.size() >= 1) {
					mFailedPatternAttemptsSinceLastTimeout++;
					// Attempts left: first miss 3-1=2, second 1, third 0, which adds the 30-second
					// toast to the on-screen message.
					int retry = 3 - mFailedPatternAttemptsSinceLastTimeout;
					// In settings mode the counter is reset to 0 on every miss, so it never
					// reaches 3 and the lockout below cannot fire there.
					if (isFromSet) {
						if (retry >= 0) {
							mFailedPatternAttemptsSinceLastTimeout = 0;
							mHeadTextView.setText("密码错误");
							mHeadTextView.setTextColor(Color.RED);
							mHeadTextView.startAnimation(mShakeAnim);
							mLockPatternView.clearPattern();
						}
					} else {
						if (retry >= 0) {
							if (retry == 0) {
								showToast("您已3次输错密码，请30秒后再试");
							}
							mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
							mHeadTextView.setTextColor(Color.RED);
							mHeadTextView.startAnimation(mShakeAnim);
							mLockPatternView.clearPattern();
						}
					}
				} else {
					// Not counted as a failure; the pattern is still cleared after the 2-second
					// delay below.
					showToast("输入长度不够，请重试");
				}
				// After the third miss the lockout countdown is scheduled, the "isSet" flag is
				// cleared so the gesture lock is off, and LoginActivity replaces this screen.
				if (mFailedPatternAttemptsSinceLastTimeout >= 3) {
					mHandler.postDelayed(attemptLockout, 2000);
					showToast("手势密码失效，请重新登录");
					// The static editor getter is called right after opening the "isLock" file,
					// the same pairing used throughout this class, so the two calls should stay
					// together.
					SharedPreferencesUtils.getInstance(UnlockGesturePasswordActivity.this, "isLock", 11);
					SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
					editor.putBoolean("isSet", false);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(UnlockGesturePasswordActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Leaves the wrong pattern visible for 2 seconds before clearing it.
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		private void patternInProgress() {
		}
	};

	/**
	 * Disables drawing and starts a 30-second countdown that shows the remaining seconds in the
	 * header and re-enables input at the end.
	 */
	Runnable attemptLockout = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// 30001 ms with 1000 ms ticks; the extra millisecond keeps the first tick's
			// whole-second value at 30 before the minus one.
			mCountdownTimer = new CountDownTimer(30001L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Example: 30001 ms left gives 30-1=29 seconds shown; under 2000 ms it gives 0
					// or less, and the prompt text in black comes back instead.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.BLACK);
					}
				}

				@Override
				public void onFinish() {
					// Restores input and resets the counter so the next user gets three fresh
					// attempts.
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as the window API requires.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		// Collects only the permissions not yet granted and, if any remain, asks for them all in
		// one request with code 200.
		List<String> permissions = new ArrayList<String>();
		String[] READ_PHONE_STATE = { Manifest.permission.READ_PHONE_STATE };
		if (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(READ_PHONE_STATE[0]);
		}
		String[] READ_EXTERNAL_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE };
		if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(READ_EXTERNAL_STORAGE[0]);
		}
		String[] WRITE_EXTERNAL_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(WRITE_EXTERNAL_STORAGE[0]);
		}
		String[] MOUNT_UNMOUNT_FILESYSTEMS = { Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS };
		if (ContextCompat.checkSelfPermission(this, MOUNT_UNMOUNT_FILESYSTEMS[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(MOUNT_UNMOUNT_FILESYSTEMS[0]);
		}
		String[] ACCESS_COARSE_LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION };
		if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(ACCESS_COARSE_LOCATION[0]);
		}
		String[] ACCESS_FINE_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION };
		if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(ACCESS_FINE_LOCATION[0]);
		}
		String[] ACCESS_LOCATION_EXTRA_COMMANDS = { Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS };
		if (ContextCompat.checkSelfPermission(this, ACCESS_LOCATION_EXTRA_COMMANDS[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(ACCESS_LOCATION_EXTRA_COMMANDS[0]);
		}
		String[] BLUETOOTH = { Manifest.permission.BLUETOOTH };
		if (ContextCompat.checkSelfPermission(this, BLUETOOTH[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(BLUETOOTH[0]);
		}
		String[] BLUETOOTH_ADMIN = { Manifest.permission.BLUETOOTH_ADMIN };
		if (ContextCompat.checkSelfPermission(this, BLUETOOTH_ADMIN[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(BLUETOOTH_ADMIN[0]);
		}
		String[] CAMERA = {Manifest.permission.CAMERA};
		if(ContextCompat.checkSelfPermission(this,CAMERA[0]) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(CAMERA[0]);
		}
		if (permissions.size() > 0) {
			String[] requestPermissions = new String[permissions.size()];
			int i = 0;
			for (String name : permissions) {
				requestPermissions[i] = name;
				i++;
			}
			ActivityCompat.requestPermissions(this, requestPermissions, 200);
		}
		// Server settings fall back to the HTTPUTL, PORT and PATH constants when nothing is
		// stored; the home URL and https port also default to PORT.
		SharedPreferences setPrefs = SharedPreferencesUtils.getInstance(this, "setService", 13);
		strServiceAddress = setPrefs.getString("address", HTTPUTL);
		strServicePort = setPrefs.getString("port", PORT);
		strServicePath = setPrefs.getString("path", PATH);
		homePageUrl = setPrefs.getString("homepageurl", PORT);
		strServiceSafe = setPrefs.getString("safe", PORT);
		safeBtnIsChecked = setPrefs.getBoolean("ischecked", false);
		mTextView = findViewById(R.id.titleText);
		btnLeft = findViewById(R.id.leftButton);
		btnRight = findViewById(R.id.rightButton);
		relativeLayout = findViewById(R.id.relativeLayoutTitle);
		mLockPatternView = this.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mForgetTextView = findViewById(R.id.gesturepwd_unlock_forget);
		mSwitchTextView = findViewById(R.id.gesturepwd_unlock_switch);
		mForgetTextView.setOnClickListener(this);
		mSwitchTextView.setOnClickListener(this);
		// The "isSet" flag decides, in settings mode, whether a correct pattern leads to
		// re-creating the pattern.
		SharedPreferences sp = SharedPreferencesUtils.getInstance(this, "isLock", 11);
		isClear = sp.getBoolean("isSet", false);
		isFromSet = this.getIntent().getBooleanExtra("fromSet", false);
		// Settings mode shows the title bar with a back icon font button and colours from stored
		// hex codes, and relabels the switch link to cancel.
		if (isFromSet) {
			mSwitchTextView.setText("取消");
			relativeLayout.setVisibility(View.VISIBLE);
			mTextView.setText("修改手势密码");
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.GONE);
			btnLeft.setOnClickListener(this);
			SharedPreferences servicePrefs = SharedPreferencesUtils.getInstance(this, "setService", 13);
			colorCode = servicePrefs.getString("colorCode", PORT);
			backColorCode = servicePrefs.getString("backColorCode", PORT);
			titleTextColorCode = servicePrefs.getString("titleTextColorCode", PORT);
			// Colour codes are parsed by toColorFromString; a missing or malformed value gives
			// black.
			relativeLayout.setBackgroundColor(toColorFromString(colorCode));
			Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
			btnLeft.setTypeface(iconFont);
			btnLeft.setTextColor(toColorFromString(backColorCode));
			mTextView.setTextColor(toColorFromString(titleTextColorCode));
		}
	}

	/**
	 * Parses six hex digits as RRGGBB, for example "FF8800" gives red 255, green 136, blue 0. Any
	 * characters after the fourth become the blue part, and a null, short or non-hex string falls
	 * to the catch and returns black.
	 */
	public int toColorFromString(String colorStr) {
		try {
			String red = colorStr.substring(0, 2);
			String green = colorStr.substring(2, 4);
			String blue = colorStr.substring(4);
			return Color.rgb(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
		} catch (Exception e) {
		}
		return Color.BLACK;
	}

	@Override
	protected void onResume() {
		// Runs on every resume; if no pattern is saved, the user goes to the guide screen and this
		// activity finishes.
		super.onResume();
		// 判断本地是否保存了手势密码
		if (!HCMMainApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
			// 如果没有保存，则跳转到创建页面
			Intent intent = new Intent(UnlockGesturePasswordActivity.this, GuideGesturePasswordActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the lockout countdown so its ticks do not touch views of a destroyed activity.
		super.onDestroy();
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}

	/**
	 * 
	 * rxjava方式登录
	 * **/

	private void rxJavaLogin(String strAccount, String strPassword, String deviceToken) {
		// Sends the plain account and password as form fields, with the push device token or an
		// empty string when it is null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "login");
		params.put("appId", "hcmmobile");// 系统编码
		params.put("userName", strAccount);// 员工号
		params.put("password", strPassword);// 登录密码
		params.put("deviceToken", null == deviceToken ? "" : deviceToken);// 安卓设备的device_id
		params.put("deviceType", PLATFORM_TYPE_ANDROID); // 平台类型（1:Android）
		// The request runs on an io thread and reports on the main thread, with a progress bar and
		// the activity's lifecycle binding applied.
		RetrofitHelper.getApiService().login(params)
				.compose(bindToLifecycle())
				.compose(ProgressUtils.applyProgressBar(this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DefaultObserver<BasicResponse<AuthDataBean>>() {
					@Override
					public void onSuccess(BasicResponse<AuthDataBean> t) {
						// On a successful response the SSO token is stored and the user object is
						// serialised with Gson and passed to loginSuccess as its JSON input;
						// otherwise the server message is shown.
						if (t.isSuccess()) {
							HYManager.getInstance().setSsoToken(t.getData().getToken());
							loginSuccess(strAccount, new Gson().toJson(t.getData().getUser()));
						}else{
							showToast(t.getMsg());
						}
					}

					@Override
					public void onError(Throwable e) {
						// An error passes an empty string; new JSONObject("") throws
						// JSONException, which loginSuccess catches, so only its final pattern
						// clear runs.
						loginSuccess(strAccount, "");
					}
				});

	}

	@Override
	public void onClick(View v) {
		// One intent is filled by whichever branch runs; the leftButton branch finishes without
		// using it.
		Intent intent = new Intent();
		switch (v.getId()) {
			// Forgot pattern: the gesture state and web session are cleared, any open web view
			// activity is finished, and the login screen opens.
			case R.id.gesturepwd_unlock_forget:
				intent.setClass(this, LoginActivity.class);
				doChangeUser();
				if (HcmWebViewForX5.Instance() != null) {
					HcmWebViewForX5.Instance().finish();
				}
				startActivity(intent);
				finish();
				break;
			// Outside settings mode, the stored user name and password are blanked before
			// switching to the login screen; in settings mode it simply goes back.
			case R.id.gesturepwd_unlock_switch:
				if (isFromSet) {
					onBackPressed();
				} else {
					intent.setClass(this, LoginActivity.class);
					// Opens "secretKey" through newInstance rather than getInstance, and the
					// editor fetched next writes to it.
					SharedPreferences prefs = SharedPreferencesUtils.newInstance(this, "secretKey", 10);
					SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
					editor.putString("userName", "");
					editor.putString("password", "");
					editor.commit();
					// Read after the commit, so the extra carries the empty value just written.
					String userName = prefs.getString("userName", "");
					intent.putExtra("userName", userName);
					doChangeUser();
					if (HcmWebViewForX5.Instance() != null) {
						HcmWebViewForX5.Instance().finish();
					}
					startActivity(intent);
					finish();
				}
				break;
			case R.id.leftButton:
				finish();
				break;
		}
	}

	/**
	 * Removes every cookie in the WebView cookie store; the context argument is not needed for
	 * this.
	 */
	public void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Picks the WebView cache folder by API level: 15 to 18 use webviewCacheChromium under the
	 * cache dir, 19 and up use app_webview/Cache under the package data dir, and older ones use
	 * webviewCache.
	 */
	public static void clearHTTPCache(Context context) {
		if (context != null) {
			String appCachePath = "";
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
					&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				appCachePath = context.getCacheDir() + "/webviewCacheChromium";
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				appCachePath = "/data/data/" + context.getPackageName() + "/app_webview/Cache";
			} else {
				appCachePath = context.getCacheDir() + "/webviewCache";
			}
			try {
				// dirSize throws when the folder is missing, because listFiles then returns null;
				// the catch below absorbs it and nothing is deleted.
				File dirs = new File(appCachePath);
				if (dirSize(dirs) >= 0L) {
					if (dirs.exists() && dirs.isDirectory()) {
						File[] cacheFiles = dirs.listFiles();
						// Deletes only the direct children; File.delete does not remove a
						// subdirectory that still has files in it.
						for (File cacheFile : cacheFiles) {
							cacheFile.delete();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sums file lengths recursively through subdirectories; it expects an existing, readable
	 * directory.
	 */
	private static long dirSize(File dir) {
		long result = 0l;
		File[] fs = dir.listFiles();
		for (int i = 0; i < fs.length; i++) {
			result += fs[i].isDirectory() ? dirSize(fs[i]) : fs[i].length();
		}
		return result;
	}

	/**
	 * Logs out before a user change by posting the refresh token, then clears the gesture flag,
	 * the WebView cache and cookies.
	 */
	private void doChangeUser() {
		SharedPreferences setPrefs = SharedPreferencesUtils.getInstance(this, "setService", 13);
		String strServiceAddress = setPrefs.getString("address", HTTPUTL);
		String strServicePort = setPrefs.getString("port", PORT);
		String strServicePath = setPrefs.getString("path", PATH);
		String strServiceSafe = setPrefs.getString("safe", PORT);
		boolean isSafeChecked = setPrefs.getBoolean("ischecked", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HCMMainApplication.getRefreshToken());
		params.put("method", "updateAccessToken");
		String path;
		if (isSafeChecked) {
			path = "https://" + strServiceAddress + ":" + strServiceSafe;
		} else {
			path = "http://" + strServiceAddress;
			if (!"".equals(strServicePort)) {
				path = path + ":" + strServicePort;
			}
		}
		if (!"".equals(strServicePath)) {
			path = path + "/" + strServicePath;
		}
		path += "/newMobile.do?method=login";
		// Both callbacks are empty, so the outcome of this request does not affect the local
		// clean-up below.
		NeuStringPostRequest.getInstance(this).postJsonRequestMessage(Request.Method.POST, path, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false, false);
		SharedPreferencesUtils.getInstance(UnlockGesturePasswordActivity.this, "isLock", 11);
		SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
		editor.putBoolean("isSet", false);
		editor.commit();
		clearHTTPCache(this);
		clearCookies(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 
	 * 登录成功后返回登录信息
	 * 
	 */
	private void loginSuccess(String strAccount, String result) {
		// Parses the login JSON; on success it stores the tokens, user name, app list and theme
		// values, builds the home URL and opens the main native screen; on failure it shows the
		// server's reason.
		try {
			JSONObject jresult = new JSONObject(result);
			// The password rule is fetched before the tokens are stored; it is a separate request
			// whose result is kept in HYManager.
			if (jresult.getBoolean("success")) {
				// 登录成功时，获取密码策略
				getPasswordRule();
				// Missing aCCESSTOKEN, eMPNAME or rEFRESHTOKEN throws JSONException, which skips
				// the rest, including navigation.
				NeuStringPostRequest.setAccessToken(jresult.getString("aCCESSTOKEN"));
				NeuStringPostRequest.setUserName(jresult.getString("eMPNAME"));
				try{
					HCMMainApplication.setCashAppJson(jresult.getString("appList"));
				}catch (Exception e){
				}
				NeuStringPostRequest.setUserAccount(strAccount);
				HCMMainApplication.setRefreshToken(jresult.getString("rEFRESHTOKEN"));
				// The same URL and colour values are written to both "secretKey" and "setService";
				// each write is its own try, so a missing key leaves that file unchanged without
				// stopping the login.
				SharedPreferencesUtils.newInstance(this, "secretKey", 10);
				SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
				HYManager.getInstance().setLoginType(0);
				try {
					editor.putString("homepageurl", jresult.getString("url").toString());
					editor.putString("colorCode", jresult.getString("colorCode").toString());
					editor.putString("backColorCode", jresult.getString("backColorCode").toString());
					editor.putString("titleTextColorCode", jresult.getString("titleTextColorCode").toString());
					editor.commit();
				} catch (Exception e) {
				}
				try {
					SharedPreferencesUtils.newInstance(this, "setService", 13);
					SharedPreferences.Editor serviceEditor = SharedPreferencesUtils.getSharePreferencesEditor();
					serviceEditor.putString("homepageurl", jresult.getString("url").toString());
					serviceEditor.putString("colorCode", jresult.getString("colorCode").toString());
					serviceEditor.putString("backColorCode", jresult.getString("backColorCode").toString());
					serviceEditor.putString("titleTextColorCode", jresult.getString("titleTextColorCode").toString());
					serviceEditor.commit();
				} catch (Exception e) {
				}
				// A non-empty home URL is rewritten to carry the access token before it is passed
				// as the "url" extra.
				Intent intent = new Intent();
				if (!"".equals(homePageUrl)) {
					// Any URL containing "http" just gets "?token=" and the token appended.
					if (homePageUrl.indexOf("http") != -1) {
						homePageUrl = homePageUrl + "?token=" + NeuStringPostRequest.getAccessToken();
					} else {
						// Otherwise the text before the first "{" is kept. For example,
						// "/index.html?t={x}" becomes "/index.html?t=" and the token is appended
						// there.
						String url = homePageUrl.indexOf("{") == -1 ? homePageUrl : homePageUrl.substring(0, homePageUrl.indexOf("{"));
						if (url.contains("http://") || url.contains("https://")) {
							homePageUrl = url + NeuStringPostRequest.getAccessToken();
						} else {
							// A relative URL is prefixed with the server base from the stored
							// settings; this is the same scheme, port and path logic as
							// doChangeUser.
							if (safeBtnIsChecked) {
								homePageUrl = "https://" + strServiceAddress + ":" + strServiceSafe;
							} else {
								homePageUrl = "http://" + strServiceAddress;
								if (!"".equals(strServicePort)) {
									homePageUrl = homePageUrl + ":" + strServicePort;
								}
							}
							if (!"".equals(strServicePath)) {
								homePageUrl = homePageUrl + "/" + strServicePath;
							}
							homePageUrl = homePageUrl + url + NeuStringPostRequest.getAccessToken();
						}

					}
					intent.setClass(this, MainNativeActivity.class);
					intent.putExtra("url", homePageUrl);
				} else {
					intent.setClass(this, MainNativeActivity.class);
				}
				intent.putExtra("isLogin", true);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, jresult.getString("reason"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on every outcome, including parse failure, so the screen is always left with an
		// empty pattern.
		mLockPatternView.clearPattern();
	}

	/**
	 * 登录成功后获取密码策略
	 */
	private void getPasswordRule() {
		// Fire-and-forget request with a progress bar; only a result whose success field is the
		// string "true" updates the stored rule.
		RetrofitHelper.authApiService().newGetPasswordRule()
				.compose(ProgressUtils.applyProgressBar(this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DefaultObserver<BaseResultBean>() {
					@Override
					public void onSuccess(BaseResultBean baseResultBean) {
						if (baseResultBean.getSuccess().equals("true")){
							HYManager.getInstance().setPasswordRule(baseResultBean.getResult());
						}
					}
				});
	}

	/**
	 * Background login that posts "method" and "arguments" as a UTF-8 form. params must hold the
	 * URL, the argument string and the port, which is applied to both http and https.
	 */
	private class FeedTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			final HttpPost request = new HttpPost(path);
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("method", "login"));
			parameters.add(new BasicNameValuePair("arguments", params[1]));
			try {
				// A custom scheme registry makes both schemes use the given port instead of 80 and
				// 443.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(
						new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.parseInt(params[2])));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.parseInt(params[2])));

				HttpParams para = new DefaultHttpClient().getParams();
				ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(para, schemeRegistry);
				HttpClient client = new DefaultHttpClient(cm, para);
				request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
				HttpResponse response = client.execute(request);
				// Only a 200 response returns its body; any other status or exception returns
				// null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Same token, preference and URL handling as loginSuccess, except that a home URL
			// opens HcmWebViewForX5 rather than the native main screen.
			try {
				JSONObject jresult = new JSONObject(result);
				if (jresult.getBoolean("success")) {
					NeuStringPostRequest.setAccessToken(jresult.getString("aCCESSTOKEN"));
					NeuStringPostRequest.setUserName(jresult.getString("eMPNAME"));
					try{
						HCMMainApplication.setCashAppJson(jresult.getString("appList"));
					}catch (Exception e){
					}
					HCMMainApplication.setRefreshToken(jresult.getString("rEFRESHTOKEN"));
					SharedPreferencesUtils.newInstance(UnlockGesturePasswordActivity.this, "secretKey", 10);
					SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
					try {
						editor.putString("homepageurl", jresult.getString("url").toString());
						editor.putString("colorCode", jresult.getString("colorCode").toString());
						editor.putString("backColorCode", jresult.getString("backColorCode").toString());
						editor.putString("titleTextColorCode", jresult.getString("titleTextColorCode").toString());
						editor.commit();
					} catch (Exception e) {
					}
					try {
						SharedPreferencesUtils.newInstance(UnlockGesturePasswordActivity.this, "setService", 13);
						SharedPreferences.Editor serviceEditor = SharedPreferencesUtils.getSharePreferencesEditor();
						serviceEditor.putString("homepageurl", jresult.getString("url").toString());
						serviceEditor.putString("colorCode", jresult.getString("colorCode").toString());
						serviceEditor.putString("backColorCode", jresult.getString("backColorCode").toString());
						serviceEditor.putString("titleTextColorCode", jresult.getString("titleTextColorCode").toString());
						serviceEditor.commit();
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					if (!"".equals(homePageUrl)) {
						if (homePageUrl.indexOf("http") != -1) {
							homePageUrl = homePageUrl + "?token=" + NeuStringPostRequest.getAccessToken();
						} else {
							// This path takes the text before the first "{" without checking
							// whether one exists.
							String url = homePageUrl.substring(0, homePageUrl.indexOf("{"));
							if (url.contains("http://") || url.contains("https://")) {
								homePageUrl = url + NeuStringPostRequest.getAccessToken();
							} else {
								if (safeBtnIsChecked) {
									homePageUrl = "https://" + strServiceAddress + ":" + strServiceSafe;
									if (!"".equals(strServicePath)) {
										homePageUrl = homePageUrl + "/" + strServicePath;
									}
									homePageUrl = homePageUrl + url + NeuStringPostRequest.getAccessToken();
								} else {
									homePageUrl = "http://" + strServiceAddress;
									if (!"".equals(strServicePort)) {
										homePageUrl = homePageUrl + ":" + strServicePort;
									}
									if (!"".equals(strServicePath)) {
										homePageUrl = homePageUrl + "/" + strServicePath;
									}
									homePageUrl = homePageUrl + url + NeuStringPostRequest.getAccessToken();
								}
							}
						}
						intent.setClass(UnlockGesturePasswordActivity.this, HcmWebViewForX5.class);
						intent.putExtra("url", homePageUrl);
					} else {
						intent.setClass(UnlockGesturePasswordActivity.this, MainNativeActivity.class);
					}
					intent.putExtra("isLogin", true);
					startActivity(intent);
					finish();
				} else {
					String reason = jresult.getString("reason");
					Toast.makeText(UnlockGesturePasswordActivity.this, reason, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLockPatternView.clearPattern();
		}
	}

	/**
	 * Background login with a default client and no custom port; the response body, or null, goes
	 * straight to loginSuccess with an empty account.
	 */
	private class FeedLoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			final HttpPost request = new HttpPost(path);
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("method", "login"));
			parameters.add(new BasicNameValuePair("arguments", params[1]));
			try {
				HttpClient client = new DefaultHttpClient();
				request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loginSuccess("", result);
		}
	}
}
