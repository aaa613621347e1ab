/*
 * Holds the trial card layout's views as final non-null fields, filled once by the constructor
 * from views a subclass looks up; cardFlowView is the custom CardFlowView and viewInClass is a
 * plain View.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.rendavel.customer.view.CardFlowView;

/**
 * The views of customer_view_trial_card that callers use, taken from the layout by id.
 */
public abstract class CustomerViewTrialCardBinding extends ViewDataBinding {
  @NonNull
  public final CardFlowView cardFlowView;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final LinearLayout shadowContainer;

  @NonNull
  public final TextView textButton;

  @NonNull
  public final TextView textCourseTime;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View viewInClass;

  /**
   * Arguments follow alphabetical field order, which the subclass's casts must keep.
   */
  protected CustomerViewTrialCardBinding(Object _bindingComponent, View _root, int _localFieldCount, CardFlowView cardFlowView, ImageView imageBackground, LinearLayout shadowContainer, TextView textButton, TextView textCourseTime, TextView textTitle, View viewInClass) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardFlowView = cardFlowView;
    this.imageBackground = imageBackground;
    this.shadowContainer = shadowContainer;
    this.textButton = textButton;
    this.textCourseTime = textCourseTime;
    this.textTitle = textTitle;
    this.viewInClass = viewInClass;
  }
}
