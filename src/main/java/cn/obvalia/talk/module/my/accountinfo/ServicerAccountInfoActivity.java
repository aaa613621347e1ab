/*
 * Servicer version of the account screen. It adds tags, title mark, country, auto-response
 * recording and salary account rows, plus a commit button that submits the profile once it is
 * complete. refreshTeachingStatus redraws the mark, country, recording and commit rows from the
 * servicer profile, and it runs again on every profile update. The salary row reloads on every
 * resume through WalletLoader. The commit click checks sign, audio, country and teaching
 * certification, in that order, before AccountSubmitter is called.
 */
package cn.obvalia.talk.module.my.accountinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.my.accountinfo.operation.AccountSubmitter;
import cn.obvalia.talk.module.my.accountsettings.ModifyCountryActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyRecordingActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyServicerTagsActivity;
import cn.obvalia.talk.module.my.accountsettings.ModifyTitleActivity;
import cn.obvalia.talk.module.my.model.SalaryAccount;
import cn.obvalia.talk.module.my.model.TaskItem;
import cn.obvalia.talk.module.my.model.TaskStatus;
import cn.obvalia.talk.module.my.operation.ProfileUpdater;
import cn.obvalia.talk.module.my.wallet.operation.WalletLoader;
import cn.obvalia.talk.module.my.wallet.salary.AccountSettingActivity;
import cn.obvalia.talk.module.profile.model.ProfileStatus;
import cn.obvalia.talk.module.profile.model.ServicerProfile;
import cn.obvalia.talk.module.profile.model.UserProfile;
import cn.obvalia.talk.module.settings.country.model.Country;
import cn.obvalia.talk.utils.share.ShareLink;
import cn.obvalia.talk.utils.voice.VoicePlayView;
import cn.obvalia.talk.utils.web.WebViewActivity;

import java.util.ArrayList;

public class ServicerAccountInfoActivity extends AccountInfoActivity implements UserProfile.ProfileListener {
    private ServicerProfile servicer;
    private TextView mark;
    private TextView markIncomplete;
    private TextView autoResponseIncomplete;
    private VoicePlayView autoResponseVoice;
    private TextView country;
    private TextView countryIncomplete;
    private TextView accountText;
    private TextView salary;
    /**
     * Last salary account delivered by WalletLoader; it stays null until a load succeeds and is
     * handed as is to the account setting screen.
     */
    private SalaryAccount salaryAccount;
    private Button editAccountButton;
    private Button commitButton;
    /**
     * Set to true once any task list comes back non-empty, whatever the statuses. Until then the
     * commit is refused, and a later failed load does not reset it.
     */
    private boolean teachingCertified = false;

