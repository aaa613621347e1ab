/*
 * Holds final references to the podcast editor's views: two EditTexts, a GridView, two ImageViews,
 * a VoicePlayView and nine plain Views. The Impl subclass looks them up by id and passes them in
 * constructor-parameter order. That order is alphabetical by field name and must match the Impl's
 * cast order.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the podcast editor: title and text, the photo grid, the voice part (record button, player), the video part (add, preview with cover, play and delete) and the poster.
 */
public abstract class MomentsActivityPodcastEditBinding extends ViewDataBinding {
  /**
   * This is typed as a plain View, as are the other View fields, so a caller that needs a subclass
   * method must cast it.
   */
  @NonNull
  public final View btnRecordVoice;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final GridView gvPhotos;

  @NonNull
  public final View imgDeleteVideo;

  @NonNull
  public final View imgPlayVideo;

  @NonNull
  public final ImageView imgPoster;

  @NonNull
  public final ImageView imgVideoCover;

  @NonNull
  public final View vgAddVideo;

  @NonNull
  public final View vgAudio;

  @NonNull
  public final View vgContainer;

  @NonNull
  public final View vgRecordVoice;

  @NonNull
  public final View vgVideo;

  @NonNull
  public final View vgVideoPreview;

  @NonNull
  public final VoicePlayView voicePlayer;

  protected MomentsActivityPodcastEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnRecordVoice, EditText etContent, EditText etTitle, GridView gvPhotos, View imgDeleteVideo, View imgPlayVideo, ImageView imgPoster, ImageView imgVideoCover, View vgAddVideo, View vgAudio, View vgContainer, View vgRecordVoice, View vgVideo, View vgVideoPreview, VoicePlayView voicePlayer) {
    // The super call sets only the base state. The fifteen view fields are assigned afterwards,
    // each exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRecordVoice = btnRecordVoice;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.gvPhotos = gvPhotos;
    this.imgDeleteVideo = imgDeleteVideo;
    this.imgPlayVideo = imgPlayVideo;
    this.imgPoster = imgPoster;
    this.imgVideoCover = imgVideoCover;
    this.vgAddVideo = vgAddVideo;
    this.vgAudio = vgAudio;
    this.vgContainer = vgContainer;
    this.vgRecordVoice = vgRecordVoice;
    this.vgVideo = vgVideo;
    this.vgVideoPreview = vgVideoPreview;
    this.voicePlayer = voicePlayer;
  }
}
