/*
 * Resolves binding classes for five note layouts and names the mappers that handle everything
 * else. getDataBinder turns an R.layout id into a local id from 1 to 5 through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the string that layout expects,
 * then builds the binding. getLayoutId goes the other way, from tag string to layout id, through
 * InnerLayoutIdLookup. The two tables must list the same five layouts with matching tags.
 */
package com.obvalia.note;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.note.databinding.NoteCustomerProfileNoteFragmentBindingImpl;
import com.obvalia.note.databinding.NoteActivityShareBindingImpl;
import com.obvalia.note.databinding.NoteActivityMyNoteListBindingImpl;
import com.obvalia.note.databinding.NoteActivityEditBindingImpl;
import com.obvalia.note.databinding.NoteActivityCommentForHeaderBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the note module's binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means the
   * layout is not one of these five.
   */
  private static final int LAYOUT_NOTECUSTOMERPROFILENOTEFRAGMENT = 1;

  private static final int LAYOUT_NOTEACTIVITYSHARE = 2;

  private static final int LAYOUT_NOTEACTIVITYMYNOTELIST = 3;

  private static final int LAYOUT_NOTEACTIVITYEDIT = 4;

  private static final int LAYOUT_NOTEACTIVITYCOMMENTFORHEADER = 5;

  /**
   * Keyed by R.layout id, sized for its five entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_NOTECUSTOMERPROFILENOTEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.d, LAYOUT_NOTEACTIVITYSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_activity_my_note_list, LAYOUT_NOTEACTIVITYMYNOTELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_activity_edit, LAYOUT_NOTEACTIVITYEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_NOTEACTIVITYCOMMENTFORHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout missing from the table skips the switch and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A root without a tag cannot be checked against the layout, so it is refused before the
        // switch.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NOTECUSTOMERPROFILENOTEFRAGMENT: {
          // The tag must equal this exact string; any other tag throws IllegalArgumentException
          // naming the tag received.
          if ("layout/com_obvalia_note__e_0".equals(tag)) {
            return new NoteCustomerProfileNoteFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_obvalia_note__e is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTEACTIVITYSHARE: {
          if ("layout/com_obvalia_note__d_0".equals(tag)) {
            return new NoteActivityShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for com_obvalia_note__d is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTEACTIVITYMYNOTELIST: {
          if ("layout/note_activity_my_note_list_0".equals(tag)) {
            return new NoteActivityMyNoteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for note_activity_my_note_list is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTEACTIVITYEDIT: {
          if ("layout/note_activity_edit_0".equals(tag)) {
            return new NoteActivityEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for note_activity_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTEACTIVITYCOMMENTFORHEADER: {
          if ("layout/com_obvalia_note__a_0".equals(tag)) {
            // This layout gets NoteActivityCommentForHeaderBinding itself, which takes its views
            // by id and binds no variables.
            return new NoteActivityCommentForHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for com_obvalia_note__a is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; a missing tag throws.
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
      // A null tag maps to 0, the same as an unknown tag.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The androidx base adapters' mapper and the talk baselogic module's mapper, which cover
    // layouts and BR ids that this class does not list.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes: their tables fill on first use, not when this mapper's class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      // Each tag here must equal the one getDataBinder checks for the same layout. Otherwise a tag
      // would resolve to a layout whose binding then rejects it.
      sKeys.put("layout/com_obvalia_note__e_0", R.layout.e);
      sKeys.put("layout/com_obvalia_note__d_0", R.layout.d);
      sKeys.put("layout/note_activity_my_note_list_0", R.layout.note_activity_my_note_list);
      sKeys.put("layout/note_activity_edit_0", R.layout.note_activity_edit);
      sKeys.put("layout/com_obvalia_note__a_0", R.layout.a);
    }
  }
}
