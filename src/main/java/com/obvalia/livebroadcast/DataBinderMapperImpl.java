/*
 * Translates between the live-cast module's data-binding layouts and their binding classes in both
 * directions: from a layout id plus its inflated root view to a new binding object, and from a
 * root view's tag string back to a layout id. A binding is built only when the layout id and the
 * root view's tag both name the same one of the eighteen entries, so a root carrying another
 * layout's tag yields null even if the id matches. The view-array and variable-name lookups return
 * null for every input, so only single-root layouts resolve here.
 */
package com.obvalia.livebroadcast;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcasting2BindingImpl;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingDetailBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingDiscountShareBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingEditBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityLiveCategoryBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivitySeriesDirectBroadcastingTimeScheduleBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingCreateBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityInputLivePriceBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityInputQuestionPriceBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityLiveTimeLenghtBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingIncomeBindingImpl;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingPlayerBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingPlaybackBinding;
import com.obvalia.livebroadcast.databinding.LivecastActivityMemberListBindingImpl;
import com.obvalia.livebroadcast.databinding.LivecastActivityMyDirectBroadcastingBindingImpl;
import com.obvalia.livebroadcast.databinding.LivecastActivityRendavelDirectBroadcastingJuniorBindingImpl;
import com.obvalia.livebroadcast.databinding.LivecastActivityUnFinishedLiveCastBindingImpl;

