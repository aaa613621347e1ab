/*
 * Holds typed public references to the views of one after-class order item row, so callers can
 * reach them without findViewById. The abstract class only stores what its constructor receives.
 * AfterClassItemOrderPadBindingImpl finds the views by id, casts them and passes them in, in
 * exactly the parameter order declared here. It binds no data variables; the ViewDataBinding
 * superclass keeps the root view and the rebind machinery.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_item_order_pad layouts (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassItemOrderPadBinding extends ViewDataBinding {
    /**
     * Every field is final and assigned exactly once in the constructor, so an instance refers to
     * the same view objects for as long as it exists.
     */
    @NonNull
    public final View shadowContainer;

    /**
     * The declared type (ImageView, TextView or plain View) is the type the Impl casts to.
     * Narrowing a View field to a widget type needs the matching cast there and a matching widget
     * in the layout, or construction throws ClassCastException.
     */
    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView teacherAvatar;

    @NonNull
    public final TextView lessonTitle;

    @NonNull
    public final TextView courseTitle;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final View gradeIcon;

    @NonNull
    public final View gradeLabel;

    @NonNull
    public final TextView starGradeText;

    @NonNull
    public final View talkTimesLayout;

    @NonNull
    public final View talkTimesLabel;

    @NonNull
    public final TextView talkTimesText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView aiEntranceButton;

    @NonNull
    public final View reviewButton;

    @NonNull
    public final TextView reviewLabel;

    @NonNull
    public final View reviewMenu;

    @NonNull
    public final View reviewMenuBackground;

    @NonNull
    public final View previewButton;

    @NonNull
    public final View materialButton;

    @NonNull
    public final View materialDivider;

    /**
     * Typed as TextView while its neighbours playbackDivider and highlightButton are plain View,
     * so only this one exposes setText without a cast.
     */
    @NonNull
    public final TextView playbackButton;

    @NonNull
    public final View playbackDivider;

    @NonNull
    public final View highlightButton;

    @NonNull
    public final View rateTeacherButton;

    @NonNull
    public final View homeworkContainer;

    @NonNull
    public final TextView homeworkButton;

    @NonNull
    public final View rewardContainer;

    @NonNull
    public final TextView rewardText;

    @NonNull
    public final View reportButton;

    @NonNull
    public final TextView reportText;

    @NonNull
    public final View shareContainer;

    /**
     * Typed as LottieAnimationView so callers can drive the animation directly; the view with this
     * id must be of that class, because the Impl casts to it.
     */
    @NonNull
    public final LottieAnimationView shareAnimation;

    @NonNull
    public final TextView shareButton;

    /**
     * The parameters after localFieldCount map one to one, in order, onto the fields. The
     * arguments are positional and many share the type View, so a reorder here must be mirrored in
     * the Impl's argument list; a swap between two View parameters still compiles but stores the
     * wrong view.
     */
    protected AfterClassItemOrderPadBinding(Object bindingComponent, View root, int localFieldCount, View shadowContainer, ImageView coverImage, ImageView teacherAvatar, TextView lessonTitle, TextView courseTitle, TextView timeText, View gradeIcon, View gradeLabel, TextView starGradeText, View talkTimesLayout, View talkTimesLabel, TextView talkTimesText, TextView durationText, TextView aiEntranceButton, View reviewButton, TextView reviewLabel, View reviewMenu, View reviewMenuBackground, View previewButton, View materialButton, View materialDivider, TextView playbackButton, View playbackDivider, View highlightButton, View rateTeacherButton, View homeworkContainer, TextView homeworkButton, View rewardContainer, TextView rewardText, View reportButton, TextView reportText, View shareContainer, LottieAnimationView shareAnimation, TextView shareButton) {
        // localFieldCount sizes the superclass's table of observed fields; the Impl passes 0
        // because it observes nothing.
        super(bindingComponent, root, localFieldCount);
        this.shadowContainer = shadowContainer;
        this.coverImage = coverImage;
        this.teacherAvatar = teacherAvatar;
        this.lessonTitle = lessonTitle;
        this.courseTitle = courseTitle;
        this.timeText = timeText;
        this.gradeIcon = gradeIcon;
        this.gradeLabel = gradeLabel;
        this.starGradeText = starGradeText;
        this.talkTimesLayout = talkTimesLayout;
        this.talkTimesLabel = talkTimesLabel;
        this.talkTimesText = talkTimesText;
        this.durationText = durationText;
        this.aiEntranceButton = aiEntranceButton;
        this.reviewButton = reviewButton;
        this.reviewLabel = reviewLabel;
        this.reviewMenu = reviewMenu;
        this.reviewMenuBackground = reviewMenuBackground;
        this.previewButton = previewButton;
        this.materialButton = materialButton;
        this.materialDivider = materialDivider;
        this.playbackButton = playbackButton;
        this.playbackDivider = playbackDivider;
        this.highlightButton = highlightButton;
        this.rateTeacherButton = rateTeacherButton;
        this.homeworkContainer = homeworkContainer;
        this.homeworkButton = homeworkButton;
        this.rewardContainer = rewardContainer;
        this.rewardText = rewardText;
        this.reportButton = reportButton;
        this.reportText = reportText;
        this.shareContainer = shareContainer;
        this.shareAnimation = shareAnimation;
        this.shareButton = shareButton;
    }
}
