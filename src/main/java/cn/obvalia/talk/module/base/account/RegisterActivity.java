/*
 * Registration screen that takes a phone number, requests a verification code for the register
 * purpose and hands off to InputVerifyCodeActivity. It also offers QQ and WeChat sign-in through
 * the share handler. AppConfig's login type, the distribution channel and the empty-country-code
 * setting decide which optional parts show. A RESULT_OK from the next screen, or a successful
 * phone verification, finishes this screen with RESULT_OK. Request 1000 only updates the country
 * code.
 */
package cn.obvalia.talk.module.base.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.cydevex.module.account.PhoneVerifyTask;
import cn.cydevex.module.account.RegisterTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.analytics.EventTracker;
import cn.obvalia.talk.utils.share.ShareHandler;
import cn.obvalia.talk.utils.share.SharePlatform;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        PhoneVerifyTask.PhoneVerifyListener, RegisterTask.RegisterListener, ShareHandler.ShareResultListener {

    private Button nextButton;
    private InputPhoneNumberView phoneInput;

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_register;
    }


    @Override
    protected void getViews() {
        nextButton = (Button) this.findViewById(AppResources.IdRes.bnNext);
        this.phoneInput = (InputPhoneNumberView) this.findViewById(AppResources.IdRes.vInputPhoneNumber);
    }

    @Override
    protected void initViews() {
        // The third-party login area is hidden for login types 2 and 3 and for the googleplay
        // channel; type 3 also hides the phone number rule text.
        if (AppConfig.getLoginType() == 2
                || AppConfig.getLoginType() == 3
                || AppInstances.getChannelInfo().getChannel().equals("googleplay")) {
            this.findViewById(AppResources.IdRes.vgThirdLogin).setVisibility(View.GONE);
        }

        if (3 == AppConfig.getLoginType()) {
            this.findViewById(AppResources.IdRes.tvPhoneNumberRule).setVisibility(View.GONE);
        }
        boolean emptyAble = AppConfig.isCountryCodeEmptyAble();
        // The input is told an empty country code is acceptable, passing an empty string;
        // submitPhone still requires a nonempty code before sending.
        if (emptyAble) {
            phoneInput.setCountryCodeEmptyAble("");
        }
    }

    @Override
    protected void registerListeners() {
        this.nextButton.setOnClickListener(this);
        this.findViewById(AppResources.IdRes.imvWXLogin).setOnClickListener(this);
        this.findViewById(AppResources.IdRes.imvQQLogin).setOnClickListener(this);
        this.findViewById(AppResources.IdRes.tvLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.bnNext) {
            // Each click is recorded as an analytics event before the phone is submitted.
            EventTracker.onEvent(this, "Register_Login_Page", "手机号下一步点击");
            submitPhone();
        } else if (AppResources.IdRes.imvQQLogin == id) {
            // The share handler runs the QQ or WeChat sign-in with this activity as listener;
            // onShareStart then shows the logging-in dialog.
            AppInstances.getShareHandler().share(this, SharePlatform.Platform.kQQ, this, this);
            EventTracker.onEvent(this, "Register_Login_Page", "注册页面点击QQ登录");
        } else if (AppResources.IdRes.imvWXLogin == id) {
            AppInstances.getShareHandler().share(this, SharePlatform.Platform.kWeiXin, this, this);
            EventTracker.onEvent(this, "Register_Login_Page", "注册页面点击微信登录");
        } else if (AppResources.IdRes.tvLogin == id) {
            // Switching to login replaces this screen rather than stacking on top of it.
            LoginActivity.launch(this);
            this.finish();
        }
    }


    private void submitPhone() {
        String phoneNumber = phoneInput.getPhoneNumber();
        String countryCode = phoneInput.getCountryCode();
        // The country code is checked before the phone. An empty code shows the picker hint and an
        // invalid phone shows the format hint; neither sends a request.
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.showMessage(AppResources.StringRes.get_country_code_activity_tip);
            return;
        }
        if (!InputValidator.isValidPhone(phoneNumber)) {
            ToastUtil.show(getString(AppResources.StringRes.tips_phone_invalid));
            return;
        }
        DeviceUtil.hideKeyboard(this);
        LoadingDialog.show(this);
        // The purpose is passed as kRegister rather than a path, with picture id 0 and an empty
        // picture answer.
        AppInstances.getApi().requestVerifyCode(countryCode, phoneNumber, PhoneVerifyTask.VerifyPurpose.kRegister,
                0L, "", this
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
    public void onShareStart() {
        LoadingDialog.show(this, getString(AppResources.StringRes.login_activity_logging));
    }

    @Override
    public void onGetVerifyCodeResult(boolean success, boolean needPictureCode, long pictureCodeId, String pictureCodeUrl,
                                      boolean firstRegisterByPhone, String errorMsg) {
        LoadingDialog.dismiss(this);
        Activity activity = this;
        if (success) {
            PhoneRegisterParams params = new PhoneRegisterParams(
                    phoneInput.getCountryCode(), phoneInput.getPhoneNumber(), "",
                    PhoneVerifyTask.VerifyPurpose.kRegister);
            params.setPictureCode(needPictureCode, pictureCodeId, pictureCodeUrl);
            // Request 28 brings the next screen's result back to onActivityResult, where RESULT_OK
            // finishes this screen too.
            InputVerifyCodeActivity.launch(this, params, 28);
        } else {
            if (firstRegisterByPhone) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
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
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
