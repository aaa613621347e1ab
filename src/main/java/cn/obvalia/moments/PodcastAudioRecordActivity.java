/*
 * Lets the user record a voice clip for a podcast post, play it back and upload it, then returns
 * the uploaded URL and the duration to the caller. launch passes the text, an existing voice path
 * and a duration as extras. initData reads them, and initViews shows the text and any existing
 * clip in the player. The record view reports its status to onRecordStatusChanged; when a take
 * succeeds, the recorded file is moved into the voice directory and the player is pointed at it.
 * Back and the nav-bar right button both do nothing while a take is neither finished nor idle, and
 * an upload happens only after a new take was started on this screen.
 */
package cn.obvalia.moments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.obvalia.talk.baseui.utils.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.toast.ToastUtil;

import common.upload.AudioUploader;
import common.web.VoiceMessage;
import common.web.WebViewUtils;

import app.ui.base.ActivityContext;

import java.io.File;

public class PodcastAudioRecordActivity extends ActivityContext implements VoiceRecordClickAndWaitView.ClickStatusListener, View.OnClickListener {
    private View recordingLayout;
    private VoiceRecordClickAndWaitView recordView;
    private TextView recordPrompt;
    private VoicePlayView playView;
    /**
     * Path of the clip in the player. It starts as the caller's path and is replaced by each
     * finished take; when empty there is nothing to confirm or upload.
     */
    private String voicePath;
    /**
     * Length in seconds from getDurationSecs once a take finishes; until then it is the caller's
     * value, or 0 when that extra is missing.
     */
    private int duration;
    private TextView contentView;

    private String content;
    /**
     * Set the first time the record view enters kRecording. It decides whether back asks for
     * confirmation and whether the right button uploads or just closes, so an unchanged caller
     * clip is not uploaded again.
     */
    private boolean recordStarted = false;

    /**
     * The result comes back to the given activity's onActivityResult with requestCode; the extra
     * keys must match those read in initData.
     */
    public static void launch(Activity activity, int requestCode, String content, String voicePath, int duration) {
        Intent intent = new Intent(activity, PodcastAudioRecordActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("voice", voicePath);
        intent.putExtra("duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRecordStatusChanged(VoiceRecordClickAndWaitView.ClickRecordStatus clickRecordStatus) {
        Logger.d("status: " + clickRecordStatus);
        switch (clickRecordStatus) {
            // Starting a new take stops playback of the previous clip so the player and the
            // recorder don't run at once.
            case kRecording: {
                recordPrompt.setText(getString(R.string.click_to_end));
                recordStarted = true;
                playView.stop();
                break;
            }
            case kRecordSucc: {
                recordPrompt.setText(getString(R.string.click_to_record));
                break;
            }
            default: {
                break;
            }
        }

        // Runs after the switch, so the prompt is reset to "click to record" before the file is
        // moved and the player is updated.
        if (VoiceRecordClickAndWaitView.ClickRecordStatus.kRecordSucc == clickRecordStatus) {
            moveRecordedFile();
        }
    }

    private void moveRecordedFile() {
        // Each take gets a fresh name built from the current time in milliseconds plus ".amr", so
        // earlier takes are never overwritten.
        voicePath = PathManager.getInstance().getVoiceDir() +
                System.currentTimeMillis() + ".amr";
        File to = new File(voicePath);
        // Removes any file already at the target name so renameTo has a free destination.
        to.delete();
        File from = new File(recordView.getRecordFilePath());
        // If the rename fails, the clip stays where the recorder wrote it and voicePath points
        // there instead, so playback and upload still find the file.
        if (!from.renameTo(to)) {
            voicePath = from.getPath();
        }
        duration = recordView.getDurationSecs();
        playView.setVisibility(View.VISIBLE);
        playView.setVoice(voicePath, duration);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_poadcast_recording;
    }

    @Override
    protected void getViews() {
        contentView = (TextView) findViewById(R.id.tvContent);
        recordPrompt = (TextView) findViewById(R.id.tvRecord);
        recordingLayout = findViewById(R.id.vgRecording2);
        recordView = (VoiceRecordClickAndWaitView) findViewById(R.id.recordView);
        playView = (VoicePlayView) findViewById(R.id.viewVoicePlay);
    }

    @Override
    protected boolean initData() {
        voicePath = getIntent().getStringExtra("voice");
        duration = getIntent().getIntExtra("duration", 0);
        content = getIntent().getStringExtra("content");
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.my_news_create_add_recording));
        // Recording length is not capped.
        recordView.setMaxDurationEnabled(false);
        contentView.setText(content);
        // At start only a clip passed by the caller is shown; otherwise the player stays hidden
        // until the first take succeeds.
        if (!TextUtils.isEmpty(voicePath)) {
            playView.setVisibility(View.VISIBLE);
            playView.setVoice(voicePath, duration);
        }
    }

