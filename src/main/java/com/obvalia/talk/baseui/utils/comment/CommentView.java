/*
 * Comment input bar that switches between typed text and hold-to-record voice, with an optional
 * photo attachment and an optional comment being replied to. The constructor inflates the layout,
 * finds the child views and then binds listeners, an order each step depends on. Status events
 * from VoiceRecordPressAndHoldView update the record button, and on success they move the
 * recording to a new file and report its path. Text, voice and photo sends all pass through
 * submitComment, which drops empty input and hands currentComment, which is null when not
 * replying, plus the shared imagePaths list to CommentViewListener. currentComment, imagePaths,
 * audioFilePath and durationSecs carry state between these calls.
 */
package com.obvalia.talk.baseui.utils.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.utils.voice.VoiceRecordPressAndHoldView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ImageUtils;
import com.obvalia.utils.Logger;
import com.obvalia.utils.PathManager;

import app.core.image.bitmap.BitmapUtils;
import app.core.utils.ContentBuilder;
import app.model.social.comment.CommentItem;

import lib.common.ui.res.Drawables;
import lib.common.ui.res.Ids;
import lib.common.ui.res.Layouts;
import lib.common.ui.res.Strings;

import java.io.File;
import java.util.ArrayList;

/**
 * 评论视图
 */
