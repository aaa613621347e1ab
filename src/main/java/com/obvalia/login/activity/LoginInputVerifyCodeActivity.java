/*
 * Runs the second step of phone sign-up or sign-in. It reads the phone, country code and
 * picture-code state that start put into the intent, shows the masked number and accepts a code of
 * up to 4 characters. The login button runs CheckVerifyCodeTask, and onCheckVerifyCode then either
 * opens the set-password screen for request 1000 or registers the account. After that,
 * onRegisterResult logs in through LoginManager and finishes with RESULT_OK. Resend and
 * picture-image taps go through requestVerifyCode, and onGetVerifyCode either swaps in a new
 * picture code or starts the 60-second resend countdown that CountdownHandler drives.
 */
package com.obvalia.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.callback.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import helper.util.ResourceUtils;
import helper.util.image.ImageLoader;

import platform.shared.account.CheckVerifyCodeTask;
import platform.shared.account.RegisterInfo;
import platform.shared.account.RegisterTask;
import platform.shared.account.VerifyCodeTask;
import platform.shared.login.R;
import platform.shared.login.manager.LoginManager;
import platform.shared.login.model.LoginInfo;
import platform.shared.login.provider.service.LoginModule;
import platform.shared.stat.StatisticsUtil;
import platform.shared.ui.base.activity.ActivityContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A single instance acts as click listener, text watcher and callback for the verify-code, check
 * and register tasks, so every task result lands back on the fields below.
 */
