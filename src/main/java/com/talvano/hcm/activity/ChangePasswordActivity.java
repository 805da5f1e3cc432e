/*
 * Screen for resetting the current user's password with an SMS code. On creation it shows the
 * password rule from HYManager and asks the auth service for the phone number bound to the stored
 * account, filling and locking the phone field on success. Sending a code posts the account and
 * phone, then greys out the send label and runs a one-second countdown that re-enables it.
 * Submitting checks the inputs locally, posts account, code and new password, and leaves 1.5 s
 * after the success message. Each request is bound to the lifecycle, shows a progress bar, runs on
 * the io scheduler and delivers results on the main thread.
 */
package com.talvano.hcm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.BaseResultBean;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.leftButton)
    Button leftButton;
    @BindView(R.id.rightButton)
    Button rightButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.relativeLayoutTitle)
    RelativeLayout relativeLayoutTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_phone_code)
    EditText etPhoneCode;
    @BindView(R.id.tv_send_code)
    TextView tvSendCode;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirm_pwd)
    EditText etConfirmPwd;
    @BindView(R.id.tv_pwd_rule)
    TextView tvPwdRule;
    @BindView(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        // The annotated view fields stay null until this bind call, so it must come before the
        // title, listener and rule text are set.
        ButterKnife.bind(this);
        titleText.setText("修改密码");
        leftButton.setOnClickListener(this);

        tvPwdRule.setText(HYManager.getInstance().getPasswordRule());
        checkUserName();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                onBackPressed();
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
            default:
                break;
        }
    }

    /**
     * Without a stored account it only shows a prompt and stops, leaving the phone field editable.
     * Otherwise the server's result string is taken as the phone number, and a "true" flag with an
     * empty result is still reported as failure.
     */
    private void checkUserName() {
        if (TextUtils.isEmpty(NeuStringPostRequest.getUserAccount())) {
            showSnake("请输入用户名");
            return;
        }
        IdeaApiService apiService = RetrofitHelper.authApiService();
        apiService.newGetPhone(NeuStringPostRequest.getUserAccount())
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        if (response.getSuccess().equals("true") && !TextUtils.isEmpty(response.getResult())) {
                            etPhone.setText(response.getResult());
                            etPhone.setEnabled(false);
                        } else {
                            showSnake("手机号获取失败");
                        }
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        IdeaApiService apiService = RetrofitHelper.authApiService();
        Map<String, String> map = new HashMap<>();
        map.put("userName", NeuStringPostRequest.getUserAccount());
        // Sends whatever the field holds: the number filled in by checkUserName, or text the user
        // typed when that lookup failed.
        map.put("phone", etPhone.getText().toString());
        apiService.newSendCodeMessage(map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        // Only a success flag of exactly "true" starts the countdown; on failure
                        // the label stays enabled so the user can retry at once.
                        if (response.getSuccess().equals("true")) {
                            showSnake("验证码发送成功，请注意查收");
                            setButtonStatus(tvSendCode, false);
                            startTime(tvSendCode);
                        } else {
                            showSnake("验证码发送失败");
                        }
                    }
                });
    }

    public void startTime(final TextView tvGetCode) {
        // interval emits 0, 1, 2, … one second apart, starting immediately, and take(59) stops
        // after the value 58. The map below therefore shows 60s down to 2s, and onComplete
        // restores the label about 58 seconds after the first tick.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(59)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs at subscription, so the label is disabled before the first tick
                        // arrives.
                        tvGetCode.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long number) {
                        // Ticks are produced on interval's computation scheduler; the observeOn
                        // above moves them to the main thread so setText runs on the UI thread.
                        tvGetCode.setText(number + "s");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs once all 59 ticks have been shown and returns the label to its
                        // usable text and style.
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("发送");
                        setButtonStatus(tvGetCode, true);
                    }
                });
    }

    /**
     * 提交
     */
    private void submit() {
        // Checks run in field order and stop at the first failure, so each attempt shows only one
        // message; the phone field is not checked here.
        if (TextUtils.isEmpty(etPhoneCode.getText().toString())) {
            showSnake("请输入短信验证码");
            return;
        }
        if (TextUtils.isEmpty(etNewPwd.getText().toString())) {
            showSnake("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(etConfirmPwd.getText().toString())) {
            showSnake("请确认新密码");
            return;
        }
        // Exact string comparison, so any difference in whitespace or case counts as a mismatch.
        if (!etNewPwd.getText().toString().equals(etConfirmPwd.getText().toString())) {
            showSnake("两次密码输入不一致");
            return;
        }
        IdeaApiService apiService = RetrofitHelper.authApiService();
        // The confirmation field is used only for the local check above and is not sent.
        Map<String, String> map = new HashMap<>();
        map.put("userName", NeuStringPostRequest.getUserAccount());
        map.put("messageCode", etPhoneCode.getText().toString());
        map.put("password", etNewPwd.getText().toString());
        apiService.newSetUserPwd(map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        if (response.getSuccess().equals("true")) {
                            showSnake("密码修改成功");
                            // Leaving is delayed by 1500 ms so the success message stays on
                            // screen; the Runnable is posted through the code field's view.
                            etPhoneCode.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            }, 1500);
                        } else {
                            showSnake(response.getReason());
                        }
                    }
                });
    }

    /**
     * 设置获取验证码按钮状态
     *
     * @param isEnabled true / false
     */
    private void setButtonStatus(TextView textView, boolean isEnabled) {
        // Selection state and text colour mark the two states: white and unselected when usable,
        // color_29_black and selected while the countdown runs.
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
