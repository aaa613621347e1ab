/*
 * Builds the settings screen. LiveData from a SettingViewModel decides which rows appear, and
 * boolean switches are read from and written back to shared preferences. initObserver stores the
 * view model and binding that initData, onResume and every listener then use, so it must run
 * before them. onCreate loads the inviter asynchronously and fills its row in a callback. A
 * servicer without an inviter can pick one, and the result comes back through onActivityResult
 * under request code 1000. Taps on the nav bar's right text count toward showing build and device
 * details, and clicks on the other rows are dispatched by view id in onClick.
 */
package cn.obvalia.talk.module.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.classroom.ClassroomHelper;
import cn.obvalia.talk.module.settings.inviter.InviterHelper;
import cn.obvalia.talk.module.settings.inviter.SetInviterActivity;
import cn.obvalia.talk.module.settings.translation.TranslationLanguageSettingActivity;
import cn.obvalia.talk.module.settings.universal.UniversalActivity;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.dialog.EyeProtectionDlg;
import com.obvalia.talk.baseui.dialog.ParentCheckDlg;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.common.ClipboardUtil;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.RatingDetailLessonAdapter;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import modules.talk.app.IdRes;
import modules.talk.app.LayoutRes;
import modules.talk.app.StringRes;
import modules.talk.app.databinding.SettingBinding;

import modules.talk.app.member.navigation.CourseNavigator;

import core.common.account.AccountManagerProvider;
import core.common.member.MemberInfo;
import core.common.event.ClassRoomLogger;
import core.common.event.JsonResult;
import core.common.ui.base.activity.BaseActivity;
import core.common.ui.base.web.UrlOpener;
import core.common.ui.base.web.WebUrlType;

public class SettingActivity extends BaseActivity<SettingViewModel, SettingBinding> implements View.OnClickListener, EventListener {

