/*
 * Shows the signed-in account's avatar, nickname, phone, sign, gender, audio brief, birthday and
 * English name, with each row routing to its own editor. Rows read from the shared Account are
 * redrawn on every resume and after an editor returns RESULT_OK under the matching request code.
 * Birthday and English name come from the CustomerAccountProfile singleton instead: this activity
 * subscribes in registerListeners, unsubscribes in onDestroy, and redraws them in onProfileUpdate.
 * Avatar changes are handed to AvatarSetUtil, which reports back through the AvatarSetListener
 * callbacks.
 */
package com.obvalia.teacher.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.utils.AvatarSetUtil;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.CustomerSettingActivityStudentAccountInfoBinding;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

@Route(path = "/junior_setting/student/account/info", name = "学生端用户详情")
public class CustomerAccountInfoActivity extends BaseBindingActivity<RendaVelViewModel, CustomerSettingActivityStudentAccountInfoBinding>
        implements IAccountProfile.OnProfileUpdateListener, View.OnClickListener, AvatarSetUtil.AvatarSetListener {

    private Account account;
    private CustomerAccountProfile accountProfile;
    /**
     * The four request codes tell apart the editor results handled in onActivityResult.
     */
    private final int nickNameRequestCode = 1003;
    private final int introRequestCode = 1004;
    private final int genderRequestCode = 1005;
    private final int englishNameRequestCode = 1006;

    private AvatarSetUtil avatarSetUtil;

    private void updateGenderText() {
        // Gender 1 shows the male string, 2 shows the female string, and any other value shows the
        // unset string.
        if (account.getGender() == 1) {
            mBindingView.tvGender.setText(getString(R.string.gender_male));
        } else if (account.getGender() == 2) {
            mBindingView.tvGender.setText(getString(R.string.gender_female));
        } else {
            mBindingView.tvGender.setText(getString(R.string.gender_unset));
        }
    }

    private void refreshAccountInfo() {

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(account.getAvatar(), mBindingView.imgAvatar, R.drawable.default_avatar);

        mBindingView.tvNickname.setText(account.getName());
        // An unbound phone is shown in gray with its arrow hidden. A bound phone is shown masked
        // by PhoneNumberUtil, in the main text color.
        if (TextUtils.isEmpty(account.getPhone())) {
            mBindingView.tvPhone.setText(getString(R.string.phone_not_bound));
            mBindingView.tvPhone.setTextColor(getResources().getColor(R.color.text_color_gray));
            mBindingView.imgPhoneArrow.setVisibility(View.GONE);
        } else {
            mBindingView.tvPhone.setText(PhoneNumberUtil.Companion.getPhoneWithAsterisk(account.getPhone()));
            mBindingView.tvPhone.setTextColor(getResources().getColor(R.color.text_color_main));
            mBindingView.imgPhoneArrow.setVisibility(View.VISIBLE);
        }
        mBindingView.tvSign.setText(account.getSignOrDefault());

        updateGenderText();

        // The audio player is filled in only when a brief exists, and otherwise a placeholder
        // label replaces it.
        if (TextUtils.isEmpty(account.getAudioBrief())) {
            mBindingView.audioView.setVisibility(View.GONE);
            mBindingView.tvNoAudio.setVisibility(View.VISIBLE);
        } else {
            mBindingView.audioView.setVisibility(View.VISIBLE);
            mBindingView.tvNoAudio.setVisibility(View.GONE);
            mBindingView.audioView.setAudio(account.getAudioBrief(), account.getAudioLength());
        }
    }

    private void updateBirthdayText() {
        MemberInfo memberInfo = accountProfile;
        if (memberInfo == null) {
            return;
        }
        // The birthday is held in seconds and converted to milliseconds for formatting, so 1 000
        // 000 becomes 1 000 000 000. A value of 0 counts as unset and shows an empty label.
        long timeSeconds = memberInfo.getBirthday();
        if (timeSeconds != 0) {
            long timeMS = timeSeconds * 1000;
            mBindingView.tvBirthday.setText(TimeUtil.formatDate(timeMS, "-"));
        } else {
            mBindingView.tvBirthday.setText("");
        }
    }

    private void updateEnglishNameText() {
        mBindingView.tvEnglishName.setText(accountProfile.getEnglishName());
    }

    @Override
    protected boolean initData() {
        // Returns false when no profile instance is available, and the later methods that use
        // accountProfile depend on this check.
        account = AccountHelper.INSTANCE.getAccount();
        accountProfile = CustomerAccountProfile.getInstance();
        return accountProfile != null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_setting_activity_student_account_info;
    }

    @Override
    protected void initViews() {
        // The activity serves as both its host and its listener.
        avatarSetUtil = new AvatarSetUtil(this, this);
        avatarSetUtil.setAvatarView(mBindingView.vgAvatar);
        mBindingView.tvSignTip.setVisibility(View.GONE);
        updateBirthdayText();
        updateEnglishNameText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (englishNameRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Asks the profile to reload instead of setting the label here. The English name
                // label is updated in onProfileUpdate.
                CustomerAccountProfile.getInstance().requestProfile();
            }
        } else if (nickNameRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The nickname and sign are read back from account rather than from the result
                // Intent.
                String name = account.getName();
                mBindingView.tvNickname.setText(name);
            }
        } else if (introRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String intro = account.getSignOrDefault();
                mBindingView.tvSign.setText(intro);
                mBindingView.tvSignTip.setVisibility(View.GONE);
            }
        } else if (genderRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                updateGenderText();
            }
        } else if (avatarSetUtil == null || avatarSetUtil.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vgNickname) {
            ARouter.getInstance().build("/teacher_setting/setting/nick/name")
                    .withString("keyName", account.getName())
                    .navigation(CustomerAccountInfoActivity.this, nickNameRequestCode);
        } else if (v.getId() == R.id.vgPhone) {
            // The route depends on whether a phone is bound: binding a new number when none is
            // set, or going to the verification-code screen otherwise.
            if (TextUtils.isEmpty(account.getPhone())) {
                // Started without a request code; the phone label is refreshed by
                // refreshAccountInfo in onResume.
                ARouter.getInstance().build("/teacher_setting/setting/phonenumber").navigation();
            } else {
                ARouter.getInstance().build("/teacher_setting/phonenumber/vcode").navigation();
            }
        } else if (v.getId() == R.id.vgPassword) {
            ARouter.getInstance().build("/teacher_setting/setting/password").navigation();
        } else if (v.getId() == R.id.vgIntro) {
            ARouter.getInstance().build("/teacher_setting/setting/text/intro")
                    .navigation(CustomerAccountInfoActivity.this, introRequestCode);
        } else if (v.getId() == R.id.vgGender) {
            ARouter.getInstance().build("/teacher_setting/setting/gender")
                    .withInt("keyGender", account.getGender())
                    .navigation(CustomerAccountInfoActivity.this, genderRequestCode);
        } else if (v.getId() == R.id.vgAudioRecord) {
            ARouter.getInstance()
                    .build("/teacher_setting/setting/audio/record")
                    .withBoolean("auto_radio", false)
                    .navigation();
        } else if (R.id.vgCustomTags == v.getId()) {
            ARouter.getInstance()
                    .build("/junior_setting/setting/custom/tags")
                    .navigation();
        } else if (R.id.vgEnglishName == v.getId()) {
            ARouter.getInstance().build("/teacher_setting/setting/english/name")
                    .withString("keyName", account.getEnglishName())
                    .navigation(CustomerAccountInfoActivity.this, englishNameRequestCode);
        } else if (R.id.vgBirthday == v.getId()) {
            // The birthday is changed through ModifyBirthdayUtil, which opens from this activity
            // instead of through a route.
            ModifyBirthdayUtil.show(CustomerAccountInfoActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in registerListeners, and both are guarded for a missing profile.
        if (accountProfile != null) {
            accountProfile.removeListener(this);
        }
    }

    @Override
    public void onProfileUpdate() {
        updateBirthdayText();
        updateEnglishNameText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the Account-backed rows on each resume, which picks up changes from screens
        // started without a request code.
        refreshAccountInfo();
    }

    @Override
    public void onSelectAvatar() {

    }

    @Override
    public void onSetAvatarFinished(boolean success, String errMsg) {
        // On failure the error message is shown as a short toast. On success the selected bitmap
        // is cropped to a circle and shown right away, if the helper still has one.
        if (!success) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
        } else if (avatarSetUtil != null) {
            Bitmap bitmap = avatarSetUtil.getSelectedImage();
            if (bitmap != null) {
                mBindingView.imgAvatar.setImageBitmap(BitmapUtil.getCircleBitmap(bitmap, false));
            }
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.vgGender.setOnClickListener(this);
        mBindingView.vgIntro.setOnClickListener(this);
        mBindingView.vgEnglishName.setOnClickListener(this);
        mBindingView.vgAudioRecord.setOnClickListener(this);
        mBindingView.vgPassword.setOnClickListener(this);
        mBindingView.vgNickname.setOnClickListener(this);
        mBindingView.vgPhone.setOnClickListener(this);
        mBindingView.vgCustomTags.setOnClickListener(this);
        mBindingView.vgBirthday.setOnClickListener(this);
        if (null != accountProfile) {
            accountProfile.addListener(this);
        }
    }
}
