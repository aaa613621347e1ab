/*
 * Shows an in-window overlay inviting a parent to share a lesson's study diary, either as a web
 * page or as an image generated on request. On inflation it reads an online flag that picks the
 * share mode, builds the ShareDialog, starts a looping pulse on the share button, sizes the
 * picture and avatars to the screen, fades the award banner, and fetches the weekly share text. A
 * click on the share button, once lessonInfo is set and WeChatHelper reports the app installed,
 * either shares the page directly or asks OrderOperation for an image through ShareImageCallback,
 * then closes the overlay. When a share reports success, it is reported to the server, a
 * kShareStar event is posted, and tracking events are logged. A touch outside the card also closes
 * it; closeDialog stops the animation and detaches the view.
 */
package cn.obvalia.talk.module.order.parent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.homepage.operation.StudyDiaryOperation;
import cn.obvalia.talk.module.order.ShareStarEvent;
import cn.obvalia.talk.module.order.model.entity.CourseType;
import cn.obvalia.talk.module.order.model.entity.LessonInfo;
import cn.obvalia.talk.module.order.operation.OrderOperation;
import cn.obvalia.talk.module.order.widgets.JuniorAfterClassRow;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.utils.share.WeChatHelper;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import core.app.talk.DimenRes;
import core.app.talk.DrawableRes2;
import core.app.talk.IdRes;
import core.app.talk.StringRes;
import core.app.talk.stat.event.EventTracker;
import core.base.ResourceUtils;
import core.base.config.OnlineConfig;
import core.base.web.WebViewUtils;

