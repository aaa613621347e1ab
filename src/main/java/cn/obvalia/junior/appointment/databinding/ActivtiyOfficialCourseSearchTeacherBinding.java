package cn.obvalia.junior.appointment.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the teacher search screen: a frame (o1) that takes the search fragment.
 */
public abstract class ActivtiyOfficialCourseSearchTeacherBinding extends ViewDataBinding {

    protected ActivtiyOfficialCourseSearchTeacherBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
