/*
 * Collects a native registration form and drives its SMS verification step. sendCode checks the
 * phone field and posts the account and phone to the auth service. On a success flag it disables
 * the send-code label and starts a once-per-second countdown on it, and when the countdown
 * completes the label is re-enabled and restored. submit checks the form fields in order, stops at
 * the first empty or mismatched one with a snackbar message, and otherwise shows a loading dialog
 * that is dismissed after a fixed delay. setButtonStatus keeps the label's enabled, selected and
 * text-color states in step.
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
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.loading.dialog.AndroidLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegisterNativeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.relativeLayoutTitle)
    RelativeLayout relativeLayoutTitle;
    @BindView(R.id.leftButton)
    Button leftButton;
    @BindView(R.id.rightButton)
    Button rightButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.et_account)
    EditText etAccount;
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
    @BindView(R.id.tv_pwd_rule)
    TextView tvPwdRule;
    @BindView(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, so this call must stay
        // ahead of setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_native);
        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout; every later use of those fields depends on it.
        ButterKnife.bind(this);
        titleText.setText("注册");
        leftButton.setOnClickListener(this);
        // The password rule text is taken from the shared HYManager singleton at creation time
        // rather than from the layout.
        tvPwdRule.setText(HYManager.getInstance().getPasswordRule());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids without a case fall through and are ignored.
        switch (view.getId()) {
            case R.id.leftButton:
                this.onBackPressed();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    /**
     * Only the phone field is checked here; the account is sent as typed, so it may be an empty
     * string.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            showSnake("请输入手机号");
            return;
        }
        IdeaApiService service = RetrofitHelper.authApiService();
        Map<String, String> map = new HashMap<>();
        map.put("userName", etAccount.getText().toString());
        map.put("phone", etPhone.getText().toString());
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // onSuccess can touch views; the two composed transformers come from the base activity and
        // ProgressUtils.
        service.newSendCodeMessage(map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean response) {
                        // Success is a string flag compared with "true"; any other value,
                        // including a different letter case, takes the failure branch.
                        if (response.getSuccess().equals("true")) {
                            showSnake("验证码发送成功，请注意查收");
                            // The label is disabled before the countdown starts, so a second tap
                            // cannot send another code while the timer runs.
                            setButtonStatus(tvSendCode, false);
                            startTime(tvSendCode);
                        } else {
                            showSnake("验证码发送失败");
                        }
                    }
                });
    }

    /**
     * interval(0, 1s) emits 0, 1, 2, … at once and then each second, and take(59) keeps ticks 0 to
     * 58. The map turns these into 60 down to 2, so the label shows "60s" first and "2s" last, and
     * onComplete fires about 58 seconds after the start.
     */
    public void startTime(final TextView tvGetCode) {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(59)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvGetCode.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        tvGetCode.setText(aLong + "s");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Completion restores the send text and re-applies the enabled styling
                        // through setButtonStatus, undoing the disabled state set in sendCode.
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText("发送");
                        setButtonStatus(tvGetCode, true);
                    }
                });
    }

    /**
     * Checks run in a fixed order: account, phone, SMS code, new password, confirmation, then
     * equality of the two passwords. Each one returns at the first failure, so only one message
     * appears per tap.
     */
    private void submit() {
        if (TextUtils.isEmpty(etAccount.getText().toString())) {
            showSnake("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            showSnake("请输入手机号");
            return;
        }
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
        if (!etNewPwd.getText().toString().equals(etConfirmPwd.getText().toString())) {
            showSnake("两次密码输入不一致");
            return;
        }
        final AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        dialog.show(getFragmentManager(), "AndroidLoadingDialog");
        // The Runnable is posted on a view's message queue, so the dismissal and message run on
        // the main thread 2000 ms after the dialog appears.
        tvPwdRule.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showSnake("注册成功");
            }
        }, 2000);
    }

    /**
     * Both branches set all three properties together, so the label never keeps a mixed state from
     * an earlier call. Enabled means not selected with white text; disabled means selected with
     * the color_29_black color.
     */
    private void setButtonStatus(TextView textView, boolean isEnable) {
        if (isEnable) {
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
