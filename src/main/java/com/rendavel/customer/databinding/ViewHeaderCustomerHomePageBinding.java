/*
 * Holds the fourteen views of the customer home page header as public final fields: the banner,
 * the foreigner-only check box, three RecyclerViews, the countdown, prompt, subtitle and title
 * texts, and the layouts that group them. The subclass finds each view by id and passes them all
 * up through the constructor. The class declares no variables, so callers fill these views
 * themselves.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;

/**
 * The views of view_header_customer_home_page that callers use, taken from the layout by id.
 */
public abstract class ViewHeaderCustomerHomePageBinding extends ViewDataBinding {
  @NonNull
  public final ShadowedBannerView bannerView;

  @NonNull
  public final CheckBox cbForeignerOnly;

  @NonNull
  public final RecyclerView rvCategory;

  @NonNull
  public final RecyclerView rvCenterBanner;

  @NonNull
  public final RecyclerView rvJingang;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout vgCountdown;

  @NonNull
  public final LinearLayout vgPayOrder;

  @NonNull
  public final LinearLayout vgPinned;

  @NonNull
  public final LinearLayout vgSearch;

  @NonNull
  public final FrameLayout vgTrialContainer;

  /**
   * Arguments are stored in the order they arrive. The subclass's slot casts must line up with
   * this parameter order, because swapping two TextViews or two LinearLayouts would still compile
   * and would silently mix the views up.
   */
  protected ViewHeaderCustomerHomePageBinding(Object _bindingComponent, View _root, int _localFieldCount, ShadowedBannerView bannerView, CheckBox cbForeignerOnly, RecyclerView rvCategory, RecyclerView rvCenterBanner, RecyclerView rvJingang, TextView tvCountdown, TextView tvPrompt, TextView tvSubtitle, TextView tvTitle, LinearLayout vgCountdown, LinearLayout vgPayOrder, LinearLayout vgPinned, LinearLayout vgSearch, FrameLayout vgTrialContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerView = bannerView;
    this.cbForeignerOnly = cbForeignerOnly;
    this.rvCategory = rvCategory;
    this.rvCenterBanner = rvCenterBanner;
    this.rvJingang = rvJingang;
    this.tvCountdown = tvCountdown;
    this.tvPrompt = tvPrompt;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.vgCountdown = vgCountdown;
    this.vgPayOrder = vgPayOrder;
    this.vgPinned = vgPinned;
    this.vgSearch = vgSearch;
    this.vgTrialContainer = vgTrialContainer;
  }
}
