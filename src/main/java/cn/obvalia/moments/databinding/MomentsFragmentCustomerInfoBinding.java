/*
 * Holds final references to a profile screen's views: an AppBarLayout, two NavigationBarNew bars,
 * a ViewPagerIndicator and a ViewPagerFixed. It also holds several LinearLayout groups, four
 * TextView counts and labels, two more TextViews, two ImageViews and a divider View. The Impl
 * subclass looks each one up by id and passes them in alphabetical order of field name, which
 * matches its cast order. Every field is final and set once, so callers can keep a reference for
 * the binding's whole lifetime.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ViewPagerFixed;

import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the junior student profile page (moments_fragment_customer_info): header, counts, follow and
 * message buttons, the two nav bars, the create button, the tabs and their pager.
 */
public abstract class MomentsFragmentCustomerInfoBinding extends ViewDataBinding {
  /**
   * This field comes first because the parameters follow field-name order. Renaming or adding a
   * field means updating this constructor and the Impl's slot casts together.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView btnCreate;

  @NonNull
  public final TextView btnFollow;

  @NonNull
  public final TextView btnSendMessage;

  @NonNull
  public final View collapsedDivider;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout courseContainer;

  @NonNull
  public final LinearLayout followersContainer;

  @NonNull
  public final LinearLayout followingContainer;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgHeaderBg;

  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final NavigationBarNew navBarCollapsed;

  @NonNull
  public final ViewPagerIndicator tabIndicator;

  @NonNull
  public final TextView textCourseCount;

  @NonNull
  public final TextView textFollowerCount;

  @NonNull
  public final TextView textFollowingCount;

  @NonNull
  public final TextView textRegion;

  @NonNull
  public final LinearLayout titleBarContainer;

  @NonNull
  public final ViewPagerFixed viewPager;

  /**
   * Twenty view parameters follow the three base ones, and their order must match the Impl's casts
   * exactly. A swap of two same-typed views, such as the count TextViews, still compiles but fills
   * the wrong field.
   */
  protected MomentsFragmentCustomerInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, ImageView btnCreate, TextView btnFollow, TextView btnSendMessage, View collapsedDivider, LinearLayout contentContainer, LinearLayout courseContainer, LinearLayout followersContainer, LinearLayout followingContainer, ImageView imgAvatar, ImageView imgHeaderBg, NavigationBarNew navBar, NavigationBarNew navBarCollapsed, ViewPagerIndicator tabIndicator, TextView textCourseCount, TextView textFollowerCount, TextView textFollowingCount, TextView textRegion, LinearLayout titleBarContainer, ViewPagerFixed viewPager) {
    // The base state is set first, and each view field is then assigned exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnCreate = btnCreate;
    this.btnFollow = btnFollow;
    this.btnSendMessage = btnSendMessage;
    this.collapsedDivider = collapsedDivider;
    this.contentContainer = contentContainer;
    this.courseContainer = courseContainer;
    this.followersContainer = followersContainer;
    this.followingContainer = followingContainer;
    this.imgAvatar = imgAvatar;
    this.imgHeaderBg = imgHeaderBg;
    this.navBar = navBar;
    this.navBarCollapsed = navBarCollapsed;
    this.tabIndicator = tabIndicator;
    this.textCourseCount = textCourseCount;
    this.textFollowerCount = textFollowerCount;
    this.textFollowingCount = textFollowingCount;
    this.textRegion = textRegion;
    this.titleBarContainer = titleBarContainer;
    this.viewPager = viewPager;
  }
}
