/*
 * Phone entry screen for login or registration. It validates the number and asks the server for a
 * verification code at the login/register path. On success it opens LoginInputVerifyCodeActivity
 * with the country code, phone and any picture code the server requires. A RESULT_OK from that
 * screen, or a successful phone verification, finishes this one with RESULT_OK. The country code
 * picker returns on request 1000 and only updates the phone input.
 */
package cn.obvalia.talk.module.base.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.cydevex.ViewUtil;
import cn.cydevex.module.account.PhoneVerifyTask;
import cn.cydevex.module.account.RegisterTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener,
        PhoneVerifyTask.PhoneVerifyListener, RegisterTask.RegisterListener {

    private Button loginButton;
    private InputPhoneNumberView phoneInput;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_login_register;
    }


    @Override
    protected void getViews() {
        loginButton = this.findViewById(AppResources.IdRes.btn_login_register);
        phoneInput = findViewById(AppResources.IdRes.ipnv_phone_number);
    }

    @Override
    protected void initViews() {
        // Focused and unfocused divider colors for the phone input, the same yellow and divider
        // colors the code screen uses for its bottom lines.
        phoneInput.setColors(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow),
                ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
        phoneInput.setHint(this.getString(AppResources.StringRes.tips_input_phone));
    }

    @Override
    protected void registerListeners() {
        loginButton.setOnClickListener(this);
        findViewById(AppResources.IdRes.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_login_register) {
            submitPhone();
        } else if (AppResources.IdRes.img_back == id) {
            onBackPressed();
        }
    }


    private void submitPhone() {
        String phoneNumber = phoneInput.getPhoneNumber();
        String countryCode = phoneInput.getCountryCode();
        // An invalid number stops here with a toast, before the keyboard is hidden or any request
        // is made.
        if (!InputValidator.isValidPhone(phoneNumber)) {
            ToastUtil.show(getString(AppResources.StringRes.tips_phone_invalid));
            return;
        }
        DeviceUtil.hideKeyboard(this);
        LoadingDialog.show(this);
        // Picture id 0 and an empty picture answer request a code with no picture; the reply tells
        // whether the server wants one.
        AppInstances.getApi().requestVerifyCode(countryCode, phoneNumber,
                "/base/account/vcode/login/regist/get", 0L, "", this
        );
    }

    private void finishWithResult() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public void onPhoneVerifyResult(boolean success, int errorCode, String errorMsg) {
        LoadingDialog.dismiss(this);
        if (success) {
            this.finishWithResult();
        } else {
            ToastUtil.show(errorMsg);
        }
    }

    @Override
    public void onGetVerifyCodeResult(boolean success, boolean needPictureCode, long pictureCodeId, String pictureCodeUrl,
                                      boolean firstRegisterByPhone, String errorMsg) {
        LoadingDialog.dismiss(this);
        if (success) {
            // setPictureCode carries the server's picture state into the params, which launch
            // writes into the code screen's intent extras.
            PhoneRegisterParams params = new PhoneRegisterParams(
                    phoneInput.getCountryCode(), phoneInput.getPhoneNumber(), "",
                    PhoneVerifyTask.VerifyPurpose.kRegister);
            params.setPictureCode(needPictureCode, pictureCodeId, pictureCodeUrl);
            LoginInputVerifyCodeActivity.launch(this, params, 28);
        } else {
            if (firstRegisterByPhone) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000: country code picker
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                phoneInput.setCountryCode(data.getStringExtra("CountryCode"));
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (Activity.RESULT_OK == resultCode) {
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        }
    }

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
