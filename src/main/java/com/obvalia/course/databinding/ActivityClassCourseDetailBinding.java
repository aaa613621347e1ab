/*
 * Holds final references to the 52 views of its layout, each handed to the single constructor by
 * position and never reassigned afterwards. A subclass locates the views in the inflated tree and
 * calls the constructor; this class binds no data and attaches no listeners. Every field is marked
 * @NonNull, which holds only when the layout carries each id, because mapBindings leaves a slot
 * null if no view has that id.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cydevex.ui.widget.InfiniteLoopViewPager;
import cn.cydevex.ui.widget.list.GridViewInScrollView;
import cn.cydevex.ui.widget.list.ListViewInScrollView;
import com.obvalia.baselogic.widgets.StatusView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the class course detail screen (ClassCourseDetailActivity): banner, title and price, teacher, classes, intro, photos, students, ratings, and the buy and group buy buttons.
 */
public abstract class ActivityClassCourseDetailBinding extends ViewDataBinding {
    /**
     * Comes from slot 1 of the subclass's bindings array; each following field takes the next
     * slot, ending with tvBuy at slot 52.
     */
    @NonNull
    public final NavigationBarNew navBar;

    /**
     * Slot 2, the only InfiniteLoopViewPager, followed by tvPageIndicator at slot 3.
     */
    @NonNull
    public final InfiniteLoopViewPager imageBanner;

    @NonNull
    public final TextView tvPageIndicator;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvLessonInfo;

    @NonNull
    public final TextView tvBuyCount;

    /**
     * A LinearLayout at slot 7, placed ahead of tvPrice, tvStrikePrice and discountLabel at slots
     * 8 to 10.
     */
    @NonNull
    public final LinearLayout priceContainer;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvStrikePrice;

    @NonNull
    public final TextView discountLabel;

    @NonNull
    public final LinearLayout teacherContainer;

    /**
     * imgAvatar, imgPendant and imgFlag are three ImageViews at slots 12 to 14; swapping two of
     * them would still pass the ImageView casts.
     */
    @NonNull
    public final ImageView imgAvatar;

    @NonNull
    public final ImageView imgPendant;

    @NonNull
    public final ImageView imgFlag;

    /**
     * The only StatusView, at slot 15; the subclass casts that slot to StatusView, so the view
     * with id servicerStatusView must be one or construction throws ClassCastException.
     */
    @NonNull
    public final StatusView servicerStatusView;

    @NonNull
    public final TextView tvTeacherName;

    @NonNull
    public final TextView tvTeacherSign;

    @NonNull
    public final TextView tvTeacherDuration;

    @NonNull
    public final LinearLayout teacherScoreContainer;

    @NonNull
    public final TextView tvTeacherScore;

    @NonNull
    public final TextView tvFollow;

    @NonNull
    public final TextView tvClassTitle;

    /**
     * Slot 23, typed as ListViewInScrollView rather than a plain ListView, so the layout must
     * declare that class or a subclass for the cast to pass.
     */
    @NonNull
    public final ListViewInScrollView classListView;

    @NonNull
    public final LinearLayout introContainer;

    @NonNull
    public final TextView tvIntroShort;

    /**
     * tvIntroShort, tvIntroFull and tvIntroExpand are three separate TextViews at slots 25 to 27,
     * right after introContainer at slot 24.
     */
    @NonNull
    public final TextView tvIntroFull;

    @NonNull
    public final TextView tvIntroExpand;

    @NonNull
    public final LinearLayout photoRow;

    @NonNull
    public final TextView tvPhotoTitle;

    @NonNull
    public final TextView tvPhotoCount;

    /**
     * photoThumbContainer, slot 31, is the last of the four views that start with photoRow at slot
     * 28.
     */
    @NonNull
    public final LinearLayout photoThumbContainer;

    @NonNull
    public final LinearLayout studentsContainer;

    @NonNull
    public final LinearLayout studentsHeader;

    @NonNull
    public final TextView tvStudentsTitle;

    /**
     * Slot 35, the only GridViewInScrollView; studentsContainer, studentsHeader and
     * tvStudentsTitle fill slots 32 to 34 just before it.
     */
    @NonNull
    public final GridViewInScrollView gridStudents;

    @NonNull
    public final LinearLayout ratingContainer;

    @NonNull
    public final LinearLayout ratingHeader;

    @NonNull
    public final TextView tvCourseScore;

    @NonNull
    public final LinearLayout ratingStudentsContainer;

    @NonNull
    public final LinearLayout ratingListContainer;

    /**
     * A TextView at slot 41, between ratingListContainer at slot 40 and tvAllRatings at slot 42.
     */
    @NonNull
    public final TextView ratingEmptyView;

    @NonNull
    public final TextView tvAllRatings;

    /**
     * errorContainer and tvError take slots 43 and 44.
     */
    @NonNull
    public final LinearLayout errorContainer;

    @NonNull
    public final TextView tvError;

    /**
     * groupBuyPanel through tvGroupBuyPrice fill slots 45 to 50, alternating LinearLayout and
     * TextView.
     */
    @NonNull
    public final LinearLayout groupBuyPanel;

