package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one bindable time slot of a teacher: its box, the time and the taken mark.
 */
public abstract class ParentTeacherTimeItemBinding extends ViewDataBinding {
    @NonNull
    public final View occupiedMark;
    @NonNull
    public final View timeContainer;
    @NonNull
    public final TextView tvTime;

    protected ParentTeacherTimeItemBinding(Object bindingComponent, View root, int localFieldCount,
                                           View occupiedMark, View timeContainer, TextView tvTime) {
        super(bindingComponent, root, localFieldCount);
        this.occupiedMark = occupiedMark;
        this.timeContainer = timeContainer;
        this.tvTime = tvTime;
    }
}
