/*
 * Records a voice clip and saves it either as the auto-reply recording or as the account's own
 * recording, chosen by the auto_radio extra. recordView reports its states through
 * onRecordStateChanged. On a successful recording, onRecordSaved moves the file to brief_new.amr
 * in the record directory and sets recordPath and recordDuration, which shows the playback view.
 * The nav bar's right button saves the clip. In auto-reply mode it uploads through AudioUploader
 * and then calls ProfileUpdater; otherwise it saves through the RecordSaver, with an optional
 * 30-second minimum. A non-empty recordPath marks an unsaved new recording, which back handling
 * and saving both check.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.module.account.Account;
import cn.cydevex.module.account.ResultCallbackHolder;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.core.upload.AudioUploadResult;
import cn.weldalor.core.upload.AudioUploader;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.helper.ProfileUpdater;
import cn.obvalia.talk.module.profile.model.ServicerProfile;
import cn.obvalia.talk.utils.voice.VoicePlayView;
import cn.obvalia.talk.utils.voice.VoiceRecordClickAndWaitView;

import java.io.File;

public class ModifyRecordingActivity extends BaseActivity implements VoiceRecordClickAndWaitView.RecordStatusListener {
    private VoiceRecordClickAndWaitView recordView;
    private TextView noRecordTips;
    private TextView recordLabel;
    /**
     * Chooses between the auto-reply path and the own-recording path in initViews and when saving.
     */
    private boolean autoReply;
    private VoicePlayView playView;

    /**
     * Null until a recording succeeds; once set, back asks for confirmation and the right button
     * saves.
     */
    private String recordPath;
    /**
     * Length in seconds, as reported by recordView.getDurationSecs.
     */
    private int recordDuration;

    /**
     * Source of the existing own recording shown in non-auto-reply mode.
     */
    private Account ownRecord;

    public static void launch(Context context, boolean isAutoReply) {
        Intent intent = new Intent(context, ModifyRecordingActivity.class);
        intent.putExtra("auto_radio", isAutoReply);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.layout.activity_ac_modify_recording;
    }

    @Override
    protected boolean initData() {
        autoReply = getIntent().getBooleanExtra("auto_radio", false);
        ownRecord = AppInstances.getAccount();
        return true;
    }

    @Override
    protected void getViews() {
        noRecordTips = (TextView) findViewById(AppResources.id.tvNoRecordTips);
        recordLabel = (TextView) findViewById(AppResources.id.tvRecord);
        recordView = (VoiceRecordClickAndWaitView) findViewById(AppResources.id.recordView);
        playView = (VoicePlayView) findViewById(AppResources.id.viewVoicePlay);
    }

    @Override
    protected void initViews() {
        if (autoReply) {
            noRecordTips.setText(getString(AppResources.string.modify_auto_reply_tips));
            // The existing auto-reply clip comes from the servicer profile, not from the Account.
            ServicerProfile.RecordInfo recordInfo = AppInstances.getServicerProfile().getRecordInfo();
            if (recordInfo.hasRecord()) {
                noRecordTips.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
                playView.setRecord(recordInfo.getRecordPath(), recordInfo.getRecordDuration());
            } else {
                playView.setVisibility(View.GONE);
            }
        } else {
            // In this mode the record view starts with recording disabled.
            recordView.setRecordEnabled(false);
            // The 30 shown in this hint is the same minimum enforced when saving.
            noRecordTips.setText(getString(AppResources.string.modify_recording_tips, 30));
            if (TextUtils.isEmpty(ownRecord.getRecordPath())) {
                playView.setVisibility(View.GONE);
            } else {
                noRecordTips.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
                playView.setRecord(ownRecord.getRecordPath(), ownRecord.getRecordDuration());
            }
        }
    }

    @Override
    protected void registerListeners() {
        // The whole vgRecord container forwards clicks to recordView, which acts as its click
        // listener.
        findViewById(AppResources.id.vgRecord).setOnClickListener(recordView);
        recordView.setOnStatusChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Ignores back while a dialog is already up, so confirm dialogs don't stack.
        if (SDAlertDlg.isShowing(this)) {
            return;
        }
        // An unsaved recording exists; the left button discards it and finishes, and any other
        // choice leaves the activity open.
        if (!TextUtils.isEmpty(recordPath)) {
            SDAlertDlg.show(getString(AppResources.string.prompt), getString(AppResources.string.recording_save_prompt),
                    this, new SDAlertDlg.AlertDlgListener() {
                        @Override
                        public void onDialogClick(boolean isLeftBtn) {
                            if (isLeftBtn) {
                                ModifyRecordingActivity.this.finish();
                            }
                        }
                    });
        } else {
            // Back is ignored while recording is in progress.
            if (this.recordView.getState() == VoiceRecordClickAndWaitView.RecordState.kRecording) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Saving is ignored while recording is in progress.
        if (recordView.getState() == VoiceRecordClickAndWaitView.RecordState.kRecording) {
            return;
        }

        // Nothing new was recorded, so there is nothing to save.
        if (TextUtils.isEmpty(recordPath)) {
            finish();
            return;
        }

        if (autoReply) {
            LoadingDialog.show(this);
            AudioUploader.upload(recordPath, new AudioUploader.AudioUploadListener() {
                @Override
                public void onAudioUploadSuccess(String member) {
                    // The dialog is dismissed once the upload returns, so ProfileUpdater runs
                    // without it.
                    LoadingDialog.dismiss(ModifyRecordingActivity.this);
                    // The upload response is parsed for the remote URL; the profile gets both the
                    // local path and that URL.
                    AudioUploadResult result = new AudioUploadResult().parse(member);
                    ProfileUpdater.updateRecord(recordPath, result.getUrl(), recordDuration,
                            new ProfileUpdater.ProfileUpdateListener() {
                                @Override
                                public void onResult(boolean isSuccess, String msg) {
                                    if (isSuccess) {
                                        ModifyRecordingActivity.this.finish();
                                    } else {
                                        ToastUtil.showError(msg);
                                    }
                                }
                            });
                }

                @Override
                public void onAudioUploadFailed(String msg) {
                    LoadingDialog.dismiss(ModifyRecordingActivity.this);
                    ToastUtil.showError(msg);
                }
            });
        } else {

            // The minimum applies only on this path; with the limit on, a 25-second clip is
            // refused and a 30-second one passes.
            if (AppConfig.isRecordLengthLimited() && recordDuration < 30) {
                ToastUtil.showError(getString(AppResources.string.modify_recording_length_tips, 30));
                return;
            }

            LoadingDialog.show(this);
            AppInstances.getRecordSaver().save(recordPath, recordDuration, new ResultCallbackHolder.ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String errMsg) {
                    LoadingDialog.dismiss(ModifyRecordingActivity.this);
                    if (isSuccess) {
                        ToastUtil.show(getString(AppResources.string.save_recording_succ));
                        ModifyRecordingActivity.this.finish();
                    } else {
                        ToastUtil.show(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onRecordStateChanged(VoiceRecordClickAndWaitView.RecordState state) {
        Logger.log("status: " + state);
        // Only these two states change the label; any other state leaves it as it is.
        switch (state) {
            case kRecordSucc:
                recordLabel.setText(getString(AppResources.string.click_to_record));
                break;
            case kRecording:
                recordLabel.setText(getString(AppResources.string.click_to_end));
                // Starting a new take hides and stops playback of the previous clip.
                noRecordTips.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                playView.stop();
                break;
        }

        // Handled after the switch so the label is updated before the file is moved.
        if (VoiceRecordClickAndWaitView.RecordState.kRecordSucc == state) {
            onRecordSaved();
        }
    }

    private void onRecordSaved() {
        // The record directory string and the fixed file name are joined directly, and each new
        // take overwrites the same file.
        recordPath = AppInstances.getStorage().getRecordDir() + "brief_new.amr";
        File recordFile = new File(recordPath);
        // Removes an earlier brief_new.amr so the rename has a free target.
        recordFile.delete();
        recordFile = new File(recordView.getRecordPath());

        File dst = new File(recordPath);
        // If the rename fails, the recorder's own file path is used, so the take is still playable
        // and savable.
        if (!recordFile.renameTo(dst)) {
            recordPath = recordFile.getPath();
        }
        recordDuration = recordView.getDurationSecs();

        noRecordTips.setVisibility(View.GONE);
        playView.setVisibility(View.VISIBLE);
        playView.setRecord(recordPath, recordDuration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses go through onBackPressed and are consumed, so the recording and
        // unsaved-clip checks always apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
