/*
 * Resolves the splash layout's views into a four-slot array, wraps the stub in a proxy and hands
 * them to the abstract binding. The layout declares no variables or observable fields. Rebinding
 * therefore only clears the dirty flag and, once the stub has been inflated, runs the stub's own
 * binding.
 */
package com.rendavel.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.rendavel.main.R;

public class ActivityJuniorSplashBindingImpl extends ActivityJuniorSplashBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 holds the root view, which the private constructor casts to ConstraintLayout; the
        // three ids fill slots 1 to 3 to match its other casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.splash_view_stub, 1);
        sViewsWithIds.put(R.id.splash_bg_image, 2);
        sViewsWithIds.put(R.id.splash_logo_image, 3);
    }

    /**
     * Starts at -1 so the binding reports pending work before its first pass; invalidateAll sets 1
     * and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public ActivityJuniorSplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityJuniorSplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[3], (ConstraintLayout) bindings[0], new ViewStubProxy((ViewStub) bindings[1]));
        this.rootLayout.setTag(null);
        this.splashViewStub.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // The stub has no binding until it is inflated, so the child is executed only once
        // getBinding returns one.
        if (splashViewStub.getBinding() != null) {
            executeBindingsOn(splashViewStub.getBinding());
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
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
        // With no variables in the layout, every id is reported as set and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
