/*
 * Gives typed access to the two views b and o1 that carry ids in layout w. It also has static
 * factories that either inflate w or wrap a root already inflated from it. A generated subclass
 * fills both fields from the mapped view tree.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout w: the views its code reads.
 */
public abstract class FragmentCancelSingleClassBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew b;
    @NonNull
    public final FrameLayout o1;

    /**
     * Each view field is final and set only here, so a binding points at the same two view objects
     * for its whole life. localFieldCount goes to the base class unchanged.
     */
    protected FragmentCancelSingleClassBinding(Object bindingComponent, View root, int localFieldCount,
            NavigationBarNew b,
            FrameLayout o1) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.o1 = o1;
    }

    /**
     * With attachToRoot true the inflated root is also added to root. The binding type comes from
     * the layout and is cast to this class by generic inference.
     */
    @NonNull
    public static FragmentCancelSingleClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.w, root, attachToRoot);
    }

    /**
     * Passes no parent and false, so the returned root is attached to nothing and the caller must
     * add getRoot() to a container itself.
     */
    @NonNull
    public static FragmentCancelSingleClassBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.w, null, false);
    }

    /**
     * For a view already inflated from w.
     */
    public static FragmentCancelSingleClassBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
