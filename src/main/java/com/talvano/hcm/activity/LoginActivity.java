/*
 * Signs a user in with either an account and password or an account and an SMS code;
 * currentLoginType holds the mode. onCreate can skip the form: the tryAutoLogin extra restores a
 * session cached in the "secretKey" preferences, and a saved gesture lock hands over to
 * UnlockGesturePasswordActivity. The login button runs doCheckLogin, then rxJavaLogin, whose
 * success passes the user JSON to loginSuccess. loginSuccess sets static session values and writes
 * the encrypted entries that auto-login and init's remembered-password refill later read back.
 * sendCode supplies the phone number that SMS login sends.
 */
package com.talvano.hcm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.AuthDataBean;
import com.talvano.hcm.bean.BaseResultBean;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.talvano.hcm.utils.CryptoUtil;
import com.talvano.hcm.utils.DESCoder;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.HttpUtils;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.editAccount)
    EditText editAccount;//账号框
    @BindView(R.id.editPasswords)
    EditText editPasswords;//密码框
    @BindView(R.id.dologin)
    Button dologin;//登录按钮
    @BindView(R.id.fl_account)
    FrameLayout flAccount;//账号登录布局
    @BindView(R.id.fl_phone_code)
    FrameLayout flPhoneCode;//手机验证码登录
    @BindView(R.id.iv_clean_account)
    ImageView ivCleanAccount;//清空账号输入框内容
    @BindView(R.id.iv_clean_pwd)
    ImageView ivCleanPwd;//清空密码输入框内容
    @BindView(R.id.iv_remembered)
    ImageView ivRemembered;//记住密码
    @BindView(R.id.ll_remembered)
    LinearLayout llRemembered;//记住密码
    @BindView(R.id.tv_account_login)
    TextView tvAccountLogin;//账号密码登录
    @BindView(R.id.tv_phone_code_login)
    TextView tvPhoneCodeLogin;//手机验证码登录
    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.v_account_login_line)
    View vAccountLoginLine;
    @BindView(R.id.v_phone_code_line)
    View vPhoneCodeLine;
    @BindView(R.id.ll_account_login)
    LinearLayout llAccountLogin;
    @BindView(R.id.ll_phone_code_login)
    LinearLayout llPhoneCodeLogin;
    @BindView(R.id.protocolText1)
    TextView protocolText;//协议文字
    @BindView(R.id.editPhoneCode)
    EditText editPhoneCode;//手机验证码输入框
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;//发送手机验证码按钮
    @BindView(R.id.retrievePasswordText)
    TextView retrievePasswordText;

    /**
     * Points at the "yunPush" preferences. init and doCheckLogin both reopen it before reading,
     * and doCheckLogin takes the push token from it.
     */
    private SharedPreferences yunPushSharedPreferences;
    /**
     * Sent as deviceType in every login request that rxJavaLogin builds.
     */
    private static final String PLATFORM_TYPE_ANDROID = "1";
    private String strAccount, strPassword;//帐号和密码
    /**
     * Time of the last back press in milliseconds. Starting at 0 puts the first press outside the
     * 2000 ms window in onKeyDown.
     */
    private long firstTime = 0;//再次点击退出程序时间
    /**
     * Key in the "secretKey" preferences that holds the remember-password choice. loginSuccess
     * writes it, and init reads it to decide whether to refill the form.
     */
    private static String KEY_REMEMBERED = "key_remembered";//记住密码
    /**
     * Set only in sendCode, from the lookup result, and sent by rxJavaLogin in SMS mode. It stays
     * null until a code has been requested.
     */
    private String phone;
    /**
     * Set by switchLoginType. doCheckLogin, rxJavaLogin and loginSuccess read it to decide which
     * fields are required, sent and remembered.
     */
    private int currentLoginType = 0;//当前登录方式 0-账号密码登录 1-手机验证码登录
    /**
     * init fills this with findViewById, using the same ids that ButterKnife binds to editAccount
     * and editPasswords, so each pair points at the same view.
     */
    EditText accountEdit;//户名编辑框
    EditText passwordEdit;//户密码编辑框
    TextView retrievePassword;//忘记密码
    private TextView mSetting;

    /**
     * Picks one of three paths after the layout is bound. With tryAutoLogin set and isLogin true
     * in "secretKey", a non-empty MxAccessToken restores the session and opens MainNativeActivity.
     * Without tryAutoLogin, the isSet flag in "isLock" sends the user to the gesture screen and
     * finishes this one. In every other case the form stays for manual login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        //自动登录获取缓存数据
        boolean tryAutoLogin = getIntent().getBooleanExtra("tryAutoLogin", false);
        if (tryAutoLogin) {
            try {
                SharedPreferences app = this.getSharedPreferences("secretKey", Context.MODE_PRIVATE);
                boolean isLogin = app.getBoolean("isLogin", false);

                if (isLogin) {
                    // Reverses what loginSuccess stored. MxAccessToken and the DXN account entry
                    // were written through ebotongEncrypto, so they are read back through
                    // ebotongDecrypto; the other Mx entries were stored as plain strings.
                    DESCoder instance = DESCoder.getInstance("hcmMobile");
                    String MxAccessToken = app.getString("MxAccessToken", "");
                    // An empty token means there is nothing to restore, so onCreate returns and
                    // the login form stays on screen.
                    if (MxAccessToken.equals("")) {
                        return;
                    } else {
                        HYManager.getInstance().setSsoToken(app.getString("MxSsoToken", ""));
                        // Login type 1 is the same value loginSuccess sets, so a restored session
                        // matches a fresh one.
                        HYManager.getInstance().setLoginType(1);
                        NeuStringPostRequest.setAccessToken(instance.ebotongDecrypto(app.getString("MxAccessToken", "")));
                        NeuStringPostRequest.setUserName(app.getString("MxUserName", ""));
                        NeuStringPostRequest.setIdCard(app.getString("MxIdCard", ""));
                        NeuStringPostRequest.setUserAccount(instance.ebotongDecrypto(app.getString(NeuStringPostRequest.DXN, "")));
                        HCMMainApplication.setCashAppJson(app.getString("MxCashAppJson", ""));
                        HCMMainApplication.setRefreshToken(app.getString("MxRefreshToken", ""));
                        Intent intent = new Intent();
                        intent.setClass(this, MainNativeActivity.class);
                        // Same isLogin extra that loginSuccess adds when it opens the main screen.
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                    }
                }

            } catch (Exception e) {
                // Any failure while reading or decoding the cache is only printed, and the user
                // stays on the login form.
                e.printStackTrace();
            }
        } else if (getSharedPreferences("isLock", Context.MODE_PRIVATE).getBoolean("isSet", false)) {
            // 已设置手势密码：启动时用手势登录
            startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
            // finish takes the login screen off the back stack once the gesture screen starts.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Tapping the agreement text opens ProtocolActivity. ButterKnife wires this handler, unlike
     * the listeners set in setOnClickListen.
     */
    @OnClick(R.id.protocolText1)
    public void onClickLinkMove() {
        Intent intent = new Intent();
        intent.setClass(this, ProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * Rebinds views, input listeners and saved values. It runs from onStart, so it repeats each
     * time the screen becomes visible. The userName extra is applied first and the remembered
     * account afterwards, so a remembered account replaces the name passed in the intent.
     */
    private void init() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("userName");
        accountEdit = findViewById(R.id.editAccount);
        passwordEdit = findViewById(R.id.editPasswords);
        // btnLogin and retrievePassword are assigned only here, so onStart must call init before
        // setOnClickListen.
        btnLogin = findViewById(R.id.dologin);
        retrievePassword = findViewById(R.id.retrievePasswordText);
        if (name != null && !name.equals("")) {
            accountEdit.setText(name);
        }

        yunPushSharedPreferences = SharedPreferencesUtils.getInstance(this, "yunPush", 21);
        String number = yunPushSharedPreferences.getString("mobileversion", null);

        Double num = null;
        if (number != null && !"".equals(number)) {
            num = Double.parseDouble(number);
        }
        retrievePassword.setVisibility(View.VISIBLE);

        // On every text change, the clear-account icon is shown only while the account field has
        // text.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    ivCleanAccount.setVisibility(View.INVISIBLE);
                } else {
                    ivCleanAccount.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule for the password field and its clear icon.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(passwordEdit.getText())) {
                    ivCleanPwd.setVisibility(View.INVISIBLE);
                } else {
                    ivCleanPwd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus moves clearing to the focused field. The password's clear icon is hidden, and the
        // account's icon follows whether the account has text.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //当前edittext获取到焦点
                if (hasFocus) {
                    //密码清除按钮设置为不可见
                    ivCleanPwd.setVisibility(View.INVISIBLE);
                    //判断当前的用户名是否为空
                    if (TextUtils.isEmpty(accountEdit.getText())) {
                        ivCleanAccount.setVisibility(View.INVISIBLE);
                    } else {
                        ivCleanAccount.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Mirror of the account focus rule, this time hiding the account's clear icon.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //当前edittext获取到焦点
                if (hasFocus) {
                    //账号清除按钮设置为不可见
                    ivCleanAccount.setVisibility(View.INVISIBLE);
                    //判断当前的密码是否为空
                    if (TextUtils.isEmpty(passwordEdit.getText())) {
                        ivCleanPwd.setVisibility(View.INVISIBLE);
                    } else {
                        ivCleanPwd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        llRemembered.setOnClickListener(this);
        //获取密码规则
        getPasswordRule();

        SharedPreferences preferences = SharedPreferencesUtils.getInstance(this, "secretKey", 10);
        boolean remembered = preferences.getBoolean(KEY_REMEMBERED, false);
        DESCoder instance = DESCoder.getInstance("hcmMobile");
        ivRemembered.setSelected(remembered);
        // With remembering on, both fields are refilled from the DXN and UGF entries that
        // loginSuccess stored through ebotongEncrypto.
        if (remembered) {
            try {
                String tempName = preferences.getString(NeuStringPostRequest.DXN, null);
                accountEdit.setText(instance.ebotongDecrypto(tempName));
                String tempPwd = preferences.getString(NeuStringPostRequest.UGF, null);
                passwordEdit.setText(instance.ebotongDecrypto(tempPwd));
                //当前记住密码，将清除账号和密码bitmap，设置为不可见
                ivCleanPwd.setVisibility(View.INVISIBLE);
                ivCleanAccount.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                // A decoding failure leaves the fields as far as they were filled before the
                // error.
                e.printStackTrace();
            }
        }

    }

    private Button btnLogin;

    /**
     * 按钮添加点击事件监听器
     */
    private void setOnClickListen() {
        btnLogin.setOnClickListener(this);
        retrievePassword.setOnClickListener(this);
        flAccount.setOnClickListener(this);
        flPhoneCode.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
    }

    /**
     * Calls init and then setOnClickListen on every start, so the password rule is fetched again
     * and remembered credentials are refilled each time the screen returns to view.
     */
    @Override
    protected void onStart() {
        init();
        setOnClickListen();
        super.onStart();
    }

    @Override
    protected void onPause() {
        strAccount = accountEdit.getText().toString();
        strPassword = passwordEdit.getText().toString();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // One handler serves every view registered with this activity as listener, dispatched by
        // view id.
        switch (view.getId()) {
            case R.id.retrievePasswordText:
                // Forgot-password needs a server address. The "address" value in "setService",
                // defaulting to NeuStringPostRequest.HTTPUTL, must be non-empty before
                // ForgetPasswordActivity opens; otherwise a toast appears.
                SharedPreferences servicePrefs = SharedPreferencesUtils.getInstance(LoginActivity.this, "setService", 13);
                String address = servicePrefs.getString("address", NeuStringPostRequest.HTTPUTL);
                if (address != null && !"".equals(address)) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, "请设置服务器地址！" + address, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;//忘记密码
            case R.id.iv_clean_account://清空账号
                accountEdit.setText("");
                view.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_clean_pwd://清空密码
                passwordEdit.setText("");
                view.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_remembered://记住密码选择框
                // Only the selected state toggles here. The choice is saved only by loginSuccess
                // after a successful account-password login.
                ivRemembered.setSelected(!ivRemembered.isSelected());
                break;
            case R.id.fl_account://账号密码登录
                switchLoginType(true);
                break;
            case R.id.fl_phone_code://手机验证码登录
                switchLoginType(false);
                break;
            case R.id.dologin:
                Log.d("路径", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Resource/");
                // Validation and the request itself both start from doCheckLogin.
                doCheckLogin();
                break;
            case R.id.tv_send_code://发送手机验证码
                sendCode();
                break;
        }
    }

    /***
     * 切换登录方式
     */
    private void switchLoginType(boolean isAccountPwd) {
        // true selects account-password (type 0), false the SMS code (type 1). The active tab gets
        // color_56 for text and line, and the other gets color_9 text and a color_bottom_line
        // line.
        currentLoginType = isAccountPwd ? 0 : 1;//当前登录类型
        retrievePassword.setVisibility(isAccountPwd ? View.VISIBLE : View.GONE);//只有账号密码登录时展示
        tvAccountLogin.setTextColor(getCurrentColor(isAccountPwd ? R.color.color_56 : R.color.color_9));
        tvPhoneCodeLogin.setTextColor(getCurrentColor(isAccountPwd ? R.color.color_9 : R.color.color_56));
        vAccountLoginLine.setBackgroundColor(getCurrentColor(isAccountPwd ? R.color.color_56 : R.color.color_bottom_line));
        vPhoneCodeLine.setBackgroundColor(getCurrentColor(isAccountPwd ? R.color.color_bottom_line : R.color.color_56));
        // After each switch exactly one of the two login panels is visible.
        llAccountLogin.setVisibility(isAccountPwd ? View.VISIBLE : View.GONE);
        llPhoneCodeLogin.setVisibility(isAccountPwd ? View.GONE : View.VISIBLE);
        //账号密码登录线粗细
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vAccountLoginLine.getLayoutParams();
        // The active tab's line uses dim2 and the inactive one dim1, so the two lines swap
        // thickness when the mode changes.
        params.height = getResources().getDimensionPixelSize(isAccountPwd ? R.dimen.dim2 : R.dimen.dim1);
        vAccountLoginLine.setLayoutParams(params);
        //手机验证码登录线粗细
        params = (FrameLayout.LayoutParams) vPhoneCodeLine.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(isAccountPwd ? R.dimen.dim1 : R.dimen.dim2);
        vPhoneCodeLine.setLayoutParams(params);
    }

    /**
     * Resolves a color resource through the Resources.getColor(int) overload used across this
     * class.
     */
    private int getCurrentColor(int id) {
        return getResources().getColor(id);
    }

    /***
     * 发送手机验证码
     */
    private void sendCode() {
        // Chains two requests. newGetPhone is called with the account text, and on success its
        // result is taken as the phone number for newSendCodeMessage. The map starts with the
        // account under both keys; the lookup result then replaces the phone entry and is kept in
        // the phone field for rxJavaLogin.
        IdeaApiService service = RetrofitHelper.authApiService();
        Map<String, String> map = new HashMap<>();
        map.put("userName", editAccount.getText().toString());
        map.put("phone", editAccount.getText().toString());
        service.newGetPhone(editAccount.getText().toString())
                .flatMap(new io.reactivex.functions.Function<BaseResultBean, ObservableSource<BaseResultBean>>() {
                    @Override
                    public ObservableSource<BaseResultBean> apply(final BaseResultBean baseResultBean) throws Exception {
                        // flatMap runs on the io scheduler, so the failure reason is posted to the
                        // UI thread. Observable.empty() then emits nothing, the observer below
                        // gets no item and no countdown starts.
                        if (baseResultBean.getSuccess().equals("true")) {
                            phone = baseResultBean.getResult();
                            map.put("phone", phone);
                            return service.newSendCodeMessage(map);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSnake(baseResultBean.getReason());
                                }
                            });
                            return Observable.empty();
                        }
                    }
                })
                .compose(ProgressUtils.<BaseResultBean>applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        // Only a "true" success from the send request greys out the button and
                        // starts the countdown.
                        if (response.getSuccess().equals("true")) {
                            showSnake("验证码发送成功，请注意查收");
                            setButtonStatus(tvSendCode, false);
                            startTime();//开始计时
                        } else {
                            showSnake("验证码发送失败");
                        }
                    }
                });
    }

    //计时
    public void startTime() {
        // Counts down on the send-code button. interval emits 0, 1, 2 and so on each second,
        // starting at once. take(59) keeps 0 through 58, and the map turns them into 60 down to 2,
        // so the label reads "60s" first and "2s" last. onComplete then re-enables the button,
        // restores its text and resets its style.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60 - 1)
                .map(new io.reactivex.functions.Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvSendCode.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long value) {
                        tvSendCode.setText(value + "s");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        tvSendCode.setEnabled(true);
                        tvSendCode.setText("发送验证码");
                        setButtonStatus(tvSendCode, true);
                    }
                });
    }

    //设置按钮状态样式
    private void setButtonStatus(TextView button, boolean isReady) {
        // false marks the button selected, sets color_29_black text and disables it; true clears
        // the selection, sets white text and enables it.
        if (isReady) {
            button.setSelected(false);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setEnabled(true);
        } else {
            button.setSelected(true);
            button.setTextColor(getResources().getColor(R.color.color_29_black));
            button.setEnabled(false);
        }
    }

    /**
     * 获取密码规则
     */
    private void getPasswordRule() {
        // The rule is stored in HYManager only when success is "true". Other responses are dropped
        // without a message.
        RetrofitHelper.authApiService().newGetPasswordRule()
                .compose(ProgressUtils.<BaseResultBean>applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        if (response.getSuccess().equals("true")) {
                            HYManager.getInstance().setPasswordRule(response.getResult());
                        }
                    }
                });
    }

    /**
     * 登录请求
     */
    private void rxJavaLogin(String userName, String password, String deviceToken) {
        // Builds the login form fields. Account mode sends userName and password. SMS mode sends
        // userName, the phone found by sendCode and the typed code. A null push token is sent as
        // an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("method", "login");
        map.put("appId", "hcmmobile");
        if (currentLoginType == 0) {
            map.put("userName", userName);//用户名
            map.put("password", password);//密码
        } else {
            map.put("userName", userName);//用户名
            map.put("phone", phone);//电话号码
            map.put("messageCode", editPhoneCode.getText().toString());//验证码
        }
        map.put("deviceToken", deviceToken == null ? "" : deviceToken);
        map.put("deviceType", PLATFORM_TYPE_ANDROID);//设备类型 1:android 2:ios
        PackageManager manager = HttpUtils.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // The version field comes from this package's versionName.
            info = manager.getPackageInfo(HttpUtils.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        map.put("version", version);
        // The request is composed with bindToLifecycle and a progress bar before its threads are
        // set.
        RetrofitHelper.getApiService().login(map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<AuthDataBean>>applyProgressBar(this))
                .subscribeOn(Schedulers.io())//在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求结果
                .subscribe(new DefaultObserver<BasicResponse<AuthDataBean>>() {

                    @Override
                    public void onSuccess(BasicResponse<AuthDataBean> response) {
                        // Success is checked at three levels: the envelope's isSuccess, then the
                        // user object's success string "true", then isDefaultPassword. When
                        // isDefaultPassword parses to 1, the account and SSO token are set and the
                        // user is sent to ChangePasswordActivity; nothing is saved and
                        // loginSuccess does not run.
                        if (response.isSuccess()) {
                            if (response.getData().getUser().getSuccess().equals("true")) {
                                String isDefaultPassword = response.getData().getUser().getIsDefaultPassWord();
                                if (!TextUtils.isEmpty(isDefaultPassword) && Integer.parseInt(isDefaultPassword) == 1) {
                                    NeuStringPostRequest.setUserAccount(accountEdit.getText().toString());
                                    HYManager.getInstance().setSsoToken(response.getData().getToken());
                                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Normal path. The token goes to HYManager, and both the token
                                    // and the user as JSON go into "secretKey" as MxSsoToken and
                                    // MxSsoUser. loginSuccess then parses that same JSON.
                                    HYManager.getInstance().setSsoToken(response.getData().getToken());
                                    HttpUtils.getContext().getSharedPreferences("secretKey", Context.MODE_PRIVATE).edit()
                                            .putString("MxSsoToken", response.getData().getToken()).apply();
                                    HttpUtils.getContext().getSharedPreferences("secretKey", Context.MODE_PRIVATE).edit()
                                            .putString("MxSsoUser", new Gson().toJson(response.getData().getUser())).apply();

                                    loginSuccess(new Gson().toJson(response.getData().getUser()));
                                }
                            } else {
                                // A failed user-level flag shows the user's msg; a failed envelope
                                // shows the envelope's msg.
                                showSnake(response.getData().getUser().getMsg());
                            }
                        } else {
                            showSnake(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request error shows one generic network message.
                        showSnake("网络异常");
                    }
                });
    }


    /**
     * 登录信息正确验证
     ***/
    private void doCheckLogin() {
        // Checks run in order and stop at the first problem. First the account must not be empty.
        // In account mode the password is required next; in SMS mode the code is required instead,
        // and its hint becomes the error text. Last, the agreement checkbox must be ticked.
        String user = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if ("".equals(user)) {
            accountEdit.setError("请输入账号");
            return;
        } else {
            if (currentLoginType == 0) {
                if ("".equals(password)) {
                    passwordEdit.setError("请输入密码");
                    return;
                }
            } else {
                if ("".equals(editPhoneCode.getText().toString())) {
                    editPhoneCode.setError(editPhoneCode.getHint().toString());
                    return;
                }
            }
        }

        if (!checkBox.isChecked()) {
            Toast.makeText(LoginActivity.this, "请您先阅读并同意《火箭人用户服务协议》", Toast.LENGTH_LONG).show();
            return;
        }
        yunPushSharedPreferences = SharedPreferencesUtils.getInstance(this, "yunPush", 21);
        String number = yunPushSharedPreferences.getString("mobileversion", null);
        Double num = null;
        if (number != null && !"".equals(number)) {
            num = Double.parseDouble(number);
        }

        CryptoUtil cryptoUtil = new CryptoUtil();
        StringBuilder params = new StringBuilder();
        params.append("[");
        params.append("\"" + "hcmmobile" + "\"");
        params.append(",");
        params.append("\"" + user.trim() + "\"");
        params.append(",");
        params.append("\"" + password.trim() + "\"");
        String token;
        // The push token comes from "huaweitoken" when the manufacturer equals huawei in any case,
        // otherwise from "miRegId". Either can be null.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            token = yunPushSharedPreferences.getString("huaweitoken", null);
        } else {
            token = yunPushSharedPreferences.getString("miRegId", null);
        }
        params.append(",");
        params.append("\"" + token + "\"");
        params.append(",");
        params.append("\"" + PLATFORM_TYPE_ANDROID + "\"");
        params.append(",");
        params.append("\"" + "" + "\"");

        String time = String.valueOf((new Date().getTime() - Long.valueOf("1234567891234")));
        StringBuffer signBuff = new StringBuffer();
        for (int i = 0; i < time.length(); i++) {
            int j = new Random().nextInt(10);
            signBuff.append(j);
            signBuff.append(time.charAt(i));
        }
        params.append(",");
        params.append("\"" + cryptoUtil.encrypt(signBuff.toString()) + "\"");
        params.append(",");
        params.append("\"" + "" + "\"");
        params.append("]");

        // Only the account, password and token reach rxJavaLogin.
        rxJavaLogin(user, password, token);
    }

    /**
     * Takes the user JSON from rxJavaLogin. A null result shows the service-address toast, and a
     * false success shows the msg field. Any parse or read failure is only printed, leaving the
     * user on the form.
     */
    private void loginSuccess(String result) {

        try {
            if (result != null) {
                JSONObject job = new JSONObject(result);
                boolean success = job.getBoolean("success");
                if (success) {
                    // Keys are read exactly as spelled, including aCCESSTOKEN, eMPNAME and
                    // rEFRESHTOKEN. A missing one throws and ends the method before anything is
                    // saved.
                    String accessToken = job.getString("aCCESSTOKEN");
                    NeuStringPostRequest.setAccessToken(accessToken);
                    NeuStringPostRequest.setUserName(job.getString("eMPNAME"));
                    NeuStringPostRequest.setIdCard(job.getString("idcard"));
                    NeuStringPostRequest.setUserAccount(accountEdit.getText().toString());
                    // appList has its own try, so a missing list does not stop the login.
                    try {
                        HCMMainApplication.setCashAppJson(job.getString("appList"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HCMMainApplication.setRefreshToken(job.getString("rEFRESHTOKEN"));

                    SharedPreferencesUtils.newInstance(this, "secretKey", 10);
                    DESCoder instance = DESCoder.getInstance("hcmMobile");
                    Intent intent = new Intent();

                    // These secretKey entries are what onCreate reads back for auto-login. DXN and
                    // MxAccessToken go through ebotongEncrypto here, and the rest are stored as
                    // plain strings.
                    SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();

                    editor.putString(NeuStringPostRequest.DXN, instance.ebotongEncrypto(accountEdit.getText().toString()));
                    HYManager.getInstance().setLoginType(1);
                    // Remembering applies only to account mode, where the choice and the encrypted
                    // password (UGF) are stored. SMS mode forces KEY_REMEMBERED to false, so init
                    // will not refill the form next time.
                    if (currentLoginType == 0) {
                        //登录成功后记录是否记住密码的状态及账号密码
                        editor.putBoolean(KEY_REMEMBERED, ivRemembered.isSelected());
                        editor.putString(NeuStringPostRequest.UGF, instance.ebotongEncrypto(passwordEdit.getText().toString()));
                    } else {
                        editor.putBoolean(KEY_REMEMBERED, false);
                    }

                    editor.putString("MxAccessToken", instance.ebotongEncrypto(accessToken));
                    editor.putString("MxUserName", job.getString("eMPNAME"));
                    editor.putString("MxIdCard", job.getString("idcard"));
                    editor.putString("MxCashAppJson", HCMMainApplication.getCashAppJson());
                    editor.putString("MxRefreshToken", job.getString("rEFRESHTOKEN"));

                    intent.setClass(this, MainNativeActivity.class);
                    // commit writes synchronously, so these values are on disk before the isLogin
                    // flag below is set.
                    editor.commit();
                    // Homepage and color values have their own try. If any of the four keys is
                    // missing, getString throws before commit, so none of them is saved, and login
                    // still continues.
                    try {
                        SharedPreferencesUtils.newInstance(this, "setService", 13);
                        SharedPreferences.Editor edit = SharedPreferencesUtils.getSharePreferencesEditor();
                        edit.putString("homepageurl", job.getString("url"));
                        edit.putString("colorCode", job.getString("colorCode"));
                        edit.putString("backColorCode", job.getString("backColorCode"));
                        edit.putString("titleTextColorCode", job.getString("titleTextColorCode"));
                        edit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    intent.putExtra("isLogin", true);

                    // onCreate checks this isLogin flag before it tries auto-login.
                    HttpUtils.getContext().getSharedPreferences("secretKey", Context.MODE_PRIVATE).edit()
                            .putBoolean("isLogin", true).apply();

                    startActivity(intent);
                    // finish takes the login screen off the back stack once the main screen
                    // starts.
                    finish();
                } else {
                    Toast.makeText(this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "验证失败，请检查服务地址和网络配置！", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back needs two presses within 2000 ms to quit. Example: a press at time t shows the toast
     * and stores t. A press at t+1500 then exits, while one at t+2500 shows the toast again and
     * restarts the window. Exiting first finishes the HcmWebViewForX5 instance if there is one,
     * then calls System.exit(0).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                // Returning true consumes the first press, so the activity stays open.
                return true;
            } else {
                if (HcmWebViewForX5.Instance() != null) {
                    HcmWebViewForX5.Instance().finish();
                }
                System.exit(0);
            }

        }
        // Other keys and actions return false and are left to default handling.
        return false;
    }

    /**
     * Builds the agreement text with a clickable span from index 7, the newline, to the end. Only
     * the bracketed title on the second line opens ProtocolActivity.
     */
    private SpannableString getClickableSpan() {
        SpannableString style = new SpannableString("我已阅读并同意\n《火箭人用户服务协议》");
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link paint is set to #3B88D2 with no underline.
                if (ds == null) return;
                ds.setColor(Color.parseColor("#3B88D2"));
                ds.setUnderlineText(false);
            }
        }, 7, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * An empty or null name returns false without a lookup. Otherwise a NameNotFoundException from
     * getApplicationInfo gives false, and a found entry gives true.
     */
    public static boolean isApkInstalled(Context context, String packageName) { //检查手机上是否安装了指定的软件
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);//PackageManager.GET_UNINSTALLED_PACKAGES代表已删除，但还有安装目录的

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
