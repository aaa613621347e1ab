/*
 * Declares typed references to a layout's NavigationBarNew, VoiceRecordClickAndWaitView, two
 * TextViews, a plain View and a VoicePlayView. The Impl subclass finds these views by id and
 * passes them to the constructor, which stores each one in a final field.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.TextView;
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the podcast voice recorder: nav bar, record button, two texts, the record trigger and the player of the take.
 */
public abstract class MomentsActivityPoadcastRecordingBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew b;

  @NonNull
  public final VoiceRecordClickAndWaitView c;

  @NonNull
  public final TextView e;

  @NonNull
  public final TextView f;

  @NonNull
  public final View g;

  @NonNull
  public final VoicePlayView h;

  protected MomentsActivityPoadcastRecordingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBarNew b, VoiceRecordClickAndWaitView c, TextView e, TextView f, View g, VoicePlayView h) {
    // The base class keeps the component, the root and the count of observed fields, which the
    // Impl passes as zero. The view fields are set only after this call returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
  }
}
