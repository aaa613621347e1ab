/*
 * Turns a layout resource id into its binding object in two steps: INTERNAL_LAYOUT_ID_LOOKUP maps
 * the id to a private number from 1 to 17, and getDataBinder switches on that number, checks the
 * root view's tag and constructs the matching BindingImpl. getLayoutId runs the other way, from a
 * tag string back to a resource id, through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. The two layout tables hold the same 17 layouts, so a new layout needs an entry in
 * each, a constant and a case.
 */
package com.rendavel.profile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.profile.databinding.ViewHeaderCustomerProfileBindingImpl;
import com.rendavel.profile.databinding.FollowFragmentFollowedTeacherBindingImpl;
import com.rendavel.profile.databinding.ItemFollowedTeacherEmptyBindingImpl;
import com.rendavel.profile.databinding.ItemFollowedTeacherTitleBindingImpl;
import com.rendavel.profile.databinding.FollowItemFollowedTeacherBindingImpl;
import com.rendavel.profile.databinding.ViewCustomerProfileDetailFragmentBindingImpl;
import com.rendavel.profile.databinding.ActivityCustomerProfileBindingImpl;
import com.rendavel.profile.databinding.ViewHeaderServicerProfileJuniorBindingImpl;
import com.rendavel.profile.databinding.FragmentServicerProfileJuniorBindingImpl;
import com.rendavel.profile.databinding.ViewItemTeacherCertificationBindingImpl;
import com.rendavel.profile.databinding.ActivityServicerListBindingImpl;
import com.rendavel.profile.databinding.ActivityTalkedStudentListBindingImpl;
import com.rendavel.profile.databinding.ActivitySetBlackBindingImpl;
import com.rendavel.profile.databinding.ActivityServicerPictureBindingImpl;
import com.rendavel.profile.databinding.ActivityRemarkUserBindingImpl;
import com.rendavel.profile.databinding.ActivityServicerProfileBindingImpl;
import com.rendavel.profile.databinding.ViewServicerProfileDetailFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the profile module's binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The seventeen constants only need to be distinct and above zero; their order differs from the
   * switch and the static block, and 0 is kept free because it means "not found".
   */
  private static final int LAYOUT_ACTIVITYSERVICERPROFILE = 1;

  private static final int LAYOUT_VIEWSERVICERPROFILEDETAILFRAGMENT = 2;

  private static final int LAYOUT_ACTIVITYREMARKUSER = 3;

  private static final int LAYOUT_ACTIVITYSERVICERPICTURE = 4;

  private static final int LAYOUT_ACTIVITYSETBLACK = 5;

  private static final int LAYOUT_ACTIVITYTALKEDSTUDENTLIST = 6;

  private static final int LAYOUT_ACTIVITYSERVICERLIST = 7;

  private static final int LAYOUT_VIEWITEMTEACHERCERTIFICATION = 8;

  private static final int LAYOUT_FRAGMENTSERVICERPROFILEJUNIOR = 9;

  private static final int LAYOUT_VIEWHEADERSERVICERPROFILEJUNIOR = 10;

  private static final int LAYOUT_ACTIVITYCUSTOMERPROFILE = 11;

  private static final int LAYOUT_VIEWCUSTOMERPROFILEDETAILFRAGMENT = 12;

  private static final int LAYOUT_VIEWHEADERCUSTOMERPROFILE = 13;

  private static final int LAYOUT_FOLLOWFRAGMENTFOLLOWEDTEACHER = 14;

  private static final int LAYOUT_ITEMFOLLOWEDTEACHEREMPTY = 15;

  private static final int LAYOUT_ITEMFOLLOWEDTEACHERTITLE = 16;

  private static final int LAYOUT_FOLLOWITEMFOLLOWEDTEACHER = 17;

  /**
   * The initial capacity of 17 matches the number of puts below, so the array need not grow while
   * the class loads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Keys are generated resource ids, some with full names and some with short ones such as
    // R.layout.a; if two puts used the same id, the later one would replace the earlier.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_header_customer_profile, LAYOUT_VIEWHEADERCUSTOMERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_customer_profile_detail_fragment, LAYOUT_VIEWCUSTOMERPROFILEDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_ACTIVITYCUSTOMERPROFILE);
    // R.layout.x is paired with LAYOUT_VIEWHEADERSERVICERPROFILEJUNIOR here and with the tag
    // "layout/com_rendavel_profile__x_0" in InnerLayoutIdLookup, which is the same string its case
    // in getDataBinder compares against.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.x, LAYOUT_VIEWHEADERSERVICERPROFILEJUNIOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.p, LAYOUT_FRAGMENTSERVICERPROFILEJUNIOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.C, LAYOUT_VIEWITEMTEACHERCERTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_ACTIVITYSERVICERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.j, LAYOUT_ACTIVITYTALKEDSTUDENTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.i, LAYOUT_ACTIVITYSETBLACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.g, LAYOUT_ACTIVITYSERVICERPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h, LAYOUT_ACTIVITYSERVICERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_servicer_profile_detail_fragment, LAYOUT_VIEWSERVICERPROFILEDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.d, LAYOUT_ACTIVITYREMARKUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.l, LAYOUT_FOLLOWFRAGMENTFOLLOWEDTEACHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.q, LAYOUT_ITEMFOLLOWEDTEACHEREMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r, LAYOUT_ITEMFOLLOWEDTEACHERTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.m, LAYOUT_FOLLOWITEMFOLLOWEDTEACHER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.view_header_customer_profile gives 13, the root's tag must then be
    // "layout/view_header_customer_profile_0", and a ViewHeaderCustomerProfileBindingImpl is
    // returned; a resource id that is not in the table gives 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The > 0 test works because SparseIntArray.get returns 0 for a missing key.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag throws instead of returning null, so a view without
      // the generated tag fails at once.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Each case accepts exactly one tag of the form "layout/<name>_0" and throws
        // IllegalArgumentException, naming the received tag, for any other value, including a
        // right layout id paired with another layout's root.
        case  LAYOUT_VIEWHEADERCUSTOMERPROFILE: {
          if ("layout/view_header_customer_profile_0".equals(tag)) {
            return new ViewHeaderCustomerProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_header_customer_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCUSTOMERPROFILEDETAILFRAGMENT: {
          if ("layout/view_customer_profile_detail_fragment_0".equals(tag)) {
            return new ViewCustomerProfileDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_customer_profile_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMERPROFILE: {
          if ("layout/com_rendavel_profile__a_0".equals(tag)) {
            return new ActivityCustomerProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__a is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHEADERSERVICERPROFILEJUNIOR: {
          if ("layout/com_rendavel_profile__x_0".equals(tag)) {
            return new ViewHeaderServicerProfileJuniorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__x is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSERVICERPROFILEJUNIOR: {
          if ("layout/com_rendavel_profile__p_0".equals(tag)) {
            return new FragmentServicerProfileJuniorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__p is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWITEMTEACHERCERTIFICATION: {
          if ("layout/com_rendavel_profile__c__0".equals(tag)) {
            return new ViewItemTeacherCertificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__c_ is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVICERLIST: {
          if ("layout/com_rendavel_profile__e_0".equals(tag)) {
            return new ActivityServicerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__e is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTALKEDSTUDENTLIST: {
          if ("layout/com_rendavel_profile__j_0".equals(tag)) {
            return new ActivityTalkedStudentListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__j is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETBLACK: {
          if ("layout/com_rendavel_profile__i_0".equals(tag)) {
            return new ActivitySetBlackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__i is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVICERPICTURE: {
          if ("layout/com_rendavel_profile__g_0".equals(tag)) {
            return new ActivityServicerPictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__g is invalid. Received: " + tag);
        }
        // This case's tag uses a readable name while its key in the lookup is R.layout.h;
        // InnerLayoutIdLookup pairs the same two, so
        // getLayoutId("layout/activity_servicer_profile_0") returns R.layout.h, which the forward
        // lookup maps to 1.
        case  LAYOUT_ACTIVITYSERVICERPROFILE: {
          if ("layout/activity_servicer_profile_0".equals(tag)) {
            return new ActivityServicerProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_servicer_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSERVICERPROFILEDETAILFRAGMENT: {
          if ("layout/view_servicer_profile_detail_fragment_0".equals(tag)) {
            return new ViewServicerProfileDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_servicer_profile_detail_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREMARKUSER: {
          if ("layout/com_rendavel_profile__d_0".equals(tag)) {
            return new ActivityRemarkUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_remark_user is invalid. Received: " + tag);
        }
        case  LAYOUT_FOLLOWFRAGMENTFOLLOWEDTEACHER: {
          if ("layout/com_rendavel_profile__l_0".equals(tag)) {
            return new FollowFragmentFollowedTeacherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__l is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLLOWEDTEACHEREMPTY: {
          if ("layout/com_rendavel_profile__q_0".equals(tag)) {
            return new ItemFollowedTeacherEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__q is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLLOWEDTEACHERTITLE: {
          if ("layout/com_rendavel_profile__r_0".equals(tag)) {
            return new ItemFollowedTeacherTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__r is invalid. Received: " + tag);
        }
        case  LAYOUT_FOLLOWITEMFOLLOWEDTEACHER: {
          if ("layout/com_rendavel_profile__m_0".equals(tag)) {
            return new FollowItemFollowedTeacherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_rendavel_profile__m is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id absent from INTERNAL_LAYOUT_ID_LOOKUP, since every known number
    // has a case that returns or throws.
    return null;
  }

  /**
   * The multi-view form never builds a binding: a null or empty array gives null at once, a known
   * layout whose first view lacks a tag throws, and every other call ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is checked; the rest of the array is not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Null or unknown tags give 0, the same "not found" value the forward lookup uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers of the three modules this one builds on, so their layouts can be resolved
   * alongside this module's; the capacity of 3 matches the adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds binding variable names by id and is read only by convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * 3 is only the starting capacity; HashMap resizes as the 17 puts below arrive, so the number
     * limits nothing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // Keys must match the tag strings in the switch exactly, since the same tag is compared
      // there and looked up here.
      sKeys.put("layout/view_header_customer_profile_0", R.layout.view_header_customer_profile);
      sKeys.put("layout/view_customer_profile_detail_fragment_0", R.layout.view_customer_profile_detail_fragment);
      sKeys.put("layout/com_rendavel_profile__a_0", R.layout.a);
      sKeys.put("layout/com_rendavel_profile__x_0", R.layout.x);
      sKeys.put("layout/com_rendavel_profile__p_0", R.layout.p);
      sKeys.put("layout/com_rendavel_profile__c__0", R.layout.C);
      sKeys.put("layout/com_rendavel_profile__e_0", R.layout.e);
      sKeys.put("layout/com_rendavel_profile__j_0", R.layout.j);
      sKeys.put("layout/com_rendavel_profile__i_0", R.layout.i);
      sKeys.put("layout/com_rendavel_profile__g_0", R.layout.g);
      sKeys.put("layout/activity_servicer_profile_0", R.layout.h);
      sKeys.put("layout/view_servicer_profile_detail_fragment_0", R.layout.view_servicer_profile_detail_fragment);
      sKeys.put("layout/com_rendavel_profile__d_0", R.layout.d);
      sKeys.put("layout/com_rendavel_profile__l_0", R.layout.l);
      sKeys.put("layout/com_rendavel_profile__q_0", R.layout.q);
      sKeys.put("layout/com_rendavel_profile__r_0", R.layout.r);
      sKeys.put("layout/com_rendavel_profile__m_0", R.layout.m);
    }
  }
}
