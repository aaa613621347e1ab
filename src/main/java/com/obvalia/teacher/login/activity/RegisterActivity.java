/*
 * Registration screen that takes a phone number and country code, requires the agreement checkbox
 * to be ticked, and asks the shared account task for a registration verification code. When the
 * code request succeeds, the code-entry screen opens with request code 28. An OK result from that
 * screen, or from the login screen opened with 103, closes this screen with RESULT_OK. The
 * checkbox text holds two clickable links, so toggleAgreement and the link handlers share the
 * linkClicked and agreementChecked flags to stop a link tap from flipping the box. The social
 * buttons pass the same agreement check before a social login starts, and onTaskFinished closes
 * the screen on success.
 */
package com.obvalia.teacher.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.arse.PackageHelper;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.device.NotificationPermissionUtil;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.social.SocialLoginManager;
import com.obvalia.baselogic.social.TencentHelper;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginActivityRegisterBinding;
import com.obvalia.teacher.login.helper.UMAnalyticsHelper;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.StringUtil;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * 注册页
 */
@Route(path = "/teacher_login/register", name = "注册页面")
public class RegisterActivity extends BaseBindingActivity<RendaVelViewModel, LoginActivityRegisterBinding> implements
        View.OnClickListener, OnVerifyCodeGetListener, AccountTaskCallbackExpanded, SocialLoginManager.LoginStartListener {

    /**
     * Set by either link handler so toggleAgreement can tell that a click on the checkbox came
     * from a link tap.
     */
    private boolean linkClicked = false;
    /**
     * State last chosen by the user. The checkbox is reset to it when a link tap also reaches
     * toggleAgreement.
     */
    private boolean agreementChecked;

    private void setupAgreementText() {
        String privacy = getString(R.string.privacy_policy);
        String user = getString(R.string.user_agreement_head) + getString(R.string.user_agreement_tail);
        String text = getString(R.string.agreement_hint_format, privacy, user);
        // Spans are applied in two passes: the privacy span is built over the plain text, then the
        // user-agreement span is laid over that result, so both links stay clickable. Start
        // positions come from indexOf on the formatted text, so each phrase has to appear in the
        // formatted output.
        SpannableString privacySpan = SpanUtils.setClickableColorSpan(text.indexOf(privacy), privacy.length(),
                text, ResourcesUtils.getColor(this, R.color.agreement_link), false, this::onPrivacyPolicyClick);
        // LinkMovementMethod is what lets the clickable spans inside the checkbox text receive
        // taps.
        mBindingView.cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mBindingView.cbAgreement.setText(SpanUtils.setClickableColorSpan(text.indexOf(user), user.length(),
                privacySpan, ResourcesUtils.getColor(this, R.color.agreement_link),
                false, this::onUserAgreementClick));
        // INVISIBLE hides the notice but keeps its space in the layout.
        mBindingView.tvNotice.setVisibility(View.INVISIBLE);
    }

    private void onPrivacyPolicyClick(View view) {
        linkClicked = true;
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserTeacherPrivacy.value(), new Param());
    }

    private void onUserAgreementClick(View view) {
        linkClicked = true;
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kUserAgreement.value(), new Param());
    }

    /**
     * A click that follows a link tap clears the flag and puts the box back to its stored state.
     * Any other click flips agreementChecked and records the result. Example: agreementChecked is
     * false and the user taps the privacy link, so linkClicked becomes true and the box is set
     * back to false.
     */
    private void toggleAgreement(View view) {
        if (linkClicked) {
            linkClicked = false;
            mBindingView.cbAgreement.setChecked(agreementChecked);
            return;
        }

        mBindingView.cbAgreement.setChecked(!agreementChecked);
        agreementChecked = mBindingView.cbAgreement.isChecked();
    }

    /**
     * Checks run in this order: agreement, then a non-empty country code, then the phone format.
     * Only when all three pass is the keyboard hidden, the progress HUD shown and the request
     * sent, with this activity receiving onVerifyCodeGet.
     */
    private void requestVerifyCode() {
        if (rejectIfNotAgreed()) return;

        final String phone = mBindingView.phoneInput.getPhoneNumber();
        final String countryCode = mBindingView.phoneInput.getCountryCode();

        if (TextUtils.isEmpty(countryCode)) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.country_code_empty);
            return;
        }

        if (!StringUtil.isPhoneNumber(phone)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.phone_number_invalid));
            return;
        }

        AndroidPlatformUtil.hideSoftInput(this);
        XCProgressHUD.show(this);
        AccountHelper.INSTANCE.getAccountTask().requestVerifyCode(countryCode,phone, KVerifyCodeType.kRegister, 0L, "", this);
    }

    /**
     * Returns true when the caller must stop, which happens when the box is unticked. In that case
     * it hides the keyboard and shows a toast asking the user to agree first.
     */
    private boolean rejectIfNotAgreed() {
        if (mBindingView.cbAgreement.isChecked()) return false;

        AndroidPlatformUtil.hideSoftInput(this);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.agree_terms_first);
        return true;
    }

    private void requestNotificationPermission() {
        // The dialog's outcome is not used; the callback only returns Unit.
        NotificationPermissionUtil.INSTANCE.showNotificationPermissionDialog(this, granted -> Unit.INSTANCE);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Always dismisses the HUD shown by requestVerifyCode. On success, the current inputs and any
     * picture-code data go into options for the code-entry screen, whose result comes back through
     * the default branch of onActivityResult. On failure, ts is shown as the message.
     */
    @Override
    public void onVerifyCodeGet(boolean success, boolean showVerifyPicture,
                                        long picId, String pic,
                                        boolean restDown,
                                        String ts) {
        XCProgressHUD.dismiss(this);
        if (success) {
            VerifyCodeOptions options = new VerifyCodeOptions(mBindingView.phoneInput.getCountryCode(),mBindingView.phoneInput.getPhoneNumber(),"",
                    KVerifyCodeType.kRegister);
            options.setPictureCode(showVerifyPicture, picId, pic);
            InputVerifyCodeActivity.start(this, options, 28);
            return;
        }
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(ts);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        // The social login block is hidden for the parent build, the Play channel and the channel
        // "tt".
        if (BaseApp.isParentBuild() ||
                BaseApp.isGooglePlayChannel() ||
                PackageHelper.INSTANCE.getAppHelper().getChannel().equals("tt")) {
            findViewById(R.id.social_login_container).setVisibility(View.GONE);
        }

        String str = getString(R.string.next_step);
        mBindingView.btnNext.setText(str);
        mBindingView.tvNotice.setMovementMethod(LinkMovementMethod.getInstance());
        setupAgreementText();
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    /**
     * Request 1000 returns a chosen country code in the "CountryCode" extra, and 11101 is passed
     * to the social helper. Any other OK result ends registration with RESULT_OK, for example 28
     * from the code screen or 103 from login. Results that are not OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                String countryCode = data.getStringExtra("CountryCode");
                mBindingView.phoneInput.setCountryCode(countryCode);
            } else if (requestCode == 11101) {
                TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_next) {
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Register_Login_Page", "手机号下一步点击");
            requestVerifyCode();
        } else if (R.id.qq_login == id) {
            if (rejectIfNotAgreed()) return;

            // This activity is passed as both listener arguments, and onLoginStart shows the
            // logging-in HUD.
            SocialLoginManager.getInstance().login(this, SocialType.kQQ, this, this);
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Register_Login_Page", "注册页面点击QQ登录");
        } else if (R.id.wechat_login == id) {
            if (rejectIfNotAgreed()) return;

            SocialLoginManager.getInstance().login(this, SocialType.kWeiXin, this, this);
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Register_Login_Page", "注册页面点击微信登录");
        } else if (R.id.go_login == id) {
            // The login screen opens with clear-top and single-top flags under request 103. Its OK
            // result also finishes this screen.
            ARouter.getInstance().build("/teacher_login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .navigation(this, 103);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNotificationPermission();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-reads the flag from the restored checkbox, because the field itself is not saved when
        // the activity is recreated.
        agreementChecked = mBindingView.cbAgreement.isChecked();
    }

    @Override
    public void onTaskFinished(boolean success, int errorCode, String errMsg, JSONObject result) {
        XCProgressHUD.dismiss(this);
        if (success) {
            finishWithResult();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnNext.setOnClickListener(this);
        findViewById(R.id.wechat_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.go_login).setOnClickListener(this);
        // The checkbox uses toggleAgreement instead of onClick so that link taps can be filtered
        // out.
        mBindingView.cbAgreement.setOnClickListener(this::toggleAgreement);
    }

    @Override
    public void onLoginStart() {
        XCProgressHUD.showWithMessage(this, getString(R.string.logging_in));
    }
}
