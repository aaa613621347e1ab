/*
 * Shows one small-class course: its banner, introduction, pictures, students, ratings, teacher
 * card, class list and a bottom bar for buying, group buying or entering the classroom.
 * refreshCourseDetail loads the course from the server. parseCourseDetail and parseRatingOwner
 * write the reply into the shared course object and into the selectedClass, lesson, groupBuyInfo
 * and ratingOwner fields, and the refresh methods then repaint each section from that state.
 * refreshBottomButtons picks the bottom bar from purchase state, role, class fullness, price and
 * group-buy state, using groupBuyId and groupBuyInfo to tell an incoming invite from the user's
 * own running group. Buy, recharge and group-buy results return through request callbacks and
 * through onActivityResult request codes, and most of these paths end by reloading the detail or
 * repainting the buttons.
 */
package cn.obvalia.talk.module.course.detail.multiple.ordinary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.InfiniteLoopViewPager;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.picture.ShowBigPictureActivity;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.classroom.enter.ClassRoomEnterHelper;
import cn.obvalia.talk.module.course.CourseBannerAdapter;
import cn.obvalia.talk.module.course.CourseGroupBuyShareActivity;
import cn.obvalia.talk.module.course.CoursePhotoActivity;
import cn.obvalia.talk.module.course.CourseStudentActivity;
import cn.obvalia.talk.module.course.CourseStudentAdapter;
import cn.obvalia.talk.module.course.courseware.CourseInfo;
import cn.obvalia.talk.module.course.create.CourseCreateActivity;
import cn.obvalia.talk.module.course.dialog.BuyCourseDialog;
import cn.obvalia.talk.module.course.dialog.CourseClassDetailDialog;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseClass;
import cn.obvalia.talk.module.course.model.CourseEvent;
import cn.obvalia.talk.module.course.model.CourseLesson;
import cn.obvalia.talk.module.course.model.CourseLevel2;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.CoursePictureRecord;
import cn.obvalia.talk.module.course.model.GroupBuyInfo;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.model.list.CourseWareList;
import cn.obvalia.talk.module.course.model.list.StudentListModel;
import cn.obvalia.talk.module.course.operation.CourseApi;
import cn.obvalia.talk.module.course.operation.CourseOrderRequest;
import cn.obvalia.talk.module.course.option.CourseOpenParams;
import cn.obvalia.talk.module.order.model.list.LessonRatingList;
import cn.obvalia.talk.module.order.rating.LessonRatingAdapter;
import cn.obvalia.talk.module.order.rating.RatingDetailForLessonActivity;
import cn.obvalia.talk.module.profile.widgets.StatusView;
import cn.obvalia.talk.utils.share.CourseShareHelper;

import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.country.model.Country;
import com.obvalia.talk.baseui.utils.immersion.ImmersionUtil;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.widgets.CopyableTextView;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import app.base.data.list.BaseList;
import app.base.web.WebViewUtils;
import app.core.user.cache.UserCache;
import app.talk.main.R;
import app.talk.main.pay.helper.course.CourseLevelRequest;
import app.talk.main.util.route.CourseNavigator;
import app.talk.main.util.stats.EventTracker;

