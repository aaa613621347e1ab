/*
 * Handles the registration screen, where the user agrees to the privacy terms, enters a country
 * code and phone number, and requests a registration verification code. The request result arrives
 * in onVerifyCodeGet, which opens the verification-code screen. Any other screen started from here
 * that returns RESULT_OK makes this one finish with RESULT_OK as well. QQ and WeChat buttons hand
 * off to SocialLoginManager, which reports back through onLoginStart and onTaskFinished. initViews
 * picks one of two privacy texts and can hide the third-party login group, depending on
 * BaseApp.isServicer() and the app channel.
 */
package com.obvalia.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.arse.PackageHelper;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.device.NotificationPermissionUtil;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.social.SocialLoginManager;
import com.obvalia.baselogic.social.TencentHelper;
import com.obvalia.log.Param;
import com.obvalia.login.R;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.teacher.login.activity.InputVerifyCodeActivity;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.teacher.login.view.InputPhoneNumberView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.contract.PageContract;
import com.obvalia.utils.toast.ToastUtil;

import java.util.Locale;

import core.main.analytics.event.tracker.EventTracker;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import cn.cydevex.ResourcesUtils;

/**
 * 注册页面
 */
@Route(path = "/login/register", name = "注册页面")
public class RegisterActivity extends RendaVelBaseActivity implements View.OnClickListener, OnVerifyCodeGetListener,
        AccountTaskCallbackExpanded, SocialLoginManager.LoginStartListener, PageContract {
    private InputPhoneNumberView phoneNumberView;
    private Button nextButton;
    private TextView privacyPolicyText;
    private RadioButton privacyCheckBox;
    /**
     * Mirrors the checkbox state and drives the toggle in registerListeners.
     * onRestoreInstanceState resyncs it, because the view state restored by the framework does not
     * update this field.
     */
    private boolean privacyChecked;

    /**
     * Shared exit path for a successful social login and for any RESULT_OK child result other than
     * the country-code and Tencent request codes.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the policy text for the non-servicer variant from three bracketed titles inside a
     * formatted string with a fixed prefix. Each title becomes a clickable colored span that opens
     * its web page through RouterConstants.
     */
    private void setupPrivacyText() {
        privacyCheckBox.setText(getString(R.string.rendavel_junior_user_privacy_title));

        String userPrivacy = String.format(Locale.getDefault(), "《%s》",
                getString(R.string.user_privacy));
        String userAgreement = String.format(Locale.getDefault(), "《%s》",
                getString(R.string.user_agreement));
        String userPrivacyChild = String.format(Locale.getDefault(), "《%s》",
                getString(R.string.user_privacy_child));

        String privacyPolicy = "伴鱼" + getString(R.string.rendavel_user_privacy_student,
                userAgreement, userPrivacy, userPrivacyChild);
        // Spans are found with indexOf on the full string, so argument order in the format string
        // does not matter. The length includes the 《 and 》 brackets: a four-character title gives
        // a six-character span. Each later call wraps the SpannableString returned by the previous
        // call, so all three spans accumulate.
        int startPosition = privacyPolicy.indexOf(userPrivacy);
        SpannableString spannableString = SpanUtils.setClickableColorSpan(startPosition,
                userPrivacy.length(), privacyPolicy,
                ResourcesUtils.getColor(this, R.color.text_color_clickable), false,
                view -> RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserPrivacy.url(), new Param()));

        startPosition = privacyPolicy.indexOf(userAgreement);
        spannableString = SpanUtils.setClickableColorSpan(startPosition, userAgreement.length(), spannableString,
                ResourcesUtils.getColor(this, R.color.text_color_clickable), false,
                view -> RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserAgreement.url(), new Param()));

        startPosition = privacyPolicy.indexOf(userPrivacyChild);
        spannableString = SpanUtils.setClickableColorSpan(startPosition, userPrivacyChild.length(), spannableString,
                ResourcesUtils.getColor(this, R.color.text_color_clickable), false,
                view -> RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kChildPrivacy.url(), new Param()));
        privacyPolicyText.setText(spannableString);
    }

    /**
     * Servicer variant with only two linked titles. The checkbox label embeds the button text
     * passed in, which initViews takes from R.string.next.
     */
    private void setupServicerPrivacyText(String buttonText) {
        privacyCheckBox.setText(getString(R.string.rendavel_user_privacy_title, buttonText));

        String userPrivacy = String.format(Locale.getDefault(), "《%s》",
                getString(R.string.user_privacy));
        String userAgreement = String.format(Locale.getDefault(), "《%s》",
                getString(R.string.user_agreement));

        String privacyPolicy = getString(R.string.rendavel_user_privacy_teacher, userPrivacy,
                userAgreement);
        int startPosition = privacyPolicy.indexOf(userPrivacy);
        SpannableString spannableString = SpanUtils.setClickableColorSpan(startPosition,
                userPrivacy.length(), privacyPolicy, ResourcesUtils.getColor(this, R.color.text_color_clickable),
                false, view -> RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserPrivacy.url(),
                        new Param()));

        startPosition = privacyPolicy.indexOf(userAgreement);
        spannableString = SpanUtils.setClickableColorSpan(startPosition, userAgreement.length(), spannableString,
                ResourcesUtils.getColor(this, R.color.text_color_clickable), false,
                view -> RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserAgreement.url(), new Param()));
        privacyPolicyText.setText(spannableString);
    }

    /**
     * 通过 输入的手机号提交注册
     */
    private void submitPhoneRegister() {
        // checkPrivacyAgreed returns true when the box is not checked, so true here means stop.
        // Validation order is privacy, then a non-empty country code, then phone format, and each
        // failure shows its own toast.
        if (checkPrivacyAgreed()) {
            return;
        }

        String phoneNumber = phoneNumberView.getPhoneNumber();
        String countryCode = phoneNumberView.getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.showResource(R.string.get_country_code_activity_tip);
            return;
        }

        if (!StringUtil.isPhoneNumber(phoneNumber)) {
            ToastUtil.showText(getString(R.string.tips_phone_invalid));
            return;
        }
        // The loading dialog shown here is dismissed in onVerifyCodeGet, which receives the result
        // because this activity is passed as the listener.
        AndroidVersion.hideSoftInput(this);
        LoadingDialogUtil.show(this);
        AccountHelper.INSTANCE.getAccountTask().requestVerifyCode(countryCode, phoneNumber, KVerifyCodeType.kRegister, 0L, "", this);
    }

    /**
     * Returns false when the user has agreed. Otherwise it hides the keyboard, shows the privacy
     * tip and returns true.
     */
    private boolean checkPrivacyAgreed() {
        if (privacyCheckBox.isChecked()) {
            return false;
        }
        AndroidVersion.hideSoftInput(this);
        ToastUtil.showResource(R.string.rendavel_user_privacy_tip);
        return true;
    }

    /**
     * On builds where supportAndroid8() is true, shows the notification-permission dialog with a
     * callback that ignores its isDark argument.
     */
    private void setupStatusBarStyle() {
        if (BaseApp.getInstance().supportAndroid8()) {
            NotificationPermissionUtil.INSTANCE.showNotificationPermissionDialog(this, isDark -> Unit.INSTANCE);
        }
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setupStatusBarStyle();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        privacyChecked = privacyCheckBox.isChecked();
    }

    @Override
    protected void getViews() {
        nextButton = findViewById(R.id.bnNext);
        phoneNumberView = findViewById(R.id.vInputPhoneNumber);
        privacyPolicyText = findViewById(R.id.textPrivacyPolicy);
        privacyCheckBox = findViewById(R.id.radioPrivacyPolicy);
    }

    @Override
    protected void initViews() {
        // Third-party login is hidden for servicer builds and for the "googleplay" channel. Both
        // social icons still get click listeners in registerListeners.
        if (BaseApp.isServicer() || PackageHelper.INSTANCE.getAppHelper().getChannel().equals("googleplay")) {
            findViewById(R.id.vgThirdLogin).setVisibility(View.GONE);
        }

        String nextText = getString(R.string.next);
        nextButton.setText(nextText);
        // LinkMovementMethod is required for the clickable spans set up below to receive taps.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        if (BaseApp.isServicer()) {
            phoneNumberView.setCountryCodeEmptyAble("");
            setupServicerPrivacyText(nextText);
        } else {
            setupPrivacyText();
        }
    }

    @Override
    protected void registerListeners() {
        nextButton.setOnClickListener(this);
        findViewById(R.id.imvWXLogin).setOnClickListener(this);
        findViewById(R.id.imvQQLogin).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        // A RadioButton's own click only turns it on. The new state is therefore computed from
        // privacyChecked, which lets a second tap uncheck it, and the field is then refreshed from
        // the view.
        privacyCheckBox.setOnClickListener(view -> {
            privacyCheckBox.setChecked(!privacyChecked);
            privacyChecked = privacyCheckBox.isChecked();
        });
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        if (result == RESULT_OK) {
            // Request code 1000 returns the chosen country in the "CountryCode" extra.
            if (requestCode == 1000) {
                phoneNumberView.setCountryCode(data.getStringExtra("CountryCode"));
            } else if (requestCode == 11101) {
                TencentHelper.getInstance().onActivityResult(requestCode, result, data);
            } else {
                // Covers the verification-code screen started with 28 and the login screen started
                // with 103, among any others that return RESULT_OK.
                finishWithResult();
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.track(view);
        int id = view.getId();
        if (id == R.id.bnNext) {
            EventTracker.INSTANCE
                    .trackEvent(this, "Register_Login_Page", "手机号下一步点击");
            submitPhoneRegister();
        } else if (R.id.imvQQLogin == id) {
            SocialLoginManager.getInstance().login(this, SocialType.kQQ, this,
                    this);
            EventTracker.INSTANCE
                    .trackEvent(this, "Register_Login_Page", "注册页面点击QQ登录");
        } else if (R.id.imvWXLogin == id) {
            SocialLoginManager.getInstance().login(this, SocialType.kWeiXin, this,
                    this);
            EventTracker.INSTANCE
                    .trackEvent(this, "Register_Login_Page", "注册页面点击微信登录");
        } else if (R.id.tvLogin == id) {
            // Opens the login route for a result with request code 103. A RESULT_OK from it
            // reaches the last branch of onActivityResult and closes this screen.
            ARouter.getInstance().build("/teacher_login/login/login")
                    .withFlags(603979776)
                    .navigation(this, 103);
        }
    }

    @Override
    public void onTaskFinished(boolean isSuccess, int status, String data, JSONObject result) {
        LoadingDialogUtil.dismiss(this);
        if (isSuccess) {
            finishWithResult();
        } else {
            ToastUtil.showText(data);
        }
    }

    @Override
    public void onLoginStart() {
        LoadingDialogUtil.showWithText(this, getString(R.string.login_activity_logging));
    }


    @Override
    public void onVerifyCodeGet(boolean isSuccess, boolean isImgCodeEmpty, long countDown,
                                 String imgKey, boolean isNewUser, String msg) {
        LoadingDialogUtil.dismiss(this);
        if (isSuccess) {
            // The options are built from the view's current country code and phone number, with an
            // empty third argument and the register code type. The picture-code state from the
            // response travels with them to the next screen.
            VerifyCodeOptions user = new VerifyCodeOptions(phoneNumberView.getCountryCode(),
                    phoneNumberView.getPhoneNumber(), "", KVerifyCodeType.kRegister);
            user.setPictureCode(isImgCodeEmpty, countDown, imgKey);
            InputVerifyCodeActivity.start(this, user, 28);
        } else {
            ToastUtil.showMessage(msg);
        }
    }
}
