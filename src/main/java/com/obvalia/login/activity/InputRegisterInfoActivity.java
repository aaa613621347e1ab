/*
 * Collects profile details for a phone-number registration, submits them, then applies follow-up
 * settings before returning RESULT_OK. The phone, its country code and the verification code
 * arrive as routed intent extras injected in initData. Avatar, gender, nickname, birthday,
 * password, an optional invite code and, on servicer builds, a country are gathered on screen. The
 * submit click runs the checks in order and calls LoginApi's register with this activity as
 * callback. onRegister then saves the login, sends the invite code and country, and either uploads
 * the avatar and finishes in onAvatarUploaded, or finishes directly through finishWithResult.
 */
package com.obvalia.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.account.RatingDetailLessonAdapter;
import app.core.account.RatingDetailTeacherAdapter;
import app.core.login.R;
import app.core.login.helper.LoginAccountStore;
import app.core.login.service.api.LoginApi;
import app.core.login.service.stats.StatsReporter;
import app.core.route.RouteManager;
import app.core.ui.base.activity.ActivityContext;
import app.core.ui.base.viewmodel.BroadcastingPresenter;

import base.util.image.process.BitmapUtil;
import base.util.input.KeyboardUtil;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.DatePickerDialog;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.login.viewmodel.LoginViewModel;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.country.model.Country;
import com.obvalia.talk.baseui.country.model.CountryManager;
import com.obvalia.talk.baseui.utils.AvatarPicker;
import com.obvalia.talk.baseui.utils.PasswordUtil;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.toast.ToastUtil;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * 输入注册信息，老师和成人版使用
 */
