/*
 * Holds eight child views of one layout: a title bar with title and course filter text, a
 * container with a ViewFlipper, a QueryListView2 list, a PopUpActionSheet and a SmartImageView. A
 * subclass finds them in the inflated layout and passes them in once. The fields are final and
 * public for direct use.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet;
import com.obvalia.talk.baseui.widgets.SmartImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the view_junior_order_fragment layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class ViewJuniorOrderFragmentBinding extends ViewDataBinding {
    @NonNull
    public final View titleBarContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView courseFilterText;

    @NonNull
    public final View playbackRemindContainer;

    /**
     * A ViewFlipper, so its children are shown one at a time.
     */
    @NonNull
    public final ViewFlipper playbackRemindFlipper;

    @NonNull
    public final QueryListView2 orderListView;

    @NonNull
    public final PopUpActionSheet courseFilterSheet;

    @NonNull
    public final SmartImageView adFloatingButton;

    /**
     * Parameters must stay in the order the subclass passes bindings[1] to bindings[8]. The two
     * adjacent TextViews, titleText and courseFilterText, would swap silently if reordered.
     */
    protected ViewJuniorOrderFragmentBinding(Object bindingComponent, View root, int localFieldCount, View titleBarContainer, TextView titleText, TextView courseFilterText, View playbackRemindContainer, ViewFlipper playbackRemindFlipper, QueryListView2 orderListView, PopUpActionSheet courseFilterSheet, SmartImageView adFloatingButton) {
        super(bindingComponent, root, localFieldCount);
        this.titleBarContainer = titleBarContainer;
        this.titleText = titleText;
        this.courseFilterText = courseFilterText;
        this.playbackRemindContainer = playbackRemindContainer;
        this.playbackRemindFlipper = playbackRemindFlipper;
        this.orderListView = orderListView;
        this.courseFilterSheet = courseFilterSheet;
        this.adFloatingButton = adFloatingButton;
    }
}