import lib.common.kit.service.route.UrlOpener;
import lib.common.kit.service.share.ShareDialog;
import lib.common.kit.user.follow.RatingManager;
import lib.common.kit.user.rating.RatingOwner;
import lib.common.kit.user.rating.TeacherStatus;
import lib.common.model.CoursePicture;
import lib.common.model.MemberInfo;
import lib.common.model.PictureBitmap;
import lib.common.param.RouteParam;
import lib.common.share.ShareChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCourseDetailActivity extends BaseActivity implements View.OnClickListener,
        CourseClassAdapter.OnClassSelectListener, BaseList.CourseSelectCallback {
    private View enterPanel;
    private TextView enterView;
    private View groupBuyPanel;
    private View directBuyPanel;
    private View startGroupBuyPanel;
    private TextView directPriceView;
    private TextView groupBuyPriceView;
    private TextView groupBuyTipView;
    private TextView promptView;

    private TextView pagePositionView;
    private TextView courseNameView;
    private FrameLayout signPanel;
    private TextView signView;
    private TextView moreView;
    private CopyableTextView signLongView;
    private View picturePanel;
    private LinearLayout picturesContainer;
    private TextView pictureTitleView;
    private TextView pictureCountView;
    private View studentsPanel;
    private GridView studentGrid;
    private TextView studentCountView;
    /**
     * Created lazily by refreshStudents and kept for the life of the activity, so later refreshes
     * reuse the same adapter.
     */
    private StudentListModel studentListModel;
    private View scorePanel;
    private TextView reviewScoreView;
    private TextView detailView;
    private TextView allCommentView;
    private LinearLayout ratingContainer;
    private LinearLayout allCommentContainer;
    private View dividerView;
    private View pricePanel;
    private TextView priceView;
    private TextView sellCountView;
    private TextView actionView;
    private TextView durationView;
    private TextView originalPriceView;
    private ListView classListView;

    /**
     * Class list for the course, filtered by lesson id once refreshCourseInfo has chosen a lesson;
     * checkGroupBuyInvite searches it for the invite's class.
     */
    private CourseWareList classListModel;
    private CourseClassAdapter classAdapter;

    private PictureView frameView;
    private PictureView avatarView;
    private ImageView flagView;
    private StatusView statusView;
    private TextView nicknameView;
    private TextView scoreView;
    private TextView timeLengthView;
    private TextView ownerSignView;
    private TextView followView;
    private TextView selectClassView;
    private View scoreAndDurationPanel;
    private View infoPanel;
    /**
     * Built once from the course owner in parseRatingOwner and updated in place on every later
     * reload; null until the first successful load, and refreshOwnerInfo and the teacher-card
     * click do nothing while it is null.
     */
    private RatingOwner ratingOwner;

    /**
     * Last-viewed courseware record from the detail reply, used by the picture panel click to
     * preselect a courseware.
     */
    private CoursePictureRecord pictureRecord;
    /**
     * Null when the reply has no coursewares, which the picture panel click treats the same as
     * having one or none.
     */
    private ArrayList<CourseInfo> courseWares;

    /**
     * Id of the class from the reply's classinfo, passed to the classroom helper when entering; it
     * is only written when that class id is non-zero.
     */
    private long classId;

    private InfiniteLoopViewPager bannerPager;
    /**
     * True from showSign until the user expands the introduction; while true, the pre-draw
     * listener keeps measuring and collapsing the text.
     */
    private boolean signCollapsed;
    /**
     * Set by the pre-draw listener when the full introduction is at least one text line taller
     * than the collapsed view; tapping the collapsed text expands it only when this is true.
     */
    private boolean signOverflow;
    /**
     * Referral id from the launching intent, passed on to the order request and to the collect
     * call.
     */
    private long referId = 0;
    /**
     * Set when a servicer loads a course that has a class in the reply; it makes the bottom bar
     * offer entering the classroom instead of buying.
     */
    private boolean servicerMode = false;
    /**
     * Either the user's own group buy for the course or class, or the invite being joined; a group
     * buy id above zero here switches the bottom bar to invite-only mode.
     */
    private GroupBuyInfo groupBuyInfo;
    /**
     * Invite id from the intent while it is still being checked or joined; zeroed once the invite
     * is dropped, joined or replaced by the user's own group, which the start-group-buy click
     * relies on to choose between sharing and joining.
     */
    private long groupBuyId;
    CourseModel course;
    RatingManager ratingManager;
    private LessonRatingAdapter ratingAdapter;
    private LessonRatingList ratingList;
    private CourseChannel channel;
    /**
     * The lesson whose prices drive the price panel and buy requests; defaults to the course's
     * first lesson, or the selected class's lesson after a reload.
     */
    private CourseLesson lesson;
    /**
     * Class the user picked or the server reported; buying, joining and loading a group buy all
     * require it.
     */
    private CourseClass selectedClass;
    /**
     * Marks that an invite picked the class; onListUpdated clears it.
     */
    private boolean classChosen = false;
    /**
     * Latched true once any reply carries a course-level group buy; while true, picking another
     * class keeps the current groupBuyInfo instead of clearing it.
     */
    private boolean groupBuyActive = false;
    private ShareDialog shareDialog;

    /**
     * Fills both buy buttons from the lesson: the direct button shows the original price and the
     * group button the lesson price, each with the number enlarged to 18sp. The span starts where
     * the formatted number first appears in the money_unit string, so if that string were "¥99.00"
     * and the number "99.00", the span would cover characters 1 to 5.
     */
    private void showLessonPrice() {
        String price = TimeFormatter.formatPrice(lesson.getOriginalPrice());
        String outputPrice = getString(R.string.money_unit, price);
        CharSequence styledPrice = SpanStyler.sizeSpan(outputPrice.indexOf(price),
                price.length(), outputPrice, AndroidVersion.spToPx(18, this));
        directPriceView.setText(styledPrice);

        price = TimeFormatter.formatPrice(lesson.getPrice());
        outputPrice = getString(R.string.money_unit, price);
        styledPrice = SpanStyler.sizeSpan(outputPrice.indexOf(price),
                price.length(), outputPrice, AndroidVersion.spToPx(18, this));
        groupBuyPriceView.setText(styledPrice);

        // A positive group size goes into the counted tip; zero or less falls back to the general
        // group-buy tip.
        if (0 < lesson.getGroupSize()) {
            groupBuyTipView.setText(getString(R.string.course_group_buy_text, lesson.getGroupSize()));
        } else {
            groupBuyTipView.setText(getString(R.string.course_group_buy_text2));
        }
    }

    /**
     * Same layout as showLessonPrice, but the prices come from the group buy (original price and
     * group price) and the tip uses the number of places still left in the group.
     */
    private void showGroupBuyPrice() {
        String price = TimeFormatter.formatPrice(groupBuyInfo.getOriginalPrice());
        String outputPrice = getString(R.string.money_unit, price);
        CharSequence styledPrice = SpanStyler.sizeSpan(outputPrice.indexOf(price),
                price.length(), outputPrice, AndroidVersion.spToPx(18, this));
        directPriceView.setText(styledPrice);

        price = TimeFormatter.formatPrice(groupBuyInfo.getGroupPrice());
        outputPrice = getString(R.string.money_unit, price);
        styledPrice = SpanStyler.sizeSpan(outputPrice.indexOf(price),
                price.length(), outputPrice, AndroidVersion.spToPx(18, this));
        groupBuyPriceView.setText(styledPrice);

        if (0 < groupBuyInfo.getLeftCount()) {
            groupBuyTipView.setText(getString(R.string.course_group_buy_text, groupBuyInfo.getLeftCount()));
        } else {
            groupBuyTipView.setText(getString(R.string.course_group_buy_text2));
        }
    }

    /**
     * Gates every buy: a class must be selected, and the class start time, held in seconds and
     * scaled by 1000 to compare with the clock in milliseconds, decides whether the user must
     * first confirm buying a class that is already running.
     */
    private void checkAndBuy() {
        if (null == selectedClass) {
            ToastUtil.showResId(R.string.class_course_select_class_tip);
            return;
        }

        // The class has already started: ask before buying
        if (selectedClass.getStartTime() * 1000L < System.currentTimeMillis()) {
            AlertDialogUtil.showConfirm(getString(R.string.class_course_buy_course_dialog_message),
                    this, confirm -> {
                        if (confirm) {
                            buyLesson();
                        }
                    });
        } else {
            buyLesson();
        }
    }

    /**
     * Chooses one of four bottom-bar states, checked in order: enter classroom, nothing, free
     * enrolment or paid group-buy. The lesson must be non-null, since the later branches read its
     * price, and the group-buy branches may start network calls that update the prices when they
     * return.
     */
    private void refreshBottomButtons() {
        // Owners of the course and servicers in servicerMode get the enter-classroom button with
        // its icon.
        if (servicerMode || hasPurchased()) {
            enterPanel.setVisibility(View.VISIBLE);
            groupBuyPanel.setVisibility(View.INVISIBLE);
            enterView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.enter_classsroom_white, 0, 0, 0);
            enterView.setText(getString(R.string.go_in_class_room));
        } else if (BaseApp.isServicer() || (null != selectedClass && selectedClass.isFull())) {
            // Servicers outside servicerMode, and anyone looking at a full class, get no action at
            // all.
            enterPanel.setVisibility(View.INVISIBLE);
            groupBuyPanel.setVisibility(View.INVISIBLE);
        } else if (lesson.getOriginalPrice() <= 0) {
            // A lesson with no positive original price is free: the enter panel is reused as a
            // plain enrol button, and its click goes to checkAndBuy because hasPurchased is still
            // false.
            enterPanel.setVisibility(View.VISIBLE);
            groupBuyPanel.setVisibility(View.INVISIBLE);
            enterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            enterView.setText(getString(R.string.servicer_profile_activity_purchase2));
        } else {
            // Paid lesson: the group-buy panel is shown, and what it offers depends on whether a
            // group already runs, an invite is pending, or neither.
            groupBuyPanel.setVisibility(View.VISIBLE);
            enterPanel.setVisibility(View.INVISIBLE);

            // An own group buy is already running: only offer inviting others
            if (null != groupBuyInfo && 0 < groupBuyInfo.getGroupBuyId()) {
                // Zeroing the invite id makes the start-group-buy click share the running group
                // instead of joining again; class selection is locked and the price hidden so the
                // button only invites. For example, after loadGroupBuyInfo stores id 42 in both
                // fields, the next call here clears groupBuyId and keeps groupBuyInfo.
                groupBuyId = 0;
                directBuyPanel.setVisibility(View.GONE);
                classAdapter.setSelectEnabled(false);
                startGroupBuyPanel.setBackgroundResource(R.drawable.bg_green_selector);
                groupBuyPriceView.setVisibility(View.GONE);

                if (0 < groupBuyInfo.getLeftCount()) {
                    groupBuyTipView.setText(getString(R.string.course_group_invite_button, groupBuyInfo.getLeftCount()));
                } else {
                    groupBuyTipView.setText(getString(R.string.course_group_invite_button2));
                }
            } else if (0 < groupBuyId) {
                // An invite from the intent is checked first; checkGroupBuyInvite falls back to
                // loadGroupBuyInfo if the invite is not usable.
                checkGroupBuyInvite();
            } else {
                // No invite: ask the server whether the user already has a group for the selected
                // class.
                loadGroupBuyInfo();
            }
        }
    }

    /**
     * Adds one 60dp thumbnail framed by a 1px border made of the wrapper's padding and background;
     * every thumbnail after the first gets an 8dp left gap. Tapping opens the big-picture viewer
     * on the originals of at most the first three course pictures, starting at this thumbnail's
     * index.
     */
    private void addPictureView(final CoursePicture coursePicture, final int index) {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundResource(R.color.text_color_e5);
        layout.setPadding(1, 1, 1, 1);
        if (index == 0) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(AndroidVersion.dpToPx(8, this), 0, 0, 0);
        }
        layout.setLayoutParams(params);
        PictureView picture = new PictureView(this);
        picture.setLayoutParams(new LinearLayout.LayoutParams(AndroidVersion.dpToPx(60, this), AndroidVersion.dpToPx(60, this)));
        picture.setData(coursePicture.getThumbnail(this));
        picture.setOnClickListener(v -> {
            EventTracker.onEvent(this, "Mini_Class", "点击课程图片（老师小班课）");
            ArrayList<PictureBitmap> pictures = new ArrayList<>();
            for (int i = 0; i < Math.min(3, course.getPictures().size()); i++) {
                pictures.add(course.getPictures().get(i).getOriginal(this));
            }

            ShowBigPictureActivity.open(this, pictures, index);
        });

        layout.addView(picture);
        picturesContainer.addView(layout);
    }

    /**
     * Places a direct order for the selected class's kind. Prices are held in hundredths, and a
     * positive original price replaces the lesson price, so price 5000 with original price 8000
     * sends 80.0. On success it reloads the detail so the bottom bar switches to entering the
     * classroom, and asks the user to set an English name if the account has none.
     */
    private void buyLesson() {
        EventTracker.onEvent(this, "Mini_Class", "点击购买按钮（老师小班课）");
        // Divides by 100.0f so the order gets a decimal amount, for example 1999 becomes 19.99.
        float price = lesson.getPrice() / 100.0f;
        if (0 < lesson.getOriginalPrice()) {
            price = lesson.getOriginalPrice() / 100.0f;
        }
        CourseOrderRequest courseOrderRequest = new CourseOrderRequest(
                course.getCourseId(), CourseCategory.kOrdinaryClass,
                new CourseLevel2(selectedClass.getKindId()), price, lesson, 0, referId, false
        );
        CourseLevelRequest.buyCourse(this, courseOrderRequest,
                channel, null, selectedClass, response -> {
                    // The analytics label differs for original-price and plain purchases,
                    // mirroring the price choice above.
                    if (response.result.success) {
                        if (0 < lesson.getOriginalPrice()) {
                            EventTracker.onEvent(this, "Mini_Class", "原价购买成功");
                        } else {
                            EventTracker.onEvent(this, "Mini_Class", "购买成功（老师小班课）");
                        }
                        j.a.a.c.b().i(new EventMessage(CourseEvent.kEventBuyLesson));
                        refreshCourseDetail();

                        // Runs after refreshCourseDetail has only started its request, so this
                        // dialog can appear while the reload is still pending.
                        if (TextUtils.isEmpty(AppInstances.getAccount().getEnglishName())) {
                            AlertDialogUtil.showConfirm(getString(R.string.class_course_buy_course_english_name_tip),
                                    this, confirm -> {
                                        if (confirm) {
                                            UrlOpener.instance.open(this, "/account/modify/englishname", new RouteParam());
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                }, new CourseLevelRequest.RechargeListener() {
                    @Override
                    public void onCancel() {
                        EventTracker.onEvent(ClassCourseDetailActivity.this,
                                "Mini_Class", "去充值情况下取消按钮点击（老师小班课）");
                    }

                    // The recharge screen receives the missing amount and request code 1001.
                    @Override
                    public void onRecharge(double dAmountMissed) {
                        EventTracker.onEvent(ClassCourseDetailActivity.this,
                                "Mini_Class", "去充值按钮点击（老师小班课）");
                        RechargeActivity.open(ClassCourseDetailActivity.this, dAmountMissed, 1001);
                    }
                });
    }

    /**
     * Validates the invite in groupBuyId while a loading dialog blocks the page. An invalid or
     * failed invite is dropped, leaving groupBuyId at 0, while a valid one is adopted with
     * groupBuyId kept, so the start-group-buy click joins it.
     */
    private void checkGroupBuyInvite() {
        LoadingDialogUtil.show(this);
        CourseLevelRequest.checkGroupBuy(groupBuyId, new CourseLevelRequest.GroupBuyListener() {

            @Override
            public void onFailure(String hint) {
                LoadingDialogUtil.dismiss(ClassCourseDetailActivity.this);
                groupBuyId = 0;
                showLessonPrice();
                ToastUtil.show(hint);
            }

            @Override
            public void onSuccess(GroupBuyInfo groupBuyInfo) {
                LoadingDialogUtil.dismiss(ClassCourseDetailActivity.this);
                // A null reply means the invite no longer exists, so the user's own group for the
                // course is looked up instead.
                if (null == groupBuyInfo) {
                    groupBuyId = 0;
                    loadGroupBuyInfo();
                    EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "无效邀请下的页面进入");
                } else {

                    // Only classes already loaded into classListModel are searched; if the
                    // invite's class is not among them, the invite is treated as invalid below.
                    for (int i = 0; i < classListModel.itemCount(); ++i) {
                        CourseClass courseClass = (CourseClass) classListModel.itemAt(i);
                        // On a match the invite replaces groupBuyInfo, the class is selected in
                        // the list and the group price shown; the early return skips the
                        // invalid-invite fallback.
                        if (courseClass.getClassId() == groupBuyInfo.getClassId()) {
                            ClassCourseDetailActivity.this.groupBuyInfo = groupBuyInfo;
                            classChosen = true;
                            classListModel.selectClass(courseClass);
                            showGroupBuyPrice();
                            EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "有效邀请下的页面进入");
                            return;
                        }
                    }

                    EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "无效邀请下的页面进入");
                    groupBuyId = 0;
                    loadGroupBuyInfo();
                }
            }
        });
    }

    /**
     * Looks up the user's group for this course and the selected class, so selectedClass must be
     * set. A failure, null reply or group id of 0 leaves the lesson prices; otherwise both
     * groupBuyId and groupBuyInfo take the group, which the next refreshBottomButtons turns into
     * invite-only mode.
     */
    private void loadGroupBuyInfo() {
        CourseLevelRequest.getGroupBuy(course.getCourseId(), selectedClass.getClassId(), new CourseLevelRequest.GroupBuyListener() {
            @Override
            public void onFailure(String hint) {
                showLessonPrice();
            }

            @Override
            public void onSuccess(GroupBuyInfo groupBuyInfo) {
                if (null == groupBuyInfo || 0 == groupBuyInfo.getGroupBuyId()) {
                    showLessonPrice();
                } else {
                    groupBuyId = groupBuyInfo.getGroupBuyId();
                    ClassCourseDetailActivity.this.groupBuyInfo = groupBuyInfo;
                    showGroupBuyPrice();
                }
            }
        });
    }

    /**
     * Starts a new group when groupBuyInviteId is 0 and joins that group when it is above 0,
     * paying the lesson price divided by 100. Whatever the outcome, groupBuyId is cleared and the
     * bottom bar repainted, so on success the new groupBuyInfo puts the bar into invite-only mode.
     */
    private void createGroupBuy(long groupBuyInviteId) {
        if (selectedClass == null) {
            ToastUtil.showResId(R.string.class_course_select_class_tip);
            return;
        }

        if (0 < groupBuyInviteId) {
            EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "有效邀请下的参团点击");
        }
        CourseLevelRequest.joinGroupBuy(this, groupBuyInviteId, course.getCourseId(), (lesson.getPrice() / 100.0f), null, lesson, 0,
                null == selectedClass ? 0 : selectedClass.getClassId(), response -> {
                    // On success the new group is read from ent.info in the reply and the share
                    // screen opens with request code 1003, whose return triggers the English-name
                    // prompt in onActivityResult.
                    if (response.result.success) {
                        EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "有效邀请下的参团成功");
                        GroupBuyInfo groupBuyInfo = new GroupBuyInfo();
                        groupBuyInfo.parse(response.result.data.optJSONObject("ent").optJSONObject("info"));
                        ClassCourseDetailActivity.this.groupBuyInfo = groupBuyInfo;
                        CourseGroupBuyShareActivity.open(this,
                                course, groupBuyInfo, 1003);
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                    groupBuyId = 0;
                    refreshBottomButtons();
                },
                new CourseLevelRequest.RechargeListener() {
                    @Override
                    public void onCancel() {

                    }

                    // Request code 1004 makes onActivityResult retry createGroupBuy after a
                    // successful recharge.
                    @Override
                    public void onRecharge(double dAmountMissed) {
                        RechargeActivity.open(ClassCourseDetailActivity.this, dAmountMissed, 1004);
                    }
                });
    }

    /**
     * Purchased means buy info exists, is active, has status 0 and a non-zero bought count; any
     * one failing counts as not bought.
     */
    private boolean hasPurchased() {
        return null != course.getBuyInfo() &&
                course.getBuyInfo().isActive() &&
                (course.getBuyInfo().getStatus() == 0 && course.getBuyInfo().getBoughtCount() != 0);
    }

    /**
     * Shows at most seven student avatars, matching the seven grid columns set in initViews. A
     * student count of 0 hides the panel and skips the network refresh.
     */
    private void refreshStudents() {
        if (null == studentListModel) {
            studentListModel = new StudentListModel(course.getCourseId());
            studentListModel.setLimit(7);
            studentGrid.setAdapter(new CourseStudentAdapter(this, studentListModel));
        }
        if (0 == course.getStudentCount()) {
            studentsPanel.setVisibility(View.GONE);
        } else {
            studentsPanel.setVisibility(View.VISIBLE);
            studentCountView.setText(String.format(Locale.getDefault(), "%s(%d)",
                    getString(R.string.my_favourite_title_student), course.getStudentCount()));
            studentListModel.refresh();
        }
    }

    /**
     * Reads follow state from ratingManager, which refreshCourseDetail syncs from the course reply
     * before calling this.
     */
    final void refreshFavourite() {
        if (ratingManager.isFollowed(course.getOwnerId())) {
            followView.setText(getString(R.string.already_followed));
            followView.setTextColor(getResources().getColor(R.color.text_color_92));
            followView.setBackgroundResource(R.drawable.bg_multiline_edit_selector);
        } else {
            followView.setText(getString(R.string.favourite));
            followView.setTextColor(getResources().getColor(R.color.main_yellow));
            followView.setBackgroundResource(R.drawable.bg_multiline_edit_selector_yellow);
        }
    }

    /**
     * The counter shows the total number of pictures, but at most three thumbnails are drawn. The
     * container is emptied first so a reload does not add a second set.
     */
    private void refreshPictures() {
        if (0 < course.getPictures().size()) {
            pictureTitleView.setText(getString(R.string.course_pic_title));
            picturePanel.setVisibility(View.VISIBLE);

            pictureCountView.setText(String.format(Locale.getDefault(), "%d", course.getPictures().size()));
            picturesContainer.removeAllViews();
            for (int i = 0; i < Math.min(course.getPictures().size(), 3); i++) {
                addPictureView(course.getPictures().get(i), i);
            }
        } else {
            picturePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the course score only when it is positive, with a ")" appended after the formatted
     * string. A zero comment count hides the whole rating panel; otherwise each call builds a
     * fresh three-item rating list.
     */
    private void refreshRatings() {
        if (0 < course.getScore()) {
            reviewScoreView.setText(String.format(Locale.getDefault(), "%s)",
                    getString(R.string.servicer_profile_format_rating_point2,
                            Float.toString(course.getScore()))));
            reviewScoreView.setVisibility(View.VISIBLE);
        } else {
            reviewScoreView.setVisibility(View.GONE);
        }

        if (0 == course.getCommentCount()) {
            scorePanel.setVisibility(View.GONE);
        } else {
            scorePanel.setVisibility(View.VISIBLE);
            allCommentView.setText(getString(R.string.servicer_profile_all_comment2));

            if (null != course) {
                ratingList = new LessonRatingList(0);
                ratingList.setCourseId(course.getCourseId());
                ratingList.setLimit(3);
                ratingAdapter = new LessonRatingAdapter(ClassCourseDetailActivity.this, ratingList);
                ratingAdapter.setEventInfo("Mini_Class", "评价详情点击");
                // On each list update the container is rebuilt from the adapter's views, and the
                // "all comments" link is shown only when the server reports more ratings than the
                // three loaded.
                ratingList.registerOnListUpdateListener(() -> {
                    if (ratingList.hasMore()) {
                        allCommentContainer.setVisibility(View.VISIBLE);
                    } else {
                        allCommentContainer.setVisibility(View.GONE);
                    }
                    ratingContainer.removeAllViews();
                    for (int i = 0; i < ratingAdapter.getCount(); i++) {
                        ratingContainer.addView(ratingAdapter.getView(i, null, null));
                    }
                });
                ratingList.refresh();
            }
        }
    }

    /**
     * Puts the same text into both views and sets signCollapsed, so on the next draw the pre-draw
     * listener can measure both heights before hiding the long one.
     */
    private void showSign(String signContent) {
        signCollapsed = true;
        signView.setVisibility(View.VISIBLE);
        signLongView.setVisibility(View.VISIBLE);

        signLongView.setText(signContent);
        signView.setText(signContent);
    }

    /**
     * Repaints the banner, the price panel and the teacher card from course and lesson, choosing
     * the first lesson when none is set yet. The class list's lesson id is updated here, so the
     * class list follows the lesson shown.
     */
    private void refreshCourseInfo() {
        courseNameView.setText(course.getName());
        final ArrayList<String> banners = new ArrayList<>();
        // With no cover list, the single cover URL becomes a one-page banner.
        if (course.getCoverUrls().isEmpty()) {
            banners.add(course.getCoverUrl());
        } else {
            banners.addAll(course.getCoverUrls());
        }
        CourseBannerAdapter bannerAdapter = new CourseBannerAdapter(this, banners);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void P2(int position) {
                // Page numbers are 1-based, so position 0 of three banners reads "1 / 3".
                if (!banners.isEmpty()) {
                    pagePositionView.setText(String.format(Locale.getDefault(),
                            "%d / %d", position + 1, banners.size()));
                }
            }

            @Override
            public void y2(int state) {

            }
        });

        // Runs only on the first load, or when no lesson matched the selected class; later reloads
        // keep the lesson already chosen.
        if (null == lesson && !course.getLessons().isEmpty()) {
            lesson = course.getLessons().get(0);
            classListModel.setLessonId(lesson.getLessonId());
        }
        if (null == lesson) {
            pricePanel.setVisibility(View.GONE);
        } else {
            pricePanel.setVisibility(View.VISIBLE);

            // The action label appears only for lessons with a positive original price, the same
            // test refreshBottomButtons uses to tell paid from free.
            if (0 < lesson.getOriginalPrice()) {
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }

            // A positive original price is formatted as money; otherwise the lesson's own text
            // form is shown after the currency unit, and lessons without an original price get an
            // empty struck-through label.
            if (lesson.hasOriginalPrice()) {
                if (0 < lesson.getOriginalPrice()) {
                    originalPriceView.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.rmb_unit),
                            TimeFormatter.formatPrice(lesson.getOriginalPrice())));
                } else {
                    originalPriceView.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.rmb_unit),
                            lesson.getOriginalPriceText()));
                }
            } else {
                originalPriceView.setText("");
            }

            // The class count is the length of the schedule string and the duration is
            // lessonDuration divided by 60, so a duration of 3600 gives 60. "es" is passed only
            // for non-Chinese text with at least two classes: a schedule of length 3 passes "es",
            // length 1 passes "".
            durationView.setText(getString(R.string.course_class_duration, course.getLessonSchedule().length(),
                    course.getLessonDuration() / 60,
                    AndroidVersion.isChinese() || course.getLessonSchedule().length() < 2 ? "" : "es"));
            priceView.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.rmb_unit),
                    TimeFormatter.formatPrice(lesson.getPrice())));

            // The same student count feeds this buyer label and refreshStudents.
            if (0 < course.getStudentCount()) {
                sellCountView.setVisibility(View.VISIBLE);
                sellCountView.setText(getString(R.string.hand_pick_lesson_buyer_count, course.getStudentCount()));
            } else {
                sellCountView.setVisibility(View.GONE);
            }

            classListModel.setLessonId(lesson.getLessonId());
        }

        refreshOwnerInfo();
    }

    /**
     * Packs the extras that initData reads back; the channel travels as its int value.
     */
    public static void start(Context context, CourseModel course,
                             CourseOpenParams courseIntentData) {
        Intent intent = new Intent(context, ClassCourseDetailActivity.class);
        intent.putExtra("Course", course);
        intent.putExtra("has_purchased", courseIntentData.hasPurchased);
        intent.putExtra("channel", courseIntentData.channel.getValue());
        intent.putExtra("group_buy_id", courseIntentData.groupBuyId);
        intent.putExtra("refer", courseIntentData.refer);
        context.startActivity(intent);
    }

    /**
     * Reads the "ent" and "ext" objects of a detail reply into course and this activity's fields.
     * Side effects: it adds the category to CourseCache, adds every listed user to the user cache,
     * latches groupBuyActive, and replaces selectedClass whenever the reply has classinfo.
     */
    private void parseCourseDetail(CourseModel course, JSONObject jsonObject) {
        JSONObject ent = jsonObject.optJSONObject("ent");
        JSONObject extend = jsonObject.optJSONObject("ext");

        course.parseInfo(ent.optJSONObject("info"));

        JSONArray users = extend.optJSONArray("users");
        HashMap<Long, MemberInfo> memberInfos = new HashMap<>();
        // When a user id repeats, the first entry is kept.
        for (int i = 0; i < users.length(); ++i) {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(users.optJSONObject(i));
            if (!memberInfos.containsKey(memberInfo.getId())) {
                memberInfos.put(memberInfo.getId(), memberInfo);
            }
        }
        // If the owner id is 0 or not among the users, the first user entry becomes the owner.
        if (0 != course.getOwnerId() && memberInfos.containsKey(course.getOwnerId())) {
            course.setOwner(memberInfos.get(course.getOwnerId()));
        } else {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(users.optJSONObject(0));
            course.setOwner(memberInfo);
        }

        CategoryParser categoryParser = new CategoryParser();
        categoryParser.parse(ent.optJSONObject("category"));
        CourseCache.getInstance().addCategory(categoryParser);

        course.setBuyInfo(new CourseBuyInfo().parse(ent.optJSONObject("buyinfo")));
        course.parseScore(ent.optJSONObject("score"));
        course.setPrice(new CourseModel.UserValue(ent.optInt("price")));
        course.setCollected(ent.optBoolean("collect", false));
        course.setTeacherCount(ent.optInt("teachercount"));
        pictureRecord = new CoursePictureRecord().parse(extend.optJSONObject("recordinfo"));

        parseCourseWares(extend.optJSONArray("coursewareinfos"));

        // groupBuyInfo is replaced on every reload; groupBuyActive is only ever set here, never
        // cleared.
        groupBuyInfo = new GroupBuyInfo();
        groupBuyInfo.parse(ent.optJSONObject("groupbuyinfo"));
        if (0 != groupBuyInfo.getGroupBuyId()) {
            groupBuyActive = true;
        }

        if (extend.has("classinfo")) {
            selectedClass = new CourseClass();
            selectedClass.parse(extend.optJSONObject("classinfo"));
            // A class id of 0 means no class, so selectedClass becomes null; otherwise its
            // teachers are resolved from the same reply and classId is saved for entering the
            // classroom.
            if (0 == selectedClass.getClassId()) {
                selectedClass = null;
            } else {
                selectedClass.setTeachers(buildRatingOwners(selectedClass.getTeacherIds(), jsonObject));
                classId = selectedClass.getClassId();
            }
        }

        // Each user is parsed again into a new MemberInfo for the shared user cache.
        for (int i = 0; i < users.length(); ++i) {
            UserCache userFactory = AppInstances.getUserCache();
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(users.optJSONObject(i));
            userFactory.add(memberInfo);
        }
    }

    /**
     * A null or empty array leaves courseWares null rather than empty, so the picture click can
     * treat it like "no coursewares".
     */
    private void parseCourseWares(JSONArray coursewareinfos) {
        if (null == coursewareinfos || 0 == coursewareinfos.length()) {
            courseWares = null;
        } else {
            courseWares = new ArrayList<>();
            for (int i = 0; i < coursewareinfos.length(); ++i) {
                CourseInfo courseWare = new CourseInfo();
                courseWare.parse(coursewareinfos.optJSONObject(i));
                courseWares.add(courseWare);
            }
        }
    }

    /**
     * Updates the teacher card's data from a detail reply: the status from ent, the score from the
     * first userscore entry whose uid equals the owner id, and the duration from "durs".
     */
    private void parseRatingOwner(CourseModel course, JSONObject jsonObject) {
        if (null == ratingOwner) {
            ratingOwner = new RatingOwner(course.getOwner());
        }

        JSONObject ent = jsonObject.optJSONObject("ent");
        ratingOwner.setStatusCode(ent.optInt("status"));

        JSONObject extend = jsonObject.optJSONObject("ext");
        JSONArray userScoreList = extend.optJSONArray("userscore");
        for (int i = 0; i < userScoreList.length(); ++i) {
            JSONObject userScore = userScoreList.optJSONObject(i);
            if (userScore.optLong("uid") == ratingOwner.getId()) {
                ratingOwner.setScore((float) userScore.optDouble("score"));
                ratingOwner.parseScoreInfo(userScore);
                break;
            }
        }

        // Durations are indexed by user id, and a later entry overwrites an earlier one for the
        // same user.
        HashMap<Long, CourseModel.UserValue> courseDurations = new HashMap<>();
        JSONArray durations = jsonObject.optJSONObject("ext").optJSONArray("durs");
        if (null != durations && 0 < durations.length()) {
            for (int i = 0; i < durations.length(); ++i) {
                CourseModel.UserValue duration = new CourseModel.UserValue();
                duration.parse(durations.optJSONObject(i));
                courseDurations.put(duration.getUserId(), duration);
            }
        }

        // With no duration entry for the owner, the previous duration stays.
        CourseModel.UserValue duration = courseDurations.get(ratingOwner.getId());
        if (null != duration) {
            ratingOwner.setDuration(duration.getValue());
        }
    }

    /**
     * Builds rating owners for the given ids from the reply's users and userscore arrays, in the
     * order of ownerIdList. Ids without a user entry are skipped, so ids [7, 3, 9] with users 3
     * and 7 give the owners for 7 then 3.
     */
    private ArrayList<RatingOwner> buildRatingOwners(ArrayList<Long> ownerIdList,
                                                     JSONObject jsonObject) {
        ArrayList<RatingOwner> results = new ArrayList<>();
        JSONObject extend = jsonObject.optJSONObject("ext");
        JSONArray userScoreList = extend.optJSONArray("userscore");
        JSONArray userInfoos = extend.optJSONArray("users");

        HashMap<Long, JSONObject> userScoreMap = new HashMap<>();
        HashMap<Long, RatingOwner> ratingOwnerHashMap = new HashMap<>();

        // Scores are indexed by uid, and a later entry for the same uid replaces an earlier one.
        for (int i = 0; i < userScoreList.length(); ++i) {
            JSONObject userScore = userScoreList.optJSONObject(i);
            userScoreMap.put(userScore.optLong("uid"), userScore);
        }

        for (int i = 0; i < userInfoos.length(); ++i) {
            MemberInfo userInfo = new MemberInfo();
            userInfo.parse(userInfoos.optJSONObject(i));
            RatingOwner ratingOwner = new RatingOwner(userInfo);
            // parseScoreInfo gets null for users with no score entry; the score itself is set only
            // when an entry exists.
            ratingOwner.parseScoreInfo(userScoreMap.get(ratingOwner.getId()));

            JSONObject userScore = userScoreMap.get(ratingOwner.getId());
            if (null != userScore) {
                ratingOwner.setScore((float) userScore.optDouble("score"));
            }
            ratingOwnerHashMap.put(ratingOwner.getId(), ratingOwner);
        }

        for (Long ownerId : ownerIdList) {
            RatingOwner ratingOwner = ratingOwnerHashMap.get(ownerId);
            if (null != ratingOwner) {
                results.add(ratingOwner);
            }
        }

        return results;
    }

    /**
     * Reloads the course, sending the selected class's kind id or 0. On success it parses the
     * reply, matches the lesson to the selected class, syncs the follow state and repaints every
     * section in order. Error code 2 shows the server message in the prompt view and removes the
     * nav-bar action; other errors only toast.
     */
    private void refreshCourseDetail() {
        LoadingDialogUtil.showCancelable(this, true);
        CourseApi.getCourseDetail(this, 0, channel, course.getCourseId(),
                null == selectedClass ? 0 : selectedClass.getKindId(),
                response -> {
            LoadingDialogUtil.dismiss(this);
            if (response.result.success) {
                promptView.setVisibility(View.GONE);
                parseCourseDetail(course, response.result.data);
                parseRatingOwner(course, response.result.data);

                // The lesson is matched by the selected class's lesson id; with no match the
                // current lesson stays.
                if (null != selectedClass) {
                    for (CourseLesson lesson : course.getLessons()) {
                        if (lesson.getLessonId() == selectedClass.getLessonId()) {
                            this.lesson = lesson;
                            break;
                        }
                    }

                    // Non-servicers get the class highlighted in the list, while servicers are
                    // switched into servicerMode so the bottom bar offers entering the classroom.
                    if (!BaseApp.isServicer()) {
                        classAdapter.setSelectedClassId(selectedClass.getClassId());
                    }

                    if (BaseApp.isServicer()) {
                        servicerMode = true;
                    }
                }

                if (course.isOwnerFollowed()) {
                    ratingManager.markFollowed(course.getOwnerId());
                } else {
                    ratingManager.markUnfollowed(course.getOwnerId());
                }

                // refreshCourseInfo runs first because it may pick the default lesson, which
                // refreshBottomButtons needs below.
                refreshCourseInfo();
                refreshRatings();
                showSign(course.getIntroduction());
                refreshPictures();
                refreshStudents();
                refreshFavourite();
                if (null != lesson) {
                    refreshBottomButtons();
                }

                // Relies on refreshRatings and refreshStudents having just set the two panels: the
                // divider is hidden only when both of them are hidden.
                if (scorePanel.getVisibility() != View.VISIBLE && studentsPanel.getVisibility() != View.VISIBLE) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            } else if (response.result.errorCode == 2) {
                if (null != getMNavBar()) {
                    getMNavBar().setRightImageResource(0);
                }
                promptView.setVisibility(View.VISIBLE);
                promptView.setText(response.result.errorMessage());
            } else {
                promptView.setVisibility(View.GONE);
                ToastUtil.showError(response.result.errorMessage());
            }
        });
    }

    /**
     * Fills the share dialog with the course and the current group buy id, or 0 with no group, and
     * logs a successful share.
     */
    private void shareCourse() {
        EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "右上角点击分享");
        CourseShareHelper.setCourseShareContent(shareDialog,
                getString(R.string.my_course_share_course),
                course, null == groupBuyInfo ? 0 : groupBuyInfo.getGroupBuyId());
        shareDialog.setShareListener(new WebViewUtils.WebShareCallback() {
            @Override
            public void onShareReturn(boolean success, ShareChannel channel) {
                if (success) {
                    EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "右上角分享成功");
                }
            }

            @Override
            public void onShareClick(ShareChannel channel) {

            }
        });
    }

    /**
     * Stores the picked class and repaints the bottom bar. Unless a course-level group buy was
     * ever seen, the old group info is dropped so refreshBottomButtons looks up the group for the
     * new class.
     */
    @Override
    public void onClassSelected(CourseClass courseClass) {
        selectedClass = courseClass;
        EventTracker.onEvent(this, "Mini_Class", "点击选择班级（老师小班课）");
        if (!groupBuyActive) {
            groupBuyInfo = null;
        }
        refreshBottomButtons();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_class_course_detail;
    }

    @Override
    protected void getViews() {
        // The share dialog is created here so shareCourse can fill it later.
        shareDialog = new ShareDialog(this);
        enterPanel = findViewById(R.id.vgEnter);
        groupBuyPanel = findViewById(R.id.vgGroupBuy);
        directBuyPanel = findViewById(R.id.vgDirectBuy);
        startGroupBuyPanel = findViewById(R.id.vgStartGroupBuy);
        directPriceView = findViewById(R.id.tvDirectPrice);
        groupBuyPriceView = findViewById(R.id.tvGroupBuyPrice);
        groupBuyTipView = findViewById(R.id.tvGroupBuyPriceTip);
        promptView = findViewById(R.id.tvPrompt);
        enterView = findViewById(R.id.tvEnter);

        bannerPager = findViewById(R.id.viewPager);
        // The banner advances by itself every 8000 ms.
        bannerPager.setAutoPlay(true);
        bannerPager.setIntervalMillSeconds(8000);
        // Banner height is two thirds of the screen width, for example 720px on a 1080px-wide
        // screen.
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AndroidVersion.getScreenWidth(this) * 2 / 3));
        pagePositionView = findViewById(R.id.tvPagePosition);
        courseNameView = findViewById(R.id.tvCourseName);
        signPanel = findViewById(R.id.vgSign);
        signView = findViewById(R.id.tvSign);
        moreView = findViewById(R.id.tvMore);
        signLongView = findViewById(R.id.tvSignLong);
        picturePanel = findViewById(R.id.vgPicture);
        picturesContainer = findViewById(R.id.vgPictures);
        pictureTitleView = findViewById(R.id.tvPictureTitle);
        pictureCountView = findViewById(R.id.tvPictureCount);

        dividerView = findViewById(R.id.vgDivider3);
        studentsPanel = findViewById(R.id.vgStudents);
        studentGrid = findViewById(R.id.gvTalkedStudents);
        studentCountView = findViewById(R.id.tvStudentCount);
        scorePanel = findViewById(R.id.vgScore);
        reviewScoreView = findViewById(R.id.tvReviewsScore);
        detailView = findViewById(R.id.tvDetail);
        allCommentView = findViewById(R.id.tvAllComment);
        ratingContainer = findViewById(R.id.lisRating);
        allCommentContainer = findViewById(R.id.vgAllComment);
        pricePanel = findViewById(R.id.vgPrice);
        priceView = findViewById(R.id.tvPrice);
        sellCountView = findViewById(R.id.tvSellCount);
        actionView = findViewById(R.id.tvAction);
        originalPriceView = findViewById(R.id.tvOriginalPrice);
        // Strikes through the original price so it reads as a crossed-out old price.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceView.getPaint().setAntiAlias(true);
        durationView = findViewById(R.id.tvDuration);
        classListView = findViewById(R.id.lvCourseClass);

        frameView = findViewById(R.id.imvFrame);
        avatarView = findViewById(R.id.pvAvatar);
        flagView = findViewById(R.id.imvFlag);
        statusView = findViewById(R.id.vStatus);
        nicknameView = findViewById(R.id.tvNickname);
        scoreView = findViewById(R.id.tvScore);
        timeLengthView = findViewById(R.id.tvTimeLength);
        ownerSignView = findViewById(R.id.tvOwnerSign);
        followView = findViewById(R.id.tvFollow);

        selectClassView = findViewById(R.id.tvSelectClass);
        scoreAndDurationPanel = findViewById(R.id.vgScoreAndTimeLength);
        infoPanel = findViewById(R.id.vgInfo);
    }

    /**
     * Reads the launch extras; returning false when no course was passed signals that the page
     * cannot be set up.
     */
    @Override
    protected boolean initData() {
        referId = getIntent().getLongExtra("refer", 0);
        // A missing channel extra maps to the unknown channel.
        channel = CourseChannel.fromValue(getIntent().getIntExtra("channel", CourseChannel.kUnKnown.getValue()));
        course = (CourseModel) getIntent().getSerializableExtra("Course");
        if (null == course) {
            return false;
        }
        // A non-zero group_buy_id is an invite that refreshBottomButtons checks through
        // checkGroupBuyInvite.
        groupBuyId = getIntent().getLongExtra("group_buy_id", 0);

        // The class list is bound to this course; refreshCourseInfo sets its lesson later.
        classListModel = new CourseWareList("/ugc/curriculum/class/list",
                course.getCourseId(), 0, 0);
        classListModel.setType(0);
        ratingManager = AppInstances.getFollowManager();
        return true;
    }

    @Override
    protected void initViews() {
        // Seven columns match the seven-student limit in refreshStudents.
        studentGrid.setNumColumns(7);
        // Both bottom panels stay hidden until the first successful reload runs
        // refreshBottomButtons.
        enterPanel.setVisibility(View.INVISIBLE);
        groupBuyPanel.setVisibility(View.INVISIBLE);

        if (null != getMNavBar()) {
            // Servicers looking at someone else's course get a direct share icon; everyone else
            // gets the more-actions menu handled in onNavBarRightViewClick.
            if (BaseApp.isServicer() && course.getOwnerId() != AppInstances.getAccount().getId()) {
                getMNavBar().setRightImageResource(R.mipmap.img_navbar_share);
            } else {
                getMNavBar().setRightImageResource(R.mipmap.more);
            }
        }

        classAdapter = new CourseClassAdapter(this, classListModel);
        classAdapter.setOnClassSelectListener(this);
        classListView.setAdapter(classAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is returned by the group-buy share screen, and the English-name prompt is shown
        // whatever its result code.
        if (requestCode == 1003) {
            if (TextUtils.isEmpty(AppInstances.getAccount().getEnglishName())) {
                AlertDialogUtil.showConfirm(getString(R.string.class_course_buy_course_english_name_tip),
                        this, confirm -> {
                            if (confirm) {
                                UrlOpener.instance.open(this, "/account/modify/englishname", new RouteParam());
                            }
                        });
            }
        } else if (requestCode == 1002 && Activity.RESULT_OK == resultCode) {
            // 1002 is returned by the course editor: the class is cleared so the reload asks for
            // the course without a class kind.
            selectedClass = null;
            refreshCourseDetail();
        } else if (requestCode == 1004 && Activity.RESULT_OK == resultCode) {
            // 1004 is returned by recharge during a group buy: the join or start is retried, with
            // the current group's id when there is one.
            createGroupBuy(null == groupBuyInfo ? 0 : groupBuyInfo.getGroupBuyId());
        }

    }

    @Override
    public void onBackPressed() {
        // Each open dialog takes one back press, in this order, before the activity itself goes
        // back.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        }
        if (BuyCourseDialog.dismissCurrent(this)) {
            return;
        }
        if (CourseClassDetailDialog.dismissCurrent(this)) {
            return;
        }
        super.onBackPressed();
    }

    @AutoClick
    @Override
    public void onClick(View view) {
        // Every tap is recorded by the click tracker before it is handled.
        ClickTracker.trackClick(view);
        if (R.id.tvAllComment == view.getId() || R.id.tvDetail == view.getId()) {
            EventTracker.onEvent(this, "Mini_Class", "查看全部评价点击");
            RatingDetailForLessonActivity.start(this, course, getString(R.string.rating_lesson_detail_title));
        } else if (R.id.vgPicture == view.getId()) {
            // Non-servicers must have bought at least once to see the full pictures.
            if (!BaseApp.isServicer()) {
                if (null == course.getBuyInfo() || 0 == course.getBuyInfo().getBoughtCount()) {
                    ToastUtil.show(getString(R.string.buy_course_prompt));
                    return;
                }
            }
            EventTracker.onEvent(this, "Mini_Class", "点击课程图片更多（老师小班课）");
            // With no viewing record, no coursewares or only one courseware, the plain photo page
            // opens; otherwise the courseware picker does.
            if (null == pictureRecord || 0 == pictureRecord.getCourseWareId() || null == courseWares || courseWares.size() <= 1) {
                CoursePhotoActivity.open(this, course.getPictures());
            } else {
                // Preselect the courseware last viewed, if it is in the list
                CourseInfo courseWare = courseWares.get(0);
                // The first courseware is the default, so the search starts at index 1; for
                // example, a record id matching the third courseware preselects index 2.
                for (int i = 1; i < courseWares.size(); ++i) {
                    if (courseWares.get(i).getId() == pictureRecord.getCourseWareId()) {
                        courseWare = courseWares.get(i);
                        break;
                    }
                }
                SelectCourseWareActivity.start(this, courseWares, courseWare, 0, false, false);
            }
        } else if (R.id.tvStudentMore == view.getId()) {
            CourseStudentActivity.open(this, course);
        } else if (R.id.vgInfo == view.getId()) {
            if (null != ratingOwner) {
                CourseNavigator.openTeacherProfile(this, ratingOwner);
            }
        } else if (R.id.vgEnter == view.getId()) {
            // Entering the classroom needs both purchase or servicer mode and a selected class; in
            // every other case the click falls through to the buy flow.
            if (hasPurchased() || servicerMode) {
                if (null != selectedClass) {
                    EventTracker.onEvent(this, "Mini_Class", "进入教室点击");
                    // Uses the classId field saved from the reply's classinfo, not the id of the
                    // class currently highlighted.
                    new ClassRoomEnterHelper(this, classId).enter();
                } else {
                    checkAndBuy();
                }
            } else {
                checkAndBuy();
            }
        } else if (R.id.vgDirectBuy == view.getId()) {
            EventTracker.onEvent(this, "Mini_Class", "原价购买点击");
            checkAndBuy();
        } else if (R.id.vgStartGroupBuy == view.getId()) {
            // A running own group with no pending invite means sharing; otherwise the click starts
            // a new group, or joins the invite held in groupBuyInfo.
            if (null != groupBuyInfo && 0 != groupBuyInfo.getGroupBuyId() && 0 == groupBuyId) {
                EventTracker.onEvent(this, "Mini_Class", "底部按钮点击分享");
                CourseGroupBuyShareActivity.open(this,
                        course, groupBuyInfo, 0);
            } else {
                createGroupBuy(null == groupBuyInfo ? 0 : groupBuyInfo.getGroupBuyId());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a course there is nothing to load.
        if (null == course) {
            return;
        }

        refreshCourseDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != classListModel) {
            classListModel.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Servicers looking at someone else's course share directly. Everyone else gets an action
        // sheet: servicers can edit, top a course that is neither offline nor topped, and delete,
        // while other users can collect.
        if (BaseApp.isServicer() && course.getOwnerId() != AppInstances.getAccount().getId()) {
            shareCourse();
        } else {
            final String share = getString(R.string.my_course_share_course);
            final String collect = course.isCollected() ? getString(R.string.cancel_collect) : getString(R.string.course_collect);
            final String edit = getString(R.string.my_course_update_course);
            final String delete = getString(R.string.my_course_delete_course);

            ArrayList<String> actionItems = new ArrayList<>();
            actionItems.add(share);
            if (BaseApp.isServicer()) {
                actionItems.add(edit);
                if (!course.isOffline()) {
                    if (!course.isTopped()) {
                        actionItems.add(getString(R.string.top));
                    }
                }
                actionItems.add(delete);
            } else {
                actionItems.add(collect);
            }

            // Tapped items are matched by their display text, so two actions must not share the
            // same string.
            XCActionSheet.show(this, actionItems, item -> {
                if (item.equals(share)) {
                    shareCourse();
                } else if (item.equals(collect)) {
                    // The new collect state is captured before the request and applied locally
                    // only after the server confirms it.
                    boolean shouldCollect = !course.isCollected();
                    CourseApi.setCollect(this, course.getCourseId(), shouldCollect, referId, channel,
                            response -> {
                                if (response.result.success) {
                                    course.setCollected(shouldCollect);
                                    ToastUtil.showResId(R.string.course_collect_success);
                                } else {
                                    ToastUtil.show(response.result.errorMessage());
                                }
                            });
                } else if (edit.equals(item)) {
                    CourseCreateActivity.start(this, course,
                            CourseCreateActivity.CourseCreateType.kClassCourse,
                            1002);
                } else if (delete.equals(item)) {
                    // Deleting needs confirmation; on success the course is removed from the
                    // course manager, the account profile is reloaded if present, and the page
                    // closes.
                    AlertDialogUtil.showConfirm(getString(R.string.my_course_update_action_delete_prompt),
                            this, confirm -> {
                                if (confirm) {
                                    LoadingDialogUtil.showCancelable(this, true);
                                    CourseApi.deleteCourse(this, course.getCourseId(), response -> {
                                        LoadingDialogUtil.dismiss(this);
                                        if (response.result.success) {
                                            AppInstances.getCourseManager().removeCourse(course.getCourseId());
                                            ServerAccountProfile mAccountProfile = AppInstances.getAccountProfile();
                                            if (null != mAccountProfile) {
                                                mAccountProfile.reload();
                                            }
                                            finish();
                                        } else {
                                            ToastUtil.showError(response.result.errorMessage());
                                        }
                                    });
                                }
                            });
                } else if (item.equals(getString(R.string.top))) {
                    // Topping refreshes the shared course manager so other screens pick up the new
                    // order.
                    CourseApi.topCourse(this, course, response -> {
                        if (response.result.success) {
                            EventTracker.onEvent(this, "lesson_detail", "点击_置顶");
                            AppInstances.getCourseManager().refresh();
                            ToastUtil.show(BaseApp.getApplication().getString(R.string.topped_successfully));
                        } else {
                            ToastUtil.show(response.result.errorMessage());
                        }
                    });
                } else if (item.equals(getString(R.string.my_course_shut))) {
                    // Stop selling the course
                    CourseApi.setShut(this, course.getCourseId(), true, response -> {
                        // The local shut flag changes only after the server accepts, and the
                        // updated course is pushed to the course manager.
                        if (response.result.success) {
                            course.setShut(true);
                            EventTracker.onEvent(this, "lesson_detail", "暂停售卖");
                            AppInstances.getCourseManager().updateCourse(course);
                            ToastUtil.show(AndroidVersion.isChinese() ? "已暂停售卖，学生不能购买" : "Stopped selling, students can‘t purchase anymore");
                        } else {
                            ToastUtil.show(response.result.errorMessage());
                        }
                    });
                } else if (item.equals(getString(R.string.my_course_unshut))) {
                    // Resume selling the course
                    CourseApi.setShut(this, course.getCourseId(), false, response -> {
                        // Mirrors the shut branch with the flag set back to false.
                        if (response.result.success) {
                            course.setShut(false);
                            EventTracker.onEvent(this, "lesson_detail", "开始售卖");
                            AppInstances.getCourseManager().updateCourse(course);
                            ToastUtil.show(AndroidVersion.isChinese() ? "已开始售卖，学生可以购买了" : "Started to sell, student can purchase now");
                        } else {
                            ToastUtil.show(response.result.errorMessage());
                        }
                    });
                }
            }).setSupportImmersion(ImmersionUtil.isSupported());
        }
    }

    @Override
    protected void registerListeners() {
        // The class list reports its updates to onListUpdated; onDestroy removes this
        // registration.
        classListModel.registerOnListUpdateListener(this);
        detailView.setOnClickListener(this);
        allCommentView.setOnClickListener(this);
        picturePanel.setOnClickListener(this);
        infoPanel.setOnClickListener(this);
        findViewById(R.id.tvStudentMore).setOnClickListener(this);

        enterPanel.setOnClickListener(this);
        directBuyPanel.setOnClickListener(this);
        startGroupBuyPanel.setOnClickListener(this);

        // Measure both sign views once, then collapse and offer "view all" if the text overflows
        signPanel.getViewTreeObserver().addOnPreDrawListener(() -> {
            // Runs before every draw while signCollapsed is true. Both heights are read before the
            // long view is hidden, and the text counts as overflowing when the difference is at
            // least one text size: a full height of 300px, a short height of 120px and a text size
            // of 42px give 180, so "view all" appears.
            if (signCollapsed) {
                int signLongHeight = signLongView.getMeasuredHeight();
                int signHeight = signView.getMeasuredHeight();
                signLongView.setVisibility(View.GONE);
                signView.setVisibility(View.VISIBLE);
                int diff = signLongHeight - signHeight;
                if (diff >= signView.getTextSize()) {
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setText(getString(R.string.view_all));
                    signOverflow = true;
                } else {
                    moreView.setVisibility(View.GONE);
                    signOverflow = false;
                }
            }
            // Returning true lets the current draw go ahead.
            return true;
        });

        moreView.setOnClickListener(v -> {
            EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "课程简介展开");
            // Clearing signCollapsed stops the pre-draw listener from collapsing the text again.
            signCollapsed = false;
            signLongView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        });

        // Tapping the collapsed text expands it only when it was found to overflow.
        signView.setOnClickListener(v -> {
            if (signOverflow) {
                EventTracker.onEvent(ClassCourseDetailActivity.this, "Mini_Class", "课程简介展开");
                signCollapsed = false;
                signView.setVisibility(View.GONE);
                signLongView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
            }
        });

        // Collapses the expanded text and shows "view all" again, without setting signCollapsed,
        // so the pre-draw listener does not measure again.
        signLongView.setOnClickListener(v -> {
            signView.setVisibility(View.VISIBLE);
            signLongView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(getString(R.string.view_all));
        });
        // Sends the opposite of the current follow state, with a loading dialog shown while the
        // request runs; the callback receives the state from before the tap.
        followView.setOnClickListener(v -> {
            EventTracker.onEvent(this, "Mini_Class", "点击关注（老师小班课）");
            boolean isFollowed = ratingManager.isFollowed(course.getOwnerId());
            LoadingDialogUtil.show(this);
            ratingManager.follow(!isFollowed, course.getOwnerId(), new FollowResultCallback(this, isFollowed));
        });
    }

    @Override
    public void onListUpdated() {
        // An empty class list hides the list and shows the no-class message with 15dp of bottom
        // padding; a non-empty list restores the title and removes the padding.
        if (0 == classListModel.itemCount()) {
            classListView.setVisibility(View.GONE);
            selectClassView.setText(getString(R.string.course_class_no_class_available));
            selectClassView.setPadding(0, 0, 0, AndroidVersion.dpToPx(15, this));
        } else {
            classListView.setVisibility(View.VISIBLE);
            selectClassView.setText(String.format(Locale.getDefault(), "%s%s",
                    getString(R.string.class_course_select_class_title),
                    getString(R.string.course_class_student_total)));
            selectClassView.setPadding(0, 0, 0, 0);
        }

        // The flag set when an invite picked a class is cleared on the next list update.
        if (classChosen) {
            classChosen = false;
        }
    }

    /**
     * Paints the teacher card from ratingOwner and does nothing before the first successful load
     * has created it. The avatar click listener is set again on every call.
     */
    public void refreshOwnerInfo() {
        if (null == ratingOwner) {
            return;
        }

        if (!TextUtils.isEmpty(ratingOwner.getSign())) {
            ownerSignView.setText(ratingOwner.getSign());
        } else {
            ownerSignView.setText("");
        }

        // Rates of 0.001 or less hide the score and duration row. Otherwise the rate is rounded to
        // one decimal of a percent: 0.9567 gives round(956.7) = 957, and 957 / 10 gives "95.7%".
        if (ratingOwner.getGoodRatingRate() > 0.001) {
            scoreAndDurationPanel.setVisibility(View.VISIBLE);
            scoreView.setText(getString(R.string.good_rating_rate2,
                    Math.round(ratingOwner.getGoodRatingRate() * 1000) / 10.f + "%"));
            timeLengthView.setText(getString(R.string.servicer_search_item_time2,
                    ratingOwner.getServiceDuration()));
        } else {
            scoreAndDurationPanel.setVisibility(View.GONE);
        }
        AppInstances.getAvatarLoader().loadAvatar(ratingOwner.getAvatarUrl(), avatarView, R.mipmap.default_avatar);

        avatarView.setOnClickListener(v -> {
            EventTracker.onEvent(this, "Mini_Class", "点击老师头像（老师小班课）");
            CourseNavigator.openTeacherProfile(this, ratingOwner);
        });
        // The frame URL comes from the frame manager for type 1 and the teacher's frame id.
        if (ratingOwner.hasFrame()) {
            frameView.setVisibility(View.VISIBLE);
            frameView.setData(ratingOwner.getFramePicture(this,
                    AppInstances.getFrameManager().getFrameUrl(1, ratingOwner.getFrameId())));
        } else {
            frameView.setVisibility(View.GONE);
        }

        // The flag is shown only when a country with this code is found and has a flag image; the
        // search stops at the first matching code.
        if (!TextUtils.isEmpty(ratingOwner.getCountryCode())) {
            for (Country country : AppInstances.getCountryManager().getCountries()) {
                if (country.getCode().equals(ratingOwner.getCountryCode())) {
                    if (null != country.getFlag()) {
                        flagView.setVisibility(View.VISIBLE);
                        flagView.setImageBitmap(country.getFlag().getBitmap());
                    }
                    break;
                }
            }
        }

        nicknameView.setText(ratingOwner.getNickname());

        // The official-teacher badge follows the course owner's member info, not ratingOwner.
        if (course.getOwner().isOfficialTeacher()) {
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rendavel_teacher,
                    0, 0, 0);
        } else {
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        refreshStatus(ratingOwner.getStatus());
    }


    public void refreshStatus(TeacherStatus status) {
        statusView.setData(status);
    }
}
