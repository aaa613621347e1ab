/*
 * Collects the views of one order row into one set of fields, whichever of the five item layouts
 * was inflated, so the row-filling code can work on a single type. Each public constructor takes
 * one binding class and hands its views to the private constructor as 36 arguments in a fixed
 * order, and the private constructor only stores them. The plain, global and Singapore bindings
 * fill every position. The pad binding leaves the second playback button null, and the Sinology
 * binding leaves both that button and the AI entrance null. Every field is final, so a holder
 * stays tied to the one row it was built from.
 */
package cn.obvalia.junior.afterclass.order.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;

import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderGlobalBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderPadBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSingaporeBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSinologyBinding;

/**
 * Gives the five order-item bindings one shape for JuniorOrderItemHolder. A view missing from a layout
 * (the second playback button, the AI entrance) stays null.
 */
class JuniorOrderHolder {

    /**
     * Private and read only through getRoot; the other fields are package-private, so code in this
     * package reads them directly.
     */
    private final View root;
    final View shadowContainer;
    final ImageView coverImage;
    final ImageView teacherAvatar;
    final TextView lessonTitle;
    final TextView courseTitle;
    final TextView timeText;
    final View gradeIcon;
    final View gradeLabel;
    final TextView starGradeText;
    final View talkTimesLayout;
    final View talkTimesLabel;
    final TextView talkTimesText;
    final TextView durationText;
    /**
     * Null when the holder was built from the Sinology binding, so any use of it has to allow for
     * null.
     */
    final TextView aiEntranceButton;
    final View reviewButton;
    final TextView reviewLabel;
    final View reviewMenu;
    final View reviewMenuBackground;
    final View previewButton;
    final View materialButton;
    final View materialDivider;
    final TextView playbackButton;
    final View playbackDivider;
    /**
     * Null for the pad and Sinology bindings; only the plain, global and Singapore bindings fill
     * it.
     */
    final TextView secondPlaybackButton;
    final View highlightButton;
    final View rateTeacherButton;
    final View homeworkContainer;
    final TextView homeworkButton;
    final View rewardContainer;
    final TextView rewardText;
    final View reportButton;
    final TextView reportText;
    final View shareContainer;
    /**
     * A Lottie view rather than a plain View, so the share control can play an animation; all five
     * bindings supply one.
     */
    final LottieAnimationView shareAnimation;
    final TextView shareButton;

    /**
     * Arguments follow the private constructor's parameter order exactly. Most parameters are View
     * or TextView, so swapping two neighbours of the same type still compiles but puts the wrong
     * view into a field. A change to the order has to be made in all five constructors.
     */
    JuniorOrderHolder(AfterClassItemOrderBinding binding) {
        this(binding.getRoot(), binding.shadowContainer, binding.coverImage, binding.teacherAvatar, binding.lessonTitle, binding.courseTitle, binding.timeText, binding.gradeIcon, binding.gradeLabel, binding.starGradeText, binding.talkTimesLayout, binding.talkTimesLabel, binding.talkTimesText, binding.durationText, binding.aiEntranceButton, binding.reviewButton, binding.reviewLabel, binding.reviewMenu, binding.reviewMenuBackground, binding.previewButton, binding.materialButton, binding.materialDivider, binding.playbackButton, binding.playbackDivider, binding.secondPlaybackButton, binding.highlightButton, binding.rateTeacherButton, binding.homeworkContainer, binding.homeworkButton, binding.rewardContainer, binding.rewardText, binding.reportButton, binding.reportText, binding.shareContainer, binding.shareAnimation, binding.shareButton);
    }

    /**
     * Same order as the constructor above; all 36 positions come from the global binding.
     */
    JuniorOrderHolder(AfterClassItemOrderGlobalBinding binding) {
        this(binding.getRoot(), binding.shadowContainer, binding.coverImage, binding.teacherAvatar, binding.lessonTitle, binding.courseTitle, binding.timeText, binding.gradeIcon, binding.gradeLabel, binding.starGradeText, binding.talkTimesLayout, binding.talkTimesLabel, binding.talkTimesText, binding.durationText, binding.aiEntranceButton, binding.reviewButton, binding.reviewLabel, binding.reviewMenu, binding.reviewMenuBackground, binding.previewButton, binding.materialButton, binding.materialDivider, binding.playbackButton, binding.playbackDivider, binding.secondPlaybackButton, binding.highlightButton, binding.rateTeacherButton, binding.homeworkContainer, binding.homeworkButton, binding.rewardContainer, binding.rewardText, binding.reportButton, binding.reportText, binding.shareContainer, binding.shareAnimation, binding.shareButton);
    }

