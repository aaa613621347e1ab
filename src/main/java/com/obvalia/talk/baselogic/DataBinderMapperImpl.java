/*
 * Turns a layout resource id into the matching binding class, and a root view's tag back into a
 * layout id. getDataBinder first maps the resource id to a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the view's tag against the one string that layout must
 * carry before constructing the binding. getLayoutId goes the other way through
 * InnerLayoutIdLookup's tag map. The two static tables have to list the same ten layouts with the
 * same tags, or a binding found one way will be missed the other way.
 */
package com.obvalia.talk.baselogic;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baselogic.databinding.AdapterAutoAppointmentBindingImpl;
import com.obvalia.talk.baselogic.databinding.BaseActivityBaseBindingBindingImpl;
import com.obvalia.talk.baselogic.databinding.BaseActivityScreenShotBindingImpl;
import com.obvalia.talk.baselogic.databinding.BaseActivityEditTextBindingImpl;
import com.obvalia.talk.baselogic.databinding.BaseFragmentVideoPlayerBindingImpl;
import com.obvalia.talk.baselogic.databinding.ItemShareBindingImpl;
import com.obvalia.talk.baselogic.databinding.ViewImportantNoticeBindingImpl;
import com.obvalia.talk.baselogic.databinding.ViewListEmptyBindingImpl;
import com.obvalia.talk.baselogic.databinding.ViewListFooterBindingImpl;
import com.obvalia.talk.baselogic.databinding.ViewListHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data-binding mapper of the baselogic module's layouts (what the data-binding compiler
 * generates): a layout id and its root tag give the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants run from 1 to 10. None is 0, because a SparseIntArray lookup returns 0 for an
   * id it does not hold.
   */
  private static final int LAYOUT_BASEACTIVITYBASEBINDING = 1;

  private static final int LAYOUT_ITEMSHARE = 2;

  private static final int LAYOUT_VIEWLISTEMPTY = 3;

  private static final int LAYOUT_VIEWLISTFOOTER = 4;

  private static final int LAYOUT_VIEWLISTHEADER = 5;

  private static final int LAYOUT_BASEACTIVITYEDITTEXT = 6;

  private static final int LAYOUT_BASEFRAGMENTVIDEOPLAYER = 7;

  private static final int LAYOUT_VIEWIMPORTANTNOTICE = 8;

  private static final int LAYOUT_ADAPTERAUTOAPPOINTMENT = 9;

  private static final int LAYOUT_BASEACTIVITYSCREENSHOT = 10;

  /**
   * Sized for the ten layouts put in below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_activity_base_binding, LAYOUT_BASEACTIVITYBASEBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_share, LAYOUT_ITEMSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.T, LAYOUT_VIEWLISTEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.U, LAYOUT_VIEWLISTFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.V, LAYOUT_VIEWLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.d, LAYOUT_BASEACTIVITYEDITTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_fragment_video_player, LAYOUT_BASEFRAGMENTVIDEOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.O, LAYOUT_VIEWIMPORTANTNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_ADAPTERAUTOAPPOINTMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_BASEACTIVITYSCREENSHOT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table gives 0, which skips every branch and returns null, so a layout
    // this module does not know is left to other mappers.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root carries no tag cannot be matched to a binding, so this throws
      // instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (localizedLayoutId == LAYOUT_BASEACTIVITYBASEBINDING) {
        // Example: R.layout.item_share maps to 2, so only the tag "layout/item_share_0" yields an
        // ItemShareBindingImpl. Any other tag on that layout throws with the tag it received.
        if ("layout/base_activity_base_binding_0".equals(tag)) {
          return new BaseActivityBaseBindingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for base_activity_base_binding is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_ITEMSHARE) {
        if ("layout/item_share_0".equals(tag)) {
          return new ItemShareBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_share is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_VIEWLISTEMPTY) {
        if ("layout/com_obvalia_talk_baselogic__t__0".equals(tag)) {
          return new ViewListEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__t_ is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_VIEWLISTFOOTER) {
        if ("layout/com_obvalia_talk_baselogic__u__0".equals(tag)) {
          return new ViewListFooterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__u_ is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_BASEACTIVITYEDITTEXT) {
        if ("layout/com_obvalia_talk_baselogic__d_0".equals(tag)) {
          return new BaseActivityEditTextBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__d is invalid. Received: " + tag);
      }
      // The branches test distinct constants, so their order does not change which binding is
      // returned.
      if (localizedLayoutId == LAYOUT_BASEFRAGMENTVIDEOPLAYER) {
        if ("layout/base_fragment_video_player_0".equals(tag)) {
          return new BaseFragmentVideoPlayerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for base_fragment_video_player is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_VIEWLISTHEADER) {
        if ("layout/com_obvalia_talk_baselogic__v__0".equals(tag)) {
          return new ViewListHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__v_ is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_VIEWIMPORTANTNOTICE) {
        if ("layout/com_obvalia_talk_baselogic__o__0".equals(tag)) {
          return new ViewImportantNoticeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__o_ is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_ADAPTERAUTOAPPOINTMENT) {
        if ("layout/com_obvalia_talk_baselogic__a_0".equals(tag)) {
          return new AdapterAutoAppointmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__a is invalid. Received: " + tag);
      }
      if (localizedLayoutId == LAYOUT_BASEACTIVITYSCREENSHOT) {
        if ("layout/com_obvalia_talk_baselogic__e_0".equals(tag)) {
          return new BaseActivityScreenShotBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for com_obvalia_talk_baselogic__e is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root layouts are not handled here; every call returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag, or a tag not in the map, gives 0, meaning no layout from this module.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name here, "_all"; every other id gives null.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Adds the base-adapters mapper so that layouts and ids belonging to it are resolved as well
    // as this module's own.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so the tag map is built on the first getLayoutId call rather than when the
   * outer class loads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      // Each tag must be the same string that getDataBinder checks for the same layout, so that
      // looking up a tag here and a layout id there agree.
      sKeys.put("layout/base_activity_base_binding_0", R.layout.base_activity_base_binding);
      sKeys.put("layout/item_share_0", R.layout.item_share);
      sKeys.put("layout/com_obvalia_talk_baselogic__t__0", R.layout.T);
      sKeys.put("layout/com_obvalia_talk_baselogic__u__0", R.layout.U);
      sKeys.put("layout/com_obvalia_talk_baselogic__v__0", R.layout.V);
      sKeys.put("layout/com_obvalia_talk_baselogic__d_0", R.layout.d);
      sKeys.put("layout/base_fragment_video_player_0", R.layout.base_fragment_video_player);
      sKeys.put("layout/com_obvalia_talk_baselogic__o__0", R.layout.O);
      sKeys.put("layout/com_obvalia_talk_baselogic__a_0", R.layout.a);
      sKeys.put("layout/com_obvalia_talk_baselogic__e_0", R.layout.e);
    }
  }
}
