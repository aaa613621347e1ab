/*
 * Custom view for tap-to-start, tap-to-stop voice recording into a file. A click obtains audio
 * permission, creates a temp file and starts a MediaRecorder. A handler loop then polls the
 * amplitude every 20 ms to drive a volume image and an elapsed-seconds label, and it stops the
 * recording after 60 seconds when the limit is on. A second click, or the limit, ends the
 * recording, checks its length and size, and renames the temp file to the final path. Each status
 * change redraws the views and reports to an optional listener.
 */
package com.obvalia.talk.baseui.utils.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.utils.common.PermissionRequester;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.toast.ToastUtil;

import app.kit.common.StatisticsUtil;
import app.kit.image.BitmapLoader;
import app.kit.res.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class VoiceRecordClickAndWaitView extends FrameLayout implements View.OnClickListener{

    public VoiceRecordClickAndWaitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Amplitude samples gathered since the last volume-image update; they are cleared once five or
     * more have been averaged.
     */
    private final ArrayList<Integer> amplitudes = new ArrayList<>();
    private boolean maxDurationEnabled = true;
    /**
     * Wall-clock start in milliseconds, set only after the recorder has started; the 60-second
     * limit, the 500 ms minimum and the seconds label all measure from it.
     */
    private long startTime;
    private TextView tipsText;
    private View recordingLayout;
    private ImageView cancelFlagImage;
    private ImageView volumeImage;
    private Context context;
    private ClickStatusListener statusListener;
    /**
     * Starts as null, so the first setStatus(kIdle) in initView is not skipped by the no-change
     * check.
     */
    private ClickRecordStatus status;
    private MediaRecorder recorder;
    private Handler handler;
    /**
     * Index 0 holds 0, which updateVolumeImage turns into a cleared image; indexes 1 to 10 hold
     * the ten volume images.
     */
    private int[] volumeLevels = new int[]{
            0,
            R.mipmap.voice_record_volume0,
            R.mipmap.voice_record_volume1,
            R.mipmap.voice_record_volume2,
            R.mipmap.voice_record_volume3,
            R.mipmap.voice_record_volume4,
            R.mipmap.voice_record_volume5,
            R.mipmap.voice_record_volume6,
            R.mipmap.voice_record_volume7,
            R.mipmap.voice_record_volume8,
            R.mipmap.voice_record_volume9,
    };

    public enum ClickRecordStatus {
        kIdle,
        kRecording,
        kRecordWaitCancel,
        kRecordSucc
    }

    public interface ClickStatusListener {
        void onStatusChanged(ClickRecordStatus status);
    }

    /**
     * Measures from startTime to the clock at each call and truncates, so 2999 ms gives 2; read
     * after recording has stopped, it still counts up to the current moment.
     */
    public int getDurationSecs() {
        long recordingTime = System.currentTimeMillis() - startTime;
        return (int) (recordingTime / 1000);
    }

    /**
     * Checks the time limit first. While recording or waiting to cancel, it takes one amplitude
     * sample and reposts itself 20 ms later, so about every fifth run (roughly 100 ms) refreshes
     * the image and label. In any other status it does not repost, which ends the loop.
     */
    private Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            // Recording stops by itself after 60 seconds when the limit is enabled
            if (maxDurationEnabled && startTime + 60000 <= System.currentTimeMillis()) {
                finishRecording();
                return;
            }
            if (ClickRecordStatus.kRecording == status || ClickRecordStatus.kRecordWaitCancel == status) {
                try {
                    // MediaRecorder reports the largest amplitude since the previous call; a
                    // failure here skips the sample, but the loop goes on.
                    final int maxAmplitude = recorder.getMaxAmplitude();
                    amplitudes.add(maxAmplitude);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                if (amplitudes.size() >= 5) {
                    updateVolumeImage();
                    tipsText.setText(String.format(Locale.getDefault(), "%ds", getDurationSecs()));
                }

                scheduleVolumeUpdate();
            }
        }
    };

    /**
     * Returns false and resets to idle if the temp file can't be created or the recorder won't
     * start. On success it sets startTime, switches to kRecording and starts polling, in that
     * order, so the first poll sees a valid start time and status.
     */
    private boolean startRecording() {
        final File file = new File(getTempFilePath());
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            showErrorAndReset(context.getString(R.string.start_record_failed) + ": " + e.getLocalizedMessage());
            StatisticsUtil.onEvent(context, "record", e.getClass().getName());
            return false;
        }

        // An empty string means the recorder started; any other text is the reason appended to the
        // error shown to the user.
        String recorderErrorStr = prepareRecorder(file);
        if (!TextUtils.isEmpty(recorderErrorStr)) {
            showErrorAndReset(context.getString(R.string.start_record_failed) + ":" + recorderErrorStr);
            StatisticsUtil.onEvent(context, "record", "initMediaRecorder failed");
            return false;
        }

        startTime = System.currentTimeMillis();
        setStatus(ClickRecordStatus.kRecording);
        scheduleVolumeUpdate();
        return true;
    }

    /**
     * Builds the recorder, points it at the temp file and starts it. If prepare or start throws,
     * the field may still hold the recorder, which showErrorAndReset then releases.
     */
    private String prepareRecorder(File file) {
        try {
            recorder = MediaRecorderFactory.createDefault();
            if (recorder == null) {
                return "create recorder failed.";
            }

            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "start recorder exception. ";
        }
    }

    /**
     * The handler is made lazily on the calling thread and nulled by releaseRecorder, so each
     * recording gets a fresh one.
     */
    private void scheduleVolumeUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(volumeUpdater, 20);
    }

    public void setMaxDurationEnabled(boolean maxDurationEnabled) {
        this.maxDurationEnabled = maxDurationEnabled;
    }

    /**
     * The recorder is released before any check, so the file is closed and polling stops. A
     * recording finished under 500 ms after its start, for example started at 10000 and finished
     * at 10400, is rejected as too short.
     */
    private void finishRecording() {
        releaseRecorder();
        if (startTime + 500 > System.currentTimeMillis()) {
            showErrorAndReset(context.getString(R.string.record_time_too_short));
            return;
        }

        final File tmpFile = new File(getTempFilePath());
        // Zero length also covers a temp file that no longer exists, since File.length returns 0
        // then.
        if (0 == tmpFile.length()) {
            String errorMessage = context.getString(R.string.record_failed) + ": tmpFile length is zero.";
            showErrorAndReset(errorMessage);
            return;
        }

        final File dstFile = new File(getRecordFilePath());
        // The old recording is removed first so the rename can put the new one in place; the
        // result of delete is not checked.
        dstFile.delete();
        if (!tmpFile.renameTo(dstFile)) {
            showErrorAndReset(context.getString(R.string.rename_file_failed));
            return;
        }

        setStatus(ClickRecordStatus.kRecordSucc);
    }

    /**
     * Shows the message, stops recording and polling, and returns to kIdle; the temp file is left
     * on disk.
     */
    private void showErrorAndReset(String errorStr) {
        ToastUtil.show(errorStr);

        releaseRecorder();
        setStatus(ClickRecordStatus.kIdle);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_voice_record_click, this);

        recordingLayout = this.findViewById(R.id.vgRecording);
        volumeImage = this.findViewById(R.id.ivRecordVolume);
        cancelFlagImage = this.findViewById(R.id.ivRecordCancelFlag);
        tipsText = findViewById(R.id.tvRecordingTips);

        setStatus(ClickRecordStatus.kIdle);
    }

    // Maps the average amplitude of the last samples to one of the volume images
    private void updateVolumeImage() {
        int sum = 0;
        for (Integer amplitude : amplitudes) {
            sum += amplitude;
        }
        int averageVolume = sum /amplitudes.size();
        amplitudes.clear();

        // With the 0.4 power, the full amplitude of 32768 maps to about 64.
        int max = (int) Math.pow(32768, 0.4);
        // The cast applies to the power alone, so its fraction is dropped before scaling. Example:
        // an average of 1024 gives about 16, then 16 * 10 / 64 = 2 selects volumeLevels[2]; an
        // average of 0 gives level 0 and clears the image.
        int level = (int) Math.pow(averageVolume, 0.4) * 10 / max;
        level = Math.max(0, level);
        level = Math.min(level, volumeLevels.length - 1);

        int id = volumeLevels[level];
        volumeImage.setImageBitmap(id > 0 ? BitmapLoader.getInstance().getBitmap(getContext(), id) : null);
    }

    /**
     * Hides everything, then shows only what the current status needs; in kIdle and kRecordSucc
     * the whole view stays hidden.
     */
    private void updateViews() {
        this.setVisibility(View.GONE);
        recordingLayout.setVisibility(GONE);
        cancelFlagImage.setVisibility(GONE);
        switch (status) {
        case kRecording:
            this.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(VISIBLE);
            break;
        case kRecordWaitCancel:
            this.setVisibility(View.VISIBLE);
            cancelFlagImage.setVisibility(VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * stop can throw, for instance when nothing was recorded, so it is caught and release still
     * runs. Both fields are nulled, so a second call does nothing.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }

        if (handler != null) {
            handler.removeCallbacks(volumeUpdater);
            handler = null;
        }
    }

    private String getTempFilePath() {
        return getRecordFilePath() + ".tmp";
    }

    /**
     * Every recording uses the same fixed name in the temp directory, so a new successful
     * recording replaces the previous file.
     */
    public String getRecordFilePath() {
        return PathManager.instance().tmpDir() + "record.amr";
    }

    /**
     * Returns early when the status is unchanged, so the views redraw and the listener fires only
     * on real transitions.
     */
    private void setStatus(ClickRecordStatus status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        updateViews();
        if (statusListener != null) {
            statusListener.onStatusChanged(this.status);
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // Idle or a finished recording starts a new one, a running recording is finished, and any
        // other status is ignored.
        if (status == ClickRecordStatus.kIdle
                || status == ClickRecordStatus.kRecordSucc) {
            // Without an Activity context no permission request is made and the click does
            // nothing.
            if (context != null && context instanceof Activity) {
                PermissionRequester.INSTANCE.request((Activity)context,
                        Manifest.permission.RECORD_AUDIO,
                        granted -> {
                            // Recording starts only once the permission is granted; a refusal
                            // leaves the status unchanged.
                            if (granted) {
                                startRecording();
                            }
                            return null;
                        },
                        null);
            }
        } else if (status == ClickRecordStatus.kRecording) {
            finishRecording();
        }
    }

    /**
     * Frees the recorder and stops the polling loop when the view leaves the window; the status is
     * not reset.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRecorder();
    }

    public ClickRecordStatus getStatus() {
        return status;
    }

    public void setOnStatusChangeListener(ClickStatusListener listener) {
        this.statusListener = listener;
    }

}
