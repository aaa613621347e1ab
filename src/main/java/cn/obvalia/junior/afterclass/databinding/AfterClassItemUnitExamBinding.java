package cn.obvalia.junior.afterclass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_unit_exam layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemUnitExamBinding extends ViewDataBinding {
    @NonNull
    public final View c;

    protected AfterClassItemUnitExamBinding(Object bindingComponent, View root, int localFieldCount, View c) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
    }
}