public class LoginInputVerifyCodeActivity extends ActivityContext implements View.OnClickListener,
                                                                             VerifyCodeTask.OnGetVerifyCodeListener,
                                                                             CheckVerifyCodeTask.OnCheckVerifyCodeListener,
                                                                             RegisterTask.OnRegisterListener,
                                                                             EventListener,
                                                                             TextWatcher {

    /**
     * Created in initData, so startResendCountdown must not run before initData.
     */
    private CountdownHandler handler;
    /**
     * Built on the first check and reused afterwards; later checks only replace the code before
     * executing again.
     */
    private CheckVerifyCodeTask request;
    private LoginManager manager;

    private String code;
    private String phone;
    /**
     * Wall-clock milliseconds of the last send; updateResendCountdown measures the remaining
     * seconds from it.
     */
    private long lastSendTime;
    /**
     * The picture-code state starts from the intent and is replaced by onGetVerifyCode when the
     * server demands a new picture. Tapping the image resets pictureCodeId to 0 before asking
     * again.
     */
    private boolean needPictureCode;
    private long pictureCodeId;
    private String pictureCodeUrl;

    private TextView descText;
    private EditText verifyCodeEdit;
    private TextView resendText;
    private View bottomLine;

    private LinearLayout pictureCodeLayout;
    private EditText pictureCodeEdit;
    private ImageView pictureCodeImage;
    private View pictureBottomLine;
    private Button loginButton;

    /**
     * Set to true by the resend and image taps and to false by the login button; onGetVerifyCode
     * uses it to choose between the hint toast and the error toast.
     */
    private boolean pictureCodeRequested = false;

    /**
     * Copies LoginInfo into extras under the same keys initData reads back, so a key renamed here
     * must also be renamed there. The caller gets the outcome through requestCd;
     * LoginRegisterActivity passes 28.
     */
    public static void start(Activity activity,
                             LoginInfo info,
                             int requestCd) {
        Intent intent = new Intent(activity, LoginInputVerifyCodeActivity.class);
        intent.putExtra("phone", info.getPhone());
        intent.putExtra("code", info.getCountryCode());
        intent.putExtra("need_picture_code", info.needPictureCode());
        intent.putExtra("picture_code_id", info.getPictureCodeId());
        intent.putExtra("picture_code_url", info.getPictureCodeUrl());
        activity.startActivityForResult(intent, requestCd);
    }

    private void submitLogin() {
        manager.login(code, phone, LoginModule.getAppInfo().getChannel());
    }

    /**
     * On success, outofdate stores auto_password=true before logging in, and the screen then
     * closes with RESULT_OK. On failure it shows the server message and the screen stays open for
     * another try.
     */
    @Override
    public void onRegisterResult(boolean succ, boolean outofdate,
                    String errmsg) {
        LoadingDialogUtil.dismiss(this);
        if (succ) {
            if (outofdate) {
                LoginModule.getPreferences().edit().putBoolean("auto_password", true)
                        .apply();
            }
            submitLogin();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtil.showMessage(errmsg);
        }
    }

    // Re-posts itself every 500 ms while the resend countdown is still running.
    static class CountdownHandler extends Handler {

        /**
         * Only a weak reference is held, so a delayed message still queued cannot keep a finished
         * activity alive. Once the reference is cleared, the message is dropped and the loop ends.
         */
        WeakReference<LoginInputVerifyCodeActivity> activityWeakReference;

        CountdownHandler(LoginInputVerifyCodeActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            LoginInputVerifyCodeActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Reschedules itself every 500 ms for as long as updateResendCountdown reports
                    // time left, so the one-second label never lags by more than half a second.
                    case 28:
                        if (activity.updateResendCountdown()) {
                            sendEmptyMessageDelayed(28, 500);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The direct updateResendCountdown call draws the label at once, and the posted message 28
     * starts the polling loop that CountdownHandler keeps alive.
     */
    protected void startResendCountdown() {
        this.handler.sendEmptyMessageDelayed(28, 0);
        this.lastSendTime = System.currentTimeMillis();
        updateResendCountdown();
    }

    /**
     * Both edits share this watcher. The button is enabled when the SMS code is non-empty and
     * either no picture code is needed or the picture code is filled in. Example: picture code
     * needed, code "1234", picture field empty gives a disabled button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if ((!TextUtils.isEmpty(verifyCodeEdit.getText())
                && !needPictureCode)
                || (!TextUtils.isEmpty(verifyCodeEdit.getText())
                && !TextUtils.isEmpty(pictureCodeEdit.getText()))) {
            this.loginButton.setEnabled(true);
        } else {
            this.loginButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Adopts a new picture code only when the server starts demanding one or sends a different id.
     * It shows the phone and starts the countdown only when no picture code is demanded; otherwise
     * it asks the user for the picture text.
     */
    @Override
    public void onGetVerifyCode(boolean succeed, boolean needpicturevcode, long pictureVCodeID,
                                 String pictureVCodeUrl, boolean visited,
                                 String errmsg) {
        LoadingDialogUtil.dismiss(this);
        if (succeed) {
            // Example: current id 5 and returned id 5 keeps the image and the typed text. A
            // returned id 7 reloads the image and clears the picture field.
            if ((!needPictureCode && needpicturevcode) || (needPictureCode && needpicturevcode && pictureCodeId != pictureVCodeID)) {
                needPictureCode = true;
                this.pictureCodeId = pictureVCodeID;
                this.pictureCodeUrl = pictureVCodeUrl;
                refreshPictureCode();
            }
            if (!needpicturevcode) {
                showMaskedPhone(true);
                startResendCountdown();
            } else {
                if (this.pictureCodeRequested) {
                    ToastUtil.show(R.string.picture_code_hint);
                } else {
                    ToastUtil.show(R.string.picture_code_error);
                }
            }
        } else {
            ToastUtil.showMessage(errmsg);
        }
    }

    // Shows the phone number with its middle digits masked.
    private void showMaskedPhone(boolean isShow) {
        if (TextUtils.isEmpty(phone) || !isShow) {
            descText.setText("");
        } else {
            // Keeps the first three and last four characters. Example: "12345678901" becomes
            // "123****8901".
            String midHidePhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            String descText = getString(R.string.format_send_verify_code_desc2, midHidePhone);
            // Locates the masked number inside the formatted sentence with indexOf and colors only
            // that range.
            CharSequence stringBuilder = SpanStyler.colorSpan(descText.indexOf(midHidePhone),
                    midHidePhone.length(), descText,
                    ResourceUtils.getColor(this, R.color.text_color_25));
            this.descText.setText(stringBuilder);
        }
    }

    /**
     * Sends the current pictureCodeId and typed picture text with the phone; the answer arrives in
     * onGetVerifyCode.
     */
    private void requestVerifyCode() {
        LoginModule.getAccountService().requestVerifyCode(code, phone,
                "/base/account/vcode/login/regist/get", pictureCodeId, pictureCodeEdit.getText().toString(), this);
        StatisticsUtil.onEvent(this, "Regist_Page", "\u83b7\u53d6\u9a8c\u8bc1\u7801");
    }

    private void checkVerifyCode() {
        // Stops before any network call when a picture code is required but empty.
        if (needPictureCode && TextUtils.isEmpty(pictureCodeEdit.getText())) {
            ToastUtil.show(R.string.picture_code_hint);
            return;
        }
        String vCode = this.verifyCodeEdit.getText().toString().trim();
        // The task is kept in request, so country code, phone and path are fixed by the first
        // check and only the code is refreshed.
        if (this.request == null) {
            this.request = new CheckVerifyCodeTask(code, phone, vCode,
                    "/account/vcode/login/regist/check", this);
        } else {
            this.request.setVerifyCode(vCode);
        }
        this.request.execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_login_input_vertifycode;
    }

    @Override
    protected void getViews() {
        this.descText = findViewById(R.id.text_verify_code_desc);
        this.verifyCodeEdit = findViewById(R.id.edit_verify_code);
        this.resendText = findViewById(R.id.text_resend);
        this.bottomLine = findViewById(R.id.view_verify_code_bottom_line);

        this.pictureCodeLayout = findViewById(R.id.ll_picture_code);
        this.pictureCodeEdit = findViewById(R.id.edit_picture_code);
        this.pictureCodeImage = findViewById(R.id.img_picture_code);
        this.pictureBottomLine = findViewById(R.id.view_picture_code_bottom_line);
        loginButton = findViewById(R.id.btn_login_register);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        this.phone = intent.getStringExtra("phone");
        this.code = intent.getStringExtra("code");
        this.needPictureCode = intent.getBooleanExtra("need_picture_code", false);
        this.pictureCodeId = intent.getLongExtra("picture_code_id", 0);
        this.pictureCodeUrl = intent.getStringExtra("picture_code_url");
        this.handler = new CountdownHandler(this);
        this.manager = LoginManager.getInstance();
        return true;
    }

    @Override
    protected void initViews() {
        // Caps the SMS code field at 4 characters.
        this.verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        refreshPictureCode();
        // While a picture code is required, the phone line stays blank; onGetVerifyCode fills it
        // in once a request returns without demanding a picture code.
        if (!needPictureCode) {
            showMaskedPhone(true);
        } else {
            showMaskedPhone(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the set-password screen opened from onCheckVerifyCode. The statistics
        // event is logged whatever the result. Only RESULT_OK clears auto_password and passes
        // RESULT_OK up.
        if (requestCode == 1000) {
            StatisticsUtil.onEvent(this, "Regist_Page", "\u70b9\u51fb\u53bb\u767b\u5f55");
            if (resultCode == Activity.RESULT_OK) {
                LoginModule.getPreferences().edit().putBoolean("auto_password", false)
                        .apply();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.track(v);
        if (v.getId() == R.id.text_resend) {
            if (needPictureCode && TextUtils.isEmpty(pictureCodeEdit.getText())) {
                ToastUtil.show(R.string.picture_code_hint);
            } else {
                this.pictureCodeRequested = true;
                LoadingDialogUtil.show(this);
                requestVerifyCode();
            }
        } else if (v.getId() == R.id.btn_login_register) {
            this.pictureCodeRequested = false;
            checkVerifyCode();
        } else if (R.id.img_picture_code == v.getId()) {
            this.pictureCodeRequested = true;
            this.pictureCodeId = 0;
            pictureCodeEdit.setText("");
            requestVerifyCode();
        }
    }

    /**
     * When a picture code is required, the label offers sending instead of counting down.
     * Otherwise the countdown starts at once, because the code was requested before this screen
     * opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needPictureCode) {
            resendText.setText(R.string.send_v_code);
        } else {
            startResendCountdown();
        }
    }

    @Override
    protected void registerListeners() {
        this.loginButton.setOnClickListener(this);
        this.resendText.setOnClickListener(this);
        this.pictureCodeImage.setOnClickListener(this);

        // Colors the bottom line under each field by focus: button color while focused, divider
        // color otherwise.
        this.verifyCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.bottomLine.setBackgroundColor(ResourceUtils.getColor(this, R.color.default_button_color));
            } else {
                this.bottomLine.setBackgroundColor(ResourceUtils.getColor(this, R.color.color_e6));
            }
        });

        this.pictureCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                this.pictureBottomLine.setBackgroundColor(ResourceUtils.getColor(this, R.color.default_button_color));
            } else {
                this.pictureBottomLine.setBackgroundColor(ResourceUtils.getColor(this, R.color.color_e6));
            }
        });

        this.pictureCodeEdit.addTextChangedListener(this);
        this.verifyCodeEdit.addTextChangedListener(this);
    }

    /**
     * A vtype of kResetPassword in params routes to the set-password screen with the checked code
     * for request 1000. Any other vtype registers at once with an empty password and invite code,
     * gender 0 and source 0, and the reply goes to onRegisterResult.
     */
    @Override
    public void onCheckVerifyCode(boolean isSucc, String vc,
                                   boolean usedBefore, String errorMsg,
                                   @NonNull HashMap<String, Object> params) {
        if (isSucc) {
            if (VerifyCodeTask.Type.kResetPassword.toString().equals(params.get("vtype"))) {
                ARouter.getInstance().build("/login/setpasswd")
                        .withString("keyVeritifyCode", vc).withString("keyPhone", phone)
                        .withString("countryCode", code).navigation(LoginInputVerifyCodeActivity.this, 1000);
            } else {
                LoadingDialogUtil.show(this);
                AndroidVersion.hideSoftInput(this);
                RegisterInfo reg = new RegisterInfo();
                reg.phone = phone;
                reg.countryCode = code;
                reg.verifyCode = vc;
                reg.password = "";
                reg.inviteCode = "";
                reg.gender = 0;
                reg.source = 0;
                LoginModule.getAccountService().register(reg, LoginInputVerifyCodeActivity.this);
                StatisticsUtil.onEvent(this, "Regist_Page", "\u9a8c\u8bc1\u7801\u767b\u5f55\u6210\u529f");
            }
        } else {
            // Falls back to the generic wrong-code message when the server gives no text.
            if (TextUtils.isEmpty(errorMsg)) {
                ToastUtil.showError(R.string.tips_verify_code_error);
            } else {
                ToastUtil.showErrorMessage(errorMsg);
            }
            StatisticsUtil.onEvent(this, "Regist_Page", "\u9a8c\u8bc1\u7801\u9519\u8bef");
        }
    }

    /**
     * Always clears the typed picture text, so any newly loaded image starts with an empty field.
     * When no picture is needed, the section is hidden and the image is loaded with an empty path.
     */
    private void refreshPictureCode() {
        pictureCodeEdit.setText("");
        if (needPictureCode) {
            pictureCodeLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(pictureCodeUrl, pictureCodeImage);
        } else {
            pictureCodeLayout.setVisibility(View.GONE);
            ImageLoader.getInstance().load("", pictureCodeImage);
        }
    }

    private boolean updateResendCountdown() {
        boolean shouldCountdown = false;
        // Integer division truncates elapsed seconds. Example: 12.7 s elapsed gives 60 - 12 = 48,
        // so the label reads resend text plus "(48)" and is not clickable. At 60 s or more the
        // value is 0 or less, the label becomes clickable and false ends the loop.
        long leftTime = 60 - ((System.currentTimeMillis() - lastSendTime) / 1000);
        String resend = (getString(R.string.resend));
        if (leftTime <= 0) {
            resendText.setClickable(true);
            resendText.setTextColor(getResources().getColor(R.color.default_button_color));
            resendText.setText(resend);
        } else {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(R.color.c_b6));
            shouldCountdown = true;
            resendText.setText(new StringBuilder(resend).append("(").append(leftTime).append(")").toString());
        }
        return shouldCountdown;
    }

    @Override
    protected boolean needLogin() {
        return false;
    }
}
