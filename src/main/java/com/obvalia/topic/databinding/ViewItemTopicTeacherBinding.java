/*
 * Base class for one teacher cell. It holds the cell's views and its ServicerProfile variable. A
 * subclass looks up the views and passes them to the constructor, which stores each once. The
 * subclass also implements setServicerProfile to fill mServicerProfile, which getServicerProfile
 * returns.
 */
package com.obvalia.topic.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rendavel.profile.domain.ServicerProfile;

/**
 * Binding of R.layout.view_item_topic_teacher: one teacher of a topic: avatar, name, flag,
 * certified badge and call button. The teacher is its only variable.
 */
public abstract class ViewItemTopicTeacherBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView flagImage;

  @NonNull
  public final View certifiedBadge;

  @NonNull
  public final View callButton;

  /**
   * Nothing in this class writes it, so it stays null until a subclass's setServicerProfile stores
   * a profile.
   */
  @Nullable
  protected ServicerProfile mServicerProfile;

  protected ViewItemTopicTeacherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextView name, ImageView flagImage, View certifiedBadge, View callButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.name = name;
    this.flagImage = flagImage;
    this.certifiedBadge = certifiedBadge;
    this.callButton = callButton;
  }

  public abstract void setServicerProfile(@Nullable ServicerProfile servicerProfile);

  @Nullable
  public ServicerProfile getServicerProfile() {
    return mServicerProfile;
  }
}
