/*
 * Builds and fills the header view of a user's profile page: account id, introduction text with an
 * expand and collapse toggle, photo grid, voice introduction, labels, courses, badges and owned
 * groups. The constructor inflates the layout, starts the course, group and photo queries for the
 * user and wires the click handlers; bindUserInfo then copies the user's fields into the views.
 * Query callbacks fill the group and photo sections later, when their results arrive. The
 * introduction toggle relies on shared state: showTextPreview sets expanded, a pre-draw listener
 * measures both text views and sets overflowing, and the tap handlers switch between the two
 * views.
 */
package com.rendavel.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.adapter.ProfilePagePhotoAdapter;
import com.rendavel.profile.databinding.ViewHeaderCustomerProfileBinding;
import com.rendavel.profile.domain.UserInfo;
import com.rendavel.profile.operation.BadgeOperation;
import com.rendavel.profile.operation.UserOperation;
import com.rendavel.profile.photo.ServicerPhotoActivity;
import com.rendavel.profile.photo.ServicerPhotoBigPictureActivity;
import com.rendavel.profile.photo.modle.PhotoList;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.course.Channel;
import com.rendavel.chat.group.model.OwnedGroupsQueryList;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.BadgeService;
import com.obvalia.talk.baseservice.service.CourseService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

import kotlin.Unit;

public class CustomerProfileDetailHeaderHolder {
    private final Context context;
    private final Activity activity;

    /**
     * Query lists and adapters are created by loadQueries, so they stay null until a non-null user
     * has been given.
     */
    private QueryList courseQueryList;
    private BaseListAdapter courseAdapter;
    private OwnedGroupsQueryList groupQueryList;
    private PhotoList photoList;
    /**
     * Last photo count shown in the title; it is passed as the total when the big-picture viewer
     * opens.
     */
    private int photoCount = 0;
    private final ViewHeaderCustomerProfileBinding binding;
    /**
     * Posts the delayed intro taps from bindUserInfo on the looper of the thread that built this
     * holder.
     */
    private final Handler handler = new Handler();
    private UserInfo userInfo;
    /**
     * Set by showTextPreview so that the next pre-draw pass measures the intro; cleared when the
     * user expands the text.
     */
    private boolean expanded;
    /**
     * True when the full intro is taller than the collapsed one, that is, when tapping the
     * collapsed text should expand it.
     */
    private boolean overflowing;

