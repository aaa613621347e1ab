/*
 * Runs the phone-and-password login screen, offers QQ and WeiXin social login as alternatives, and
 * opens the main route after success. Success comes either from the account task's callback or
 * from a register or find-password screen returning OK. Saved accounts from AccountSavingUtil
 * prefill the form on create and feed a drop-down list. The passwordFilled flag records whether
 * the current password came from that store; it decides how the password is re-saved after login
 * and whether a failed login clears it. Phone, QQ and WeiXin login are each blocked until a
 * checked state is set, and agreementChecked with agreementLinkClicked keep that state from
 * flipping when a link inside the same text is tapped.
 */
package com.obvalia.teacher.login.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.arse.PackageHelper;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.baselogic.constants.BaseEventType;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.device.NotificationPermissionUtil;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.social.SocialLoginManager;
import com.obvalia.baselogic.social.TencentHelper;
import com.obvalia.baselogic.utils.AccountSavingUtil;
import com.obvalia.baselogic.utils.DebugHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginActivityLoginBinding;
import com.obvalia.teacher.login.dialog.LoginAccountListDlg;
import com.obvalia.teacher.login.helper.UMAnalyticsHelper;
import com.obvalia.teacher.login.view.InputPhoneNumberView;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录页面
 */
@Route(name = "用户登录页面", path = "/teacher_login/login/login")
public class LoginActivity extends BaseBindingActivity<RendaVelViewModel, LoginActivityLoginBinding>
        implements View.OnClickListener, AccountTaskCallbackExpanded,
        SocialLoginManager.LoginStartListener {

    /**
     * initTitleBar binds a click target through this helper, so it must be set before initViews
     * runs.
     */
    private DebugHelper debugHelper;
    /**
     * onCreate and the drop-down callbacks read the saved-account store through this, so initData
     * must have run before them.
     */
    private AccountSavingUtil accountSaving;
    /**
     * Rebuilt on every show() of the drop-down and kept only so hide() can close the latest one;
     * it is null until the first show.
     */
    private LoginAccountListDlg accountListDlg;
    /**
     * True only after fillAccountInfo loaded a non-empty stored value. Typing never sets it; a
     * password edit or a failed login clears it.
     */
    private boolean passwordFilled = false;
    /**
     * Copy of the checked state, kept by onAgreementCheckClick and onRestoreInstanceState and used
     * to put the state back after a link tap.
     */
    private boolean agreementChecked;
    /**
     * Set by either link handler. The next onAgreementCheckClick consumes it and restores
     * agreementChecked instead of toggling.
     */
    private boolean agreementLinkClicked = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.c;
    }

    @Override
    protected boolean initData() {
        debugHelper = new DebugHelper(this);
        accountSaving = AccountSavingUtil.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        initTitleBar();
        // The view is hidden for overseas builds, for lite mode and for the "tt" channel.
        if (BaseApp.isOversea() || BaseApp.isLiteMode() || PackageHelper.INSTANCE.getAppHelper().getChannel().equals("tt")) {
            findViewById(R.id.G).setVisibility(View.GONE);
        }
        setupLoginHint();
        showLoginTypeHint();
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    private void requestNotificationPermission() {
        NotificationPermissionUtil.INSTANCE.showNotificationPermissionDialog(
                this,
                bool -> null
        );
    }

    /**
     * Fills country code, phone and stored password for a saved phone. A missing channel or the
     * literal string "null" falls back to "86", and every plus sign is removed, so "+44" becomes
     * "44".
     */
    private void fillAccountInfo(String phone) {
        String channel = accountSaving.getChannel(phone);
        String account = accountSaving.getAccountValue(phone);
        mBindingView.n.setCountryCode(
                TextUtils.isEmpty(channel) || "null".equals(channel)
                        ? "86"
                        : channel.replace("+", "")
        );
        // Setting the phone before the password matters if the phone change listener fires here,
        // because onPhoneChanged would otherwise clear the password just filled.
        mBindingView.n.setPhoneNumber(phone);
        mBindingView.m.setPassword(account);
        // A saved account with no stored value leaves the flag false, so it behaves like typed
        // input.
        passwordFilled = !TextUtils.isEmpty(account);
    }

    /**
     * Shows the progress HUD before the asynchronous task starts; onTaskFinished dismisses it on
     * both success and failure. The passwordFilled flag is passed along with the credentials.
     */
    private void loginWithAccount(String channel, String phone, String password) {
        AndroidPlatformUtil.hideSoftInput(this);
        XCProgressHUD.show(this, getString(R.string.d));
        AccountHelper.INSTANCE.getAccountTask().loginByPhone(channel, phone, password, passwordFilled, this);
    }

    /**
     * Re-records the current uid, password and token with a false flag. It then posts
     * DESTROY_ALL_ACTIVITIES and opens the main route. It is reached both after an in-page login
     * and after register or find-password returns RESULT_OK.
     */
    private void goToMainPage() {
        AccountImpl.getImpl().updateLoginState(
                false,
                AccountImpl.getImpl().getUid(),
                AccountImpl.getImpl().getPassword(),
                AccountImpl.getImpl().getToken()
        );
        EventBus.getDefault().post(new Event(BaseEventType.DESTROY_ALL_ACTIVITIES));
        ARouter.getInstance().build(BaseAppHelper.INSTANCE.getMainRoutePath())
                .navigation();
    }

    /**
     * Builds one string from a template with the two link labels substituted, then finds each
     * label with indexOf. Each label is wrapped in a clickable coloured span, and the second span
     * is applied to the result of the first so both links stay clickable.
     */
    private void setupAgreementText() {
        String privacyFull = getString(R.string.x);
        String policyPart = getString(R.string.w);
        String agreementText = getString(R.string.h, privacyFull, policyPart);

        int privacyStart = agreementText.indexOf(privacyFull);
        int privacyLength = privacyFull.length();
        int policyStart = agreementText.indexOf(policyPart);
        int policyLength = policyPart.length();

        int linkColor = ResourcesUtils.getColor(this, R.color.g);

        SpannableString linkText = SpanUtils.setClickableColorSpan(
                privacyStart, privacyLength, agreementText,
                ResourcesUtils.getColor(this, R.color.g), false,
                this::onPrivacyPolicyClick
        );
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        mBindingView.e.setMovementMethod(LinkMovementMethod.getInstance());
        mBindingView.e.setText(
                SpanUtils.setClickableColorSpan(
                        policyStart, policyLength, linkText, linkColor,
                        false, this::onUserAgreementClick
                )
        );

        mBindingView.h.setVisibility(View.INVISIBLE);
    }

    /**
     * The title shows the environment description only when DebugHelper returns a non-empty one.
     */
    private void initTitleBar() {
        mBindingView.d.setBackViewVisible(false);
        String envInfo = new DebugHelper(this).getEnvDescription();
        if (!TextUtils.isEmpty(envInfo)) {
            mBindingView.d.setTitle(envInfo);
        }
        debugHelper.bindClickListener(findViewById(R.id.x));
    }

    /**
     * Sets the flag before opening the page, so the next click handled by onAgreementCheckClick
     * restores the state instead of flipping it.
     */
    private void onPrivacyPolicyClick(View view) {
        agreementLinkClicked = true;
        RouterConstants.INSTANCE.openWebPage(
                this, RendaVelAppUrlSuffix.kUserTeacherPrivacy.value(), new Param()
        );
    }

    /**
     * Same flag handling as onPrivacyPolicyClick, then opens the user agreement page.
     */
    private void onUserAgreementClick(View view) {
        agreementLinkClicked = true;
        RouterConstants.INSTANCE.openWebPage(
                this, RendaVelAppUrlSuffix.kUserAgreement.value(), new Param()
        );
    }

    /**
     * passwordFilled is cleared on any edit of the password field, so an edited password is
     * treated as typed.
     */
    private void onPasswordChanged(String password) {
        if (passwordFilled) {
            passwordFilled = false;
        }
    }

    /**
     * Any change that reports content clears the password, so a stored password does not stay
     * paired with an edited phone.
     */
    private void onPhoneChanged(boolean hasContent) {
        if (hasContent) {
            mBindingView.m.setPassword("");
        }
    }

    /**
     * After a link tap, this puts the view back to agreementChecked and consumes the flag.
     * Otherwise it flips the state explicitly and copies the result into agreementChecked. For
     * example, with agreementChecked false, a link tap followed by this click keeps it false, and
     * a later plain tap makes it true.
     */
    private void onAgreementCheckClick(View view) {
        if (agreementLinkClicked) {
            agreementLinkClicked = false;
            mBindingView.e.setChecked(agreementChecked);
            return;
        }
        mBindingView.e.setChecked(!agreementChecked);
        agreementChecked = mBindingView.e.isChecked();
    }

    /**
     * Request code 102 comes back through onActivityResult, where RESULT_OK goes straight to the
     * main page.
     */
    private void openRegisterPage() {
        UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "点击手机注册");
        ARouter.getInstance().build("/teacher_login/register").navigation(this, 102);
    }

    /**
     * Shows at most one hint view, chosen by last login type 1, 3 or 2. Any other value shows
     * none, and so does every overseas build.
     */
    private void showLoginTypeHint() {
        if (BaseApp.isOversea()) {
            return;
        }
        int loginType = AccountHelper.INSTANCE.getAccount().getLastLoginType();
        if (loginType == 1) {
            findViewById(R.id.N).setVisibility(View.VISIBLE);
        } else if (loginType == 3) {
            findViewById(R.id.U).setVisibility(View.VISIBLE);
        } else if (loginType == 2) {
            findViewById(R.id.Q).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also wires the movement method and the agreement spans through setupAgreementText.
     */
    private void setupLoginHint() {
        String hintText = getString(R.string.e);
        mBindingView.b.setText(hintText);
        mBindingView.h.setMovementMethod(LinkMovementMethod.getInstance());
        setupAgreementText();
    }

    /**
     * Moves the view 50 px right, back, 50 px left and back over 300 ms. A repeat count of 3 plays
     * it four times in total, about 1.2 s.
     */
    private void shakeView(View target) {
        AnimatorSet shakeSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(
                target, "translationX", new float[]{0, 50, 0, -50, 0}
        );
        shakeAnim.setDuration(300L);
        shakeAnim.setRepeatCount(3);
        shakeAnim.setInterpolator(new LinearInterpolator());

        animators.add(shakeAnim);
        shakeSet.playTogether(animators);
        shakeSet.start();
    }

    /**
     * Checks the phone first, then the password; each failure shows one toast and focuses that
     * input. Login starts only when both pass, and the country code is read but not checked.
     */
    private void validateAndLogin() {
        String phone = mBindingView.n.getPhoneNumber();
        String channel = mBindingView.n.getCountryCode();
        String password = mBindingView.m.getPassword();

        if (!StringUtil.isMobileValid(phone)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.q));
            mBindingView.n.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.p));
            mBindingView.m.requestInputFocus();
        } else {
            loginWithAccount(channel, phone, password);
        }
    }

    /**
     * On a large-screen window, width-based scaling is turned off; otherwise the base class
     * decides.
     */
    @Override
    public boolean checkIsBaseOnWidth() {
        if (useLargeScreenAdaptation()) {
            return false;
        }
        return super.checkIsBaseOnWidth();
    }

    /**
     * On a large-screen window, a fixed base size of 768 dp is used instead of the base class
     * value.
     */
    @Override
    public float getBaseSizeInDP() {
        if (useLargeScreenAdaptation()) {
            return 768f;
        }
        return super.getBaseSizeInDP();
    }

    /**
     * getBaseContext is null before the base context is attached, and in that case no large-screen
     * adaptation applies.
     */
    private boolean useLargeScreenAdaptation() {
        Context context = getBaseContext();
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return TeacherLoginScreenAdaptation.isLargeScreenWindow(
                configuration.screenWidthDp,
                configuration.screenHeightDp
        );
    }

    /**
     * Anything other than RESULT_OK is ignored. Codes 102 and 104, the register and find-password
     * requests, both go to the main page. Code 1000 copies the CountryCode extra, and 11101 is
     * forwarded to TencentHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 102:
            case 104:
                goToMainPage();
                break;
            case 1000:
                mBindingView.n.setCountryCode(data.getStringExtra("CountryCode"));
                break;
            case 11101:
                TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // The login button and both social buttons share one gate. If the view is unchecked, the
        // keyboard is hidden, the view with id y shakes and a long toast appears, and no login
        // starts. Register and forgot-password are not gated.
        int viewId = view.getId();
        if (viewId == R.id.R) {
            openRegisterPage();
        } else if (viewId == R.id.b) {
            if (!mBindingView.e.isChecked()) {
                AndroidPlatformUtil.hideSoftInput(this);
                shakeView(findViewById(R.id.y));
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.j);
            } else {
                UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "登录按钮点击");
                validateAndLogin();
            }
        } else if (viewId == R.id.T) {
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "点击忘记密码");
            // Hands the current country code and phone to the find-password screen under request
            // code 104.
            FindPasswordActivity.start(this, mBindingView.n.getCountryCode(),
                    mBindingView.n.getPhoneNumber(), 104);
        } else if (R.id.r == viewId) {
            if (!mBindingView.e.isChecked()) {
                AndroidPlatformUtil.hideSoftInput(this);
                shakeView(findViewById(R.id.y));
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.j);
            } else {
                UMAnalyticsHelper.Companion.instance().reportEvent(
                        this, "Register_Login_Page", "点击QQ登陆");
                SocialLoginManager.getInstance().login(this, SocialType.kQQ, this, this);
            }
        } else if (R.id.s == viewId) {
            if (!mBindingView.e.isChecked()) {
                AndroidPlatformUtil.hideSoftInput(this);
                shakeView(findViewById(R.id.y));
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.j);
            } else {
                UMAnalyticsHelper.Companion.instance().reportEvent(
                        this, "Register_Login_Page", "点击微信登陆");
                SocialLoginManager.getInstance().login(this, SocialType.kWeiXin, this, this);
            }
        }
    }

    /**
     * Saved-account prefill runs before the intent extras are read, so a phone passed in the
     * intent takes precedence for phone and country code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestNotificationPermission();

        // Only when saved accounts exist is the drop-down arrow shown and the first entry, index
        // 0, prefilled.
        if (!accountSaving.getAccountIds().isEmpty()) {
            mBindingView.n.showDropdownArrow();
            fillAccountInfo(accountSaving.getAccountIds().get(0));
            mBindingView.n.setDropDownActionListener(
                    new InputPhoneNumberView.DropdownActionListener() {
                        @Override
                        public void hide() {
                            AndroidPlatformUtil.hideSoftInput(LoginActivity.this);
                            if (accountListDlg != null) {
                                accountListDlg.onBackPressed();
                            }
                        }

                        @Override
                        public void show() {
                            AndroidPlatformUtil.hideSoftInput(LoginActivity.this);
                            // A new dialog is built on every show from the current account list,
                            // so earlier deletions are reflected.
                            accountListDlg = new LoginAccountListDlg.Builder()
                                    .setTextLeftMargin(
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.e)
                                    )
                                    .setMargin(
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.f),
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.b),
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.f),
                                            0
                                    )
                                    .setShadow(
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.c),
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.d),
                                            ResourcesUtils.getColor(LoginActivity.this, R.color.a),
                                            ResourcesUtils.getColor(LoginActivity.this, R.color.h),
                                            0,
                                            (int) ResourcesUtils.getDimension(LoginActivity.this, R.dimen.a)
                                    )
                                    .setAccountClick(new LoginAccountListDlg.OnAccountClick() {
                                        @Override
                                        public void onAccountCancel() {
                                            mBindingView.n.resetDropdownArrow();
                                        }

                                        @Override
                                        public void onAccountClick(String phone, boolean isDelete) {
                                            mBindingView.n.resetDropdownArrow();
                                            // After a delete, an empty list hides the arrow, and a
                                            // prefilled password is replaced by filling with an
                                            // empty phone. If entries remain and a stored password
                                            // was shown, the form moves to the new first entry. A
                                            // typed password is left alone in both cases.
                                            if (isDelete) {
                                                accountSaving.removeAccount(phone);
                                                if (accountSaving.getAccountIds().isEmpty()) {
                                                    mBindingView.n.hideDropdownArrow();
                                                    if (passwordFilled) {
                                                        fillAccountInfo("");
                                                    }
                                                } else if (passwordFilled) {
                                                    fillAccountInfo(accountSaving.getAccountIds().get(0));
                                                }
                                            } else {
                                                // Picking a saved account that has a stored password
                                                // logs in right away when the agreement box is checked.
                                                fillAccountInfo(phone);
                                                if (passwordFilled && mBindingView.e.isChecked()) {
                                                    validateAndLogin();
                                                }
                                            }
                                        }
                                    })
                                    .setPhoneNumbers(accountSaving.getAccountIds())
                                    .build();
                            accountListDlg.showDlg(LoginActivity.this);
                        }
                    }
            );
        }

        // An empty country code defaults to "86" and plus signs are removed, as in fillAccountInfo
        // but without the "null" check.
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("phonenumber");
            String channel = getIntent().getStringExtra("countrycode");
            if (!TextUtils.isEmpty(phone)) {
                mBindingView.n.setCountryCode(
                        TextUtils.isEmpty(channel) ? "86" : channel.replace("+", "")
                );
                mBindingView.n.setPhoneNumber(phone);
            }
        }

        UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "页面进入");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-syncs the field after the view has restored its own checked state, since
        // agreementChecked itself is not put into the saved state here.
        agreementChecked = mBindingView.e.isChecked();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the same phone and country extras as onCreate when the activity is reused; an
        // intent without a phone leaves the form unchanged.
        if (intent != null) {
            String phone = intent.getStringExtra("phonenumber");
            String channel = intent.getStringExtra("countrycode");
            if (!TextUtils.isEmpty(phone)) {
                mBindingView.n.setCountryCode(
                        TextUtils.isEmpty(channel) ? "86" : channel.replace("+", "")
                );
                mBindingView.n.setPhoneNumber(phone);
            }
        }
    }

    @Override
    public void onTaskFinished(boolean isSuccess, int status, String message, JSONObject data) {
        XCProgressHUD.dismiss(this);
        if (isSuccess) {
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "手机号登录成功");

            String phone = mBindingView.n.getPhoneNumber();
            String channel = mBindingView.n.getCountryCode();
            String password = mBindingView.m.getPassword();

            // A prefilled password is passed to addAccount as is, while a typed one goes through
            // StringUtil.encode first.
            accountSaving.addAccount(
                    channel,
                    phone,
                    passwordFilled ? password : StringUtil.encode(password)
            );
            Param log = new Param();
            log.put("isfirst", 0);
            TKLog.event("login", log);
            goToMainPage();
        } else {
            // On failure, only a prefilled password is cleared and its flag reset, so the next
            // attempt needs typed input; a typed password stays for correction.
            if (passwordFilled) {
                mBindingView.m.setPassword("");
                passwordFilled = false;
            }
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Login_Page", "帐号密码错误");
        }
    }

    @Override
    public void onLoginStart() {
        // Shows the same HUD as phone login when a social login begins.
        XCProgressHUD.show(this, getString(R.string.d));
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnClickListener(this);
        findViewById(R.id.T).setOnClickListener(this);
        findViewById(R.id.s).setOnClickListener(this);
        findViewById(R.id.r).setOnClickListener(this);

        // These two listeners keep passwordFilled and the password consistent with user edits.
        mBindingView.m.setOnTextChangedListener(this::onPasswordChanged);
        mBindingView.n.setPhoneChangeListener(this::onPhoneChanged);

        TextView registerBtn = findViewById(R.id.R);
        registerBtn.setOnClickListener(this);
        // The register view is made visible here as well as given the shared click handler.
        registerBtn.setVisibility(View.VISIBLE);

        mBindingView.e.setOnClickListener(this::onAgreementCheckClick);
    }
}
