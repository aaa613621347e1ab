/*
 * Collects a phone number and country code for registration, asks the account manager for a
 * register verify code, and on success opens the verify-code screen. The Next button calls
 * submitPhoneNumber, which checks the number, shows a loading dialog and requests the code with
 * this activity as the listener. onRegisterResult closes that dialog and either moves on or shows
 * the error text. onActivityResult handles two kinds of return: request 1000 fills in the country
 * code, and any other request that ends with RESULT_OK (-1) closes this screen with RESULT_OK too.
 */
package cn.obvalia.talk.ui.my.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.cydevex.common.account.RegisterResultListener;
import cn.cydevex.common.account.VerifyCodeType;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.FormatUtils;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;

public class InputPhoneNumberActivity extends BaseActivity implements View.OnClickListener, RegisterResultListener {
    private Button nextButton;
    private InputPhoneNumberView phoneNumberView;

    /**
     * Starts this screen for a result, so the caller's onActivityResult gets the RESULT_OK that is
     * set when a later step finishes here.
     */
    public static void start(Activity activity, int nRequestCode) {
        activity.startActivityForResult(new Intent(activity, InputPhoneNumberActivity.class), nRequestCode);
    }

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_ac_input_phone_number;
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        this.nextButton = (Button) findViewById(Ids.bnNext);
        this.phoneNumberView = (InputPhoneNumberView) findViewById(Ids.vInputPhoneNumber);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.bnNext) {
            submitPhoneNumber();
        }
    }

    @Override
    protected void setListeners() {
        this.nextButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 brings back a country code under the "CountryCode" extra; it only updates
        // the input view and leaves this screen open.
        if (requestCode == 1000) {
            if (resultCode == -1) {
                this.phoneNumberView.setCountryCode(data.getStringExtra("CountryCode"));
            }
        } else if (resultCode == -1 && resultCode == -1) {
            setResult(-1);
            finish();
        }
    }

    private void submitPhoneNumber() {
        String phoneNumber = this.phoneNumberView.getPhoneNumber();
        String countryCode = this.phoneNumberView.getCountryCode();
        // An invalid number only shows a tip, and no request or dialog follows.
        if (FormatUtils.isValidPhoneNumber(phoneNumber)) {
            DisplayUtils.hideSoftInput(this);
            LoadingDialog.show(this);
            // The answer arrives in onRegisterResult, which must dismiss the dialog shown just
            // above.
            AppInstance.accountManager().requestVerifyCode(countryCode, phoneNumber, VerifyCodeType.kRegister, this);
            return;
        }
        ToastUtil.showMessage(getString(Strings.tips_phone_invalid));
    }

    @Override
    public void onRegisterResult(boolean succ, String token, boolean isInternetError, String errMsg) {
        LoadingDialog.dismiss(this);
        if (succ) {
            // Country code and number are read from the view again, so they are whatever it holds
            // when the callback runs; the token, request code 28 and kRegister go along with them.
            InputVerifyCodeActivity.start(this, this.phoneNumberView.getCountryCode(), this.phoneNumberView.getPhoneNumber(), token, 28, VerifyCodeType.kRegister);
        } else if (isInternetError) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
