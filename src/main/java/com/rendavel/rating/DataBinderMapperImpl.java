/*
 * Resolves the rating module's binding classes. getDataBinder turns an inflated root into the
 * right binding by its layout tag, getLayoutId turns a tag into a layout id, and
 * collectDependencies names the other mappers to consult. Two nested static tables, loaded on
 * first use, back these lookups: one from tag to layout id and one from variable id to name.
 */
package com.rendavel.rating;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.rating.databinding.ActivityAdviceBindingImpl;
import com.rendavel.rating.databinding.ActivityAdviceSingleClassBindingImpl;
import com.rendavel.rating.databinding.ActivityRatingDetailForTeacherBindingImpl;
import com.rendavel.rating.databinding.ActivityReplyOrderBindingImpl;
import com.rendavel.rating.databinding.ActivityShareCheckInRecordBindingImpl;
import com.rendavel.rating.databinding.ActivityShareCheckInSuccessBindingImpl;
import com.rendavel.rating.databinding.FragmentRatingDetailForTeacherBindingImpl;
import com.rendavel.rating.databinding.RatingSingleClassBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the rating module's binding layouts (by their root tag) to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // layoutId is only checked against the known ids, and returning null for an unknown one leaves
    // it to another mapper. The view's tag, not the id, then picks the class.
    if (!InnerLayoutIdLookup.sKeys.containsValue(layoutId)) {
      return null;
    }
    final Object tag = view.getTag();
    // A root with no tag cannot be matched to a layout, so this throws instead of returning null.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Each tag key in InnerLayoutIdLookup has a case here, and a tag outside them throws.
    switch (tag.toString()) {
      case "layout/activity_advice_0":
        return new ActivityAdviceBindingImpl(component, view);
      case "layout/com_rendavel_rating__b_0":
        return new ActivityAdviceSingleClassBindingImpl(component, view);
      case "layout/com_rendavel_rating__g_0":
        return new ActivityReplyOrderBindingImpl(component, view);
      case "layout/com_rendavel_rating__h_0":
        return new ActivityShareCheckInRecordBindingImpl(component, view);
      case "layout/com_rendavel_rating__i_0":
        return new ActivityShareCheckInSuccessBindingImpl(component, view);
      case "layout/com_rendavel_rating__e_0":
        return new ActivityRatingDetailForTeacherBindingImpl(component, view);
      case "layout/com_rendavel_rating__k_0":
        return new FragmentRatingDetailForTeacherBindingImpl(component, view);
      case "layout/activity_rating_single_class_0":
        return new RatingSingleClassBindingImpl(component, view);
      default:
        throw new IllegalArgumentException("The tag is invalid. Received: " + tag);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root bindings are not handled: every call returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for no layout, given for a null tag or one missing from the table. For example,
    // "layout/activity_advice_0" gives R.layout.activity_advice and an unknown tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is known, as "_all"; SparseArray.get returns null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two dependency mappers added, whose layouts are then resolved too.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the tags on binding layout roots, and values are layout ids; containsValue scans
     * the values for getDataBinder's id check.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>();

    static {
      sKeys.put("layout/activity_advice_0", R.layout.activity_advice);
      sKeys.put("layout/com_rendavel_rating__b_0", R.layout.b);
      sKeys.put("layout/com_rendavel_rating__g_0", R.layout.g);
      sKeys.put("layout/com_rendavel_rating__h_0", R.layout.h);
      sKeys.put("layout/com_rendavel_rating__i_0", R.layout.i);
      sKeys.put("layout/com_rendavel_rating__e_0", R.layout.e);
      sKeys.put("layout/com_rendavel_rating__k_0", R.layout.k);
      sKeys.put("layout/activity_rating_single_class_0", R.layout.activity_rating_single_class);
    }
  }
}
