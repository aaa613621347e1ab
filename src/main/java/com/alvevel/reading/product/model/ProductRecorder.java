/*
 * Records one page reading to a cache file and uploads it with the product and page ids, reporting
 * the outcome and every status change to one listener. startRecord opens the MediaRecorder and
 * stores it with the file and ids. cancelRecord or completeRecord then ends that take, and both
 * return at once while no recorder is held. The fields hold one take at a time, so a new
 * startRecord replaces them even while an earlier upload is still waiting for its reply.
 */
package com.alvevel.reading.product.model;

import android.content.Context;
import android.media.MediaRecorder;

import com.obvalia.network.HttpEngine;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.utils.voice.MediaRecorderFactory;

import org.json.JSONObject;

import java.io.File;

/**
 * Records the reader reading one page aloud and sends the recording to be kept and scored. Status:
 * 0 idle, 1 recording, 2 sending and scoring. A finished recording is sent with the product and
 * page ids; the reply's "ent" holds the kept recording's address ("audio") and its score ("score").
 */
public class ProductRecorder {

    public interface RecordListener {
        void onRecordSuccess(String audioUrl, AudioSentenceScore score);

        void onRecordFailure(String message);

        void onRecordStatusChanged(int status);
    }

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_UPLOADING = 2;

    private final Context context;
    private RecordListener recordListener;
    /**
     * Non-null only from a successful startRecord until stopRecorder runs; the other methods use
     * it to tell whether a take is open.
     */
    private MediaRecorder recorder;
    /**
     * The current or last take; the upload reply compares it with its own file to learn whether a
     * newer take has started meanwhile.
     */
    private File file;
    private long productId;
    private long pageId;
    private int status = STATUS_IDLE;

    public ProductRecorder(Context context) {
        this.context = context;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /** Whether a recording is under way. */
    public boolean isActiveRecord() {
        return status == STATUS_RECORDING;
    }

    /** Starts recording the page; false when the microphone can't be opened. */
    public boolean startRecord(long productId, long pageId) {
        // A take still open is stopped and its file deleted first, so at most one MediaRecorder is
        // held.
        cancelRecord();
        // A null recorder leaves every field as cancelRecord left it.
        MediaRecorder r = MediaRecorderFactory.create(true, false);
        if (r == null) {
            return false;
        }
        // The millisecond suffix keeps two takes of one page apart, e.g. product 12, page 3 gives
        // picturebook_12_3_<millis>.m4a in the cache directory.
        File output = new File(context.getCacheDir(),
                "picturebook_" + productId + "_" + pageId + "_" + System.currentTimeMillis() + ".m4a");
        try {
            r.setOutputFile(output.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            // The fields are not touched on this path, so isActiveRecord stays false.
            r.release();
            return false;
        }
        // The fields are set only after start succeeds, so a failed start never looks like an open
        // take.
        this.recorder = r;
        this.file = output;
        this.productId = productId;
        this.pageId = pageId;
        setStatus(STATUS_RECORDING);
        return true;
    }

    /** Drops a recording under way; nothing is sent. */
    public void cancelRecord() {
        if (recorder == null) {
            return;
        }
        stopRecorder();
        if (file != null) {
            file.delete();
        }
        setStatus(STATUS_IDLE);
    }

    /** Ends the recording and sends it; the listener hears the result. */
    public void completeRecord() {
        if (recorder == null) {
            return;
        }
        // stopRecorder has already released the recorder here, so only the status and the listener
        // are left to update.
        if (!stopRecorder()) {
            setStatus(STATUS_IDLE);
            if (recordListener != null) {
                recordListener.onRecordFailure("");
            }
            return;
        }
        setStatus(STATUS_UPLOADING);
        // Captured here because a later startRecord can replace file before the reply arrives.
        final File uploadFile = file;
        new HttpTaskBuilder("/ugc/picturebook/product/record")
                .setHostType(HttpTaskBuilder.OPERATION_UPLOAD)
                .addFile(new HttpEngine.UploadFile(uploadFile, "data", "audio/mp4"))
                .addParam("productid", productId)
                .addParam("pageid", pageId)
                .setListener(task -> {
                    // The local file is deleted after every reply, whether it reports success or
                    // failure.
                    uploadFile.delete();
                    // Back to idle only if no newer take has started; otherwise the newer take
                    // keeps its recording status.
                    if (file == uploadFile) {
                        setStatus(STATUS_IDLE);
                    }
                    if (recordListener == null) {
                        return;
                    }
                    if (task.result.success) {
                        // A successful reply without "ent" still counts as success, with an empty
                        // address and a null score; without "score" only the score is null.
                        JSONObject ent = task.result.data.optJSONObject("ent");
                        JSONObject score = ent == null ? null : ent.optJSONObject("score");
                        recordListener.onRecordSuccess(ent == null ? "" : ent.optString("audio"),
                                score == null ? null : new AudioSentenceScore().parse(score));
                    } else {
                        recordListener.onRecordFailure(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /**
     * Releases and clears the recorder whether or not stop throws a RuntimeException; the result
     * is false only when stop threw.
     */
    private boolean stopRecorder() {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    /**
     * Each call notifies the listener, even when the status does not change.
     */
    private void setStatus(int status) {
        this.status = status;
        if (recordListener != null) {
            recordListener.onRecordStatusChanged(status);
        }
    }
}
