/*
 * Exposes eight child views as final fields: two check boxes, two text fields, a grid, a text view
 * and two linear layouts. A generated subclass finds and casts them, then sets each field once
 * through this constructor.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_create: title and introduction fields, the avatar grid and the group
 * type boxes.
 */
public abstract class ActivityGroupCreateBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbCheckInGroup;

  @NonNull
  public final CheckBox cbSimpleGroup;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final GridView gvPhotos;

  @NonNull
  public final TextView tvKnowCheckInGroup;

  @NonNull
  public final LinearLayout vgGroupType;

  /**
   * Each view argument arrives already cast to its field's type, in the subclass's slot order 1 to
   * 8.
   */
  protected ActivityGroupCreateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbCheckInGroup, CheckBox cbSimpleGroup, LinearLayout contentContainer,
      EditText etContent, EditText etTitle, GridView gvPhotos, TextView tvKnowCheckInGroup,
      LinearLayout vgGroupType) {
    // The base class takes the binding component, the root and the number of observed fields
    // before the view fields are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.cbCheckInGroup = cbCheckInGroup;
    this.cbSimpleGroup = cbSimpleGroup;
    this.contentContainer = contentContainer;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.gvPhotos = gvPhotos;
    this.tvKnowCheckInGroup = tvKnowCheckInGroup;
    this.vgGroupType = vgGroupType;
  }
}
