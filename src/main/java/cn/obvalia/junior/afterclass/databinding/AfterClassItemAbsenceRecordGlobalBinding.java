package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_absence_record_global layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemAbsenceRecordGlobalBinding extends ViewDataBinding {
    @NonNull
    public final View b;

    @NonNull
    public final TextView c;

    @NonNull
    public final ImageView e;

    @NonNull
    public final TextView f;

    @NonNull
    public final TextView g;

    protected AfterClassItemAbsenceRecordGlobalBinding(Object bindingComponent, View root, int localFieldCount, View b, TextView c, ImageView e, TextView f, TextView g) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
