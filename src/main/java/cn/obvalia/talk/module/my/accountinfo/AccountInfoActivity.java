/*
 * Shows the current account's avatar, nickname, phone number, gender, sign and voice recording,
 * and opens an edit screen for each row. getViews binds the widgets. initViews then attaches the
 * avatar picker, hides the role-specific rows and fills the fields through refreshInfo, and
 * registerListeners routes row clicks to onClick. The account fetched in initData is the single
 * source for every refresh: refreshInfo runs again on each resume, and onActivityResult re-reads
 * single fields from it after an edit returns OK. Customer and servicer subclasses extend each of
 * these steps and reveal their own rows, and open picks between them by role.
 */
package cn.obvalia.talk.module.my.accountinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.module.account.Account;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.util.image.BitmapUtils;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyGenderActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyNickNameActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyPasswordActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyPhoneNumberActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyRecordingActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifySignActivity;
import cn.obvalia.talk.utils.avatar.AvatarPicker;
import cn.obvalia.talk.utils.voice.VoicePlayView;

import org.jetbrains.annotations.Nullable;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, AvatarPicker.AvatarPickerCallback {
    protected Account account;
    private AvatarPicker avatarPicker;
    protected PictureView avatar;
    protected TextView phoneNumber;
    protected TextView nickname;
    protected TextView gender;
    protected TextView sign;
    protected TextView recordIncomplete;
    protected TextView signIncomplete;
    protected VoicePlayView voicePlay;
    protected View englishNameGroup;
    protected ViewGroup birthdayGroup;
    protected View tagsGroup;
    protected View markGroup;
    protected View countryGroup;
    protected View autoResponseRecordingGroup;
    private View accountGroup;
    /**
     * Request codes must stay distinct from each other and from any code the avatar picker uses,
     * because onActivityResult routes by code and hands unmatched ones to the picker; the English
     * name and country codes are protected so the subclasses can handle their own results.
     */
    protected final int englishNameRequestCode = 1006;
    protected final int countryRequestCode = 1007;
    private final int nicknameRequestCode = 1003;
    private final int signRequestCode = 1004;
    private final int genderRequestCode = 1005;

    /**
     * Picks the concrete screen by role: a servicer gets ServicerAccountInfoActivity and everyone
     * else gets CustomerAccountInfoActivity, so this base class is not started from here.
     */
    public static void open(Context context) {
        if (AppConfig.isServicer()) {
            ServicerAccountInfoActivity.open3(context);
        } else {
            CustomerAccountInfoActivity.open2(context);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ac_account_info;
    }

    @Override
    protected boolean initData() {
        // Every later refresh reads from this same object, so the screen shows whatever that
        // object holds at the time of each refresh.
        account = AppInstances.getAccount();
        return true;
    }

    @Override
    protected void getViews() {
        avatar = (PictureView) findViewById(R.id.pvAvatar);
        nickname = (TextView) findViewById(R.id.tvNickname);
        phoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        gender = (TextView) findViewById(R.id.tvGender);
        sign = (TextView) findViewById(R.id.tvSign);
        signIncomplete = (TextView) findViewById(R.id.tvSignIncomplete);
        recordIncomplete = (TextView) findViewById(R.id.tvRecordIncomplete);
        voicePlay = (VoicePlayView) findViewById(R.id.viewVoicePlay);
        englishNameGroup = findViewById(R.id.vgEnglishName);
        birthdayGroup = (ViewGroup) findViewById(R.id.vgBirthday);
        tagsGroup = findViewById(R.id.vgTags);
        markGroup = findViewById(R.id.vgMark);
        countryGroup = findViewById(R.id.vgCountry);
        autoResponseRecordingGroup = findViewById(R.id.vgAutoResponseRecording);
        accountGroup = findViewById(R.id.vgAccount);
    }

    @Override
    protected void initViews() {
        // This activity is passed as the callback, so picked images come back through
        // onAvatarReady and onPickCancelled.
        avatarPicker = new AvatarPicker(this, this);
        avatarPicker.attach(findViewById(R.id.vgAvatar));

        // Role-specific rows start hidden; each subclass calls this method first and then turns
        // its own rows back on.
        tagsGroup.setVisibility(View.GONE);
        markGroup.setVisibility(View.GONE);
        countryGroup.setVisibility(View.GONE);
        autoResponseRecordingGroup.setVisibility(View.GONE);
        signIncomplete.setVisibility(View.GONE);
        refreshInfo();

        // Servicers never see the English name row and do see the account row; customers do not
        // see the account row.
        if (AppConfig.isServicer()) {
            englishNameGroup.setVisibility(View.GONE);
            accountGroup.setVisibility(View.VISIBLE);
        } else {
            accountGroup.setVisibility(View.GONE);
        }
    }

    protected void refreshInfo() {
        avatar.setData(account.getAvatar());
        nickname.setText(account.getNickname());

        // Without a phone number, the row becomes a red bind prompt and the password row is
        // hidden. With a number, the row shows it in the normal text color and the password row
        // returns.
        if (TextUtils.isEmpty(account.getPhoneNumber())) {
            phoneNumber.setText(getString(R.string.bind_phone_number_title));
            phoneNumber.setTextColor(getResources().getColor(R.color.main_red));
            findViewById(R.id.vgPassword).setVisibility(View.GONE);
        } else {
            phoneNumber.setText(account.getPhoneNumber());
            phoneNumber.setTextColor(getResources().getColor(R.color.text_color_92));
            findViewById(R.id.vgPassword).setVisibility(View.VISIBLE);
        }
        sign.setText(account.getSign());
        refreshGender();

        // An empty audio URL shows the incomplete marker instead of the player; otherwise the
        // player is loaded with the URL and the stored duration.
        if (TextUtils.isEmpty(account.getAudioUrl())) {
            voicePlay.setVisibility(View.GONE);
            recordIncomplete.setVisibility(View.VISIBLE);
        } else {
            voicePlay.setVisibility(View.VISIBLE);
            recordIncomplete.setVisibility(View.GONE);
            voicePlay.setVoice(account.getAudioUrl(), account.getAudioDuration());
        }
    }

    private void refreshGender() {
        // 1 is male, 2 is female, anything else is unknown
        if (account.getGender() == 1) {
            gender.setText(getString(R.string.gender_male));
        } else if (account.getGender() == 2) {
            gender.setText(getString(R.string.gender_female));
        } else {
            gender.setText(getString(R.string.gender_unknown));
        }
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.vgNickname).setOnClickListener(this);
        findViewById(R.id.vgPhoneNumber).setOnClickListener(this);
        findViewById(R.id.vgGender).setOnClickListener(this);
        findViewById(R.id.tvModifyPassword).setOnClickListener(this);
        findViewById(R.id.vgSign).setOnClickListener(this);
        findViewById(R.id.vgRecording).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading everything here is how phone number and recording edits reach the screen,
        // because those results have no branch of their own in onActivityResult.
        refreshInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vgNickname) {
            // Nickname, sign and gender edits carry request codes so that onActivityResult can
            // refresh just that field; the phone edit is launched with 0 and the recording edit
            // with no code.
            ModifyNickNameActivity.open(this, account.getNickname(), nicknameRequestCode);

        } else if (id == R.id.vgPhoneNumber) {
            ModifyPhoneNumberActivity.launch(this, account.getPhoneNumber(), 0);

        } else if (id == R.id.tvModifyPassword) {
            ModifyPasswordActivity.open(this);

        } else if (id == R.id.vgSign) {
            ModifySignActivity.open(this, signRequestCode);

        } else if (id == R.id.vgGender) {
            ModifyGenderActivity.open(this, account.getGender(), genderRequestCode);

        } else if (id == R.id.vgRecording) {
            ModifyRecordingActivity.launch(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        // When LoadingDialog.dismiss reports true, the press is spent on the dialog and the screen
        // stays open.
        if (LoadingDialog.dismiss(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each OK result reads the new value back from the account object, not from data, so the
        // edit screen must update that object before it finishes. For example, genderRequestCode
        // with RESULT_OK and gender 2 in the account shows the female label.
        if (nicknameRequestCode == requestCode) {
            if (RESULT_OK == resultCode) {
                String name = account.getNickname();
                nickname.setText(name);
            }
        } else if (signRequestCode == requestCode) {
            if (RESULT_OK == resultCode) {
                String sign = account.getSign();
                this.sign.setText(sign);
                // A saved sign also clears the incomplete marker that the servicer subclass may
                // have shown.
                this.signIncomplete.setVisibility(View.GONE);
            }
        } else if (genderRequestCode == requestCode) {
            if (RESULT_OK == resultCode) {
                refreshGender();
            }
        } else {
            // the default handling only runs when the picker is missing or reports true
            if (null != avatarPicker) {
                if (!avatarPicker.handleActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAvatarReady(boolean succeeded, @Nullable String path) {
        if (null == avatarPicker) {
            return;
        }

        // Neither succeeded nor path is read: whatever bitmap the picker holds is drawn as a round
        // image, and a null bitmap leaves the previous avatar in place.
        Bitmap bitmap = avatarPicker.getAvatarBitmap();
        if (null != bitmap) {
            avatar.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap, true));
        }
    }

    @Override
    public void onPickCancelled() {

    }
}
