/*
 * Binds one after-class lesson order to a list card inflated through data binding, and routes the
 * card's taps to replay, rating, homework, courseware, material and report screens. The
 * constructor inflates the layout and wires the listeners once. setData then fills every view from
 * a JuniorOrder and keeps that order in a field, which each click handler later reads, so a card
 * must be bound before it is tapped. The review popup is the only view whose state changes between
 * binds: it is hidden on each bind, shown or hidden by the exercise button, and hidden again when
 * one of its entries is used.
 */
package cn.obvalia.customer.afterclass.order.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.util.GeneralTimeUtil;
import cn.obvalia.customer.afterclass.order.CustomerOrderItemProvider;
import cn.obvalia.junior.afterclass.R;
import cn.obvalia.junior.afterclass.databinding.CustomerAfterClassItemOrderBinding;
import cn.obvalia.junior.afterclass.order.model.JuniorOrder;
import cn.obvalia.junior.afterclass.utils.StudyDiaryShareUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.rendavel.rating.model.OrderType;
import com.rendavel.rating.model.VideoStatus;
import com.rendavel.rating.student.operation.RatingSingleClassOption;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.Locale;
import java.util.Objects;

public class CustomerOrderItemHolder implements CustomerOrderItemProvider {
    private final Context context;
    private final CustomerAfterClassItemOrderBinding binding;

    /**
     * Set only by setData; the click handlers, openMaterial and the visibility checks dereference
     * it, so most of them throw if a tap arrives before the first bind.
     */
    private JuniorOrder order;

    /**
     * Created once per card and given the current order and star settings on every bind, so it
     * always refers to the most recently bound order.
     */
    private final StudyDiaryShareUtil shareUtil;

