/*
 * Maps layout resource ids and layout tag strings to this package's view-binding classes.
 * getDataBinder turns a layout id into a local constant through layoutIdMap. It then checks the
 * root view's tag against the one expected for that layout before creating the binding, and
 * returns null for unknown ids. getLayoutId and convertBrIdToString go the other way, through
 * nested holder classes that fill their maps on first use. collectDependencies lists further
 * mappers.
 */
package com.rendavel.customer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.customer.databinding.ActivityServicerFilterBindingImpl;
import com.rendavel.customer.databinding.CustomerTrialCardCardflowBindingImpl;
import com.rendavel.customer.databinding.CustomerViewTrialCardBindingImpl;
import com.rendavel.customer.databinding.FragmentCustomerHomeBindingImpl;
import com.rendavel.customer.databinding.ItemCustomerHomeJingangBindingImpl;
import com.rendavel.customer.databinding.ItemHomepageCenterBannerBindingImpl;
import com.rendavel.customer.databinding.ViewHeaderCustomerHomePageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats 0 as unknown.
   */
  private static final int LAYOUT_ACTIVITYSERVICERFILTER = 1;

  private static final int LAYOUT_CUSTOMERTRIALCARDCARDFLOW = 2;

  private static final int LAYOUT_CUSTOMERVIEWTRIALCARD = 3;

  private static final int LAYOUT_FRAGMENTCUSTOMERHOME = 4;

  private static final int LAYOUT_ITEMCUSTOMERHOMEJINGANG = 5;

  private static final int LAYOUT_ITEMHOMEPAGECENTERBANNER = 6;

  private static final int LAYOUT_VIEWHEADERCUSTOMERHOMEPAGE = 7;

  /**
   * Capacity 7 matches the seven layouts put in below.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(7);

  static {
    layoutIdMap.put(R.layout.a, LAYOUT_ACTIVITYSERVICERFILTER);
    layoutIdMap.put(R.layout.customer_trial_card_cardflow, LAYOUT_CUSTOMERTRIALCARDCARDFLOW);
    layoutIdMap.put(R.layout.customer_view_trial_card, LAYOUT_CUSTOMERVIEWTRIALCARD);
    layoutIdMap.put(R.layout.fragment_customer_home, LAYOUT_FRAGMENTCUSTOMERHOME);
    layoutIdMap.put(R.layout.item_customer_home_jingang, LAYOUT_ITEMCUSTOMERHOMEJINGANG);
    layoutIdMap.put(R.layout.item_homepage_center_banner, LAYOUT_ITEMHOMEPAGECENTERBANNER);
    layoutIdMap.put(R.layout.view_header_customer_home_page, LAYOUT_VIEWHEADERCUSTOMERHOMEPAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered layout id gives 0 here, which skips the switch and returns null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout with no tag throws RuntimeException. A tag other than the expected string
      // throws IllegalArgumentException with the layout name and the tag received.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_ACTIVITYSERVICERFILTER: {
          if ("layout/com_rendavel_customer__a_0".equals(tag)) {
            return new ActivityServicerFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_servicer_filter is invalid. Received: " + tag);
        }
        case LAYOUT_CUSTOMERTRIALCARDCARDFLOW: {
          if ("layout/customer_trial_card_cardflow_0".equals(tag)) {
            return new CustomerTrialCardCardflowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_trial_card_cardflow is invalid. Received: " + tag);
        }
        case LAYOUT_CUSTOMERVIEWTRIALCARD: {
          if ("layout/customer_view_trial_card_0".equals(tag)) {
            return new CustomerViewTrialCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_view_trial_card is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTCUSTOMERHOME: {
          if ("layout/fragment_customer_home_0".equals(tag)) {
            return new FragmentCustomerHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_customer_home is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMCUSTOMERHOMEJINGANG: {
          if ("layout/item_customer_home_jingang_0".equals(tag)) {
            return new ItemCustomerHomeJingangBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_customer_home_jingang is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMHOMEPAGECENTERBANNER: {
          if ("layout/item_homepage_center_banner_0".equals(tag)) {
            return new ItemHomepageCenterBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_homepage_center_banner is invalid. Received: " + tag);
        }
        case LAYOUT_VIEWHEADERCUSTOMERHOMEPAGE: {
          if ("layout/view_header_customer_home_page_0".equals(tag)) {
            return new ViewHeaderCustomerHomePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_header_customer_home_page is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Returns null for every input. It throws only when a known layout's first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * A null or unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.layoutIdByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for an id not listed below.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.brKeyMap.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds new mapper instances on every call; capacity 6 matches the six added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.rendavel.profile.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.course.DataBinderMapperImpl());
    result.add(new com.obvalia.picker.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  /**
   * Its static block runs on first access, so the name map is filled only when a name is first
   * looked up.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> brKeyMap = new SparseArray<String>(4);

    static {
      brKeyMap.put(0, "_all");
      brKeyMap.put(1, "fragment");
      brKeyMap.put(2, "info");
      brKeyMap.put(3, "presenter");
    }
  }

  /**
   * Reverse of layoutIdMap: maps each expected tag string to its layout resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> layoutIdByTag = new HashMap<String, Integer>(7);

    static {
      layoutIdByTag.put("layout/com_rendavel_customer__a_0", R.layout.a);
      layoutIdByTag.put("layout/customer_trial_card_cardflow_0", R.layout.customer_trial_card_cardflow);
      layoutIdByTag.put("layout/customer_view_trial_card_0", R.layout.customer_view_trial_card);
      layoutIdByTag.put("layout/fragment_customer_home_0", R.layout.fragment_customer_home);
      layoutIdByTag.put("layout/item_customer_home_jingang_0", R.layout.item_customer_home_jingang);
      layoutIdByTag.put("layout/item_homepage_center_banner_0", R.layout.item_homepage_center_banner);
      layoutIdByTag.put("layout/view_header_customer_home_page_0", R.layout.view_header_customer_home_page);
    }
  }
}
