/*
 * Declares the six views of the global vice course record item as final fields. The constructor
 * sets each one once, from the argument its Impl reads out of slots 1 to 6.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_vice_course_record_global layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemViceCourseRecordGlobalBinding extends ViewDataBinding {
    /**
     * Typed as plain View, so any view class under this id is accepted.
     */
    @NonNull
    public final View viceCourseContainer;

    @NonNull
    public final TextView tvViceCourseRecordTime;

    @NonNull
    public final TextView tvViceCourseRecordTips;

    @NonNull
    public final TextView tvReport;

    @NonNull
    public final TextView tvCourseTitle;

    @NonNull
    public final TextView tvLessonTitle;

    /**
     * Four TextView parameters sit side by side, so the Impl must pass them in field order.
     * Swapping two of them still compiles but binds the wrong views.
     */
    protected AfterClassItemViceCourseRecordGlobalBinding(Object bindingComponent, View root, int localFieldCount, View viceCourseContainer, TextView tvViceCourseRecordTime, TextView tvViceCourseRecordTips, TextView tvReport, TextView tvCourseTitle, TextView tvLessonTitle) {
        super(bindingComponent, root, localFieldCount);
        this.viceCourseContainer = viceCourseContainer;
        this.tvViceCourseRecordTime = tvViceCourseRecordTime;
        this.tvViceCourseRecordTips = tvViceCourseRecordTips;
        this.tvReport = tvReport;
        this.tvCourseTitle = tvCourseTitle;
        this.tvLessonTitle = tvLessonTitle;
    }
}
