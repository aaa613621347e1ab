/*
 * Exposes eleven child views of the chat screen as final fields: a QueryListView2, a
 * VoiceRecordPressAndHoldView, a FrameLayout and eight LinearLayouts. A generated subclass finds
 * them by id, casts them and passes them in one constructor call, after which the fields never
 * change.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of chat_activity_chat: the message list, the input area with its extra items, and the voice recorder.
 */
public abstract class ChatActivityChatBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout extraItemsGroup;

  @NonNull
  public final QueryListView2 rvMessages;

  /**
   * Filled from the view with id g2; likewise vgCamera comes from y1, vgDialogue from B2 and
   * vgVideo from F2.
   */
  @NonNull
  public final LinearLayout vgAlbum;

  /**
   * The only FrameLayout among the containers, taken from slot 4.
   */
  @NonNull
  public final FrameLayout vgAnnouncement;

  @NonNull
  public final LinearLayout vgCamera;

  @NonNull
  public final LinearLayout vgDialogue;

  @NonNull
  public final LinearLayout vgDialoguePromotion;

  @NonNull
  public final LinearLayout vgHiddenForJapan;

  @NonNull
  public final LinearLayout vgInput;

  @NonNull
  public final LinearLayout vgVideo;

  @NonNull
  public final VoiceRecordPressAndHoldView voiceRecordView;

  /**
   * Parameters follow the subclass's slot order 1 to 11, so swapping two of the same type still
   * compiles but binds the wrong view.
   */
  protected ChatActivityChatBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout extraItemsGroup, QueryListView2 rvMessages, LinearLayout vgAlbum, FrameLayout vgAnnouncement, LinearLayout vgCamera, LinearLayout vgDialogue, LinearLayout vgDialoguePromotion, LinearLayout vgHiddenForJapan, LinearLayout vgInput, LinearLayout vgVideo, VoiceRecordPressAndHoldView voiceRecordView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.extraItemsGroup = extraItemsGroup;
    this.rvMessages = rvMessages;
    this.vgAlbum = vgAlbum;
    this.vgAnnouncement = vgAnnouncement;
    this.vgCamera = vgCamera;
    this.vgDialogue = vgDialogue;
    this.vgDialoguePromotion = vgDialoguePromotion;
    this.vgHiddenForJapan = vgHiddenForJapan;
    this.vgInput = vgInput;
    this.vgVideo = vgVideo;
    this.voiceRecordView = voiceRecordView;
  }
}
