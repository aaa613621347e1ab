/*
 * Sets a new password for an account identified by the phone number, country code and verification
 * code passed in the starting intent. The Next button is enabled only while the field is
 * non-empty. A click validates the text with PasswordUtil, shows a loading dialog and calls
 * modifyPassword, which reports back through onTaskFinished. On success the account is stored
 * through AccountSavingUtil with a digest of the password, and the screen finishes with RESULT_OK.
 * Any RESULT_OK from a child activity finishes it the same way.
 */
package com.obvalia.login.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.utils.AccountSavingUtil;
import com.obvalia.login.R;
import com.obvalia.talk.baseservice.util.PasswordUtil;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.contract.PageContract;
import com.obvalia.utils.toast.ToastUtil;

import cn.cydevex.ResourcesUtils;

/**
 * 设置密码页面
 * SetPasswordActivity
 */

@Route(path = "/login/setpasswd", name = "设置密码页面")
public class SetPasswordActivity extends RendaVelBaseActivity implements View.OnClickListener,
        AccountTaskCallbackBase, PageContract {
    private EditText passwordEdit;
    /**
     * Holds the raw field text as last read by readPasswordInput, without trimming.
     */
    private String passwordText;
    private String countryCode;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Stores the account credentials after a successful password change.
     */
    private AccountSavingUtil loginManager;
    private Button nextButton;

    /**
     * modifyPassword receives the untrimmed value that readPasswordInput stores in passwordText.
     * The trimmed value it returns is not used here.
     */
    private void requestSetPassword() {
        readPasswordInput();
        AccountHelper.INSTANCE.getAccount().getAccountTask().modifyPassword(countryCode, phoneNumber, verifyCode,
                passwordText, this);
    }

    /**
     * A null Editable is treated as an empty string. The field keeps the untrimmed text, while the
     * return value is trimmed, so "  ab " stores "  ab " and returns "ab".
     */
    private String readPasswordInput() {
        Editable editable = passwordEdit.getText();
        passwordText = editable == null ? "" : editable.toString();
        return passwordText.trim();
    }

    /**
     * On success the saved account gets StringUtil.digest of the trimmed field text, read again at
     * this point. On failure the loading dialog from onClick is dismissed and an error toast is
     * shown.
     */
    @Override
    public void onTaskFinished(boolean isSuccess, String msg) {
        if (isSuccess) {
            AndroidVersion.hideSoftInput(this);
            ToastUtil.showResource(R.string.tips_set_password_success);
            setResult(RESULT_OK);
            loginManager.addAccount(countryCode, phoneNumber, StringUtil.digest(readPasswordInput()));
            finish();
        } else {
            LoadingDialogUtil.dismiss(this);
            ToastUtil.showResource(R.string.tips_set_password_error);
        }
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_setpassword;
    }

    @Override
    protected void getViews() {
        nextButton = findViewById(R.id.bnNext);
        passwordEdit = findViewById(R.id.etPassWord);
    }

    @Override
    protected void initViews() {
        PasswordUtil.INSTANCE.initSpaceCheck(passwordEdit);
        // Replaces the input type after initSpaceCheck, forcing a plain-text field with password
        // masking.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final View passwordLine = findViewById(R.id.view_password_bottom_line);
        // Colors the underline view with the button color while the field has focus and with
        // color_e6 otherwise.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                passwordLine.setBackgroundColor(ResourcesUtils.getColor(SetPasswordActivity.this,
                        R.color.default_button_color));
            } else {
                passwordLine.setBackgroundColor(ResourcesUtils.getColor(SetPasswordActivity.this,
                        R.color.color_e6));
            }
        });
    }

    @Override
    protected void registerListeners() {
        nextButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Enablement follows only emptiness, so a field of spaces still enables the button.
            // Real validation happens in onClick.
            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    @Override
    protected boolean initData() {
        // These extras are required inputs: all three go unchanged to modifyPassword, and the
        // phone number and country code also go to addAccount.
        phoneNumber = getIntent().getStringExtra("keyPhone");
        countryCode = getIntent().getStringExtra("countryCode");
        verifyCode = getIntent().getStringExtra("keyVeritifyCode");
        loginManager = AccountSavingUtil.getInstance();
        return true;
    }

    /**
     * Any child activity returning RESULT_OK ends this screen with RESULT_OK, whatever its request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);
        if (result == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.track(view);
        int id = view.getId();
        if (id == R.id.bnNext) {
            Editable text = passwordEdit.getText();
            // Only a password accepted by checkPassword (second argument false) shows the loading
            // dialog and sends the request.
            if (PasswordUtil.INSTANCE.checkPassword(text == null ? "" : text.toString(),
                    false)) {
                LoadingDialogUtil.show(this);
                requestSetPassword();
            } else {
                passwordEdit.performClick();
            }
        }
    }
}
