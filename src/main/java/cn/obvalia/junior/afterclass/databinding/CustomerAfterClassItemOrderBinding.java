package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the customer_after_class_item_order layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class CustomerAfterClassItemOrderBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final TextView tvTeacherName;

    @NonNull
    public final TextView tvCourseTitle;

    @NonNull
    public final TextView tvLessonTitle;

    @NonNull
    public final TextView tvOrderTag;

    @NonNull
    public final TextView tvStartTime;

    @NonNull
    public final View ivGradeMark;

    @NonNull
    public final TextView tvStarGrade;

    @NonNull
    public final View vgTalkTimes;

    @NonNull
    public final TextView tvTalkTimes;

    @NonNull
    public final TextView tvDuration;

    @NonNull
    public final View vgReplay;

    @NonNull
    public final TextView tvReplay;

    @NonNull
    public final View tvRateTeacher;

    @NonNull
    public final View vgHomework;

    @NonNull
    public final TextView tvHomework;

    @NonNull
    public final TextView tvExercise;

    @NonNull
    public final TextView tvPreview;

    @NonNull
    public final View vgReviewPopup;

    @NonNull
    public final View tvMaterial;

    @NonNull
    public final View viewMaterialDivider;

    @NonNull
    public final TextView tvReport;

    protected CustomerAfterClassItemOrderBinding(Object bindingComponent, View root, int localFieldCount, ImageView ivAvatar, TextView tvTeacherName, TextView tvCourseTitle, TextView tvLessonTitle, TextView tvOrderTag, TextView tvStartTime, View ivGradeMark, TextView tvStarGrade, View vgTalkTimes, TextView tvTalkTimes, TextView tvDuration, View vgReplay, TextView tvReplay, View tvRateTeacher, View vgHomework, TextView tvHomework, TextView tvExercise, TextView tvPreview, View vgReviewPopup, View tvMaterial, View viewMaterialDivider, TextView tvReport) {
        super(bindingComponent, root, localFieldCount);
        this.ivAvatar = ivAvatar;
        this.tvTeacherName = tvTeacherName;
        this.tvCourseTitle = tvCourseTitle;
        this.tvLessonTitle = tvLessonTitle;
        this.tvOrderTag = tvOrderTag;
        this.tvStartTime = tvStartTime;
        this.ivGradeMark = ivGradeMark;
        this.tvStarGrade = tvStarGrade;
        this.vgTalkTimes = vgTalkTimes;
        this.tvTalkTimes = tvTalkTimes;
        this.tvDuration = tvDuration;
        this.vgReplay = vgReplay;
        this.tvReplay = tvReplay;
        this.tvRateTeacher = tvRateTeacher;
        this.vgHomework = vgHomework;
        this.tvHomework = tvHomework;
        this.tvExercise = tvExercise;
        this.tvPreview = tvPreview;
        this.vgReviewPopup = vgReviewPopup;
        this.tvMaterial = tvMaterial;
        this.viewMaterialDivider = viewMaterialDivider;
        this.tvReport = tvReport;
    }
}
