/*
 * Connects LoginActivity's view fields to views found by id, wires the protocol link to
 * onClickLinkMove, and undoes all of it in unbind. Each lookup fails with an error that names the
 * field when the id is missing or the view has the wrong type. The protocol view is kept in
 * protocolTextView so that unbind can remove its click listener.
 */
package com.talvano.hcm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvano.hcm.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it and uses null to reject a second call.
   */
  private LoginActivity target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View protocolTextView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.ivCleanAccount = Utils.findRequiredViewAsType(source, R.id.iv_clean_account, "field 'ivCleanAccount'", ImageView.class);
    target.ivCleanPwd = Utils.findRequiredViewAsType(source, R.id.iv_clean_pwd, "field 'ivCleanPwd'", ImageView.class);
    target.ivRemembered = Utils.findRequiredViewAsType(source, R.id.iv_remembered, "field 'ivRemembered'", ImageView.class);
    target.llRemembered = Utils.findRequiredViewAsType(source, R.id.ll_remembered, "field 'llRemembered'", LinearLayout.class);
    target.flAccount = Utils.findRequiredViewAsType(source, R.id.fl_account, "field 'flAccount'", FrameLayout.class);
    target.flPhoneCode = Utils.findRequiredViewAsType(source, R.id.fl_phone_code, "field 'flPhoneCode'", FrameLayout.class);
    target.editAccount = Utils.findRequiredViewAsType(source, R.id.editAccount, "field 'editAccount'", EditText.class);
    target.editPhoneCode = Utils.findRequiredViewAsType(source, R.id.editPhoneCode, "field 'editPhoneCode'", EditText.class);
    target.tvSendCode = Utils.findRequiredViewAsType(source, R.id.tv_send_code, "field 'tvSendCode'", TextView.class);
    target.llPhoneCodeLogin = Utils.findRequiredViewAsType(source, R.id.ll_phone_code_login, "field 'llPhoneCodeLogin'", LinearLayout.class);
    target.editPasswords = Utils.findRequiredViewAsType(source, R.id.editPasswords, "field 'editPasswords'", EditText.class);
    target.llAccountLogin = Utils.findRequiredViewAsType(source, R.id.ll_account_login, "field 'llAccountLogin'", LinearLayout.class);
    target.dologin = Utils.findRequiredViewAsType(source, R.id.dologin, "field 'dologin'", Button.class);
    target.retrievePasswordText = Utils.findRequiredViewAsType(source, R.id.retrievePasswordText, "field 'retrievePasswordText'", TextView.class);
    // Looked up once as a plain View, so one reference is cast for the field, stored for unbind
    // and given the listener. The field name differs from the layout id protocolText1.
    view = Utils.findRequiredView(source, R.id.protocolText1, "field 'protocolText' and method 'onClickLinkMove'");
    target.protocolText = Utils.castView(view, R.id.protocolText1, "field 'protocolText'", TextView.class);
    protocolTextView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted
    // through, so a quick double tap runs onClickLinkMove once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLinkMove();
      }
    });
    target.tvAccountLogin = Utils.findRequiredViewAsType(source, R.id.tv_account_login, "field 'tvAccountLogin'", TextView.class);
    target.vAccountLoginLine = Utils.findRequiredView(source, R.id.v_account_login_line, "field 'vAccountLoginLine'");
    target.tvPhoneCodeLogin = Utils.findRequiredViewAsType(source, R.id.tv_phone_code_login, "field 'tvPhoneCodeLogin'", TextView.class);
    target.vPhoneCodeLine = Utils.findRequiredView(source, R.id.v_phone_code_line, "field 'vPhoneCodeLine'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCleanAccount = null;
    target.ivCleanPwd = null;
    target.ivRemembered = null;
    target.llRemembered = null;
    target.flAccount = null;
    target.flPhoneCode = null;
    target.editAccount = null;
    target.editPhoneCode = null;
    target.tvSendCode = null;
    target.llPhoneCodeLogin = null;
    target.editPasswords = null;
    target.llAccountLogin = null;
    target.dologin = null;
    target.retrievePasswordText = null;
    target.protocolText = null;
    target.tvAccountLogin = null;
    target.vAccountLoginLine = null;
    target.tvPhoneCodeLogin = null;
    target.vPhoneCodeLine = null;
    target.checkBox = null;

    // Removing the listener drops its reference to target, so the view no longer holds the
    // activity.
    protocolTextView.setOnClickListener(null);
    protocolTextView = null;
  }
}
