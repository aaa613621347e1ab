/*
 * Runs the verification-code step of phone login or registration. The intent supplies the phone,
 * country code and any picture (image) code the server already asked for. When no picture code is
 * needed, the screen shows a masked phone hint and a 60 s resend countdown driven by
 * CountdownHandler. When one is needed, the picture row appears and the code must be sent
 * manually. A checked code either opens SetPasswordActivity for a password reset or registers the
 * phone. Either success ends this screen with RESULT_OK.
 */
package cn.obvalia.talk.module.base.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ViewUtil;
import cn.cydevex.module.account.CheckVerifyCodeTask;
import cn.cydevex.module.account.GetVerifyCodeTask;
import cn.cydevex.module.account.PhoneVerifyTask;
import cn.cydevex.module.account.RegisterRequest;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.base.account.accountstore.LoginAccountStore;
import cn.obvalia.talk.utils.text.SpanUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginInputVerifyCodeActivity extends BaseActivity implements View.OnClickListener,
        CheckVerifyCodeTask.CheckVerifyCodeListener, PhoneVerifyTask.PhoneVerifyListener, GetVerifyCodeTask.GetVerifyCodeListener {

    private TextView descView;
    private EditText codeEdit;
    private TextView resendView;
    private View codeBottomLine;
    private View pictureBottomLine;
    private LinearLayout pictureLayout;
    private EditText pictureEdit;
    private ImageView pictureImage;

    /**
     * Wall-clock milliseconds at which the current countdown began; updateCountdown measures
     * elapsed whole seconds from it.
     */
    private long lastSendTime;
    /**
     * Picture code id issued by the server, 0 when the intent carries none; tapping the picture
     * resets it to 0 before asking for a new one.
     */
    private long pictureCodeId;
    private String phone;
    private String code;
    private String pictureCodeUrl;
    /**
     * Set true by the resend link or a picture tap and false by the login button;
     * onGetVerifyCodeResult uses it to choose which toast to show when a picture code is still
     * required.
     */
    private boolean pictureCodeRequested = false;
    private boolean needPictureCode;
    private CountdownHandler countdownHandler;
    /**
     * Built on the first check and reused afterwards with only the typed code replaced, since
     * country code and phone stay fixed for this screen.
     */
    private CheckVerifyCodeTask verifyCodeRequest;
    private LoginAccountStore accountManager;

    /**
     * The extra keys written here must match the ones initData reads; the caller receives this
     * screen's result in onActivityResult with requestCode.
     */
    public static void launch(Activity activity, PhoneRegisterParams params, int requestCode) {
        Intent intent = new Intent(activity, LoginInputVerifyCodeActivity.class);
        intent.putExtra("phone", params.getPhone());
        intent.putExtra("code", params.getCountryCode());
        intent.putExtra("need_picture_code", params.needPictureCode());
        intent.putExtra("picture_code_id", params.getPictureCodeId());
        intent.putExtra("picture_code_url", params.getPictureCodeUrl());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads needPictureCode and resendView, so both must already be set when super.onCreate
        // returns. With a picture code pending, no countdown starts and the link only shows the
        // send label.
        if (needPictureCode) {
            resendView.setText(AppResources.StringRes.send_v_code);
        } else {
            this.startCountdown();
        }
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_login_input_vertifycode;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        this.phone = intent.getStringExtra("phone");
        this.code = intent.getStringExtra("code");
        needPictureCode = intent.getBooleanExtra("need_picture_code", false);
        pictureCodeId = intent.getLongExtra("picture_code_id", 0);
        pictureCodeUrl = intent.getStringExtra("picture_code_url");
        this.countdownHandler = new CountdownHandler(this);
        this.accountManager = LoginAccountStore.getInstance();
        return true;
    }


    @Override
    protected void getViews() {
        this.descView = this.findViewById(AppResources.IdRes.text_verify_code_desc);
        this.codeEdit = this.findViewById(AppResources.IdRes.edit_verify_code);
        this.resendView = this.findViewById(AppResources.IdRes.text_resend);
        codeBottomLine = findViewById(AppResources.IdRes.view_verify_code_bottom_line);
        pictureLayout = findViewById(AppResources.IdRes.ll_picture_code);
        pictureEdit = findViewById(AppResources.IdRes.edit_picture_code);
        pictureImage = findViewById(AppResources.IdRes.img_picture_code);
        pictureBottomLine = findViewById(AppResources.IdRes.view_picture_code_bottom_line);
    }

    @Override
    protected void initViews() {
        // Shows or hides the picture row from the intent's picture state; the phone hint stays
        // blank while a picture code is needed.
        refreshPictureCode();
        if (needPictureCode) {
            updatePhoneHint(false);
        } else {
            updatePhoneHint(true);
        }
    }

    private void updatePhoneHint(boolean refreshPhoneHint) {
        // An empty phone or a false flag clears the description instead of showing a masked
        // number.
        if (TextUtils.isEmpty(phone) || !refreshPhoneHint) {
            descView.setText("");
            return;
        }
        // Mask the middle digits of the phone number and highlight it in the description
        String showPhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        // indexOf finds the masked number inside the formatted text so only that span is drawn in
        // the darker color; for 12345678901 the highlighted part is 123****8901.
        String text = this.getString(AppResources.StringRes.format_send_verify_code_desc2, showPhone);
        this.descView.setText(SpanUtils.highlight(text.indexOf(showPhone), showPhone.length(), text,
                ViewUtil.getColor(this, AppResources.ColorRes.text_color_33)));
    }

    @Override
    protected void registerListeners() {
        this.findViewById(AppResources.IdRes.btn_login_register).setOnClickListener(this);
        this.findViewById(AppResources.IdRes.img_back).setOnClickListener(this);
        this.resendView.setOnClickListener(this);
        pictureImage.setOnClickListener(this);

        codeEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                codeBottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow));
            } else {
                codeBottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
            }
        });

        pictureEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                pictureBottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.main_yellow));
            } else {
                pictureBottomLine.setBackgroundColor(ViewUtil.getColor(this, AppResources.ColorRes.bg_divider_new));
            }
        });
    }

    protected void startCountdown() {
        // 28 is the message code CountdownHandler reacts to. The 0 delay queues the first tick,
        // and updateCountdown is also called directly so the label changes at once.
        this.countdownHandler.sendEmptyMessageDelayed(28, 0);
        this.lastSendTime = System.currentTimeMillis();
        this.updateCountdown();
    }

    // Returns true while the resend countdown is still running
    private boolean updateCountdown() {
        // Integer division floors the time: after 12.7 s elapsed is 12 and remains is 48, so the
        // label reads the resend text plus (48). At 60 s or more the link turns clickable and the
        // method returns false, ending the handler's ticks.
        long elapsedSeconds = (System.currentTimeMillis() - this.lastSendTime) / 1000L;
        long maxCountDown = 60;
        long remains = maxCountDown - elapsedSeconds;
        String baseText = this.getString(AppResources.StringRes.resend);
        if (remains <= 0L) {
            this.resendView.setClickable(true);
            this.resendView.setTextColor(this.getResources().getColor(AppResources.ColorRes.text_color_clickable_new));
            this.resendView.setText(baseText);
            return false;
        }
        this.resendView.setClickable(false);
        this.resendView.setTextColor(this.getResources().getColor(AppResources.ColorRes.text_color_92));
        this.resendView.setText(new StringBuilder(baseText).append("(").append(remains).append(")").toString());
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Sending needs the picture text first when one is required; the loading dialog shown here
        // is dismissed in onGetVerifyCodeResult.
        if (id == AppResources.IdRes.text_resend) {
            if (needPictureCode) {
                if (TextUtils.isEmpty(pictureEdit.getText())) {
                    ToastUtil.showMessage(AppResources.StringRes.picture_code_hint);
                    return;
                }
            }
            this.pictureCodeRequested = true;
            LoadingDialog.show(this);
            this.requestVerifyCode();
        } else if (id == AppResources.IdRes.btn_login_register) {
            this.pictureCodeRequested = false;
            this.checkVerifyCode();
        } else if (AppResources.IdRes.img_picture_code == id) {
            // A picture tap drops the current id and entry so the server issues a new picture; a
            // returned id other than 0 then differs and the image reloads.
            this.pictureCodeRequested = true;
            pictureCodeId = 0;
            pictureEdit.setText("");
            this.requestVerifyCode();
        } else if (AppResources.IdRes.img_back == id) {
            this.onBackPressed();
        }
    }

    private void requestVerifyCode() {
        // The picture id and typed picture text travel with every request; the reply arrives in
        // onGetVerifyCodeResult.
        AppInstances.getApi().requestVerifyCode(code, phone,
                "/base/account/vcode/login/regist/get",
                pictureCodeId, pictureEdit.getText().toString(), this);
    }

    private void checkVerifyCode() {
        if (needPictureCode) {
            if (TextUtils.isEmpty(pictureEdit.getText())) {
                ToastUtil.showMessage(AppResources.StringRes.picture_code_hint);
                return;
            }
        }
        String verifyCode = codeEdit.getText().toString().trim();
        if (this.verifyCodeRequest == null) {
            this.verifyCodeRequest = new CheckVerifyCodeTask(code, phone, verifyCode,
                    "/account/vcode/login/regist/check", this);
        } else {
            this.verifyCodeRequest.setVerifyCode(verifyCode);
        }
        // The check result arrives in onCheckVerifyCodeResult.
        this.verifyCodeRequest.execute();
    }

    @Override
    public void onGetVerifyCodeResult(boolean bSuccess, boolean needPicture, long pictureId,
                                      String strPictureCodeUrl, boolean firstRegistByPhone, String errorMsg) {
        LoadingDialog.dismiss(this);
        if (bSuccess) {
            // Picture state is replaced when the server newly requires a picture code or no longer
            // requires one. It is also replaced when the server sends a different picture id while
            // one is already required.
            if (this.needPictureCode != needPicture || (this.needPictureCode && needPicture && this.pictureCodeId != pictureId)) {
                this.needPictureCode = needPicture;
                this.pictureCodeId = pictureId;
                this.pictureCodeUrl = strPictureCodeUrl;
                refreshPictureCode();
            }
            // Without a picture code the code counts as sent, so the masked hint and the 60 s
            // countdown start. With one, a toast asks for the picture text: the hint after a
            // resend or picture tap, otherwise the error text.
            if (!needPicture) {
                updatePhoneHint(true);
                this.startCountdown();
            } else {
                if (pictureCodeRequested) {
                    ToastUtil.showMessage(AppResources.StringRes.picture_code_hint);
                } else {
                    ToastUtil.showMessage(AppResources.StringRes.picture_code_error);
                }
            }
        } else {
            ToastUtil.show(errorMsg);
        }
    }

    /**
     * Clears the picture entry on every refresh so a new picture never keeps old text; when no
     * picture is needed the row is hidden and the image view gets an empty URL.
     */
    private void refreshPictureCode() {
        pictureEdit.setText("");
        if (this.needPictureCode) {
            this.pictureLayout.setVisibility(View.VISIBLE);
            AppInstances.getImageLoader().load(pictureCodeUrl, pictureImage);
        } else {
            this.pictureLayout.setVisibility(View.GONE);
            AppInstances.getImageLoader().load("", pictureImage);
        }
    }

    @Override
    public void onCheckVerifyCodeResult(boolean success, String verifyCode, boolean firstRegistByPhone, String errorMsg,
                                        @NonNull HashMap<String, Object> bundle) {
        if (success) {
            // The bundle's vtype entry picks the path. A reset-password check opens
            // SetPasswordActivity with request 1000. Anything else registers the phone with the
            // checked code, an empty password and picture code, and type and channel 0.
            if (PhoneVerifyTask.VerifyPurpose.kResetPassword.toString().equals(bundle.get("vtype"))) {
                SetPasswordActivity.launch(this, code, phone, verifyCode, 1000);
            } else {
                LoadingDialog.show(this);
                RegisterRequest request = new RegisterRequest();
                request.phone = phone;
                request.countryCode = code;
                request.verifyCode = verifyCode;
                request.password = "";
                request.pictureCode = "";
                request.type = 0;
                request.channel = 0;
                AppInstances.getApi().register(
                        request, this
                );
            }
            return;
        }
        // Without a server message a generic verification error toast is shown.
        if (TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this,
                    this.getString(AppResources.StringRes.tips_verify_code_error), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.showMessage(errorMsg);
        }
    }

    private void saveLoginInfo() {
        // Stores country code, phone and the current account token in the login account store.
        this.accountManager.save(code, phone, AppInstances.getAccount().getToken());
    }

    @Override
    public void onLoginResult(boolean bSuccess, boolean firstLogin, String errorMsg) {
        // Closes the loading dialog, such as the one shown before register. On success a first
        // login sets auto_password to true, then the login info is saved and RESULT_OK goes back
        // to the caller.
        LoadingDialog.dismiss(this);
        if (bSuccess) {
            if (firstLogin) {
                AppInstances.getPreferences().edit().putBoolean("auto_password", true).apply();
            }
            this.saveLoginInfo();
            this.setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(this,
                    errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000: returned from SetPasswordActivity
        if (requestCode == 1000) {
            // Only a successful password set closes this screen, with auto_password set to false,
            // the opposite of a first login; a cancelled result leaves the user here.
            if (resultCode == RESULT_OK) {
                AppInstances.getPreferences().edit().putBoolean("auto_password", false).apply();
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Ticks the resend countdown every 500 ms while it is running
    static class CountdownHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while ticks are still queued. No
         * further tick is posted once the activity is gone, the message code is not 28, or
         * updateCountdown reports the end.
         */
        WeakReference<LoginInputVerifyCodeActivity> activityRef;

        CountdownHandler(LoginInputVerifyCodeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginInputVerifyCodeActivity activity = activityRef.get();
            if (activity != null &&
                    msg.what == 28 &&
                    activity.updateCountdown()) {
                this.sendEmptyMessageDelayed(28, 500);
            }
        }
    }
}
