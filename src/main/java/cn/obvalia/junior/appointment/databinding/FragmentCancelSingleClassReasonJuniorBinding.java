/*
 * Holds final references to ten views of layout fragment_cancel_single_class_reason_junior: six
 * TextViews, two LinearLayouts, an ImageView and a RecyclerView. It also offers static ways to
 * inflate that layout or to bind a root already inflated from it. Callers read the typed fields
 * instead of searching the tree by id, and a generated subclass supplies the views through the
 * constructor in a fixed order.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_cancel_single_class_reason_junior: the views its code reads.
 */
public abstract class FragmentCancelSingleClassReasonJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConfirm;
    @NonNull
    public final LinearLayout clLessonContainer;
    @NonNull
    public final LinearLayout clReasonContainer;
    @NonNull
    public final ImageView ivReasonArrow;
    /**
     * A plain RecyclerView reference. The binding sets no adapter or layout manager, so the code
     * that fills it must supply both before any item shows.
     */
    @NonNull
    public final RecyclerView rvReasons;
    @NonNull
    public final TextView tvCourseName;
    @NonNull
    public final TextView tvLessonDay;
    @NonNull
    public final TextView tvLessonTime;
    @NonNull
    public final TextView tvLessonTip;
    @NonNull
    public final TextView tvReason;

    /**
     * Views arrive by position, and six parameters share the type TextView. A swapped argument in
     * the subclass would compile and silently wire the wrong view, so the order here must match
     * the subclass's super call.
     */
    protected FragmentCancelSingleClassReasonJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            TextView btnConfirm,
            LinearLayout clLessonContainer,
            LinearLayout clReasonContainer,
            ImageView ivReasonArrow,
            RecyclerView rvReasons,
            TextView tvCourseName,
            TextView tvLessonDay,
            TextView tvLessonTime,
            TextView tvLessonTip,
            TextView tvReason) {
        // localFieldCount sizes the base class's table of observed fields. The shown subclass
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        this.btnConfirm = btnConfirm;
        this.clLessonContainer = clLessonContainer;
        this.clReasonContainer = clReasonContainer;
        this.ivReasonArrow = ivReasonArrow;
        this.rvReasons = rvReasons;
        this.tvCourseName = tvCourseName;
        this.tvLessonDay = tvLessonDay;
        this.tvLessonTime = tvLessonTime;
        this.tvLessonTip = tvLessonTip;
        this.tvReason = tvReason;
    }

    /**
     * When attachToRoot is true, the inflated root is also added to root. When it is false, root
     * only supplies layout parameters.
     */
    @NonNull
    public static FragmentCancelSingleClassReasonJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_cancel_single_class_reason_junior, root, attachToRoot);
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds getRoot() to its container.
     */
    @NonNull
    public static FragmentCancelSingleClassReasonJuniorBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_cancel_single_class_reason_junior, null, false);
    }

    /**
     * For a root already inflated from this layout.
     */
    public static FragmentCancelSingleClassReasonJuniorBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