    /**
     * Matches the other constructors except for the 25th argument, the second playback button,
     * which is passed as null.
     */
    JuniorOrderHolder(AfterClassItemOrderPadBinding binding) {
        this(binding.getRoot(), binding.shadowContainer, binding.coverImage, binding.teacherAvatar, binding.lessonTitle, binding.courseTitle, binding.timeText, binding.gradeIcon, binding.gradeLabel, binding.starGradeText, binding.talkTimesLayout, binding.talkTimesLabel, binding.talkTimesText, binding.durationText, binding.aiEntranceButton, binding.reviewButton, binding.reviewLabel, binding.reviewMenu, binding.reviewMenuBackground, binding.previewButton, binding.materialButton, binding.materialDivider, binding.playbackButton, binding.playbackDivider, null, binding.highlightButton, binding.rateTeacherButton, binding.homeworkContainer, binding.homeworkButton, binding.rewardContainer, binding.rewardText, binding.reportButton, binding.reportText, binding.shareContainer, binding.shareAnimation, binding.shareButton);
    }

    /**
     * Fills all 36 positions, like the plain and global constructors. The five binding types are
     * distinct classes, so each needs its own constructor even though the bodies match.
     */
    JuniorOrderHolder(AfterClassItemOrderSingaporeBinding binding) {
        this(binding.getRoot(), binding.shadowContainer, binding.coverImage, binding.teacherAvatar, binding.lessonTitle, binding.courseTitle, binding.timeText, binding.gradeIcon, binding.gradeLabel, binding.starGradeText, binding.talkTimesLayout, binding.talkTimesLabel, binding.talkTimesText, binding.durationText, binding.aiEntranceButton, binding.reviewButton, binding.reviewLabel, binding.reviewMenu, binding.reviewMenuBackground, binding.previewButton, binding.materialButton, binding.materialDivider, binding.playbackButton, binding.playbackDivider, binding.secondPlaybackButton, binding.highlightButton, binding.rateTeacherButton, binding.homeworkContainer, binding.homeworkButton, binding.rewardContainer, binding.rewardText, binding.reportButton, binding.reportText, binding.shareContainer, binding.shareAnimation, binding.shareButton);
    }

    /**
     * Passes null twice: as the 15th argument (AI entrance button) and as the 25th (second
     * playback button). Every other position comes from the Sinology binding.
     */
    JuniorOrderHolder(AfterClassItemOrderSinologyBinding binding) {
        this(binding.getRoot(), binding.shadowContainer, binding.coverImage, binding.teacherAvatar, binding.lessonTitle, binding.courseTitle, binding.timeText, binding.gradeIcon, binding.gradeLabel, binding.starGradeText, binding.talkTimesLayout, binding.talkTimesLabel, binding.talkTimesText, binding.durationText, null, binding.reviewButton, binding.reviewLabel, binding.reviewMenu, binding.reviewMenuBackground, binding.previewButton, binding.materialButton, binding.materialDivider, binding.playbackButton, binding.playbackDivider, null, binding.highlightButton, binding.rateTeacherButton, binding.homeworkContainer, binding.homeworkButton, binding.rewardContainer, binding.rewardText, binding.reportButton, binding.reportText, binding.shareContainer, binding.shareAnimation, binding.shareButton);
    }

    /**
     * Private, so a holder can only be made from one of the five bindings. It does no checks and
     * stores each argument as given, including the nulls passed for views a layout lacks.
     */
    private JuniorOrderHolder(View root, View shadowContainer, ImageView coverImage, ImageView teacherAvatar, TextView lessonTitle, TextView courseTitle, TextView timeText, View gradeIcon, View gradeLabel, TextView starGradeText, View talkTimesLayout, View talkTimesLabel, TextView talkTimesText, TextView durationText, TextView aiEntranceButton, View reviewButton, TextView reviewLabel, View reviewMenu, View reviewMenuBackground, View previewButton, View materialButton, View materialDivider, TextView playbackButton, View playbackDivider, TextView secondPlaybackButton, View highlightButton, View rateTeacherButton, View homeworkContainer, TextView homeworkButton, View rewardContainer, TextView rewardText, View reportButton, TextView reportText, View shareContainer, LottieAnimationView shareAnimation, TextView shareButton) {
        this.root = root;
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
        this.secondPlaybackButton = secondPlaybackButton;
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

    /**
     * Returns the root view of the binding this holder was built from, that is, the whole row
     * layout.
     */
    View getRoot() {
        return root;
    }
}
