package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the activity_orders layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class ActivityOrdersBinding extends ViewDataBinding {
    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final ViewPagerIndicator tabIndicator;

    protected ActivityOrdersBinding(Object bindingComponent, View root, int localFieldCount, ViewPager viewPager, ViewPagerIndicator tabIndicator) {
        super(bindingComponent, root, localFieldCount);
        this.viewPager = viewPager;
        this.tabIndicator = tabIndicator;
    }
}
