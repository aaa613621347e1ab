package cn.obvalia.junior.afterclass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the activity_lesson_material layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class ActivityLessonMaterialBinding extends ViewDataBinding {
    protected ActivityLessonMaterialBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
