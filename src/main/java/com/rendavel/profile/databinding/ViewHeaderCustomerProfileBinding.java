/*
 * Holds typed, non-null references to the 19 views of the student profile header, all final and
 * set once by the subclass constructor. Fields typed as plain View expose only View methods, such
 * as visibility or click listeners, unless a caller casts them.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.cydevex.ui.widget.FlowLayout;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

/**
 * Binding of the student profile's header: account id, introduction, voice, labels, badges, courses, photos and groups.
 */
public abstract class ViewHeaderCustomerProfileBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentContainer;

  /**
   * The reference fields are public, so any holder of the binding can change these views directly.
   */
  @NonNull
  public final TextView tvAccountId;

  @NonNull
  public final LinearLayout introContainer;

  @NonNull
  public final TextView tvIntroCollapsed;

  @NonNull
  public final TextView tvIntroFull;

  @NonNull
  public final TextView tvShowAll;

  /**
   * Only the reference is kept, and this class configures none of its views.
   */
  @NonNull
  public final VoicePlayView voicePlayer;

  @NonNull
  public final FlowLayout labelLayout;

  @NonNull
  public final View badgeSection;

  @NonNull
  public final TextView tvBadgeTitle;

  @NonNull
  public final View viewAllBadges;

  @NonNull
  public final LinearLayout badgeContainer;

  @NonNull
  public final View courseSection;

  @NonNull
  public final TextView tvCourseTitle;

  @NonNull
  public final View viewCourseEntry;

  @NonNull
  public final View viewMoreCourses;

  @NonNull
  public final ListView courseList;

  @NonNull
  public final GridView gvPhotos;

  @NonNull
  public final View groupSection;

  /**
   * Parameters follow slot order 1 to 19 in the subclass, so changing their order or count needs
   * the same change there and in its id table.
   */
  protected ViewHeaderCustomerProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout contentContainer, TextView tvAccountId, LinearLayout introContainer, TextView tvIntroCollapsed, TextView tvIntroFull, TextView tvShowAll, VoicePlayView voicePlayer, FlowLayout labelLayout, View badgeSection, TextView tvBadgeTitle, View viewAllBadges, LinearLayout badgeContainer, View courseSection, TextView tvCourseTitle, View viewCourseEntry, View viewMoreCourses, ListView courseList, GridView gvPhotos, View groupSection) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment runs once; because the fields are final, a reference cannot later be swapped
    // for a re-inflated view.
    this.contentContainer = contentContainer;
    this.tvAccountId = tvAccountId;
    this.introContainer = introContainer;
    this.tvIntroCollapsed = tvIntroCollapsed;
    this.tvIntroFull = tvIntroFull;
    this.tvShowAll = tvShowAll;
    this.voicePlayer = voicePlayer;
    this.labelLayout = labelLayout;
    this.badgeSection = badgeSection;
    this.tvBadgeTitle = tvBadgeTitle;
    this.viewAllBadges = viewAllBadges;
    this.badgeContainer = badgeContainer;
    this.courseSection = courseSection;
    this.tvCourseTitle = tvCourseTitle;
    this.viewCourseEntry = viewCourseEntry;
    this.viewMoreCourses = viewMoreCourses;
    this.courseList = courseList;
    this.gvPhotos = gvPhotos;
    // groupSection is the last parameter and comes from the highest slot, 19.
    this.groupSection = groupSection;
  }
}