import kit.common.biz.base.share.ShareDialog;
import kit.common.biz.base.url.UrlConfig;
import kit.common.route.RouteManager;
import kit.common.share.ShareChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StudyDiaryShareDlg extends BaseDialog implements WebViewUtils.WebShareCallback {

    private LessonInfo lessonInfo;
    private View itemContainer;
    private TextView lessonTimeText;
    private CornerImageView coursePicture;
    private LinearLayout openMouthContainer;
    private TextView openMouthTimesText;
    private TextView talkTimeText;
    private TextView starCountText;
    private View openMouthDivider;
    private LinearLayout knowledgeContainer;
    private JuniorAfterClassRow teacherRemarkRow;
    private FrameLayout rightAvatarContainer;
    private FrameLayout leftAvatarContainer;
    private ImageView teacherAvatar;
    private ImageView studentAvatar;
    private TextView shareText;
    private LinearLayout shareAwardContainer;
    private TextView shareAwardText;

    private DismissListener dismissListener;
    /**
     * Read once in onFinishInflate from OnlineConfig; it sets the ShareDialog type, the click
     * path, and the tracking label in onShareReturn.
     */
    private boolean shareAsWebPage;
    ShareDialog shareHelper;
    /**
     * The path is the image cache directory string with the current millisecond time and ".jpg"
     * appended.
     */
    File shareImageFile;

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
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
        // The order is required: shareAsWebPage must be known before initShareContent builds
        // shareHelper, and bindShareClick sets a callback on that helper.
        shareAsWebPage = OnlineConfig.getBoolean("kids_record_share_viedeo_img");
        initShareContent();
        bindShareClick();
    }

    @Override
    public void onShareClick(ShareChannel shareChannel) {


    }

    @Override
    public void onShareReturn(boolean success, ShareChannel shareChannel) {
        // Only a successful share reaches here; a failed share or any other outcome does nothing.
        if (success) {
            // The kShareStar event is posted from the report callback whatever retCode is
            // returned.
            OrderOperation.Companion.reportShare(lessonInfo.getLessonId(), retCode -> {
                j.a.a.c.b().i(new EventMessage(ShareStarEvent.kShareStar));
            });
            EventTracker.onEvent(getContext(), "Home_Kid_Page", "首页分享课后成功");
            if (shareAsWebPage) {
                EventTracker.onEvent(getContext(), "After_Class", "成长日记视频分享_H5");
            } else {
                EventTracker.onEvent(getContext(), "After_Class", "成长日记视频分享_图片");
            }
            if (shareCount == 0) {
                EventTracker.onEvent(getContext(), "After_Class", "");
            } else {
                EventTracker.onEvent(getContext(), "After_Class", String.format(Locale.getDefault(), "", shareCount));
            }
        }
    }

    // Sizes the picture and avatars from a 960x720 design
    private void adjustLayout() {
        // "padding" is really the picture width: screen width minus space_60. On a 1080 px screen
        // where space_60 is 180 px, width is 900 and height is 900 * 720 / 960 = 675.
        int padding = AndroidVersion.getScreenWidth(getContext()) - (int) ResourceUtils.getDimension(getContext(), DimenRes.space_60);
        int height = padding * 720 / 960;

        ViewGroup.LayoutParams params = coursePicture.getLayoutParams();
        if (null != params) {
            params.width = padding;
            params.height = height;
        }

        // Each value scales the 960x720 design by integer math, multiplying before dividing to
        // keep precision: at width 900, height 675, the left inset is 22, the top inset is 13 and
        // the avatar side is 114 (114.375 truncated).
        int paddingLeftOfAvatar = padding * 24 / 960;
        int paddingTopOfAvatar = height * 14 / 720;
        int avatarWidth = padding * 122 / 960;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftAvatarContainer.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.topMargin = paddingTopOfAvatar;
            layoutParams.leftMargin = paddingLeftOfAvatar;
            layoutParams.width = avatarWidth;
            layoutParams.height = avatarWidth;
        }

        // The right avatar mirrors the left, so the same inset goes to rightMargin; both casts
        // assume RelativeLayout parents.
        layoutParams = (RelativeLayout.LayoutParams) rightAvatarContainer.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.topMargin = paddingTopOfAvatar;
            layoutParams.rightMargin = paddingLeftOfAvatar;
            layoutParams.height = avatarWidth;
            layoutParams.width = avatarWidth;
        }
    }

    private void startPulseAnimation() {
        // Kept in a field so closeDialog can cancel it; both scale animators repeat forever and
        // would otherwise go on after the view is removed.
        pulseAnimator = new AnimatorSet();
        ArrayList<Animator> list = new ArrayList<>();

        ObjectAnimator pulseAnimatorX = ObjectAnimator.ofFloat(shareText,
                "scaleX", 1.0f, 1.1f, 1.0f);
        // X and Y share the 1.5 s duration and linear curve, so the button grows to 110% and back
        // as one even pulse.
        pulseAnimatorX.setDuration(1500);
        pulseAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimatorX.setInterpolator(new LinearInterpolator());
        list.add(pulseAnimatorX);

        ObjectAnimator pulseAnimatorY = ObjectAnimator.ofFloat(shareText,
                "scaleY", 1.0f, 1.1f, 1.0f);
        pulseAnimatorY.setDuration(1500);
        pulseAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimatorY.setInterpolator(new LinearInterpolator());
        list.add(pulseAnimatorY);

        pulseAnimator.playTogether(list);
        pulseAnimator.start();
    }

    private void fadeOutAward() {
        shareAwardContainer.setVisibility(VISIBLE);
        // The banner is shown at once, held for 3 s, then faded to alpha 0 over 1 s; its
        // visibility stays VISIBLE afterwards.
        shareAwardContainer.postDelayed(() -> {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(shareAwardContainer,
                    "alpha", 1.0f, 0.0f);
            fadeOut.setDuration(1000);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.setRepeatCount(0);
            fadeOut.start();
        }, 3000);
    }

    private void initShareContent() {
        if (shareAsWebPage) {
            // The context is cast to Activity, so this overlay must be inflated with an Activity
            // context or a ClassCastException is thrown.
            shareHelper = new ShareDialog((Activity) getContext(), ShareDialog.ShareType.kWebPage);
        } else {
            shareHelper = new ShareDialog((Activity) getContext(), ShareDialog.ShareType.kImage);
        }
        shareImageFile = new File(AppInstances.getPathManager().getImageCacheDir() + System.currentTimeMillis() + ".jpg");

        int padding = (int) ResourceUtils.getDimension(getContext(), DimenRes.space_8);
        coursePicture.setCornerRadius(padding, padding, padding, padding);
        startPulseAnimation();
        adjustLayout();
        fadeOutAward();
        // The reply is asynchronous; shareText holds its layout text until one of the two
        // callbacks sets it.
        StudyDiaryOperation.Companion.getWeeklyShare(new StudyDiaryOperation.WeeklyShareListener() {
            @Override
            public void onStudyDiaryWeeklyShare(@NotNull String json, boolean showCoinsHint, int coinsCount, String canShare, String shared) {
                if (TextUtils.isEmpty(json)) {
                    json = isAssessmentShared() ? "" : "";
                }

                if (showCoinsHint) {
                    String format = String.format(Locale.getDefault(),
                            "", json, "{ICON}", coinsCount);
                    // The image span covers exactly the "{ICON}" marker, from its index to index
                    // plus 6, and swaps it for the star_coin_middle drawable.
                    int start = format.indexOf("{ICON}");
                    shareText.setText(SpanStyler.getImageSpan(
                            getContext(),
                            format,
                            start,
                            start + "{ICON}".length(),
                            DrawableRes2.star_coin_middle
                    ));
                } else {
                    shareText.setText(json);
                }
            }

            @Override
            public void onStudyDiaryWeeklyShareFailed(@Nullable String log) {
                // On failure the text is chosen by isAssessmentShared, as it is for an empty
                // reply.
                String json = isAssessmentShared() ? "" : "分享成长日记";
                shareText.setText(json);
            }
        });

    }

    private boolean isAssessmentShared() {
        // True only for an assessment lesson whose route is non-empty and routable; it chooses
        // share type 1 over 0 for the image request and picks the button text.
        return null != lessonInfo && lessonInfo.getCourseType() == CourseType.kAssessment
                && !TextUtils.isEmpty(lessonInfo.getRoute()) && RouteManager.getInstance().canRoute(lessonInfo.getRoute());
    }

    private void bindShareClick() {
        shareHelper.setShareCallback(this);
        shareText.setOnClickListener(v -> {
            // Clicks do nothing until lessonInfo is set.
            if (null == lessonInfo) {
                return;
            }
            if (WeChatHelper.isInstalled(getContext())) {
                if (shareAsWebPage) {
                    // A null member yields an empty name; the share URL is the UrlConfig format
                    // filled with member id then lesson id.
                    String memberName = (null == lessonInfo.getMember()) ? "" : lessonInfo.getMember().getNickname();
                    shareHelper.setShareContent("", String.format(Locale.getDefault(),
                                    "%s宝贝在星星乐园的第%d天，跟我一起加入吧",
                                    memberName,
                                    lessonInfo.getStudyDays()),
                            String.format(Locale.getDefault(),
                                    UrlConfig.kShareAfterClassVideo.getFormat(),
                                    lessonInfo.getMemberId(),
                                    lessonInfo.getLessonId()
                            ), null, null, false);
                    // The web-page mode always shares to the WeiXin circle channel, with no
                    // channel choice shown.
                    shareHelper.shareTo(ShareChannel.kWeiXinCircle);

                } else {
                    if (getContext() instanceof Activity) {
                        // The loading dialog is shown only for an Activity context;
                        // ShareImageCallback receives the image result and holds this view.
                        LoadingDialogUtil.show((Activity) getContext());
                    }
                    final int shareType = isAssessmentShared() ? 1 : 0;
                    OrderOperation.Companion.requestShareImage(shareType,
                            lessonInfo.getCourseId(),
                            lessonInfo.getLessonId(), lessonInfo.getMemberId(), new ShareImageCallback(this));
                }

                // The overlay closes as soon as either share starts, while an image request may
                // still be pending.
                closeDialog();

            } else {
                // Without WeChat installed, the overlay stays open and only a tracking event and a
                // toast appear.
                EventTracker.onEvent(getContext(), "After_Class", lessonInfo.getCourseType() == CourseType.kFreeTrial
                        ? "" : "");
                ToastUtil.show(StringRes.no_weixin_available_share);
            }
        });
    }

    int shareCount = 0;
    private AnimatorSet pulseAnimator;

    private void setOnDismiss(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void closeDialog() {
        // The dismiss listener is called first, even when the view is hidden or detached;
        // cancelling the pulse and removing the view happen only when it is visible and has a
        // parent.
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
        if (getVisibility() == View.VISIBLE) {
            ViewGroup parent = (ViewGroup) getParent();
            if (null != parent) {
                if (null != pulseAnimator) {
                    pulseAnimator.cancel();
                }
                parent.removeView(this);
            }
        }
    }

    @Override
    public void getViews() {
        itemContainer = this.findViewById(IdRes.rl_item_container);
        lessonTimeText = (TextView) findViewById(IdRes.text_lesson_time);
        coursePicture = (CornerImageView) findViewById(IdRes.img_course_picture);
        openMouthContainer = (LinearLayout) findViewById(IdRes.ll_open_mouth_container);
        openMouthTimesText = (TextView) findViewById(IdRes.text_open_mouth_times);
        talkTimeText = (TextView) findViewById(IdRes.text_talk_time_length);
        starCountText = (TextView) findViewById(IdRes.text_star_count);
        openMouthDivider = this.findViewById(IdRes.view_open_mouth_divider);
        knowledgeContainer = (LinearLayout) findViewById(IdRes.ll_knowledge_container);
        teacherRemarkRow = (JuniorAfterClassRow) findViewById(IdRes.row_teacher_remark);
        leftAvatarContainer = (FrameLayout) findViewById(IdRes.fl_left_avatar_container);
        rightAvatarContainer = (FrameLayout) findViewById(IdRes.fl_right_avatar_container);
        teacherAvatar = (ImageView) findViewById(IdRes.img_teacher_avatar);
        studentAvatar = (ImageView) findViewById(IdRes.img_student_avatar);
        shareText = (TextView) findViewById(IdRes.text_share);
        shareAwardContainer = (LinearLayout) findViewById(IdRes.ll_share_award_container);
        shareAwardText = (TextView) findViewById(IdRes.text_share_award);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogRect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            itemContainer.getGlobalVisibleRect(dialogRect);
            // A DOWN outside itemContainer's on-screen rect logs a tracking event and closes;
            // returning true consumes every touch so views beneath get none.
            if (!dialogRect.contains(x, y)) {
                EventTracker.onEvent(getContext(), "Home_Kid_Page", "");
                closeDialog();
            }
        }
        return true;
    }

}
