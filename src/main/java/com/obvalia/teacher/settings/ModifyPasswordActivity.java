/*
 * Sets a new account password behind a verification code sent for the account's phone. Tapping
 * tvGetCode goes through requestVerifyCode to the view model, and handleVerifyCodeResult either
 * asks for a picture code or starts a 60-second resend countdown that MyHandler ticks. Tapping
 * btnConfirm runs submitPassword, which checks the input and asks the view model to check the
 * code. handleCheckVerifyCodeResult passes the returned ticket to setPasswordWithTicket, which
 * posts the new password. handlePasswordSetResponse stores the password the server returns, and
 * onPasswordSetResult updates the saved-account entry and finishes. The progress indicator stays
 * up from submit until that last step or a failure.
 */
package com.obvalia.teacher.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.utils.AccountSavingUtil;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.util.PasswordUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.viewmodel.CheckVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.GetVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.teacher.settings.databinding.ActivtiyModifyPasswordBinding;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.lang.ref.WeakReference;
import java.util.Locale;

@Route(path = "/teacher_setting/setting/password",
        name = "修改密码")
public class ModifyPasswordActivity extends BaseBindingActivity<LoginViewModel, ActivtiyModifyPasswordBinding> implements
        View.OnClickListener {

    protected String titleText;
    protected String descriptionText;
    protected String hintText;
    /**
     * Chooses the toast handleVerifyCodeResult shows when a picture code is required: false after
     * btnConfirm, true after tvGetCode or imgPictureCode.
     */
    private boolean resending = false;
    /**
     * Last picture-code state the server reported; with pictureCodeId it decides whether a
     * response brings a new picture.
     */
    private boolean needPictureCode;
    private String pictureUrl;
    private long pictureCodeId;
    /**
     * Wall-clock time when the countdown started; updateResendCountdown measures the 60 seconds
     * from it.
     */
    private long lastSendTime;
    private AccountSavingUtil accountSavingUtil;
    private ModifyPasswordActivity.MyHandler handler;

    // Ticks the resend countdown every 500 ms while it is still running
    static class MyHandler extends Handler {
        /**
         * Holding the activity weakly means pending countdown messages do not keep a finished
         * activity reachable; get() then returns null and the loop stops.
         */
        WeakReference activityRef;

        MyHandler(ModifyPasswordActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyPasswordActivity activity = (ModifyPasswordActivity) this.activityRef.get();
            // Re-posts code 28 every 500 ms only while updateResendCountdown returns true (seconds
            // remain); once it returns false or the activity is gone, no further message is
            // queued.
            if (activity != null && msg.what == 28 && activity.updateResendCountdown()) {
                sendEmptyMessageDelayed(28, 500L);
            }

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activtiy_modify_password;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);

        titleText = getString(R.string.modify_password);
        descriptionText = getString(R.string.confirm);
        hintText = getString(R.string.password_hint);
        accountSavingUtil = AccountSavingUtil.getInstance();
        handler = new ModifyPasswordActivity.MyHandler(this);
        return true;
    }

    @Override
    public void initObserver() {
        // Both results arrive through view-model observers tied to this activity's lifecycle
        // rather than direct callbacks.
        mViewModel.getVerifyCodeResult().observe(this, this::handleVerifyCodeResult);
        mViewModel.getCheckVerifyCodeResult().observe(this, this::handleCheckVerifyCodeResult);
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(titleText);
        mBindingView.btnConfirm.setText(descriptionText);
        mBindingView.etPassword.setHint(hintText);
        // The visible-password variation shows the typed characters in plain text.
        mBindingView.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mBindingView.etPassword.setSelection(mBindingView.etPassword.getText().length());
        PasswordUtil.INSTANCE.initSpaceCheck(mBindingView.etPassword);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            // Clearing resending here keeps a later verify-code response from taking the resend
            // path after a submit.
            resending = false;
            submitPassword();

        } else if (id == R.id.tvGetCode) {
            // When a picture code is required, no new code is requested until one is typed.
            if (needPictureCode && TextUtils.isEmpty(mBindingView.etPictureCode.getText())) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.input_picture_code);
                return;
            }
            resending = true;
            XCProgressHUD.show(this);

            requestVerifyCode();
        } else if (id == R.id.imgPictureCode) {
            XCProgressHUD.show(this);
            resending = true;
            // Zeroing the id and clearing the field mean any nonzero id in the response counts as
            // different, so the image is reloaded.
            pictureCodeId = 0;
            mBindingView.etPictureCode.setText("");
            requestVerifyCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the keyboard on the password field as soon as the screen is created.
        AndroidPlatformUtil.showSoftInput(mBindingView.etPassword, this);
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnConfirm.setOnClickListener(this);
        mBindingView.tvGetCode.setOnClickListener(this);
        mBindingView.imgPictureCode.setOnClickListener(this);
    }

    private void requestVerifyCode() {

        // Disabled until a response arrives; handleVerifyCodeResult re-enables it on failure or on
        // a picture-code change, and the countdown does so when it ends.
        mBindingView.tvGetCode.setClickable(false);
        // Sends the account's area and phone with the purpose "security_check", plus the current
        // picture-code id and the typed picture code (empty when none is shown).
        mViewModel.getVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(), "security_check",
                AccountHelper.INSTANCE.getAccount().getPhone(), pictureCodeId, mBindingView.etPictureCode.getText().toString());
    }

    private void handleVerifyCodeResult(GetVerifyCodeTaskResult result) {
        XCProgressHUD.dismiss(this);
        if (result.getRes()) {
            // Refreshes the picture and id when a picture code is newly required or no longer
            // required, or when one is still required but the server sent a different id. A
            // repeat of the same id changes nothing.
            if ((this.needPictureCode != result.getNeedPictureCode())
                    || (result.getNeedPictureCode() && this.needPictureCode && result.getPictureCodeId() != pictureCodeId)) {
                // Re-enabled so the user can request again once the new picture code is typed.
                mBindingView.tvGetCode.setClickable(true);
                this.needPictureCode = result.getNeedPictureCode();
                pictureCodeId = result.getPictureCodeId();
                pictureUrl = result.getPictureUrl();
                refreshPictureCode();
            }

            // The countdown starts only when no picture code is needed; otherwise the toast says
            // which input is missing.
            if (!result.getNeedPictureCode()) {
                startResendCountdown();
            } else {
                if (resending) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.input_picture_code);
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.need_picture_code);
                }
            }
        } else {
            mBindingView.tvGetCode.setClickable(true);
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.getErrorMessage());
        }

    }

    protected void startResendCountdown() {
        // Posted with no delay, but the handler belongs to the looper of the thread that ran
        // initData, so the first tick runs after this method returns and lastSendTime is already
        // set. The direct call shows the first value at once.
        handler.sendEmptyMessageDelayed(28, 0);
        lastSendTime = System.currentTimeMillis();
        updateResendCountdown();
    }

    private void refreshPictureCode() {
        mBindingView.etPictureCode.setText("");
        if (needPictureCode) {
            mBindingView.etPictureCode.setVisibility(View.VISIBLE);
            mBindingView.imgPictureCode.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(pictureUrl, mBindingView.imgPictureCode);
        } else {
            mBindingView.etPictureCode.setVisibility(View.GONE);
            mBindingView.imgPictureCode.setVisibility(View.GONE);

            ImageLoadUtil.INSTANCE.getInstance().displayImage("", mBindingView.imgPictureCode);
        }
    }

    private boolean updateResendCountdown() {
        // Whole seconds left of the 60-second window, truncated: 12,500 ms after sending gives 60
        // - 12 = 48, shown as "(48)"; from 60,000 ms on it is 0 or less and the plain label
        // returns.
        long second = 60L - (System.currentTimeMillis() - lastSendTime) / 1000L;
        String resendStr = getString(R.string.get_verify_code);
        if (second > 0L) {
            mBindingView.tvGetCode.setClickable(false);
            mBindingView.tvGetCode.setText(String.format(Locale.getDefault(), "%s(%d)", resendStr, (int) second));
            return true;
        } else {
            mBindingView.tvGetCode.setClickable(true);
            mBindingView.tvGetCode.setText(resendStr);
            return false;
        }
    }


    private void submitPassword() {
        final String pw = getInputPassword();
        // Returns without further action when checkPassword rejects the input, so no indicator is
        // shown and no request is sent.
        if (!PasswordUtil.INSTANCE.checkPassword(pw, false)) {
            return;
        }
        if (TextUtils.isEmpty(mBindingView.etVerifyCode.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.verify_code_error);
            return;
        }
        // The indicator stays up across the code check and the set request; only a failure branch
        // or onPasswordSetResult dismisses it.
        XCProgressHUD.show(this);
        mViewModel.checkVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(), "security_check",
                AccountHelper.INSTANCE.getAccount().getPhone(), mBindingView.etVerifyCode.getText().toString());

    }

    private void handleCheckVerifyCodeResult(CheckVerifyCodeTaskResult result) {
        if (result.getRes()) {
            // On success the indicator is not dismissed, because the set request continues under
            // it.
            setPasswordWithTicket(result.getTicket());
        } else {
            XCProgressHUD.dismiss(this);
            // Falls back to the generic verify_code_error text when the server gives no message.
            if (TextUtils.isEmpty(result.getErrorMessage())) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.verify_code_error);
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.getErrorMessage());
            }
        }
    }

    private void setPasswordWithTicket(String ticket) {
        // Sends the encoded new password, the session token, the ticket from the code check and
        // the account's stored password as old_pw; setting the lifecycle owner ties the request to
        // this activity.
        new HttpTaskBuilder("/base/account/password/security/set")
                .addParam("pw", StringUtil.encodePassword(getInputPassword()))
                .addParam("token", AccountImpl.getImpl().getToken())
                .addParam("ticket", ticket)
                .addParam("old_pw", AccountImpl.getImpl().getPassword())
                .setLifecycleOwner(this)
                .setListener(this::handlePasswordSetResponse).execute();
    }

    private void handlePasswordSetResponse(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            // The "pw" value from the response (null if the key is absent) replaces the in-memory
            // password and is persisted before onPasswordSetResult runs.
            String newPassword = result.data.optString("pw", null);
            AccountImpl.getImpl().setPassword(newPassword);
            AccountImpl.getImpl().saveToStorage();
            onPasswordSetResult(true, null);
        } else {
            onPasswordSetResult(false, result.getErrorMessage());
        }
    }

    public void onPasswordSetResult(boolean succ, String errorTips) {
        XCProgressHUD.dismiss(this);
        if (succ) {
            String phoneNum = AccountHelper.INSTANCE.getAccount().getPhone();
            // The saved-account entry is updated only when the account has a phone number. The
            // value getChannel returns for the phone goes back to addAccount together with the
            // encoded new password.
            if (!TextUtils.isEmpty(phoneNum)) {
                String oldPassword = accountSavingUtil.getChannel(phoneNum);
                String newPw = StringUtil.encodePassword(getInputPassword());
                accountSavingUtil.addAccount(oldPassword, phoneNum, newPw);
            }
            // Turns off the "auto_password" flag after a successful change.
            AppKeyValueStore.putBoolean("auto_password", false);
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.password_modified);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errorTips);
        }
    }

    private String getInputPassword() {
        // Read from the field at each call rather than captured once, so setPasswordWithTicket and
        // onPasswordSetResult encode whatever the field holds at that moment.
        return mBindingView.etPassword.getText().toString();
    }
}
