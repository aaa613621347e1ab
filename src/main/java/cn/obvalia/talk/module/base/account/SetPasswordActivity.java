/*
 * Password entry that follows a verified code. It sends country code, phone, verification code and
 * the new password to the reset-password API. On success it stores the account with an MD5 of the
 * password and returns RESULT_OK. The three values come from intent extras written by launch, so
 * those keys must stay in step with initData. Login type 3 adds a back button and a bottom line
 * whose color follows the field's focus.
 */
package cn.obvalia.talk.module.base.account;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.cydevex.ViewUtil;
import cn.cydevex.module.account.ResetPasswordTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.account.accountstore.LoginAccountStore;

public class SetPasswordActivity extends BaseActivity
        implements View.OnClickListener,
        ResetPasswordTask.ResetPasswordListener {

    private Button nextButton;
    private EditText passwordEdit;

    private String password;
    private String verifyCode;
    private String phone;
    private String countryCode;

    private LoginAccountStore accountManager;

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_set_password;
    }

    @Override
    protected boolean initData() {
        this.phone = this.getIntent().getStringExtra("keyPhone");
        this.countryCode = this.getIntent().getStringExtra("countryCode");
        this.verifyCode = this.getIntent().getStringExtra("keyVeritifyCode");
        this.accountManager = LoginAccountStore.getInstance();
        return true;
    }


    @Override
    protected void getViews() {
        this.nextButton = this.findViewById(AppResources.IdRes.bnNext);
        this.passwordEdit = this.findViewById(AppResources.IdRes.etPassWord);
    }

    @Override
    protected void initViews() {
        // The password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (3 == AppConfig.getLoginType()) {
            findViewById(AppResources.IdRes.img_back).setOnClickListener(this::onClick);
            View bottomLine = findViewById(AppResources.IdRes.view_password_bottom_line);
            passwordEdit.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    bottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow));
                } else {
                    bottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
                }
            });
        }
    }

    @Override
    protected void registerListeners() {
        this.nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.bnNext) {
            String input = passwordEdit.getText().toString();
            // A rejected entry of 6 to 20 characters gets the invalid-password message and any
            // other length gets the length prompt; abc, with three characters, shows the length
            // limit text.
            if (InputValidator.isValidPassword(input)) {
                // The loading dialog stays up until onResetPasswordResult, which dismisses it on
                // failure and finishes the screen on success.
                LoadingDialog.show(this);
                this.submitPassword();
            } else {
                if (input != null && input.length() >= 6 && input.length() <= 20) {
                    ToastUtil.show(this.getString(AppResources.StringRes.tips_password_invalid));
                } else {
                    ToastUtil.show(this.getString(AppResources.StringRes.tips_password_length_limit_prompt));
                }
                passwordEdit.performClick();
            }
        } else if (AppResources.IdRes.img_back == id) {
            onBackPressed();
        }
    }

    private void submitPassword() {
        // readPassword stores the untrimmed text in the password field, which is what the API
        // receives; its trimmed return value is not used here.
        this.readPassword();
        AppInstances.getApi().resetPassword(countryCode, phone, this.verifyCode, password, this);
    }

    private String readPassword() {
        this.password = passwordEdit.getText().toString();
        return this.password.trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a screen started here is passed up and closes this one.
        if (resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onResetPasswordResult(boolean success, String errorMsg) {
        if (success) {
            Toast.makeText(this,
                    this.getString(AppResources.StringRes.tips_set_password_success), Toast.LENGTH_SHORT).show();
            this.setResult(Activity.RESULT_OK);
            // Saves the MD5 of the trimmed entry, read again from the field, together with country
            // code and phone.
            this.accountManager.save(countryCode, phone, InputValidator.md5(this.readPassword()));
            this.finish();
        } else {
            LoadingDialog.dismiss(this);
            Toast.makeText(this, this.getString(AppResources.StringRes.tips_set_password_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result returns through the caller's onActivityResult; LoginInputVerifyCodeActivity
     * launches with 1000 and treats RESULT_OK as done.
     */
    public static void launch(Activity activity, String code, String phone, String verifyCode,
                              int requestCode) {
        Intent intent = new Intent(activity, SetPasswordActivity.class);
        intent.putExtra("keyPhone", phone);
        intent.putExtra("keyVeritifyCode", verifyCode);
        intent.putExtra("countryCode", code);
        activity.startActivityForResult(intent, requestCode);
    }
}
