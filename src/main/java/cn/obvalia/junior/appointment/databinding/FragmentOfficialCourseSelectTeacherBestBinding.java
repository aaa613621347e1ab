/*
 * Holds final references to three views of layout fragment_official_course_select_teacher_best: a
 * LinearLayout, a QueryListView2 and a TextView. Static factories inflate the layout or bind a
 * root already inflated from it. A generated subclass passes the views in through the constructor,
 * and the page code reads them through these fields.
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
import cn.cydevex.ui.widget.queryview.QueryListView2;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_official_course_select_teacher_best: the views its code reads.
 */
public abstract class FragmentOfficialCourseSelectTeacherBestBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final QueryListView2 teacherListView;
    /**
     * loadMoreView is only a TextView reference. The binding attaches no click handler or text to
     * it.
     */
    @NonNull
    public final TextView loadMoreView;

    /**
     * Each parameter has a distinct type, so the subclass's casts catch a reordered layout at
     * construction. localFieldCount goes to the base class unchanged.
     */
    protected FragmentOfficialCourseSelectTeacherBestBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout contentLayout,
            QueryListView2 teacherListView,
            TextView loadMoreView) {
        super(bindingComponent, root, localFieldCount);
        this.contentLayout = contentLayout;
        this.teacherListView = teacherListView;
        this.loadMoreView = loadMoreView;
    }

    /**
     * With attachToRoot true the inflated root is also added to root. With false, root only
     * supplies layout parameters to it.
     */
    @NonNull
    public static FragmentOfficialCourseSelectTeacherBestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_official_course_select_teacher_best, root, attachToRoot);
    }

    /**
     * Inflates without a parent and does not attach, leaving the placement of getRoot() to the
     * caller.
     */
    @NonNull
    public static FragmentOfficialCourseSelectTeacherBestBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_official_course_select_teacher_best, null, false);
    }

    /**
     * For a root already inflated from this layout.
     */
    public static FragmentOfficialCourseSelectTeacherBestBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
