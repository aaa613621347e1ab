/*
 * Holds final references to six views of layout fragment_guide_cancel_fixed_class: a LinearLayout,
 * an ImageView and four TextViews. Static factories inflate that layout or bind a root already
 * inflated from it. A generated subclass passes the views in through the constructor, and callers
 * read them through these fields afterwards.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_guide_cancel_fixed_class: the views its code reads.
 */
public abstract class FragmentGuideCancelFixedClassBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout shadowContainer;
    /**
     * imgAvatar is only an ImageView reference; the binding loads no image into it.
     */
    @NonNull
    public final ImageView imgAvatar;
    @NonNull
    public final TextView tvFixedTime;
    @NonNull
    public final TextView tvCourseName;
    @NonNull
    public final TextView btnStudyPlan;
    @NonNull
    public final TextView btnBack;

    /**
     * Four parameters share the type TextView, so the subclass's argument order must match this
     * one exactly. A swap would compile and silently wire the wrong view.
     */
    protected FragmentGuideCancelFixedClassBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout shadowContainer,
            ImageView imgAvatar,
            TextView tvFixedTime,
            TextView tvCourseName,
            TextView btnStudyPlan,
            TextView btnBack) {
        // localFieldCount sizes the base class's observed-field table. The shown subclass passes
        // 0.
        super(bindingComponent, root, localFieldCount);
        this.shadowContainer = shadowContainer;
        this.imgAvatar = imgAvatar;
        this.tvFixedTime = tvFixedTime;
        this.tvCourseName = tvCourseName;
        this.btnStudyPlan = btnStudyPlan;
        this.btnBack = btnBack;
    }

    /**
     * With attachToRoot true the inflated root is also added to root. With false, root only
     * supplies layout parameters.
     */
    @NonNull
    public static FragmentGuideCancelFixedClassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_guide_cancel_fixed_class, root, attachToRoot);
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds getRoot() where it belongs.
     */
    @NonNull
    public static FragmentGuideCancelFixedClassBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_guide_cancel_fixed_class, null, false);
    }

    /**
     * For a root already inflated from this layout.
     */
    public static FragmentGuideCancelFixedClassBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
