/*
 * Resolves the settings module's ten data-binding layouts in both directions: getDataBinder builds
 * a binding when the layout id and the root view's tag both match one entry, and getLayoutId maps
 * a tag string back to its layout id. The two methods list the same ten tags in different orders;
 * since the tags are distinct, the order changes no result. The tags are written inline, so a
 * renamed layout needs its string changed in both methods.
 */
package com.obvalia.settings;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.settings.databinding.ActivityCancelAccountBindingImpl;
import com.obvalia.settings.databinding.ActivityMediaPlayerSelectBindingImpl;
import com.obvalia.settings.databinding.ActivityUniversalBindingImpl;
import com.obvalia.settings.databinding.ActivtiyChangeLanguageBindingImpl;
import com.obvalia.settings.databinding.FragmentChangeLanguageBindingImpl;
import com.obvalia.settings.databinding.FragmentSettingBindingImpl;
import com.obvalia.settings.databinding.ItemLanguageBindingImpl;
import com.obvalia.settings.databinding.FragmentUniversalBindingImpl;
import com.obvalia.settings.databinding.LayoutSettingPermissionJuniorBindingImpl;
import com.obvalia.settings.databinding.LayoutSettingPermissionServiceBindingImpl;

/**
 * Maps the settings module's data-binding layouts to their binding classes; null for any other
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Read once; each branch compares it with equals on the literal, so a null tag matches nothing
    // and gives null.
    final Object tag = view.getTag();
    // Both tests are needed: a view whose tag names a different layout is not bound as this one
    // even when the id agrees.
    if (layoutId == R.layout.a && "layout/activity_cancel_account_0".equals(tag)) {
      return new ActivityCancelAccountBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_media_player_select && "layout/activity_media_player_select_0".equals(tag)) {
      return new ActivityMediaPlayerSelectBindingImpl(component, view);
    }
    // The two permission panels are also listed on their own below, though the page binding builds
    // its panel bindings itself.
    if (layoutId == R.layout.activity_universal && "layout/activity_universal_0".equals(tag)) {
      return new ActivityUniversalBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_universal && "layout/fragment_universal_0".equals(tag)) {
      return new FragmentUniversalBindingImpl(component, view);
    }
    if (layoutId == R.layout.layout_setting_permission_junior && "layout/layout_setting_permission_junior_0".equals(tag)) {
      return new LayoutSettingPermissionJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.layout_setting_permission_service && "layout/layout_setting_permission_service_0".equals(tag)) {
      return new LayoutSettingPermissionServiceBindingImpl(component, view);
    }
    if (layoutId == R.layout.f && "layout/activtiy_change_language_0".equals(tag)) {
      return new ActivtiyChangeLanguageBindingImpl(component, view);
    }
    if (layoutId == R.layout.h && "layout/fragment_change_language_0".equals(tag)) {
      return new FragmentChangeLanguageBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_setting && "layout/fragment_setting_0".equals(tag)) {
      return new FragmentSettingBindingImpl(component, view);
    }
    if (layoutId == R.layout.l && "layout/item_language_0".equals(tag)) {
      return new ItemLanguageBindingImpl(component, view);
    }
    // Reached for an unknown id or an id whose tag disagrees.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Always null, so no binding over several root views comes from this mapper.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Example: "layout/item_language_0" misses the first eight checks and returns R.layout.l at
    // the ninth.
    if ("layout/fragment_setting_0".equals(tag)) {
      return R.layout.fragment_setting;
    }
    if ("layout/activity_cancel_account_0".equals(tag)) {
      return R.layout.a;
    }
    if ("layout/activity_media_player_select_0".equals(tag)) {
      return R.layout.activity_media_player_select;
    }
    if ("layout/activity_universal_0".equals(tag)) {
      return R.layout.activity_universal;
    }
    if ("layout/fragment_universal_0".equals(tag)) {
      return R.layout.fragment_universal;
    }
    if ("layout/layout_setting_permission_junior_0".equals(tag)) {
      return R.layout.layout_setting_permission_junior;
    }
    if ("layout/activtiy_change_language_0".equals(tag)) {
      return R.layout.f;
    }
    if ("layout/fragment_change_language_0".equals(tag)) {
      return R.layout.h;
    }
    if ("layout/item_language_0".equals(tag)) {
      return R.layout.l;
    }
    // The last tag is folded into a ternary; anything else, null included, gives 0.
    return "layout/layout_setting_permission_service_0".equals(tag) ? R.layout.layout_setting_permission_service : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Always null; ids are not turned back into names here.
    return null;
  }
}
