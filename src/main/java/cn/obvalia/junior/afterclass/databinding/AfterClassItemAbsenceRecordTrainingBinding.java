package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_absence_record_training layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemAbsenceRecordTrainingBinding extends ViewDataBinding {
    @NonNull
    public final ImageView b;

    @NonNull
    public final TextView d;

    @NonNull
    public final TextView e;

    protected AfterClassItemAbsenceRecordTrainingBinding(Object bindingComponent, View root, int localFieldCount, ImageView b, TextView d, TextView e) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
        this.e = e;
    }
}
