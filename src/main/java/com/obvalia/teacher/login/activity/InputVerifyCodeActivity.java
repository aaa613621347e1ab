/*
 * Collects a four-character verification code for a phone number, sometimes behind a picture code,
 * and routes the user onward once the view model accepts it. startWithTicket packs the options
 * into intent extras, and initData reads them back into fields. Clicks either ask the view model
 * to send a code or submit the typed one. Results come back through three observed view-model
 * results. A weak-referenced handler drives a 60-second resend countdown from lastSendTime, and a
 * child screen that returns RESULT_OK makes this screen finish with RESULT_OK as well.
 */
package com.obvalia.teacher.login.activity;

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

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginActivityInputVertifycodeBinding;
import com.obvalia.teacher.login.helper.UMAnalyticsHelper;
import com.obvalia.teacher.login.model.VerifyCodeOptions;
import com.obvalia.teacher.login.viewmodel.CheckVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.GetVerifyCodeTaskResult;
import com.obvalia.teacher.login.viewmodel.LoginViewModel;
import com.obvalia.teacher.login.viewmodel.PhoneNumberModifiedTaskResult;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class InputVerifyCodeActivity
    extends BaseBindingActivity<LoginViewModel, LoginActivityInputVertifycodeBinding>
    implements View.OnClickListener, AccountTaskCallbackBase, TextWatcher {
  private static final int MESSAGE_WHAT_COUNTDOWN = 0x1c;
  private static final int REQUEST_CODE_SET_PASSWORD = 101;
  private static final int REQUEST_CODE_SET_USER_INFO = 102;
  private static final int REQUEST_CODE_MODIFY_PHONE_NUMBER = 103;
  private MyHandler handler;
  private KVerifyCodeType verifyCodeType;
  private String description;
  private String phone;
  private String password;
  private String countryCode;
  /**
   * Wall-clock millis of the last countdown start; updateCountdown measures the remaining seconds
   * from it.
   */
  private long lastSendTime;
  private boolean needPictureCode;
  /**
   * Picks which toast onGetVerifyCodeResult shows when a picture code is still required. The S and
   * q click branches set it to true, and submitting sets it to false.
   */
  private boolean pictureCodeErrorShown = false;
  /**
   * Zero makes the next picture-code id returned by the server count as different, which forces a
   * refresh of the picture.
   */
  private long pictureCodeId;
  private String pictureUrl;
  private String ticket;
  /**
   * When non-empty, this takes precedence over verifyCodeType for both requesting and submitting a
   * code.
   */
  private String securityCodeType;
  private boolean registerInfoOpened;

  @Override
  public void afterTextChanged(Editable editable) {
    // Both watched inputs call this, so b is re-evaluated on every edit. b is enabled when d has
    // text and, if a picture code is needed, c has text too.
    mBindingView.b.setEnabled(!TextUtils.isEmpty(
        mBindingView.d.getText()) && (!needPictureCode || !TextUtils.isEmpty(
        mBindingView.c.getText())));
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  /**
   * Handles the result of the "upphone" submit path; on success it finishes with RESULT_OK,
   * otherwise it toasts the error.
   */
  private void onModifyPhoneNumberResult(PhoneNumberModifiedTaskResult result) {
    if (result.getRes()) {
      setResult(RESULT_OK);
      finish();
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.getErrorMessage());
    }
  }

  // Ticks the resend countdown every 500 ms while it is running.
  private static class MyHandler extends Handler {
    /**
     * Holds the activity weakly, so queued countdown messages do not keep a finished activity
     * alive; ticks stop once it is collected.
     */
    WeakReference activityRef;

    MyHandler(InputVerifyCodeActivity activity) {
      activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      InputVerifyCodeActivity activity = (InputVerifyCodeActivity) activityRef.get();
      if (activity != null && msg.what == MESSAGE_WHAT_COUNTDOWN) {
        if (activity.updateCountdown()) {
          sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, 500);
        }
      }
    }
  }

  /**
   * Same as startWithTicket with a null ticket.
   */
  public static void start(Activity activity, VerifyCodeOptions option, int requestCode) {
    InputVerifyCodeActivity.startWithTicket(activity, null, option, requestCode);
  }

  public static void startWithTicket(Activity activity, String ticket, VerifyCodeOptions option,
                                     int requestCode) {
    Intent intent = new Intent(activity, InputVerifyCodeActivity.class);
    // The description is built here with the phone masked by asterisks, so the receiving screen
    // only shows the masked text.
    intent.putExtra("desc",
        String.format(activity.getResources().getString(R.string.b),
            PhoneNumberUtil.Companion.getPhoneWithAsterisk(option.getPhone())));
    intent.putExtra("phone", option.getPhone());
    intent.putExtra("code", option.getCountryCode());
    intent.putExtra("password", option.getPassword());
    // With no type set, the extra is left out and initData falls back to 0 when it reads it.
    if (option.getType() != null) {
      intent.putExtra("VerifyCodeType", option.getType().getValue());
    }
    intent.putExtra("need_picture_code", option.needPictureCode());
    intent.putExtra("picture_code_id", option.getPictureCodeId());
    intent.putExtra("picture_code_url", option.getPictureCodeUrl());
    intent.putExtra("ticket", ticket);
    intent.putExtra("securityCodeType", option.getSecurityCodeType());
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Sends the typed picture code with the current pictureCodeId. With no securityCodeType, only
   * the three listed types trigger a request; any other type sends nothing.
   */
  private void requestVerifyCode() {
    if (!TextUtils.isEmpty(securityCodeType)) {
      mViewModel
          .getVerifyCodeWithSecurity(countryCode, securityCodeType, phone, pictureCodeId,
              mBindingView.c.getText().toString());
    } else if (verifyCodeType.equals(KVerifyCodeType.kResetPassword)) {
      mViewModel.getVerifyCode(countryCode, phone, KVerifyCodeType.kResetPassword,
          pictureCodeId,
          mBindingView.c.getText().toString());
    } else if (verifyCodeType.equals(KVerifyCodeType.kRegister)) {
      mViewModel
          .getVerifyCode(countryCode, phone, KVerifyCodeType.kRegister, pictureCodeId,
              mBindingView.c.getText().toString());
    } else if (verifyCodeType.equals(KVerifyCodeType.kModifyPhoneNumber)) {
      mViewModel.getVerifyCode(countryCode, phone, KVerifyCodeType.kModifyPhoneNumber,
          pictureCodeId,
          mBindingView.c.getText().toString());
    }
  }

  private void submitVerifyCode() {
    if (this.needPictureCode && TextUtils.isEmpty(mBindingView.c.getText())) {
      RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.l);
      return;
    }
    // Trimmed so stray spaces do not fail the check. The length filter in initViews already caps
    // the input at four characters.
    String verifyCode = mBindingView.d.getText().toString().trim();
    // The security_check path verifies the logged-in account's area and phone, not the phone
    // passed in the intent.
    if ("security_check".equals(securityCodeType)) {
      mViewModel.checkVerifyCodeWithSecurity(AccountHelper.INSTANCE.getAccount().getArea(),
          "security_check", AccountHelper.INSTANCE.getAccount().getPhone(), verifyCode);
    } else if ("upphone".equals(securityCodeType)) {
      mViewModel.modifyPhoneNumberWithSecurity(countryCode, phone, password, verifyCode, ticket);
    } else {
      mViewModel.checkVerifyCodeTask(countryCode, phone, verifyCode, verifyCodeType);
    }
  }

  /**
   * On success, the next screen is picked by securityCodeType first and verifyCodeType second.
   * Each route opens with a request code that onActivityResult matches.
   */
  private void onCheckVerifyCodeResult(CheckVerifyCodeTaskResult result) {
    if (result.getRes()) {
      if ("security_check".equals(securityCodeType)) {
        ARouter.getInstance()
            .build("/teacher_setting/setting/phonenumber")
            .withString("old_phone_number", phone)
            .withString("ticket", result.getTicket())
            .navigation(this, REQUEST_CODE_MODIFY_PHONE_NUMBER);
      } else if (verifyCodeType.equals(KVerifyCodeType.kResetPassword)) {
        ARouter.getInstance()
            .build("/teacher_login/setpasswd")
            .withString("keyVeritifyCode", result.getVerifyCode())
            .withString("keyPhone", phone)
            .withString("countryCode", countryCode)
            .navigation(this, REQUEST_CODE_SET_PASSWORD);
      } else if (verifyCodeType.equals(KVerifyCodeType.kRegister)) {
        // Guards against opening the register-info screen a second time if the same successful
        // result is delivered again. The flag is saved in onSaveInstanceState, so it also holds
        // after the activity is recreated, and is cleared when that screen returns.
        if (!registerInfoOpened) {
          registerInfoOpened = true;
          ARouter.getInstance()
              .build("/teacher_login/input/registerinfo")
              .withString("phone", phone)
              .withString("countryCode", countryCode)
              .withString("VerificationCode", result.getVerifyCode())
              .navigation(this, REQUEST_CODE_SET_USER_INFO);
        }
      } else if (verifyCodeType.equals(KVerifyCodeType.kModifyPhoneNumber)) {
        AccountHelper.INSTANCE.getAccountTask()
            .bindPhone(countryCode, phone, password, result.getVerifyCode(),
                this);
      }
    } else {
      // An empty server message falls back to a short generic toast; otherwise the server text is
      // shown in a long toast.
      if (TextUtils.isEmpty(result.getErrorMessage())) {
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.v);
      } else {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.getErrorMessage());
      }
    }
  }

  private void onGetVerifyCodeResult(GetVerifyCodeTaskResult result) {
    XCProgressHUD.dismiss(this);
    if (result.getRes()) {
      // The picture is refreshed only when the server newly demands a picture code, or still
      // demands one under a new id. Example: local id 7 and result id 7 leaves it alone; after the
      // q click resets the id to 0, a returned id of 7 differs and reloads the image.
      if ((!needPictureCode && result.getNeedPictureCode()) || (result.getNeedPictureCode()
          && this.needPictureCode && result.getPictureCodeId() != pictureCodeId)) {
        needPictureCode = result.getNeedPictureCode();
        pictureCodeId = result.getPictureCodeId();
        pictureUrl = result.getPictureUrl();
        refreshPictureCode();
      }
      // Only a result that needs no picture code counts as a sent code, so only then do the
      // description and countdown appear.
      if (!result.getNeedPictureCode()) {
        mBindingView.h.setText(this.description);
        startCountdown();
      } else if (pictureCodeErrorShown) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.l);
      } else {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.k);
      }
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.getErrorMessage());
    }
  }

  /**
   * Clears c on every refresh because any earlier answer belongs to the previous picture.
   */
  private void refreshPictureCode() {
    mBindingView.c.setText("");
    if (needPictureCode) {
      mBindingView.j.setVisibility(View.VISIBLE);
      ImageLoadUtil.INSTANCE.getInstance().displayImage(pictureUrl, mBindingView.e);
    } else {
      mBindingView.j.setVisibility(View.GONE);
      ImageLoadUtil.INSTANCE.getInstance().displayImage("", mBindingView.e);
    }
  }

  /**
   * Returns true while the countdown is still running, which tells the handler to tick again.
   * Example: 12.3 s after sending, integer division gives 12 and shows 48. From 60 s onward the
   * remainder is 0 or less, so i becomes clickable again and the handler stops.
   */
  private boolean updateCountdown() {
    long remainder = 60 - (System.currentTimeMillis() - lastSendTime) / 1000;
    String origin = getString(R.string.m);
    if (remainder <= 0) {
      mBindingView.i.setClickable(true);
      mBindingView.i.setTextColor(getResources().getColor(R.color.g));
      mBindingView.i.setText(origin);
      return false;
    } else {
      mBindingView.i.setClickable(false);
      mBindingView.i.setTextColor(getResources().getColor(R.color.f));
      mBindingView.i.setText(String.format(Locale.getDefault(), "%s(%d)", origin, (int) remainder));
      return true;
    }
  }

  /**
   * The S branch sends a code, the c branch submits the typed code, and the q branch requests a
   * new code after setting pictureCodeId to 0 and clearing c.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.S) {
      if (this.needPictureCode && TextUtils.isEmpty(mBindingView.c.getText())) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.l);
        return;
      }
      this.pictureCodeErrorShown = true;
      XCProgressHUD.show(this);
      if (verifyCodeType == KVerifyCodeType.kRegister) {
        UMAnalyticsHelper.Companion.instance()
            .reportEvent(this, "Register_Login_Page", "验证码下一步点击");
      }
      requestVerifyCode();
    } else if (id == R.id.c) {
      this.pictureCodeErrorShown = false;
      submitVerifyCode();
    } else if (R.id.q == id) {
      this.pictureCodeErrorShown = true;
      // Resetting the id guarantees the next picture returned is treated as new in
      // onGetVerifyCodeResult.
      this.pictureCodeId = 0;
      mBindingView.c.setText("");
      requestVerifyCode();
    }
  }

  /**
   * The zero-delay message is only queued, so lastSendTime and this first direct update are both
   * in place before the handler runs, as long as its looper is the calling thread's.
   */
  protected void startCountdown() {
    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, 0);
    lastSendTime = System.currentTimeMillis();
    updateCountdown();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.b;
  }

  /**
   * Reads the intent extras written by startWithTicket. The handler is created here, so it must
   * exist before startCountdown runs.
   */
  @Override
  protected boolean initData() {
    Intent intent = getIntent();
    description = intent.getStringExtra("desc");
    verifyCodeType = KVerifyCodeType.fromValue(intent.getIntExtra("VerifyCodeType", 0));
    phone = intent.getStringExtra("phone");
    password = getIntent().getStringExtra("password");
    countryCode = intent.getStringExtra("code");
    needPictureCode = intent.getBooleanExtra("need_picture_code", false);
    pictureCodeId = intent.getLongExtra("picture_code_id", 0);
    pictureUrl = intent.getStringExtra("picture_code_url");
    ticket = intent.getStringExtra("ticket");
    securityCodeType = intent.getStringExtra("securityCodeType");
    handler = new MyHandler(this);
    return true;
  }

  @Override
  public void initObserver() {
    mViewModel.getCheckVerifyCodeResult()
        .observe(this, this::onCheckVerifyCodeResult);
    mViewModel.getVerifyCodeResult()
        .observe(this, this::onGetVerifyCodeResult);
    mViewModel.getModifyPhoneNumberResult()
        .observe(this, this::onModifyPhoneNumberResult);
  }

  @Override
  protected void initViews() {
    refreshPictureCode();
    // Caps the input at four characters.
    mBindingView.d.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    mBindingView.h.setVisibility(View.VISIBLE);
    // While a picture code is pending, h stays blank; onGetVerifyCodeResult fills in the
    // description once a code is really sent.
    if (this.needPictureCode) {
      mBindingView.h.setText("");
    } else {
      mBindingView.h.setText(this.description);
    }
  }

  @Override
  protected boolean needLogin() {
    return false;
  }

  /**
   * Clears registerInfoOpened whatever the result, so a cancelled register-info screen can be
   * opened again. A RESULT_OK from any of the three child screens is passed up and closes this
   * one.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_SET_USER_INFO) {
      registerInfoOpened = false;
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
    } else if (requestCode == REQUEST_CODE_SET_PASSWORD) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
    } else if (requestCode == REQUEST_CODE_MODIFY_PHONE_NUMBER) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the guard saved in onSaveInstanceState; a fresh start begins at false.
    registerInfoOpened = savedInstanceState != null && savedInstanceState
        .getBoolean("register_info_opened", false);
    // needPictureCode must already hold the intent value here. With a picture code required, no
    // countdown starts until a code is actually sent.
    if (this.needPictureCode) {
      mBindingView.i.setText(R.string.n);
    } else {
      startCountdown();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saved so a recreated activity does not open the register-info screen a second time.
    outState.putBoolean("register_info_opened", registerInfoOpened);
    super.onSaveInstanceState(outState);
  }

  /**
   * bindPhone in onCheckVerifyCodeResult receives this activity as its callback. A true status
   * closes with RESULT_OK; false toasts the reason text.
   */
  @Override
  public void onTaskFinished(boolean statusCode, String reasonOrResult) {
    if (statusCode) {
      setResult(RESULT_OK);
      finish();
    } else {
      RendavelToastUtils.INSTANCE.showLENGTH_SHORT(reasonOrResult);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Both c and d feed afterTextChanged, so either edit re-checks whether b is enabled.
   */
  @Override
  protected void registerListeners() {
    mBindingView.b.setOnClickListener(this);
    mBindingView.i.setOnClickListener(this);
    mBindingView.e.setOnClickListener(this);
    mBindingView.d.addTextChangedListener(this);
    mBindingView.c.addTextChangedListener(this);
  }
}
