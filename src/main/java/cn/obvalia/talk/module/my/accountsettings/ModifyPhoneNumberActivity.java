/*
 * Collects a phone number and asks PhoneVerifyTask to check it, then hands the number, password
 * and verify info on to InputVerifyCodeActivity. The old_phone_number extra picks the mode. When
 * it is empty, the screen binds a first number and also asks for a password; otherwise it changes
 * the number and hides the password field. initViews uses the strings set in initData and the
 * views found in getViews, so it relies on both having run first. When the code-entry screen
 * returns RESULT_OK under its own request code, this activity returns RESULT_OK to its caller and
 * finishes.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cydevex.module.account.PhoneVerifyTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.InputValidator;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.account.InputPasswordView;
import cn.obvalia.talk.module.base.account.InputPhoneNumberView;
import cn.obvalia.talk.module.base.account.InputVerifyCodeActivity;
import cn.obvalia.talk.module.base.account.PhoneRegisterParams;
import cn.obvalia.talk.utils.widgets.NavigationBar;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener, PhoneVerifyTask.PhoneVerifyListener {

    /**
     * Texts chosen in initData according to the mode and applied to the views in initViews.
     */
    protected String phoneHint, descHint, nextText, navTitle;
    /**
     * Null or empty means bind mode, and the password field is shown and checked; any other value
     * means modify mode.
     */
    private String oldPhoneNumber;
    protected Button nextButton;
    private PhoneVerifyTask verifyTask;
    private InputPhoneNumberView phoneInput;
    private InputPasswordView passwordInput;
    private TextView descView;

    /**
     * Request code for InputVerifyCodeActivity, matched in onActivityResult; it is separate from
     * the requestCode the caller passes to launch.
     */
    private final int requestCode = 23;

    public static void launch(Context context, String oldPhoneNumber, int requestCode) {
        Intent intent = new Intent(context, ModifyPhoneNumberActivity.class);
        intent.putExtra("old_phone_number", oldPhoneNumber);
        // Only an Activity can receive a result, so only then is the caller's requestCode used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and
            // no result comes back in this case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean initData() {
        oldPhoneNumber = getIntent().getStringExtra("old_phone_number");
        // TextUtils.isEmpty treats a missing extra (null) and "" alike, so both select bind mode.
        if (TextUtils.isEmpty(oldPhoneNumber)) {
            phoneHint = getString(AppResources.string.hint_input_phone_number);
            descHint = getString(AppResources.string.bind_phone_number_prompt);
            navTitle = getString(AppResources.string.bind_phone_number);
        } else {
            phoneHint = getString(AppResources.string.tips_input_new_phone);
            descHint = getString(AppResources.string.modify_mobile_description);
            navTitle = getString(AppResources.string.tips_change_phone_number);
        }
        nextText = getString(AppResources.string.next);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.layout.activity_ac_input_phone_number;
    }

    protected void refreshPasswordSection() {
        if (!TextUtils.isEmpty(oldPhoneNumber)) {
            passwordInput.setVisibility(View.GONE);
        } else {
            passwordInput.setVisibility(View.VISIBLE);
            // Clears any earlier text before showing the field again.
            passwordInput.clear();
            passwordInput.setHint(getString(AppResources.string.hint_input_password_register));
        }

        descView.setVisibility(View.VISIBLE);
        descView.setText(descHint);
    }

    protected void submitPhoneNumber(String phoneNumber) {
        if (!InputValidator.isPhoneNumber(phoneNumber)) {
            ToastUtil.show(getString(AppResources.string.tips_phone_invalid));
            return;
        }

        // The password is only checked in bind mode; a 4-character password gets the length-limit
        // toast, while an 8-character one that fails isPasswordValid gets the generic invalid
        // toast.
        if (TextUtils.isEmpty(oldPhoneNumber) && !InputValidator.isPasswordValid(passwordInput.getPassword())) {
            if (!(passwordInput.getPassword().length() < 6 || passwordInput.getPassword().length() > 20)) {
                ToastUtil.show(getString(AppResources.string.tips_password_invalid));
            } else {
                ToastUtil.show(getString(AppResources.string.tips_password_length_limit_prompt));
            }
            return;
        }

        // The dialog is dismissed in onVerifyResult, on both success and failure.
        LoadingDialog.show(this);
        // This activity is the listener, so the outcome arrives in onVerifyResult.
        verifyTask = new PhoneVerifyTask(phoneInput.getCountryCode(), phoneInput.getPhoneNumber(), PhoneVerifyTask.VerifyPurpose.kModifyPhoneNumber, 0L, "", this);
        verifyTask.execute();
    }

    @Override
    protected void getViews() {
        setMNavBar((NavigationBar) findViewById(AppResources.id.navBar));
        phoneInput = (InputPhoneNumberView) findViewById(AppResources.id.vInputPhoneNumber);
        passwordInput = (InputPasswordView) findViewById(AppResources.id.vInputPassword);
        nextButton = (Button) findViewById(AppResources.id.bnNext);
        descView = (TextView) findViewById(AppResources.id.tvDesc);
    }

    @Override
    protected void registerListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(navTitle);
        nextButton.setText(nextText);
        phoneInput.setHint(phoneHint);
        refreshPasswordSection();

        // For user type 3 the phone-number rule text is hidden.
        if (AppConfig.getUserType() == 3) {
            findViewById(AppResources.id.tvPhoneNumberRule).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.bnNext) {
            submitPhoneNumber(phoneInput.getPhoneNumber());
        }
    }

    @Override
    public void onVerifyResult(boolean success, boolean sentBefore, long leftTimeMS,
                               String token, boolean isNewUser, String errMsg) {
        LoadingDialog.dismiss(this);

        if (success) {
            PhoneRegisterParams params = new PhoneRegisterParams(phoneInput.getCountryCode(),
                    phoneInput.getPhoneNumber(), passwordInput.getPassword(),
                    PhoneVerifyTask.VerifyPurpose.kModifyPhoneNumber);
            // Carries the verify result (whether a code was sent before, time left in ms, token)
            // to the code-entry screen.
            params.setVerifyInfo(sentBefore, leftTimeMS, token);

            InputVerifyCodeActivity.launch(this, params, requestCode);
        } else {
            // On failure the screen stays open with the server's message.
            ToastUtil.show(errMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // this.requestCode is the field (23); the parameter of the same name shadows it.
        if (this.requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (1000 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                phoneInput.setCountryCode(data.getStringExtra("CountryCode"));
            }
        }
    }
}
