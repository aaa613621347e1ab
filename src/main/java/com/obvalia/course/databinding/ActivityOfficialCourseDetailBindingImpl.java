/*
 * Concrete binding for the sixteen-view layout. The public constructor asks mapBindings for
 * seventeen slots, with root at 0 and the ids below at 1 to 16. The private one casts each slot to
 * its field's class, passes them positionally, then tags root with this binding and requests a
 * rebind. With no variables, executeBindings only clears the dirty flag.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.course.R;

public class ActivityOfficialCourseDetailBindingImpl extends ActivityOfficialCourseDetailBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.g, 2);
        sViewsWithIds.put(R.id.m, 3);
        sViewsWithIds.put(R.id.q, 4);
        sViewsWithIds.put(R.id.t, 5);
        // Several ids differ from the fields they fill: p3 fills r, G3 fills s, U3 fills u, W
        // fills e, h fills n, W3 fills v and M1 fills k.
        sViewsWithIds.put(R.id.p3, 6);
        sViewsWithIds.put(R.id.i, 7);
        sViewsWithIds.put(R.id.G3, 8);
        sViewsWithIds.put(R.id.j, 9);
        sViewsWithIds.put(R.id.U3, 10);
        sViewsWithIds.put(R.id.c, 11);
        sViewsWithIds.put(R.id.d, 12);
        sViewsWithIds.put(R.id.W, 13);
        sViewsWithIds.put(R.id.h, 14);
        sViewsWithIds.put(R.id.W3, 15);
        sViewsWithIds.put(R.id.M1, 16);
    }

    private long mDirtyFlags = -1L;

    public ActivityOfficialCourseDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is the highest slot, 16, plus one for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    private ActivityOfficialCourseDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // If a view's class does not match the cast here, for example a non-LinearLayout under id
        // p3, construction throws ClassCastException.
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (QueryListView2) bindings[2], (TextView) bindings[3], (View) bindings[4], (LinearLayout) bindings[5], (LinearLayout) bindings[6], (TextView) bindings[7], (LinearLayout) bindings[8], (TextView) bindings[9], (TextView) bindings[10], (View) bindings[11], (View) bindings[12], (TextView) bindings[13], (TextView) bindings[14], (LinearLayout) bindings[15], (TextView) bindings[16]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports success for every id without storing the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
