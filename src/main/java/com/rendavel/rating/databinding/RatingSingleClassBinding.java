/*
 * Gives direct access to the sixteen views with ids on one layout, as public final fields that
 * RatingSingleClassBindingImpl sets once. Nine of them form three matching groups, each made of a
 * TextView, a RatingStarView and a FlowLayout. The rest are a NavigationBar, a CheckBox, an
 * EditText, two ImageViews, one more TextView and a Button.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.FlowLayout;
import cn.obvalia.talk.module.order.rating.RatingStarView;

import com.obvalia.talk.baseui.widgets.NavigationBar;

/**
 * Binding of layout activity_rating_single_class: the views its screen looks up.
 */
public abstract class RatingSingleClassBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBar navBar;

  @NonNull
  public final CheckBox cbFavorite;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final TextView tvTeacherName;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final TextView tvTeacherStarTip;

  @NonNull
  public final RatingStarView teacherStar;

  @NonNull
  public final FlowLayout flowTeacherTags;

  @NonNull
  public final TextView tvPhotoStarTip;

  @NonNull
  public final RatingStarView photoStar;

  @NonNull
  public final FlowLayout flowPhotoTags;

  @NonNull
  public final TextView tvNetworkStarTip;

  @NonNull
  public final RatingStarView networkStar;

  @NonNull
  public final FlowLayout flowNetworkTags;

  /**
   * Parameters follow the field order, which is also the slot order 1 to 16 used by
   * RatingSingleClassBindingImpl. Swapping two of the same type, such as imgAvatar and imgFlag,
   * would still compile and would pair each field with the other view.
   */
  protected RatingSingleClassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBar navBar,
      CheckBox cbFavorite,
      EditText etComment,
      ImageView imgAvatar,
      ImageView imgFlag,
      TextView tvTeacherName,
      Button btnConfirm,
      TextView tvTeacherStarTip,
      RatingStarView teacherStar,
      FlowLayout flowTeacherTags,
      TextView tvPhotoStarTip,
      RatingStarView photoStar,
      FlowLayout flowPhotoTags,
      TextView tvNetworkStarTip,
      RatingStarView networkStar,
      FlowLayout flowNetworkTags) {
    // _localFieldCount sizes ViewDataBinding's table of observed fields. The subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.cbFavorite = cbFavorite;
    this.etComment = etComment;
    this.imgAvatar = imgAvatar;
    this.imgFlag = imgFlag;
    this.tvTeacherName = tvTeacherName;
    this.btnConfirm = btnConfirm;
    this.tvTeacherStarTip = tvTeacherStarTip;
    this.teacherStar = teacherStar;
    this.flowTeacherTags = flowTeacherTags;
    this.tvPhotoStarTip = tvPhotoStarTip;
    this.photoStar = photoStar;
    this.flowPhotoTags = flowPhotoTags;
    this.tvNetworkStarTip = tvNetworkStarTip;
    this.networkStar = networkStar;
    this.flowNetworkTags = flowNetworkTags;
  }
}
