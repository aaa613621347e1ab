/*
 * Records a voice clip for a podcast, plays it back, and returns it to the caller once uploaded.
 * The caller starts it with startForResult, passing text, an optional existing voice path and a
 * duration. voicePath and duration track the current clip, and ownsNewVoice marks a file created
 * here, so only such files are ever deleted. audioChanged marks that recording has started and
 * decides both the upload on save and the discard prompt on back. A finished recording is moved
 * into the voice cache, and all four fields are kept across activity recreation.
 */
package cn.obvalia.moments.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.voice.AudioUploadOperation;
import cn.weldalor.im.voice.VoiceMessageContent;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsActivityPoadcastRecordingBinding;

import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 录制播客语音
 */
public class PodcastAudioRecordActivity extends BaseBindingActivity<RendaVelViewModel, MomentsActivityPoadcastRecordingBinding>
        implements VoiceRecordClickAndWaitView.OnStatusChangeListener, View.OnClickListener {

    /**
     * Shown in the text view and kept across recreation, but never put in the result.
     */
    private String content;

    /**
     * Starts as the caller's path, which may be null or empty, and is replaced by each finished
     * recording.
     */
    private String voicePath;
    private int duration;
    /**
     * True only after saveRecordedVoice, so the caller's original file is never deleted here.
     */
    private boolean ownsNewVoice;
    private boolean audioChanged = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_poadcast_recording;
    }

    @Override
    protected boolean initData() {
        voicePath = getIntent().getStringExtra("voice");
        // Falls back to 0 when the caller passed no duration.
        duration = getIntent().getIntExtra("duration", 0);
        content = getIntent().getStringExtra("content");
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setTitle(getString(R.string.P));
        // The record control calls this check before it records.
        mBindingView.c.setShowPermissionDialog(this::checkRecordPermission);
        mBindingView.c.enableMaxRecordMills(false);
        this.mBindingView.e.setText(content);
        refreshVoicePreview();
    }

    // 录音权限检查
    private Unit checkRecordPermission(Function2 callback) {
        // With the permission already granted, the callback runs at once with false and an empty
        // reason; otherwise it runs with true only after the dialog's left button, and never on
        // the other choice.
        if (PermissionUtil.INSTANCE.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            callback.invoke(false, "");
        } else {
            SDAlertDlg alert = SDAlertDlg.show(
                    getString(cn.obvalia.moments.R.string.b),
                    getString(cn.obvalia.moments.R.string.c0),
                    this, (leftBtn) -> {
                        if (leftBtn) {
                            String reason = "";
                            // The reason text is set only for a Chinese locale and stays empty
                            // otherwise.
                            if (AndroidPlatformUtil.isChineseLocale()) {
                                reason = "用于录制语音播客(朋友圈)内容";
                            }
                            callback.invoke(true, reason);
                        }
                    });
            if (alert != null) {
                alert.setTitleGravity(Gravity.CENTER);
                alert.setMessageGravity(Gravity.CENTER);
                alert.setConfirmText(getString(cn.obvalia.moments.R.string.m));
                // Not cancelable, so the dialog can be closed only by one of its buttons.
                alert.setCancelable(false);
            }
        }
        // Returns Unit to satisfy the Kotlin function type the record control expects.
        return Unit.INSTANCE;
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // An open dialog takes the back press first.
        if (SDAlertDlg.handleBackPress(this)) {
            return true;
        }
        // In any status other than succeeded or idle, such as mid-recording, back is swallowed by
        // the final return true.
        if (this.mBindingView.c.status() == VoiceRecordClickAndWaitView.Status.kRecordSucc || this.mBindingView.c.status() == VoiceRecordClickAndWaitView.Status.kIdle) {
            // Returning false lets the default back handling close the screen with no prompt when
            // there is no clip or no new recording.
            if (TextUtils.isEmpty(voicePath) || !(audioChanged)) {
                return false;
            }
            SDAlertDlg.show(
                    getString(cn.obvalia.moments.R.string.b0),
                    getString(cn.obvalia.moments.R.string.d0),
                    this, (leftBtn) -> {
                        onDiscardConfirmed(leftBtn);
                    });
            return true;
        }
        return true;
    }

    private void onDiscardConfirmed(boolean discardConfirmed) {
        // Finishes without setting a result and deletes only a file this screen created.
        if (discardConfirmed) {
            deleteVoiceFile();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change keeps the file because its path is saved in the state bundle;
        // after a successful upload ownership is already cleared, so nothing is deleted here.
        if (isFinishing() && !isChangingConfigurations()) {
            deleteVoiceFile();
        }
    }

    public static void startForResult(Activity context, int requestCode, String content, String voicePath, int duration) {
        Intent intent = new Intent(context, PodcastAudioRecordActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("voice", voicePath);
        intent.putExtra("duration", duration);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerListeners() {
        // Clicks on view g are passed to control c as its click handler.
        this.mBindingView.g.setOnClickListener(this.mBindingView.c);
        this.mBindingView.c.setOnStatusChangeListener(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved values replace those read from the intent; restoring ownsNewVoice keeps a recorded
        // file deletable after recreation.
        audioChanged = savedInstanceState.getBoolean("state_audio_changed", false);
        content = savedInstanceState.getString("state_content");
        duration = savedInstanceState.getInt("state_new_voice_duration", 0);
        voicePath = savedInstanceState.getString("state_new_voice_path");
        ownsNewVoice = savedInstanceState.getBoolean("state_owns_new_voice", false);
        this.mBindingView.e.setText(content);
        this.refreshVoicePreview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_audio_changed", this.audioChanged);
        outState.putString("state_content", this.content);
        outState.putInt("state_new_voice_duration", this.duration);
        outState.putString("state_new_voice_path", this.voicePath);
        outState.putBoolean("state_owns_new_voice", this.ownsNewVoice);
    }

    private void refreshVoicePreview() {
        if (TextUtils.isEmpty(this.voicePath)) {
            this.mBindingView.h.setVisibility(View.GONE);
            return;
        }
        this.mBindingView.h.setVisibility(View.VISIBLE);
        this.mBindingView.h.setVoice(this.voicePath, this.duration);
    }

    private void deleteVoiceFile() {
        // Clearing the flag makes a second call a no-op; the result of delete is ignored.
        if (this.ownsNewVoice && !TextUtils.isEmpty(this.voicePath)) {
            new File(this.voicePath).delete();
            this.ownsNewVoice = false;
        }
    }
    /**
     * 保存录音：录音有改动时先上传，再返回语音和时长
     */
    @Override
    protected void onNavBarRightViewClick() {
        // Uses the same rule as back: saving is allowed only when the status is succeeded or idle.
        if (this.mBindingView.c.status() != VoiceRecordClickAndWaitView.Status.kRecordSucc && this.mBindingView.c.status() != VoiceRecordClickAndWaitView.Status.kIdle) {
            String msg = AndroidPlatformUtil.isChineseLocale() ? "请点击结束后再保存" : "Please click end before saving";
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
            return;
        }
        if (TextUtils.isEmpty(voicePath)) {
            String content = AndroidPlatformUtil.isChineseLocale() ? "请添加录音。" : "Please add recording.";
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(content);
            return;
        }
        // An unchanged clip finishes with no setResult, so the caller receives RESULT_CANCELED.
        if (audioChanged) {
            XCProgressHUD.show(this);
            LogEx.log("PodcastAudioUpload:" + this.voicePath);
            AudioUploadOperation.uploadAudio(this.voicePath, new OnAudioUploaded() {
                @Override
                public void onAudioUploadSuccess(String url) {
                    XCProgressHUD.dismiss(PodcastAudioRecordActivity.this);
                    LogEx.log("PodcastonAudioloadSuccess");
                    // A file recorded here is deleted once uploaded and ownership is cleared, so
                    // onDestroy won't try to delete it again.
                    PodcastAudioRecordActivity.this.deleteVoiceFile();
                    Intent data = new Intent();
                    data.putExtra("voice", new VoiceMessageContent().fromJson(url));
                    // The result carries the voice parsed from the returned string under "voice"
                    // and the length in seconds under "voice_duration".
                    data.putExtra("voice_duration", PodcastAudioRecordActivity.this.duration);
                    PodcastAudioRecordActivity.this.setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onAudioUploadFailed(String errMessage) {
                    // The file and fields are left as they are, so the user can press save again
                    // to retry.
                    XCProgressHUD.dismiss(PodcastAudioRecordActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(errMessage);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onRecordStatusChange(VoiceRecordClickAndWaitView.Status status) {
        LogEx.d("status: " + status);
        // Only these two statuses change the label; any other status is only logged.
        switch (status) {
            case kRecordSucc: {
                this.mBindingView.f.setText(getString(R.string.l));
                break;
            }
            case kRecording: {
                this.mBindingView.f.setText(getString(R.string.k));
                // Set as soon as recording starts, even if that recording never succeeds, and any
                // playing preview is stopped.
                this.audioChanged = true;
                this.mBindingView.h.stop();
                break;
            }
        }
        if (VoiceRecordClickAndWaitView.Status.kRecordSucc == status) {
            saveRecordedVoice();
        }
    }

    private void saveRecordedVoice() {
        // Drops the previous recording made here before replacing it; the caller's original file
        // is kept.
        deleteVoiceFile();

        // The name is the cache directory, the current time in milliseconds and ".amr", for
        // example the directory followed by "12345.amr" when the time is 12345.
        String newPath = AppStoragePaths.voiceCacheDir() + System.currentTimeMillis() + ".amr";
        File file = new File(newPath);
        // Any file already at that name is removed first so the rename can succeed.
        file.delete();
        File oldFile = new File(this.mBindingView.c.recordFilePath());
        boolean renamed = oldFile.renameTo(file);
        // If the rename fails, the control's own file is kept and still marked as owned, so it is
        // deleted later.
        if (renamed) {
            newPath = file.getPath();
        } else {
            newPath = oldFile.getPath();
        }
        this.voicePath = newPath;
        this.ownsNewVoice = true;
        this.duration = this.mBindingView.c.getDurationSecs();
        this.mBindingView.h.setVisibility(View.VISIBLE);
        this.mBindingView.h.setVoice(this.voicePath, this.duration);
    }

}
