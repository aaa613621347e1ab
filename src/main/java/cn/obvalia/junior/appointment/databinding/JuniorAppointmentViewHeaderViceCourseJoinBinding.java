/*
 * Exposes four views of layout V: a CornerImageView c, TextViews e and d, and an ImageView b.
 * Static helpers inflate the layout or bind an existing view through DataBindingUtil, which
 * returns the concrete binding for the layout.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.CornerImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout V: the views its code reads.
 */
public abstract class JuniorAppointmentViewHeaderViceCourseJoinBinding extends ViewDataBinding {
    @NonNull
    public final CornerImageView c;
    @NonNull
    public final TextView e;
    @NonNull
    public final TextView d;
    @NonNull
    public final ImageView b;

    /**
     * Arguments follow slots 1 to 4 of the subclass's view array, in the order c, e, d, b rather
     * than alphabetical order.
     */
    protected JuniorAppointmentViewHeaderViceCourseJoinBinding(Object bindingComponent, View root, int localFieldCount,
            CornerImageView c,
            TextView e,
            TextView d,
            ImageView b) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.e = e;
        this.d = d;
        this.b = b;
    }

    @NonNull
    public static JuniorAppointmentViewHeaderViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the tree to root; false lets root supply only layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.V, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentViewHeaderViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.V, null, false);
    }

    /**
     * Reuses a binding already tagged on the view, or creates one for its layout.
     */
    public static JuniorAppointmentViewHeaderViceCourseJoinBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
