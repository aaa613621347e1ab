/*
 * Turns a layout id plus the tag on an inflated root view into the binding for one of five picture
 * layouts, and turns a root tag back into its layout id. A static SparseIntArray narrows a layout
 * id to a small internal constant. A switch on that constant checks the root tag against one
 * expected string and builds the matching BindingImpl, while a lazily built HashMap serves the
 * reverse lookup. Layouts from elsewhere yield null or 0.
 */
package cn.obvalia.picture;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.picture.databinding.ActivityPhotosSortBindingImpl;
import cn.obvalia.picture.databinding.ActivitySelectPicturesBindingImpl;
import cn.obvalia.picture.databinding.ActivityShowBigPictureBindingImpl;
import cn.obvalia.picture.databinding.FragmentSelectPicturesBindingImpl;
import cn.obvalia.picture.databinding.FragmentShowBigPictureBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data-binding mapper of the picture module's layouts (what the data-binding compiler
 * generates): a layout id and its root tag give the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYSHOWBIGPICTURE = 1;

  private static final int LAYOUT_FRAGMENTSHOWBIGPICTURE = 2;

  private static final int LAYOUT_ACTIVITYPHOTOSSORT = 3;

  private static final int LAYOUT_ACTIVITYSELECTPICTURES = 4;

  private static final int LAYOUT_FRAGMENTSELECTPICTURES = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.c, LAYOUT_ACTIVITYSHOWBIGPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_show_big_picture, LAYOUT_FRAGMENTSHOWBIGPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_photos_sort, LAYOUT_ACTIVITYPHOTOSSORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.b, LAYOUT_ACTIVITYSELECTPICTURES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_pictures, LAYOUT_FRAGMENTSELECTPICTURES);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id not in the table gives 0, skips the switch and ends in the null return below.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root inflated through data binding carries its "layout/..._0" tag, so without a tag the
      // view cannot be matched, and this fails loudly instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYSHOWBIGPICTURE: {
          // Example: layoutId R.layout.c maps to 1, and only the tag
          // "layout/cn_obvalia_picture__c_0" yields an ActivityShowBigPictureBindingImpl; any
          // other tag throws below.
          if ("layout/cn_obvalia_picture__c_0".equals(tag)) {
            return new ActivityShowBigPictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_picture__c is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSHOWBIGPICTURE: {
          if ("layout/fragment_show_big_picture_0".equals(tag)) {
            return new FragmentShowBigPictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_show_big_picture is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYPHOTOSSORT: {
          if ("layout/activity_photos_sort_0".equals(tag)) {
            return new ActivityPhotosSortBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_photos_sort is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSELECTPICTURES: {
          if ("layout/cn_obvalia_picture__b_0".equals(tag)) {
            return new ActivitySelectPicturesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cn_obvalia_picture__b is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTSELECTPICTURES: {
          if ("layout/fragment_select_pictures_0".equals(tag)) {
            return new FragmentSelectPicturesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_pictures is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are absent from the lookup table, since every case of the
    // switch either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The array form serves layouts that inflate into several root views, and it answers null here
    // for every layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This reverses getDataBinder's tag check; for example, "layout/activity_photos_sort_0" gives
    // R.layout.activity_photos_sort, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR id 0 has a name here ("_all"); every other id maps to null.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Returned so that the runtime also consults the base adapters' mapper alongside this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class so the HashMap is built only when getLayoutId first touches it, not
   * when the mapper class loads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/cn_obvalia_picture__c_0", R.layout.c);
      sKeys.put("layout/fragment_show_big_picture_0", R.layout.fragment_show_big_picture);
      sKeys.put("layout/activity_photos_sort_0", R.layout.activity_photos_sort);
      sKeys.put("layout/cn_obvalia_picture__b_0", R.layout.b);
      sKeys.put("layout/fragment_select_pictures_0", R.layout.fragment_select_pictures);
    }
  }
}
