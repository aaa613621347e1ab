/*
 * Shows a profile card for another classroom member: avatar, role badge, names, time spent
 * together and a follow toggle. The card is added as a full-screen overlay to the root activity's
 * rootView container. showTogetherInfo dismisses any earlier card found by id, then builds and
 * shows a fresh one. On construction, the passed follow state is written into the shared follow
 * manager, and from then on the button is drawn only from the manager. A follow tap sends the
 * opposite of the manager's current state through setFollow, and the local record is updated only
 * on success.
 */
package cn.obvalia.talk.module.classroom.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.Logger;
import com.obvalia.utils.toast.ToastUtil;

import account.user.info.MemberInfo;
import account.user.relation.follow.manager.RatingManager;

import core.base.page.CoursewareLoader;
import core.talk.app.R;
import core.talk.app.module.stat.EventTracker;

import org.jetbrains.annotations.Nullable;

public class TogetherInfoDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView avatarView;
    private TextView followButton;
    private TextView togetherTimeView;
    private TextView englishNameView;
    private TextView userNameView;
    private TextView accountTypeView;

    /**
     * Read only once, in bindInfo, to seed the follow manager.
     */
    private boolean isFollowing;
    /**
     * A value of zero hides the together-time line.
     */
    private int togetherTime;
    private RatingManager followManager;
    /**
     * Found once at construction from the activity passed in; show and dismiss add and remove the
     * card here.
     */
    private ViewGroup rootContainer;
    private MemberInfo member;
    private View dialogFrame;

    /**
     * Starts GONE with the id that findDialog looks for, so show will add it. bindInfo runs after
     * all views are found because it writes to them.
     */
    public TogetherInfoDialog(Activity activity, MemberInfo member, int studyTime, boolean isFollowing) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_together_info_dlg, this);
        setId(R.id.view_together_info_dlg);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.followManager = AppInstances.getFollowManager();
        this.member = member;
        this.togetherTime = studyTime;
        this.isFollowing = isFollowing;
        this.rootContainer = findRootView(activity);
        this.dialogFrame = findViewById(R.id.alertDlgFrame);

        closeButton = findViewById(R.id.imvClose);
        avatarView = findViewById(R.id.imvAvatar);
        togetherTimeView = findViewById(R.id.tvTogetherTime);
        englishNameView = findViewById(R.id.tvEnglishName);
        userNameView = findViewById(R.id.tvUserName);
        accountTypeView = findViewById(R.id.tvAccountType);
        followButton = findViewById(R.id.tvFollow);
        bindInfo();
        bindListeners();
    }

    /**
     * Returns null when the root activity has no rootView; otherwise returns the existing card, if
     * there is one.
     */
    private static TogetherInfoDialog findDialog(Activity activity) {
        View rootView = findRootView(CoursewareLoader.getRootActivity(activity));
        if (null == rootView) {
            return null;
        }
        return (TogetherInfoDialog) rootView.findViewById(R.id.view_together_info_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return activity.findViewById(R.id.rootView);
    }

    @Override
    public void getViews() {

    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    /**
     * Seeds the follow manager first, so updateFollowButton, which reads only the manager, shows
     * the state passed in.
     */
    private void bindInfo() {
        if (isFollowing) {
            followManager.addFollowing(member.getId());
        } else {
            followManager.removeFollowing(member.getId());
        }

        AppInstances.getImageLoader().loadImage(member.getAvatarUrl(), avatarView, R.mipmap.default_avatar);

        // Role 2 gets the teacher badge and a bare nickname with no English name. Every other
        // member is shown as a classmate with a labelled nickname and, when it is not empty, an
        // English name.
        if (member.hasRole(2)) {
            accountTypeView.setBackgroundResource(R.drawable.member_type_teacher);
            accountTypeView.setText(getContext().getString(R.string.teacher));
            englishNameView.setVisibility(GONE);
            userNameView.setVisibility(VISIBLE);
            userNameView.setText(member.getNickname());
        } else {//学生
            accountTypeView.setBackgroundResource(R.drawable.member_type_student);
            accountTypeView.setText(getContext().getString(R.string.classmate));
            userNameView.setVisibility(VISIBLE);
            userNameView.setText(getContext().getString(R.string.account_info_nickname) + ":" + member.getNickname());
            if (!TextUtils.isEmpty(member.getEnglishName())) {
                englishNameView.setVisibility(VISIBLE);
                englishNameView.setText(member.getEnglishName());
            } else {
                englishNameView.setVisibility(GONE);
            }
        }

        // A together time of 0 hides the line. Any other value, including a negative one, is
        // formatted into the string resource.
        if (togetherTime == 0) {
            togetherTimeView.setVisibility(GONE);
        } else {
            togetherTimeView.setVisibility(VISIBLE);
            togetherTimeView.setText(getContext().getString(R.string.course_class_together_time, togetherTime));
        }
        updateFollowButton();
    }

    /**
     * The button's style and text follow the manager's current record for this member.
     */
    private void updateFollowButton() {
        if (followManager.isFollowing(member.getId())) {
            followButton.setBackgroundResource(R.drawable.servicer_profile_unfollow);
            followButton.setText(getContext().getString(R.string.already_followed));
        } else {
            followButton.setBackgroundResource(R.drawable.servicer_profile_follow);
            followButton.setText(getContext().getString(R.string.favourite));
        }
    }

    /**
     * Returns null without showing anything when the root activity has no root view. The card is
     * always built on the root activity.
     */
    public static TogetherInfoDialog showTogetherInfo(Activity activity, MemberInfo member, int studyTime,
                                                      boolean isFollowing) {
        Activity rootActivity = CoursewareLoader.getRootActivity(activity);
        if (CoursewareLoader.getRootView(rootActivity) == null) {
            Logger.error("getRootView failed: " + rootActivity.getLocalClassName());
            return null;
        }

        TogetherInfoDialog infoView = findDialog(rootActivity);
        if (infoView != null) {
            infoView.dismiss();
        }

        infoView = new TogetherInfoDialog(rootActivity, member, studyTime, isFollowing);
        infoView.show();
        return infoView;
    }

    /**
     * Guarded by visibility, so a second dismiss, such as a close tap after an outside tap, does
     * nothing.
     */
    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            rootContainer.removeView(this);
        }
    }

    /**
     * Only a GONE card is added, which stops the same view from being added to the container
     * twice.
     */
    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            rootContainer.addView(this);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (R.id.tvFollow == id) {
            // Captured before the request is sent. The callback uses this value, not isFollow, to
            // decide which way to update the manager.
            final boolean following = followManager.isFollowing(member.getId());
            // Analytics fires only for follow attempts, with separate labels for teachers and
            // students; unfollowing is not tracked.
            if (!following) {
                if (member.hasRole(2)) {
                    EventTracker.track(getContext(), "Mini_Classroom", "关注老师点击");
                } else {
                    EventTracker.track(getContext(), "Mini_Classroom", "关注学生点击");
                }
            }

            // Requests the opposite state. Nothing changes locally until onSuccess runs.
            followManager.setFollow(!following, member.getId(), new RatingManager.FollowCallback() {
                @Override
                public void onSuccess(long userid, boolean isFollow) {
                    if (following) {
                        followManager.removeFollowing(member.getId());
                    } else {
                        followManager.addFollowing(member.getId());
                    }
                    updateFollowButton();
                }

                @Override
                public void onFailure(long userid, boolean isFollow, String tips) {
                    ToastUtil.show(tips);
                }
            });
        } else if (R.id.imvClose == id) {
            dismiss();
        }
    }

    /**
     * Consumes every touch, so the content behind the overlay never receives it. Only an
     * ACTION_DOWN outside the card's visible rect closes the card.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);

            // a touch outside the dialog frame closes the dialog
            if (!rect.contains(x, y)) {
                dismiss();
            }
        }

        return true;
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }
}
