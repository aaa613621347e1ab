/*
 * Gives the advice screen typed, final references to fourteen views of activity_advice, set once
 * when ActivityAdviceBindingImpl passes them to the constructor. It declares no variables, so it
 * holds views and nothing else.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rendavel.rating.teacher.widgets.RatingStarView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_advice: the views its screen looks up.
 */
public abstract class ActivityAdviceBinding extends ViewDataBinding {
  @NonNull
  public final TextView textRule;

  @NonNull
  public final TextView textPayment;

  @NonNull
  public final TextView textDiscount;

  @NonNull
  public final EditText editRemark;

  @NonNull
  public final TextView textStarTitle;

  /**
   * A RatingStarView from the module's own widgets package rather than a platform view.
   */
  @NonNull
  public final RatingStarView ratingStar;

  @NonNull
  public final CheckBox checkFollow;

  @NonNull
  public final LinearLayout layoutUser;

  /**
   * Held as plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View dividerUser;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textStartTime;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView textRoyalty;

  /**
   * The parameter order must match the casts of bindings[1] to bindings[14] in
   * ActivityAdviceBindingImpl. Swapping two views of the same type would compile and bind the
   * wrong view, while mismatched types throw ClassCastException.
   */
  protected ActivityAdviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textRule,
      TextView textPayment,
      TextView textDiscount,
      EditText editRemark,
      TextView textStarTitle,
      RatingStarView ratingStar,
      CheckBox checkFollow,
      LinearLayout layoutUser,
      View dividerUser,
      ImageView imgAvatar,
      TextView textName,
      TextView textStartTime,
      TextView btnSubmit,
      TextView textRoyalty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textRule = textRule;
    this.textPayment = textPayment;
    this.textDiscount = textDiscount;
    this.editRemark = editRemark;
    this.textStarTitle = textStarTitle;
    this.ratingStar = ratingStar;
    this.checkFollow = checkFollow;
    this.layoutUser = layoutUser;
    this.dividerUser = dividerUser;
    this.imgAvatar = imgAvatar;
    this.textName = textName;
    this.textStartTime = textStartTime;
    this.btnSubmit = btnSubmit;
    this.textRoyalty = textRoyalty;
  }
}
