/*
 * Lets the user record one voice clip for a podcast while showing its text, and plays either the
 * clip passed in or the new one. A VoiceRecordClickAndWaitView records; its status callbacks
 * update the hint and mark that a new take exists. On success the file is moved into the voice
 * folder and shown in the player. Submit and back act only while the recorder is idle or finished:
 * a new take is uploaded to /upload/liveaudio, an unchanged clip just closes the screen, and
 * leaving after a new take asks first.
 */
package cn.obvalia.talk.ui.podcast;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.net.FilePart;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.util.HttpApi;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.widget.voice.OnStatusChangeListener;
import cn.obvalia.talk.ui.widget.voice.RecordStatus;
import cn.obvalia.talk.ui.widget.voice.VoicePlayView;
import cn.obvalia.talk.ui.widget.voice.VoiceRecordClickAndWaitView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastRecordingActivity extends BaseActivity implements View.OnClickListener, OnStatusChangeListener {
    private TextView contentText;
    private String content;
    private TextView recordHint;
    private View recordLayout;
    private VoiceRecordClickAndWaitView recordView;
    private VoicePlayView voicePlayView;
    /**
     * Path shown in the player: starts as the "voice" extra, which may be null, and becomes the
     * new file after a recording succeeds.
     */
    String voicePath;
    int voiceDuration;
    /**
     * Set once a recording starts; tells submit whether to upload, and back whether to prompt.
     */
    private boolean recorded = false;

    public static void start(Activity activity, int requestCode, String content, String path, int duration) {
        Intent intent = new Intent(activity, PodcastRecordingActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("voice", path);
        intent.putExtra("duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }

    // Moves the new recording into the voice folder; keeps the original path if the move fails.
    private void onRecordSaved() {
        // The destination is named by the current time, so each take gets its own file; any file
        // already at that name is deleted first.
        this.voicePath = AppInstance.pathManager().getVoicePath() + System.currentTimeMillis() + ".amr";
        File dest = new File(this.voicePath);
        dest.delete();
        File src = new File(this.recordView.getRecordPath());
        // If the rename fails, the clip is used from where the recorder wrote it.
        if (!src.renameTo(dest)) {
            this.voicePath = src.getPath();
        }
        // The new take replaces the old clip in the player, with the duration the recorder
        // reports.
        this.voiceDuration = this.recordView.getDurationSecs();
        this.voicePlayView.setVisibility(View.VISIBLE);
        this.voicePlayView.setData(this.voicePath, this.voiceDuration);
    }

    @Override
    public void onStatusChanged(RecordStatus status) {
        Logger.log("status: " + status);
        switch (status) {
            case kRecordSucc:
                this.recordHint.setText(getString(Strings.click_to_record));
                break;
            case kRecording:
                this.recordHint.setText(getString(Strings.click_to_end));
                this.recorded = true;
                // Playback of the earlier clip stops once a new recording begins.
                this.voicePlayView.stop();
                break;
            default:
                break;
        }
        // Saving runs after the hint update, and only for kRecordSucc.
        if (RecordStatus.kRecordSucc == status) {
            onRecordSaved();
        }
    }

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_poadcast_recording;
    }

    @Override
    protected boolean showTitleBar() {
        // Path, duration and text come from the extras set by start; initData reads them.
        this.voicePath = getIntent().getStringExtra("voice");
        this.voiceDuration = getIntent().getIntExtra("duration", 0);
        this.content = getIntent().getStringExtra("content");
        return true;
    }

    @Override
    protected void initViews() {
        this.contentText = (TextView) findViewById(Ids.tvContent);
        this.recordHint = (TextView) findViewById(Ids.tvRecord);
        this.recordLayout = findViewById(Ids.vgRecording2);
        this.recordView = (VoiceRecordClickAndWaitView) findViewById(Ids.recordView);
        this.voicePlayView = (VoicePlayView) findViewById(Ids.viewVoicePlay);
    }

    @Override
    protected void initData() {
        this.titleBar.setLeftText(getString(Strings.my_news_create_add_recording));
        this.recordView.setShowTip(false);
        this.contentText.setText(this.content);
        // With no previous clip, the player keeps the visibility set by the layout.
        if (!TextUtils.isEmpty(this.voicePath)) {
            this.voicePlayView.setVisibility(View.VISIBLE);
            this.voicePlayView.setData(this.voicePath, this.voiceDuration);
        }
    }

    @Override
    protected void setListeners() {
        // A tap anywhere in the recording area goes to the record view; this activity's own
        // onClick does nothing.
        this.recordLayout.setOnClickListener(this.recordView);
        this.recordView.setOnStatusChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // While a recording is running, meaning any status other than kRecordSucc or kIdle, back
        // does nothing.
        if (!SDAlertDlg.handleBackPress(this) && (this.recordView.getStatus() == RecordStatus.kRecordSucc || this.recordView.getStatus() == RecordStatus.kIdle)) {
            // Leaving is quiet when there is no clip or it is still the one passed in; after a new
            // take, a save prompt is shown.
            if (TextUtils.isEmpty(this.voicePath) || !this.recorded) {
                super.onBackPressed();
            } else {
                SDAlertDlg.show(getString(Strings.prompt), getString(Strings.recording_save_prompt), this, new SaveRecordingListener(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed and is consumed, so it cannot skip the recording
        // checks.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSubmit() {
        // Submit is also ignored while a recording is running.
        if (this.recordView.getStatus() == RecordStatus.kRecordSucc || this.recordView.getStatus() == RecordStatus.kIdle) {
            if (TextUtils.isEmpty(this.voicePath)) {
                ToastUtil.showTip(DisplayUtils.isChinese() ? "请添加录音。" : "Please add recording.");
            } else if (this.recorded) {
                ArrayList<FilePart> bodyParts = new ArrayList();
                // The file is sent as the "data" part with type audio/amr, which matches the .amr
                // name given in onRecordSaved.
                bodyParts.add(new FilePart(new File(this.voicePath), "data", "audio/amr"));
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("busstype", "rendavel_im_audio");
                } catch (JSONException e) {
                }
                LoadingDialog.show(this);
                HttpApi.upload("/upload/liveaudio", bodyParts, parameter, new VoiceUploadListener(this));
            } else {
                // An unchanged clip needs no upload, so the screen closes without setting a
                // result.
                finish();
            }
        }
    }
}