    @NonNull
    public final TextView tvGroupBuyHint;

    @NonNull
    public final LinearLayout originalBuyButton;

    @NonNull
    public final TextView tvOriginalBuyPrice;

    @NonNull
    public final LinearLayout groupBuyButton;

    @NonNull
    public final TextView tvGroupBuyPrice;

    /**
     * The last two fields, at slots 51 and 52.
     */
    @NonNull
    public final LinearLayout buyContainer;

    @NonNull
    public final TextView tvBuy;

    /**
     * Parameters map to fields purely by position: the subclass passes bindings[1] through
     * bindings[52] in this order. Two neighbors of the same type, such as tvPrice and
     * tvStrikePrice at slots 8 and 9, could be swapped here and still compile and pass every cast,
     * yet each field would then hold the other's view; a swap across types fails the cast at
     * construction instead.
     */
    protected ActivityClassCourseDetailBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, InfiniteLoopViewPager imageBanner, TextView tvPageIndicator, TextView tvTitle, TextView tvLessonInfo, TextView tvBuyCount, LinearLayout priceContainer, TextView tvPrice, TextView tvStrikePrice, TextView discountLabel, LinearLayout teacherContainer, ImageView imgAvatar, ImageView imgPendant, ImageView imgFlag, StatusView servicerStatusView, TextView tvTeacherName, TextView tvTeacherSign, TextView tvTeacherDuration, LinearLayout teacherScoreContainer, TextView tvTeacherScore, TextView tvFollow, TextView tvClassTitle, ListViewInScrollView classListView, LinearLayout introContainer, TextView tvIntroShort, TextView tvIntroFull, TextView tvIntroExpand, LinearLayout photoRow, TextView tvPhotoTitle, TextView tvPhotoCount, LinearLayout photoThumbContainer, LinearLayout studentsContainer, LinearLayout studentsHeader, TextView tvStudentsTitle, GridViewInScrollView gridStudents, LinearLayout ratingContainer, LinearLayout ratingHeader, TextView tvCourseScore, LinearLayout ratingStudentsContainer, LinearLayout ratingListContainer, TextView ratingEmptyView, TextView tvAllRatings, LinearLayout errorContainer, TextView tvError, LinearLayout groupBuyPanel, TextView tvGroupBuyHint, LinearLayout originalBuyButton, TextView tvOriginalBuyPrice, LinearLayout groupBuyButton, TextView tvGroupBuyPrice, LinearLayout buyContainer, TextView tvBuy) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.imageBanner = imageBanner;
        this.tvPageIndicator = tvPageIndicator;
        this.tvTitle = tvTitle;
        this.tvLessonInfo = tvLessonInfo;
        this.tvBuyCount = tvBuyCount;
        this.priceContainer = priceContainer;
        this.tvPrice = tvPrice;
        this.tvStrikePrice = tvStrikePrice;
        this.discountLabel = discountLabel;
        this.teacherContainer = teacherContainer;
        this.imgAvatar = imgAvatar;
        this.imgPendant = imgPendant;
        this.imgFlag = imgFlag;
        this.servicerStatusView = servicerStatusView;
        this.tvTeacherName = tvTeacherName;
        this.tvTeacherSign = tvTeacherSign;
        this.tvTeacherDuration = tvTeacherDuration;
        this.teacherScoreContainer = teacherScoreContainer;
        this.tvTeacherScore = tvTeacherScore;
        this.tvFollow = tvFollow;
        this.tvClassTitle = tvClassTitle;
        this.classListView = classListView;
        this.introContainer = introContainer;
        this.tvIntroShort = tvIntroShort;
        this.tvIntroFull = tvIntroFull;
        this.tvIntroExpand = tvIntroExpand;
        this.photoRow = photoRow;
        this.tvPhotoTitle = tvPhotoTitle;
        this.tvPhotoCount = tvPhotoCount;
        this.photoThumbContainer = photoThumbContainer;
        this.studentsContainer = studentsContainer;
        this.studentsHeader = studentsHeader;
        this.tvStudentsTitle = tvStudentsTitle;
        this.gridStudents = gridStudents;
        this.ratingContainer = ratingContainer;
        this.ratingHeader = ratingHeader;
        this.tvCourseScore = tvCourseScore;
        this.ratingStudentsContainer = ratingStudentsContainer;
        this.ratingListContainer = ratingListContainer;
        this.ratingEmptyView = ratingEmptyView;
        this.tvAllRatings = tvAllRatings;
        this.errorContainer = errorContainer;
        this.tvError = tvError;
        this.groupBuyPanel = groupBuyPanel;
        this.tvGroupBuyHint = tvGroupBuyHint;
        this.originalBuyButton = originalBuyButton;
        this.tvOriginalBuyPrice = tvOriginalBuyPrice;
        this.groupBuyButton = groupBuyButton;
        this.tvGroupBuyPrice = tvGroupBuyPrice;
        this.buyContainer = buyContainer;
        this.tvBuy = tvBuy;
    }
}
