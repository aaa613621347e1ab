package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.AnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the fragment_junior_pad_orders layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class FragmentJuniorPadOrdersBinding extends ViewDataBinding {
    @NonNull
    public final QueryListView2 queryListView;

    @NonNull
    public final View loadingContainer;

    @NonNull
    public final AnimationView loadingView;

    protected FragmentJuniorPadOrdersBinding(Object bindingComponent, View root, int localFieldCount, QueryListView2 queryListView, View loadingContainer, AnimationView loadingView) {
        super(bindingComponent, root, localFieldCount);
        this.queryListView = queryListView;
        this.loadingContainer = loadingContainer;
        this.loadingView = loadingView;
    }
}
