/*
 * Custom view for hold-to-record voice input, driven by touch events passed to its onTouch.
 * Pressing down starts a MediaRecorder into a temp file if audio permission is already held, and
 * otherwise only asks for it. While the press is held, a 20 ms handler loop samples amplitude for
 * the volume image and ends the recording after 60 seconds when the limit is on; sliding up
 * switches to a cancel state, and sliding back returns to recording. Releasing either saves the
 * recording under the final path with its rounded-up duration or, in the cancel state, discards it
 * and returns to idle.
 */
package com.obvalia.talk.baseui.utils.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.talk.baseui.utils.common.PermissionRequester;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.permission.PermissionChecker;
import com.obvalia.utils.Logger;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.toast.ToastUtil;

import app.kit.common.StatisticsUtil;
import app.kit.image.BitmapLoader;
import app.kit.res.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VoiceRecordPressAndHoldView extends FrameLayout implements View.OnTouchListener {

    public VoiceRecordPressAndHoldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private final ArrayList<Integer> amplitudes = new ArrayList<>();
    private boolean maxDurationEnabled = true;
    private long startTime;
    /**
     * Duration of the last saved recording in whole seconds, rounded up; it is 0 until a recording
     * is saved, and failed recordings leave it unchanged.
     */
    private int durationSecs;
    private TextView tipsText;
    private View recordingLayout;
    private ImageView cancelFlagImage;
    private ImageView volumeImage;
    private Context context;
    private PressStatusListener statusListener;
    private PressRecordStatus status;
    private MediaRecorder recorder;
    private Handler handler;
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

    public enum PressRecordStatus {
        kIdle,
        kRecording,
        kRecordWaitCancel,
        kRecordSucc
    }

    public interface PressStatusListener {
        void onStatusChanged(PressRecordStatus status);
    }

    /**
     * Checks the time limit, then, while recording or waiting to cancel, samples the amplitude and
     * reposts itself 20 ms later; once five samples have built up, the volume image is refreshed.
     * The tips label is not touched here but by updateViews.
     */
    private Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            // Recording stops by itself after 60 seconds when the limit is enabled
            if (maxDurationEnabled && startTime + 60000 <= System.currentTimeMillis()) {
                finishRecording();
                return;
            }
            if (PressRecordStatus.kRecording == status
                    || PressRecordStatus.kRecordWaitCancel == status) {
                try {
                    amplitudes.add(recorder.getMaxAmplitude());
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                if (amplitudes.size() >= 5) {
                    updateVolumeImage();
                }

                scheduleVolumeUpdate();
            }
        }
    };

    /**
     * Order on success: temp file, recorder, start time, kRecording, then polling. The returned
     * value becomes onTouch's result for ACTION_DOWN.
     */
    private boolean startRecording() {
        final File file = new File(getTempFilePath());
        Logger.d("tmpFile: " + file.getPath());
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            showErrorAndReset(context.getString(R.string.start_record_failed) + ": " + e.getLocalizedMessage());
            StatisticsUtil.onEvent(context, "record", e.getClass().getName());
            return false;
        }

        if (!prepareRecorder(file)) {
            showErrorAndReset(context.getString(R.string.start_record_failed));
            StatisticsUtil.onEvent(context, "record", "initMediaRecorder failed");
            return false;
        }

        startTime = System.currentTimeMillis();
        setStatus(PressRecordStatus.kRecording);
        scheduleVolumeUpdate();
        return true;
    }

    /**
     * Returns true only when the recorder was created, prepared and started; a recorder left in
     * the field after an exception is freed later by showErrorAndReset.
     */
    private boolean prepareRecorder(File file) {
        try {
            recorder = MediaRecorderFactory.create(true, false);
            if (recorder == null) {
                return false;
            }
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void scheduleVolumeUpdate() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(volumeUpdater, 20);
    }

    public int getDurationSecs() {
        return durationSecs;
    }

    public void setMaxDurationEnabled(boolean maxDurationEnabled) {
        this.maxDurationEnabled = maxDurationEnabled;
    }

    /**
     * Releases first so the file is complete and polling stops. It then rejects recordings under
     * 500 ms, empty or missing temp files, and failed renames.
     */
    private void finishRecording() {
        releaseRecorder();

        if (startTime + 500 > System.currentTimeMillis()) {
            showErrorAndReset(context.getString(R.string.record_time_too_short));
            return;
        }

        final File tmpFile = new File(getTempFilePath());
        if (0 == tmpFile.length()) {
            showErrorAndReset(context.getString(R.string.record_failed));
            return;
        }

        final File dstFile = new File(getRecordFilePath());
        dstFile.delete();
        if (!tmpFile.renameTo(dstFile)) {
            showErrorAndReset(context.getString(R.string.rename_file_failed));
            return;
        }

        // Rounded up to whole seconds: 1200 ms gives 2, and exactly 3000 ms gives 3.
        durationSecs = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0);
        setStatus(PressRecordStatus.kRecordSucc);
    }

    /**
     * Also used with a null message for a cancelled recording; it stops recording and polling,
     * keeps the temp file, and goes to kIdle.
     */
    private void showErrorAndReset(String errorStr) {
        ToastUtil.show(errorStr);

        releaseRecorder();
        setStatus(PressRecordStatus.kIdle);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_voice_record_hold, this);

        recordingLayout = this.findViewById(R.id.vgRecording);
        volumeImage = this.findViewById(R.id.ivRecordVolume);
        cancelFlagImage = this.findViewById(R.id.ivRecordCancelFlag);
        tipsText = findViewById(R.id.tvRecordingTips);

        // status is still null here, so this call is not skipped, and it hides the view.
        setStatus(PressRecordStatus.kIdle);
    }

    // Maps the average amplitude of the last samples to one of the volume images
    private void updateVolumeImage() {
        int sum = 0;
        for (Integer amplitude : amplitudes) {
            sum += amplitude;
        }
        int averageVolume = sum /amplitudes.size();
        amplitudes.clear();

        int max = (int) Math.pow(32768, 0.4);
        // An average of 1024 gives about 16 after the 0.4 power, and 16 * 10 / 64 = 2 picks
        // volumeLevels[2]; the int cast drops the fraction before scaling.
        int level = (int) Math.pow(averageVolume, 0.4) * 10 / max;
        level = Math.max(0, level);
        level = Math.min(level, volumeLevels.length - 1);

        int id = volumeLevels[level];
        volumeImage.setImageBitmap(id > 0 ? BitmapLoader.getInstance().getBitmap(getContext(), id) : null);
    }

    /**
     * In kRecording the label asks the user to slide up and has no background. In
     * kRecordWaitCancel it asks the user to release and gets the red background. Idle and
     * succeeded states hide the whole view.
     */
    private void updateViews() {
        this.setVisibility(View.GONE);
        recordingLayout.setVisibility(GONE);
        cancelFlagImage.setVisibility(GONE);
        switch (status) {
        case kRecording:
            this.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(VISIBLE);
            tipsText.setText(context.getString(R.string.record_view_slide_up_to_cancel));
            tipsText.setBackgroundDrawable(null);
            break;
        case kRecordWaitCancel:
            this.setVisibility(View.VISIBLE);
            cancelFlagImage.setVisibility(VISIBLE);
            tipsText.setText(context.getString(R.string.record_view_release_to_cancel));
            tipsText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_red));
            break;
        default:
            break;
        }
    }

    /**
     * Unchanged statuses are ignored, so repeated move events within the same state do not redraw
     * or notify the listener.
     */
    private void setStatus(PressRecordStatus status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        updateViews();
        if (statusListener != null) {
            statusListener.onStatusChanged(this.status);
        }
    }

    /**
     * stop may throw when little or nothing was recorded, but release runs regardless; nulling
     * both fields makes a repeat call do nothing.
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
     * Fixed name in the temp directory, so each saved recording replaces the previous one.
     */
    public String getRecordFilePath() {
        return PathManager.instance().tmpDir() + "record.amr";
    }

    /**
     * Frees the recorder and stops polling if the view is detached mid-recording; the status stays
     * as it was.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRecorder();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing while recording saves the file, and releasing in the cancel state discards
            // it. In kIdle, for example after a failed start, nothing happens.
            if (PressRecordStatus.kRecording == status) {
                finishRecording();
            } else if (PressRecordStatus.kRecordWaitCancel == status) {
                showErrorAndReset(null);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            // Every branch of ACTION_DOWN returns, so control never falls into the ACTION_MOVE
            // case.
            if (context != null && context instanceof Activity) {
                if (PermissionChecker.getInstance().hasRecordPermission(context)) {
                    // The press counts as handled only if recording actually started.
                    return startRecording();
                } else {
                    // Only asks for the permission and reports the press as handled; no recording
                    // starts, so the user must press again after granting.
                    PermissionRequester.INSTANCE.request((Activity) context,
                            Manifest.permission.RECORD_AUDIO,
                            null,
                            null);
                    return true;
                }
            } else {
                // Without an Activity context no permission check is made, and recording is tried
                // directly.
                return startRecording();
            }
        case MotionEvent.ACTION_MOVE:
            // Sliding up more than 50 switches to the cancel state
            final float y = -AndroidVersion.pxToDp(event.getY(), context);
            if (PressRecordStatus.kRecording == status
                    || PressRecordStatus.kRecordWaitCancel == status) {
                if (y > 50) {
                    setStatus(PressRecordStatus.kRecordWaitCancel);
                } else {
                    setStatus(PressRecordStatus.kRecording);
                }
                // Move events are consumed only while a recording is active.
                return true;
            }
            break;
        default:
            break;

        }

        // UP and CANCEL, and moves outside a recording, are reported as not handled.
        return false;
    }

    public void setOnStatusChangeListener(PressStatusListener listener) {
        this.statusListener = listener;
    }

}
