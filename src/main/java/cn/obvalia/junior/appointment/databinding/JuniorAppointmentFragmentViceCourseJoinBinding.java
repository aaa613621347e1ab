/*
 * Gives typed access to the five views with ids in the
 * junior_appointment_fragment_vice_course_join layout, and wires the time view's click to a
 * fragment. A caller inflates or binds the layout, then calls setPresenter with the fragment. From
 * then on a tap on timeView calls joinCourse on that fragment. The concrete subclass finds the
 * views and passes them through the constructor.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obvalia.talk.baseui.widgets.AnimationView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout junior_appointment_fragment_vice_course_join: the views its code reads.
 */
public abstract class JuniorAppointmentFragmentViceCourseJoinBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew clNavBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView timeView;
    @NonNull
    public final FrameLayout loadingView;
    @NonNull
    public final AnimationView loadingAnimView;

    /**
     * Views are positional and must arrive as clNavBar, recyclerView, timeView, loadingView,
     * loadingAnimView, matching the subclass's casts. localFieldCount is 0.
     */
    protected JuniorAppointmentFragmentViceCourseJoinBinding(Object bindingComponent, View root, int localFieldCount,
            NavigationBarNew clNavBar,
            RecyclerView recyclerView,
            TextView timeView,
            FrameLayout loadingView,
            AnimationView loadingAnimView) {
        super(bindingComponent, root, localFieldCount);
        this.clNavBar = clNavBar;
        this.recyclerView = recyclerView;
        this.timeView = timeView;
        this.loadingView = loadingView;
        this.loadingAnimView = loadingAnimView;
    }

    /**
     * Holds the last fragment given to setPresenter; it stays null until then, and while it is
     * null timeView has no click listener from this class.
     */
    @Nullable
    protected cn.obvalia.junior.appointment.vicecourse.join.ViceCourseJoinFragment mPresenter;

    /** The page's fragment: the time button joins the course through it. */
    public void setPresenter(@Nullable cn.obvalia.junior.appointment.vicecourse.join.ViceCourseJoinFragment presenter) {
        // The listener captures the presenter argument, not the field, so each call replaces the
        // earlier listener outright. Passing null removes it, and taps then do nothing. No rebind
        // is requested, because the listener is set on the view directly.
        mPresenter = presenter;
        // This runs on the calling thread and touches the view, so setPresenter belongs on the
        // main thread like any other view change.
        timeView.setOnClickListener(presenter == null ? null : v -> presenter.joinCourse());
    }

    @Nullable
    public cn.obvalia.junior.appointment.vicecourse.join.ViceCourseJoinFragment getPresenter() {
        // Returns whatever setPresenter last stored, including null.
        return mPresenter;
    }

    @NonNull
    public static JuniorAppointmentFragmentViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding registered for it, which is
        // the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.junior_appointment_fragment_vice_course_join, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentFragmentViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the caller is responsible for placing the root view, as a
        // fragment does when it returns it from onCreateView.
        return DataBindingUtil.inflate(inflater, R.layout.junior_appointment_fragment_vice_course_join, null, false);
    }

    public static JuniorAppointmentFragmentViceCourseJoinBinding bind(@NonNull View view) {
        // DataBindingUtil.bind returns the binding already stored on this layout's root, or
        // creates one for a tree inflated from this layout. setPresenter still has to be called
        // afterwards for the time button to work.
        return DataBindingUtil.bind(view);
    }
}
