/*
 * Declares the binding for layout d, which exposes no view fields, along with static inflate and
 * bind factories that delegate to DataBindingUtil.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout cn_obvalia_junior_appointment__d: the views its code reads.
 */
public abstract class ActivityOfficialCourseSelectTeacherNewBinding extends ViewDataBinding {

    protected ActivityOfficialCourseSelectTeacherNewBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the caller must add the
     * view.
     */
    @NonNull
    public static ActivityOfficialCourseSelectTeacherNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.d, root, attachToRoot);
    }

    /**
     * Inflates without a parent and leaves the view unattached.
     */
    @NonNull
    public static ActivityOfficialCourseSelectTeacherNewBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.d, null, false);
    }

    /**
     * Binds an existing view inflated from layout d; DataBindingUtil infers the return type from
     * this method's declared type.
     */
    public static ActivityOfficialCourseSelectTeacherNewBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