@Route(name = "输入注册信息，老师和成人版使用", path = "/login/input/registerinfo")
public class InputRegisterInfoActivity extends ActivityContext
        implements View.OnClickListener, RatingDetailTeacherAdapter.Callback,
        AvatarPicker.Callback {

    private ImageView avatarImage;

    /**
     * Gender lives only in the selected state of maleText and femaleText; onClick keeps at most
     * one of them selected.
     */
    private TextView maleText;

    private TextView femaleText;

    private EditText nicknameEdit;

    private EditText birthdayEdit;

    private EditText passwordEdit;

    private EditText inviteCodeEdit;

    /**
     * initViews makes this selector and its tip visible only on servicer builds.
     */
    private LinearLayout countrySelector;
    private TextView countryText;
    private TextView countryTipText;

    private LoginAccountStore loginHelper;

    /**
     * 用户选择的国家
     */
    private String countryCode = "";

    private AvatarPicker avatarPicker;

    /**
     * Set only when the picker returns a non-null bitmap; it gates both the submit check and the
     * avatar upload after registration.
     */
    private boolean avatarSelected;

    /**
     * Starting date for the birthday picker, overwritten with each chosen date so reopening the
     * picker starts there.
     */
    private int birthYear = 1990;
    private int birthMonth = 0;
    private int birthDay = 1;
    /**
     * Stays -1 until a date is picked.
     */
    private long birthTimestamp = -1;

    private LoginViewModel viewModel;

    /**
     * Filled by the routed injector in initData, so these fields are package-visible and null
     * until then.
     */
    @Autowired(name = "phone", desc = "注册手机号，必填")
    String phone;
    @Autowired(name = "countryCode", desc = "注册手机号对应的国家码，必填")
    String phoneNumberCountryCode;
    @Autowired(name = "VerificationCode", desc = "服务端下发的验证码，必填")
    String verificationCode;

    private boolean checkAvatarSelected() {
        if (!avatarSelected) {
            ToastUtil.showText(getString(R.string.tips_select_avatar));
        }

        return avatarSelected;
    }

    private boolean checkGenderSelected() {
        if (!maleText.isSelected() && !femaleText.isSelected()) {
            ToastUtil.showTextRes(R.string.tips_select_gender);
            return false;
        }

        return true;
    }

    private boolean checkNicknameInput() {
        // Trimmed, so a nickname of only spaces counts as empty; submitRegister trims the same way
        // before sending.
        CharSequence nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showTextRes(R.string.tips_input_nickname);
            return false;
        }

        return true;
    }

    private boolean checkPasswordValid() {
        // Unlike the other checks, this one shows no toast of its own when it returns false.
        if (passwordEdit.getText() == null) {
            return false;
        }

        String password = passwordEdit.getText().toString();

        return PasswordUtil.Validator.check(password, false);
    }

    private boolean checkCountrySelected() {
        // Country is mandatory only on servicer builds, matching where initViews shows the
        // selector; other builds pass with an empty countryCode.
        if (BaseApp.isServicer() && TextUtils.isEmpty(countryCode)) {
            ToastUtil.showToast(R.string.account_info_select_country);
            return false;
        }

        return true;
    }

    /**
     * Junior app builds refresh the account first, and both the success and error callbacks set
     * RESULT_OK and finish, so a failed refresh never keeps the screen open; the lambdas return
     * null because the callback types expect a return value.
     */
    private void finishWithResult() {
        if (BaseApp.isJuniorApp()) {
            viewModel.refreshAccount(()->{
                setResult(Activity.RESULT_OK);
                finish();
                return null;
            }, error -> {
                setResult(Activity.RESULT_OK);
                finish();
                return null;
            });
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRegister(boolean succeed, String reason) {
        // Closes the dialog that submitRegister opened, on both outcomes.
        LoadingDialogUtil.dismiss(this);
        if (succeed) {
            StatsReporter.getInstance().report(this,
                    "Register_Login_Page", "注册成功（成功才算）");

            reportRegisterResult();

            // Invite code and country are follow-up calls made only when non-empty; nothing here
            // waits for their results before finishing.
            CharSequence inviteCode = inviteCodeEdit.getText();
            if (!TextUtils.isEmpty(inviteCode)) {
                viewModel.submitInviteCode(inviteCode.toString());
            }
            if (!TextUtils.isEmpty(countryCode) ) {
                viewModel.updateCountry(countryCode);
            }

            // With an avatar chosen, finishing is deferred to onAvatarUploaded; if avatarPicker is
            // null the code falls through and finishes without uploading.
            if (avatarSelected) {
                if (avatarPicker != null) {
                    avatarPicker.upload();
                    //上传头像完成后会回调 onAvatarUploaded
                    return;
                }
            }

            finishWithResult();
        } else {
            ToastUtil.showText(reason);
        }
    }

    @Override
    public void onAvatarSelected() {

    }

    @Override
    public void onAvatarUploaded(boolean succeed, @Nullable String reason) {
        // An upload failure only toasts; registration has already succeeded, so the screen still
        // finishes with RESULT_OK.
        if (!succeed) {
            ToastUtil.showText(reason);
        }
        finishWithResult();
    }

    @Override
    protected void getViews() {
        avatarImage = findViewById(R.id.ivSelectAvatar);
        maleText = findViewById(R.id.tvMale);
        femaleText = findViewById(R.id.tvFemale);
        nicknameEdit = findViewById(R.id.etNickname);
        birthdayEdit = findViewById(R.id.etBirthday);
        passwordEdit = findViewById(R.id.etPassword);
        inviteCodeEdit = findViewById(R.id.etInviteCode);

        countryText = findViewById(R.id.text_country);
        countrySelector = findViewById(R.id.ll_country_selector);
        countryTipText = findViewById(R.id.text_country_tip);
    }

    @Override
    protected boolean initData() {
        i.a.a.a.d.a.c().e(this);      // 注入 @Autowired 参数
        avatarPicker = new AvatarPicker(this, this);
        loginHelper = LoginAccountStore.getInstance();
        viewModel = BroadcastingPresenter.Companion.create(getApplication(), this, LoginViewModel.class);
        return true;
    }

    @Override
    protected void initViews() {
        if (BaseApp.isServicer()) {
            countrySelector.setVisibility(View.VISIBLE);
            countryTipText.setVisibility(View.VISIBLE);
        }

        PasswordUtil.Validator.setupInput(passwordEdit);
        // Runs after setupInput, so this visible-password type is the one in effect even if
        // setupInput set another.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        avatarPicker.init();
        avatarPicker.setSelectView(findViewById(R.id.vgSelectAvatar));
        nicknameEdit.setSingleLine();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login_input_register_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful region pick under 1005, the code put into the route by the country
        // click, is handled here; every other result, a cancelled region pick included, goes to
        // the avatar picker and the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == 1005) {
            // The stored code is replaced before the lookup, so if no country matches, the label
            // keeps its earlier text.
            countryCode = data.getStringExtra("country");

            if (!TextUtils.isEmpty(countryCode)) {
                // Linear scan stopping at the first Country whose code equals the result; the
                // Chinese name is used under a Chinese locale and the English name otherwise, and
                // an empty name leaves the label unchanged.
                for (Country country : CountryManager.getInstance().getCountries()) {
                    if (country.getCode().equals(countryCode)) {
                        String countryName;
                        if (AndroidVersion.isChineseLocale()) {
                            countryName = country.getChineseName();
                        } else {
                            countryName = country.getEnglishName();
                        }
                        if (!TextUtils.isEmpty(countryName)) {
                            countryText.setText(countryName);
                        }
                        break;
                    }
                }
            }
        } else {
            if (avatarPicker != null) {
                // The picker reports whether it consumed this result; only then, and only with a
                // bitmap, is the avatar marked selected and shown rounded.
                if (avatarPicker.onActivityResult(requestCode, resultCode, data)) {
                    Bitmap bitmap = avatarPicker.getAvatarBitmap();
                    if (null != bitmap) {
                        avatarSelected = true;

                        bitmap = BitmapUtil.getRoundBitmap(bitmap, true);
                        avatarImage.setImageBitmap(bitmap);
                    }
                }
            }
            // Reached only on this branch, so the handled region result never gets to the base
            // class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When the loading dialog consumes the back press, the activity is not closed.
        if (LoadingDialogUtil.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (id == R.id.tvMale) {
            maleText.setSelected(true);
            femaleText.setSelected(false);
        } else if (id == R.id.tvFemale) {
            femaleText.setSelected(true);
            maleText.setSelected(false);
        } else if (id == R.id.etBirthday) {
            showBirthdayPicker();
        } else if (id == R.id.bnSubmit) {//注册并完成
            // The checks run in this order and stop at the first failure, so each tap shows at
            // most one prompt and registration is sent only when all of them pass.
            if (!checkAvatarSelected()) {
                return;
            }

            if (!checkGenderSelected()) {
                return;
            }

            if (!checkNicknameInput()) {
                return;
            }

            if (!checkPasswordValid()) {
                return;
            }

            if (!checkCountrySelected()) {
                return;
            }

            StatsReporter.getInstance().report(this,
                    "Register_Login_Page", "注册页面注册按钮点击");


            submitRegister();
        } else if (id == R.id.ll_country_selector) {
            // With these arguments the path becomes
            // /select/region?merge_china=false&request_code=1005, and 1005 is the code
            // onActivityResult waits for.
            String routePath = String.format(Locale.getDefault(), "/select/region?merge_china=%b&request_code=%d", false, 1005);
            RouteManager.getInstance().navigate(this, routePath);
        } else {
            KeyboardUtil.hideSoftInput(this);
        }
    }

    /**
     * Opens at the last chosen date or the starting fields; the callback stores the date parts and
     * the millisecond timestamp, then shows the timestamp formatted with a "-" separator.
     */
    private void showBirthdayPicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, birthYear, birthMonth, birthDay,
                (year, month, dayOfMonth, timeInMillis) -> {
                    birthYear = year;
                    birthMonth = month;
                    birthDay = dayOfMonth;
                    birthTimestamp = timeInMillis;

                    birthdayEdit.setText(TimeUtil.formatDate(birthTimestamp, "-"));
                });

        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void reportRegisterResult() {
        loginHelper.save(phoneNumberCountryCode, phone, LoginApi.account().getToken());
    }

    private void submitRegister() {
        LoadingDialogUtil.show(this);

        RatingDetailLessonAdapter account = new RatingDetailLessonAdapter();
        account.phone = phone;
        account.countryCode = phoneNumberCountryCode;
        account.verifyCode = verificationCode;
        account.nickname = nicknameEdit.getText().toString().trim();
        account.password = passwordEdit.getText().toString();
        // 1 means male and 2 female; with neither selected the field keeps its initial value,
        // though the submit checks rule that case out.
        if (maleText.isSelected()) {
            account.gender = 1;
        } else if (femaleText.isSelected()) {
            account.gender = 2;
        }
        // Milliseconds to seconds by integer division, for example 86400000 becomes 86400, while
        // an unpicked -1 truncates to 0.
        account.birthday = (int) (birthTimestamp / 1000);
        LoginApi.service().register(account, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void registerListeners() {
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        countrySelector.setOnClickListener(this);
        findViewById(R.id.bnSubmit).setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        // The picker opens on focus as well as on click, so reaching the field by keyboard
        // navigation also shows it.
        birthdayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showBirthdayPicker();
                }
            }
        });

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("bytes: " + StringUtil.getByteLength(s.toString(), "GBK"));
                String nickname = s.toString();
                boolean changed = false;
                // 昵称按 GBK 编码截断到最大字节数
                while (StringUtil.getByteLength(nickname, "GBK") > MAX_NICKNAME_BYTES) {
                    changed = true;
                    // Drops one character per pass until the GBK byte length fits; nine two-byte
                    // Chinese characters give 18 bytes, and one pass leaves eight at 16.
                    nickname = nickname.substring(0, nickname.length() - 1);
                }
                if (changed) {
                    // setText fires afterTextChanged again, but the text now fits, so changed
                    // stays false and no further loop runs; the cursor is then put back at the
                    // end.
                    nicknameEdit.setText(nickname);
                    nicknameEdit.setSelection(nicknameEdit.getText().length());
                }
            }
        });
    }

    @Override
    protected boolean needLogin() {
        // Used before any account exists, so no login is required.
        return false;
    }

    /**
     * Limit counted in GBK-encoded bytes rather than characters, enforced by the nickname watcher.
     */
    private static final int MAX_NICKNAME_BYTES = 16;
}
