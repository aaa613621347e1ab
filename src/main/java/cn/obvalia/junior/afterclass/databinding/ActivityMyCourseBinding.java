package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the activity_my_course layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class ActivityMyCourseBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final View rankingEntry;

    @NonNull
    public final ImageView joggleView;

    @NonNull
    public final View fragmentContainer;

    protected ActivityMyCourseBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, View rankingEntry, ImageView joggleView, View fragmentContainer) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.rankingEntry = rankingEntry;
        this.joggleView = joggleView;
        this.fragmentContainer = fragmentContainer;
    }
}
