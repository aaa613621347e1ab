package cn.obvalia.junior.afterclass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the customer_after_class_item_vice_course_record layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class CustomerAfterClassItemViceCourseRecordBinding extends ViewDataBinding {
    protected CustomerAfterClassItemViceCourseRecordBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
