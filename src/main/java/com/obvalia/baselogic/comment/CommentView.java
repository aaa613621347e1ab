/*
 * Comment input bar that sends a comment as text, as a recorded voice clip, or with selected
 * photos, and can target a reply to an existing Comment. The constructor inflates the layout
 * before looking up its children, because the lookups only find views inside the inflated layout.
 * Voice runs in two steps: a finished recording is moved to the voice cache and its local path
 * goes to the listener; the host then hands the upload reply to setAudioUrl, which deletes the
 * local file and sends. Every send goes through sendComment, which reports to the listener with
 * the current reply target and the selected image paths.
 */
package com.obvalia.baselogic.comment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldalor.im.voice.VoiceMessageContent;

import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView;
import com.obvalia.talk.baselogic.R;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 评论操作
 */
public class CommentView extends FrameLayout implements View.OnClickListener,
        VoiceRecordPressAndHoldView.OnStatusChangeListener{

    /**
     * Filled only by setImage and emptied by reset or the clear-images button. This same list
     * object is passed to the listener on send, so clearing it later also empties what the
     * listener received.
     */
    protected ArrayList imagePaths;
    private VoiceRecordPressAndHoldView voiceRecordView;
    private Button voiceButton;
    private Button sendButton;
    private EditText inputText;

    private CommentViewListener listener;
    /**
     * Non-null means the next send is a reply to this comment; it is passed as the first argument
     * of onCommentViewSendComment.
     */
    private Comment currentComment;

    /**
     * Set in seconds by finishVoiceRecord and read later by sendVoiceComment, together with
     * recordPath.
     */
    private int recordDuration;
    private String recordPath;
    private ImageView closeButton;
    private ImageView toggleButton;
    private ImageView addPhotoButton;
    private ImageView imagePreview;
    private ViewGroup imageContainer;
    private ImageView clearImagesButton;
    private TextView replyToText;
    private View replyLayout;
    private View voicePanel;

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: getViews needs the inflated children, and initSendButton and bindListeners
     * use the views it finds.
     */
    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imagePaths = new ArrayList();
        inflateLayout(context);
        clearCurrentComment();
        getViews();
        initSendButton();
        bindListeners();
    }

    private void finishVoiceRecord() {
        // The recording gets a timestamped name in the voice cache, and any file already at that
        // name is deleted so the rename can succeed.
        recordPath = AppStoragePaths.voiceCacheDir() + System.currentTimeMillis() + ".amr";
        File newAmrFile = new File(recordPath);
        if (newAmrFile.exists()) {
            newAmrFile.delete();
        }
        File file = new File(voiceRecordView.recordFilePath());
        if (!file.renameTo(newAmrFile)) {
            // If the move fails, the recorder's own file path is kept so the listener still gets a
            // file that holds the recording.
            recordPath = file.getPath();
        }
        recordDuration = voiceRecordView.getDurationSecs();

        if (listener != null) {
            listener.onAudioRecordFinished(recordPath);
        }
    }

    private void clearCurrentComment() {
        currentComment = null;
    }

    private void initSendButton() {
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(getContext().getString(R.string.s));
        voiceRecordView.enableMaxRecordMills(false);
    }

    private void getViews() {
        replyLayout = findViewById(R.id.x2);
        replyToText = findViewById(R.id.R1);
        closeButton = findViewById(R.id.R);
        clearImagesButton = findViewById(R.id.j0);
        addPhotoButton = findViewById(R.id.g0);
        toggleButton = findViewById(R.id.b0);
        voiceButton = findViewById(R.id.g);
        voicePanel = findViewById(R.id.v2);
        sendButton = findViewById(R.id.f);
        inputText = findViewById(R.id.n);
        voiceRecordView = findViewById(R.id.R0);
        imageContainer = findViewById(R.id.u2);
        imagePreview = findViewById(R.id.n0);
    }

    private final Unit checkRecordPermission(
            final Function2<? super Boolean, ? super String, Unit> recoder) {
        // When permission is granted, the recorder callback gets false and an empty string.
        // Otherwise, if the context is an Activity, a dialog is shown and only a left-button tap
        // calls it with true. With a non-Activity context it is never called.
        if (PermissionUtil.INSTANCE.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            recoder.invoke(false, "");
        } else if (getContext() != null && getContext() instanceof Activity) {
            Activity activity = (Activity)getContext();
            SDAlertDlg sdAlertDlg = SDAlertDlg.show(activity.getString(R.string.a),
                    activity.getString(R.string.S), activity, isLeft -> {
                        if (isLeft) {
                            // The explanatory text is given only in a Chinese locale; other
                            // locales get an empty string.
                            recoder.invoke(true, AndroidPlatformUtil.isChineseLocale() ? "用于录制语音评论" : "");
                        }
                    });
            if (sdAlertDlg != null) {
                sdAlertDlg.setMessageGravity(Gravity.CENTER);
                sdAlertDlg.setTitleGravity(Gravity.CENTER);
                sdAlertDlg.setConfirmText(getContext().getString(R.string.g));
                // Not cancelable, so the dialog closes only through one of its buttons.
                sdAlertDlg.setCancelable(false);
            }
        }
        return null;
    }

    private void bindListeners() {
        // Both the panel and the button forward touches to the recorder, so press-and-hold on
        // either one records.
        voicePanel.setOnTouchListener(voiceRecordView);
        voiceButton.setOnTouchListener(voiceRecordView);
        voiceRecordView.setOnStatusChangeListener(this);
        voiceRecordView.setShowPermissionDialog(function -> checkRecordPermission(function));
        toggleButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearImagesButton.setOnClickListener(this);
    }

    private void sendComment(String text, String audioUrl, int audioLength) {
        // Sends only if at least one of text, audio or images is present; empty text, null audio
        // and no images sends nothing. Without a listener the comment is dropped.
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(audioUrl) || imagePaths.size() != 0 ) {
            if (listener != null) {
                listener.onCommentViewSendComment(currentComment, audioUrl, audioLength, text, imagePaths);
            }
        }
    }

    /**
     * Switching to voice hides the keyboard and shows the reply bar when replying. Switching back
     * hides that bar, clears typed text and opens the keyboard. The cast requires an Activity
     * context.
     */
    private void toggleInputMode() {
        if (voicePanel.getVisibility() == View.GONE) {
            toggleButton.setImageResource(R.drawable.j);
            voicePanel.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            if (currentComment != null) {
                replyLayout.setVisibility(View.VISIBLE);
            }
            AndroidPlatformUtil.hideSoftInput(((Activity) getContext()));
        } else {
            toggleButton.setImageResource(R.drawable.k);
            voicePanel.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
            inputText.setText("");
            AndroidPlatformUtil.showSoftInput(inputText, getContext());
        }
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.N, this);
    }

    public boolean isVoicePanelShown() {
        return voicePanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the reply target, hint and images, but keeps typed text; resetAndClearInput also
     * clears the text.
     */
    public void reset() {
        clearCurrentComment();
        inputText.setHint("");
        replyToText.setText("");
        imagePaths.clear();
        replyLayout.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
    }

    public void resetAndClearInput() {
        reset();
        inputText.setText("");
    }

    public void setAddPhotoButtonVisible(boolean visible) {
        if (visible) {
            addPhotoButton.setVisibility(VISIBLE);
        } else {
            addPhotoButton.setVisibility(GONE);
        }
    }

    public void showKeyboard(Context context) {
        AndroidPlatformUtil.showSoftInput(inputText, context);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.b0 == viewId) {
            toggleInputMode();
        } else if (R.id.f == viewId) {
            // A text send passes null audio with length 0; the view isn't reset afterwards, so the
            // host calls reset or clearInput when needed.
            sendComment(inputText.getText().toString().toString(), null, 0);
        } else  if (R.id.j0 == viewId) {
            imagePaths.clear();
            imageContainer.setVisibility(View.GONE);
        } else if (R.id.R == viewId) {
            reset();
        } else if (R.id.g0 == viewId) {
            if (listener != null) {
                listener.onSelectPhotoListener();
            }
        }
    }

    @Override
    public void onRecordStatusChange(VoiceRecordPressAndHoldView.Status status) {
        LogEx.d("status: " + status);
        // kIdle and kRecordSucc share one label; statuses not listed leave the button as it was.
        switch (status) {
            case kIdle:
            case kRecordSucc: {
                voiceButton.setText(getContext().getString(R.string.n));
                voiceButton.setPressed(false);
                break;
            }
            case kRecordWaitCancel: {
                voiceButton.setText(getContext().getString(R.string.b0));
                voiceButton.setPressed(true);
                break;
            }
            case kRecording: {
                voiceButton.setText(getContext().getString(R.string.c0));
                voiceButton.setPressed(true);
                break;
            }
        }

        // Runs after the label update, so the button is released before the file is finalized and
        // reported.
        if (VoiceRecordPressAndHoldView.Status.kRecordSucc == status) {
            finishVoiceRecord();
        }
    }

    public void resetIfEmpty() {
        // Resets only when there is no typed text, no voice panel and no images, so a reply target
        // survives while the user still has a draft.
        if (TextUtils.isEmpty(inputText.getText()) && voicePanel.getVisibility() != VISIBLE && imagePaths.size() == 0) {
            reset();
        }
    }

    public void sendVoiceComment(String audioUrl) {
        (new File(recordPath)).delete();
        // audioUrl is expected to be the JSON form read by VoiceMessageContent, and only its uri
        // is sent, with the duration saved from the recording.
        VoiceMessageContent voiceMessageContent = (new VoiceMessageContent()).fromJson(audioUrl);
        audioUrl = voiceMessageContent.getUri();
        sendComment(null, audioUrl, recordDuration);
    }

    public void setPhotoEnable(boolean enable) {
        setAddPhotoButtonVisible(enable);
    }

    public void hideInput() {
        AndroidPlatformUtil.hideSoftInputFromView(getContext(), inputText);
    }

    public void showInput(Activity activity) {
        AndroidPlatformUtil.showSoftInput(inputText, activity);
    }

    public void clearInput() {
        resetAndClearInput();
    }

    /**
     * Sends the last recording as a voice comment once it is uploaded: the upload's reply as
     * sendVoiceComment reads it.
     */
    public void setAudioUrl(String audioUrl) {
        sendVoiceComment(audioUrl);
    }

    public void setAddPhotoButtonImageDrawable(Drawable drawable) {
        addPhotoButton.setImageDrawable(drawable);
    }

    public void setCommentViewListener(CommentViewListener listener) {
        this.listener = listener;
    }

    public void setCurrentComment(Comment comment) {
        currentComment = comment;
        // comment must be non-null. getSender never returns null, so the nick is always read, and
        // the same label becomes both the reply bar text and the input hint.
        String replyUser = getContext().getString(R.string.f0, comment.getSender().getNick());
        replyToText.setText(replyUser);
        inputText.setHint(replyUser);

        // In voice mode the reply bar shows who is being replied to; in text mode the keyboard
        // opens instead.
        if (voicePanel.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            AndroidPlatformUtil.showSoftInput(inputText, getContext());
        }


    }

    public void setImage(ArrayList<String> imagePaths) {
        // A null or empty list only hides the preview and keeps any previously selected paths; a
        // non-empty list replaces them.
        if (imagePaths != null && imagePaths.size() > 0) {
            this.imagePaths.clear();
            this.imagePaths.addAll(imagePaths);
            imageContainer.setVisibility(VISIBLE);
            // Only the first image is previewed. If decoding fails, the preview is set to null and
            // the images stay selected.
            Bitmap bitmap = BitmapUtil.decodeFile(imagePaths.get(0), 800);
            if (bitmap == null) {
                bitmap = null;
            } else {
                // Rounds the decoded bitmap with two sizes converted from dp to pixels for this
                // display.
                bitmap = BitmapUtil.getRoundedBitmap(bitmap,
                        AndroidPlatformUtil.dpToPx(4.0F, getContext()),
                        AndroidPlatformUtil.dpToPx(50.0F, getContext()));
            }

            imagePreview.setImageBitmap(bitmap);
        } else {
            imageContainer.setVisibility(GONE);
        }

    }

    /**
     * Callbacks to the host: a send request, a finished local recording waiting for upload, and a
     * request to pick photos.
     */
    public interface CommentViewListener {
        void onCommentViewSendComment(Comment comment, String audioUrl, int audioLength, String text, ArrayList<String> imagePaths);

        void onAudioRecordFinished(String audioUrl);

        void onSelectPhotoListener();
    }
}
