/*
 * Gives the moment editor typed, final handles on its ten views, each set once by the protected
 * constructor. A subclass finds the views in the inflated layout and passes them in, in the
 * constructor's parameter order, so callers read these fields instead of calling findViewById.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.FlowLayout;

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the moment editor: the nav bar, the text, the photo grid, the voice part (title,
 * record entry and hint, player) and the topics with the one picked.
 */
public abstract class MomentsActivityCreateMomentBinding extends ViewDataBinding {
  @NonNull
  public final View contentRoot;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final GridView gvPhotos;

  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final TextView selectedTopicText;

  @NonNull
  public final FlowLayout topicContainer;

  @NonNull
  public final VoicePlayView voicePlayer;

  @NonNull
  public final View voiceRecordEntry;

  @NonNull
  public final View voiceRecordHint;

  @NonNull
  public final View voiceTitle;

  /**
   * The views are matched to fields by position only, so the argument order is part of the
   * contract with the subclass. _localFieldCount is passed to ViewDataBinding as the number of
   * observable fields.
   */
  protected MomentsActivityCreateMomentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View contentRoot, EditText etContent, GridView gvPhotos, NavigationBarNew navBar, TextView selectedTopicText,
      FlowLayout topicContainer, VoicePlayView voicePlayer, View voiceRecordEntry, View voiceRecordHint, View voiceTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentRoot = contentRoot;
    this.etContent = etContent;
    this.gvPhotos = gvPhotos;
    this.navBar = navBar;
    this.selectedTopicText = selectedTopicText;
    this.topicContainer = topicContainer;
    this.voicePlayer = voicePlayer;
    this.voiceRecordEntry = voiceRecordEntry;
    this.voiceRecordHint = voiceRecordHint;
    this.voiceTitle = voiceTitle;
  }
}
