/*
 * Builds the chat screen's binding in one walk of the inflated tree. The static table sends each
 * of eleven ids to a slot, and the constructor casts slots 1 to 11 into the abstract binding's
 * fields. After that the binding only tracks a dirty flag: invalidateAll sets it and requests a
 * rebind, and executeBindings clears it without writing to any view.
 */
package com.rendavel.chat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.baselogic.voice.VoiceRecordPressAndHoldView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.chat.R;

public class ChatActivityChatBindingImpl extends ChatActivityChatBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root; the constructor's casts follow these slots. The extras panel's items carry the ids
    // ChatActivity.onClick handles (album g2, camera y1, dialogue B2, video F2).
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.extra_items_group, 1);
    // For example, rv_messages lands in slot 2, which the constructor casts to QueryListView2 for
    // rvMessages.
    sViewsWithIds.put(R.id.rv_messages, 2);
    sViewsWithIds.put(R.id.g2, 3);
    sViewsWithIds.put(R.id.vg_announcement, 4);
    sViewsWithIds.put(R.id.y1, 5);
    sViewsWithIds.put(R.id.B2, 6);
    sViewsWithIds.put(R.id.vg_dialogue_promotion, 7);
    sViewsWithIds.put(R.id.vg_hidden_for_japan, 8);
    sViewsWithIds.put(R.id.vg_input, 9);
    sViewsWithIds.put(R.id.F2, 10);
    sViewsWithIds.put(R.id.voice_record_view, 11);
  }

  /**
   * Begins as all ones; the constructor's invalidateAll narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ChatActivityChatBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 12 is root slot 0 plus slots 1 to 11, so adding an id to the table means growing this count,
    // the cast list and the parent's constructor together.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private ChatActivityChatBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (QueryListView2) bindings[2]
        , (LinearLayout) bindings[3]
        , (FrameLayout) bindings[4]
        , (LinearLayout) bindings[5]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[10]
        , (VoiceRecordPressAndHoldView) bindings[11]
        );
    ((View) bindings[0]).setTag(null);
    // setRootTag attaches this binding to the root view so it can be looked up from that view
    // later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  /**
   * Returns false because, with a local field count of 0, nothing is observed.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
