/*
 * Walks the user through a password reset in three server calls. Checking the user name returns
 * the phone number and reveals the rest of the form. Sending a code starts a countdown on the send
 * label, and submitting posts the code with the new password. Each call goes through
 * RetrofitHelper.authApiService() on the io scheduler, shows a progress bar, is bound to the
 * activity lifecycle and handles the reply on the main thread in DefaultObserver.onSuccess. The
 * account field is locked after a successful check, so it cannot change before the later requests
 * read it.
 */
package com.talvano.hcm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.BaseResultBean;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 忘记密码
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.leftButton)
    Button leftButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.rightButton)
    Button rightButton;
    @BindView(R.id.relativeLayoutTitle)
    RelativeLayout relativeLayoutTitle;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.tv_check_user)
    TextView tvCheckUser;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPwd;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.tv_pwd_rule)
    TextView tvPwdRule;
    @BindView(R.id.ll_content)
    LinearLayout llContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        titleText.setText("找回密码");
        leftButton.setOnClickListener(this);
        // The rule text from HYManager is only displayed; submit() does not check the new password
        // against it.
        tvPwdRule.setText(HYManager.getInstance().getPasswordRule());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The back button leaves through onBackPressed, and the other three
        // ids route to the check, send-code and submit steps.
        switch (v.getId()) {
            case R.id.leftButton:
                onBackPressed();
                break;
            case R.id.tv_check_user:
                checkUserName();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void checkUserName() {
        if (TextUtils.isEmpty(etAccount.getText().toString())) {
            showSnake("请输入用户名");
        } else {
            RetrofitHelper.authApiService().newGetPhone(etAccount.getText().toString())
                    .compose(this.bindToLifecycle())
                    .compose(ProgressUtils.applyProgressBar(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean response) {
                            // Success needs both the string "true" and a non-empty phone number in
                            // the result. Otherwise the server's reason is shown, or a default
                            // message when the reason is empty.
                            if (response.getSuccess().equals("true") && !TextUtils.isEmpty(response.getResult())) {
                                etPhone.setText(response.getResult());
                                llContent.setVisibility(View.VISIBLE);
                                // Locking the account field and the check label keeps the name
                                // fixed for the later send-code and submit requests.
                                etAccount.setEnabled(false);
                                setButtonStatus(tvCheckUser, false);
                            } else {
                                Toast.makeText(ForgetPasswordActivity.this, TextUtils.isEmpty(response.getReason()) ? "用户名校验失败" : response.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void sendCode() {
        IdeaApiService ideaApiService = RetrofitHelper.authApiService();
        Map<String, String> map = new HashMap<>();
        // The phone sent is whatever the phone field holds, which checkUserName filled from the
        // server reply.
        map.put("userName", etAccount.getText().toString());
        map.put("phone", etPhone.getText().toString());
        ideaApiService.newSendCodeMessage(map).compose(this.bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        if (response.getSuccess().equals("true")) {
                            showSnake("验证码发送成功，请注意查收");
                            // The label is disabled here and again by doOnSubscribe in startTime,
                            // and it stays unusable until the countdown completes.
                            setButtonStatus(tvSendCode, false);
                            startTime(tvSendCode);
                        } else {

                            showSnake(TextUtils.isEmpty(response.getReason()) ? "验证码发送失败" : response.getReason());
                        }
                    }
                });
    }

    public void startTime(final TextView tvGetCode) {
        // interval emits 0, 1, 2… one second apart, starting at once. take(59) keeps 0 through 58,
        // and map turns them into 60 down to 2. The label therefore shows "60s" through "2s", and
        // onComplete resets it about 58 seconds after the first value.
        Observable.interval(0, 1, TimeUnit.SECONDS)//设置0延迟,没间隔一秒发送一条
                .take(59)//设置循环总次数
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;//为了倒计时显示
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//操作UI主要在UI线程
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvGetCode.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {

                    // The Disposable is not kept, so nothing here can stop the countdown; it runs
                    // until take(59) completes.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Long value) {
                        tvGetCode.setText(value + "s");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        tvGetCode.setEnabled(true);//启用点击
                        tvGetCode.setText("发送");//还原初始文本
                        setButtonStatus(tvGetCode,true);
                    }
                });
    }

    private void submit() {
        // Checks stop at the first failure, in this order: empty code, empty new password, empty
        // confirmation, then a mismatch. Only the new password is sent, not the confirmation.
        if (TextUtils.isEmpty(etPhoneCode.getText().toString())) {
            showSnake("请输入短信验证码");
        } else if (TextUtils.isEmpty(etNewPwd.getText().toString())) {
            showSnake("请输入新密码");
        } else if (TextUtils.isEmpty(etConfirmPwd.getText().toString())) {
            showSnake("请确认新密码");
        } else if (!etNewPwd.getText().toString().equals(etConfirmPwd.getText().toString())) {
            showSnake("两次密码输入不一致");
        } else {
            IdeaApiService ideaApiService = RetrofitHelper.authApiService();
            Map<String, String> map = new HashMap<>();
            map.put("userName", etAccount.getText().toString());
            map.put("messageCode", etPhoneCode.getText().toString());
            map.put("password", etNewPwd.getText().toString());
            ideaApiService.newSetUserPwd(map).compose(this.bindToLifecycle())
                    .compose(ProgressUtils.applyProgressBar(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean response) {
                            if (response.getSuccess().equals("true")) {
                                showSnake("密码设置成功");
                                // postDelayed only borrows tvCheckUser's handler. It leaves the
                                // success message showing for 1500 ms before going back.
                                tvCheckUser.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBackPressed();
                                    }
                                }, 1500);
                            } else {

                                showSnake(TextUtils.isEmpty(response.getReason()) ? "密码设置失败" : response.getReason());
                            }
                        }
                    });
        }
    }

    /**
     * The selected state and text color give the disabled look. false makes the view selected,
     * dark-text and disabled, and true reverses all three.
     */
    private void setButtonStatus(TextView textView, boolean isEnabled) {
        if (isEnabled) {
            textView.setSelected(false);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setEnabled(true);
        } else {
            textView.setSelected(true);
            textView.setTextColor(getResources().getColor(R.color.color_29_black));
            textView.setEnabled(false);
        }
    }
}