    public static void open3(Context context) {
        Intent intent = new Intent(context, ServicerAccountInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        // The servicer profile is checked before the base fetches the account, so a missing
        // profile fails initData and the rest of the class can use servicer directly.
        servicer = AppInstances.getServicerProfile();
        if (servicer == null) {
            return false;
        }

        return super.initData();
    }

    @Override
    protected void getViews() {
        super.getViews();
        autoResponseIncomplete = (TextView) findViewById(R.id.tvAutoResponseIncomplete);
        markIncomplete = (TextView) findViewById(R.id.tvMarkIncomplete);
        mark = (TextView) findViewById(R.id.tvMark);
        autoResponseVoice = (VoicePlayView) findViewById(R.id.autoResponseVoicePlay);
        countryIncomplete = (TextView) findViewById(R.id.tvCountryIncomplete);
        country = (TextView) findViewById(R.id.tvCountry);
        accountText = (TextView) findViewById(R.id.tvAccount);
        salary = (TextView) findViewById(R.id.tvSalary);
        editAccountButton = (Button) findViewById(R.id.btnEditAccount);
        commitButton = (Button) findViewById(R.id.btnCommit);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tagsGroup.setVisibility(View.VISIBLE);
        markGroup.setVisibility(View.VISIBLE);
        countryGroup.setVisibility(View.VISIBLE);
        autoResponseRecordingGroup.setVisibility(View.VISIBLE);
        refreshTeachingStatus();
    }

    private void refreshTeachingStatus() {
        ProfileUpdater.loadRecordTasks(new ProfileUpdater.TaskLoadCallback() {
            @Override
            public void onTaskListLoaded(@NonNull ArrayList<TaskItem> list) {
                // No tasks means no certification: the mark is cleared and the incomplete marker
                // is shown.
                if (list.isEmpty()) {
                    markIncomplete.setVisibility(View.VISIBLE);
                    mark.setText("");
                } else {
                    teachingCertified = true;
                    // one approved task wins, otherwise a failed one, otherwise pending
                    TaskStatus status = TaskStatus.PADDING;
                    // Example: statuses FAILED, PADDING, SUCCESS end as SUCCESS at the third item;
                    // FAILED, PADDING end as FAILED; PADDING alone stays PADDING.
                    for (TaskItem item : list) {
                        if (item.getStatus() == TaskStatus.SUCCESS) {
                            status = item.getStatus();
                            break;
                        }

                        if (item.getStatus() == TaskStatus.FAILED && status != TaskStatus.SUCCESS) {
                            status = item.getStatus();
                        }
                    }
                    switch (status) {
                        case PADDING:
                            mark.setText(R.string.record_task_status_check_pending);
                            markIncomplete.setVisibility(View.GONE);
                            break;
                        case SUCCESS:
                            mark.setText(R.string.record_task_status_approved);
                            markIncomplete.setVisibility(View.GONE);
                            break;
                        case FAILED:
                            mark.setText(R.string.record_task_status_unapproved);
                            markIncomplete.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTaskListFailed(String errorMsg) {
                // A failed load is shown the same way as an empty list, and teachingCertified is
                // left unchanged.
                markIncomplete.setVisibility(View.VISIBLE);
                mark.setText("");
            }
        });

        // The country row is reset to incomplete first, and it is cleared only when a matching
        // country has a non-empty name in the device language.
        countryIncomplete.setVisibility(View.VISIBLE);
        country.setText("");

        if (!TextUtils.isEmpty(servicer.getCountryCode())) {
            // only the first country with a matching code is used
            for (Country item : AppInstances.getCountryManager().getCountries()) {
                if (item.getCode().equals(servicer.getCountryCode())) {
                    String countryText;
                    // Chinese locales show the Chinese name; all other locales show the English
                    // name.
                    if (DeviceUtil.isChineseLocale()) {
                        countryText = item.getChineseName();
                    } else {
                        countryText = item.getEnglishName();
                    }
                    if (!TextUtils.isEmpty(countryText)) {
                        countryIncomplete.setVisibility(View.GONE);
                        country.setText(countryText);
                    }
                    break;
                }
            }
        }
        ServicerProfile.RecordInfo recordInfo = servicer.getAutoResponseRecord();
        // The recording counts only when it is present and valid; otherwise the incomplete marker
        // replaces the player.
        if (recordInfo != null && recordInfo.isValid()) {
            autoResponseVoice.setVisibility(View.VISIBLE);
            autoResponseIncomplete.setVisibility(View.GONE);
            autoResponseVoice.setVoice(recordInfo.getUrl(), recordInfo.getDuration());
        } else {
            autoResponseVoice.setVisibility(View.GONE);
            autoResponseIncomplete.setVisibility(View.VISIBLE);
        }

        // The commit button is hidden once the audit status is kAuditThrough and shown for every
        // other status.
        if (servicer.getAuditStatus() == ProfileStatus.kAuditThrough) {
            commitButton.setVisibility(View.GONE);
        } else {
            commitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume already reloads the base fields through refreshInfo; the salary account
        // is fetched on top of that on every resume.
        refreshSalaryAccount();
    }

    @Override
    protected void refreshInfo() {
        super.refreshInfo();
        // When the raw sign is empty, the displayed sign is set to that empty value and the
        // incomplete marker is shown, whatever getSign gave in the base refresh.
        if (TextUtils.isEmpty(account.getRawSign())) {
            sign.setText(account.getRawSign());
            signIncomplete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.vgTags == id) {
            ModifyServicerTagsActivity.launch(this);

        } else if (R.id.vgMark == id) {
            // A missing title is passed as an empty string.
            ModifyTitleActivity.start(this, servicer.getTitle() == null ? "" : servicer.getTitle().getName());

        } else if (R.id.vgCountry == id) {
            // The chosen country comes back through onActivityResult under countryRequestCode.
            ModifyCountryActivity.start(this, countryRequestCode, servicer.getCountryCode(), servicer.getRegionCode());

        } else if (R.id.vgAutoResponseRecording == id) {
            ModifyRecordingActivity.launch(this, true);

        } else if (R.id.btnEditAccount == id) {
            AccountSettingActivity.open(this, salaryAccount);

        } else if (R.id.tvSalary == id) {
            WebViewActivity.open(this, ShareLink.kKnowAboutSalary.getUrl());

        } else if (R.id.btnCommit == id) {
            // The checks stop at the first gap and show its own toast. For example, with sign and
            // audio set but no country code, only the nationality message shows and nothing is
            // submitted.
            if (TextUtils.isEmpty(account.getRawSign())) {
                ToastUtil.show(R.string.account_input_sign);
                return;
            }

            if (TextUtils.isEmpty(account.getAudioUrl())) {
                ToastUtil.show(R.string.account_input_audio);
                return;
            }

            if (TextUtils.isEmpty(servicer.getCountryCode())) {
                ToastUtil.show(R.string.account_input_nationality);
                return;
            }

            if (!teachingCertified) {
                ToastUtil.show(R.string.account_input_teaching_certification);
                return;
            }

            submitAccount();
        } else {
            super.onClick(v);
        }
    }

    private void submitAccount() {
        // The outcome is reported only as a toast: a fixed message on success, or the callback's
        // error text on failure.
        AccountSubmitter.INSTANCE.submit(new AccountSubmitter.AccountSubmitCallback() {
            @Override
            public void onSubmitSuccess() {
                ToastUtil.show(R.string.account_input_finish);
            }

            @Override
            public void onSubmitFailed(String errorMsg) {
                ToastUtil.show(errorMsg);
            }
        });
    }

    public void refreshSalaryAccount() {
        WalletLoader.loadBalance(new WalletLoader.WalletLoadCallback() {
            @Override
            public void onLoaded(double balance, SalaryAccount salaryAccount) {
                // The role is checked again inside the callback; for a non-servicer the result is
                // dropped and the row keeps its current text.
                if (AppConfig.isServicer()) {
                    ServicerAccountInfoActivity.this.salaryAccount = salaryAccount;
                    // An account with a non-empty number shows its display text and a change
                    // button; a null account or a blank number shows the add prompt instead.
                    if (ServicerAccountInfoActivity.this.salaryAccount != null
                            && !TextUtils.isEmpty(ServicerAccountInfoActivity.this.salaryAccount.getAccountNumber())) {
                        accountText.setText(ServicerAccountInfoActivity.this.salaryAccount.getDisplayText());
                        editAccountButton.setText(getString(R.string.change));
                    } else {
                        accountText.setText(getString(R.string.my_wallet_add_salary_account_prompt));
                        editAccountButton.setText(getString(R.string.my_wallet_add_salary_account));
                    }
                }
            }

            @Override
            public void onLoadFailed(String error) {

            }
        });

    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        autoResponseRecordingGroup.setOnClickListener(this);
        tagsGroup.setOnClickListener(this);
        markGroup.setOnClickListener(this);
        countryGroup.setOnClickListener(this);
        // Registered here and removed in onDestroy. Every profile update reruns
        // refreshTeachingStatus, which also reloads the task list.
        servicer.addListener(this);
        salary.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        editAccountButton.setOnClickListener(this);
    }

    @Override
    public void onProfileUpdate() {
        refreshTeachingStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != servicer) {
            servicer.removeListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countryRequestCode) {
            // An OK country result asks the servicer profile to refresh rather than setting the
            // country text here.
            if (Activity.RESULT_OK == resultCode && null != servicer) {
                servicer.refresh();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
