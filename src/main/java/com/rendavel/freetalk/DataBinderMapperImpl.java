/*
 * Lets the data binding library turn an inflated call-screen layout into its binding. The library
 * calls getDataBinder with a layout id. The id is first translated to a local number, the root
 * view's tag is checked against the expected string, and only then is ActivityCallNewBindingImpl
 * built. getLayoutId works the other way, from a tag string to the layout id. collectDependencies
 * adds the base adapters mapper so that its ids can be resolved too.
 */
package com.rendavel.freetalk;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.freetalk.databinding.ActivityCallNewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Maps the call module's layout (the call screen) to its binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCALLNEW = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_ACTIVITYCALLNEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown id, so layouts from other modules skip straight
    // to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Without a tag the layout variant cannot be checked, so this fails at once instead of
      // returning a binding.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (localizedLayoutId == LAYOUT_ACTIVITYCALLNEW) {
        if ("layout/com_rendavel_freetalk__a_0".equals(tag)) {
          return new ActivityCallNewBindingImpl(component, view);
        }
        // Any other tag value means the view does not match the expected variant, and this throws
        // rather than binding the wrong views.
        throw new IllegalArgumentException("The tag for the call screen layout is invalid. Received: " + tag);
      }
    }
    // Null tells the caller that this mapper does not know the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Bindings over several root views are not offered, so every id gets null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No BR names are mapped here; every id gets null.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The map is filled on the first use of sKeys, because a nested class's static initializer runs
   * only when that class is first touched.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/com_rendavel_freetalk__a_0", R.layout.a);
    }
  }
}
