/*
 * Exposes seventeen views of the recharge layout as public final fields. They are the navigation
 * bar, the amount choices (five SelectLabel views and one InputLabel), an activity container with
 * its texts and button, three payment-method text views, and hint texts.
 * FragmentRechargeBindingImpl sets them all once through the protected constructor, passing slots
 * 1 to 17 in parameter order.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_recharge: the views the recharge screen looks up.
 */
public abstract class FragmentRechargeBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final android.widget.TextView tvRewardHint;

  /**
   * slAmount1 to slAmount5 come from slots 3 to 7 in the subclass table, and the free amount, an
   * InputLabel, comes from slot 8.
   */
  @NonNull
  public final com.obvalia.pay.pay.SelectLabel slAmount1;

  @NonNull
  public final com.obvalia.pay.pay.SelectLabel slAmount2;

  @NonNull
  public final com.obvalia.pay.pay.SelectLabel slAmount3;

  @NonNull
  public final com.obvalia.pay.pay.SelectLabel slAmount4;

  @NonNull
  public final com.obvalia.pay.pay.SelectLabel slAmount5;

  @NonNull
  public final com.obvalia.pay.pay.InputLabel slOtherAmount;

  /**
   * vgActivity is the LinearLayout from slot 9. Its title, description and btn_activity text views
   * come from slots 10 to 12.
   */
  @NonNull
  public final android.widget.LinearLayout vgActivity;

  @NonNull
  public final android.widget.TextView tvActivityTitle;

  @NonNull
  public final android.widget.TextView tvActivityDescription;

  @NonNull
  public final android.widget.TextView btnActivity;

  /**
   * The three payment text views come from slots 13 to 15, followed by tvMorePayment at 16 and
   * tvTips at 17.
   */
  @NonNull
  public final android.widget.TextView btnAlipay;

  @NonNull
  public final android.widget.TextView btnWechatPay;

  @NonNull
  public final android.widget.TextView btnPaypal;

  @NonNull
  public final android.widget.TextView tvMorePayment;

  @NonNull
  public final android.widget.TextView tvTips;

  /**
   * Parameter order equals slot order 1 to 17. Adding a view means changing this signature, the
   * fields, the subclass table and the cast list together.
   */
  protected FragmentRechargeBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, android.widget.TextView tvRewardHint, com.obvalia.pay.pay.SelectLabel slAmount1, com.obvalia.pay.pay.SelectLabel slAmount2, com.obvalia.pay.pay.SelectLabel slAmount3, com.obvalia.pay.pay.SelectLabel slAmount4, com.obvalia.pay.pay.SelectLabel slAmount5, com.obvalia.pay.pay.InputLabel slOtherAmount, android.widget.LinearLayout vgActivity, android.widget.TextView tvActivityTitle, android.widget.TextView tvActivityDescription, android.widget.TextView btnActivity, android.widget.TextView btnAlipay, android.widget.TextView btnWechatPay, android.widget.TextView btnPaypal, android.widget.TextView tvMorePayment, android.widget.TextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.tvRewardHint = tvRewardHint;
    this.slAmount1 = slAmount1;
    this.slAmount2 = slAmount2;
    this.slAmount3 = slAmount3;
    this.slAmount4 = slAmount4;
    this.slAmount5 = slAmount5;
    this.slOtherAmount = slOtherAmount;
    this.vgActivity = vgActivity;
    this.tvActivityTitle = tvActivityTitle;
    this.tvActivityDescription = tvActivityDescription;
    this.btnActivity = btnActivity;
    this.btnAlipay = btnAlipay;
    this.btnWechatPay = btnWechatPay;
    this.btnPaypal = btnPaypal;
    this.tvMorePayment = tvMorePayment;
    this.tvTips = tvTips;
  }
}
