/*
 * Lets a user who forgot their password enter a phone number and request a reset verification
 * code, then hands off to the code-entry screen. start passes a country code and phone as extras,
 * and onCreate copies them into the phone view. Tapping Next checks the number, shows a loading
 * dialog and asks the account task for a kResetPassword code, with this activity as listener.
 * onVerifyCodeGet closes the dialog and either opens InputVerifyCodeActivity under request code 28
 * or toasts the reason, and a RESULT_OK for 28 is passed back to this screen's caller.
 */
package com.obvalia.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.cydevex.ResourcesUtils;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.login.R;
import com.obvalia.teacher.login.activity.InputVerifyCodeActivity;
import com.obvalia.teacher.login.model.VerifyCodeOptions;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.obvalia.login.view.InputPhoneNumberView;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 忘记密码
 */
public class FindPasswordActivity
        extends RendaVelBaseActivity
        implements View.OnClickListener, OnVerifyCodeGetListener, EventListener {

    private InputPhoneNumberView phoneInputView;
    private Button nextButton;

    /**
     * Uses startActivityForResult so the caller learns of a completed reset through RESULT_OK; the
     * extra keys "code" and "phone" must match the ones onCreate reads.
     */
    public static void start(Activity context, String countryCode, String phone, int requestCode) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("code", countryCode);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads country code and number from the view at call time; the outcome comes back through
     * onVerifyCodeGet on this activity.
     */
    private void requestResetCode() {
        AccountHelper.INSTANCE.getAccountTask().requestVerifyCode(phoneInputView.getCountryCode(),
                phoneInputView.getPhoneNumber(),
                KVerifyCodeType.kResetPassword, 0L,
                "", this);
    }

    @Override
    public void onVerifyCodeGet(boolean succeedSend,
                   boolean requireInputTuxing, long tuxingImageId, String tuxingToken,
                   boolean isAlarmed, String reason) {
        LoadingDialogUtil.dismiss(this);
        if (succeedSend) {
            VerifyCodeOptions codeData = new VerifyCodeOptions(phoneInputView.getCountryCode(),
                    phoneInputView.getPhoneNumber(), "",
                    KVerifyCodeType.kResetPassword);
            // Forwards requireInputTuxing, tuxingImageId and tuxingToken unchanged into the
            // options handed to the next screen.
            codeData.setPictureCode(requireInputTuxing, tuxingImageId, tuxingToken);
            // Request code 28 must match the onActivityResult branch that finishes this screen.
            InputVerifyCodeActivity.start(this, codeData, 28);
        } else {
            ToastUtil.showText(reason);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_find_password;
    }

    @Override
    protected void getViews() {
        nextButton = findViewById(R.id.bnNext);
        phoneInputView = findViewById(R.id.vInputPhoneNumber);
    }

    @Override
    protected void initViews() {
        // Only junior app builds start with Next disabled and set its enabled state from the phone
        // view's change callback; other builds leave it enabled and rely on the format check in
        // onClick.
        if (BaseApp.isJuniorApp()) {
            nextButton.setEnabled(false);
            phoneInputView.setDividerColors(ResourcesUtils.getColor(this, R.color.default_button_color),
                    ResourcesUtils.getColor(this, R.color.color_e6));
            phoneInputView.setPhoneChangeListener(newPhone -> nextButton.setEnabled(!newPhone));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                phoneInputView.setCountryCode(data.getStringExtra("CountryCode"));
            }
        } else if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                // Passes success on to whoever opened this screen through start, so a completed
                // reset closes both screens in turn.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View view) {
        ClickTracker.track(view);
        if (view.getId() == R.id.bnNext) {
            // A failed format check only toasts and sends nothing, so the loading dialog appears
            // only when a request goes out.
            if (StringUtil.isPhoneNumber(phoneInputView.getPhoneNumber())) {
                LoadingDialogUtil.show(this);
                requestResetCode();
            } else {
                ToastUtil.showText("手机格式错误");
            }
        }
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phoneInputView is assigned only in getViews, so these calls depend on that having run
        // within super.onCreate; a missing extra hands null to the view.
        phoneInputView.setCountryCode(getIntent().getStringExtra("code"));
        phoneInputView.setPhoneNumber(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void registerListeners() {
        nextButton.setOnClickListener(this);
    }
}
