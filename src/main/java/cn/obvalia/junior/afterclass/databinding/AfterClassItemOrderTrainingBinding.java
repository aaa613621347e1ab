package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import androidx.compose.ui.platform.ComposeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_order_training layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemOrderTrainingBinding extends ViewDataBinding {
    @NonNull
    public final ComposeView composeView;

    protected AfterClassItemOrderTrainingBinding(Object bindingComponent, View root, int localFieldCount, ComposeView composeView) {
        super(bindingComponent, root, localFieldCount);
        this.composeView = composeView;
    }
}
