/*
 * Declares the five views of the vice course record item as final fields. The constructor assigns
 * each one once, from the arguments its Impl pulls out of slots 1 to 5 of the binding array.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.CornerImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_vice_course_record layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemViceCourseRecordBinding extends ViewDataBinding {
    @NonNull
    public final View viceCourseContainer;

    /**
     * The Impl casts slot 2 to CornerImageView, so a view of another class under this id throws
     * ClassCastException while binding.
     */
    @NonNull
    public final CornerImageView ivViceCourseRecordCover;

    @NonNull
    public final TextView tvViceCourseRecordTime;

    @NonNull
    public final TextView tvViceCourseRecordTips;

    @NonNull
    public final TextView tvReport;

    /**
     * Arguments are positional. The Impl passes 0 as localFieldCount, so no observable field is
     * tracked.
     */
    protected AfterClassItemViceCourseRecordBinding(Object bindingComponent, View root, int localFieldCount, View viceCourseContainer, CornerImageView ivViceCourseRecordCover, TextView tvViceCourseRecordTime, TextView tvViceCourseRecordTips, TextView tvReport) {
        super(bindingComponent, root, localFieldCount);
        this.viceCourseContainer = viceCourseContainer;
        this.ivViceCourseRecordCover = ivViceCourseRecordCover;
        this.tvViceCourseRecordTime = tvViceCourseRecordTime;
        this.tvViceCourseRecordTips = tvViceCourseRecordTips;
        this.tvReport = tvReport;
    }
}