    /**
     * Counts taps on the nav bar's right text. It is never reset, so once the threshold is reached
     * every later tap reruns the resource test and rebuilds the debug text.
     */
    private int clickCount;
    private SettingViewModel viewModel;
    private SettingBinding binding;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Logs the logout event and calls viewModel.logout only when the dialog reports confirmation.
     * A cancel does nothing.
     */
    private void confirmLogout() {
        AlertDialogUtil.showConfirm(
                getString(StringRes.alert_msg_confirm_logout),
                this,
                confirmed -> {
                    if (confirmed) {
                        ClassRoomLogger.logEvent("logout", new JsonResult());
                        viewModel.logout();
                    }
                });
    }


    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_setting;
    }

    @Override
    protected boolean initData() {
        // Uses viewModel, which is assigned in initObserver, so it would be null if this ran
        // first.
        viewModel.loadSettings();
        return true;
    }

    @Override
    public void initObserver() {
        viewModel = getMViewModel();
        binding = getMBindingView();
        // Applies only to servicers with a non-null value. This observer only ever shows the row
        // and never hides it; true selects the video label and false the voice label.
        getMViewModel().getDefaultCallIsVideo().observe(this, option -> {
            if (BaseApp.isServicer() && option != null) {
                binding.vgReceiveCallMode.setVisibility(View.VISIBLE);
                if (option) {
                    binding.tvDefaultReceiveCallMode.setText(getString(StringRes.setting_activity_video_call));
                } else {
                    binding.tvDefaultReceiveCallMode.setText(getString(StringRes.setting_activity_voice_call));
                }
            }
        });

        getMViewModel().getClassroomVideoOptionVisible().observe(this, open -> {
            // A null value counts as false and hides the row. The checkbox reads
            // "class_room_video_default_open" with default true, matching the default its click
            // listener uses.
            if (null != open && open) {
                binding.vgClassroomVideoDefaultOpen.setVisibility(View.VISIBLE);
                binding.cbClassroomVideoDefaultOpen.setChecked(AppInstances.getPreferences().getBoolean(
                        "class_room_video_default_open", true));
            } else {
                binding.vgClassroomVideoDefaultOpen.setVisibility(View.GONE);
            }
        });

        getMViewModel().getEntryAllowed().observe(this, allow -> {
            // A null value is treated the same as false, and the row is hidden.
            if (null != allow && allow) {
                binding.vgAllowedEntry.setVisibility(View.VISIBLE);
            } else {
                binding.vgAllowedEntry.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initViews() {
        binding.tvVersion.setText(RatingDetailLessonAdapter.getVersionName(BaseApp.getApplication()));
        // The parent-check row shows only in the junior app and only when the user is not a
        // parent. In every other case it keeps its layout visibility.
        if (BaseApp.isJuniorApp() && !BaseApp.isParent()) {
            findViewById(IdRes.vgParentCheck).setVisibility(View.VISIBLE);
        }

        if (BaseApp.isJuniorApp()) {
            binding.vgJuniorSetting.setVisibility(View.VISIBLE);
            binding.vgUniversalService.setVisibility(View.VISIBLE);
            binding.tvAdManagement.setVisibility(View.VISIBLE);
            binding.dividerAdManagement.setVisibility(View.VISIBLE);
        } else {
            binding.tvAdManagement.setVisibility(View.GONE);
            binding.dividerAdManagement.setVisibility(View.GONE);
        }

        // The universal-service row can be shown by both the junior and the servicer branch. Only
        // the servicer branch replaces its label.
        if (BaseApp.isServicer()) {
            binding.vgUniversalService.setVisibility(View.VISIBLE);
            binding.tvUniversalService.setText(getString(StringRes.business_universal_service));
        }

        binding.tvAdManagement.setVisibility(BaseApp.isJuniorApp() ? View.VISIBLE : View.GONE);
        binding.tvAdManagement.setText("广告管理");
        binding.dividerAdManagement.setVisibility(BaseApp.isJuniorApp() ? View.VISIBLE : View.GONE);

        // The defaults here are true for vibrate, Firebase and parent check, and false for eye
        // protection. The click listeners read the same keys with the same defaults, so the boxes
        // and the toggles agree before any value is stored.
        binding.cbVibrate.setChecked(AppInstances.getPreferences().getBoolean("vibrate_settings", true));
        binding.cbFirebase.setChecked(AppInstances.getPreferences().getBoolean("open_fire_base", true));
        binding.cbParentCheck.setChecked(AppInstances.getPreferences().getBoolean("open_parent_check", true));
        binding.cbEyeProtection.setChecked(AppInstances.getPreferences().getBoolean("open_eye_protection", false));

        if (BaseServerHelper.getInstance().isProduction()) {
            // A label of only spaces keeps the right text as a tap target with nothing visible.
            binding.navBar.setRightText("      ");
        } else {
            binding.navBar.setRightText("测试按钮");
        }

        // The debug info shows after 15 taps in production, after one tap otherwise
        binding.navBar.setOnRightTextClick(v -> {
            // For example, in production taps 1 to 14 do nothing and tap 15 shows the info.
            // Elsewhere the first tap does.
            ++clickCount;
            int maxCount = BaseServerHelper.getInstance().isProduction() ? 15 : 1;
            if (clickCount >= maxCount) {
                ClassRoomLogger.logEvent("TestResourceOccurred", null);
                new ClassroomHelper().startResourceTest(this);
                StringBuilder versionInfo = new StringBuilder()
                        .append("UserId:" + AccountManagerProvider.getAccount().getUserId())
                        .append(System.lineSeparator())
                        .append("DeviceId:" + AndroidVersion.getDeviceId(getActivity()))
                        .append(System.lineSeparator())
                        .append("Channel:" + ChannelManager.getInstance().getChannel())
                        .append(System.lineSeparator())
                        .append("GitSHA:" + getResources().getString(StringRes.GIT_SHA))
                        .append(System.lineSeparator())
                        .append("buildTime:" + getResources().getString(StringRes.BUILD_TIME))
                        .append(System.lineSeparator())
                        .append("gitBranch:" + getResources().getString(StringRes.GIT_BRANCH))
                        .append(System.lineSeparator());
                binding.tvDebugInfo.setText(versionInfo.toString());
                // Long press copies the debug text to the clipboard. Returning false leaves the
                // long click unconsumed.
                binding.tvDebugInfo.setOnLongClickListener(v1 -> {
                    ClipboardUtil.copy(getActivity(), binding.tvDebugInfo.getText());
                    return false;
                });
            }
        });

        // The Firebase messaging row stays visible only for a servicer whose app channel is
        // exactly "googleplay". Otherwise it is hidden.
        if (!BaseApp.isServicer()
                || !"googleplay".equals(AppInstances.getAppConfig().getChannel())) {
            findViewById(IdRes.rl_firebase_cloud_messaging).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the one passed to SetInviterActivity.start in onCreate. A null
        // member_info extra leaves the inviter row unchanged.
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            MemberInfo memberInfo = (MemberInfo) data.getSerializableExtra("member_info");
            if (memberInfo != null) {
                binding.tvInviter.setText(memberInfo.getDisplayName());
                // After a pick, tapping the row opens that member's profile, as it does for an
                // inviter loaded in onCreate.
                binding.tvInviter.setOnClickListener(view -> CourseNavigator.openMemberProfile(SettingActivity.this, memberInfo));
            }
        }
    }

    @AutoClick
    @Override
    public void onClick(View view) {
        ClickTracker.track(view);
        // Dispatches on the clicked view's id. An id matching no branch is only tracked.
        int id = view.getId();
        if (IdRes.tvGiveALike == id) {
            AndroidVersion.openMarket(this);
        } else if (IdRes.vgUpdate == id) {
            viewModel.checkUpdate(this);
        } else if (IdRes.bnLogout == id) {
            confirmLogout();
        } else if (IdRes.vgDefaultReceiveCallMode == id) {
            viewModel.chooseDefaultCallMode(this);
        } else if (IdRes.vgTranslateLanguage == id) {
            TranslationLanguageSettingActivity.launch(this, null);
        } else if (IdRes.text_business_cooperation == id) {
            //商务合作
            UrlOpener.Companion.openUrl(this, WebUrlType.kBusinessCooperation.value(), new JsonResult());
        } else if (IdRes.text_user_agreement == id) {
            //用户协议
            UrlOpener.Companion.openUrl(this, WebUrlType.kUserAgreement.value(), new JsonResult());
        } else if (IdRes.text_clean_message_cache == id) {
            //清除消息本地缓存
            BaseDialog.Builder builder = new BaseDialog.Builder(this);
            builder.setMessage(getString(StringRes.clean_message_cache_tip));
            // Only a kConfirm result clears the chat cache and shows the success toast. Any other
            // action leaves the cache as it is.
            builder.setResultListener(result -> {
                if (result == BaseDialog.Action.kConfirm) {
                    AppInstances.getChatManager().clearCache(60);
                    ToastUtil.show(StringRes.clean_message_cache_success);
                }
            });
            builder.show();
        } else if (IdRes.text_privacy == id) {
            // Servicers get the kUserPrivacy page and everyone else the kUserPrivacyList page.
            if (BaseApp.isServicer()) {
                UrlOpener.Companion.openUrl(this, WebUrlType.kUserPrivacy.value(), new JsonResult());
            } else {
                UrlOpener.Companion.openUrl(this, WebUrlType.kUserPrivacyList.value(), new JsonResult());
            }
        } else if (IdRes.text_write_off == id) {
            UrlOpener.Companion.openRoute(this, "/settings/account/cancel", new JsonResult());
        } else if (IdRes.vgUniversal == id) {
            UniversalActivity.openUniversalPage();
        } else if (IdRes.tvNotification == id) {
            UrlOpener.Companion.openRoute(this, WebUrlType.kNotificationSwith.value(), new JsonResult());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per creation, after super.onCreate. The callback writes to binding, so binding
        // must be set by the time the result arrives.
        InviterHelper.loadInviter(new InviterHelper.Callback() {
            @Override
            public void onSuccess(MemberInfo inviterInfo) {
                // Without an inviter, servicers see a tip and can open SetInviterActivity with
                // request code 1000. Other users get a "none" label with no click action and no
                // compound drawables.
                if (inviterInfo == null) {
                    if (BaseApp.isServicer()) {
                        binding.tvInviter.setText(getString(StringRes.setting_activity_invitation_tip));
                        binding.tvInviter.setOnClickListener(view -> SetInviterActivity.start(SettingActivity.this, 1000));
                    } else {
                        binding.tvInviter.setText(getString(StringRes.none));
                        binding.tvInviter.setOnClickListener(null);
                        binding.tvInviter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    binding.tvInviter.setText(inviterInfo.getDisplayName());
                    binding.tvInviter.setOnClickListener(view -> CourseNavigator.openMemberProfile(SettingActivity.this, inviterInfo));
                }
            }

            // A failed load leaves the inviter row as the layout and earlier code left it.
            @Override
            public void onFailure(String error) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The language label is re-read on every resume, so it follows any change made while
        // another screen was in front. With no language it is cleared to empty text.
        if (AppInstances.getTranslationLanguage() != null) {
            binding.tvTranslateLanguage.setText(AppInstances.getTranslationLanguage().getName());
        } else {
            binding.tvTranslateLanguage.setText("");
        }

        viewModel.refresh();
        ClassroomHelper.onActivityResumed(this);
    }

    @Override
    protected void registerListeners() {
        // Each toggle reads the stored value with the same default as initViews and writes its
        // opposite with apply. It then sets the checkbox from that new value rather than relying
        // on the view's own state.
        binding.cbVibrate.setOnClickListener(view -> {
            if (AppInstances.getPreferences().getBoolean("vibrate_settings", true)) {
                AppInstances.getPreferences().edit().putBoolean("vibrate_settings", false)
                        .apply();
                binding.cbVibrate.setChecked(false);
            } else {
                AppInstances.getPreferences().edit().putBoolean("vibrate_settings", true)
                        .apply();
                binding.cbVibrate.setChecked(true);
            }
        });

        // A choice of 0 from the parent-check dialog flips the stored setting. Any other choice
        // restores the box to the stored value, so the click alone never changes it.
        binding.cbParentCheck.setOnClickListener(view -> ParentCheckDlg.showCheck(this, choice -> {
            if (choice == 0) {
                if (AppInstances.getPreferences().getBoolean("open_parent_check", true)) {
                    AppInstances.getPreferences().edit()
                            .putBoolean("open_parent_check", false).apply();
                    binding.cbParentCheck.setChecked(false);
                } else {
                    AppInstances.getPreferences().edit().putBoolean("open_parent_check", true)
                            .apply();
                    binding.cbParentCheck.setChecked(true);
                }
            } else {
                binding.cbParentCheck.setChecked(AppInstances.getPreferences().getBoolean("open_parent_check", true));
            }
        }));


        // Turning eye protection off dismisses its dialog before unchecking. Turning it on checks
        // the box first and then shows the dialog.
        binding.cbEyeProtection.setOnClickListener(view -> {
            if (AppInstances.getPreferences().getBoolean("open_eye_protection", false)) {
                AppInstances.getPreferences().edit().putBoolean("open_eye_protection", false).apply();
                EyeProtectionDlg.Companion.dismiss(this);
                binding.cbEyeProtection.setChecked(false);
            } else {
                AppInstances.getPreferences().edit().putBoolean("open_eye_protection", true).apply();
                binding.cbEyeProtection.setChecked(true);
                EyeProtectionDlg.Companion.show(this);
            }
        });

        binding.cbFirebase.setOnClickListener(view -> {
            if (AppInstances.getPreferences().getBoolean("open_fire_base", true)) {
                AppInstances.getPreferences().edit().putBoolean("open_fire_base", false).apply();
                binding.cbFirebase.setChecked(false);
            } else {
                AppInstances.getPreferences().edit().putBoolean("open_fire_base", true).apply();
                binding.cbFirebase.setChecked(true);
            }
        });
        // Uses default true, the same as the observer that fills this checkbox in initObserver, so
        // the first click turns the option off.
        binding.cbClassroomVideoDefaultOpen.setOnClickListener(view -> {
            if (AppInstances.getPreferences().getBoolean("class_room_video_default_open", true)) {
                AppInstances.getPreferences().edit().putBoolean("class_room_video_default_open", false).apply();
                binding.cbClassroomVideoDefaultOpen.setChecked(false);
            } else {
                AppInstances.getPreferences().edit().putBoolean("class_room_video_default_open", true).apply();
                binding.cbClassroomVideoDefaultOpen.setChecked(true);
            }
        });
    }
}
