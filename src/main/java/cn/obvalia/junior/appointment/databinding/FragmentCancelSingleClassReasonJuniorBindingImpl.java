/*
 * Concrete binding for layout fragment_cancel_single_class_reason_junior. The constructor maps the
 * root's tree once into an eleven-slot array and casts slots 1 to 10, in order, into the base
 * class's ten view fields. It then clears the root's layout tag and stores this binding on the
 * root. No variables or observables exist, so rebinding only clears mDirtyFlags and changes no
 * view.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class FragmentCancelSingleClassReasonJuniorBindingImpl extends FragmentCancelSingleClassReasonJuniorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // These slot numbers decide which array entry feeds which super argument. For example,
        // tvCourseName is put at 6, and bindings[6] is the sixth view argument after the leading
        // 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnConfirm, 1);
        sViewsWithIds.put(R.id.clLessonContainer, 2);
        sViewsWithIds.put(R.id.clReasonContainer, 3);
        sViewsWithIds.put(R.id.ivReasonArrow, 4);
        sViewsWithIds.put(R.id.rvReasons, 5);
        sViewsWithIds.put(R.id.tvCourseName, 6);
        sViewsWithIds.put(R.id.tvLessonDay, 7);
        sViewsWithIds.put(R.id.tvLessonTime, 8);
        sViewsWithIds.put(R.id.tvLessonTip, 9);
        sViewsWithIds.put(R.id.tvReason, 10);
    }

    public FragmentCancelSingleClassReasonJuniorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 11 is the root in slot 0 plus the ten id-mapped views. A view missing from the
        // inflated tree leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentCancelSingleClassReasonJuniorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's type in the layout. A LinearLayout where a TextView is
        // expected throws ClassCastException at construction.
        super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (LinearLayout) bindings[3], (ImageView) bindings[4], (RecyclerView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[10]);
        ((View) bindings[0]).setTag(null);
        // Clearing the layout's own tag and then storing this binding on the root lets
        // DataBindingUtil.bind on that root return this instance instead of mapping again.
        setRootTag(root);
        // Starts dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x1 is used. The lock orders this write against hasPendingBindings and
            // executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from the constructor's invalidateAll until executeBindings clears the
            // flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable id, keeps nothing and answers true.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, so observable changes never schedule work here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, resetting the flags is the whole rebind.
            mDirtyFlags = 0;
        }
    }

    /**
     * -1 as a long, so the binding counts as pending as soon as this initializer runs. That is
     * after the base constructor returns and before the constructor body narrows it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
