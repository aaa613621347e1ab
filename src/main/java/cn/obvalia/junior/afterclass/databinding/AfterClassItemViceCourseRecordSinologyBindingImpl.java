/*
 * Binds the sinology vice course record item's six id'd views, with no expressions. The public
 * constructor has mapBindings fill a 7-slot array with the root at slot 0. The private constructor
 * casts slots 1 to 6 into the base, re-tags the root and schedules a pass with invalidateAll. Each
 * pass only zeroes the dirty bit, which hasPendingBindings reads under the same lock.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class AfterClassItemViceCourseRecordSinologyBindingImpl extends AfterClassItemViceCourseRecordSinologyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 here is the time text. This layout has no container id, so every slot sits one
        // lower than in the Singapore binding.
        sViewsWithIds.put(R.id.tvViceCourseRecordTime, 1);
        sViewsWithIds.put(R.id.tvViceCourseRecordTips, 2);
        sViewsWithIds.put(R.id.tvReport, 3);
        sViewsWithIds.put(R.id.tvCourseTitle, 4);
        sViewsWithIds.put(R.id.tvLessonTitle, 5);
        sViewsWithIds.put(R.id.teacherAvatar, 6);
    }

    public AfterClassItemViceCourseRecordSinologyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 7: the root at 0 plus six ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private AfterClassItemViceCourseRecordSinologyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (ImageView) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, localFieldCount being 0, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing else is bound, so a pass only resets the flag.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
