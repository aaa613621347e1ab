/*
 * Resolves one of this module's layouts to its binding class in two steps. A static SparseIntArray
 * turns the resource layout id into a private slot number from 1 to 12. getDataBinder then
 * switches on that slot and checks the inflated root's tag before building the matching
 * BindingImpl. getLayoutId works the other way, from a root tag string to the resource id, through
 * a nested map that is filled the first time it is used. collectDependencies adds the
 * base-adapters mapper, and the overload that takes several views returns null for every layout.
 */
package cn.obvalia.moments;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.moments.databinding.MomentsActivityPoadcastRecordingBindingImpl;
import cn.obvalia.moments.databinding.MomentsActivityPodcastEditBindingImpl;
import cn.obvalia.moments.databinding.MomentsFragmentMomentsBindingImpl;
import cn.obvalia.moments.databinding.MomentsViewPodcastFragmentBindingImpl;
import cn.obvalia.moments.databinding.MomentsActivityTopicMonmentsBindingImpl;
import cn.obvalia.moments.databinding.MomentsActivityMyPodcastBindingImpl;
import cn.obvalia.moments.databinding.MomentsFragmentTopicMonmentsBindingImpl;
import cn.obvalia.moments.databinding.MomentsFragmentCommentForHeaderBindingImpl;
import cn.obvalia.moments.databinding.MomentsActivityCreateMomentBindingImpl;
import cn.obvalia.moments.databinding.MomentsActivityCustomerProfileBindingImpl;
import cn.obvalia.moments.databinding.MomentsFragmentCustomerInfoBindingImpl;
import cn.obvalia.moments.databinding.MomentsFragmentCustomerProfileBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data-binding mapper of the moments module's layouts (what the data-binding compiler
 * generates): a layout id and its root tag give the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Slot numbers start at 1 because SparseIntArray.get returns 0 for a key it lacks, so 0 can only
   * mean "not a layout of this module". Their order differs from the order of the puts and of the
   * switch cases, which is harmless because each case is matched by value.
   */
  private static final int LAYOUT_MOMENTSFRAGMENTMOMENTS = 1;

  private static final int LAYOUT_MOMENTSVIEWPODCASTFRAGMENT = 2;

  private static final int LAYOUT_MOMENTSACTIVITYPODCASTEDIT = 3;

  private static final int LAYOUT_MOMENTSACTIVITYPOADCASTRECORDING = 4;

  private static final int LAYOUT_MOMENTSFRAGMENTTOPICMONMENTS = 5;

  private static final int LAYOUT_MOMENTSACTIVITYMYPODCAST = 6;

  private static final int LAYOUT_MOMENTSACTIVITYTOPICMONMENTS = 7;

  private static final int LAYOUT_MOMENTSFRAGMENTCOMMENTFORHEADER = 8;

  private static final int LAYOUT_MOMENTSACTIVITYCREATEMOMENT = 9;

  private static final int LAYOUT_MOMENTSACTIVITYCUSTOMERPROFILE = 10;

  private static final int LAYOUT_MOMENTSFRAGMENTCUSTOMERINFO = 11;

  private static final int LAYOUT_MOMENTSFRAGMENTCUSTOMERPROFILE = 12;

  /**
   * Sized for exactly twelve entries, one per slot constant; each key is an R.layout id and each
   * value one of the slot constants above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Each put pairs a layout resource id with its slot. A layout left out here gets null from
    // getDataBinder even when a case for its slot exists below.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.q, LAYOUT_MOMENTSFRAGMENTMOMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_view_podcast_fragment, LAYOUT_MOMENTSVIEWPODCASTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.i, LAYOUT_MOMENTSACTIVITYPODCASTEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_activity_poadcast_recording, LAYOUT_MOMENTSACTIVITYPOADCASTRECORDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_activity_topic_monments, LAYOUT_MOMENTSACTIVITYTOPICMONMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_activity_my_podcast, LAYOUT_MOMENTSACTIVITYMYPODCAST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_fragment_topic_monments, LAYOUT_MOMENTSFRAGMENTTOPICMONMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.n, LAYOUT_MOMENTSFRAGMENTCOMMENTFORHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_activity_create_moment, LAYOUT_MOMENTSACTIVITYCREATEMOMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_activity_customer_profile, LAYOUT_MOMENTSACTIVITYCUSTOMERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.moments_fragment_customer_info, LAYOUT_MOMENTSFRAGMENTCUSTOMERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.p, LAYOUT_MOMENTSFRAGMENTCUSTOMERPROFILE);
  }

  /**
   * Builds the binding for a single-root layout: id to slot, slot to the one accepted tag, tag to
   * the BindingImpl constructor. For example, the id of moments_activity_create_moment maps to
   * slot 9, which selects the create-moment case, which accepts only
   * "layout/moments_activity_create_moment_0".
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that none of the static puts added yields 0, so the tag check and the switch are
    // skipped and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A known layout whose root has no tag fails with a RuntimeException instead of returning
      // null, so it is never mistaken for a foreign layout.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string. Any other tag on a known layout throws
      // IllegalArgumentException naming the tag received, rather than falling through to null.
      switch (localizedLayoutId) {
        case LAYOUT_MOMENTSACTIVITYCREATEMOMENT: {
          if ("layout/moments_activity_create_moment_0".equals(tag)) {
            return new MomentsActivityCreateMomentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_activity_create_moment is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSACTIVITYCUSTOMERPROFILE: {
          if ("layout/moments_activity_customer_profile_0".equals(tag)) {
            return new MomentsActivityCustomerProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_activity_customer_profile is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSFRAGMENTCUSTOMERINFO: {
          if ("layout/moments_fragment_customer_info_0".equals(tag)) {
            return new MomentsFragmentCustomerInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_fragment_customer_info is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSFRAGMENTCUSTOMERPROFILE: {
          if ("layout/cn_obvalia_moments__p_0".equals(tag)) {
            return new MomentsFragmentCustomerProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_moments__p is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSFRAGMENTCOMMENTFORHEADER: {
          if ("layout/cn_obvalia_moments__n_0".equals(tag)) {
            return new MomentsFragmentCommentForHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_moments__n is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSFRAGMENTMOMENTS: {
          if ("layout/cn_obvalia_moments__q_0".equals(tag)) {
            return new MomentsFragmentMomentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_moments__q is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSVIEWPODCASTFRAGMENT: {
          if ("layout/moments_view_podcast_fragment_0".equals(tag)) {
            return new MomentsViewPodcastFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_view_podcast_fragment is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSACTIVITYPODCASTEDIT: {
          if ("layout/cn_obvalia_moments__i_0".equals(tag)) {
            return new MomentsActivityPodcastEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_moments__i is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSACTIVITYPOADCASTRECORDING: {
          if ("layout/moments_activity_poadcast_recording_0".equals(tag)) {
            return new MomentsActivityPoadcastRecordingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_activity_poadcast_recording is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSACTIVITYTOPICMONMENTS: {
          if ("layout/moments_activity_topic_monments_0".equals(tag)) {
            return new MomentsActivityTopicMonmentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_activity_topic_monments is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSACTIVITYMYPODCAST: {
          if ("layout/moments_activity_my_podcast_0".equals(tag)) {
            return new MomentsActivityMyPodcastBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_activity_my_podcast is invalid. Received: " + tag);
        }
        case LAYOUT_MOMENTSFRAGMENTTOPICMONMENTS: {
          if ("layout/moments_fragment_topic_monments_0".equals(tag)) {
            return new MomentsFragmentTopicMonmentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for moments_fragment_topic_monments is invalid. Received: " + tag);
        }
      }
    }
    // Null here means only that the id is not one of the twelve layouts put in the static table.
    return null;
  }

  /**
   * Every layout id gets null here, so this mapper builds no binding from an array of root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * The reverse lookup: a root tag gives the layout resource id, and a null or unknown tag gives
   * 0. For example, "layout/moments_activity_my_podcast_0" returns the id of
   * moments_activity_my_podcast.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reading sKeys first loads InnerLayoutIdLookup, so its map is filled on the first tag lookup
    // and not when this mapper is loaded.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check must come before unboxing, or an unknown tag would throw NullPointerException
    // instead of giving 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; every other id gives null.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Returns a single dependency, the data-binding library's base-adapters mapper, so its mappings
   * are available next to this module's.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Its keys are the same twelve tag strings the switch in getDataBinder accepts. Each key is
   * paired with the layout id that the static table maps to the matching slot, so the two lookups
   * stay inverse to each other.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/cn_obvalia_moments__q_0", R.layout.q);
      sKeys.put("layout/moments_view_podcast_fragment_0", R.layout.moments_view_podcast_fragment);
      sKeys.put("layout/cn_obvalia_moments__i_0", R.layout.i);
      sKeys.put("layout/moments_activity_poadcast_recording_0", R.layout.moments_activity_poadcast_recording);
      sKeys.put("layout/moments_activity_topic_monments_0", R.layout.moments_activity_topic_monments);
      sKeys.put("layout/moments_activity_my_podcast_0", R.layout.moments_activity_my_podcast);
      sKeys.put("layout/moments_fragment_topic_monments_0", R.layout.moments_fragment_topic_monments);
      sKeys.put("layout/cn_obvalia_moments__n_0", R.layout.n);
      sKeys.put("layout/moments_activity_create_moment_0", R.layout.moments_activity_create_moment);
      sKeys.put("layout/moments_activity_customer_profile_0", R.layout.moments_activity_customer_profile);
      sKeys.put("layout/moments_fragment_customer_info_0", R.layout.moments_fragment_customer_info);
      sKeys.put("layout/cn_obvalia_moments__p_0", R.layout.p);
    }
  }
}