    public CustomerProfileDetailHeaderHolder(Activity activity, UserInfo userInfo) {
        this.context = activity;
        this.activity = activity;
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.view_header_customer_profile, null, false);
        // Stores the holder as the root view's tag, so code that only has the view can reach this
        // holder.
        binding.getRoot().setTag(this);
        this.userInfo = userInfo;
        loadQueries(userInfo);
        bindListeners();
    }

    /**
     * Does nothing for a null user; bindUserInfo calls it again once a user arrives, so the
     * queries start exactly once per holder.
     */
    private void loadQueries(UserInfo userInfo) {
        if (userInfo != null) {
            CourseService courseService = getCourseService();
            if (null != courseService) {
                courseQueryList = courseService.createCourseQuery(userInfo.id(), 2);
                courseAdapter = courseService.createCourseAdapter(context, courseQueryList, Channel.kCourseList, true);
                courseAdapter.setUMAnalytics("my_course_buy", "点击课程");
                binding.courseList.setAdapter(courseAdapter);
                courseQueryList.refresh();
            }

            groupQueryList = new OwnedGroupsQueryList(userInfo.id());
            // Asks for at most two groups, which matches the two group slots that bindGroups
            // fills.
            groupQueryList.setLimit(2);
            groupQueryList.registerOnQueryFinishListener((success, needRetry, errorMessage) -> {
                onGroupQueryFinish(success, needRetry, errorMessage);
            });
            groupQueryList.refresh();

            binding.gvPhotos.setNumColumns(4);
            photoList = new PhotoList(new MemberInfo(userInfo), false);
            // Asks for four photos, matching the four grid columns set just above, so the preview
            // is a single row.
            photoList.setLimit(4);
            photoList.registerOnQueryFinishListener((success, needRetry, errorMessage) -> {
                // The callback holds the user given here, so photo counts come from that object
                // even after bindUserInfo replaces the field.
                onPhotoQueryFinish(userInfo, success, needRetry, errorMessage);
            });
            photoList.refresh();

        }
    }

    private CourseService getCourseService() {
        return (CourseService) ARouter.getInstance().build("/course/service/course").navigation();
    }

    public void bindUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Queries load only on the first non-null user; a holder built with a user does not reload
        // when it is rebound.
        if (this.userInfo == null) {
            loadQueries(userInfo);
        }

        this.userInfo = userInfo;

        binding.tvAccountId.setText(context.getString(R.string.profile_account_id, userInfo.getAccountId()));
        // Puts the same text into both intro views and sets expanded, so the next pre-draw pass
        // decides whether the toggle is needed.
        showTextPreview(userInfo.getIntroduction(context));

        updatePhotoCount(userInfo.getPhotoCount());

        if (TextUtils.isEmpty(userInfo.getAudioUrl())) {
            binding.voicePlayer.setVisibility(View.GONE);
        } else {
            binding.voicePlayer.setVisibility(View.VISIBLE);
            binding.voicePlayer.setPlayTimes(userInfo.getPlayCount());
            binding.voicePlayer.setAudio(userInfo.getAudioUrl(), userInfo.getAudioDuration());

            // The listener closes over this call's user, whose avatar is shown in the playback
            // notification.
            binding.voicePlayer.setOnVoicePlayerActionListener((vpti, action) -> {
                onVoicePlayerAction(userInfo, vpti, action);
            });
        }

        bindLabels();

        // With no course section, the padding replaces the gap it would leave, and after 50 ms a
        // tap on the collapsed intro expands it, but only if the pre-draw pass has marked it as
        // overflowing by then.
        if (BaseApp.isStandardRelease() || this.userInfo.getCurriculumBuy() == 0) {
            binding.courseSection.setVisibility(View.GONE);
            binding.contentContainer.setPadding(0, 0, 0, AndroidPlatformUtil.dpToPx(15, context));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.tvIntroCollapsed.performClick();
                }
            }, 50);
        } else {
            // If the full intro is still showing (no pre-draw pass yet), a tap after 50 ms
            // switches it to the collapsed view with the toggle.
            if (binding.tvIntroFull.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvIntroFull.performClick();
                    }
                }, 50);
            }

            binding.courseSection.setVisibility(View.VISIBLE);
            binding.contentContainer.setPadding(0, 0, 0, 0);
            // The "more courses" entry and the count title appear only above two courses; for
            // example 5 gives the title followed by "(5)".
            if (this.userInfo.getCurriculumBuy() <= 2) {
                binding.viewMoreCourses.setVisibility(View.GONE);
            } else {
                binding.viewMoreCourses.setVisibility(View.VISIBLE);
                binding.tvCourseTitle.setText(context.getString(R.string.profile_courses_title) + "(" + this.userInfo.getCurriculumBuy() + ")");
            }
        }

        ArrayList<Badge> badges = userInfo.getBadges();
        if (badges.size() > 0) {
            binding.badgeSection.setVisibility(View.VISIBLE);
            binding.badgeContainer.removeAllViews();
            // At most five badges are drawn, each one fifth of the screen wide; the "view all"
            // link appears only when there are more.
            for (int i = 0; i < badges.size() && i < 5; i++) {
                View badgeView = createBadgeView(badges.get(i));
                binding.badgeContainer.addView(badgeView);
            }

            if (badges.size() > 5) {
                binding.viewAllBadges.setVisibility(View.VISIBLE);
            } else {
                binding.viewAllBadges.setVisibility(View.GONE);
            }

            // The title counts badge units, not badge kinds: badges with counts 1 and 3 give
            // "(4)".
            int totalBadgeCount = 0;
            for (Badge b : badges) {
                totalBadgeCount += b.getCount();
            }

            binding.tvBadgeTitle.setText(context.getString(R.string.profile_badges_title) + "(" + totalBadgeCount + ")");
        } else {
            binding.badgeSection.setVisibility(View.GONE);
        }
    }

    private View createBadgeView(final Badge badge) {
        View badgeView = LayoutInflater.from(context).inflate(R.layout.view_profile_badge_item, null);
        FrameLayout root = badgeView.findViewById(R.id.badgeRoot);
        TextView count = badgeView.findViewById(R.id.tvCount);
        ImageView avatar = badgeView.findViewById(R.id.imgBadge);
        root.setLayoutParams(new LinearLayout.LayoutParams(AndroidPlatformUtil.getScreenWidth(context) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The count badge is hidden for 0 or 1 and reads, for example, "x3" for a count of 3.
        if (badge.getCount() < 2) {
            count.setVisibility(View.GONE);
        } else {
            count.setText("x" + badge.getCount());
        }

        ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getIconUrl(), avatar);

        root.setContentDescription(badge.getTitle());
        root.setOnClickListener(v -> {
            onBadgeClick(badge, v);
        });
        return badgeView;
    }

    private void onBadgeClick(Badge badge, View v) {
        UMAnalyticsHelper.onEvent(context, "customer_profile", "点击徽章");
        // Without a routed badge service the click only records the analytics event.
        BadgeService badgeService = (BadgeService) ARouter.getInstance().build("/common_badge/service").navigation();
        if (badgeService == null) {
            return;
        }
        badgeService.showBadgeDetailDialog((Activity) context, userInfo, badge, () -> shareBadge(badge));
    }

    /**
     * Declared to return Unit so it fits the callback passed to the badge dialog; the value
     * returned is null. The progress indicator is dismissed on both success and failure, and
     * failures show the returned message as a toast.
     */
    private Unit shareBadge(Badge badge) {

        XCProgressHUD.show(activity);
        BadgeOperation.loadBadgeShareImage(activity, String.valueOf(badge.getId()), new BadgeOperation.OnGetBadgeShareImage() {
            @Override
            public void onGetBadgeShareImage(String s, String s1, PictureMessageContent pictureMessageContent) {
                XCProgressHUD.dismiss(activity);
            }

            @Override
            public void onGetBadgeShareImageFailed(String extraMessage) {
                XCProgressHUD.dismiss(activity);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(extraMessage);
            }
        });
        return null;
    }

    private void onGroupQueryFinish(boolean success, boolean needRetry, String errorMessage) {
        // The section is hidden whenever no groups were loaded, whatever the query outcome, so
        // bindGroups always has at least one item.
        if (groupQueryList.itemCount() == 0) {
            binding.groupSection.setVisibility(View.GONE);
            return;
        }
        binding.groupSection.setVisibility(View.VISIBLE);
        bindGroups();
    }

    private void onMorePhotosClick(UserInfo userInfo, View v) {
        UMAnalyticsHelper.onEvent(context, "customer_profile", "点击相册-更多");
        ServicerPhotoActivity.launch(activity, new MemberInfo(userInfo), userInfo.getPhotoCount());
    }

    private void onPhotoClick(int position) {
        // photoCount gives the big-picture viewer the whole album size, not just the four
        // previewed photos.
        ServicerPhotoBigPictureActivity.launch(context, userInfo, position, photoCount, false);
    }

    private void onPhotoQueryFinish(UserInfo userInfo, boolean success, boolean needRetry, String errorMessage) {
        // The count comes from the user object, not from the query, so the title shows the album
        // total while the grid shows at most four.
        updatePhotoCount(userInfo.getPhotoCount());
        if (photoList.hasMore()) {
            getRootView().findViewById(R.id.viewMorePhotos).setVisibility(View.VISIBLE);
            getRootView().findViewById(R.id.viewMorePhotos).setOnClickListener((v) -> {
                onMorePhotosClick(userInfo, v);
            });
        } else {
            getRootView().findViewById(R.id.viewMorePhotos).setVisibility(View.GONE);
        }
        getRootView().findViewById(R.id.photoSection).setVisibility(photoList.itemCount() == 0 ? View.GONE : View.VISIBLE);
        // A new adapter is built on every query finish, so the grid always reflects the current
        // list contents.
        ProfilePagePhotoAdapter adapter = new ProfilePagePhotoAdapter(photoList, "customer_profile", 4);
        adapter.setOnPhotoClickListener((position) -> {
            onPhotoClick(position);
        });
        binding.gvPhotos.setAdapter(adapter);
    }

    private void onLabelsClick(View v) {
        bindLabels();
    }

    private void onVoicePlayerAction(UserInfo userInfo, VoicePlayerTagInterface vpti, VoicePlayerAction action) {
        if (action == VoicePlayerAction.kStart) {
            // Each start of playback reports a play for the bound user; on success
            // onPlayTimesResponse bumps the local count shown in the player.
            UserOperation.reportVoicePlay(context, this.userInfo.id(), (task) -> {
                onPlayTimesResponse(task);
            });
            VoiceNotifyViewController.getInstance().showNotification(context.getString(R.string.profile_voice_intro), userInfo.getAvatarUrl(), binding.voicePlayer.getUriTag());
        } else if (action == VoicePlayerAction.kPause) {
            VoiceNotifyViewController.getInstance().showNotification(context.getString(R.string.profile_voice_intro), userInfo.getAvatarUrl(), binding.voicePlayer.getUriTag());
        } else if (action == VoicePlayerAction.kContinue) {
            VoiceNotifyViewController.getInstance().showNotification(context.getString(R.string.profile_voice_intro), userInfo.getAvatarUrl(), binding.voicePlayer.getUriTag());
        } else if (action == VoicePlayerAction.kStop) {
            VoiceNotifyViewController.getInstance().clearNotification();
        }
    }

    private void onPlayTimesResponse(HttpTask task) {
        if (task.result.success) {
            // The displayed count comes from the user object's own increment, so it stays in step
            // with what a later rebind would show.
            binding.voicePlayer.setPlayTimes(userInfo.incrementPlayCount());
        }
    }

    private void onCreateGroupClick(View v) {
        ARouter.getInstance()
                .build("/message/activity/create/group")
                .withLong("owner_id", userInfo.id())
                .navigation();
    }

    private void onFirstGroupClick(Group group, View v) {
        openGroup(group);
    }

    private void onSecondGroupClick(Group group, View v) {
        openGroup(group);
    }

    private void onThirdGroupClick(Group group, View v) {
        openGroup(group);
    }

    // Shows the "show all" toggle only when the full text is taller than the collapsed one
    private boolean onPreDraw() {
        if (expanded) {
            int smallHeight = binding.tvIntroFull.getMeasuredHeight();
            int bigHeight = binding.tvIntroCollapsed.getMeasuredHeight();

            binding.tvIntroFull.setVisibility(View.GONE);
            binding.tvIntroCollapsed.setVisibility(View.VISIBLE);

            if (smallHeight > bigHeight) {
                binding.tvShowAll.setVisibility(View.VISIBLE);
                binding.tvShowAll.setText(context.getString(R.string.profile_show_all));
                overflowing = true;
            } else {
                binding.tvShowAll.setVisibility(View.GONE);
                overflowing = false;
            }
        }
        return true;
    }

    private void onExpandClick(View v) {
        // Clearing expanded stops the pre-draw pass from switching straight back to the collapsed
        // view.
        expanded = false;
        binding.tvIntroFull.setVisibility(View.VISIBLE);
        binding.tvIntroCollapsed.setVisibility(View.GONE);
        binding.tvShowAll.setVisibility(View.GONE);
    }

    private void onCollapseClick(View v) {
        // Taps on the collapsed text expand it only when the text overflows; short introductions
        // stay as they are.
        if (overflowing) {
            expanded = false;
            binding.tvIntroCollapsed.setVisibility(View.GONE);
            binding.tvIntroFull.setVisibility(View.VISIBLE);
            binding.tvShowAll.setVisibility(View.GONE);
        }
    }

    private void onShowFullClick(View view) {
        // Returns to the collapsed view with the toggle, without setting expanded, so the pre-draw
        // pass leaves this state alone.
        binding.tvIntroCollapsed.setVisibility(View.VISIBLE);
        binding.tvIntroFull.setVisibility(View.GONE);
        binding.tvShowAll.setVisibility(View.VISIBLE);
        binding.tvShowAll.setText(context.getString(R.string.profile_show_all));
    }

    private void onBuyCourseClick(View v) {
        if (userInfo != null) {
            CourseService courseService = getCourseService();
            if (null != courseService) {
                courseService.openMemberCourses(context, userInfo, userInfo.getCurriculumBuy());
            }
        }
    }

    private void onAllBadgesClick(View v) {
        ARouter.getInstance().build("/common_badge/other/badgelist")
                .withSerializable("badges", userInfo.getBadges())
                .withSerializable("user", userInfo)
                .navigation();

        UMAnalyticsHelper.onEvent(context, "customer_profile", "点击“全部徽章”");
    }

    private void onCopyClick(View v) {
        ClipboardUtil.copyTextWithToast(context, userInfo.getAccountId(), false);
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.copy_success);
    }

    private void bindLabels() {
        // Empty or missing labels hide the whole label row.
        if (userInfo.getLabels() == null || userInfo.getLabels().isEmpty()) {
            binding.labelLayout.setVisibility(View.GONE);
            return;
        }
        binding.labelLayout.setVisibility(View.VISIBLE);
        // Clears earlier label views so that rebinding does not duplicate them.
        binding.labelLayout.reset();

        ArrayList<UserLabel> userLabels = userInfo.getLabels();
        for (UserLabel label : userLabels) {
            binding.labelLayout.addView(createLabelView(label.getName()));
        }

        // When the layout reports labels it cannot fit, an extra label view serves as its
        // load-more marker.
        if (binding.labelLayout.hasMore()) {
            binding.labelLayout.setLoadMoreView(createLabelView("  \u2219 \u2219 \u2219  "));
        }
        // Tapping the row simply rebuilds the labels from the bound user.
        binding.labelLayout.setOnClickListener((v) -> onLabelsClick(v));
    }

    private void openGroup(Group g) {
        // Group owners open the group chat by its dialog id; everyone else goes to the screen for
        // applying to join.
        if (g.isOwner()) {
            Param param = new Param();
            param.put("dialog_id", g.getDialogId());
            RouterConstants.INSTANCE.openUrl(null, "/im/chat/group/:dialog_id", param);
        } else {
            ARouter.getInstance()
                    .build("/message/activity/group/apply")
                    .withLong("dialog_id", g.getDialogId())
                    .navigation();
        }
    }

    private void bindGroups() {
        View firstItem = getRootView().findViewById(R.id.groupItemFirst);
        View secondItem = getRootView().findViewById(R.id.groupItemSecond);

        ImageView firstIcon = firstItem.findViewById(R.id.imgAvatar);
        TextView firstName = firstItem.findViewById(R.id.tvName);
        TextView firstCount = firstItem.findViewById(R.id.tvCount);
        firstItem.setVisibility(View.VISIBLE);
        // The "more" entry shows only when the query reports more groups than the two loaded, and
        // it opens group creation with this user as owner.
        getRootView().findViewById(R.id.viewMoreGroups).setVisibility(groupQueryList.hasMore() ? View.VISIBLE : View.GONE);
        getRootView().findViewById(R.id.viewMoreGroups).setOnClickListener(v -> {
            onCreateGroupClick(v);
        });

        // With one group only the first slot is filled; otherwise both are, since the query is
        // limited to two.
        if (groupQueryList.itemCount() == 1) {
            secondItem.setVisibility(View.GONE);
            Group g = groupQueryList.itemAt(0);
            if (g != null) {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(g.getAvatar(), firstIcon, R.drawable.default_group_avatar);
                firstName.setText(g.getName());
                // Member counts get the Chinese unit when the device language is Chinese and an
                // English word otherwise, for example 3 gives " (3members)" and 1 gives "
                // (1member)".
                firstCount.setText(" (" + g.getMemberCount() + (AndroidPlatformUtil.isChineseLanguage() ? "人" : g.getMemberCount() > 1 ? "members" : "member") + ")");
                firstItem.setOnClickListener(v -> {
                    onFirstGroupClick(g, v);
                });
            }

        } else {
            secondItem.setVisibility(View.VISIBLE);
            ImageView secondIcon = secondItem.findViewById(R.id.imgAvatar);
            TextView secondName = secondItem.findViewById(R.id.tvName);
            TextView secondCount = secondItem.findViewById(R.id.tvCount);

            Group g = groupQueryList.itemAt(0);
            if (g != null) {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(g.getAvatar(), firstIcon, R.drawable.default_group_avatar);
                firstName.setText(g.getName());
                firstCount.setText(" (" + g.getMemberCount() + (AndroidPlatformUtil.isChineseLanguage() ? "人" : g.getMemberCount() > 1 ? "members" : "member") + ")");
                // Each listener routes its own group to openGroup, so tapping a slot opens the
                // group shown in it.
                firstItem.setOnClickListener(v -> {
                    onSecondGroupClick(g, v);
                });
            }
            Group secondGroup = groupQueryList.itemAt(1);
            if (secondGroup != null) {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(secondGroup.getAvatar(), secondIcon, R.drawable.default_group_avatar);
                secondName.setText(secondGroup.getName());
                secondCount.setText(" (" + secondGroup.getMemberCount() + (AndroidPlatformUtil.isChineseLanguage() ? "人" : secondGroup.getMemberCount() > 1 ? "members" : "member") + ")");
                secondItem.setOnClickListener(v -> {
                    onThirdGroupClick(secondGroup, v);
                });
            }

        }
    }

    private void bindListeners() {
        binding.introContainer.getViewTreeObserver().addOnPreDrawListener(() -> onPreDraw());

        binding.tvShowAll.setOnClickListener(v -> {
            onExpandClick(v);
        });

        binding.tvIntroCollapsed.setOnClickListener(v -> {
            onCollapseClick(v);
        });

        binding.tvIntroFull.setOnClickListener(v -> {
            onShowFullClick(v);
        });

        binding.viewCourseEntry.setOnClickListener(v -> {
            onBuyCourseClick(v);
        });

        binding.viewAllBadges.setOnClickListener(v -> {
            onAllBadgesClick(v);
        });

        binding.tvAccountId.setOnClickListener(v -> {
            onCopyClick(v);
        });
    }

    private void updatePhotoCount(int count) {
        this.photoCount = count;
        // Counts over 99 are capped in the title: 150 shows "99+", 7 shows "7".
        String countStr = count > 99 ? "99+" : count + "";
        ((TextView) getRootView().findViewById(R.id.tvPhotoTitle)).setText(context.getString(R.string.profile_photos_title, countStr));
    }

    private void showTextPreview(String text) {
        expanded = true;
        binding.tvIntroCollapsed.setVisibility(View.VISIBLE);
        binding.tvIntroFull.setVisibility(View.VISIBLE);
        binding.tvIntroFull.setText(text);
        binding.tvIntroCollapsed.setText(text);
    }

    public View getRootView() {
        return binding.getRoot();
    }

    public void setGroupSectionVisible(boolean groupSectionVisible) {
        // Shows or hides the moment section; the fragment passes whether its moment list has any
        // items.
        getRootView().findViewById(R.id.momentSection).setVisibility(groupSectionVisible ? View.VISIBLE : View.GONE);
    }

    public TextView createLabelView(String label) {
        TextView labelTips = new TextView(context);
        // Each label is 30 dp tall with 8 dp top and right margins and 11 dp side padding, so
        // labels wrap in rows with even gaps.
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AndroidPlatformUtil.dpToPx(30, context)
        );
        params.setMargins(0, AndroidPlatformUtil.dpToPx(8, context), AndroidPlatformUtil.dpToPx(8, context), 0);
        labelTips.setLayoutParams(params);
        labelTips.getPaint().setTextSize(ResourcesUtils.getDimension(context, R.dimen.user_label_text_size));
        labelTips.setTextColor(context.getResources().getColor(R.color.user_label_text));
        labelTips.setBackgroundResource(R.drawable.bg_user_label);
        labelTips.setPadding(AndroidPlatformUtil.dpToPx(11, context), 0, AndroidPlatformUtil.dpToPx(11, context), 0);
        labelTips.setGravity(Gravity.CENTER);
        labelTips.setText(label);
        return labelTips;
    }
}
