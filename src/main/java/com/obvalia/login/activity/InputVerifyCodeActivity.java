/*
 * Drives the screen where the user types an SMS verification code, with an optional picture code,
 * to reset a password, register, change a phone number or pass a security check. The static
 * openers pack the caller's options into Intent extras, and initData reads them back and
 * subscribes to three LoginViewModel results. Resend and picture taps call requestVerifyCode, and
 * the next button calls submitVerifyCode. The observers then route to the next screen, show a
 * toast, or finish with RESULT_OK. A weakly held Handler ticks a 60-second resend countdown every
 * 500 ms.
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
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.login.R;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.teacher.login.helper.UMAnalyticsHelper;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import cn.cydevex.ResourcesUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 输入验证码
 */
public class InputVerifyCodeActivity extends RendaVelBaseActivity implements View.OnClickListener,
        AccountTaskCallbackBase, EventListener,
        TextWatcher {
    private TextView descView;
    private TextView resendView;
    private EditText verifyCodeEdit;
    private Button nextButton;
    private KVerifyCodeType verifyCodeType;
    /**
     * Wall-clock milliseconds at which the latest countdown began; updateResendCountdown measures
     * elapsed seconds from it.
     */
    private long sendTime;
    private String desc;
    private String phone;

    /**
     * Starts from the Intent extra, but the send-code observer can switch it on when the server
     * newly asks for a picture code.
     */
    private boolean needPictureCode; // 是否需要图片验证码
    private String pictureCodeUrl; // 图片地址；
    /**
     * Identifies the current picture code to the server; it is reset to 0 when the user taps the
     * image for a new one.
     */
    private long pictureCodeId; // 验证码Id
    private EditText pictureCodeEdit; // 图形验证码编辑框
    private View pictureCodeLayout; // 图形验证码布局
    private ImageView pictureCodeImage; // 图形验证码视图
    private String password; // 密码
    private String code;
    private String ticket;
    /**
     * Chooses the request and submit paths: "security_check" and "upphone" have dedicated calls,
     * and any non-empty value uses the security send variant.
     */
    private String securityCodeType;
    private CountdownHandler handler;
    private LoginViewModel viewModel;
    /**
     * True when the last action was a resend or an image tap and false after next; it picks which
     * toast appears when a picture code is still required.
     */
    private boolean resendClicked = false;

    public static void open(Activity activity, VerifyCodeOptions registerOrResetPassword, int requestCode) {
        // Same as openWithTicket with a null ticket; the ticket only matters on the "upphone"
        // submit path.
        openWithTicket(activity, null, registerOrResetPassword, requestCode);
    }

    public static void openWithTicket(Activity activity, String ticket, VerifyCodeOptions registerOrResetPassword, int requestCode) {
        Intent intent = new Intent(activity, InputVerifyCodeActivity.class);
        String format = activity.getResources().getString(R.string.format_send_verify_code_desc);
        // The description masks the phone through PhoneNumberUtil before inserting it into the
        // localized format string, so the full number is never shown in the text.
        intent.putExtra("desc", String.format(format,
                PhoneNumberUtil.Companion.getPhoneWithAsterisk(registerOrResetPassword.getPhone())));
        intent.putExtra("phone", registerOrResetPassword.getPhone());
        intent.putExtra("code", registerOrResetPassword.getCountryCode());
        intent.putExtra("password", registerOrResetPassword
                .getPassword());
        // The type extra is written only when present; otherwise initData falls back to
        // KVerifyCodeType.fromValue(0).
        if (registerOrResetPassword.getType() != null) {
            intent.putExtra("VerifyCodeType", registerOrResetPassword
                    .getType().getValue());
        }
        intent.putExtra("need_picture_code", registerOrResetPassword
                .needPictureCode());
        intent.putExtra("picture_code_id", registerOrResetPassword
                .getPictureCodeId());
        intent.putExtra("picture_code_url", registerOrResetPassword
                .getPictureCodeUrl());
        intent.putExtra("SecurityVerifyCode", registerOrResetPassword
                .getSecurityCodeType());
        // The security code type is stored under both "SecurityVerifyCode" and "securityCodeType",
        // and initData reads only the latter.
        intent.putExtra("ticket", ticket);
        intent.putExtra("securityCodeType", registerOrResetPassword.getSecurityCodeType());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity_input_vertifycode;
    }

    @Override
    protected boolean initData() {
        final Intent intent = getIntent();
        desc = intent.getStringExtra("desc");
        verifyCodeType = KVerifyCodeType
                .fromValue(intent.getIntExtra("VerifyCodeType", 0));
        phone = intent.getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        code = intent.getStringExtra("code");
        needPictureCode = intent.getBooleanExtra("need_picture_code", false); // 是否需要图片验证码
        pictureCodeId = intent.getLongExtra("picture_code_id", 0); // 图片验证码id
        pictureCodeUrl = intent.getStringExtra("picture_code_url"); // 图片验证码路径
        ticket = intent.getStringExtra("ticket");
        securityCodeType = intent.getStringExtra("securityCodeType");
        // The observers must be attached after the view model exists, and the handler must exist
        // before onCreate's startCountdown posts to it.
        viewModel = RendaVelViewModel.Companion.instance(getApplication(), this, LoginViewModel.class, null);
        initObserver();
        handler = new CountdownHandler(this);
        return true;
    }

    public void initObserver() {
        // Runs after checkVerifyCodeTask or checkVerifyCodeWithSecurity reports back. On success
        // it picks one follow-up route, and each route's request code is matched in
        // onActivityResult. On failure it shows the server message, or a generic error when that
        // message is empty.
        viewModel.getCheckVerifyCodeResult().observe(this, result -> {
            if (result.getRes()) {
                // The security check is tested before the type, so it wins even when
                // verifyCodeType also matches one of the branches below.
                if ("security_check".equals(securityCodeType)) {
                    ARouter.getInstance()
                            .build("/teacher_setting/setting/phonenumber")
                            .withString("old_phone_number", phone)
                            .withString("ticket", result.getTicket())
                            .navigation(this, 103);
                } else if (verifyCodeType.equals(KVerifyCodeType.kResetPassword)) {
                    ARouter.getInstance()
                            .build("/login/setpasswd")
                            .withString("keyVeritifyCode", result.getVerifyCode())
                            .withString("keyPhone", phone)
                            .withString("countryCode", code)
                            .navigation(this, 101);
                } else if (verifyCodeType.equals(KVerifyCodeType.kRegister)) {
                    ARouter.getInstance()
                            .build("/teacher_login/input/registerinfo")
                            .withString("phone", phone)
                            .withString("countryCode", code)
                            .withString(
                                    "VerificationCode",
                                    result.getVerifyCode())
                            .navigation(this, 102);
                } else if (verifyCodeType.equals(KVerifyCodeType.kModifyPhoneNumber)) {
                    // The phone-change path stays on this screen and binds the phone directly; the
                    // result arrives in onTaskFinished.
                    AccountHelper.INSTANCE.getAccountTask()
                            .bindPhone(code, phone, password, result.getVerifyCode(), this);
                }
            } else {
                if (TextUtils.isEmpty(result.getErrorMessage())) {
                    ToastUtil.showErrorRes(R.string.tips_verify_code_error);
                } else {
                    ToastUtil.showErrorText(result.getErrorMessage());
                }
            }
        });

        // Handles the reply to a send-code request and always dismisses the loading dialog first.
        viewModel.getVerifyCodeResult().observe(this, pictureResult -> {
            LoadingDialogUtil.dismiss(InputVerifyCodeActivity.this);
            if (pictureResult.getRes()) {
                // 第一次需要验证码或第二次发送过程中，强制让用户输入图形验证码
                if ((!needPictureCode && pictureResult.getNeedPictureCode()) ||
                        (pictureResult.getNeedPictureCode() && needPictureCode
                        && pictureResult.getPictureCodeId()
                        != pictureCodeId)) {
                    // 可能之前没传，现在突然返回需要验证码了
                    needPictureCode = pictureResult.getNeedPictureCode();
                    pictureCodeId =
                            pictureResult.getPictureCodeId();
                    pictureCodeUrl =
                            pictureResult.getPictureUrl();
                    refreshPictureCode();
                }

                // The countdown starts only once a send succeeds without a picture code; otherwise
                // the user is prompted to enter one.
                if (!pictureResult.getNeedPictureCode()) {
                    descView.setText(desc);
                    startCountdown();
                } else {
                    if (resendClicked) {
                        ToastUtil.showRes(R.string.picture_code_hint);
                    } else {
                        ToastUtil.showRes(R.string.picture_code_error);
                    }
                }
            } else {
                ToastUtil.showText(pictureResult.getErrorMessage());
            }
        });

        // Receives the outcome of modifyPhoneNumberWithSecurity (the "upphone" path) and closes
        // the screen with RESULT_OK on success.
        viewModel.getModifyPhoneNumberResult().observe(this, result -> {
            if (result.getRes()) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtil.showText(result.getErrorMessage());
            }
        });
    }

    @Override
    protected void getViews() {
        verifyCodeEdit = findViewById(R.id.etVerifyCode);
        resendView = findViewById(R.id.tvResend);
        descView = findViewById(R.id.tvDesc);

        //  图形验证码
        pictureCodeLayout = findViewById(R.id.vgPictureCode);
        pictureCodeImage = findViewById(R.id.imvPictureCode);
        pictureCodeEdit = findViewById(R.id.etPictureCode);

        nextButton = findViewById(R.id.bnNext);
    }

    @Override
    protected void initViews() {
        // Clears the picture input and shows or hides its area from the Intent's needPictureCode.
        refreshPictureCode();

        // Caps the SMS code at 4 characters.
        verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        if (BaseApp.isJuniorApp()) {
            descView.setVisibility(View.GONE);

            TextView vScrmVerifyCodeDesc = findViewById(R.id.text_verify_code_desc);
            // Builds a masked number from the first 3 and last 4 digits, e.g. "13812345678"
            // becomes "138****5678". The span colors exactly that substring inside the formatted
            // sentence.
            if (!TextUtils.isEmpty(phone) && phone.length() > 3) {
                String desc3 = phone.substring(0, 3) + "****" + phone.substring(phone.length() -
                        4);
                String descAll = getString(R.string.format_send_verify_code_desc2, desc3);
                CharSequence spannableString = SpanUtils.setColorSpan(descAll.indexOf(desc3),
                        desc3.length(), descAll,
                        ResourcesUtils.getColor(this, R.color.text_color_33));
                vScrmVerifyCodeDesc.setText(spannableString);
            } else {
                vScrmVerifyCodeDesc.setText("");
            }

            View view1 = findViewById(R.id.view_verify_code_bottom_line);
            View view2 = findViewById(R.id.view_picture_code_bottom_line);

            // The two focus listeners recolor each field's underline: the button color while
            // focused and a neutral color otherwise.
            verifyCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    view1.setBackgroundColor(ResourcesUtils.getColor(this, R.color.default_button_color));
                } else {
                    view1.setBackgroundColor(ResourcesUtils.getColor(this, R.color.color_e6));
                }
            });

            pictureCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    view2.setBackgroundColor(ResourcesUtils.getColor(this, R.color.default_button_color));
                } else {
                    view2.setBackgroundColor(ResourcesUtils.getColor(this, R.color.color_e6));
                }
            });

            // The text watchers are attached only in the junior-app branch, so afterTextChanged
            // drives the next button only there.
            pictureCodeEdit.addTextChangedListener(this);
            verifyCodeEdit.addTextChangedListener(this);
        } else {
            descView.setVisibility(View.VISIBLE);
            if (needPictureCode) {
                descView.setText("");
            } else {
                descView.setText(desc);
            }
        }
    }

    @Override
    protected void registerListeners() {
        nextButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        pictureCodeImage.setOnClickListener(this);
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // The picture code id and its text go with every request; when no picture code is needed,
        // the id is 0. If securityCodeType is empty and the type matches none of the three
        // branches, no request is sent.
        if (!TextUtils.isEmpty(securityCodeType)) {
            // 重新发送验证码，如果需要图片验证码，就把id和图片验证码传过去，如果不需要就是0
            viewModel.getVerifyCodeWithSecurity(code, securityCodeType, phone,
                    pictureCodeId, pictureCodeEdit.getText().toString());
        } else {
            // 重新发送验证码，如果需要图片验证码，就把id和图片验证码传过去，如果不需要就是0
            if (verifyCodeType.equals(KVerifyCodeType.kResetPassword)) {
                viewModel.getVerifyCode(code, phone, KVerifyCodeType.kResetPassword,
                        pictureCodeId, pictureCodeEdit.getText().toString());
            } else if (verifyCodeType.equals(KVerifyCodeType.kRegister)) {
                viewModel.getVerifyCode(code, phone, KVerifyCodeType.kRegister,
                        pictureCodeId, pictureCodeEdit.getText().toString());
            } else if (verifyCodeType.equals(KVerifyCodeType.kModifyPhoneNumber)) {
                viewModel.getVerifyCode(code, phone, KVerifyCodeType.kModifyPhoneNumber,
                        pictureCodeId, pictureCodeEdit.getText().toString());
            }
        }

    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode() {
        // Blocks submission while a required picture code is empty. The same check guards the
        // resend tap.
        if (needPictureCode && TextUtils.isEmpty(pictureCodeEdit.getText())) {
            ToastUtil.showRes(R.string.picture_code_hint);
            return;
        }

        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if ("security_check".equals(securityCodeType)) {
            // Security checks send the logged-in account's area and phone rather than the phone
            // passed in the Intent.
            viewModel.checkVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(), "security_check",
                    AccountHelper.INSTANCE.getAccount().getPhone(), verifyCode);
        } else if ("upphone".equals(securityCodeType)) {
            viewModel.modifyPhoneNumberWithSecurity(code, phone, password, verifyCode, ticket);
        } else {
            viewModel.checkVerifyCodeTask(code, phone, verifyCode, verifyCodeType);
        }
    }

    /**
     * Always clears the typed picture code so a stale answer is not sent with a new image. When
     * none is needed, the area is hidden and the image is given an empty URL.
     */
    private void refreshPictureCode() {
        pictureCodeEdit.setText("");
        if (needPictureCode) {
            pictureCodeLayout.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(pictureCodeUrl,
                    pictureCodeImage);
        } else {
            pictureCodeLayout.setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage("", pictureCodeImage);
        }
    }

    private boolean updateResendCountdown() {
        // Integer division truncates elapsed seconds. Example: sent 25.4 s ago gives 60 - 25 = 35,
        // shown as "resend(35)". From 60 s on, the value is 0 or below and resend becomes
        // clickable.
        long countdown = 60L -
                (System.currentTimeMillis() -
                        sendTime) /
                        1000;
        String resend = getString(R.string.resend);
        if (countdown <= 0) {
            resendView.setClickable(true);
            if (BaseApp.isJuniorApp()) {
                resendView.setTextColor(getResources().getColor(R.color.default_button_color));
            } else {
                resendView.setTextColor(getResources().getColor(R.color.text_color_clickable));
            }
            resendView.setText(resend);
            // Returning false stops CountdownHandler from posting another tick.
            return false;
        } else {
            resendView.setClickable(false);
            if (BaseApp.isJuniorApp()) {
                resendView.setTextColor(getResources().getColor((R.color.c_b6)));
            } else {
                resendView.setTextColor(getResources().getColor(R.color.text_color_80));
            }
            resendView.setText(
                    String.format(Locale.getDefault(), "%s(%d)", resend, (int) countdown));
            return true;
        }
    }

    protected void startCountdown() {
        // The zero-delay message is delivered on a later pass of the main looper, after sendTime
        // below is set, so the first tick reads the new time. The direct call updates the label at
        // once.
        handler.sendEmptyMessageDelayed(28, 0);
        sendTime = System.currentTimeMillis();
        updateResendCountdown();
    }

    @Override
    public void onTaskFinished(boolean isSendSuccess, String message) {
        if (isSendSuccess) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so resendView and needPictureCode must already be set by
        // then. When a picture code is pending, no code has been sent yet, so a send label
        // replaces the countdown.
        if (needPictureCode) {
            resendView.setText(R.string.send_v_code);
        } else {
            startCountdown();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code matches one route from the check observer: 101 set password, 102
        // register info, 103 new phone number. A RESULT_OK from any of them is passed back up and
        // closes this screen.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (id == R.id.tvResend) {
            if (needPictureCode && TextUtils.isEmpty(pictureCodeEdit.getText())) {
                ToastUtil.showRes(R.string.picture_code_hint);
                return;
            }
            // Marks a resend so the observer's toast asks for the picture code if one is now
            // required.
            resendClicked = true;
            LoadingDialogUtil.show(this);
            if (verifyCodeType == KVerifyCodeType.kRegister) {
                UMAnalyticsHelper.Companion.instance()
                        .reportEvent(this, "Register_Login_Page", "验证码下一步点击");
            }
            requestVerifyCode();

        } else if (id == R.id.bnNext) {
            resendClicked = false;
            submitVerifyCode();
        } else if (R.id.imvPictureCode == id) { // 换图形验证码
            resendClicked = true;
            pictureCodeId = 0;
            pictureCodeEdit.setText("");
            requestVerifyCode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Next is enabled only when the SMS code is non-empty and, if a picture code is required,
        // that field is non-empty too.
        if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
            nextButton.setEnabled(false);
        } else {
            if (needPictureCode) {
                if (TextUtils.isEmpty(pictureCodeEdit.getText())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * Static with a weak reference so pending countdown messages do not keep a finished activity
     * alive; messages arriving after collection are ignored.
     */
    static class CountdownHandler extends Handler {
        WeakReference<InputVerifyCodeActivity> activityRef;

        CountdownHandler(InputVerifyCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InputVerifyCodeActivity activity = activityRef.get();
            if (activity != null) {
                // Only message 28 is handled; the tick re-posts itself every 500 ms while the
                // countdown is still running.
                if (msg.what == 28) {
                    if (activity.updateResendCountdown()) {
                        sendEmptyMessageDelayed(28,
                                500L);
                    }
                }
            }
        }
    }
}
