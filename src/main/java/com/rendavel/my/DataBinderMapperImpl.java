/*
 * Maps layout resource ids and view tags to binding classes for two layouts, and turns binding
 * variable ids into names. A layout id first becomes a small internal key through
 * INTERNAL_LAYOUT_ID_LOOKUP. The view's tag is then checked against the expected string before the
 * matching binding is built. getLayoutId goes the other way, from tag to resource id, through
 * InnerLayoutIdLookup. collectDependencies returns four more mappers to consult next to this one.
 */
package com.rendavel.my;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.my.databinding.FragmentMyCustomerBindingImpl;
import com.rendavel.my.databinding.ItemFunctionListAdvertiseBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTMYCUSTOMER = 1;

  private static final int LAYOUT_ITEMFUNCTIONLISTADVERTISE = 2;

  /**
   * The internal keys start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 in
   * getDataBinder means the layout is unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_FRAGMENTMYCUSTOMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_function_list_advertise, LAYOUT_ITEMFUNCTIONLISTADVERTISE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layoutId reads as 0, skips this block and gives null. A known layoutId whose tag
    // is not the expected string throws instead of returning null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMYCUSTOMER: {
          if("layout/fragment_my_customer_0".equals(tag)) {
            return new FragmentMyCustomerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_customer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFUNCTIONLISTADVERTISE: {
          if("layout/item_function_list_advertise_0".equals(tag)) {
            return new ItemFunctionListAdvertiseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_function_list_advertise is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is read. Every path ends in null unless that tag is missing, in
    // which case it throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example, the tag layout/item_function_list_advertise_0 gives
    // R.layout.item_function_list_advertise. An unknown tag gives 0, the same result as a null
    // tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // sIdToKey holds only ids 0 to 2, and SparseArray.get returns null for any other id.
    return InnerBrLookup.sIdToKey.get(localId);
  }

  @Override
  public List collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.rendavel.profile.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sIdToKey = new SparseArray<String>(3);

    static {
      sIdToKey.put(0, "_all");
      sIdToKey.put(1, "info");
      sIdToKey.put(2, "presenter");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_my_customer_0", R.layout.a);
      sKeys.put("layout/item_function_list_advertise_0", R.layout.item_function_list_advertise);
    }
  }
}
