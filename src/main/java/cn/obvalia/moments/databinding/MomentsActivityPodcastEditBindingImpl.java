/*
 * Builds the podcast editor binding: mapBindings walks the inflated tree once and fills a
 * sixteen-slot array. The private constructor casts slots 1 to 15 into the parent's fields, and
 * the root is then tagged with this binding. There are no variables or observed fields, so the
 * dirty flag only records whether a pass is still due.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import android.util.SparseIntArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.moments.R;

public class MomentsActivityPodcastEditBindingImpl extends MomentsActivityPodcastEditBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slots run from 1 to 15 in the order of the parent constructor's parameters. Adding a view
    // means adding a slot here, adding a cast below and raising the count of 16.
    sViewsWithIds.put(R.id.G1, 1);
    sViewsWithIds.put(R.id.et_content, 2);
    sViewsWithIds.put(R.id.et_title, 3);
    sViewsWithIds.put(R.id.gv_photos, 4);
    sViewsWithIds.put(R.id.img_delete_video, 5);
    sViewsWithIds.put(R.id.img_play_video, 6);
    sViewsWithIds.put(R.id.img_poster, 7);
    sViewsWithIds.put(R.id.img_video_cover, 8);
    sViewsWithIds.put(R.id.vg_add_video, 9);
    sViewsWithIds.put(R.id.vg_audio, 10);
    sViewsWithIds.put(R.id.vg_container, 11);
    sViewsWithIds.put(R.id.vg_record_voice, 12);
    sViewsWithIds.put(R.id.vg_video, 13);
    sViewsWithIds.put(R.id.vg_video_preview, 14);
    sViewsWithIds.put(R.id.voice_player, 15);
  }

  private long mDirtyFlags = -1L;

  public MomentsActivityPodcastEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is one past the highest slot, which is 15. A smaller count would leave no room in the
    // array for the last slot.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
  }

  private MomentsActivityPodcastEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[1]
        , (EditText) bindings[2]
        , (EditText) bindings[3]
        , (GridView) bindings[4]
        , (View) bindings[5]
        , (View) bindings[6]
        , (ImageView) bindings[7]
        , (ImageView) bindings[8]
        , (View) bindings[9]
        , (View) bindings[10]
        , (View) bindings[11]
        , (View) bindings[12]
        , (View) bindings[13]
        , (View) bindings[14]
        , (VoicePlayView) bindings[15]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding in the root's tag so the framework can return it for that view later.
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
    // Returns false for every id because the layout declares no variables.
    return false;
  }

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
