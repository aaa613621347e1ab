/*
 * Registration entry screen: the user enters a phone number and must tick the privacy box before
 * the register button requests an SMS code. A successful request opens
 * LoginInputVerifyCodeActivity for request 28, and its RESULT_OK finishes this screen with
 * RESULT_OK. An authCode in the intent triggers an immediate login through AuthLoginViewModel,
 * which leads either to the phone-binding screen (request 104) or to the main route. A separate
 * image button, shown only under an online-config flag when a certain app is installed, hands off
 * to that app through a deep link and closes this screen.
 */
package com.obvalia.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.login.view.InputPhoneNumberView;
import com.obvalia.login.viewmodel.AuthLoginViewModel;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.utils.RouteUtils;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.PhoneValidator;
import com.obvalia.utils.callback.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import helper.util.ResourceUtils;

import platform.shared.account.AccountManagerProvider;
import platform.shared.account.AuthCodeLoginTask;
import platform.shared.account.VerifyCodeTask;
import platform.shared.data.JsonResult;
import platform.shared.login.R;
import platform.shared.login.model.LoginInfo;
import platform.shared.login.provider.service.LoginModule;
import platform.shared.login.provider.stat.LoginStatistics;
import platform.shared.ui.base.activity.ActivityContext;
import platform.shared.ui.base.config.OnlineConfig;
import platform.shared.ui.base.constants.EventType;
import platform.shared.ui.base.constants.WebUrlType;
import platform.shared.ui.base.constants.web.UrlOpener;
import platform.shared.ui.base.viewmodel.ViewModelHelper;

import java.util.Locale;

/**
 * ARouter opens this screen by the path given here.
 */
