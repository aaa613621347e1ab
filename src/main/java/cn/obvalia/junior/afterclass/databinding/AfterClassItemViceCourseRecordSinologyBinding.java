/*
 * Declares the six views of the sinology vice course record item as final fields. The constructor
 * sets each one once, from the Impl's slots 1 to 6.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_vice_course_record_sinology layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemViceCourseRecordSinologyBinding extends ViewDataBinding {
    /**
     * Comes from slot 1, the first id in the Impl's map.
     */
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
     * Cast from slot 6 as ImageView; another view class under this id fails the cast.
     */
    @NonNull
    public final ImageView teacherAvatar;

    /**
     * Arguments are positional and five are TextView, so an order slip compiles and binds the
     * wrong view.
     */
    protected AfterClassItemViceCourseRecordSinologyBinding(Object bindingComponent, View root, int localFieldCount, TextView tvViceCourseRecordTime, TextView tvViceCourseRecordTips, TextView tvReport, TextView tvCourseTitle, TextView tvLessonTitle, ImageView teacherAvatar) {
        super(bindingComponent, root, localFieldCount);
        this.tvViceCourseRecordTime = tvViceCourseRecordTime;
        this.tvViceCourseRecordTips = tvViceCourseRecordTips;
        this.tvReport = tvReport;
        this.tvCourseTitle = tvCourseTitle;
        this.tvLessonTitle = tvLessonTitle;
        this.teacherAvatar = teacherAvatar;
    }
}
