/*
 * Holds the card-flow card layout's views as non-null final fields, set once by the constructor
 * from views a subclass finds in the layout. There are five image and text pairs, first to fifth,
 * and four dividers, second to fifth.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of customer_trial_card_cardflow that callers use, taken from the layout by id.
 */
public abstract class CustomerTrialCardCardflowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView dividerFifth;

  @NonNull
  public final ImageView dividerFourth;

  @NonNull
  public final ImageView dividerSecond;

  @NonNull
  public final ImageView dividerThird;

  @NonNull
  public final ImageView imageFifth;

  @NonNull
  public final ImageView imageFirst;

  @NonNull
  public final ImageView imageFourth;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final TextView textFifth;

  @NonNull
  public final TextView textFirst;

  @NonNull
  public final TextView textFourth;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final TextView textThird;

  /**
   * Arguments come in alphabetical field order, and a subclass must pass them in that same order.
   * An ImageView where a TextView belongs fails the subclass's cast, but two views of one type
   * swapped between places go unnoticed.
   */
  protected CustomerTrialCardCardflowBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView dividerFifth, ImageView dividerFourth, ImageView dividerSecond, ImageView dividerThird, ImageView imageFifth, ImageView imageFirst, ImageView imageFourth, ImageView imageSecond, ImageView imageThird, TextView textFifth, TextView textFirst, TextView textFourth, TextView textSecond, TextView textThird) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerFifth = dividerFifth;
    this.dividerFourth = dividerFourth;
    this.dividerSecond = dividerSecond;
    this.dividerThird = dividerThird;
    this.imageFifth = imageFifth;
    this.imageFirst = imageFirst;
    this.imageFourth = imageFourth;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.textFifth = textFifth;
    this.textFirst = textFirst;
    this.textFourth = textFourth;
    this.textSecond = textSecond;
    this.textThird = textThird;
  }
}