public class CommentView extends FrameLayout implements View.OnClickListener,
    VoiceRecordPressAndHoldView.PressStatusListener {

  /**
   * Passed to the listener by reference in onCommentSubmit, so later clears by clearComment or the
   * delete button also empty the list the listener received.
   */
  protected ArrayList<String> imagePaths = new ArrayList<>();

  private TextView replyToText;
  private ImageView voiceControlButton;
  private ImageView addPhotoButton;
  private ImageView photoImage;
  private ImageView deleteButton;
  private EditText inputEditText;
  private Button sendButton;
  private Button recordButton;
  private View recordLayout;
  private View replyToLayout;
  private VoiceRecordPressAndHoldView recordView;
  private ViewGroup photoLayout;
  private ImageView closeButton;

  /**
   * Set in finishRecording and read in sendVoiceComment, so a recording must finish before
   * sendVoiceComment is called.
   */
  private String audioFilePath;
  private int durationSecs;

  private CommentViewListener listener;
  private CommentItem currentComment;

  public CommentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflating must come before getViews because findViewById needs the children, and getViews must
   * come before initSendButton and bindListeners, which use those fields.
   */
  public CommentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflateView(context);
    resetComment();
    getViews();
    initSendButton();
    bindListeners();
  }

  private void resetComment() {
    currentComment = null;
  }

  private void bindListeners() {
    // A single recordView handles touches on both the record area and its button.
    recordLayout.setOnTouchListener(recordView);
    recordButton.setOnTouchListener(recordView);
    recordView.setOnStatusChangeListener(this);
    voiceControlButton.setOnClickListener(this);
    addPhotoButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
  }

  private void getViews() {
    replyToLayout = findViewById(Ids.vgReplyTo);
    replyToText = (TextView) findViewById(Ids.tvReplyTo);
    closeButton = (ImageView) findViewById(Ids.imvClose);
    deleteButton = (ImageView) findViewById(Ids.ivDelete);
    addPhotoButton = (ImageView) findViewById(Ids.ivAddPhoto);
    voiceControlButton = (ImageView) findViewById(Ids.imvVoiceControl);
    recordButton = (Button) findViewById(Ids.btnRecord);
    recordLayout = findViewById(Ids.vgRecord);

    sendButton = (Button) findViewById(Ids.bnSend);
    inputEditText = (EditText) findViewById(Ids.etInput);
    recordView = (VoiceRecordPressAndHoldView) findViewById(Ids.recordView);
    photoLayout = (ViewGroup) findViewById(Ids.vgPhoto);
    photoImage = (ImageView) findViewById(Ids.ivPhoto);
  }

  protected void inflateView(Context context) {
    LayoutInflater.from(context).inflate(Layouts.view_comment, this);
  }

  public boolean isRecordMode() {
    // Record mode is read from recordLayout visibility rather than a flag; toggleInputMode is what
    // changes it.
    return recordLayout.getVisibility() == VISIBLE;
  }

  private void initSendButton() {
    sendButton.setVisibility(VISIBLE);
    sendButton.setText(getContext().getString(Strings.my_news_reply));
    recordView.setShowTip(false);
  }

  /**
   * Drops the reply target and images but keeps typed text; reset also clears the text.
   */
  public void clearComment() {
    currentComment = null;
    inputEditText.setHint("");
    replyToText.setText("");
    imagePaths.clear();

    replyToLayout.setVisibility(View.GONE);
    photoLayout.setVisibility(View.GONE);
  }

  public void reset() {
    clearComment();
    inputEditText.setText("");
  }


  public void setAddPhotoVisible(boolean visible) {
    if (visible) {
      addPhotoButton.setVisibility(VISIBLE);
    } else {
      addPhotoButton.setVisibility(GONE);
    }
  }

  public void showKeyboard(Context context) {
    AndroidVersion.showSoftInput(inputEditText, context);
  }

  public void clearIfEmpty() {
    // Clears only with no text, not in record mode and no images attached.
    if ((TextUtils.isEmpty(inputEditText.getText())) && recordLayout.getVisibility() != VISIBLE && imagePaths.size() == 0) {
      clearComment();
    }
  }

  private void submitComment(String content, String voiceURL, int duration) {
    // With no text, no voice value and no images nothing is sent, and the listener is never
    // called.
    if (TextUtils.isEmpty(content) && TextUtils.isEmpty(voiceURL) && imagePaths.size() == 0) {
      return;
    }

    if (listener != null) {
      listener.onCommentSubmit(currentComment, voiceURL, duration, content, imagePaths);
    }
  }

  public void sendVoiceComment(String text) {
    // 删除录音文件
    File audioFile = new File(audioFilePath);
    // The local recording is deleted first, and the result of delete is not checked.
    audioFile.delete();

    ContentBuilder helper = new ContentBuilder();
    helper.append(text);

    // The text argument goes out in the voiceURL slot, with content null, along with the duration
    // saved by finishRecording.
    submitComment(null, helper.build(), durationSecs);
  }

  private void finishRecording() {
    // Builds a timestamped target in the audio dir and deletes any file already there so the
    // rename can take its place.
    audioFilePath = PathManager.getInstance().getAudioDir() + System.currentTimeMillis() + ".amr";
    File file = new File(audioFilePath);
    if (file.exists()) {
      file.delete();
    }

    File fileSrc = new File(recordView.getRecordFilePath());
    if (!fileSrc.renameTo(file)) {
      // If the rename fails, the recorder's own path is kept, so the listener always gets a path
      // to the recording.
      audioFilePath = fileSrc.getPath();
    }

    durationSecs = recordView.getDurationSecs();

    if (listener != null) {
      listener.onRecordFinished(audioFilePath);
    }
  }

  private void toggleInputMode() {
    // Only GONE counts as text mode here, so an INVISIBLE record area takes the else branch.
    if (recordLayout.getVisibility() == GONE) {
      voiceControlButton.setImageResource(Drawables.bg_start_text_message);
      recordLayout.setVisibility(VISIBLE);
      inputEditText.setVisibility(GONE);
      sendButton.setVisibility(GONE);

      if (currentComment != null) {
        // The reply bar appears in record mode only when a reply target is set; in text mode the
        // input hint shows the target instead.
        replyToLayout.setVisibility(VISIBLE);
      }

      // The cast needs the view to sit in an Activity context.
      AndroidVersion.hideSoftInput((Activity) getContext());
    } else {
      voiceControlButton.setImageResource(Drawables.bg_start_voice_message);
      recordLayout.setVisibility(GONE);
      inputEditText.setVisibility(VISIBLE);
      sendButton.setVisibility(VISIBLE);

      replyToLayout.setVisibility(GONE);

      // Leaving record mode discards any typed text.
      inputEditText.setText("");
      AndroidVersion.showSoftInput(inputEditText, getContext());
    }
  }

  @Override
  public void onRecordStatusChanged(VoiceRecordPressAndHoldView.PressRecordStatus status) {
    Logger.d("status: " + status);
    switch (status) {
      // kIdle and kRecordSucc both put back the idle label.
      case kIdle:
      case kRecordSucc:
        recordButton.setText(getContext().getString(Strings.hold_to_record));
        recordButton.setPressed(false);
        break;
      case kRecording:
        recordButton.setText(getContext().getString(Strings.release_to_end));
        recordButton.setPressed(true);
        break;
      case kRecordWaitCancel:
        recordButton.setText(getContext().getString(Strings.release_to_cancel));
        recordButton.setPressed(true);
        break;
      default:
        break;
    }

    // Only a successful recording goes on to finishRecording, after the label has been reset.
    if ((VoiceRecordPressAndHoldView.PressRecordStatus.kRecordSucc == status)) {
      finishRecording();
    }
  }

  @AutoClick
  @Override
  public void onClick(View v) {
    ClickTracker.trackClick(v);
    final int cid = v.getId();

    if (Ids.imvVoiceControl == cid) {
      toggleInputMode();
    } else if (Ids.bnSend == cid) {
      // Empty text with no images is dropped in submitComment.
      submitComment(inputEditText.getText().toString().toString(), null, 0);
    } else if (Ids.ivDelete == cid) {
      // Removes every attached image, not just the one shown.
      imagePaths.clear();
      photoLayout.setVisibility(GONE);
    } else if (Ids.imvClose == cid) {
      clearComment();
    } else if (Ids.ivAddPhoto == cid) {
      if (listener != null) {
        listener.onAddPhotoClick();
      }
    }
  }

  public void setAddPhotoButtonImageDrawable(Drawable drawable) {
    addPhotoButton.setImageDrawable(drawable);
  }

  public void setCommentViewListener(CommentViewListener listener) {
    this.listener = listener;
  }

  public void setCurrentComment(CommentItem comment) {
    currentComment = comment;

    // The comment and its user must be non-null.
    String hintText = getContext().getString(Strings.reply_to_title,
            comment.getUser().getName());
    replyToText.setText(hintText);
    inputEditText.setHint(hintText);

    // In record mode the reply bar is shown; in text mode the keyboard opens and the hint carries
    // the reply target.
    if (recordLayout.getVisibility() == VISIBLE) {
      replyToLayout.setVisibility(VISIBLE);
    } else {
      AndroidVersion.showSoftInput(inputEditText, getContext());
    }

  }

  public void setImage(ArrayList<String> imagePaths) {
    if (imagePaths != null && imagePaths.size() > 0) {
      // Copies the paths into the view's own list rather than keeping the caller's.
      this.imagePaths.clear();
      this.imagePaths.addAll(imagePaths);
      photoLayout.setVisibility(VISIBLE);
      // Only the first path gets a thumbnail; if loading returns null, the photo view is set to
      // null.
      Bitmap bitmap = BitmapUtils.loadBitmap(imagePaths.get(0), 800);
      Bitmap resultBitmap = bitmap == null ? null :
              ImageUtils.getRoundedBitmap(bitmap, AndroidVersion.dpToPx(4.0f,
              getContext()), AndroidVersion.dpToPx(50.0f,
              getContext()));
      photoImage.setImageBitmap(resultBitmap);
    } else {
      // A null or empty argument hides the photo area but leaves earlier paths in imagePaths.
      photoLayout.setVisibility(GONE);
    }
  }

  /**
   * onRecordFinished receives the final audio path; onCommentSubmit receives the view's own
   * imagePaths list.
   */
  public interface CommentViewListener {

    void onAddPhotoClick();

    void onRecordFinished(String audioFile);

    void onCommentSubmit(CommentItem comment, String voiceURL, int duration, String
            content, ArrayList<String> imagList);
  }

}
