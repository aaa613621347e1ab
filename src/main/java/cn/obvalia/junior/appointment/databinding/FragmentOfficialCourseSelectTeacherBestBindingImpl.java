/*
 * Concrete binding for layout fragment_official_course_select_teacher_best. The constructor maps
 * the root's tree once into a four-slot array, casts slots 1 to 3 into contentLayout,
 * teacherListView and loadMoreView, and stores this binding on the root. No variables or observed
 * fields exist, so invalidateAll, requestRebind and executeBindings only toggle mDirtyFlags and
 * never touch a view.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import androidx.databinding.DataBindingComponent;

import cn.obvalia.junior.appointment.R;

public class FragmentOfficialCourseSelectTeacherBestBindingImpl extends FragmentOfficialCourseSelectTeacherBestBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers tie each id to a super argument. For example, loadMoreView at 3 is read as
        // bindings[3].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contentLayout, 1);
        sViewsWithIds.put(R.id.teacherListView, 2);
        sViewsWithIds.put(R.id.loadMoreView, 3);
    }

    public FragmentOfficialCourseSelectTeacherBestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 4 is the root in slot 0 plus three id-mapped views. A missing view leaves a null
        // slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentOfficialCourseSelectTeacherBestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view that is not of the cast type throws ClassCastException at construction. The 0
        // means no observable fields.
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (QueryListView2) bindings[2], (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        // Clears the root's layout tag and stores this binding on the root, so a later
        // DataBindingUtil.bind on the same view returns this instance.
        setRootTag(root);
        // Starts dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single flag. The lock shares it with hasPendingBindings and
            // executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from invalidateAll until executeBindings clears it.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and answers true for every id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for any field, because nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist, so resetting the flags completes the rebind.
            mDirtyFlags = 0;
        }
    }

    /**
     * -1 once the initializer runs, which is after the base constructor and before the body's
     * invalidateAll sets 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
