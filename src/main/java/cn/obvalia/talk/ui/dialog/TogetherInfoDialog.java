/*
 * Shows a member's profile card as an overlay view attached under the activity's rootView
 * container. showDialog hides any earlier card found by its id, then builds and shows a new one;
 * the constructor stores the member, the shared time and the follow flag, fills the views and
 * wires the close and follow clicks. The follow flag is first written into the app-wide
 * FollowManager, and from then on the button and its clicks read follow state from the manager,
 * not from the field. Tapping follow asks the manager to flip the state and, on success, records
 * the new state and redraws the button.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.model.Member;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.ActivityUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.follow.FollowManager;
import cn.obvalia.talk.ui.utils.EventTracker;

/**
 * 成员信息弹框
 */

public class TogetherInfoDialog extends FrameLayout implements View.OnClickListener {

    private ViewGroup rootView;
    private View frame;
    private ImageView closeButton;
    private ImageView avatarView;
    private TextView togetherTimeView;
    private TextView englishNameView;
    private TextView userNameView;
    private TextView accountTypeView;
    private TextView followView;
    /**
     * Follow store keyed by member id; bindData, refreshFollowState and onClick all read or write
     * it.
     */
    private FollowManager followManager;
    private Member member;
    /**
     * Zero hides the time line; any other value is formatted into the course time string.
     */
    private int togetherTime;
    /**
     * Caller's initial state, read once in bindData to seed the manager.
     */
    private boolean follow;

    /**
     * Inflates nothing and sets no fields; only the Activity constructor prepares the views the
     * other methods use.
     */
    public TogetherInfoDialog(Context context) {
        super(context);
    }

