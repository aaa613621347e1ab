package cn.obvalia.junior.appointment.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.obvalia.talk.baseui.widgets.SearchBar;

/**
 * Binding of the teacher search page: the search bar in the nav bar's place and the list of the
 * teachers found.
 */
public abstract class FragmentOfficialCourseSearchTeacherBinding extends ViewDataBinding {
    @NonNull
    public final SearchBar navBar;

    @NonNull
    public final QueryListView2 teacherListView;

    protected FragmentOfficialCourseSearchTeacherBinding(Object bindingComponent, View root,
            int localFieldCount, SearchBar navBar, QueryListView2 teacherListView) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.teacherListView = teacherListView;
    }
}
