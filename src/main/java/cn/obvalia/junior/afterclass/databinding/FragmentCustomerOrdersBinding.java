package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the fragment_customer_orders layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class FragmentCustomerOrdersBinding extends ViewDataBinding {
    @NonNull
    public final VoicePlayView voicePlayerView;

    @NonNull
    public final QueryListView qvOrders;

    protected FragmentCustomerOrdersBinding(Object bindingComponent, View root, int localFieldCount, VoicePlayView voicePlayerView, QueryListView qvOrders) {
        super(bindingComponent, root, localFieldCount);
        this.voicePlayerView = voicePlayerView;
        this.qvOrders = qvOrders;
    }
}
