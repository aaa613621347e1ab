/*
 * Holds final references to four views of layout fragment_guide_cancel_single_class: a
 * LinearLayout and three TextViews. Static factories inflate that layout or bind a root already
 * inflated from it. A generated subclass supplies the views through the constructor, and callers
 * read them through the fields.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_guide_cancel_single_class: the views its code reads.
 */
public abstract class FragmentGuideCancelSingleClassBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout shadowContainer;
    @NonNull
    public final TextView tvTimes;
    @NonNull
    public final TextView btnMainTab;
    @NonNull
    public final TextView btnBack;

    /**
     * tvTimes, btnMainTab and btnBack share the type TextView. The subclass must pass them in this
     * order, because a swap compiles but wires the wrong views.
     */
    protected FragmentGuideCancelSingleClassBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout shadowContainer,
            TextView tvTimes,
            TextView btnMainTab,
            TextView btnBack) {
        // localFieldCount sizes the base class's observed-field table. The shown subclass passes
        // 0.
        super(bindingComponent, root, localFieldCount);
        this.shadowContainer = shadowContainer;
        this.tvTimes = tvTimes;
        this.btnMainTab = btnMainTab;
        this.btnBack = btnBack;
    }

    /**
     * With attachToRoot true the inflated root is also added to root. Otherwise root only lends
     * layout parameters.
     */
    @NonNull
    public static FragmentGuideCancelSingleClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_guide_cancel_single_class, root, attachToRoot);
    }

    /**
     * Passes no parent and does not attach, so the caller must add getRoot() to a container.
     */
    @NonNull
    public static FragmentGuideCancelSingleClassBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_guide_cancel_single_class, null, false);
    }

    /**
     * For a root already inflated from this layout.
     */
    public static FragmentGuideCancelSingleClassBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