@Route(name = "\u661f\u661f\u5c11\u513f\u6ce8\u518c\u9875", path = "/login/register/junior")
public class LoginRegisterActivity extends ActivityContext implements View.OnClickListener,
        VerifyCodeTask.OnGetVerifyCodeListener, EventListener, AuthCodeLoginTask.OnLoginListener {

    private InputPhoneNumberView phoneInput;
    private Button loginButton;
    private TextView privacyText;
    private RadioButton privacyCheckBox;
    /**
     * Mirrors the radio button's state; the click handler toggles from this field, so it must stay
     * in step with the button.
     */
    private boolean privacyChecked;

    /**
     * When non-empty, success goes to the main route instead of returning a result to the caller.
     */
    private String authCode;

    /**
     * Rejects numbers that fail PhoneValidator with a toast. A first request has no picture code
     * yet, so it sends id 0 and empty picture text on the same path the verify screen uses.
     */
    private void requestRegisterCode() {
        LoginStatistics.getInstance().onEvent(this, "Regist_Page", "\u6ce8\u518c\u6309\u94ae\u70b9\u51fb");
        String phoneNumber = this.phoneInput.getPhoneNumber();
        String countryCode = this.phoneInput.getCountryCode();
        if (PhoneValidator.isValid(phoneNumber)) {
            AndroidVersion.hideSoftInput(this);
            LoadingDialogUtil.show(LoginRegisterActivity.this);
            LoginModule.getAccountService().requestVerifyCode(countryCode, phoneNumber, "/base/account/vcode/login/regist/get", 0,
                    "", this);
        } else {
            ToastUtil.showMessage(getString(R.string.tips_phone_invalid));
        }
    }

    /**
     * Without authCode the caller gets RESULT_OK. With authCode an EventMessage of type
     * DESTROY_ALL_ACTIVITIES is handed to j.a.a.c.b().i and the main route is opened.
     */
    private void finishOrGoHome() {
        if (TextUtils.isEmpty(authCode)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            j.a.a.c.b().i(new EventMessage(EventType.DESTROY_ALL_ACTIVITIES));
            ARouter.getInstance().build(RouteUtils.getMainRoute()).navigation();
        }
    }

    @Override
    public void onLoginResult(boolean succ, int fwToken, String errmsg) {
        LoadingDialogUtil.dismiss(this);
        if (succ) {
            finishOrGoHome();
        } else {
            ToastUtil.showMessage(errmsg);
        }
    }

    /**
     * Passes country code, phone, an empty third value, the kRegister type and the returned
     * picture-code state, so the next screen knows whether to show a picture field. Request 28
     * falls into the general RESULT_OK branch of onActivityResult.
     */
    @Override
    public void onGetVerifyCode(boolean succeed, boolean needpicturevcode, long pictureVCodeID,
                                 String pictureVCodeUrl, boolean visited,
                                 String errmsg) {
        LoadingDialogUtil.dismiss(this);
        if (succeed) {
            LoginInfo info = new LoginInfo(
                    phoneInput.getCountryCode(),
                    phoneInput.getPhoneNumber(), "", VerifyCodeTask.Type.kRegister);
            info.setPictureCode(needpicturevcode, pictureVCodeID, pictureVCodeUrl);
            LoginInputVerifyCodeActivity.start(this, info, 28);
        } else {
            ToastUtil.showMessage(errmsg);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_register_junior;
    }

    @Override
    protected void getViews() {
        this.loginButton = findViewById(R.id.btn_login_register);
        this.phoneInput = findViewById(R.id.ipnv_phone_number);
        this.privacyText = findViewById(R.id.textPrivacyPolicy);
        this.privacyCheckBox = findViewById(R.id.radioPrivacyPolicy);
    }

    @Override
    protected boolean initData() {
        // Any exception from reading the intent or starting the auth login is swallowed; the
        // page-entry event is still logged and the method returns true.
        try {
            authCode = getIntent().getStringExtra("authCode");
            Logger.log("=======authCode present = " + !TextUtils.isEmpty(authCode));
            if (!TextUtils.isEmpty(authCode)) {
                ViewModelHelper.Companion.get(getApplication(), this, AuthLoginViewModel.class)
                        .loginWithAuthCode(authCode, new AuthCodeLoginTask.OnAuthLoginListener() {
                    @Override
                    public void onAuthLoginResult(boolean success, int refreshToken, String errmsg, boolean bindPhone, int vipType) {
                        if (success) {
                            // bindPhone true sets the login state's first argument to true and
                            // opens the phone-number screen for request 104. Otherwise it passes
                            // false, clears the activity stack through the event message and opens
                            // the main route.
                            if (bindPhone) {
                                AccountManagerProvider.instance().updateLoginState(true, AccountManagerProvider.instance().getUserId(),
                                        AccountManagerProvider.instance().getToken(), AccountManagerProvider.instance().getSecret());
                                ARouter.getInstance().build("/junior_setting/phonenumber")
                                        .withBoolean("reading_login", true)
                                        .navigation(LoginRegisterActivity.this, 104);
                                LoginStatistics.getInstance().onEvent(LoginRegisterActivity.this, "Register_Login_Page",
                                        "\u6ce8\u518c\u9875\u9762\u7ed8\u672c\u767b\u5f55\u5931\u8d25");
                            } else {
                                AccountManagerProvider.instance().updateLoginState(false, AccountManagerProvider.instance().getUserId(),
                                        AccountManagerProvider.instance().getToken(), AccountManagerProvider.instance().getSecret());
                                LoginStatistics.getInstance().onEvent(LoginRegisterActivity.this, "Register_Login_Page",
                                        "\u6ce8\u518c\u9875\u9762\u7ed8\u672c\u767b\u5f55\u6210\u529f");
                                j.a.a.c.b().i(new EventMessage(EventType.DESTROY_ALL_ACTIVITIES));
                                ARouter.getInstance().build(RouteUtils.getMainRoute()).navigation();
                            }
                        } else {
                            LoginStatistics.getInstance().onEvent(LoginRegisterActivity.this, "Register_Login_Page",
                                    "\u6ce8\u518c\u9875\u9762\u7ed8\u672c\u767b\u5f55\u5931\u8d25");
                            ToastUtil.showMessage(errmsg);
                        }
                    }

                    @Override
                    public void onLoginResult(boolean success, int fwToken, String errmsg) {

                    }
                });
            }
        } catch (Exception ignored) {

        }

        LoginStatistics.getInstance().onEvent(this, "Regist_Page", "\u9875\u9762\u8fdb\u5165");
        return true;
    }

    @Override
    protected void initViews() {
        int mainColor = ResourceUtils.getColor(this, R.color.default_button_color);
        int dividerColor = ResourceUtils.getColor(this, R.color.color_e6);
        phoneInput.setDividerColors(mainColor, dividerColor);
        phoneInput.setHint(getString(R.string.tips_input_phone));
        String title = getString(R.string.input_phone_number_activity_title);
        loginButton.setText(title);
        privacyCheckBox.setText(getString(R.string.rendavel_user_privacy_title, title));
        // Every title is wrapped in the same bracket pair, so indexOf can find each one inside the
        // combined tips text.
        String sPrivacy = String.format(Locale.getDefault(), "\u300a%s\u300b", getString(R.string.user_privacy));
        String sAuthProtocol = String.format(Locale.getDefault(), "\u300a%s\u300b", getString(R.string.user_agreement));
        String sChildPrivacy = String.format(Locale.getDefault(), "\u300a%s\u300b", getString(R.string.user_privacy_child));

        String tips = getString(R.string.rendavel_user_privacy_student, sPrivacy, sAuthProtocol, sChildPrivacy);
        // Without LinkMovementMethod the clickable spans added below would not receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // The three spans are layered onto one SpannableString. Each opens its page through
        // UrlOpener with an empty JsonResult.
        SpannableString spannableString = SpanStyler.clickableSpan(tips.indexOf(sPrivacy),
                sPrivacy.length(), tips, ResourceUtils.getColor(this, R.color.text_color_32d1ff),
                false, view -> UrlOpener.open(this, WebUrlType.kUserPrivacy.getUrl(), new JsonResult()));

        spannableString = SpanStyler.clickableSpan(tips.indexOf(sAuthProtocol),
                sAuthProtocol.length(), spannableString, ResourceUtils.getColor(this, R.color.text_color_32d1ff),
                false, view -> UrlOpener.open(this, WebUrlType.kUserAgreement.getUrl(), new JsonResult()));

        spannableString = SpanStyler.clickableSpan(tips.indexOf(sChildPrivacy),
                sChildPrivacy.length(), spannableString, ResourceUtils.getColor(this, R.color.text_color_32d1ff),
                false, view -> UrlOpener.open(this, WebUrlType.kChildPrivacy.getUrl(), new JsonResult()));
        privacyText.setText(spannableString);
        // The stored flag is set only after a successful button click, so a box ticked and then
        // abandoned starts unticked next time.
        privacyChecked = PreferenceUtils.getBoolean("login_user_privacy_check", false);
        privacyCheckBox.setChecked(privacyChecked);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Resyncs the field with the restored radio button; otherwise the next click would toggle
        // from a stale value.
        privacyChecked = privacyCheckBox.isChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results are ignored. 1000 copies the CountryCode extra into the input. 104 either
        // finishes when the binding screen sends finish=true, or marks the login state and goes to
        // the main route. Any other code, including 28, finishes with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                phoneInput.setCountryCode(data.getStringExtra("CountryCode"));
            } else if (requestCode == 104) {
                if (data != null && data.getBooleanExtra("finish", false)) {
                    finish();
                } else {
                    AccountManagerProvider.instance().updateLoginState(false, AccountManagerProvider.instance().getUserId(),
                            AccountManagerProvider.instance().getToken(), AccountManagerProvider.instance().getSecret());
                    j.a.a.c.b().i(new EventMessage(EventType.DESTROY_ALL_ACTIVITIES));
                    ARouter.getInstance().build(RouteUtils.getMainRoute()).navigation();
                }
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.track(v);
        // Both action buttons require the privacy box. Passing the check stores it as accepted for
        // later visits.
        if (v.getId() == R.id.btn_login_register) {
            if (!privacyCheckBox.isChecked()) {
                AndroidVersion.hideSoftInput(this);
                ToastUtil.show(R.string.rendavel_user_privacy_tip);
                return;
            }
            PreferenceUtils.putBoolean("login_user_privacy_check", true);
            requestRegisterCode();
        } else if (R.id.ivReadingLogin == v.getId()) {
            if (!privacyCheckBox.isChecked()) {
                AndroidVersion.hideSoftInput(this);
                ToastUtil.show(R.string.rendavel_user_privacy_tip);
                return;
            }
            PreferenceUtils.putBoolean("login_user_privacy_check", true);
            LoginStatistics.getInstance().onEvent(LoginRegisterActivity.this, "Register_Login_Page",
                    "\u6ce8\u518c\u9875\u9762\u7ed8\u672c\u767b\u5f55\u6309\u94ae\u70b9\u51fb");
            Intent intent = new Intent();
            // The test or production host comes from BaseServerHelper. The back_scheme is encoded
            // once inside the back URL, and the back URL is encoded again inside the route
            // parameter, so each layer decodes cleanly.
            String backUrl = "https://"
                            + (BaseServerHelper.getInstance().isTest() ? "test" : "www")
                            + ".learning.example/wechat_course/app/app-login.html?back_scheme="
                            + Uri.encode(BaseApp.getBackScheme() + "://learning.example/applinks/login/register")
                            + "&type=" + BaseApp.getBackSchemeType();
            intent.setData(Uri.parse("reader-app://learning.example/applinks?route=" + Uri.encode("/web?url=" + Uri.encode(backUrl))));
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK with CLEAR_TASK starts the target in a fresh task. The screen finishes only
            // when some activity resolves the intent; otherwise nothing happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_ALL)
                    != null) {
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    protected void registerListeners() {
        loginButton.setOnClickListener(this);
        ImageView v = findViewById(R.id.ivReadingLogin);
        // The button shows only when the kids_reading_login config equals "1" and the named
        // package has a launch intent. Each outcome logs its own display event.
        if (OnlineConfig.getInstance().getString("kids_reading_login").equals("1") &&
                getPackageManager().getLaunchIntentForPackage("com.example.reading") != null) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
            LoginStatistics.getInstance().onEvent(this, "Register_Login_Page",
                    "\u6ce8\u518c\u9875\u9762\u8fdb\u5165\u9875\u9762\u65f6\u5c55\u793a\u7ed8\u672c\u767b\u5f55");
        } else {
            v.setVisibility(View.GONE);
            LoginStatistics.getInstance().onEvent(this, "Register_Login_Page",
                    "\u6ce8\u518c\u9875\u9762\u8fdb\u5165\u9875\u9762\u65f6\u672a\u5c55\u793a\u7ed8\u672c\u767b\u5f55");
        }
        // The button is enabled exactly when the listener's boolean is false.
        phoneInput.setPhoneChangeListener(s -> loginButton.setEnabled(!s));
        // A RadioButton cannot uncheck itself on click, so the handler sets the inverse of
        // privacyChecked and then re-reads it. This makes the button behave as a two-way toggle.
        privacyCheckBox.setOnClickListener(view -> {
              privacyCheckBox.setChecked(!privacyChecked);
              this.privacyChecked = privacyCheckBox.isChecked();
        });
    }

    @Override
    protected boolean needLogin() {
        return false;
    }
}
