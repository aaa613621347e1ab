/*
 * Gives typed access to the three views with ids in layout K: a plain View, vBackground, and two
 * TextViews, tvEn and tvZh. The concrete subclass finds them after inflation and passes them to
 * the constructor in this order.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout K (a day of the study-plan week): the views its code reads.
 */
public abstract class ItemStudyPlanEditTimeTableBinding extends ViewDataBinding {
    /**
     * Typed only as View, so callers get the base View API and no widget-specific methods.
     */
    @NonNull
    public final View vBackground;
    @NonNull
    public final TextView tvEn;
    @NonNull
    public final TextView tvZh;

    /**
     * Positional arguments: vBackground, then tvEn, then tvZh. The two TextViews can be swapped
     * without a compile error, so the order must match the subclass's casts. localFieldCount is 0.
     */
    protected ItemStudyPlanEditTimeTableBinding(Object bindingComponent, View root, int localFieldCount,
            View vBackground,
            TextView tvEn,
            TextView tvZh) {
        super(bindingComponent, root, localFieldCount);
        this.vBackground = vBackground;
        this.tvEn = tvEn;
        this.tvZh = tvZh;
    }

    @NonNull
    public static ItemStudyPlanEditTimeTableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates layout K and returns the binding registered for it, which is
        // the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.K, root, attachToRoot);
    }
}
