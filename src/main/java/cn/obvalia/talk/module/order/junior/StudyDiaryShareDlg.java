/*
 * Shows a lesson-diary share dialog as a view laid over an activity's decor view. It fills in the
 * course picture, both avatars, speaking stats, a grade, up to two knowledge points and the
 * teacher's remark. show() reuses or inflates the view, then binds a LessonRecord and stores the
 * dismiss listener. Inflation sizes the layout, starts the share-button pulse and award fade, asks
 * WeeklyShareOperation for the button label, and creates the presenter. Tapping the share text
 * hands off to the presenter and closes the dialog. A touch outside the card also closes it.
 */
package cn.obvalia.talk.module.order.junior;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ResourceUtil;
import cn.obvalia.talk.AppResource;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.module.homepage.model.ClassShareTips;
import cn.obvalia.talk.module.homepage.operation.WeeklyShareOperation;
import cn.obvalia.talk.module.order.model.studydiary.KnowledgePoint;
import cn.obvalia.talk.module.order.model.studydiary.LessonRecord;
import cn.obvalia.talk.module.order.widgets.JuniorAfterClassRow;
import cn.obvalia.talk.utils.analytics.EventTracker;

import com.obvalia.talk.baseui.dialog.BaseDialogView;
import com.obvalia.talk.baseui.utils.span.SpanUtils;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StudyDiaryShareDlg extends BaseDialogView {

    /**
     * Card whose visible bounds decide, in onTouchEvent, whether a touch counts as outside the
     * dialog.
     */
    private View itemContainer;

    private LinearLayout openMouthContainer;
    private LinearLayout knowledgeContainer;
    private LinearLayout shareAwardContainer;

    private TextView lessonTimeText;
    private CornerImageView coursePicture;
    private ImageView teacherAvatar;
    private ImageView studentAvatar;
    private TextView openMouthTimesText;
    private TextView talkTimeLengthText;
    private TextView starCountText;
    private TextView shareText;
    private TextView shareAwardText;

    private View openMouthDivider;

    private JuniorAfterClassRow teacherRemarkRow;
    private FrameLayout leftAvatarContainer;
    private FrameLayout rightAvatarContainer;

    /**
     * Endless pulse on shareText, started during inflation; dismiss cancels it before the view is
     * removed.
     */
    private AnimatorSet shareAnimator;

    /**
     * Created in initPresenter, given the record in bindRecord, and used for sharing and by the
     * weekly-share callback.
     */
    private StudyDiaryPresenter presenter;
    /**
     * Set by show; dismiss calls it before the view is removed, even when nothing is removed.
     */
    private OnDismissListener dismissListener;
    /**
     * Stays null until bindRecord runs; until then onShareClick ignores taps.
     */
    private LessonRecord lessonRecord;

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Looks up an existing instance by id in the decor view, so repeated calls rebind the same
     * view instead of stacking copies. The analytics event is still tracked on every call.
     */
    public static StudyDiaryShareDlg show(@NonNull Activity activity,
                                          ClassShareTips tips,
                                          @NonNull LessonRecord record,
                                          @NonNull OnDismissListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        StudyDiaryShareDlg dialog = decorView.findViewById(AppResource.id.view_study_diary_share);
        if (null == dialog) {
            // Passing decorView as parent gives the inflated root FrameLayout params, while false
            // lets the next line attach it. The cast only works if the layout's root is this
            // class.
            dialog = (StudyDiaryShareDlg) layoutInflater.inflate(
                    AppResource.layout.junior_dlg_study_diary_share, decorView, false);
            decorView.addView(dialog);
        }

        dialog.bindRecord(record, tips);
        dialog.setOnDismiss(listener);

        EventTracker.track(activity, "Home_Kid_Page", "首页分享弹框弹出");
        return dialog;
    }

    public StudyDiaryShareDlg(Context context) {
        this(context, null);
    }

    public StudyDiaryShareDlg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudyDiaryShareDlg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content setup runs before the presenter is created.
        setupContent();
        initPresenter();
    }

    @Override
    public void getViews() {
        // Binds every child field by id; the setup, binding and touch code all read these fields.
        this.itemContainer = findViewById(AppResource.id.rl_item_container);
        this.lessonTimeText = findViewById(AppResource.id.text_lesson_time);
        this.coursePicture = findViewById(AppResource.id.img_course_picture);
        this.openMouthContainer = findViewById(AppResource.id.ll_open_mouth_container);
        this.openMouthTimesText = findViewById(AppResource.id.text_open_mouth_times);
        this.talkTimeLengthText = findViewById(AppResource.id.text_talk_time_length);
        this.starCountText = findViewById(AppResource.id.text_star_count);
        this.openMouthDivider = findViewById(AppResource.id.view_open_mouth_divider);
        this.knowledgeContainer = findViewById(AppResource.id.ll_knowledge_container);
        this.teacherRemarkRow = findViewById(AppResource.id.row_teacher_remark);

        this.leftAvatarContainer = findViewById(AppResource.id.fl_left_avatar_container);
        this.rightAvatarContainer = findViewById(AppResource.id.fl_right_avatar_container);
        this.teacherAvatar = findViewById(AppResource.id.img_teacher_avatar);
        this.studentAvatar = findViewById(AppResource.id.img_student_avatar);
        this.shareText = findViewById(AppResource.id.text_share);

        this.shareAwardContainer = findViewById(AppResource.id.ll_share_award_container);
        this.shareAwardText = findViewById(AppResource.id.text_share_award);
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    private void setupContent() {
        int corner = (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.space_8);
        coursePicture.setRadius(corner, corner, corner, corner);

        startPulseAnimation();
        adjustLayoutSizes();
        fadeOutShareAward();

        // The label is set asynchronously. An empty shareInfo falls back to a default that depends
        // on presenter.isEvaluation(). With showIcon, a placeholder is replaced by a star-coin
        // image span, and its index and the award flag are passed to the presenter.
        WeeklyShareOperation.Companion.getWeeklyShareInfo(new WeeklyShareOperation.WeeklyShareListener() {
            @Override
            public void onStudyDiaryWeeklyShare(@NotNull String shareInfo, boolean showIcon, int coin, String shareType, String shareData) {
                CharSequence finalInfo = shareInfo;
                if (TextUtils.isEmpty(shareInfo)) {
                    if (presenter.isEvaluation()) {
                        finalInfo = "分享测评报告";
                    } else {
                        finalInfo = "分享成长日记";
                    }
                }
                if (showIcon) {
                    // For example, finalInfo "Share" with coin 5 gives "Share {ICON} +5", so
                    // iconStart is 6 and iconEnd is 12, and those six characters become the coin
                    // image.
                    String info = String.format(Locale.getDefault(), "%s %s +%d", finalInfo, "{ICON}", coin);
                    int iconStart = info.indexOf("{ICON}");
                    int iconEnd = iconStart + "{ICON}".length();
                    shareText.setText(SpanUtils.imageSpan(getContext(), info, iconStart, iconEnd, AppResource.drawable.star_coin_middle));
                    presenter.setIconIndex(iconStart);
                    presenter.setHasAward(showIcon);
                } else {
                    shareText.setText(finalInfo);
                }
            }

            @Override
            public void onStudyDiaryWeeklyShareFailed(@Nullable String info) {
                CharSequence message = "分享成长日记";
                if (presenter.isEvaluation()) {
                    message = "分享测评报告";
                }
                shareText.setText(message);
            }
        });
    }

    private void startPulseAnimation() {
        // Both axes go 1.0 to 1.1 and back over 1.5 seconds, repeating forever with linear timing.
        // Playing them together keeps X and Y scaling in step.
        shareAnimator = new AnimatorSet();

        ArrayList<Animator> animators = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(shareText, "scaleX", 1.0f, 1.1f, 1.0f);
        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animators.add(animator);

        animator = ObjectAnimator.ofFloat(shareText, "scaleY", 1.0f, 1.1f, 1.0f);
        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animators.add(animator);

        shareAnimator.playTogether(animators);
        shareAnimator.start();
    }

    // Scales the picture and avatar frames from a 960x720 design to the screen width.
    private void adjustLayoutSizes() {
        // Width is the screen width less space_60, and height keeps the 4:3 design ratio. For
        // example, a width of 900 gives a height of 900*720/960 = 675.
        int width = LocaleUtil.getScreenWidth(getContext()) - (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.space_60);
        int height = width * 720 / 960;
        ViewGroup.LayoutParams params = coursePicture.getLayoutParams();
        if (null != params) {
            params.width = width;
            params.height = height;
        }

        // Integer division truncates. With width 900 and height 675, the margin is 22, topMargin
        // is 13 and avatarSize is 114.
        int margin = width * 24 / 960;
        int topMargin = height * 14 / 720;
        int avatarSize = width * 122 / 960;
        // The cast assumes the avatar frames sit in a RelativeLayout. Null params leave the frame
        // at its XML size, and the new values take effect at the view's first layout.
        RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) leftAvatarContainer.getLayoutParams();
        if (null != relativeLayoutParams) {
            relativeLayoutParams.topMargin = topMargin;
            relativeLayoutParams.leftMargin = margin;
            relativeLayoutParams.width = avatarSize;
            relativeLayoutParams.height = avatarSize;
        }

        relativeLayoutParams =
                (RelativeLayout.LayoutParams) rightAvatarContainer.getLayoutParams();
        if (null != relativeLayoutParams) {
            relativeLayoutParams.topMargin = topMargin;
            relativeLayoutParams.rightMargin = margin;
            relativeLayoutParams.height = avatarSize;
            relativeLayoutParams.width = avatarSize;
        }
    }

    private void fadeOutShareAward() {
        // The award tip shows for 3 seconds, then its alpha fades to 0 over 1 second. Visibility
        // stays VISIBLE, so it still takes up its space after fading.
        shareAwardContainer.setVisibility(VISIBLE);
        shareAwardContainer.postDelayed(() -> {
            ObjectAnimator animator = ObjectAnimator.ofFloat(shareAwardContainer, "alpha", 1.0f, 0f);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.start();
        }, 3000);
    }

    private void setOnDismiss(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void initPresenter() {
        // The presenter gets a null second argument and the page name used by this dialog's
        // analytics. Its share-dialog flag is turned off.
        presenter = new StudyDiaryPresenter(getContext(), null, "Home_Kid_Page");
        presenter.setShowShareDialog(false);

        shareText.setOnClickListener((View view) -> {
            onShareClick(view);
        });
    }

    final void onShareClick(View view) {
        // Sharing needs a bound record; after the presenter shares, the dialog closes.
        if (lessonRecord != null) {
            presenter.share();
            dismiss();
        }
    }

    private void bindRecord(@NonNull LessonRecord record, ClassShareTips tips) {
        // Sets both the field and the presenter's record first, so later share taps and the
        // weekly-share callback see this record.
        lessonRecord = record;
        presenter.setRecord(record);

        if (tips != null) {
            String strTips = StudyDiaryShareInviteDlg.Companion.buildTipsHtml(tips.getExtrainfo(), tips.getColor(), "#54607E", "#FFA144");
            shareAwardText.setText(Html.fromHtml(strTips));
        }

        // With dayCount 12 the day text is "第12天", and colorSpan tints it from its index in the
        // full title. The local string shadows the lessonRecord field, and a missing student gives
        // an empty name.
        String courseString = "第" + record.getDayCount() + "天";
        String lessonRecord = (null != record.getStudent() ? record.getStudent().getName() : "") + "在星学堂的"+ courseString + "成长日记";
        lessonTimeText.setText(SpanUtils.colorSpan(lessonRecord.indexOf(courseString),
                courseString.length(), lessonRecord, ResourceUtil.getColor(getContext(), AppResource.color.main_yellow)));

        AppInstance.getImageLoader().loadImage(record.getPictureUrl(), coursePicture);

        if (null != record.getTeacher()) {
            AppInstance.getImageLoader().loadAvatar(record.getTeacher().getAvatarUrl(), teacherAvatar, AppResource.drawable.default_avatar);
        }

        if (null != record.getStudent()) {
            AppInstance.getImageLoader().loadAvatar(record.getStudent().getAvatarUrl(), studentAvatar, AppResource.drawable.default_avatar);
        }

        // A count of zero or less hides both the count block and its divider. The text below is
        // still set.
        if (record.getOpenMouthTimes() <= 0) {
            openMouthContainer.setVisibility(GONE);
            openMouthDivider.setVisibility(GONE);
        } else {
            openMouthContainer.setVisibility(VISIBLE);
            openMouthDivider.setVisibility(VISIBLE);
        }

        // sizeSpan resizes the unit suffix to text_size_13. For 7 the text is "7次", start 1,
        // length 1; for talk minutes the two-character "分钟" is resized the same way.
        CharSequence text = record.getOpenMouthTimes() + "次";
        openMouthTimesText.setText(SpanUtils.sizeSpan(text.length() - 1, 1, text,
                (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.text_size_13)));

        text = record.getTalkMinutes() + "分钟";
        talkTimeLengthText.setText(SpanUtils.sizeSpan(text.length() - 2, 2, text,
                (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.text_size_13)));

        text = getGradeLetter(record.getStarLevel());
        // Only two-character grades get a smaller last character, so "A+" shrinks the "+", while
        // "A" and "B" stay as they are.
        starCountText.setText(text.length() > 1
                ? SpanUtils.sizeSpan(text.length() - 1, 1, text, (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.text_size_13)) : text);

        // Clears rows from an earlier bind, since show() may rebind a reused view.
        knowledgeContainer.removeAllViews();
        if (record.getKnowledgePoints().isEmpty()) {
            knowledgeContainer.setVisibility(GONE);
        } else {
            knowledgeContainer.setVisibility(VISIBLE);
        }
        // Show at most two knowledge points.
        int j = 0;
        for (KnowledgePoint grade : record.getKnowledgePoints()) {
            if (j >= 2) {
                break;
            }

            // Each row has space_15 margins on the left, top and right and none at the bottom. The
            // true flag is passed through as for the teacher remark row.
            JuniorAfterClassRow classRow = new JuniorAfterClassRow(getContext());
            int margin = (int) ResourceUtil.getDimension(getContext(), AppResource.dimen.space_15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, 0);
            classRow.setLayoutParams(params);
            classRow.setData(grade.getTitle(), grade.getContent(), true);
            knowledgeContainer.addView(classRow);
            j++;
        }

        // An empty or null remark hides the row; otherwise it shows under a fixed title.
        if (TextUtils.isEmpty(record.getTeacherRemark())) {
            teacherRemarkRow.setVisibility(GONE);
        } else {
            teacherRemarkRow.setVisibility(VISIBLE);
            teacherRemarkRow.setData("老师评语", record.getTeacherRemark(), true);
        }
    }

    /**
     * Maps 2 to B+, 3 to A-, 4 to A and 5 to A+. Every other value, such as 0, 1 or 6, falls to
     * "B".
     */
    private String getGradeLetter(int grade) {
        String letter;
        switch (grade) {
            case 2:
                letter = "B+";
                break;
            case 3:
                letter = "A-";
                break;
            case 4:
                letter = "A";
                break;
            case 5:
                letter = "A+";
                break;
            default:
                letter = "B";
        }

        return letter;
    }

    public void dismiss() {
        // The listener fires on every call. A second call after removal has no parent, so it only
        // notifies the listener again.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        // The view is removed only while it is visible and still attached, and the pulse is
        // cancelled just before removal.
        if (getVisibility() == VISIBLE) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (null != viewGroup) {
                if (null != shareAnimator) {
                    shareAnimator.cancel();
                }
                viewGroup.removeView(this);
            }
        }
    }

    // A touch outside the content card closes the dialog.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked against the card's global visible rect, using the event's
        // raw coordinates. Returning true consumes every touch, so views underneath get none while
        // the dialog is shown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            itemContainer.getGlobalVisibleRect(frame);
            if (!frame.contains(x, y)) {
                EventTracker.track(getContext(), "Home_Kid_Page", "首页分享弹框关闭");
                dismiss();
            }
        }

        return true;
    }
}
