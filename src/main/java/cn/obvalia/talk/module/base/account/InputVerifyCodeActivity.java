/*
 * Lets the user request and enter a verification code sent to a phone number, then continues the
 * register, reset-password or change-phone flow that launched it. launch packs the phone, purpose,
 * picture-code state and a formatted description into the intent, and initData reads them back
 * before the view setup methods fill the screen. Code requests go through the account manager with
 * this activity as listener, and onVerifyCodeSent updates the optional picture code and restarts a
 * 60-second resend countdown driven by ResendCountdownHandler. Submitting runs a
 * VerifyCodeCheckTask, and its onVerifyCodeChecked opens the next screen or changes the number
 * directly. An OK result from that next step closes this one with OK.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ViewUtil;
import cn.cydevex.module.account.AccountManager;
import cn.cydevex.module.account.ModifyPhoneNumberTask;
import cn.cydevex.module.account.PhoneVerifyTask;
import cn.cydevex.module.account.VerifyCodeCheckTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.stat.EventTracker;
import cn.obvalia.talk.utils.text.SpanUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener,
        VerifyCodeCheckTask.OnVerifyResultListener,
        PhoneVerifyTask.PhoneVerifyListener, ModifyPhoneNumberTask.OnPhoneNumberModifiedListener {

    /**
     * Drives the resend countdown on the thread that creates it. Each message 28 calls
     * updateResendCountdown and re-posts itself after 500 ms while that returns true. It holds the
     * activity only weakly, so the loop stops once the activity has been collected and does not
     * keep it in memory.
     */
    static class ResendCountdownHandler extends Handler {

        WeakReference<InputVerifyCodeActivity> activityRef;

        ResendCountdownHandler(InputVerifyCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InputVerifyCodeActivity activity = activityRef.get();
            if (activity != null && msg.what == 28) {
                if (activity.updateResendCountdown()) {
                    this.sendEmptyMessageDelayed(28, 500L);
                }
            }
        }
    }

    private EditText verifyCodeInput;
    private TextView resendText;
    private TextView descView;
    private String desc;
    /**
     * Time of the last send in milliseconds; the countdown measures whole elapsed seconds from it.
     */
    private long lastSendTime;

    private InputVerifyCodeActivity.ResendCountdownHandler countdownHandler;
    private PhoneVerifyTask.VerifyPurpose verifyCodeType;
    private VerifyCodeCheckTask verifyCodeTask;

    private String phoneNumber;
    private String verifyCode;
    private String password;

    /**
     * Starts the screen for a result. The description is the format string filled with the phone
     * number, and the purpose travels as its int value and is turned back into a VerifyPurpose in
     * initData, so the extra keys here must match the ones read there.
     */
    public static void launch(Activity activity, InputVerifyCodeParams params, int requestCode) {
        Intent intent = new Intent(activity, InputVerifyCodeActivity.class);
        intent.putExtra("desc", String.format(activity.getResources().getString(AppResources.StringRes.format_send_verify_code_desc), params.getPhone()));
        intent.putExtra("phone", params.getPhone());
        intent.putExtra("code", params.getCode());
        intent.putExtra("password", params.getPassword());
        intent.putExtra("VerifyCodeType", params.getVerifyPurpose().getValue());
        intent.putExtra("need_picture_code", params.needPictureCode());
        intent.putExtra("picture_code_id", params.getPictureCodeId());
        intent.putExtra("picture_code_url", params.getPictureCodeUrl());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the change-phone request finishes after a passed check. Success returns OK to
     * the caller and closes; failure shows the server message and keeps the screen open so the
     * user can try again.
     */
    @Override
    public void OnPhoneNumberModified(boolean success, String errorMessage) {
        if (success) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private EditText pictureCodeInput;
    private ImageView pictureCodeImage;
    private View pictureCodeLayout;
    /**
     * Whether a picture code must be entered with each request. It starts from the intent and is
     * replaced by the server's answer in onVerifyCodeSent.
     */
    private boolean needPictureCode;
    /**
     * 0 is the id used when no picture code is pending; tapping the picture also resets it to 0.
     */
    private long pictureCodeId;
    private String pictureCodeUrl;
    /**
     * Set when the user taps resend or the picture, and cleared on submit. It chooses which tip
     * onVerifyCodeSent shows when a picture code is still required.
     */
    private boolean userTriggered = false;

    /**
     * Expects needPictureCode and resendText to be set by the time super.onCreate returns. With a
     * picture code required, the resend view offers a first send instead of counting down;
     * otherwise the countdown starts at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needPictureCode) {
            resendText.setText(AppResources.StringRes.send_v_code);
        } else {
            startCountdown();
        }
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_ac_input_vertifycode;
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        desc = intent.getStringExtra("desc");
        // A missing purpose extra falls back to whatever VerifyPurpose maps to 0.
        verifyCodeType = PhoneVerifyTask.VerifyPurpose.fromValue(intent.getIntExtra("VerifyCodeType", 0));
        phoneNumber = intent.getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        verifyCode = intent.getStringExtra("code");

        needPictureCode = intent.getBooleanExtra("need_picture_code", false);
        pictureCodeId = intent.getLongExtra("picture_code_id", 0L);
        pictureCodeUrl = intent.getStringExtra("picture_code_url");

        // The handler is created here, so its messages are handled on the thread that runs
        // initData.
        countdownHandler = new InputVerifyCodeActivity.ResendCountdownHandler(this);
        return true;
    }

    @Override
    protected void getViews() {
        verifyCodeInput = (EditText) findViewById(AppResources.IdRes.etVerifyCode);
        resendText = (TextView) findViewById(AppResources.IdRes.tvResend);
        descView = (TextView) findViewById(AppResources.IdRes.tvDesc);

        pictureCodeLayout = findViewById(AppResources.IdRes.vgPictureCode);
        pictureCodeImage = (ImageView) findViewById(AppResources.IdRes.imvPictureCode);
        pictureCodeInput = (EditText) findViewById(AppResources.IdRes.etPictureCode);
    }

    @Override
    protected void initViews() {
        // Runs first so the picture-code block is shown or hidden, and its input cleared, before
        // the texts below are set.
        refreshPictureCode();
        // App type 3 hides the plain description and shows a masked number in its own view
        // instead, with underline colors that follow focus.
        if (3 != AppConfig.getAppType()) {
            descView.setVisibility(View.VISIBLE);
            if (needPictureCode) {
                // With a picture code pending, the description stays empty until onVerifyCodeSent
                // reports a send.
                descView.setText("");
            } else {
                descView.setText(desc);
            }
        } else {
            descView.setVisibility(View.GONE);
            TextView textVerifyCodeDesc = (TextView) findViewById(AppResources.IdRes.text_verify_code_desc);
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Keeps the first three and last four characters, so 13812345678 becomes
                // 138****5678. The number needs at least four characters for these substrings.
                String hidenPhoneNumber = phoneNumber.substring(0, 3) + "****"
                        + phoneNumber.substring(phoneNumber.length() - 4,
                        phoneNumber.length());
                String hiddenPhoneFormat = getString(AppResources.StringRes.format_send_verify_code_desc2, hidenPhoneNumber);
                // Colors only the masked number, found by its position inside the formatted
                // sentence.
                textVerifyCodeDesc.setText(SpanUtils.colorText(hiddenPhoneFormat.indexOf(hidenPhoneNumber),
                        hidenPhoneNumber.length(), hiddenPhoneFormat,
                        ViewUtil.getColor(this, AppResources.ColorRes.text_color_33)));
            } else {
                textVerifyCodeDesc.setText("");
            }

            View verifyCodeBottomLine = findViewById(AppResources.IdRes.view_verify_code_bottom_line);
            View pictureCodeBottomLine = findViewById(AppResources.IdRes.view_picture_code_bottom_line);
            // The underline under each input turns main_yellow while that input has focus and goes
            // back to the divider color when focus leaves.
            verifyCodeInput.setOnFocusChangeListener((verifyCodeInputView, hasFocus) -> {
                if (hasFocus) {
                    verifyCodeBottomLine.setBackgroundColor(ViewUtil.getColor(this,
                            AppResources.ColorRes.main_yellow));
                } else {
                    verifyCodeBottomLine.setBackgroundColor(ViewUtil.getColor(this,
                            AppResources.ColorRes.bg_divider_new));
                }
            });
            pictureCodeInput.setOnFocusChangeListener((pictureCodeInputView, hasFocus) -> {
                if (hasFocus) {
                    pictureCodeBottomLine.setBackgroundColor(ViewUtil.getColor(this,
                            AppResources.ColorRes.main_yellow));
                } else {
                    pictureCodeBottomLine.setBackgroundColor(ViewUtil.getColor(this,
                            AppResources.ColorRes.bg_divider_new));
                }
            });
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(AppResources.IdRes.bnNext).setOnClickListener(this);
        findViewById(AppResources.IdRes.tvResend).setOnClickListener(this);
        pictureCodeImage.setOnClickListener(this);
        if (3 == AppConfig.getAppType()) {
            // The back image is wired only for type 3, and onClick routes it to onBackPressed.
            findViewById(AppResources.IdRes.img_back).setOnClickListener(this::onClick);
        }
    }

    /**
     * The first message is queued with no delay but handled after this method returns, so
     * lastSendTime is already set when the handler reads it. The direct call paints the first
     * state right away.
     */
    protected void startCountdown() {
        countdownHandler.sendEmptyMessageDelayed(28, 0L);
        lastSendTime = System.currentTimeMillis();
        updateResendCountdown();
    }

    /**
     * Returns whether the countdown is still running. Seconds left are 60 minus the whole seconds
     * elapsed: 12.7 s after the send gives 60 - 12 = 48, shown as the resend text followed by
     * (48), and the view is not clickable. From 60 s on, the value is 0 or less, the text becomes
     * clickable again and false stops the handler loop.
     */
    private boolean updateResendCountdown() {
        final long kTimerInterval = 60;
        long timeDiff = kTimerInterval - (System.currentTimeMillis() - lastSendTime) / 1000L;
        String resend = getString(AppResources.StringRes.resend);
        if (timeDiff <= 0) {
            resendText.setClickable(true);
            resendText.setTextColor(getResources()
                    .getColor(AppResources.ColorRes.text_color_clickable));
            resendText.setText(resend);

            return false;
        } else {
            resendText.setClickable(false);
            resendText.setTextColor(getResources().getColor(AppResources.ColorRes.text_color_80));
            resendText.setText(new StringBuilder(resend).append("(").append(timeDiff).append(")").toString());
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.tvResend) {
            // A pending picture code must be typed before another send, and the send passes
            // whatever the picture input holds.
            if (needPictureCode) {
                if (TextUtils.isEmpty(pictureCodeInput.getText())) {
                    ToastUtil.showTip(AppResources.StringRes.picture_code_hint);
                    return;
                }
            }
            userTriggered = true;
            // The loading dialog stays up until onVerifyCodeSent dismisses it.
            LoadingDialog.show(this);
            if (verifyCodeType == PhoneVerifyTask.VerifyPurpose.kRegister) {
                EventTracker.onEvent(this, "Register_Login_Page", "验证码下一步点击");
            }
            sendVerifyCode();
        } else if (id == AppResources.IdRes.bnNext) {
            userTriggered = false;
            submitVerifyCode();
        } else if (AppResources.IdRes.imvPictureCode == id) {
            userTriggered = true;
            // Tapping the picture requests again with id 0 and empty picture text, and the reply
            // can bring a new picture id and URL. No loading dialog is shown on this path.
            pictureCodeId = 0;
            pictureCodeInput.setText("");
            sendVerifyCode();
        } else if (AppResources.IdRes.img_back == id) {
            onBackPressed();
        }
    }

    /**
     * Sends the stored code, phone, current picture id and typed picture text for the three
     * purposes handled here. For any other purpose no request is made and no callback arrives.
     */
    private void sendVerifyCode() {
        AccountManager task = AppInstances.getAccountManager();
        if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kResetPassword)) {
            task.requestVerifyCode(verifyCode, phoneNumber, PhoneVerifyTask.VerifyPurpose.kResetPassword,
                    pictureCodeId, pictureCodeInput.getText().toString(), this);
        } else if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kRegister)) {
            task.requestVerifyCode(verifyCode, phoneNumber, PhoneVerifyTask.VerifyPurpose.kRegister, pictureCodeId,
                    pictureCodeInput.getText().toString(), this);
        } else if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kModifyPhoneNumber)) {
            task.requestVerifyCode(verifyCode, phoneNumber, PhoneVerifyTask.VerifyPurpose.kModifyPhoneNumber,
                    pictureCodeId, pictureCodeInput.getText().toString(), this);
        }
    }

    /**
     * The task is built once, with the phone, the code value from the intent and the purpose.
     * Later submits only replace the typed code before running it again, so those other values
     * stay as first given.
     */
    private void submitVerifyCode() {
        if (needPictureCode) {
            if (TextUtils.isEmpty(pictureCodeInput.getText())) {
                ToastUtil.showTip(AppResources.StringRes.picture_code_hint);
                return;
            }
        }
        String code = verifyCodeInput.getText().toString().trim();
        if (null == verifyCodeTask) {
            verifyCodeTask = new VerifyCodeCheckTask(verifyCode, phoneNumber,
                    code, verifyCodeType, this);
        } else {
            verifyCodeTask.setVerifyCode(code);
        }
        verifyCodeTask.execute();
    }

    @Override
    public void onVerifyCodeSent(boolean result, boolean needPictureCode,
                  long pictureCodeId, String pictureCodeUrl, boolean passed, String errMsg) {
        // Dismissed first on every outcome, including the picture-tap path that never showed it.
        LoadingDialog.dismiss(this);

        if (result) {
            boolean needRefreshPictureCode = false;
            // The picture is refreshed when it becomes newly required or no longer required, or
            // when it is still required but the server issued a different id.
            if (this.needPictureCode != needPictureCode) {
                // picture code requirement changed
                needRefreshPictureCode = true;
            }
            if (this.needPictureCode && needPictureCode && this.pictureCodeId != pictureCodeId) {
                needRefreshPictureCode = true;
            }
            // The server's state is adopted before refreshPictureCode runs, so the layout and
            // image follow the new requirement and URL.
            if (needRefreshPictureCode) {
                this.needPictureCode = needPictureCode;
                this.pictureCodeId = pictureCodeId;
                this.pictureCodeUrl = pictureCodeUrl;
                refreshPictureCode();
            }
            // Without a picture requirement, the description appears and the 60-second countdown
            // restarts. With one, users who tapped are told to enter the picture code, and others
            // that it was wrong.
            if (!needPictureCode) {
                descView.setText(desc);
                startCountdown();
            } else {
                if (userTriggered) {
                    ToastUtil.showTip(AppResources.StringRes.picture_code_hint);
                } else {
                    ToastUtil.showTip(AppResources.StringRes.picture_code_error);
                }
            }
        } else {
            // A failed request shows the server message and leaves the countdown and picture state
            // as they were.
            ToastUtil.show(errMsg);
        }
    }

    /**
     * Clears the picture input, then either shows the block with the image loaded from
     * pictureCodeUrl or hides it and loads an empty URL into the image view.
     */
    private void refreshPictureCode() {
        pictureCodeInput.setText("");
        if (needPictureCode) {
            pictureCodeLayout.setVisibility(View.VISIBLE);
            AppInstances.getImageLoader().loadImage(pictureCodeUrl, pictureCodeImage);
        } else {
            pictureCodeLayout.setVisibility(View.GONE);
            AppInstances.getImageLoader().loadImage("", pictureCodeImage);
        }
    }

    /**
     * A passed check hands the token on by purpose. Reset and register open the next screen with
     * request codes 101 and 102, which onActivityResult matches; change-phone sends the change at
     * once with the stored password and reports to OnPhoneNumberModified. A failed check with no
     * message falls back to the generic wrong-code tip.
     */
    @Override
    public void onVerifyCodeChecked(boolean result, String token, boolean autoLogin, String errMsg, @NonNull HashMap<String, Object> extendParams) {
        if (result) {
            if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kResetPassword)) {
                SetPasswordActivity.launch(this, verifyCode, phoneNumber, token, 101);
            } else if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kRegister)) {
                InputRegisterInfoActivity.launch(this, verifyCode, phoneNumber, token, 102);
            } else if (verifyCodeType.equals(PhoneVerifyTask.VerifyPurpose.kModifyPhoneNumber)) {
                AppInstances.getAccountManager().modifyPhoneNumber(verifyCode, phoneNumber, password, token, this);
            }
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                Toast.makeText(this, getString(AppResources.StringRes.tips_verify_code_error), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil.showTip(errMsg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