    public TogetherInfoDialog(Activity activity,
                              Member member,
                              int togetherTime,
                              boolean follow) {
        super(activity);
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_together_info_dlg, this);
        setId(AppResources.Id.view_together_info_dlg);
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // These fields are set before bindData because it reads member, togetherTime and follow.
        this.followManager = AppContext.getFollowManager();
        this.member = member;
        this.togetherTime = togetherTime;
        this.follow = follow;
        rootView = findRootView(activity);
        frame = findViewById(AppResources.Id.alertDlgFrame);
        closeButton = (ImageView) findViewById(AppResources.Id.imvClose);
        avatarView = (ImageView) findViewById(AppResources.Id.imvAvatar);
        togetherTimeView = (TextView) findViewById(AppResources.Id.tvTogetherTime);
        englishNameView = (TextView) findViewById(AppResources.Id.tvEnglishName);
        userNameView = (TextView) findViewById(AppResources.Id.tvUserName);
        accountTypeView = (TextView) findViewById(AppResources.Id.tvAccountType);
        followView = (TextView) findViewById(AppResources.Id.tvFollow);
        // Views are filled once here; only the follow button is redrawn later.
        bindData();
        bindClicks();
    }

    /**
     * 显示弹框
     *
     * @param activity 当前容器Activity
     * @return 新建的弹框，找不到根布局时返回null
     */
    public static TogetherInfoDialog showDialog(
            final Activity activity,
            Member member,
            int togetherTime,
            boolean follow) {
        TogetherInfoDialog dialog = null;
        Activity hostActivity = ActivityUtil.resolveActivity(activity);
        if (ActivityUtil.getRootView(hostActivity) == null) {
            // With no root container nothing is built and null is returned.
            Logger.error("getRootView failed: " + hostActivity.getLocalClassName());
        } else {
            // An earlier card is detached first so the new card replaces it.
            TogetherInfoDialog alertDialog = findDialog(hostActivity);
            if (alertDialog != null) {
                alertDialog.hide();
            }

            dialog = new TogetherInfoDialog(hostActivity,
                    member,
                    togetherTime,
                    follow);
            dialog.show();
        }
        return dialog;
    }

    private static TogetherInfoDialog findDialog(Activity activity) {
        ViewGroup rootView = findRootView(ActivityUtil.resolveActivity(activity));
        // Null when there is no rootView container or no view with this card's id in it.
        return rootView == null ? null
                : (TogetherInfoDialog) rootView
                .findViewById(AppResources.Id.view_together_info_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    private void bindClicks() {
        closeButton.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    /**
     * Overwrites the manager's record for this member with the caller's flag, so the card shows
     * the caller's state over whatever the manager held.
     */
    private void bindData() {
        if (follow) {
            followManager.markFollowed(member.getId());
        } else {
            followManager.markUnfollowed(member.getId());
        }

        AppContext.getImageLoader().displayImage(member.getAvatarUrl(),
                avatarView,
                AppResources.MipmapRes.default_avatar);

        // 类型2为老师
        if (member.isType(2)) {
            // Teachers get the teacher badge and only their plain nickname, with the English name
            // hidden.
            accountTypeView.setBackgroundResource(AppResources.DrawableRes.member_type_teacher);
            accountTypeView.setText(getContext().getString(AppResources.StringRes.teacher));
            englishNameView.setVisibility(View.GONE);
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText(member.getNickname());
        } else {
            // Others get the classmate badge, a labelled nickname such as the label, a colon and
            // the nickname, and the English name only when it is not empty.
            accountTypeView.setBackgroundResource(AppResources.DrawableRes.member_type_student);
            accountTypeView.setText(getContext().getString(AppResources.StringRes.classmate));
            userNameView.setVisibility(VISIBLE);
            userNameView.setText(getContext().getString(AppResources.StringRes.account_info_nickname) + ":" + member.getNickname());
            if (!TextUtils.isEmpty(member.getEnglishName())) {
                englishNameView.setVisibility(VISIBLE);
                englishNameView.setText(member.getEnglishName());
            } else {
                englishNameView.setVisibility(GONE);
            }
        }

        // Zero means there is no time to show; otherwise the number fills the string's format
        // argument.
        if (togetherTime == 0) {
            togetherTimeView.setVisibility(View.GONE);
        } else {
            togetherTimeView.setVisibility(View.VISIBLE);
            togetherTimeView.setText(getContext().getString(AppResources.StringRes.course_class_together_time, togetherTime));
        }

        // Draws the follow button from the state seeded at the top of this method.
        refreshFollowState();
    }

    /**
     * A followed member gets the unfollow-style background with the already-followed text;
     * otherwise the follow background with the favourite text.
     */
    private void refreshFollowState() {
        if (followManager.isFollowed(member.getId())) {
            followView.setBackgroundResource(AppResources.DrawableRes.servicer_profile_unfollow);
            followView.setText(getContext().getString(AppResources.StringRes.already_followed));
        } else {
            followView.setBackgroundResource(AppResources.DrawableRes.servicer_profile_follow);
            followView.setText(getContext().getString(AppResources.StringRes.favourite));
        }
    }

    public void show() {
        // The visibility check keeps the view from being added to the container twice.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            rootView.addView(this);
        }
    }

    public void hide() {
        // A second call does nothing once the view is GONE and detached.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            rootView.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the frame only hides the card, since there is no listener to tell;
        // returning true consumes every event so views under the overlay get no touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                hide();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppResources.Id.tvFollow == id) {
            // State is captured before the request so the callback knows which way it flipped; it
            // is final so the anonymous callback can read it.
            final boolean isFollowed = followManager.isFollowed(member.getId());
            // Only follow taps are tracked, split by teacher or student; unfollow taps are not.
            if (!isFollowed) {
                if (member.isType(2)) {
                    EventTracker.onEvent(getContext(), "Mini_Classroom", "关注老师点击");
                } else {
                    EventTracker.onEvent(getContext(), "Mini_Classroom", "关注学生点击");
                }
            }
            followManager.setFollow(!isFollowed,
                    member.getId(),
                    new FollowManager.FollowCallback() {
                        @Override
                        public void onSuccess(long userId, boolean succ) {
                            // The manager is updated from the captured state, then the button
                            // redrawn: a captured false leads to markFollowed and the
                            // already-followed text.
                            if (isFollowed) {
                                followManager.markUnfollowed(member.getId());
                            } else {
                                followManager.markFollowed(member.getId());
                            }
                            refreshFollowState();
                        }

                        @Override
                        public void onFailure(long userId, boolean succ, String error) {
                            // On failure the stored state is left alone and only the error is
                            // toasted, so the button keeps its look.
                            ToastUtil.show(error);
                        }
                    });
        } else if (AppResources.Id.imvClose == id) {
            hide();
        }
    }
}
