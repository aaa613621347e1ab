/*
 * Password step of a phone flow: it reads the phone, country code and verification code from
 * intent extras, takes a new password and sends all four through the account task's
 * modifyPassword. Next is enabled only while the field has text, and a click submits only when
 * PasswordUtil accepts the text. On success the account is saved through AccountSavingUtil with
 * the encoded, trimmed password and the screen finishes with RESULT_OK. On failure the HUD is
 * dismissed and an error toast is shown.
 */
package com.obvalia.teacher.login.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.utils.AccountSavingUtil;
import com.obvalia.talk.baseservice.util.PasswordUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginActivitySetpasswordBinding;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.StringUtil;

/**
 * 设置密码
 */
@Route(path = "/teacher_login/setpasswd", name = "设置密码页面")
public class SetPasswordActivity extends BaseBindingActivity<RendaVelViewModel, LoginActivitySetpasswordBinding> implements View.OnClickListener,
        AccountTaskCallbackBase {
    private String phone;
    private String countryCode;
    private String verifyCode;
    private AccountSavingUtil savingUtil;
    /**
     * Untrimmed field text stored by readPassword; this is the value modifyPassword receives.
     */
    private String password;

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_setpassword;
    }

    @Override
    protected boolean initData() {
        // getStringExtra gives null for any key the caller did not put, so these keys must match
        // the caller's.
        phone = getIntent().getStringExtra("keyPhone");
        countryCode = getIntent().getStringExtra("countryCode");
        verifyCode = getIntent().getStringExtra("keyVeritifyCode");
        savingUtil = AccountSavingUtil.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        PasswordUtil.INSTANCE.initSpaceCheck(mBindingView.etPassword);

        // The text class with the password variation masks the typed characters.
        mBindingView.etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);

        View tvInputLine = findViewById(R.id.input_line);
        // The underline below the field changes color with focus.
        mBindingView.etPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvInputLine.setBackgroundColor(ResourcesUtils.getColor(this, R.color.input_line_focused));
            } else {
                tvInputLine.setBackgroundColor(ResourcesUtils.getColor(this, R.color.input_line_normal));
            }
        });
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    /**
     * Any OK result from a screen started here is passed on to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void submitPassword() {
        // Refreshes the password field from the input before it is sent.
        readPassword();
        AccountHelper.INSTANCE.getAccount().getAccountTask().modifyPassword(countryCode, phone, verifyCode, password, this);
    }

    /**
     * Null text counts as empty. The untrimmed text goes into this.password, but the return value
     * is trimmed: " abc " is stored as " abc " and returned as "abc".
     */
    private String readPassword() {
        Editable editable = mBindingView.etPassword.getText();
        String password;
        if (editable == null) {
            password = "";
        } else {
            password = editable.toString();
        }
        this.password = password;
        return password.trim();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_next) {
            Editable editable = mBindingView.etPassword.getText();
            String passwordString;
            if (editable == null) {
                passwordString = "";
            } else {
                passwordString = editable.toString();
            }

            // The untrimmed text is checked. If the check fails, performClick on the field runs
            // instead of a submit.
            if (PasswordUtil.INSTANCE.checkPassword(passwordString, false)) {
                XCProgressHUD.show(this);
                submitPassword();
            } else {
                mBindingView.etPassword.performClick();
            }
        }
    }

    @Override
    public void onTaskFinished(boolean success, String errMessage) {
        // On success the HUD is not dismissed here because the activity finishes. The saved
        // password is re-read from the field, then trimmed and encoded.
        if (success) {
            AndroidPlatformUtil.hideSoftInput(this);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.set_password_success);
            setResult(RESULT_OK);
            savingUtil.addAccount(countryCode, phone, StringUtil.encode(readPassword()));
            finish();
        } else {
            XCProgressHUD.dismiss(this);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.set_password_failed);
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnNext.setOnClickListener(this);

        mBindingView.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables Next, so a click arrives only when the field holds at least
                // one character.
                mBindingView.btnNext.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }
}