    @Override
    public void onBackPressed() {
        // While a confirm dialog is up, back is swallowed so a second dialog isn't stacked on it.
        if (AlertDialogUtil.isShowing(this)) {
            return;
        }
        // Any status other than kRecordSucc or kIdle means a take is in progress, and back is
        // ignored so it isn't abandoned mid-recording.
        if (recordView.getStatus() != VoiceRecordClickAndWaitView.ClickRecordStatus.kRecordSucc &&
                recordView.getStatus() != VoiceRecordClickAndWaitView.ClickRecordStatus.kIdle) {
            return;
        }

        // Asks only when a new take exists. Confirming finishes without setResult, so the caller
        // receives RESULT_CANCELED and keeps its old clip.
        if (!TextUtils.isEmpty(voicePath) && recordStarted) {
            AlertDialogUtil.showConfirm(getString(R.string.prompt), getString(R.string.recording_save_prompt), this, new AlertDialogUtil.DialogClickListener() {
                @Override
                public void onAlertDlgClicked(boolean b) {
                    if (b) {
                        PodcastAudioRecordActivity.this.finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through onBackPressed so the same guards apply to it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Same in-progress guard as back: saving is refused while recording.
        if (recordView.getStatus() != VoiceRecordClickAndWaitView.ClickRecordStatus.kRecordSucc &&
                recordView.getStatus() != VoiceRecordClickAndWaitView.ClickRecordStatus.kIdle) {
            return;
        }

        // Without any clip there is nothing to return, so the user is asked to record one.
        if (TextUtils.isEmpty(voicePath)) {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加录音。" : "Please add recording.");
            return;
        }

        // Without a new take the screen just finishes without a result, leaving the caller's clip
        // unchanged.
        if(recordStarted) {
            LoadingDialogUtil.show(this);
            Logger.info("PodcastAudioUpload:" + voicePath);
            AudioUploader.upload(voicePath, new WebViewUtils.UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    LoadingDialogUtil.dismiss(PodcastAudioRecordActivity.this);
                    Logger.info("PodcastonAudioloadSuccess");
                    // The local file is deleted once uploaded; the result carries only the URL and
                    // duration, never the path.
                    new File(voicePath).delete();
                    Intent intent = new Intent();
                    VoiceMessage voiceMessage = new VoiceMessage();
                    voiceMessage.setUrl(url);
                    intent.putExtra("voice", voiceMessage
                    );
                    intent.putExtra("voice_duration", duration);
                    PodcastAudioRecordActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    LoadingDialogUtil.dismiss(PodcastAudioRecordActivity.this);
                    ToastUtil.show(msg);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void registerListeners() {
        // The record view itself is the click listener of the recording area, so tapping anywhere
        // in it starts or stops a take.
        recordingLayout.setOnClickListener(recordView);
        recordView.setOnStatusChangeListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View view) {
        // onClick only reports the tapped view to ClickTracker.
        ClickTracker.track(view);
    }
}