    /**
     * The context is cast to Activity whenever a route is opened, so callers must pass an Activity
     * here, not an application context.
     */
    public CustomerOrderItemHolder(Context context, ViewGroup parent) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.customer_after_class_item_order, parent, false);

        // Lets code that only holds the root view get back to this holder through View.getTag.
        binding.getRoot().setTag(this);

        shareUtil = new StudyDiaryShareUtil(context, null, "After_Class", true);

        bindClickListeners();
    }

    @Override
    public View getItemView() {
        return binding.getRoot();
    }

    /**
     * Views that a branch can hide are shown again in the opposite branch, so a recycled card
     * never keeps visibility left over from a previous order. needMarginTop and courseName are
     * accepted but not read here.
     */
    @Override
    public void setData(JuniorOrder juniorOrder, boolean needMarginTop, boolean isShowShareStarCoinCount, String courseName, int courseStarCount, String gradeRating) {
        this.order = juniorOrder;

        binding.tvCourseTitle.setText(juniorOrder.getCoursetitle());
        binding.tvTeacherName.setText(this.order.getTeacher() != null ? this.order.getTeacher().getNick() : "");
        binding.tvLessonTitle.setText(this.order.getLessontitle());

        if (juniorOrder.getOrderType() == OrderType.kNon) {
            binding.tvOrderTag.setVisibility(View.VISIBLE);
            binding.tvOrderTag.setBackgroundResource(R.drawable.bg_order_type_tag);
            binding.tvOrderTag.setTextColor(context.getResources().getColor(R.color.order_type_tag_text));
            binding.tvOrderTag.setText(context.getString(R.string.order_type_tag));
        } else {
            binding.tvOrderTag.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the rate button's space, so the row layout stays the
        // same for AI classes.
        if (juniorOrder.isAiClass()) {
            binding.tvRateTeacher.setVisibility(View.INVISIBLE);
        } else {
            binding.tvRateTeacher.setVisibility(View.VISIBLE);
        }

        shareUtil.setOrder(this.order);
        shareUtil.setShowShareStarCoinCount(isShowShareStarCoinCount);
        shareUtil.setStarCountShareStudyDiary(courseStarCount);

        // TextUtils.isEmpty is also true for null, so a missing rating and the rating "A" both
        // hide the mark; any other value, such as "B", shows it.
        if (TextUtils.isEmpty(gradeRating) || Objects.equals(gradeRating, "A")) {
            binding.ivGradeMark.setVisibility(View.GONE);
        } else {
            binding.ivGradeMark.setVisibility(View.VISIBLE);
        }

        binding.tvStartTime.setText(String.format(Locale.getDefault(), "%s", GeneralTimeUtil.formatTime(context, this.order.getStartTime())));

        String avatarUrl = this.order.getTeacher() != null ? this.order.getTeacher().getAvatarUrl() : "";
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(avatarUrl, binding.ivAvatar, R.drawable.default_avatar);

        // The replay label depends only on the video status, and onReplayClick acts only for
        // kSuccess, so in the two other states the label is shown but tapping does nothing.
        if (this.order.getVideoStatus() == VideoStatus.kSuccess) {
            binding.tvReplay.setText("回放");
        } else if (this.order.getVideoStatus() == VideoStatus.kTransCoding) {
            binding.tvReplay.setText("回放生成中");
        } else {
            binding.tvReplay.setText("暂无回放");
        }

        // Hidden on every bind so a popup left open on a recycled card does not appear on a
        // different order.
        binding.vgReviewPopup.setVisibility(View.GONE);
        // For class types other than 1 the two checks use the same condition, so a visible
        // homework group there always takes the review branch. Only class type 1 with no textbook,
        // no preview, no courseware and a nonzero homework type reaches the exercise-label branch.
        if (isHomeworkVisible()) {
            binding.vgHomework.setVisibility(View.VISIBLE);
            if (isLessonReview()) {
                if (this.order.hasTextBookInformation()) {
                    binding.tvMaterial.setVisibility(View.VISIBLE);
                    binding.viewMaterialDivider.setVisibility(View.VISIBLE);
                    binding.vgReviewPopup.setBackgroundResource(R.drawable.bg_review_popup_with_material);
                } else {
                    binding.tvMaterial.setVisibility(View.GONE);
                    binding.viewMaterialDivider.setVisibility(View.GONE);
                    binding.vgReviewPopup.setBackgroundResource(R.drawable.bg_review_popup);
                }

                // A homework type of 0 means no practice and takes priority over the finished
                // flag; type 3 selects the video-practice wording and every other type selects the
                // after-class wording.
                if (this.order.getHomeworktype() == 0) {
                    binding.tvHomework.setText("无练习");
                } else if (this.order.isHomeworkFinished()) {
                    binding.tvHomework.setText("已完成练习");
                } else {
                    binding.tvHomework.setText(this.order.getHomeworktype() == 3 ? "视频练习" : "课后练习");
                }
            } else {
                binding.tvExercise.setText(this.order.getHomeworktype() == 3 ? "视频练习" : "课后练习");
            }

        } else {
            binding.vgHomework.setVisibility(View.GONE);
        }

        // Free-trial and assessment cards get a report title only once a task route exists, and
        // otherwise show the pending text; every other type always shows the course report title,
        // since onReportClick opens a separate URL for it.
        if (this.order.getOrderType() == OrderType.kFreeTrial) {
            if (!TextUtils.isEmpty(this.order.getTaskRoute())) {
                binding.tvReport.setText("试听报告");
            } else {
                binding.tvReport.setText("报告生成中");
            }
        } else if (this.order.getOrderType() == OrderType.kAssessment) {
            if (!TextUtils.isEmpty(this.order.getTaskRoute())) {
                binding.tvReport.setText("测评报告");
            } else {
                binding.tvReport.setText("报告生成中");
            }
        } else {
            binding.tvReport.setText("课程报告");
        }

        // Only the container is hidden for zero or negative counts; the text below is still built,
        // so a later bind with a positive count shows correct text.
        if (this.order.getStudentTalkTimes() <= 0) {
            binding.vgTalkTimes.setVisibility(View.GONE);
        } else {
            binding.vgTalkTimes.setVisibility(View.VISIBLE);
        }

        // The trailing unit characters are drawn in a smaller text size
        String talkTime = this.order.getStudentTalkTimes() + "次";
        // For example, 12 talks gives a three-character string, so the span starts at index 2 and
        // covers the single unit character.
        binding.tvTalkTimes.setText(SpanUtils.setSizeSpan(talkTime.length() - 1, 1, talkTime, (int) ResourcesUtils.getDimension(context, R.dimen.unit_text_size)));

        // The duration unit has two characters, so 25 minutes yields a four-character string and
        // the smaller size covers indices 2 and 3.
        String duration = this.order.getLessonDuration() + "分钟";
        binding.tvDuration.setText(SpanUtils.setSizeSpan(duration.length() - 2, 2, duration, (int) ResourcesUtils.getDimension(context, R.dimen.unit_text_size)));

        // Single-character grades such as "B" are set unstyled; "A+" gets its "+" shrunk, and the
        // padded " A " gets only its trailing space shrunk.
        CharSequence starCount = getGradeText(this.order.getStarCount());
        binding.tvStarGrade.setText(starCount.length() > 1 ? SpanUtils.setSizeSpan(starCount.length() - 1, 1, starCount, (int) ResourcesUtils.getDimension(context, R.dimen.unit_text_size)) : starCount);
    }

    /**
     * Opens the classroom route in playback mode with the ids of the bound order; highLight is
     * forwarded as the popup highlight flag, and this class passes only false.
     */
    private void openClassroom(boolean highLight) {
        Param param = new Param();
        param.put("lessonId", order.getLessonId());
        param.put("roomId", order.getRoomId());
        param.put("orderId", order.getOrderId());
        param.put("classroomVersion", order.getClassType());
        param.put("rtcVersion", order.getRtcVersion());
        param.put("playback", Boolean.TRUE);
        param.put("popupHighLight", highLight);
        param.put("courseName", order.getCourseName());
        param.put("peerAvatar", order.getTeacher() == null ? "" : order.getTeacher().getAvatarUrl());
        // Class type 1 maps to classroom type 1 and every other class type maps to 0.
        param.put("classroomType", order.getClassType() == 1 ? 1 : 0);
        RouterConstants.INSTANCE.openUrl((Activity) context, "/classroom/service/open/classroom", param);
    }

    /**
     * Does nothing if the order has no teacher or if the profile service cannot be resolved
     * through the router.
     */
    private void openTeacherProfile(View view) {
        if (null != order.getTeacher()) {
            ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
            if (null != service) {
                service.openUserProfile(context, order.getTeacher(), true);
            }
        }
    }

    private void onReplayClick(View view) {
        if (order.getVideoStatus() == VideoStatus.kSuccess) {
            UMAnalyticsHelper.onEvent(context, "After_Class", "点击回放");
            openClassroom(false);
        }
    }

    /**
     * Absent students only get a toast; otherwise the builder is filled from the order and
     * teacher, with empty strings and 0 used when there is no teacher, and handed to the rating
     * route as a single option parameter.
     */
    private void onRateTeacherClick(View view) {
        if (order.isStudentAbsent()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.student_absent_rating_tip);
        } else {
            UMAnalyticsHelper.onEvent(context, "After_Class", "评价老师");

            RatingSingleClassOption.Builder builder = new RatingSingleClassOption.Builder();
            builder.setTeacherId(order.getCourseId())
                    .setEndTime(order.getLessonId())
                    .setStartTime(order.getOrderId())
                    .setCourseId(null != order.getTeacher() ? order.getTeacher().getUserId() : 0L)
                    .setCourseName(null != order.getTeacher() ? order.getTeacher().getNick() : "")
                    .setTeacherName(null != order.getTeacher() ? order.getTeacher().getAvatarUrl() : "")
                    .setRemark(null != order.getTeacher() ? order.getTeacher().getRemark() : "");

            Param param = new Param();
            param.put("option", builder.build());
            RouterConstants.INSTANCE.openUrl((Activity) context, "/rating/student/single_class", param);
        }
    }

    /**
     * Closes the review popup first, because this button sits inside it, and then chooses a target
     * in priority order: exercise id, then homework route, then picture-book product, then
     * official picture book.
     */
    private void onHomeworkClick(View view) {
        UMAnalyticsHelper.onEvent(context, "After_Class", order.getHomeworktype() == 3 ? "视频练习点击" : "课后练习点击");
        binding.vgReviewPopup.setVisibility(View.GONE);

        // When both an exercise id and a route exist, the exercise id wins below, so the route is
        // opened only when the id is 0 or less.
        if (!TextUtils.isEmpty(order.getHomeworkRoute()) || order.getExerciseId() > 0) {
            if (order.isHomeworkFinished()) {
                UMAnalyticsHelper.onEvent(context, "After_Class", "查看练习");
            } else {
                UMAnalyticsHelper.onEvent(context, "After_Class", "去做练习");
            }

            if (order.getExerciseId() > 0) {
                openExercise(order);
            } else {
                RouterConstants.INSTANCE.openUrl((Activity) context, order.getHomeworkRoute(), new Param());
            }
        } else {
            // Both picture-book paths also need the loaded book to be present with a positive id;
            // if it is not, the tap opens nothing and logs no event.
            if (order.getPictureBookProductId() > 0) {
                PictureBook pictureBook = order.getPictureBook();
                if (null != pictureBook && pictureBook.getBookId() > 0) {
                    UMAnalyticsHelper.onEvent(context, "After_Class", "查看练习");
                    PictureBookPagesActivity.startProductReading(context, order.getPictureBookProductId(), pictureBook.getOrientation(), 0);
                }
            } else if (order.getPictureBookId() > 0) {
                PictureBook pictureBook = order.getPictureBook();
                if (null != pictureBook && pictureBook.getBookId() > 0) {
                    UMAnalyticsHelper.onEvent(context, "After_Class", "去做练习");
                    PictureBookPagesActivity.startOfficialReading(context, order.getPictureBookId(), pictureBook.getOrientation());
                }
            }
        }
    }

    private void onPreviewClick(View view) {
        openCoursewareView();
        binding.vgReviewPopup.setVisibility(View.GONE);
        UMAnalyticsHelper.onEvent(context, "After_Class", "课前预习点击");
    }

    private void onMaterialClick(View view) {
        openMaterial();
        binding.vgReviewPopup.setVisibility(View.GONE);
    }

    /**
     * For review lessons this button only chooses the preview label (preview id before courseware
     * id) and toggles the popup. Otherwise it repeats onHomeworkClick's logging and opens the
     * exercise or the homework route directly, without the picture-book fallback.
     */
    private void onExerciseClick(View view) {
        boolean isGroupLesson = isLessonReview();
        if (isGroupLesson) {
            UMAnalyticsHelper.onEvent(context, "After_Class", "课程复习");
            if (order != null && order.getPreviewID() > 0) {
                binding.tvPreview.setText("课前预习");
                binding.tvPreview.setVisibility(View.VISIBLE);
            } else if (order != null && order.getCourseWareId() > 0) {
                binding.tvPreview.setText("课件");
                binding.tvPreview.setVisibility(View.VISIBLE);
            } else {
                binding.tvPreview.setVisibility(View.GONE);
            }

            // Toggle the review popup
            if (binding.vgReviewPopup.getVisibility() == View.VISIBLE) {
                binding.vgReviewPopup.setVisibility(View.GONE);
            } else {
                binding.vgReviewPopup.setVisibility(View.VISIBLE);
            }

        } else {
            UMAnalyticsHelper.onEvent(context, "After_Class", order.getHomeworktype() == 3 ? "视频练习点击" : "课后练习点击");
            if (order.isHomeworkFinished()) {
                UMAnalyticsHelper.onEvent(context, "After_Class", "查看练习");
            } else {
                UMAnalyticsHelper.onEvent(context, "After_Class", "去做练习");
            }

            if (order.getExerciseId() > 0) {
                openExercise(order);
            } else {
                RouterConstants.INSTANCE.openUrl((Activity) context, order.getHomeworkRoute(), new Param());
            }
        }
    }

    /**
     * Course reports open the report URL and return without checking the result. Assessment and
     * free-trial reports open the task route and show a toast when the router reports failure,
     * using the order's toast text if present and the default not-ready string if not.
     */
    private void onReportClick(View view) {
        if (order.getOrderType() == OrderType.kAssessment) {
            UMAnalyticsHelper.onEvent(context, "After_Class", "点击单元报告");
        } else if (order.getOrderType() == OrderType.kFreeTrial) {
            UMAnalyticsHelper.onEvent(context, "After_Class", "点击试听报告");
        } else {
            UMAnalyticsHelper.onEvent(context, "After_Class", "点击课程报告");
            RouterConstants.INSTANCE.openUrl((Activity) context, order.getAfterClassReport(), new Param());
            return;
        }
        if (!RouterConstants.INSTANCE.openUrl((Activity) context, order.getTaskRoute(), new Param()).getResult()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    TextUtils.isEmpty(order.getToasttext()) ? context.getResources().getString(R.string.report_not_ready_tip) : order.getToasttext());
        }
    }

    /**
     * Opens the classroom route with fixed position and classroom type values of 3 plus the lesson
     * and exercise ids; a null order is ignored.
     */
    private void openExercise(JuniorOrder juniorOrder) {
        if (null == juniorOrder) {
            return;
        }
        Param param = new Param();
        param.put("lessonId", juniorOrder.getLessonId());
        param.put("homeworkId", juniorOrder.getExerciseId());
        param.put("position", 3);
        param.put("classroomType", 3);
        RouterConstants.INSTANCE.openUrl(
                (Activity) context,
                "/classroom/service/open/classroom",
                param);
    }

    /**
     * Decides whether the homework group acts as a review popup. Any class type other than 1 needs
     * a preview or courseware id, while class type 1 also accepts textbook data or a homework type
     * of 0.
     */
    private boolean isLessonReview() {
        return order.getClassType() != 1 ? (order.getPreviewID() > 0 || order.getCourseWareId() > 0) : (order.hasTextBookInformation() || order.getHomeworktype() == 0 || order.getPreviewID() > 0 || order.getCourseWareId() > 0);
    }

    // Maps the star count to the grade shown on the card
    private String getGradeText(int rating) {
        // Any count not listed, including 0, 1, negative values and counts above 5, falls back to
        // "B".
        String result = "B";
        switch (rating) {
            case 5:
                result = "A+";
                break;
            case 4:
                result = " A ";
                break;
            case 3:
                result = "A-";
                break;
            case 2:
                result = "B+";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Called once from the constructor; each handler reads the order field at tap time, so
     * rebinding needs no new listeners.
     */
    private void bindClickListeners() {
        binding.ivAvatar.setOnClickListener(this::openTeacherProfile);
        binding.vgReplay.setOnClickListener(this::onReplayClick);
        binding.tvRateTeacher.setOnClickListener(this::onRateTeacherClick);
        binding.tvHomework.setOnClickListener(this::onHomeworkClick);
        binding.tvPreview.setOnClickListener(this::onPreviewClick);
        binding.tvMaterial.setOnClickListener(this::onMaterialClick);
        binding.tvExercise.setOnClickListener(this::onExerciseClick);
        binding.vgReport.setOnClickListener(this::onReportClick);
    }

    /**
     * Passes the courseware id to the material page even though the material entry is shown based
     * on textbook information.
     */
    private void openMaterial() {
        UMAnalyticsHelper.onEvent(context, "After_Class", "点击查看教材");
        ARouter.getInstance().build("/junior_afterclass/material/lesson").withLong("course_ware_id", order.getCourseWareId()).navigation();
    }

    /**
     * Class type 1 shows the group for textbook data, a nonzero homework type or a preview id.
     * Courseware alone counts only for other class types.
     */
    private boolean isHomeworkVisible() {
        return order.getClassType() != 1 ? (order.getPreviewID() > 0 || order.getCourseWareId() > 0) : (order.hasTextBookInformation() || order.getHomeworktype() != 0 || order.getPreviewID() > 0);
    }

    private void openCoursewareView() {
        UMAnalyticsHelper.onEvent(context, "After_Class", "点击听课件");
        // The analytics event above is sent even when no order is bound; only the navigation is
        // skipped.
        if (order == null) {
            return;
        }
        Param param = new Param();
        param.put("lessonId", order.getLessonId());
        param.put("previewid", order.getPreviewID());
        param.put("reviewid", order.getReviewID());
        param.put("coursewareid", order.getCourseWareId());
        param.put("kid", order.getCourseId());
        RouterConstants.INSTANCE.openUrl((Activity) context, "/courseware/view", param);
    }
}
