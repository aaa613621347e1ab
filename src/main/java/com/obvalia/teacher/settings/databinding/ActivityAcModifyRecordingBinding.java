/*
 * Gives an activity typed, final references to the five views of the recording layout, including
 * the record view and the play view. The activity can then drive them without looking them up by
 * id.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

/**
 * Binding for the voice-introduction recording page.
 */
public abstract class ActivityAcModifyRecordingBinding extends ViewDataBinding {
    @NonNull
    public final View recordButton;

    @NonNull
    public final VoiceRecordClickAndWaitView recordView;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvTip;

    @NonNull
    public final VoicePlayView voicePlayView;

    /**
     * Stores the views in the order the subclass passes them. localFieldCount is handed to
     * ViewDataBinding as the number of observable fields to track, and the subclass passes 0.
     */
    protected ActivityAcModifyRecordingBinding(Object bindingComponent, View root, int localFieldCount, View recordButton, VoiceRecordClickAndWaitView recordView, TextView tvStatus, TextView tvTip, VoicePlayView voicePlayView) {
        super(bindingComponent, root, localFieldCount);
        this.recordButton = recordButton;
        this.recordView = recordView;
        this.tvStatus = tvStatus;
        this.tvTip = tvTip;
        this.voicePlayView = voicePlayView;
    }
}
