/*
 * Builds the settings screen: it shows or hides rows by build type, release channel, region and
 * device, keeps toggles in sync with stored preferences, and sends taps to routes, web pages or
 * dialogs. initData loads the account, creates the SettingViewModel and its observers, then
 * registers the row listeners; initViews sets row visibility and the initial switch states.
 * LiveData from the view model drives the video rows and the update dot. Each toggle reads a
 * stored boolean with a fixed default, writes its inverse and mirrors it on the switch. onResume
 * refreshes the language label, the update check and the masked phone number.
 */
package com.obvalia.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.arse.InterStudentHelper;
import com.obvalia.baselogic.arse.PackageHelper;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.baselogic.constants.BaseSPConstants;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.baselogic.utils.manage.PadManager;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.settings.databinding.FragmentSettingBinding;
import com.obvalia.settings.dialog.ClassRoomResourceTester;
import com.obvalia.settings.inviter.InviterOperation;
import com.obvalia.settings.inviter.SetInviterActivity;
import com.obvalia.talk.baseservice.language.Language;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.dialog.EyeProtectionDlg;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Util;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.Objects;

/**
 * 设置
 */
@Route(path = "/rendavel_settings/set/fragment")
public class SettingFragment extends BaseFragment<FragmentSettingBinding>
        implements View.OnClickListener {
    /**
     * View binding taken from getDataBindingView() in initObserver; every handler that uses
     * binding relies on initObserver having run first.
     */
    private FragmentSettingBinding binding;
    /**
     * Taps on the nav bar's right text, counted for the life of the fragment and never reset, so
     * once the threshold is reached every later tap opens the tester again.
     */
    private int clickCount;
    /**
     * Shared with the hosting activity through RendaVelViewModel.instance, not owned only by this
     * fragment.
     */
    private SettingViewModel viewModel;
    /**
     * Read once in initData; updatePhoneText and onPhoneNumberClick read the phone from it each
     * time they run.
     */
    private Account account;

    /**
     * Observer of the view model's free-talk video flag; only parent builds show the row, and
     * other builds leave it as the layout defines it.
     */
    private void onFreeTalkVideoSwitchChanged(Boolean enable) {
        if (BaseApp.isParentBuild()) {
            binding.freeTalkVideoItem.setVisibility(View.VISIBLE);
            if (enable) {
                binding.freeTalkVideoStatus.setText(getString(R.string.free_talk_video_open));
            } else {
                binding.freeTalkVideoStatus.setText(getString(R.string.free_talk_video_close));
            }
        }
    }

    /**
     * Observer of the class-room video flag: when on, it shows the row and restores the switch
     * from storage (default true); the orientation row appears only on tablets (default false).
     * When off, both rows are hidden, including the tablet one.
     */
    private void onClassRoomVideoSwitchChanged(Boolean enable) {
        if (enable) {
            binding.classRoomVideoItem.setVisibility(View.VISIBLE);

            // The default here must match the one in toggleClassRoomVideo, or the first tap would
            // appear not to change the switch.
            binding.classRoomVideoSwitch.setChecked(AppKeyValueStore.getBoolean("class_room_video_default_open", true));

            if (AndroidPlatformUtil.isPad(getContext())) {
                binding.classRoomOrientationItem.setVisibility(View.VISIBLE);
                binding.classRoomOrientationSwitch.setChecked(AppKeyValueStore.getBoolean("class_room_orientation_default_open", false));
            }
        } else {
            binding.classRoomVideoItem.setVisibility(View.GONE);
            binding.classRoomOrientationItem.setVisibility(View.GONE);
        }
    }

    /**
     * Driven by canUpdate, which viewModel.checkUpdate in onResume can change, so the dot can
     * appear or vanish each time the screen returns.
     */
    private void onCanUpdateChanged(Boolean enable) {
        if (enable) {
            binding.updateDot.setVisibility(View.VISIBLE);
        } else {
            binding.updateDot.setVisibility(View.GONE);
        }
    }

    /**
     * Returning false leaves the long click unconsumed, as the Android listener contract defines,
     * after the debug text has been copied to the clipboard.
     */
    private boolean onDebugInfoLongClick(View view) {
        ClipboardUtil.copyText(getActivity(), binding.debugInfoText.getText());
        return false;
    }

    /**
     * Hidden debug entry: the threshold is 8 taps in the production environment and 1 elsewhere.
     * In production, taps 1 to 7 do nothing; tap 8 and every later one show the resource tester
     * and the debug text.
     */
    private void onDebugEntryClick(View view) {
        clickCount++;
        int clickCount2Show = ServerUrlUtil.INSTANCE.isProductEnv() ? 8 : 1;
        if (clickCount >= clickCount2Show) {
            TKLog.logEvent("TestResourceOccurred", (Param) null);
            new ClassRoomResourceTester().show(getActivity());
            binding.debugInfoText.setVisibility(View.VISIBLE);
            // Builds one line per field, each ending with the platform line separator: user id,
            // device id, channel, and the build's git SHA, build time and branch from string
            // resources.
            String tip = "UserId:" + AccountImpl.getImpl().getUserId() + System.lineSeparator() +
                    "DeviceId:" + AndroidPlatformUtil.getDeviceId(getActivity()) + System.lineSeparator() +
                    "Channel:" + PackageHelper.INSTANCE.getAppHelper().getChannel() + System.lineSeparator() +
                    "GitSHA:" + getResources().getString(R.string.git_sha) + System.lineSeparator() +
                    "buildTime:" + getResources().getString(R.string.build_time) + System.lineSeparator() +
                    "gitBranch:" + getResources().getString(R.string.git_branch) + System.lineSeparator();
            binding.debugInfoText.setText(tip);
            binding.debugInfoText.setOnLongClickListener(this::onDebugInfoLongClick);
        }
    }

    /**
     * Prefers the fragment transactor so a hosting container can pop this page; without one it
     * falls back to the activity's back press, and with neither nothing happens.
     */
    private void onBackClick(View view) {
        if (null != getMFragmentTransactor()) {
            getMFragmentTransactor().transactBack(-1, null);
        } else if (null != getMActivity()) {
            getMActivity().onBackPressed();
        }
    }

    /**
     * Used once SetInviterActivity has returned a member in onActivityResult, and opens that
     * member's profile through the profile service.
     */
    private void openInviterProfile(MemberInfo inviter, View v) {
        ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation())
                .openProfile(getActivity(), inviter);
    }

    /**
     * Flips the stored eye-protection flag and shows or hides the overlay to match. The switch is
     * set explicitly so the view and storage agree whatever the click did to it.
     */
    private void toggleEyeProtection(View v) {
        if (BaseSPConstants.INSTANCE.getIsEyeProtectionOpen()) {
            BaseSPConstants.INSTANCE.setIsEyeProtectionOpen(false);
            EyeProtectionDlg.Companion.hide(getActivity());
            binding.eyeProtectionSwitch.setChecked(false);
        } else {
            BaseSPConstants.INSTANCE.setIsEyeProtectionOpen(true);
            binding.eyeProtectionSwitch.setChecked(true);
            EyeProtectionDlg.Companion.show(getActivity());
        }
    }

    /**
     * Restarts the app into the given class through AndroidPlatformUtil; only onPadModeConfirmed
     * calls it.
     */
    private void relaunchActivity(Class c) {
        AndroidPlatformUtil.restartApp(getActivity(), c, 500);
    }

    /**
     * On confirm, the pad mode is flipped through PadManager and the switch mirrors it, then the
     * splash class named by BaseAppHelper is looked up and the app restarts into it after 1000 ms.
     * If the class lookup throws, the trace is printed and no restart happens, though the mode has
     * already changed. On cancel, the switch is reset to PadManager's current state.
     */
    private void onPadModeConfirmed(SimpleAlert.SimpleAlertStatus s) {
        if (s == SimpleAlert.SimpleAlertStatus.kConfirm) {
            if (PadManager.Companion.getInstance().getUsePad()) {
                binding.padModeSwitch.setChecked(false);
                PadManager.Companion.getInstance().closePadMode();
            } else {
                binding.padModeSwitch.setChecked(true);
                PadManager.Companion.getInstance().openPadMode();
            }

            try {
                Class splashClass = Class.forName(BaseAppHelper.INSTANCE.getSplashRoutePath());
                new Handler().postDelayed(() -> relaunchActivity(splashClass), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.padModeSwitch.setChecked(PadManager.Companion.getInstance().getUsePad());
        }
    }

    /**
     * The pad-mode switch does not change the mode directly; the result is applied only in
     * onPadModeConfirmed.
     */
    private void showPadModeDialog(View v) {
        new SimpleAlert.Builder(getActivity())
                .setMessage(getString(R.string.pad_mode_tip))
                .setCancelText(getString(getContext(), R.string.cancel))
                .setConfirmText(getString(getContext(), R.string.confirm))
                .setOnAlertListener(this::onPadModeConfirmed).show();
    }

    /**
     * Default true, matching the initial state that initViews sets on fireBaseSwitch.
     */
    private void toggleFireBase(View v) {
        if (AppKeyValueStore.getBoolean("open_fire_base", true)) {
            AppKeyValueStore.putBoolean("open_fire_base", false);
            binding.fireBaseSwitch.setChecked(false);
        } else {
            AppKeyValueStore.putBoolean("open_fire_base", true);
            binding.fireBaseSwitch.setChecked(true);
        }
    }

    private void toggleClassRoomVideo(View v) {
        if (AppKeyValueStore.getBoolean("class_room_video_default_open", true)) {
            AppKeyValueStore.putBoolean("class_room_video_default_open", false);
            binding.classRoomVideoSwitch.setChecked(false);
        } else {
            AppKeyValueStore.putBoolean("class_room_video_default_open", true);
            binding.classRoomVideoSwitch.setChecked(true);
        }
    }

    /**
     * Default false, matching onClassRoomVideoSwitchChanged, so on a fresh install the first tap
     * turns orientation on.
     */
    private void toggleClassRoomOrientation(View v) {
        if (AppKeyValueStore.getBoolean("class_room_orientation_default_open", false)) {
            AppKeyValueStore.putBoolean("class_room_orientation_default_open", false);
            binding.classRoomOrientationSwitch.setChecked(false);
        } else {
            AppKeyValueStore.putBoolean("class_room_orientation_default_open", true);
            binding.classRoomOrientationSwitch.setChecked(true);
        }
    }

    /**
     * Reports an analytics event, then routes to the phone-dial page with the number and a display
     * name in a Param.
     */
    private void onCustomerServiceClick(View v) {
        UMAnalyticsHelper.reportEvent(getMActivity(), false, 2, Util.getValue("refer_url", "unknown"),
                "1.2_A608522_page.2_Default_area.2_A608526_ele");
        Param param = new Param();
        param.put("phone", "4000000000");
        param.put("name", "客服");
        RouterConstants.INSTANCE.openUrl(getMActivity(), "/media/dial/phone", param);
    }

    /**
     * Reports the click, then opens the refund page through the transactor when one exists, or as
     * a web page through RouterConstants otherwise.
     */
    private void onRefundClick(View v) {
        UMAnalyticsHelper.reportEvent(getMActivity(), false, 2, Util.getValue("refer_url", "unknown"),
                "1.2_A608522_page.2_Default_area.2_A608523_ele");

        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kRefundCharge.value(), new Param());
        } else {
            RouterConstants.INSTANCE.openWebPage(getMActivity(), RendaVelAppUrlSuffix.kRefundCharge.value(), new Param());
        }
    }

    //绑定或改手机号
    private void onPhoneNumberClick(View v) {
        // An empty or null phone counts as unbound and opens the binding screen; release builds
        // that are neither parent builds nor debug builds also pass success_to_main=false. A bound
        // phone opens the verification-code screen in every build.
        if (TextUtils.isEmpty(account.getPhone())) {
            if (BaseApp.isParentBuild() || BaseApp.isDebugMode()) {
                ARouter.getInstance().build("/teacher_setting/setting/phonenumber")
                        .navigation();
            } else {
                ARouter.getInstance().build("/teacher_setting/setting/phonenumber")
                        .withBoolean("success_to_main", false).navigation();
            }
        } else {
            if (BaseApp.isParentBuild() || BaseApp.isDebugMode()) {
                ARouter.getInstance().build("/teacher_setting/phonenumber/vcode")
                        .navigation();
            } else {
                ARouter.getInstance().build("/teacher_setting/phonenumber/vcode")
                        .navigation();
            }
        }
    }

    private void toggleVibrate(View v) {
        if (AppKeyValueStore.getBoolean("vibrate_settings", true)) {
            AppKeyValueStore.putBoolean("vibrate_settings", false);
            binding.vibrateSwitch.setChecked(false);
        } else {
            AppKeyValueStore.putBoolean("vibrate_settings", true);
            binding.vibrateSwitch.setChecked(true);
        }
    }

    /**
     * Button 0 flips the stored parent-check flag (default true) and the switch. Any other result
     * puts the switch back to the stored value, undoing whatever state the tap left on it.
     */
    private void onParentCheckResult(int button) {
        if (button == 0) {
            if (AppKeyValueStore.getBoolean("open_parent_check", true)) {
                AppKeyValueStore.putBoolean("open_parent_check", false);
                binding.parentCheckSwitch.setChecked(false);
            } else {
                AppKeyValueStore.putBoolean("open_parent_check", true);
                binding.parentCheckSwitch.setChecked(true);
            }
        } else {
            boolean bopen = AppKeyValueStore.getBoolean("open_parent_check", true);
            binding.parentCheckSwitch.setChecked(bopen);
        }
    }

    /**
     * The parent-check switch is only changed after the dialog reports back through
     * onParentCheckResult.
     */
    private void onParentCheckClick(View v) {
        new ParentCheckDlg().show(getActivity(), false, this::onParentCheckResult);
    }

    /**
     * Only a confirmed choice logs the event and asks the view model to log out; a cancel does
     * nothing.
     */
    private void onLogoutConfirmed(boolean action) {
        if (action) {
            TKLog.logEvent("logout", new Param());
            viewModel.logOut();
        }
    }

    private boolean hasRestrictedAccount() {
        return AppInstanceHelper.getInstance().isRatingRestricted();
    }

    /**
     * showDlg may return null, so the non-cancelable flag is set only when a dialog exists, and
     * then the user must answer it.
     */
    private void showLogoutDialog() {
        SDAlertDlg dlg = SDAlertDlg.showDlg("", getString(R.string.logout_tip),
                getActivity(), this::onLogoutConfirmed);
        if (null != dlg) {
            dlg.setCancelable(false);
        }
    }

    /**
     * Unbound phones show a hint string in the hint color; bound ones show the number masked by
     * PhoneNumberUtil in the main text color. Called from onResume, so it reflects changes made on
     * the phone screens.
     */
    private void updatePhoneText() {
        if (TextUtils.isEmpty(account.getPhone())) {
            dataBindingView.phoneNumberText.setText(getString(R.string.phone_not_bound));
            dataBindingView.phoneNumberText.setTextColor(getResources().getColor(R.color.text_hint));
        } else {
            dataBindingView.phoneNumberText.setText(PhoneNumberUtil.Companion.getPhoneWithAsterisk(account.getPhone()));
            dataBindingView.phoneNumberText.setTextColor(getResources().getColor(R.color.text_main));
        }

    }

    /**
     * Wires the rows that have their own handlers; the other rows reach onClick through the click
     * listener set on the binding in initObserver.
     */
    private void registerListeners() {
        binding.phoneNumberItem.setOnClickListener(this::onPhoneNumberClick);
        binding.vibrateSwitch.setOnClickListener(this::toggleVibrate);
        binding.parentCheckSwitch.setOnClickListener(this::onParentCheckClick);

        binding.eyeProtectionSwitch.setOnClickListener(this::toggleEyeProtection);
        binding.padModeSwitch.setOnClickListener(this::showPadModeDialog);
        binding.fireBaseSwitch.setOnClickListener(this::toggleFireBase);

        binding.classRoomVideoSwitch.setOnClickListener(this::toggleClassRoomVideo);
        binding.classRoomOrientationSwitch.setOnClickListener(this::toggleClassRoomOrientation);
        binding.customerServiceItem.setOnClickListener(this::onCustomerServiceClick);
        binding.refundItem.setOnClickListener(this::onRefundClick);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    /**
     * The order matters: the account must be set before handlers read it, and initObserver must
     * create viewModel and binding before viewModel.initData and registerListeners use them.
     * Returns true.
     */
    @Override
    protected boolean initData() {
        account = AccountHelper.INSTANCE.getAccount();
        initObserver();
        viewModel.initData();
        registerListeners();
        return true;
    }

    /**
     * Observers are tied to this fragment's lifecycle, so they stop when it is destroyed while the
     * shared view model lives on.
     */
    public void initObserver() {
        viewModel = RendaVelViewModel.Companion.instance(requireActivity().getApplication(),
                requireActivity(), SettingViewModel.class, getActivity());

        binding = getDataBindingView();
        binding.setClickListener(this);

        viewModel.getFreeTalkVideoSwitch().observe(this, this::onFreeTalkVideoSwitchChanged);
        viewModel.getClassRoomVideoSwitch().observe(this, this::onClassRoomVideoSwitchChanged);
        viewModel.getCanUpdate().observe(this, this::onCanUpdateChanged);
    }

    /**
     * Sets the version text, then picks one of two row layouts, standard release or not, and sets
     * the stored switch states and nav bar actions in both cases.
     */
    @Override
    protected void initViews() {
        binding.versionText.setText(Util.getVersionName(getMActivity()));
        boolean bUmeng = BaseApp.isStandardRelease();

        if (bUmeng) {
            // The official-channel row is shown only when the third-party app id equals this exact
            // value.
            if (Objects.equals(BaseApp.getInstance().getThirdPartyAppId(), "palfih-cn")) {
                binding.officialChannelItem.setVisibility(View.VISIBLE);
            }

            getDataBindingView().getRoot().findViewById(R.id.standard_release_section).setVisibility(View.VISIBLE);
            binding.googlePlayItem.setVisibility(View.GONE);

            binding.standardReleaseItem.setVisibility(View.VISIBLE);

            binding.studentServiceItem.setVisibility(View.VISIBLE);
            binding.domesticServiceItem.setVisibility(View.VISIBLE);
            binding.domesticInfoItem.setVisibility(View.VISIBLE);

            // International or abroad users lose the domestic rows. These calls come after the
            // ones above, so they override the VISIBLE just set on domesticInfoItem and
            // domesticServiceItem.
            boolean hiddenForInterStudent = InterStudentHelper.INSTANCE.isInterStudent() || AppInstanceHelper.getInstance().isAbroad();
            binding.domesticInfoItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.customerServiceItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.domesticHelpItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.domesticGuideItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.domesticServiceItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.refundItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);
            binding.domesticNoticeItem.setVisibility(hiddenForInterStudent ? View.GONE : View.VISIBLE);

            // Japan students see the email row instead of the phone row; the email text is set
            // only when the account has a non-empty email.
            binding.phoneNumberItem.setVisibility(InterStudentHelper.INSTANCE.isJapanStudent() ? View.GONE : View.VISIBLE);
            binding.unrestrictedItem.setVisibility(AppInstanceHelper.getInstance().isRatingRestricted() ? View.GONE : View.VISIBLE);
            binding.emailItem.setVisibility(InterStudentHelper.INSTANCE.isJapanStudent() ? View.VISIBLE : View.GONE);
            if (InterStudentHelper.INSTANCE.isJapanStudent()) {
                if (!TextUtils.isEmpty(account.getEmail())) {
                    binding.emailText.setText(account.getEmail());
                }
            }

            // The pad-mode row appears only on tablets and only when getAppStateFlag returns 2.
            if (AndroidPlatformUtil.isPad(getContext())) {
                if (BaseApp.getInstance().getAppStateFlag() == 2) {
                    binding.padModeItem.setVisibility(View.VISIBLE);
                }
            }

            binding.orderItem.setVisibility(View.GONE);
            binding.restrictedItem.setVisibility(hasRestrictedAccount() ? View.VISIBLE : View.GONE);
        } else {
            // Outside standard release, the Google Play row is hidden unless this is the Google
            // Play channel, and the domestic and student rows are hidden.
            if (!BaseApp.isGooglePlayChannel()) {
                binding.googlePlayItem.setVisibility(View.GONE);
            }

            binding.domesticInfoItem.setVisibility(View.GONE);

            // In parent builds the order row depends on the server profile's order flag; other
            // builds hide it.
            if (BaseApp.isParentBuild()) {
                binding.officialChannelItem.setVisibility(View.VISIBLE);
                binding.parentBuildItem.setVisibility(View.VISIBLE);
                binding.parentBuildTitle.setText(getString(R.string.parent_build_title));
                binding.orderItem.setVisibility(ServerAccountProfile.getInstance().isOrderEnabled() ?
                        View.VISIBLE : View.GONE);
            } else {
                binding.parentBuildItem.setVisibility(View.GONE);
                binding.orderItem.setVisibility(View.GONE);
            }

            binding.studentExtraItem.setVisibility(View.GONE);
            binding.refundItem.setVisibility(View.GONE);
            binding.studentFeatureItem.setVisibility(View.GONE);
            binding.customerServiceItem.setVisibility(View.GONE);
        }

        // Initial switch states read the same keys and defaults as the toggle handlers, so display
        // and storage begin in step.
        binding.vibrateSwitch.setChecked(AppKeyValueStore.getBoolean("vibrate_settings", true));
        binding.fireBaseSwitch.setChecked(AppKeyValueStore.getBoolean("open_fire_base", true));
        binding.parentCheckSwitch.setChecked(AppKeyValueStore.getBoolean("open_parent_check", true));
        binding.eyeProtectionSwitch.setChecked(BaseSPConstants.INSTANCE.getIsEyeProtectionOpen());
        binding.padModeSwitch.setChecked(PadManager.Companion.getInstance().getUsePad());

        //正式环境右侧为空白文字，需连续点击8次才显示调试信息；非正式环境点击一次即可
        if (ServerUrlUtil.INSTANCE.isProductEnv()) {
            // The production label is only spaces, so the entry is invisible but still tappable;
            // onDebugEntryClick counts the taps.
            getDataBindingView().navBar.setRightText("      ");
        } else {
            getDataBindingView().navBar.setRightText("测试按钮");
        }
        getDataBindingView().navBar.setOnRightTextClick(this::onDebugEntryClick);
        getDataBindingView().navBar.setBackViewClickListener(this::onBackClick);
    }

    @Override
    protected void loadData() {
        // Asks for the inviter with this fragment passed in. A failure leaves inviterText as the
        // layout defines it.
        InviterOperation.getInviter(this, new InviterOperation.OnGetInviterListener() {
            @Override
            public void onGetInviterFailed(String errMsg) {

            }

            // Request code 1000 must match the check in onActivityResult, where the chosen member
            // is shown.
            private void onSetInviterClick(View view) {
                SetInviterActivity.open(getActivity(), 1000);
            }

            private void onInviterClick(MemberInfo member, View view) {
                ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation()).openProfile(getActivity(), member);
            }

            @Override
            public void onGetInviterSuccess(MemberInfo inviter) {

                // With no inviter, parent builds offer a prompt that opens SetInviterActivity.
                // Other builds show a no-inviter label, drop the click listener and clear the
                // compound drawables so the row no longer looks tappable.
                if (inviter == null) {

                    if (BaseApp.isParentBuild()) {
                        binding.inviterText.setText(getString(R.string.set_inviter));
                        binding.inviterText.setOnClickListener(this::onSetInviterClick);
                    } else {
                        binding.inviterText.setText(getString(R.string.no_inviter));
                        binding.inviterText.setOnClickListener(null);
                        binding.inviterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    // Captures this inviter in the listener, so a tap opens the profile of the
                    // member shown.
                    binding.inviterText.setText(inviter.getName());
                    binding.inviterText.setOnClickListener(v -> onInviterClick(inviter, v));
                }
            }
        });
    }

    /**
     * Handles only an OK result for request 1000: it reads the member_info extra and, if present,
     * shows the name and links it to the profile. Other results leave the row unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            if (1000 == requestCode) {
                MemberInfo info = (MemberInfo) data.getSerializableExtra("member_info");
                if (null != info) {
                    binding.inviterText.setText(info.getName());
                    binding.inviterText.setOnClickListener(v -> openInviterProfile(info, v));
                }
            }
        }
    }

    /**
     * Central click handler for rows wired through the binding, matched by view id. Many branches
     * act only when a fragment transactor exists; the language screens fall back to ARouter
     * instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.item_change_language == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity("/rendavel_settings/change_language", new Param());
            } else {
                ARouter.getInstance().build("/rendavel_settings/change_language").navigation();
            }
        } else if (R.id.item_service_certificate == id) {
            RouterConstants.INSTANCE.openUrl(getActivity(), RendaVelAppUrlSuffix.kServiceCertificate.value(), new Param());
        } else if (R.id.item_rate_app == id) {
            UMAnalyticsHelper.onEvent("Open_Market", "儿童设置打开市场去评论");
            AndroidPlatformUtil.openMarket(getActivity(), null);
        } else if (R.id.item_check_update == id) {
            viewModel.showUpdateStatus(getActivity());
        } else if (R.id.btn_logout == id) {
            showLogoutDialog();
        } else if (R.id.item_free_talk_video == id) {
            viewModel.setFreeTalkVideoSwitch(getActivity());
        } else if (R.id.item_translate_language == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity("/rendavel_settings/trans/language", new Param());
            } else {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
            }
        } else if (R.id.item_business_cooperation == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kBusinessCooperation.value(), new Param());
            }

        } else if (R.id.item_user_agreement == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kUserAgreement.value(), new Param());
            }
        } else if (R.id.item_clear_messages == id) {
            // Messages are cleared and the toast shown only on confirm; any other status closes
            // the dialog with no effect.
            new SimpleAlert.Builder(getActivity())
                    .setMessage(getString(R.string.clear_messages_tip))
                    .setOnAlertListener(s -> {
                        if (s == SimpleAlert.SimpleAlertStatus.kConfirm) {
                            ChatManager.instance().cleanMessagesBeforeGivenDateInterval(60);
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.clear_messages_done);
                        }
                    })
                    .show();
        } else if (R.id.item_business_license == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kBusinessLicense.value(), new Param());
            }
        } else if (R.id.item_privacy_list == id) {
            // Parent builds open the teacher privacy list and other builds the user privacy list,
            // in both cases only through the transactor.
            if (BaseApp.isParentBuild()) {
                if (getMFragmentTransactor() != null) {
                    getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kUserTeacherPrivacyList.value(), new Param());
                }
            } else {
                if (getMFragmentTransactor() != null) {
                    getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kUserPrivacyList.value(), new Param());
                }
            }
        } else if (R.id.item_cancel_account == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity("/rendavel_settings/cancelaccount", new Param());
            }
        } else if (R.id.item_universal == id) {
            ARouter.getInstance().build("/rendavel_settings/universal").navigation();
        } else if (R.id.item_notification_switch == id) {
            UMAnalyticsHelper.reportEvent(getMActivity(), false, 2, Util.getValue("refer_url", "unknown"),
                    "1.2_A608522_page.2_Default_area.2_A608525_ele");
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity(RendaVelAppUrlSuffix.kNotificationSwith.value(), new Param());

            }
        } else if (R.id.item_player_select == id) {
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity("/rendavel_settings/activity/media/player/select", new Param());
            }

        } else if (R.id.item_network_check == id) {
            // Shows the progress HUD before routing to the ping service.
            if (getActivity() != null) {
                XCProgressHUD.show(getActivity());
                RouterConstants.INSTANCE.openUrl(getActivity(), "/rendavel_settings/service/ping", new Param());
            }
        }
    }

    /**
     * Runs on each return to the screen: updates the language label (empty when no current
     * language), starts an update check whose result reaches the update dot, and redraws the phone
     * row.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Language.current() != null) {
            binding.languageText.setText(Language.current().getDisplayName());
        } else {
            binding.languageText.setText("");
        }
        viewModel.checkUpdate();
        updatePhoneText();
    }
}
