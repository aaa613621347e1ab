package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_absence_record layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemAbsenceRecordBinding extends ViewDataBinding {
    @NonNull
    public final View b;

    @NonNull
    public final View c;

    @NonNull
    public final View d;

    @NonNull
    public final ImageView e;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    protected AfterClassItemAbsenceRecordBinding(Object bindingComponent, View root, int localFieldCount, View b, View c, View d, ImageView e, TextView g, TextView h, TextView i) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
