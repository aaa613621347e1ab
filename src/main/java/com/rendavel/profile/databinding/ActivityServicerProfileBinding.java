/*
 * Gives callers thirty-seven typed view references for the teacher profile screen, held on top of
 * the state that ViewDataBinding keeps. It is abstract: a subclass finds each view and passes it
 * once through the protected constructor. Every field is final, so the same view objects serve for
 * the whole life of the binding. Screen code reads and changes these views directly, since no
 * variable or expression is declared here.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;
import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.baselogic.widgets.StatusView;

/**
 * The views of activity_servicer_profile that callers use, taken from the layout by id.
 */
public abstract class ActivityServicerProfileBinding extends ViewDataBinding {
  /**
   * Typed as AppBarLayout, so offset-change listeners can be added without a cast.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * btnCall and btnSchedule are plain View: only View methods such as visibility and clicks are
   * available unless cast.
   */
  @NonNull
  public final View btnCall;

  @NonNull
  public final View btnSchedule;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgExcellentTeacher;

  @NonNull
  public final ImageView imgFullAttendance;

  @NonNull
  public final ImageView imgHeaderBg;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final ImageView imgTag;

  @NonNull
  public final ImageView imgTeacherLevel;

  @NonNull
  public final ImageView imgTopExcellent;

  /**
   * navBar and titleBg are plain View as well.
   */
  @NonNull
  public final View navBar;

  /**
   * statusView and tabIndicator are the only fields typed as custom view classes rather than
   * platform or material ones.
   */
  @NonNull
  public final StatusView statusView;

  @NonNull
  public final SimpleViewPagerIndicator tabIndicator;

  @NonNull
  public final View titleBg;

  @NonNull
  public final TextView tvCall;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvFollow;

  @NonNull
  public final TextView tvFollowerCount;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvLastLogin;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvScoreLabel;

  @NonNull
  public final TextView tvScoreValue;

  @NonNull
  public final TextView tvSignature;

  @NonNull
  public final TextView tvSpecialPrice;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vCertified;

  /**
   * The vg fields are LinearLayout, so children can be added, removed or reordered in code.
   */
  @NonNull
  public final LinearLayout vgAltBottomBar;

  @NonNull
  public final LinearLayout vgBottomBar;

  @NonNull
  public final LinearLayout vgCallArea;

  @NonNull
  public final LinearLayout vgChat;

  @NonNull
  public final LinearLayout vgFollowers;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Parameters run in alphabetical order, matching the field declarations. Several runs share a
   * type, nine ImageViews and fourteen TextViews, so two swapped arguments still compile but bind
   * the wrong views; keep this order in step with the fields and with every call.
   */
  protected ActivityServicerProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout appBarLayout, View btnCall, View btnSchedule, ImageView imgAvatar, ImageView imgBack, ImageView imgExcellentTeacher, ImageView imgFullAttendance, ImageView imgHeaderBg, ImageView imgMore, ImageView imgTag, ImageView imgTeacherLevel, ImageView imgTopExcellent, View navBar, StatusView statusView, SimpleViewPagerIndicator tabIndicator, View titleBg, TextView tvCall, TextView tvCallStatus, TextView tvDuration, TextView tvFollow, TextView tvFollowerCount, TextView tvId, TextView tvLastLogin, TextView tvName, TextView tvRegion, TextView tvScoreLabel, TextView tvScoreValue, TextView tvSignature, TextView tvSpecialPrice, TextView tvTitle, View vCertified, LinearLayout vgAltBottomBar, LinearLayout vgBottomBar, LinearLayout vgCallArea, LinearLayout vgChat, LinearLayout vgFollowers, ViewPager viewPager) {
    // _localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.btnCall = btnCall;
    this.btnSchedule = btnSchedule;
    this.imgAvatar = imgAvatar;
    this.imgBack = imgBack;
    this.imgExcellentTeacher = imgExcellentTeacher;
    this.imgFullAttendance = imgFullAttendance;
    this.imgHeaderBg = imgHeaderBg;
    this.imgMore = imgMore;
    this.imgTag = imgTag;
    this.imgTeacherLevel = imgTeacherLevel;
    this.imgTopExcellent = imgTopExcellent;
    this.navBar = navBar;
    this.statusView = statusView;
    this.tabIndicator = tabIndicator;
    this.titleBg = titleBg;
    this.tvCall = tvCall;
    this.tvCallStatus = tvCallStatus;
    this.tvDuration = tvDuration;
    this.tvFollow = tvFollow;
    this.tvFollowerCount = tvFollowerCount;
    this.tvId = tvId;
    this.tvLastLogin = tvLastLogin;
    this.tvName = tvName;
    this.tvRegion = tvRegion;
    this.tvScoreLabel = tvScoreLabel;
    this.tvScoreValue = tvScoreValue;
    this.tvSignature = tvSignature;
    this.tvSpecialPrice = tvSpecialPrice;
    this.tvTitle = tvTitle;
    this.vCertified = vCertified;
    this.vgAltBottomBar = vgAltBottomBar;
    this.vgBottomBar = vgBottomBar;
    this.vgCallArea = vgCallArea;
    this.vgChat = vgChat;
    this.vgFollowers = vgFollowers;
    this.viewPager = viewPager;
  }
}
