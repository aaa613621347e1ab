package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_absence_record_pad layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemAbsenceRecordPadBinding extends ViewDataBinding {
    @NonNull
    public final ImageView d;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    protected AfterClassItemAbsenceRecordPadBinding(Object bindingComponent, View root, int localFieldCount, ImageView d, TextView g, TextView h, TextView i) {
        super(bindingComponent, root, localFieldCount);
        this.d = d;
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
