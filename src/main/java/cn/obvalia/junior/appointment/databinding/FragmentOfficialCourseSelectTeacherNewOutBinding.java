/*
 * Holds final references to four views of layout fragment_official_course_select_teacher_new_out:
 * a NavigationBarNew, a plain View, a FrameLayout and a ViewPager. Static factories inflate that
 * layout or bind a root already inflated from it. A generated subclass passes the views into the
 * constructor, and callers use the fields instead of id lookups.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_official_course_select_teacher_new_out: the views its code reads.
 */
public abstract class FragmentOfficialCourseSelectTeacherNewOutBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew clNavBar;
    /**
     * Typed as plain View, so only the View API is available; any other access needs a cast by the
     * caller.
     */
    @NonNull
    public final View vgHeader;
    @NonNull
    public final FrameLayout clContent;
    /**
     * A bare ViewPager reference. The binding sets no adapter, so pages appear only after the
     * caller supplies one.
     */
    @NonNull
    public final ViewPager viewPager;

    /**
     * The four parameters have distinct types, so the subclass must pass them in this order.
     * localFieldCount goes to the base class as given.
     */
    protected FragmentOfficialCourseSelectTeacherNewOutBinding(Object bindingComponent, View root, int localFieldCount,
            NavigationBarNew clNavBar,
            View vgHeader,
            FrameLayout clContent,
            ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.clNavBar = clNavBar;
        this.vgHeader = vgHeader;
        this.clContent = clContent;
        this.viewPager = viewPager;
    }

    /**
     * With attachToRoot true the inflated root is also added to root. With false, root only lends
     * its layout parameters.
     */
    @NonNull
    public static FragmentOfficialCourseSelectTeacherNewOutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_official_course_select_teacher_new_out, root, attachToRoot);
    }

    /**
     * Inflates without a parent and does not attach, so the caller adds getRoot() to a container.
     */
    @NonNull
    public static FragmentOfficialCourseSelectTeacherNewOutBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_official_course_select_teacher_new_out, null, false);
    }

    /**
     * For a root already inflated from this layout.
     */
    public static FragmentOfficialCourseSelectTeacherNewOutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
