package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_absence_record_singapore layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemAbsenceRecordSingaporeBinding extends ViewDataBinding {
    @NonNull
    public final View b;

    @NonNull
    public final View d;

    @NonNull
    public final View e;

    @NonNull
    public final ImageView f;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    protected AfterClassItemAbsenceRecordSingaporeBinding(Object bindingComponent, View root, int localFieldCount, View b, View d, View e, ImageView f, TextView g, TextView h, TextView i) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