/**
 * Maps the live-cast module's data-binding layouts to their binding classes; null for any other
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each constant is the tag string expected on one layout's root view. getDataBinder compares it
   * with view.getTag() alongside the layout id, and getLayoutId maps it back to that same id.
   * Adding or renaming a layout therefore means updating the constant and both methods together,
   * or the two directions disagree.
   */
  private static final String TAG_HALL = "layout/livecast_activity_direct_broadcasting2_0";
  private static final String TAG_CATEGORY = "layout/livecast_activity_rendavel_direct_broadcasting_junior_0";
  private static final String TAG_INCOME = "layout/livecast_activity_direct_broadcasting_income_0";
  private static final String TAG_TEACHER = "layout/livecast_activity_my_direct_broadcasting_0";
  private static final String TAG_MEMBERS = "layout/livecast_activity_member_list_0";
  private static final String TAG_UNFINISHED = "layout/livecast_activity_un_finished_live_cast_0";
  private static final String TAG_DETAIL = "layout/livecast_activity_direct_broadcasting_detail_0";
  private static final String TAG_PLAYER = "layout/livecast_activity_direct_broadcasting_player_0";
  private static final String TAG_ANCHOR = "layout/livecast_activity_direct_broadcasting_0";
  private static final String TAG_SHARE = "layout/livecast_activity_direct_broadcasting_discount_share_0";
  private static final String TAG_EDIT = "layout/livecast_activity_direct_broadcasting_edit_0";
  private static final String TAG_CATEGORY_SELECT = "layout/livecast_activity_live_category_0";
  private static final String TAG_SCHEDULE = "layout/livecast_activity_series_direct_broadcasting_time_schedule_0";
  private static final String TAG_CREATE = "layout/livecast_activity_direct_broadcasting_create_0";
  private static final String TAG_LIVE_PRICE = "layout/livecast_activity_input_live_price_0";
  private static final String TAG_QUESTION_PRICE = "layout/livecast_activity_input_question_price_0";
  private static final String TAG_TIME_LENGTH = "layout/livecast_activity_live_time_lenght_0";
  private static final String TAG_PLAYBACK = "layout/livecast_activity_direct_broadcasting_playback_0";

  /**
   * Builds a fresh binding for the root view. It checks the entries from top to bottom and returns
   * at the first one whose layout id and tag both match. Each call creates a new object; no
   * binding is cached.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The tag is read once and compared with equals on the constant's side, so a null or
    // non-String tag simply fails every match instead of throwing.
    final Object tag = view.getTag();
    // R.layout.a is paired with TAG_HALL and builds the hall binding; getLayoutId returns
    // R.layout.a for the same tag, and the two places must stay in step.
    if (layoutId == R.layout.a && TAG_HALL.equals(tag)) {
      return new LivecastActivityDirectBroadcasting2BindingImpl(component, view);
    }
    if (layoutId == R.layout.livecast_activity_rendavel_direct_broadcasting_junior && TAG_CATEGORY.equals(tag)) {
      return new LivecastActivityRendavelDirectBroadcastingJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.livecast_activity_un_finished_live_cast && TAG_UNFINISHED.equals(tag)) {
      return new LivecastActivityUnFinishedLiveCastBindingImpl(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_income && TAG_INCOME.equals(tag)) {
      return new LivecastActivityDirectBroadcastingIncomeBindingImpl(component, view);
    }
    // R.layout.g and R.layout.f, here and just below, pair with TAG_TEACHER and TAG_MEMBERS in the
    // same way as in getLayoutId.
    if (layoutId == R.layout.g && TAG_TEACHER.equals(tag)) {
      return new LivecastActivityMyDirectBroadcastingBindingImpl(component, view);
    }
    if (layoutId == R.layout.f && TAG_MEMBERS.equals(tag)) {
      return new LivecastActivityMemberListBindingImpl(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_detail && TAG_DETAIL.equals(tag)) {
      return new LivecastActivityDirectBroadcastingDetailBinding(component, view);
    }
    // This id comes from the audience module's R class rather than this module's. getLayoutId
    // returns the same com.obvalia.live.audience.R.layout.b for TAG_PLAYER, so both places must
    // use that class.
    if (layoutId == com.obvalia.live.audience.R.layout.b && TAG_PLAYER.equals(tag)) {
      return new LivecastActivityDirectBroadcastingPlayerBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting && TAG_ANCHOR.equals(tag)) {
      return new LivecastActivityDirectBroadcastingBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_discount_share && TAG_SHARE.equals(tag)) {
      return new LivecastActivityDirectBroadcastingDiscountShareBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_edit && TAG_EDIT.equals(tag)) {
      return new LivecastActivityDirectBroadcastingEditBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_live_category && TAG_CATEGORY_SELECT.equals(tag)) {
      return new LivecastActivityLiveCategoryBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_series_direct_broadcasting_time_schedule && TAG_SCHEDULE.equals(tag)) {
      return new LivecastActivitySeriesDirectBroadcastingTimeScheduleBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_create && TAG_CREATE.equals(tag)) {
      return new LivecastActivityDirectBroadcastingCreateBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_input_live_price && TAG_LIVE_PRICE.equals(tag)) {
      return new LivecastActivityInputLivePriceBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_input_question_price && TAG_QUESTION_PRICE.equals(tag)) {
      return new LivecastActivityInputQuestionPriceBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_live_time_lenght && TAG_TIME_LENGTH.equals(tag)) {
      return new LivecastActivityLiveTimeLenghtBinding(component, view);
    }
    if (layoutId == R.layout.livecast_activity_direct_broadcasting_playback && TAG_PLAYBACK.equals(tag)) {
      return new LivecastActivityDirectBroadcastingPlaybackBinding(component, view);
    }
    // Reached when the id is unknown or the tag belongs to another layout. For example, a root
    // tagged TAG_CREATE passed with livecast_activity_direct_broadcasting_edit fails the edit
    // check, because the tag differs, and the create check, because the id differs, so the result
    // is null.
    return null;
  }

  /**
   * This overload is for layouts whose root is several views; this mapper builds no binding for
   * any of them and returns null on every call.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Maps a tag back to its layout id by testing the constants in turn. Every constant string is
   * distinct, so the order of the tests cannot change the result. A null or unrecognised tag gives
   * 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (TAG_HALL.equals(tag)) {
      return R.layout.a;
    }
    if (TAG_CATEGORY.equals(tag)) {
      return R.layout.livecast_activity_rendavel_direct_broadcasting_junior;
    }
    if (TAG_INCOME.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_income;
    }
    if (TAG_TEACHER.equals(tag)) {
      return R.layout.g;
    }
    if (TAG_MEMBERS.equals(tag)) {
      return R.layout.f;
    }
    if (TAG_DETAIL.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_detail;
    }
    if (TAG_PLAYER.equals(tag)) {
      return com.obvalia.live.audience.R.layout.b;
    }
    if (TAG_ANCHOR.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting;
    }
    if (TAG_SHARE.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_discount_share;
    }
    if (TAG_EDIT.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_edit;
    }
    if (TAG_CATEGORY_SELECT.equals(tag)) {
      return R.layout.livecast_activity_live_category;
    }
    if (TAG_SCHEDULE.equals(tag)) {
      return R.layout.livecast_activity_series_direct_broadcasting_time_schedule;
    }
    if (TAG_CREATE.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_create;
    }
    if (TAG_LIVE_PRICE.equals(tag)) {
      return R.layout.livecast_activity_input_live_price;
    }
    if (TAG_QUESTION_PRICE.equals(tag)) {
      return R.layout.livecast_activity_input_question_price;
    }
    if (TAG_TIME_LENGTH.equals(tag)) {
      return R.layout.livecast_activity_live_time_lenght;
    }
    if (TAG_PLAYBACK.equals(tag)) {
      return R.layout.livecast_activity_direct_broadcasting_playback;
    }
    // TAG_UNFINISHED is tested last here, though it is third in getDataBinder. For example,
    // TAG_EDIT returns livecast_activity_direct_broadcasting_edit earlier, while a tag such as
    // "layout/other_0" falls through to 0, which Android never assigns as a resource id.
    return TAG_UNFINISHED.equals(tag) ? R.layout.livecast_activity_un_finished_live_cast : 0;
  }

  /**
   * No binding-variable ids are named here: every localId maps to null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
