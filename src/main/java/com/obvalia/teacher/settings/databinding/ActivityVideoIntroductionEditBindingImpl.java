/*
 * Looks up sixteen views of a layout once, through Data Binding's mapBindings, and hands them to
 * the parent class's fields in slot order. Nothing is bound from variables or observed fields, so
 * the rebind cycle keeps a single dirty bit. Construction sets that bit and schedules a rebind,
 * executeBindings only clears it, and hasPendingBindings reports whether it is still set.
 */
package com.obvalia.teacher.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.teacher.settings.R;

public class ActivityVideoIntroductionEditBindingImpl extends ActivityVideoIntroductionEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The number given to each id is its slot in the array that mapBindings fills; slot 0
        // belongs to the root, so the ids start at 1.
        sViewsWithIds.put(R.id.emptyVideoView, 1);
        sViewsWithIds.put(R.id.ivPreface, 2);
        sViewsWithIds.put(R.id.ivSampleCover, 3);
        sViewsWithIds.put(R.id.ivSamplePlayerCover, 4);
        sViewsWithIds.put(R.id.layoutEditPreface, 5);
        sViewsWithIds.put(R.id.layoutEditVideo, 6);
        sViewsWithIds.put(R.id.sampleVideoView, 7);
        sViewsWithIds.put(R.id.tvAuditHint, 8);
        sViewsWithIds.put(R.id.tvSelectPreface, 9);
        sViewsWithIds.put(R.id.tvSelectPrefaceHint, 10);
        sViewsWithIds.put(R.id.tvSelectVideo, 11);
        sViewsWithIds.put(R.id.tvSelectVideoHint, 12);
        sViewsWithIds.put(R.id.tvSubmit, 13);
        sViewsWithIds.put(R.id.tvTips, 14);
        sViewsWithIds.put(R.id.videoContainer, 15);
        sViewsWithIds.put(R.id.videoPreviewView, 16);
    }

    public ActivityVideoIntroductionEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the sixteen ids plus slot 0; adding an id means a new slot number in the table
        // above and a larger count here, or mapBindings has no slot for it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityVideoIntroductionEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot n feeds the parent's n-th view argument, so this cast list and the parent
        // constructor must keep the same order; slot 2 (ivPreface) is the one cast to
        // CornerImageView.
        super(bindingComponent, root, 0, (View) bindings[1], (com.obvalia.talk.baseui.widgets.CornerImageView) bindings[2], (ImageView) bindings[3], (ImageView) bindings[4], (View) bindings[5], (View) bindings[6], (View) bindings[7], (View) bindings[8], (View) bindings[9], (View) bindings[10], (TextView) bindings[11], (View) bindings[12], (TextView) bindings[13], (TextView) bindings[14], (View) bindings[15], (View) bindings[16]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // The field initializer has run by now and left every bit set; this narrows the flags to
        // 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
