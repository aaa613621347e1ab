/*
 * Builds one after-class lesson card and wires every action on it. The constructor inflates one of
 * five layouts: pad first, then global, Singapore math, sinology, or the default. It wraps that
 * binding in a JuniorOrderHolder, tags the root view with this provider, then applies the shadow
 * and attaches click listeners. setData stores the order and fills the views from it. Most click
 * handlers read that stored order, so setData must run before the first click. Handlers open
 * playback, exercises, picture books, courseware, ratings and reports, mostly through openRoute.
 * The review-menu visibility and its arrow icon are state shared across several handlers.
 */
package cn.obvalia.junior.afterclass.order.items;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import cn.cydevex.ResourcesUtils;
import cn.wj.android.shadow.ShadowDrawable;
import cn.obvalia.junior.afterclass.R;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderGlobalBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderPadBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSingaporeBinding;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSinologyBinding;
import cn.obvalia.junior.afterclass.operation.JuniorOrderOperation;
import cn.obvalia.junior.afterclass.order.JuniorOrderItemProvider;
import cn.obvalia.junior.afterclass.order.model.JuniorOrder;
import cn.obvalia.junior.afterclass.utils.StudyDiaryShareUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.rendavel.rating.model.OrderType;
import com.rendavel.rating.model.VideoStatus;
import com.rendavel.rating.student.operation.RatingSingleClassOption;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.arse.InterStudentHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.UIStyleController;
import com.obvalia.baselogic.fragment.FragmentTransactor;
import com.obvalia.baselogic.fragment.FragmentTransactorOwner;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.ScheduleTimeUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.course.KidDefinition;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.TimeUtil;

import java.util.Locale;
import java.util.Objects;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONObject;

public class JuniorOrderItemHolder implements JuniorOrderItemProvider {

    /**
     * Wraps whichever binding was inflated. aiEntranceButton, secondPlaybackButton,
     * homeworkButton, lessonTitle and courseTitle are null-checked before use, so some layouts may
     * lack them.
     */
    private final JuniorOrderHolder holder;
    /**
     * Null until setData is first called; click handlers and layout helpers dereference it without
     * a check.
     */
    private JuniorOrder order;
    private final Context context;
    /**
     * Set only when the fallback layout is inflated; getButtonDrawable uses it to pick the
     * default-style icon variants.
     */
    private boolean defaultStyle;
    private final Boolean padMode;
    /**
     * Created once per card before any order exists; setData later gives it the order and star
     * count, and the share button click delegates to it.
     */
    private final StudyDiaryShareUtil shareUtil;
    /**
     * Starts true and is read only inside setData, so a showShareBtn call takes effect at the next
     * setData.
     */
    private boolean shareBtnShown = true;

