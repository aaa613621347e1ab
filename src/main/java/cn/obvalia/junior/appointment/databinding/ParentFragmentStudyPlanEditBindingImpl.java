/*
 * Finds the study-plan edit page's twenty-one views by id, passes them in order to the parent's
 * fields and otherwise binds nothing. The static id table tells mapBindings which slot each view
 * goes to. The private constructor casts the slots by position, clears the root's tag, stores this
 * binding on the root and schedules one pass. mDirtyFlags is the only state, it is guarded by this
 * object's lock, and executeBindings just clears it.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.obvalia.junior.appointment.R;

public class ParentFragmentStudyPlanEditBindingImpl extends ParentFragmentStudyPlanEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots follow the parent's field order: the view with R.id.D2 goes to slot 13 and becomes
        // p, and R.id.Z3 goes to slot 21 and becomes C. Reordering entries here without changing
        // the casts below assigns views to the wrong fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.study_plan_edit_b, 1);
        sViewsWithIds.put(R.id.study_plan_edit_c, 2);
        sViewsWithIds.put(R.id.study_plan_edit_d, 3);
        sViewsWithIds.put(R.id.study_plan_edit_e, 4);
        sViewsWithIds.put(R.id.study_plan_edit_f, 5);
        sViewsWithIds.put(R.id.study_plan_edit_g, 6);
        sViewsWithIds.put(R.id.study_plan_edit_h, 7);
        sViewsWithIds.put(R.id.study_plan_edit_i, 8);
        sViewsWithIds.put(R.id.study_plan_edit_k, 9);
        sViewsWithIds.put(R.id.study_plan_edit_m, 10);
        sViewsWithIds.put(R.id.study_plan_edit_n, 11);
        sViewsWithIds.put(R.id.study_plan_edit_o, 12);
        sViewsWithIds.put(R.id.D2, 13);
        sViewsWithIds.put(R.id.study_plan_edit_q, 14);
        sViewsWithIds.put(R.id.study_plan_edit_t, 15);
        sViewsWithIds.put(R.id.study_plan_edit_v, 16);
        sViewsWithIds.put(R.id.study_plan_edit_w, 17);
        sViewsWithIds.put(R.id.study_plan_edit_x, 18);
        sViewsWithIds.put(R.id.study_plan_edit_y, 19);
        sViewsWithIds.put(R.id.study_plan_edit_cap_b, 20);
        sViewsWithIds.put(R.id.Z3, 21);
    }

    public ParentFragmentStudyPlanEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 22 slots are the root at index 0 plus the 21 mapped views at indices 1 to 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private ParentFragmentStudyPlanEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast assumes the view in that slot has the cast type, so a layout that puts, say, a
        // plain View at slot 10 throws ClassCastException here.
        super(bindingComponent, root, 0, (cn.obvalia.junior.appointment.studyplan.widget.WeekDaySelectView) bindings[1], (View) bindings[2], (View) bindings[3], (View) bindings[4], (View) bindings[5], (View) bindings[6], (View) bindings[7], (View) bindings[8], (View) bindings[9], (ImageView) bindings[10], (RecyclerView) bindings[11], (TextView) bindings[12], (View) bindings[13], (View) bindings[14], (TextView) bindings[15], (TextView) bindings[16], (TextView) bindings[17], (TextView) bindings[18], (TextView) bindings[19], (TextView) bindings[20], (View) bindings[21]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
            // This is true from construction until the first executeBindings clears the flag.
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
