/*
 * Signs a user in with a phone number and password, or hands off to the third-party, register and
 * code-based flows. Saved accounts from LoginAccountStore prefill the form and feed a drop-down
 * list. passwordAutoFilled tracks whether the password field still holds a stored value, which
 * decides how the password is sent and what is saved after success. attemptLogin checks the input
 * and calls the account manager, and onLoginFinished saves the account, reports the login and
 * returns OK with any attachData the caller passed in. OK results from the register and code-login
 * screens end this screen with the same result.
 */
package cn.obvalia.talk.module.base.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ViewUtil;
import cn.cydevex.common.data.ParamMap;
import cn.cydevex.module.account.LoginTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.accountstore.LoginAccountStore;
import cn.obvalia.talk.module.base.dialog.LoginAccountListDlg;
import cn.obvalia.talk.utils.analytics.Analytics;
import cn.obvalia.talk.utils.navigation.TitleHelper;
import cn.obvalia.talk.utils.share.ShareHandler;
import cn.obvalia.talk.utils.share.SharePlatform;
import cn.obvalia.talk.utils.stat.EventTracker;

import java.io.Serializable;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, LoginTask.OnLoginListener,
        ShareHandler.ShareResultListener {

    /**
     * Payload from the caller, passed back unchanged in the OK result intent; null when none was
     * given.
     */
    private Serializable attachData;
    private InputPhoneNumberView phoneNumberInput;
    private InputPasswordView passwordInput;
    /**
     * Last login type as recorded before this login. It stays 0 when showLoginMethodButton returns
     * early, and onLoginFinished reports 0 as a first login.
     */
    private int loginType;
    private LoginAccountStore loginAccountStore;
    /**
     * True while the password field holds a password taken from the store rather than typed text.
     * Passwords saved by onLoginFinished are stored in encoded form.
     */
    private boolean passwordAutoFilled = false;

    private TitleHelper titleStyler;

    /**
     * Plain start with no toast.
     */
    public static void launch(Context context) {
        launchWithToast(context, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP with
     * SINGLE_TOP reuses an existing login screen and closes anything above it. The toast is shown
     * after the start call.
     */
    public static void launchWithToast(Context context, String toast) {
        Intent intent = new Intent(context, LoginActivity.class);
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(flags);
        context.startActivity(intent);
        ToastUtil.show(toast);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        launchForResultWithData(activity, requestCode, null, null);
    }

    /**
     * Starts for a result; attachData, when given, comes back in the result intent from
     * finishWithResult.
     */
    public static void launchForResultWithData(Activity activity, int requestCode, String toast,
                                               Serializable attachData) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (attachData != null) {
            intent.putExtra("attachData", attachData);
        }
        activity.startActivityForResult(intent, requestCode);
        ToastUtil.show(toast);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_login;
    }

    @Override
    protected boolean initData() {
        attachData = getIntent().getSerializableExtra("attachData");
        titleStyler = new TitleHelper(this);
        loginAccountStore = LoginAccountStore.getInstance();
        return true;
    }

    @Override
    protected void getViews() {
        phoneNumberInput = (InputPhoneNumberView) findViewById(AppResources.IdRes.vInputPhoneNumber);
        passwordInput = (InputPasswordView) findViewById(AppResources.IdRes.vInputPassword);
    }

    /**
     * App type 3 uses its own back image and title view. Other types use the shared nav bar, whose
     * back button is hidden on the login-entry version. In both cases the title comes from
     * TitleHelper and is set only when it is not empty.
     */
    private void setupNavBar() {
        if (AppConfig.getAppType() == 3) {
            findViewById(AppResources.IdRes.img_back).setOnClickListener(v -> {
                onBackPressed();
            });
            String title = new TitleHelper(this).getTitle();
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = (TextView) findViewById(AppResources.IdRes.text_page_title);
                titleView.setText(title);
            }
            titleStyler.attachTo(findViewById(AppResources.IdRes.text_page_title));
            if (AppConfig.getAppType() == 3) {
                phoneNumberInput.setBottomLineColors(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow),
                        ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
            }
        } else {
            if (AppConfig.isLoginEntryVersion()) {
                getMNavBar().setBackViewVisible(false);
            }
            String title = new TitleHelper(this).getTitle();
            if (!TextUtils.isEmpty(title)) {
                getMNavBar().setLeftText(title);
            }
            titleStyler.attachTo(findViewById(AppResources.IdRes.navBar));
        }
    }

    @Override
    protected void initViews() {
        setupNavBar();

        // Third-party login is hidden for app types 2 and 3 and for the googleplay channel.
        if (AppConfig.getAppType() == 2 ||
                AppConfig.getAppType() == 3 ||
                AppInstances.getAppInfo().getChannel().equals("googleplay")) {
            findViewById(AppResources.IdRes.vgThirdLogin).setVisibility(View.GONE);
        }

        // With saved accounts, the first one in the store's list is prefilled and the drop-down is
        // offered. With none, the form starts empty and no list is available.
        if (!loginAccountStore.getAccounts().isEmpty()) {
            phoneNumberInput.showDropDownButton();
            fillAccount((String) loginAccountStore.getAccounts().get(0));
            phoneNumberInput.setDropDownActionListener(new InputPhoneNumberView.OnDropDownActionListener() {
                @Override
                public void onExpand() {
                    DeviceUtil.hideSoftInput(LoginActivity.this);
                    LoginAccountListDlg dlg = LoginAccountListDlg.show(LoginActivity.this,
                            loginAccountStore.getAccounts(), new LoginAccountListDlg.OnAccountSelectedListener() {
                                @Override
                                public void onAccountSelected(String account, boolean takeUp) {
                                    phoneNumberInput.resetDropDownButton();
                                    // Removing an account (takeUp) refills the form only when it
                                    // held a stored password. The first remaining account is
                                    // filled, or, if none are left, the drop-down goes away and
                                    // the form is filled for an empty account name. A typed
                                    // password is left as it is.
                                    if (takeUp) {
                                        loginAccountStore.remove(account);
                                        if (loginAccountStore.getAccounts().isEmpty()) {
                                            phoneNumberInput.hideDropDownButton();
                                            if (passwordAutoFilled) {
                                                fillAccount("");
                                            }
                                        } else if (passwordAutoFilled) {
                                            fillAccount((String) loginAccountStore.getAccounts().get(0));
                                        }
                                    } else {
                                        // Picking an account fills it in, and when a stored
                                        // password was found the login starts straight away.
                                        fillAccount(account);
                                        if (passwordAutoFilled) {
                                            attemptLogin();
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    phoneNumberInput.resetDropDownButton();
                                }
                            }).setItemHeight((int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_72));
                    // Type 3 places the list with a space_224 top margin and a space_10 shadow;
                    // other types use space_123 and space_4.
                    if (AppConfig.getAppType() == 3) {
                        dlg.setMargins((int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_8),
                                (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_224),
                                (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_8), 0)
                                .setShadowStyle((int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_12),
                                        (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_10),
                                        ViewUtil.getColor(LoginActivity.this, AppResources.ColorRes.black_10),
                                        ViewUtil.getColor(LoginActivity.this, AppResources.ColorRes.white),
                                        0, (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_1));
                    } else {
                        dlg.setMargins((int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_8),
                                (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_123),
                                (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_8), 0)
                                .setShadowStyle((int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_12),
                                        (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_4),
                                        ViewUtil.getColor(LoginActivity.this, AppResources.ColorRes.black_10),
                                        ViewUtil.getColor(LoginActivity.this, AppResources.ColorRes.white),
                                        0, (int) ViewUtil.getDimension(LoginActivity.this, AppResources.DimenRes.space_1));
                    }
                }

                @Override
                public void onCollapse() {
                    // Collapsing hides the keyboard and closes the list.
                    DeviceUtil.hideSoftInput(LoginActivity.this);
                    LoginAccountListDlg.dismiss(LoginActivity.this);
                }
            });
        }

        showLoginMethodButton();
        setupPasswordInput();
    }


    /**
     * Skipped on the login-entry version and for app type 3. Otherwise the last recorded type
     * marks one button: 1 shows tvPhoneLogin, 3 tvWXLogin and 2 tvQQLogin; other values show none.
     */
    private void showLoginMethodButton() {
        if (AppConfig.isLoginEntryVersion() || AppConfig.getAppType() == 3) {
            return;
        }

        loginType = AppInstances.getLoginTypeRecorder().getLastLoginType();

        if (loginType == 1) {
            findViewById(AppResources.IdRes.tvPhoneLogin).setVisibility(View.VISIBLE);
        } else if (loginType == 3) {
            findViewById(AppResources.IdRes.tvWXLogin).setVisibility(View.VISIBLE);
        } else if (loginType == 2) {
            findViewById(AppResources.IdRes.tvQQLogin).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 3 only: sets a fixed hint and the underline style with the same focus colors as the
     * phone input.
     */
    private void setupPasswordInput() {
        if (AppConfig.getAppType() == 3) {
            passwordInput.setHint("请输入密码");
            passwordInput.useUnderlineStyle();
            passwordInput.setBottomLineColors(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow),
                    ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(AppResources.IdRes.bnLogin).setOnClickListener(this);
        findViewById(AppResources.IdRes.tvVerifyCodeLogin).setOnClickListener(this);
        findViewById(AppResources.IdRes.tvRegister).setOnClickListener(this);
        findViewById(AppResources.IdRes.imvWXLogin).setOnClickListener(this);
        findViewById(AppResources.IdRes.imvQQLogin).setOnClickListener(this);
        passwordInput.setOnTextChangedListener(password -> {
            // Once the field is edited, its content is no longer the stored value, so the next
            // login sends typed text for encoding.
            if (passwordAutoFilled) {
                passwordAutoFilled = false;
            }
        });
    }

    /**
     * Fills the country code, number and password for one stored account. The country code falls
     * back to 86 when none is stored and drops a plus sign, so +852 becomes 852.
     * passwordAutoFilled then follows whether a stored password was found.
     */
    private void fillAccount(String account) {
        String countryCode = loginAccountStore.getCountryCode(account);
        String password = loginAccountStore.getPassword(account);
        phoneNumberInput.setCountryCode(TextUtils.isEmpty(countryCode) ? "86" : countryCode.replace("+", ""));
        phoneNumberInput.setPhoneNumber(account);
        passwordInput.setPassword(password);
        if (!TextUtils.isEmpty(password)) {
            passwordAutoFilled = true;
        } else {
            passwordAutoFilled = false;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.IdRes.tvRegister) {
            EventTracker.onEvent(this, "Register_Login_Page", "登录页面注册帐号点击");
            // Register and code login use request codes 102 and 104, which onActivityResult treats
            // as a completed login when they return OK.
            if (AppConfig.getAppType() == 3) {
                LoginRegisterActivity.launch(this, 102);
            } else {
                RegisterActivity.launch(this, 102);
            }
        } else if (id == AppResources.IdRes.bnLogin) {
            attemptLogin();
        } else if (id == AppResources.IdRes.tvVerifyCodeLogin) {
            EventTracker.onEvent(this, "Register_Login_Page", "登录页面验证码登录点击");
            FindPasswordActivity.launch(this, phoneNumberInput.getCountryCode(),
                    phoneNumberInput.getPhoneNumber(),
                    104);
        } else if (AppResources.IdRes.imvQQLogin == id) {
            EventTracker.onEvent(this, "Register_Login_Page", "点击QQ登陆");
            // Third-party login reports back through this activity; onAuthSucceed shows the
            // logging-in dialog once authorization passes.
            AppInstances.getThirdLoginHelper().login(this, SharePlatform.Platform.kQQ, this, this);
        } else if (AppResources.IdRes.imvWXLogin == id) {
            EventTracker.onEvent(this, "Register_Login_Page", "点击微信登陆");
            AppInstances.getThirdLoginHelper().login(this, SharePlatform.Platform.kWeiXin, this, this);
        }
    }

    /**
     * Checks the number first, then that the password is not empty, moving focus to the field that
     * fails. Only then does it hide the keyboard, show the dialog and start the login.
     * passwordAutoFilled tells the account manager whether the password is the stored form or
     * typed text.
     */
    private void attemptLogin() {
        String phoneNumber = phoneNumberInput.getPhoneNumber();
        String countryCode = phoneNumberInput.getCountryCode();
        String password = passwordInput.getPassword();

        if (!InputValidator.isValidPhoneNumber(phoneNumber)) {
            ToastUtil.show(getString(AppResources.StringRes.tips_phone_invalid));
            phoneNumberInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(AppResources.StringRes.tips_input_password));
            passwordInput.requestInputFocus();
            return;
        }

        DeviceUtil.hideSoftInput(LoginActivity.this);

        LoadingDialog.show(this, getString(AppResources.StringRes.login_activity_logging));
        AppInstances.getAccountManager().login(countryCode, phoneNumber, password, passwordAutoFilled, this);
    }

    /**
     * Returns OK, with attachData copied into the result intent when one was given.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (attachData != null) {
            intent.putExtra("attachData", attachData);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoginFinished(boolean success, int success_token, String errorMsg) {
        LoadingDialog.dismiss(this);
        if (success) {
            EventTracker.onEvent(this, "Register_Login_Page", "登录成功（成功才算）");

            String phoneNumber = phoneNumberInput.getPhoneNumber();
            String countryCode = phoneNumberInput.getCountryCode();
            String password = passwordInput.getPassword();
            if (!passwordAutoFilled) {
                password = InputValidator.encodePassword(password);
            }
            loginAccountStore.save(countryCode, phoneNumber, password);

            ParamMap info = new ParamMap();
            // isfirst is true when no previous login type was recorded, or when
            // showLoginMethodButton skipped reading it.
            info.put("isfirst", Boolean.valueOf(loginType == 0));
            Analytics.report("login", info);
            finishWithResult();
        } else {
            if (passwordAutoFilled) {
                passwordInput.setPassword("");
                passwordAutoFilled = false;
            }
            ToastUtil.show(errorMsg);
        }
    }

    /**
     * Third-party authorization has passed and the server login is running; onLoginFinished
     * dismisses this dialog.
     */
    @Override
    public void onAuthSucceed() {
        String loggingTips = getString(AppResources.StringRes.login_activity_logging);
        LoadingDialog.show(this, loggingTips);
    }

    /**
     * 102 (register) and 104 (code login) returning OK close this screen as a login. A 1000 result
     * with OK sets the country code from the CountryCode extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithResult();
            }
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        } else if (1000 == requestCode && resultCode == Activity.RESULT_OK) {
            String countryCode = data.getStringExtra("CountryCode");
            phoneNumberInput.setCountryCode(countryCode);
        }

    }
}