    public JuniorOrderItemHolder(Context context, ViewGroup parent, boolean isPad) {
        this.context = context;
        this.padMode = isPad;
        // Pad mode wins over every UI style. Otherwise the styles are tested in the order global,
        // Singapore math, sinology, and only the final fallback marks defaultStyle.
        if (isPad) {
            AfterClassItemOrderPadBinding afterClassItemOrderPadBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.q, parent, false);
            holder = new JuniorOrderHolder(afterClassItemOrderPadBinding);
        } else {
            UIStyleController controller = UIStyleController.INSTANCE;
            if (controller.isGlobalStyle()) {
                AfterClassItemOrderGlobalBinding afterClassItemOrderGlobalBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.p, parent, false);
                holder = new JuniorOrderHolder(afterClassItemOrderGlobalBinding);
            } else if (controller.isSingaporeMathStyle()) {
                AfterClassItemOrderSingaporeBinding afterClassItemOrderSingaporeBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.r, parent, false);
                holder = new JuniorOrderHolder(afterClassItemOrderSingaporeBinding);
            } else if (controller.isSinologyStyle()) {
                AfterClassItemOrderSinologyBinding afterClassItemOrderSinologyBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.s, parent, false);
                holder = new JuniorOrderHolder(afterClassItemOrderSinologyBinding);
            } else {
                defaultStyle = true;
                AfterClassItemOrderBinding afterClassItemOrderBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.o, parent, false);
                holder = new JuniorOrderHolder(afterClassItemOrderBinding);
            }
        }
        // Lets code that holds only the root view get back to this provider.
        holder.getRoot().setTag(this);

        shareUtil = new StudyDiaryShareUtil(context, null, "After_Class", true);

        // Both calls read holder fields, so they must follow the layout inflation above.
        applyShadowStyle();
        bindClickListeners();
    }

    /**
     * Does nothing when the order has no teacher. The profile service is looked up by router path,
     * and a null lookup result is skipped.
     */
    private void openTeacherProfile(View view) {
        if (order.getTeacher() != null) {
            ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
            if (profileService != null) {
                profileService.openUserProfile(context, order.getTeacher(), true);
            }
        }
    }

    /**
     * Collapses the review menu and resets its arrow even when the video is not ready. Only a
     * successful video status logs the event and opens playback without the highlight popup.
     */
    private void onPlaybackClick(View v) {
        holder.reviewMenu.setVisibility(View.GONE);
        holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
        if (order.getVideoStatus() == VideoStatus.kSuccess) {
            UMAnalyticsHelper.onEvent("After_Class", "点击回放");
            JuniorOrderOperation.INSTANCE.reportShowPlayBackAction(context, order.getRoomId(), order.getStartTime());
            openPlayback(false);
        }
    }

    /**
     * Same playback path as onPlaybackClick, but it leaves the review menu and arrow untouched.
     * The button exists only in layouts that have secondPlaybackButton.
     */
    private void onSecondPlaybackClick(View v) {
        if (order.getVideoStatus() == VideoStatus.kSuccess) {
            UMAnalyticsHelper.onEvent("After_Class", "点击回放");
            JuniorOrderOperation.INSTANCE.reportShowPlayBackAction(context, order.getRoomId(), order.getStartTime());
            openPlayback(false);
        }
    }

    /**
     * Opens the same classroom route as normal playback but with popupHighLight set to true, and
     * only when the video status is success.
     */
    private void onHighlightClick(View v) {
        if (order.getVideoStatus() == VideoStatus.kSuccess) {
            UMAnalyticsHelper.onEvent("After_Class", "点击精彩瞬间按钮");
            openPlayback(true);
        }
    }

    /**
     * An absent student gets a long toast instead of the rating page. Otherwise the option is
     * built from order fields, with teacher-derived values falling back to 0L or "" when the
     * teacher is null, and it is passed under the "option" key.
     */
    private void onRateTeacherClick(View v) {
        if (order.isStudentAbsent()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.Q);
        } else {
            UMAnalyticsHelper.onEvent("After_Class", "评价老师");
            RatingSingleClassOption.Builder builder = new RatingSingleClassOption.Builder();
            // Each setter receives exactly the order value written here.
            builder.setTeacherId(order.getCourseId()).setEndTime(order.getLessonId()).setStartTime(order.getOrderId()).setCourseId(order.getTeacher() != null ? order.getTeacher().getId() : 0L).setCourseName(order.getTeacher() != null ? order.getTeacher().getName() : "").setTeacherName(order.getTeacher() != null ? order.getTeacher().getAvatarUrl() : "").setRemark(order.getTeacher() != null ? order.getTeacher().getRemark() : "");
            Param params = new Param();
            params.put("option", builder.build());
            openRoute("/rating/student/single_class", params);
        }
    }

    /**
     * The analytics label depends on homework type 3. Targets are tried in this order: exercise id
     * or homework route, then picture book product id, then picture book id. For example,
     * exerciseId 12 with a non-empty route opens the exercise classroom, not the route. The
     * picture-book branches also need a loaded book with a positive id; otherwise the click does
     * nothing.
     */
    private void onHomeworkClick(View v) {
        UMAnalyticsHelper.onEvent("After_Class", order.getHomeworktype() == 3 ? "视频练习点击" : "课后练习点击");
        holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
        if (!TextUtils.isEmpty(order.getHomeworkRoute()) || order.getExerciseId() > 0) {
            if (order.isHomeworkFinished()) {
                UMAnalyticsHelper.onEvent("After_Class", "查看练习");
            } else {
                UMAnalyticsHelper.onEvent("After_Class", "去做练习");
            }
            if (order.getExerciseId() > 0) {
                openExerciseClassroom(order);
            } else {
                openRoute(order.getHomeworkRoute(), new Param());
            }
        } else if (order.getPictureBookProductId() > 0) {
            PictureBook book = order.getPictureBook();
            if (book != null && book.getBookId() > 0) {
                UMAnalyticsHelper.onEvent("After_Class", "查看练习");
                PictureBookPagesActivity.startProductReading(context, order.getPictureBookProductId(), book.getOrientation(), 0);
            }
        } else if (order.getPictureBookId() > 0) {
            PictureBook book = order.getPictureBook();
            if (book != null && book.getBookId() > 0) {
                UMAnalyticsHelper.onEvent("After_Class", "去做练习");
                PictureBookPagesActivity.startOfficialReading(context, order.getPictureBookId(), book.getOrientation());
            }
        }
    }

    /**
     * Opens the courseware page, then closes the review menu and points its arrow up again.
     */
    private void onPreviewClick(View v) {
        openCourseware();
        holder.reviewMenu.setVisibility(View.GONE);
        holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
        UMAnalyticsHelper.onEvent("After_Class", "课前预习点击");
    }

    /**
     * Runs only when the order has a homework route. Start from the stored reward plus the fetched
     * reward, remove the fetched part if the check says finished, and remove the stored part if
     * the order says finished. Example: stored 5, fetched 3, neither finished gives 8, shown as
     * "+8". Both finished gives 5+3-3-5 = 0, which hides the badge.
     */
    private void updateHomeworkReward(int rewardStarCoin, boolean isFinish) {
        if (!TextUtils.isEmpty(order.getHomeworkRoute())) {
            int starCoin = order.getHomeworkRewardStarCoin() + rewardStarCoin;
            if (isFinish) {
                starCoin -= rewardStarCoin;
            }

            if (order.isHomeworkFinished()) {
                starCoin -= order.getHomeworkRewardStarCoin();
            }
            if (starCoin == 0) {
                holder.rewardContainer.setVisibility(View.GONE);
            } else {
                String coin = String.format(Locale.getDefault(), "+%d", starCoin);
                holder.rewardContainer.setVisibility(View.VISIBLE);
                holder.rewardText.setText(coin);
            }
        }
    }

    /**
     * The null guard returns without routing.
     */
    private void openExerciseClassroom(JuniorOrder order) {
        if (null == order) {
            return;
        }
        Param params = new Param();
        params.put("lessonId", order.getLessonId());
        params.put("homeworkId", order.getExerciseId());
        params.put("position", 3);
        params.put("classroomType", 3);
        openRoute("/classroom/service/open/classroom", params);
    }

    /**
     * Prefers the FragmentTransactor from a context that owns one, wrapping its boolean result
     * with an empty JSON object. Otherwise it falls back to RouterConstants.openUrl, which casts
     * the context to Activity, so the context must be an Activity there. onReportClick reads
     * getResult() from the returned value.
     */
    private RouteResult openRoute(String route, Param params) {
        if (context instanceof FragmentTransactorOwner) {
            FragmentTransactor transactor = ((FragmentTransactorOwner)context).getFragmentTransactor();
            if (transactor != null) {
                return new RouteResult(transactor.transactActivity(route, params), new JSONObject());
            }
        }
        return RouterConstants.INSTANCE.openUrl((Activity)context, route, params);
    }

    // Maps the lesson's star count to a letter grade
    private String starToGrade(int starCount) {
        // Any count other than 2 to 5, including 0, 1 and negatives, yields "B". " A " is padded
        // to three characters, which changes how setData sizes its last character.
        String grade = "B";
        switch (starCount) {
            case 5:
                grade = "A+";
                break;
            case 4:
                grade = " A ";
                break;
            case 3:
                grade = "A-";
                break;
            case 2:
                grade = "B+";
                break;
            default:
                break;
        }
        return grade;
    }

    /**
     * The layout has no separate second playback button, so playback is reached through the entry
     * inside the review menu instead.
     */
    private boolean isSingleButtonLayout() {
        return holder.secondPlaybackButton == null;
    }

    /**
     * Every piece of playback context comes from the current order. The avatar falls back to ""
     * without a teacher. classroomType becomes 1 only when the order's class type is 1, else 0.
     */
    private void openPlayback(boolean popupHighlight) {
        Param params = new Param();
        params.put("lessonId", order.getLessonId());
        params.put("roomId", order.getRoomId());
        params.put("orderId", order.getOrderId());
        params.put("classroomVersion", order.getClassType());
        params.put("rtcVersion", order.getRtcVersion());
        params.put("playback", true);
        params.put("popupHighLight", popupHighlight);
        params.put("courseName", order.getCourseName());
        params.put("peerAvatar", order.getTeacher() == null ? "" : order.getTeacher().getAvatarUrl());
        params.put("classroomType", order.getClassType() == 1 ? 1 : 0);

        openRoute("/classroom/service/open/classroom", params);
    }

    /**
     * Four-way icon choice. AI classes pick between g and f by defaultStyle. Other classes pick i
     * or h when the app's third-party id equals "palfih-global", else e or d, again split by
     * defaultStyle.
     */
    private int getButtonDrawable(boolean isAiClass) {
        if (isAiClass) {
            if (defaultStyle) {
                return R.drawable.g;
            }

            return R.drawable.f;
        } else {
            if (Objects.equals(BaseApp.getInstance().getThirdPartyAppId(), "palfih-global")) {
                if (defaultStyle) {
                    return R.drawable.i;
                }

                return R.drawable.h;
            }

            if (defaultStyle) {
                return R.drawable.e;
            }

            return R.drawable.d;
        }
    }

    /**
     * Landscape swaps the two drawables. "Up" is m in portrait and k in landscape, and "down" is
     * the reverse.
     */
    private int getArrowDrawable(boolean isUp) {
        if (isUp) {
            if (isLandscape()) {
                return R.drawable.k;
            }
            return R.drawable.m;
        }

        if (isLandscape()) {
            return R.drawable.m;
        }
        return R.drawable.k;
    }

    // 3: playback and textbook entries in the menu, 2: only one of them, 1: neither
    private int getLayoutMode() {
        // Checks single-button first, so a layout that is single-button and has a textbook returns
        // 3. Example: single-button without textbook returns 2, and neither returns 1.
        // onReviewClick and setData treat 2 or 3 as "show the expandable menu".
        if (isSingleButtonLayout() && hasTextbook()) {
            return 3;
        }
        return (isSingleButtonLayout() || hasTextbook()) ? 2 : 1;
    }

    private boolean hasTextbook() {
        // International students never get the textbook entry, whatever the order data says.
        if (InterStudentHelper.INSTANCE.isInterStudent()) {
            return false;
        } else {
            return order.hasTextBookInformation() && order.getIsteachmaterial();
        }
    }

    private boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Sinology style skips the shadow entirely. Pad mode is checked before style, so a pad card
     * gets a 24dp corner even under global style. Global or Singapore cards get 20dp, others 12dp,
     * all with a 10dp shadow radius.
     */
    private void applyShadowStyle() {
        UIStyleController controller = UIStyleController.INSTANCE;
        if (controller.isSinologyStyle()) {
            return;
        }

        float cornerRadius = 12f;
        if (padMode) {
            cornerRadius = 24f;
        } else if (controller.isGlobalStyle() || controller.isSingaporeMathStyle()) {
            cornerRadius = 20f;
        }

        new ShadowDrawable.Builder(holder.shadowContainer)
                .setColor(ResourcesUtils.getColor(context, R.color.w))
                .setShadowColor(ResourcesUtils.getColor(context, R.color.j))
                .setShadowRadius(AutoSizeUtils.dp2px(context, 10))
                .setCornerRadius(AutoSizeUtils.dp2px(context, cornerRadius))
                .apply();
    }

    /**
     * Test lessons, read courses, word classes and homework type 0 all hide the homework block.
     */
    private boolean isHomeworkAvailable() {
        if (order.getOrderType() == OrderType.kTestLesson) {
            return false;
        }

        return !order.isReadCourse() && !order.isWordClass() && order.getHomeworktype() != 0;
    }

    /**
     * Navigates straight through ARouter with the courseware id, not through openRoute.
     */
    private void openMaterial() {
        UMAnalyticsHelper.onEvent("After_Class", "点击查看教材");
        ARouter.getInstance().build("/junior_afterclass/material/lesson")
                .withLong("course_ware_id", order.getCourseWareId())
                .navigation();
    }

    /**
     * Only homework type 3 starts the async status query, whose callback feeds
     * updateHomeworkReward. Every other type hides the reward badge immediately.
     */
    private void loadAssessmentStatus() {
        if (order.getHomeworktype() == 3) {
            JuniorOrderOperation.INSTANCE.getAssessmentLessonHomeworkStatus(context, order.getHomeworkId(), order.getLessonId(), AccountImpl.getImpl().getUserId(), (rewardStarCoin, isFinish) -> updateHomeworkReward(rewardStarCoin, isFinish));
        } else {
            holder.rewardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The share effect shows unless the style is Singapore math. In that branch the caller's text,
     * or the default when empty, is followed by the share star count, two spaces and an {ICON}
     * placeholder. The span covers the six placeholder characters. Example: default text plus
     * count 20 gives "分享成长日记20  {ICON} ", so start 10 and end 16. The plain branch always shows
     * the default text and ignores the caller's text.
     */
    private void updateShareDiary(String text, boolean showShareEffect, boolean isAssessmentLesson) {
        String defaultText = "分享成长日记";
        if (isAssessmentLesson) {
            defaultText = "测评报告秀一下";
        }
        if (showShareEffect && !UIStyleController.INSTANCE.isSingaporeMathStyle()) {
            boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            holder.shareAnimation.setVisibility(View.VISIBLE);
            holder.shareContainer.setBackgroundResource(0);
            // Portrait caches the animation composition and landscape does not. Portrait also
            // resizes the animation view from dimension resources.
            holder.shareAnimation.setCacheComposition(!landscape);
            holder.shareAnimation.setAnimation(R.raw.a);
            holder.shareAnimation.playAnimation();

            if (!landscape && holder.shareAnimation.getLayoutParams() != null) {
                holder.shareAnimation.getLayoutParams().height = (int) ResourcesUtils.getDimension(context, R.dimen.a);
                holder.shareAnimation.getLayoutParams().width = (int) ResourcesUtils.getDimension(context, R.dimen.r);
            }

            String showText = TextUtils.isEmpty(text) ?  defaultText : text;
            String template = String.format(Locale.getDefault(), "%s%d  %s ", showText, shareUtil.getStarCountShareStudyDiary(), "{ICON}");
            int start = template.indexOf("{ICON}");
            int end = start + 6;
            if (landscape) {
                holder.shareButton.setText(SpanUtils.setImageSpan(context, template, start, end, R.drawable.Q));
            } else {
                holder.shareButton.setText(SpanUtils.setImageSpan(context, template, start, end, R.drawable.P));
            }
            // setBottomMargin only acts in landscape, so this 25dp lift and the 0dp reset below
            // change nothing in portrait.
            setBottomMargin(25);
        } else {
            holder.shareAnimation.setVisibility(View.GONE);
            boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape) {
                holder.shareContainer.setBackgroundResource(R.drawable.t);
            } else {
                holder.shareContainer.setBackgroundResource(R.drawable.s);
            }
            setBottomMargin(0);
            holder.shareButton.setText(defaultText);
        }
    }

    /**
     * Applies only in landscape with margin-capable layout params. It re-sets the params only when
     * the pixel value actually differs, which avoids a needless layout pass.
     */
    private void setBottomMargin(float bottomMargin) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && holder.shareButton != null && holder.shareButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.shareButton.getLayoutParams();
            int bottomDistance = AutoSizeUtils.dp2px(context, bottomMargin);
            if (margins.bottomMargin != bottomDistance) {
                margins.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, bottomDistance);
                holder.shareButton.setLayoutParams(margins);
            }
        }
    }

    /**
     * The three optional views are null-checked. Every other listed view is assumed to exist in
     * all five layouts.
     */
    private void bindClickListeners() {
        View aiEntrance = holder.aiEntranceButton;
        if (aiEntrance != null) {
            aiEntrance.setOnClickListener(this::onAiEntranceClick);
        }
        holder.coverImage.setOnClickListener(this::onGrowthReportBgClick);
        holder.shareButton.setOnClickListener(this::onShareClick);
        holder.teacherAvatar.setOnClickListener(this::openTeacherProfile);
        holder.playbackButton.setOnClickListener(this::onPlaybackClick);
        View secondPlayback = holder.secondPlaybackButton;
        if (secondPlayback != null) {
            secondPlayback.setOnClickListener(this::onSecondPlaybackClick);
        }
        holder.highlightButton.setOnClickListener(this::onHighlightClick);
        holder.rateTeacherButton.setOnClickListener(this::onRateTeacherClick);
        View homework = holder.homeworkButton;
        if (homework != null) {
            homework.setOnClickListener(this::onHomeworkClick);
        }
        holder.previewButton.setOnClickListener(this::onPreviewClick);
        holder.materialButton.setOnClickListener(this::onMaterialClick);
        holder.reviewButton.setOnClickListener(this::onReviewClick);
        holder.reportButton.setOnClickListener(this::onReportClick);
    }

    /**
     * The role defaults to "lulu". Course type 3 gives "leo"; otherwise the global third-party app
     * id gives "mia". The order's own AI entrance string is the target, opened through
     * RouterConstants directly, so the context is always cast to Activity here.
     */
    private void onAiEntranceClick(View view) {
        Param params = new Param();
        params.put("secid", order.getSectionId());
        params.put("lessonid", order.getLessonId());
        params.put("kid", order.getCourseId());
        params.put("hide_close_button", 1);
        params.put("rendavel_fullscreen", 1);
        KidDefinition definition = KidDefinition.INSTANCE;
        String role = "lulu";
        if (definition.getCourseType(order.getCourseId()) == 3) {
            role = "leo";
        } else if (Objects.equals(BaseApp.getInstance().getThirdPartyAppId(), "palfih-global")) {
            role = "mia";
        }
        params.put("role", role);
        params.put("scene", definition.getAiScene(order.getCourseId(), false));

        RouterConstants.INSTANCE.openUrl((Activity) context, order.getAiEntrance(), params);
    }

    /**
     * Logs its own event, then reuses the report button's handler, so the cover behaves exactly
     * like the report button.
     */
    private void onGrowthReportBgClick(View view) {
        UMAnalyticsHelper.onEvent("After_Class", "VE_Click_Growthreport_Backgrown");
        holder.reportButton.performClick();
    }

    private void onShareClick(View view) {
        shareUtil.share();
    }

    private void onMaterialClick(View view) {
        openMaterial();
        holder.reviewMenu.setVisibility(View.GONE);
        holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
    }

    /**
     * Word and read courses go to a detail page, opened with a null activity. Otherwise layout
     * mode 2 or 3 toggles the review menu, with the arrow pointing down while open. Mode 1 opens
     * the courseware directly.
     */
    private void onReviewClick(View view) {
        UMAnalyticsHelper.onEvent("After_Class", "课程复习");
        if (order.isWordClass() || order.isReadCourse()) {
            Param params = new Param();
            params.put("lessonId", order.getLessonId());
            params.put("isReadCourse", order.isReadCourse());
            RouterConstants.INSTANCE.openUrl(null, "/junior_afterclass/activity/wordcourse/detail", params);
        } else {
            if (getLayoutMode() > 1) {
                if (holder.reviewMenu.getVisibility() == View.VISIBLE) {
                    holder.reviewMenu.setVisibility(View.GONE);
                    holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
                } else {
                    holder.reviewMenu.setVisibility(View.VISIBLE);
                    holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(false), 0,0,0);
                }
            } else {
                openCourseware();
                UMAnalyticsHelper.onEvent("After_Class", "课前预习点击");
            }
        }
    }

    /**
     * Regular orders open the after-class report and return early. Assessment and free-trial
     * orders open the task route instead. When that reports failure, they toast the order's toast
     * text, or a resource string when it is empty.
     */
    private void onReportClick(View view) {
        if (order.getOrderType() == OrderType.kAssessment) {
            UMAnalyticsHelper.onEvent("After_Class", "点击单元报告");
        } else if (order.getOrderType() == OrderType.kFreeTrial) {
            UMAnalyticsHelper.onEvent("After_Class", "点击试听报告");
        } else {
            UMAnalyticsHelper.onEvent("After_Class", "点击课程报告");
            UMAnalyticsHelper.onEvent("afterclass_growthdiary_from_afterclass", "课程报告页面展现");
            openRoute(order.getAfterClassReport(), new Param());
            return;
        }

        boolean isOpen = openRoute(order.getTaskRoute(), new Param()).getResult();
        if (!isOpen) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(TextUtils.isEmpty(order.getToasttext()) ? context.getResources().getString(R.string.q) : order.getToasttext());
        }
    }

    /**
     * Passes lesson, preview, review, courseware and course ids from the current order.
     */
    private void openCourseware() {
        UMAnalyticsHelper.onEvent("After_Class", "点击听课件");
        Param params = new Param();
        params.put("lessonId", order.getLessonId());
        params.put("previewid", order.getPreviewID());
        params.put("reviewid", order.getReviewID());
        params.put("coursewareid", order.getCourseWareId());
        params.put("kid", order.getCourseId());
        openRoute("/courseware/view", params);
    }

    @Override
    public View getItemView() {
        return holder.getRoot();
    }

    @Override
    public void setData(JuniorOrder data, boolean showShareEffect, boolean showShareStarCoin, String starCountShareStudyDiary, int starCount, String assessmentGrade) {
        this.order = data;
        // Course type 3 switches both the icon and the label. The button shows only when the order
        // has a non-empty AI entrance.
        if (holder.aiEntranceButton != null) {
            KidDefinition definition = KidDefinition.INSTANCE;
            holder.aiEntranceButton.setCompoundDrawablesWithIntrinsicBounds(getButtonDrawable(definition.getCourseType(data.getCourseId()) == 3), 0, 0, 0);
            holder.aiEntranceButton.setText(definition.getCourseType(order.getCourseId()) == 3 ? "学伴Leo" : context.getString(R.string.g));
            if (!TextUtils.isEmpty(order.getAiEntrance())) {
                holder.aiEntranceButton.setVisibility(View.VISIBLE);
            } else {
                holder.aiEntranceButton.setVisibility(View.GONE);
            }
        }
        if (holder.lessonTitle != null) {
            holder.lessonTitle.setText(data.getLessontitle());
        }
        if (holder.courseTitle != null) {
            holder.courseTitle.setText(data.getCoursetitle());
        }

        if (data.isAiClass()) {
            // INVISIBLE rather than GONE keeps the rate button's space, so neighbouring views do
            // not shift for AI classes.
            holder.rateTeacherButton.setVisibility(View.INVISIBLE);
        } else {
            holder.rateTeacherButton.setVisibility(View.VISIBLE);
        }

        // Must precede updateShareDiary at the end, which reads the assessment-report flag and
        // star count back from shareUtil. The starCountShareStudyDiary string is only used later
        // as the share label text.
        shareUtil.setOrder(order);
        shareUtil.setShowShareStarCoinCount(showShareStarCoin);
        shareUtil.setStarCountShareStudyDiary(starCount);

        // Any non-empty grade except exactly "A" shows the grade icon and label.
        if (!TextUtils.isEmpty(assessmentGrade) && !assessmentGrade.equals("A")) {
            holder.gradeIcon.setVisibility(View.VISIBLE);
            holder.gradeLabel.setVisibility(View.VISIBLE);
        } else {
            holder.gradeIcon.setVisibility(View.GONE);
            holder.gradeLabel.setVisibility(View.GONE);
        }

        // The formatted schedule date is itself used as the format pattern. Any placeholder in it
        // receives the "weekday HH:mm" string built from the same start time.
        holder.timeText.setText(String.format(Locale.getDefault(), ScheduleTimeUtils.formatScheduleDate(order.getStartTime()),
                String.format(Locale.getDefault(), "%s %s", ScheduleTimeUtils.getWeekdayName(context, order.getStartTime()),
                TimeUtil.format(order.getStartTime(), "HH:mm"))));

        final String avatarUrl = order.getTeacher() != null ? order.getTeacher().getAvatarUrl() : "";
        ImageLoadUtil.INSTANCE.getInstance().displayImage(avatarUrl, holder.teacherAvatar, R.drawable.L);

        // Pad cards always load the courseware image with rounded corners. On phones, global and
        // Singapore styles show a fixed drawable, sinology leaves the cover untouched, and the
        // default style loads the image.
        int cornerRadius = (int) ResourcesUtils.getDimension(context, R.dimen.d);
        if (padMode) {
            ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(order.getCourseWareUrl(), holder.coverImage, cornerRadius);
        } else {
            UIStyleController controller = UIStyleController.INSTANCE;
            if (controller.isGlobalStyle()) {
                holder.coverImage.setBackground(ResourcesUtils.getDrawable(context, R.drawable.M));
            } else if (controller.isSingaporeMathStyle()) {
                holder.coverImage.setBackground(ResourcesUtils.getDrawable(context, R.drawable.A));
            } else if (!controller.isSinologyStyle()) {
                ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(order.getCourseWareUrl(), holder.coverImage, cornerRadius);
            }
        }

        if (TextUtils.isEmpty(order.getMergeVideoUrl())) {
            holder.highlightButton.setVisibility(View.GONE);
        } else {
            holder.highlightButton.setVisibility(View.VISIBLE);
        }

        // Three label states: success, transcoding, and everything else. The second playback
        // button, when present, mirrors the first in both color and text.
        if (order.getVideoStatus() == VideoStatus.kSuccess) {
            holder.playbackButton.setTextColor(ResourcesUtils.getColor(context, R.color.e));
            holder.playbackButton.setText(context.getResources().getString(R.string.r0));

            if (holder.secondPlaybackButton != null) {
                holder.secondPlaybackButton.setTextColor(ResourcesUtils.getColor(context, R.color.e));
                holder.secondPlaybackButton.setText(context.getResources().getString(R.string.r0));
            }
        } else if (order.getVideoStatus() == VideoStatus.kTransCoding) {
            holder.playbackButton.setTextColor(ResourcesUtils.getColor(context, R.color.h));
            holder.playbackButton.setText(context.getResources().getString(R.string.s0));

            if (holder.secondPlaybackButton != null) {
                holder.secondPlaybackButton.setTextColor(ResourcesUtils.getColor(context, R.color.h));
                holder.secondPlaybackButton.setText(context.getResources().getString(R.string.s0));
            }
        } else {
            holder.playbackButton.setTextColor(ResourcesUtils.getColor(context, R.color.h));
            holder.playbackButton.setText(context.getResources().getString(R.string.q0));

            if (holder.secondPlaybackButton != null) {
                holder.secondPlaybackButton.setTextColor(ResourcesUtils.getColor(context, R.color.h));
                holder.secondPlaybackButton.setText(context.getResources().getString(R.string.q0));
            }
        }

        // Visibility comes from isHomeworkAvailable, but the label below is still set whenever the
        // button exists.
        holder.homeworkContainer.setVisibility(isHomeworkAvailable() ? View.VISIBLE : View.GONE);
        if (holder.homeworkButton != null) {
            if (order.getHomeworktype() == 0) {
                holder.homeworkButton.setText(context.getResources().getString(R.string.r));
            } else if (order.isHomeworkFinished()) {
                String text = String.format("%s\n(%s)", context.getResources().getString(R.string.m),
                        context.getResources().getString(R.string.p));
                holder.homeworkButton.setText(text);
            } else {
                String hint = context.getResources().getString(R.string.t);
                String text = String.format("%s\n(%s)", order.getHomeworktype() == 3 ?
                        context.getResources().getString(R.string.u) :
                        context.getResources().getString(R.string.m), hint);
                // The span starts one character before the hint and runs two characters longer, so
                // the surrounding parentheses are colored too.
                holder.homeworkButton.setText(SpanUtils.setColorSpan(text.indexOf(hint) - 1, hint.length() + 2, text, context.getColor(R.color.m)));
            }

            // Homework type 3 gets its own icon; every other type shares the l drawable.
            holder.homeworkButton.setCompoundDrawablesWithIntrinsicBounds(order.getHomeworktype() == 3 ? R.drawable.n : R.drawable.l,0,0,0);
        }

        // Hidden first so a badge from an earlier setData does not stay visible while the async
        // check for this order is pending.
        holder.rewardContainer.setVisibility(View.GONE);
        loadAssessmentStatus();
        // Every bind starts with the review menu collapsed, matching the up arrow set below.
        holder.reviewMenu.setVisibility(View.GONE);

        // Read and word courses always show the fixed detail label. Otherwise mode 1 shows a plain
        // courseware entry, and modes 2 and 3 show the expandable menu label.
        if (order.isReadCourse() || order.isWordClass()) {
            holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.j, 0,0,0);
            String detail = "课程详情";
            holder.reviewLabel.setText(detail);
        } else {
            if (getLayoutMode() == 1) {
                holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.j, 0,0,0);
                String coursewareText = context.getResources().getString(R.string.f);
                holder.reviewLabel.setText(coursewareText);
            } else {
                holder.reviewLabel.setCompoundDrawablesWithIntrinsicBounds(getArrowDrawable(true), 0,0,0);
                String detail = context.getResources().getString(R.string.s);
                holder.reviewLabel.setText(detail);

                if (getLayoutMode() == 3) {
                    // Mode 3 carries an extra menu entry, so it gets a separate background set,
                    // again chosen by orientation.
                    holder.reviewMenuBackground.setBackgroundResource(isLandscape() ? R.drawable.r : R.drawable.q);
                } else {
                    holder.reviewMenuBackground.setBackgroundResource(isLandscape() ? R.drawable.p : R.drawable.o);
                }

                if (hasTextbook()) {
                    holder.materialButton.setVisibility(View.VISIBLE);
                    holder.materialDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.materialButton.setVisibility(View.GONE);
                    holder.materialDivider.setVisibility(View.GONE);
                }

                // In single-button layouts the playback entry sits inside the menu. Two-button
                // layouts hide it there and rely on secondPlaybackButton.
                if (isSingleButtonLayout()) {
                    holder.playbackButton.setVisibility(View.VISIBLE);
                    holder.playbackDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.playbackButton.setVisibility(View.GONE);
                    holder.playbackDivider.setVisibility(View.GONE);
                }
            }
        }

        // Free trial and assessment labels depend on whether a task route exists, matching
        // onReportClick's task-route path. Test lessons always get the assessment-style label.
        if (order.getOrderType() == OrderType.kFreeTrial) {
            if (!TextUtils.isEmpty(order.getTaskRoute())) {
                holder.reportText.setText(context.getResources().getString(R.string.l));
            } else {
                holder.reportText.setText(context.getResources().getString(R.string.q));
            }
        } else if (order.getOrderType() == OrderType.kAssessment) {
            if (!TextUtils.isEmpty(order.getTaskRoute())) {
                holder.reportText.setText(context.getResources().getString(R.string.o));
            } else {
                holder.reportText.setText(context.getResources().getString(R.string.q));
            }
        } else if (order.getOrderType() == OrderType.kTestLesson) {
            holder.reportText.setText(context.getResources().getString(R.string.o));
        } else {
            holder.reportText.setText(context.getResources().getString(R.string.n));
        }

        // Hides both talk views when the count is zero or less. The text below is still set in
        // that case.
        if (order.getStudentTalkTimes() <= 0) {
            holder.talkTimesLayout.setVisibility(View.GONE);
            holder.talkTimesLabel.setVisibility(View.GONE);
        } else {
            holder.talkTimesLayout.setVisibility(View.VISIBLE);
            holder.talkTimesLabel.setVisibility(View.VISIBLE);
        }

        String talkTimeStr = context.getResources().getString(R.string.E);
        // The size span covers only the unit suffix. Example: 12 talks gives "12" plus the suffix,
        // so the span starts at index 2 and runs the suffix's length.
        String talkTimes = order.getStudentTalkTimes() + talkTimeStr;
        holder.talkTimesText.setText(SpanUtils.setSizeSpan(talkTimes.length() - talkTimeStr.length(),
                talkTimeStr.length(), talkTimes, (int) ResourcesUtils.getDimension(context, R.dimen.A)));

        String durationStr = context.getResources().getString(R.string.F);
        String duration = order.getLessonDuration() + durationStr;
        holder.durationText.setText(SpanUtils.setSizeSpan(duration.length() - durationStr.length(),
                durationStr.length(), duration, (int) ResourcesUtils.getDimension(context, R.dimen.A)));

        // Only the last character is resized. Example: 5 stars gives "A+", with the span on "+".
        // The default "B" has length 1 and stays plain.
        String starGrade = starToGrade(order.getStarCount());
        CharSequence gradeContent;
        if (starGrade.length() > 1) {
            gradeContent = SpanUtils.setSizeSpan(starGrade.length() - 1, 1, starGrade, (int) ResourcesUtils.getDimension(context, R.dimen.A));
        } else {
            gradeContent = starGrade;
        }
        holder.starGradeText.setText(gradeContent);
        // Share text and effects are refreshed only while the flag is true. Otherwise the whole
        // share container is hidden.
        if (shareBtnShown) {
            updateShareDiary(starCountShareStudyDiary, showShareEffect, shareUtil.needShareAssessmentReport());
            holder.shareContainer.setVisibility(View.VISIBLE);
        } else {
            holder.shareContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShareBtn(boolean show) {
        shareBtnShown = show;
    }
}
