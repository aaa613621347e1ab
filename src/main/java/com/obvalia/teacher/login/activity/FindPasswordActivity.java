/*
 * Screen that starts a password reset by asking for a reset-type verification code for a phone
 * number. start puts the country code and phone into extras, and onCreate copies them into the f
 * view. A click on the c view checks the number, shows a progress HUD and requests the code with
 * this activity as listener. onVerifyCodeGet then either opens InputVerifyCodeActivity with
 * request code 28 or shows the error message. When that screen returns RESULT_OK, this one returns
 * RESULT_OK too and finishes, so the caller of start sees a completed reset.
 */
package com.obvalia.teacher.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginActivityFindPasswordBinding;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.utils.StringUtil;

public class FindPasswordActivity extends
        BaseBindingActivity<RendaVelViewModel, LoginActivityFindPasswordBinding> implements View.OnClickListener,
        OnVerifyCodeGetListener {

    /**
     * The extra keys "code" and "phone" must match the ones read in onCreate. The screen is
     * started for a result so the caller learns when the reset finished.
     */
    public static void start(Activity context, String countryCode, String phoneNumber, int requestCode) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("code", countryCode);
        intent.putExtra("phone", phoneNumber);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 brings back a country code under "CountryCode". Request 28 is the code
        // passed to InputVerifyCodeActivity in onVerifyCodeGet, so its success is forwarded to
        // this screen's caller.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                mBindingView.f.setCountryCode(data.getStringExtra("CountryCode"));
            }
        } else if (requestCode == 28) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.c) {
            // An invalid number only shows a toast that the phone format is wrong, and no request
            // is sent. The HUD shown before the request is dismissed in onVerifyCodeGet.
            if (StringUtil.isValidPhoneNumber(mBindingView.f.getPhoneNumber())) {
                XCProgressHUD.show(this);
                sendVerifyCode();
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT("手机格式错误");
            }
        }
    }

    private void sendVerifyCode() {
        // Uses the current country code and number from the f view, and the result comes back
        // through onVerifyCodeGet on this activity.
        AccountHelper.INSTANCE.getAccountTask().requestVerifyCode(
                mBindingView.f.getCountryCode(),
                mBindingView.f.getPhoneNumber(),
                KVerifyCodeType.kResetPassword, 0, "", this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefills from the extras set by start. If the activity was started without them, the
        // values are null.
        mBindingView.f.setCountryCode(getIntent().getStringExtra("code"));
        mBindingView.f.setPhoneNumber(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setOnClickListener(this);
    }

    @Override
    public void onVerifyCodeGet(boolean isSuccess, boolean needPictureAuth, long id, String url, boolean isSMSAuthError,
                   String msg) {
        // The HUD is dismissed first on both outcomes, so a failure never leaves it showing.
        XCProgressHUD.dismiss(this);
        if (isSuccess) {
            VerifyCodeOptions options = new VerifyCodeOptions(
                    mBindingView.f.getCountryCode(),
                    mBindingView.f.getPhoneNumber(), "",
                    KVerifyCodeType.kResetPassword);
            // Picture-check details from the server are passed on, so the next screen can ask for
            // a picture code along with the SMS code.
            options.setPictureCode(needPictureAuth, id, url);
            InputVerifyCodeActivity.start(this, options, 28);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
        }
    }
}
