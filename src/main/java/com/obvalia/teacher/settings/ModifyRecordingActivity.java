/*
 * Screen that records a new voice clip and saves it as either the auto-reply audio or the
 * account's audio brief, depending on mIsAutoReplyRadio. initViews shows any existing clip, from
 * the server profile or from the account. The record view reports status changes to
 * onRecordStatusChange. On success, that method moves the file into the voice cache and sets
 * recordPath and durationSecs. The right nav button then submits the clip. A non-empty recordPath
 * marks an unsaved recording, which back navigation guards with a discard dialog.
 */
package com.obvalia.teacher.settings;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.voice.AudioUploadOperation;
import cn.weldalor.im.voice.VoiceMessageContent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.account.Account;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityAcModifyRecordingBinding;
import com.obvalia.teacher.settings.operation.AccountOperation;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/*
* 修改介绍音频设置页面
* */
@Route(path = "/teacher_setting/setting/audio/record", name = "设置语音介绍和语音回复")
public class ModifyRecordingActivity extends BaseBindingActivity<RendaVelViewModel, ActivityAcModifyRecordingBinding> implements VoiceRecordClickAndWaitView.OnStatusChangeListener {
    /**
     * True selects the auto-reply flow and false the audio brief flow; it is filled by ARouter
     * injection in initData.
     */
    @Autowired(name = "auto_radio", desc = "是否是字段回复，只有老师有")
    boolean mIsAutoReplyRadio;
    /**
     * Length in seconds of the latest successful recording, read from the record view; it stays 0
     * until a recording finishes.
     */
    private int durationSecs;
    private Account account;
    /**
     * Path of the latest finished recording, null until one succeeds. Its presence makes back show
     * the discard dialog and makes the nav button submit instead of just closing.
     */
    private String recordPath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ac_modify_recording;
    }

    @Override
    protected boolean initData() {
        // Fills mIsAutoReplyRadio, which initViews and onNavBarRightViewClick branch on.
        ARouter.getInstance().inject(this);
        account = AccountHelper.INSTANCE.getAccount();
        return true;
    }

    @Override
    protected void initViews() {
        // The record view calls requestRecordPermission whenever it needs microphone access.
        mBindingView.recordView.setShowPermissionDialog(this::requestRecordPermission);
        if (mIsAutoReplyRadio) {
            mBindingView.tvTip.setText(getString(R.string.auto_reply_radio_tip));
            ServerAccountProfile serverAccountProfile = ServerAccountProfile.getInstance();
            // The profile singleton may be null, in which case no existing auto-reply clip is
            // shown.
            ServerAccountProfile.AutoReplyRadio autoReplyRadio = serverAccountProfile == null ? null : serverAccountProfile.getAutoReply();
            // An existing clip replaces the tip with a player for it; otherwise the player stays
            // hidden and the tip remains.
            if (autoReplyRadio != null && autoReplyRadio.hasUrl()) {
                mBindingView.tvTip.setVisibility(View.GONE);
                mBindingView.voicePlayView.setVisibility(View.VISIBLE);
                mBindingView.voicePlayView.setAudio(autoReplyRadio.getUrl(), autoReplyRadio.getDuration());
            } else {
                mBindingView.voicePlayView.setVisibility(View.GONE);
            }
        } else {
            // The brief flow turns off the record view's maximum-length limit. Its tip is
            // formatted with 30, the same threshold that parent builds enforce on submit.
            mBindingView.recordView.enableMaxRecordMills(false);
            mBindingView.tvTip.setText(getString(R.string.audio_brief_record_tip, 30));
            if (TextUtils.isEmpty(account.getAudioBrief())) {
                mBindingView.voicePlayView.setVisibility(View.GONE);
            } else {
                mBindingView.tvTip.setVisibility(View.GONE);
                mBindingView.voicePlayView.setVisibility(View.VISIBLE);
                mBindingView.voicePlayView.setAudio(account.getAudioBrief(), account.getAudioLength());
            }
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Returns true in three cases: SDAlertDlg.handleBackPressed takes the press, an unsaved
        // recording exists (a discard dialog is shown that finishes only on confirm), or recording
        // is in progress. It returns false otherwise.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        } else if (!TextUtils.isEmpty(recordPath)) {
            SDAlertDlg.showDialog(getString(R.string.discard_recording_title), getString(R.string.discard_recording_message), this, this::finishIfConfirmed);
            return true;
        } else {
            if (mBindingView.recordView.status() == VoiceRecordClickAndWaitView.Status.kRecording) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Submitting is ignored while recording, because recordPath would still hold the previous
        // clip or nothing.
        if (mBindingView.recordView.status() == VoiceRecordClickAndWaitView.Status.kRecording) {
            return;
        }

        // With nothing recorded there is nothing to save, so the button just closes the page.
        if (TextUtils.isEmpty(recordPath)) {
            finish();
            return;
        }

        // The auto-reply save takes two steps: upload the file, then register the returned uri and
        // durationSecs with the account. The HUD is dismissed after the upload, before the second
        // request starts.
        if (mIsAutoReplyRadio) {
            XCProgressHUD.show(this);
            AudioUploadOperation.uploadAudio(recordPath, new OnAudioUploaded() {

                @Override
                public void onAudioUploadFailed(String msg) {
                    XCProgressHUD.dismiss(ModifyRecordingActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                }

                @Override
                public void onAudioUploadSuccess(String msg) {
                    XCProgressHUD.dismiss(ModifyRecordingActivity.this);
                    // The upload's success message is JSON, parsed into a voice message to get the
                    // uploaded file's uri.
                    VoiceMessageContent voiceMessageContent = new VoiceMessageContent().fromJson(msg);
                    AccountOperation.setAutoReplyRadio(getActivity(), recordPath,
                            voiceMessageContent.getUri(), durationSecs, (result, msg1) -> {
                                handleUploadResult(result, msg1);
                            });
                }

                // Finishes on success; on failure it shows the message and keeps the page open, so
                // the user can tap save again.
                private void handleUploadResult(boolean result, String msg) {
                    if (result) {
                        finish();
                    } else {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                    }
                }
            });
        } else {
            // Parent builds reject briefs under 30 seconds; for example, a 12-second clip shows
            // the too-short toast and nothing is sent.
            if (BaseApp.isParentBuild() && durationSecs < 30) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.audio_brief_too_short, 30));
                return;
            }
            XCProgressHUD.show(this);
            // The brief flow sends the local file path and duration straight to the account task;
            // onSubmitResult dismisses the HUD.
            AccountHelper.INSTANCE.getAccountTask().updateField(recordPath, durationSecs,
                    this::onSubmitResult);
        }
    }

    @Override
    public void onRecordStatusChange(VoiceRecordClickAndWaitView.Status status) {
        LogEx.d("status: " + status);
        // Starting a recording hides the tip and the existing player and stops its playback.
        // Statuses other than the two cases only get logged.
        switch (status) {
            case kRecording:
                mBindingView.tvStatus.setText(getString(R.string.record_status_recording));
                mBindingView.tvTip.setVisibility(View.GONE);
                mBindingView.voicePlayView.setVisibility(View.GONE);
                mBindingView.voicePlayView.stop();
                break;
            case kRecordSucc:
                mBindingView.tvStatus.setText(getString(R.string.record_status_finished));
                break;
        }
        // Only a successful recording is moved and becomes the pending recordPath.
        if (VoiceRecordClickAndWaitView.Status.kRecordSucc == status) {
            moveRecordingToCache();
        }
    }


    private void moveRecordingToCache() {
        // The target name is fixed, so each new recording replaces the previous cached one; any
        // old file there is deleted before the rename.
        recordPath = AppStoragePaths.voiceCacheDir() + "brief_new.amr";
        File newFile = new File(recordPath);
        newFile.delete();
        File file = new File(mBindingView.recordView.recordFilePath());
        // If the rename fails, the recording is used from the path where the record view wrote it.
        if (!file.renameTo(newFile)) {
            recordPath = file.getPath();
        }
        durationSecs = mBindingView.recordView.getDurationSecs();
        mBindingView.tvTip.setVisibility(View.GONE);
        mBindingView.voicePlayView.setVisibility(View.VISIBLE);
        mBindingView.voicePlayView.setAudio(recordPath, durationSecs);
    }

    @Override
    protected void registerListeners() {
        // The record view itself is the click listener, so taps on recordButton go to the record
        // view's own handling.
        mBindingView.recordButton.setOnClickListener(
                mBindingView.recordView);
        mBindingView.recordView.setOnStatusChangeListener(this);
    }

    /**
     * Callback given to the record view. If RECORD_AUDIO is already granted, it invokes function2
     * with false and an empty string. Otherwise it shows an explanation dialog and invokes
     * function2 with true and a reason text, only when the left button is chosen. It always
     * returns null for the Kotlin Unit result.
     */
    private Unit requestRecordPermission(Function2<? super Boolean, ? super String, Unit> function2) {
        if (PermissionUtil.INSTANCE.checkPermission(this, "android.permission.RECORD_AUDIO")) {
            function2.invoke(false, "");
        } else {
            SDAlertDlg dialog = SDAlertDlg.showDialog(getString(R.string.permission_record_audio_title), getString(R.string.permission_record_audio_message), this,
                    (leftBtn) -> {
                        if (leftBtn) {
                            function2.invoke(
                                    true, AndroidPlatformUtil.isChineseLocale() ?
                                            "用于录制语音介绍" : "");
                        }
                    });
            // showDialog can return null, so styling is applied only to a created dialog; making
            // it non-cancelable forces a button choice.
            if (dialog != null) {
                dialog.setTitleGravity(Gravity.CENTER);
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setConfirmText(getString(R.string.permission_dialog_confirm));
                dialog.setCancelable(false);
            }
        }
        return null;
    }


    /**
     * Discard-dialog callback; a true result closes the page and drops the unsaved recording.
     */
    private void finishIfConfirmed(boolean result) {
        if (result) {
            finish();
        }
    }

    /**
     * Brief-save callback: always hides the HUD, then either confirms and closes or shows the
     * server message and stays.
     */
    private void onSubmitResult(boolean b, String msg) {
        XCProgressHUD.dismiss(this);
        if (b) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.save_success));
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
        }
    }
}
