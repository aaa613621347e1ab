/*
 * Collects the profile details needed to finish a phone registration and submits them. initData
 * uses ARouter to inject the phone, its country code and the server verification code into the
 * @Autowired fields. The user then picks gender, birth date, nickname, password and avatar, plus a
 * region on parent builds. The register click runs the check methods in turn, and submitRegister
 * shows a HUD and calls the account task. onTaskFinished saves the account and stores the inviter
 * and region on RegisterViewModel. It then either uploads the avatar, with finishing left to
 * onSetAvatarFinished, or finishes right away with RESULT_OK.
 */
package com.obvalia.teacher.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cydevex.ui.widget.XCDatePickerDialog;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.UserRegisterFields;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.utils.AccountSavingUtil;
import com.obvalia.baselogic.utils.AvatarSetUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.util.PasswordUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.databinding.LoginInputRegisterInfoBinding;
import com.obvalia.teacher.login.helper.UMAnalyticsHelper;
import com.obvalia.teacher.login.viewmodel.RegisterViewModel;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.UiUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.Locale;

import org.json.JSONObject;

@Route(path = "/teacher_login/input/registerinfo", name = "输入注册信息，老师和成人版使用")
public class InputRegisterInfoActivity extends BaseBindingActivity<RendaVelViewModel,
        LoginInputRegisterInfoBinding> implements View.OnClickListener, AccountTaskCallbackExpanded,
        AvatarSetUtil.AvatarSetListener {

    /**
     * This and the next two fields are filled by ARouter inject in initData and again in
     * onNewIntent. submitRegister and saveAccountInfo send them as they are.
     */
    @Autowired(desc = "注册手机号，必填", name = "phone")
    String phone;

    @Autowired(desc = "注册手机号对应的国家码，必填", name = "countryCode")
    String phoneNumberCountryCode;

    @Autowired(desc = "服务端下发的验证码，必填", name = "VerificationCode")
    String verificationCode;

    /**
     * Region picked in the selector (result 1005), kept apart from the phone's country code. Empty
     * means no region has been chosen yet.
     */
    private String countryCode = "";
    private AvatarSetUtil avatarHelper;
    /**
     * Set to true only after a non-null image comes back. It decides whether the avatar is
     * uploaded before the screen finishes.
     */
    private boolean avatarSelected;
    private AccountSavingUtil accountSaver;
    private RegisterViewModel registerViewModel;
    /**
     * The birth values seed the date picker: year 1990, month 0, day 1. birthTimestamp -1 means no
     * date was picked, and submitRegister then sends -1/1000, which Java truncates to 0.
     */
    private int birthYear = 1990;
    private int birthMonth = 0;
    private int birthDay = 1;
    private long birthTimestamp = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected boolean initData() {
        // Injection must run before the route fields are read anywhere else.
        ARouter.getInstance().inject(this);
        avatarHelper = new AvatarSetUtil(this, this);
        accountSaver = AccountSavingUtil.getInstance();
        registerViewModel = RendaVelViewModel.Companion.instance(getApplication(), this, RegisterViewModel.class, this);
        return true;
    }

    @Override
    protected void initViews() {
        // Only parent builds make h and l visible here, and checkCountrySelected likewise requires
        // a region only on parent builds.
        if (BaseApp.isParentBuild()) {
            mBindingView.h.setVisibility(View.VISIBLE);
            mBindingView.l.setVisibility(View.VISIBLE);
        }

        PasswordUtil.INSTANCE.initSpaceCheck(mBindingView.f);
        // The visible-password variation combined with plain text makes the password show as
        // typed.
        mBindingView.f.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Auto upload is off, so the picked image is held until registration succeeds and
        // trySubmitAvatarToServer is called.
        avatarHelper.disableAutoUpload();
        avatarHelper.setAvatarView(findViewById(R.id.a0));

        mBindingView.e.setSingleLine();
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A region result returns early, skipping avatar handling and super. countryCode is stored
        // even when the lookup finds no country, but the label only changes for a non-empty
        // country name.
        if (resultCode == RESULT_OK && requestCode == 1005) {
            countryCode = data.getStringExtra("country");
            if (!TextUtils.isEmpty(countryCode)) {
                Country country = CountryDataManager.getInstance().getCountry(countryCode);
                if (country != null && !TextUtils.isEmpty(country.country())) {
                    mBindingView.k.setText(country.country());
                }
            }
            return;
        }

        // Other results go to the avatar helper. When it takes the result and yields an image, the
        // avatar counts as chosen and a circular copy is shown.
        if (null != avatarHelper && avatarHelper.onActivityResult(requestCode, resultCode, data)) {
            Bitmap bmp = avatarHelper.getSelectedImage();
            if (null != bmp) {
                avatarSelected = true;
                bmp = BitmapUtil.getCircleBitmap(bmp, false);
                mBindingView.g.setImageBitmap(bmp);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the HUD is showing, so the screen stays open until onTaskFinished
        // dismisses it.
        if (XCProgressHUD.isShowing(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // L and J pick n or m, one excluding the other. submitRegister maps n to gender 1 and m to
        // gender 2.
        if (v.getId() == R.id.L) {
            mBindingView.n.setSelected(true);
            mBindingView.m.setSelected(false);
            return;
        }

        if (v.getId() == R.id.J) {
            mBindingView.m.setSelected(true);
            mBindingView.n.setSelected(false);
            return;
        }

        if (v.getId() == R.id.f) {
            showBirthDatePicker();
            return;
        }

        if (v.getId() == R.id.d) {
            // The checks stop at the first failure, so only the first missing item shows its
            // message: avatar, then gender, nickname, password and region.
            if (checkAvatarSelected() &&
                    checkGenderSelected() &&
                    checkNicknameNotEmpty() &&
                    checkPasswordValid() &&
             checkCountrySelected()
            ) {
                UMAnalyticsHelper.Companion.instance().reportEvent(this, "Register_Login_Page",
                        "注册页面注册按钮点击");
                submitRegister();
            }
            return;
        }

        if (v.getId() == R.id.v) {
            // Formats to "/select/region?merge_china=false&request_code=1005". The selection
            // arrives in onActivityResult under 1005.
            RouterConstants.INSTANCE.openUrl(this,
                    String.format(Locale.getDefault(), "/select/region?merge_china=%b&request_code=%d",
                            false, 1005
                    ),
                    new Param()
            );
            return;
        }

        // Any other clicked view only hides the keyboard.
        UiUtil.hideKeyboard(this);
    }

    private boolean checkGenderSelected() {
        if (!mBindingView.n.isSelected() && !mBindingView.m.isSelected()) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.s);
            return false;
        }
        return true;
    }

    private boolean checkNicknameNotEmpty() {
        // The nickname is trimmed, so a name of only spaces is rejected.
        String nickname = mBindingView.e.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.o);
            return false;
        }
        return true;
    }

    private boolean checkPasswordValid() {
        // A null text fails without a message here. Otherwise PasswordUtil decides whether the
        // password is valid.
        if (mBindingView.f.getText() == null) {
            return false;
        }

        final String password = mBindingView.f.getText().toString();
        return PasswordUtil.INSTANCE.checkPassword(password, false);
    }

    private boolean checkCountrySelected() {
        if (BaseApp.isParentBuild() && TextUtils.isEmpty(countryCode)) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.a);
            return false;
        }
        return true;
    }

    private void finishWithResult() {
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before injecting, so the route arguments it carries replace the
        // old field values.
        setIntent(intent);

        ARouter.getInstance().inject(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void registerListeners() {
        mBindingView.n.setOnClickListener(this);
        mBindingView.m.setOnClickListener(this);
        mBindingView.h.setOnClickListener(this);
        findViewById(R.id.d).setOnClickListener(this);
        mBindingView.c.setOnClickListener(this);
        // Focus on c also opens the picker, so reaching the field by focus or by click shows the
        // same dialog.
        mBindingView.c.setOnFocusChangeListener((v, hasFocus) -> {
            onBirthDateFocusChanged(v, hasFocus);
        });
        mBindingView.e.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogEx.d("bytes: " + StringUtil.getByteLength(s.toString(), "GBK"));
                String text = s.toString();

                // Trim the nickname until it fits in 16 GBK bytes
                boolean needCheck  = false;
                // Drops one character at a time from the end. For example, nine Chinese characters
                // at 2 GBK bytes each make 18 bytes, and one pass cuts them to eight, which is 16
                // bytes.
                while (StringUtil.getByteLength(text, "GBK") > 16) {
                    text = text.substring(0, text.length() - 1);
                    needCheck = true;
                }
                // setText runs only after trimming, because setText fires afterTextChanged again.
                // On that second pass the text already fits, so the loop does not run.
                if (needCheck) {
                    mBindingView.e.setText(text);
                    // Puts the cursor back at the end, since replacing the text would otherwise
                    // move it.
                    mBindingView.e.setSelection(mBindingView.e.getText().length());
                }
            }
        });
    }

    private void onBirthDateFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            showBirthDatePicker();
        }
    }

    private void showBirthDatePicker() {
        InputRegisterInfoActivity activity = this;
        // The picker opens at the last chosen date, or at the defaults, and hands its choice back
        // through setBirthDate.
        XCDatePickerDialog dlg = new XCDatePickerDialog(this, birthYear, birthMonth, birthDay,
                (year, month, day, timestamp) -> activity.setBirthDate(year, month, day, timestamp));
        dlg.show();
    }

    private void setBirthDate(int year, int month, int day, long timestamp) {
        birthYear = year;
        birthMonth = month;
        birthDay = day;
        birthTimestamp = timestamp;

        // The field shows the picked timestamp as a date joined with "-".
        mBindingView.c.setText(TimeUtil.formatDate(timestamp, "-"));
    }

    @Override
    public void onTaskFinished(boolean isSuccess, int errCode, String errMsg, JSONObject result) {
        // The HUD is dismissed on both outcomes, which also lets the back button work again.
        XCProgressHUD.dismiss(this);
        if (isSuccess) {
            UMAnalyticsHelper.Companion.instance().reportEvent(this, "Register_Login_Page",
                    "注册成功（成功才算）");
            // The account is saved before any avatar upload, so it is stored even if the upload
            // later fails.
            saveAccountInfo();

            final CharSequence inviter = mBindingView.d.getText();
            // The inviter is recorded only when the d view has text.
            if (!TextUtils.isEmpty(inviter)) {
                registerViewModel.setInviter(inviter.toString());
            }

            if (!TextUtils.isEmpty(countryCode)) {
                registerViewModel.setCountry(countryCode);
            }

            // With an avatar chosen, finishing moves to onSetAvatarFinished once the upload
            // reports back.
            if (avatarSelected && null != avatarHelper) {
                avatarHelper.trySubmitAvatarToServer();
            } else {
                finishWithResult();
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
        }
    }

    private void saveAccountInfo() {
        // The password comes from the account held by AccountHelper, not from the password field.
        accountSaver.addAccount(phoneNumberCountryCode, phone, AccountHelper.INSTANCE.getAccount().getPassword());
    }

    private void submitRegister() {
        XCProgressHUD.show(this);

        UserRegisterFields options = new UserRegisterFields();
        options.phone = phone;
        options.area = phoneNumberCountryCode;
        options.code = verificationCode;
        options.name = mBindingView.e.getText().toString().trim();
        // Unlike the nickname, the password is sent untrimmed, which matches the space check set
        // up in initViews.
        options.password = mBindingView.f.getText().toString();
        // Gender is left unset when neither option is selected, but the register click cannot get
        // here that way because checkGenderSelected stops it first.
        if (mBindingView.n.isSelected()) {
            options.gender = 1;
        } else if (mBindingView.m.isSelected()) {
            options.gender = 2;
        }
        // Milliseconds become whole seconds in an int. For example, 631152000000 becomes
        // 631152000.
        options.birthday = (int)(birthTimestamp / 1000);
        AccountHelper.INSTANCE.getAccountTask().register(options, this);
    }

    @Override
    public void onSelectAvatar() {

    }

    @Override
    public void onSetAvatarFinished(boolean isSuccess, String msg) {
        // A failed upload only shows its message. The screen still finishes with RESULT_OK because
        // the registration itself already succeeded.
        if (!isSuccess) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
        }
        finishWithResult();
    }

    private boolean checkAvatarSelected() {
        // The huawei and honor channels skip the avatar requirement entirely.
        if (AppInstanceHelper.getInstance().getChannel().equals("huawei") ||
                AppInstanceHelper.getInstance().getChannel().equals("honor")) {
            return true;
        }

        // The message appears only when no avatar is chosen, and the flag itself is the check's
        // result.
        if (!avatarSelected) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.r));
        }
        return avatarSelected;
    }
}
