/*
 * Renders one user's profile from a UserInfo: the introduction text, a photo count, a voice
 * player, a badge row, up to two owned groups and a photo grid. initViews caches the activity,
 * reads the user from the "data" argument and calls bindUserInfo. The first accepted bind creates
 * a group query and a photo query. Each query's finish callback fills its own section and then
 * calls updateEmptyState. That method chooses the empty-state views from the visibility of p, t
 * and o and from the text of m. userInfo, photoCount and the two query lists are shared across
 * these methods, and clicks leave the page through ARouter routes.
 */
package cn.obvalia.moments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsFragmentCustomerProfileBinding;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.group.model.OwnedGroupsQueryList;
import com.rendavel.profile.adapter.ProfilePagePhotoAdapter;
import com.rendavel.profile.domain.UserInfo;
import com.rendavel.profile.photo.modle.PhotoList;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.service.BadgeService;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerActionListener;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are reached through dataBindingView, which is bound to the layout that getLayoutResId
 * returns.
 */
public class CustomerProfileFragment extends BaseFragment<MomentsFragmentCustomerProfileBinding> {

    /**
     * Null until the first accepted bind, and that null is what causes the query lists to be
     * built. After that it holds the latest user passed in.
     */
    private UserInfo userInfo;
    /**
     * Set in initViews. showBadgeDetail opens its dialog only when this is non-null.
     */
    private Activity activity;
    private PhotoList photoList;
    private OwnedGroupsQueryList groupList;
    /**
     * Last value passed to setPhotoCount. openPhotoPreview sends it as "count".
     */
    private int photoCount = 0;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment. It runs
     * the delayed click in bindUserInfo.
     */
    private final Handler handler = new Handler();

    /**
     * Returns the binding root, so findViewById can reach ids that the binding exposes as no
     * field.
     */
    public View getRootView2() {
        return dataBindingView.getRoot();
    }

    /**
     * Returns early when userInfo is null or there is no activity. The query lists are built only
     * on the first accepted call, so later calls reuse lists tied to the first user's id() and
     * MemberInfo.
     */
    public void bindUserInfo(UserInfo userInfo) {
        // Both a user and an activity are needed, because later steps resolve strings and sizes
        // through getMActivity().
        if (userInfo == null || getMActivity() == null) {
            return;
        }

        if (this.userInfo == null) {
            groupList = new OwnedGroupsQueryList(userInfo.id());
            // A limit of 2 matches the two rows, N1 and O1, that updateGroupsSection fills.
            groupList.setLimit(2);
            groupList.registerOnQueryFinishListener(((isCache, hasMore, errorMessage) -> onGroupListLoaded(isCache, hasMore, errorMessage)));
            groupList.refresh();

            // Four columns, matching the photo limit of 4 below.
            dataBindingView.c.setNumColumns(4);

            photoList = new PhotoList(new MemberInfo(userInfo), false);
            photoList.setLimit(4);
            // The lambda captures this call's userInfo parameter. onPhotoListLoaded and
            // openPhotoAlbum therefore always see the first bound user.
            photoList.registerOnQueryFinishListener((isCache, hasMore, errorMessage) -> onPhotoListLoaded(userInfo, isCache, hasMore, errorMessage));
        }

        this.userInfo = userInfo;
        // Photos refresh on every accepted bind. Groups refresh only on the first bind.
        photoList.refresh();

        dataBindingView.m.setText(userInfo.getIntroduction(getMActivity()));
        // The count is shown at once from getPhotoCount() and set again when the photo query finishes.
        setPhotoCount(userInfo.getPhotoCount());

        // The voice player is hidden when getAudioUrl() is null or empty.
        if (TextUtils.isEmpty(userInfo.getAudioUrl())) {
            dataBindingView.v
                    .setVisibility(View.GONE);
        } else {
            dataBindingView.v
                    .setVisibility(View.VISIBLE);
            dataBindingView.v
                    .setPlayTimes(userInfo.getPlayCount());
            dataBindingView.v
                    .setAudio(userInfo.getAudioUrl(), userInfo.getAudioDuration());
            dataBindingView.v
                    .setOnVoicePlayerActionListener(new VoicePlayerActionListener() {
                        // The play count on the current this.userInfo goes up only when the record
                        // request reports success.
                        private void onRecordPlayed(final HttpTask task) {
                            if (task.result.success) {
                                dataBindingView.v
                                        .setPlayTimes(CustomerProfileFragment.this.userInfo.incrementPlayCount());
                            }
                        }

                        @Override
                        public void onAction(VoicePlayerTagInterface vp, final VoicePlayerAction action) {
                            // kStart sends a play record with the owner id and shows the
                            // notification. kPause and kContinue only show the notification again,
                            // and kStop clears it.
                            if (action == VoicePlayerAction.kStart) {
                                JSONObject jsonParam = new JSONObject();
                                try {
                                    jsonParam.put("owner", CustomerProfileFragment.this.userInfo.id());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The request's lifecycle owner comes from getActivity(), which
                                // ties the request to the hosting activity.
                                new HttpTaskBuilder("/account/play/record")
                                        .setLifecycleOwner(HttpTaskBuilder.Companion.getLifecycleOwner(getActivity())).setParams(jsonParam)
                                        .setListener(task -> onRecordPlayed(task))
                                        .execute();
                                VoiceNotifyViewController.getInstance().showNotification(getMActivity().getString(R.string.t0),
                                        userInfo.getAvatarUrl(),
                                        dataBindingView.v.getUriTag());
                            } else if (action == VoicePlayerAction.kPause) {
                                VoiceNotifyViewController.getInstance().showNotification(getMActivity().getString(R.string.t0),
                                        userInfo.getAvatarUrl(),
                                        dataBindingView.v.getUriTag());
                            } else if (action == VoicePlayerAction.kContinue) {
                                VoiceNotifyViewController.getInstance().showNotification(getMActivity().getString(R.string.t0),
                                        userInfo.getAvatarUrl(),
                                        dataBindingView.v.getUriTag());
                            } else if (action == VoicePlayerAction.kStop) {
                                VoiceNotifyViewController.getInstance().clearNotification();
                            }
                        }
                    });
        }

        // When BaseApp.isStandardRelease() is false and getCurriculumBuy() is nonzero, there is no bottom padding. Otherwise the
        // click on m is posted rather than called directly, so it runs after this method returns
        // and any click listener set below is in place.
        if (!BaseApp.isStandardRelease() && 0 != userInfo.getCurriculumBuy()) {
            dataBindingView.s.setPadding(0, 0, 0, 0);
        } else {
            dataBindingView.s.setPadding(0, 0, 0, AndroidPlatformUtil.dpToPx(15.0f, getMActivity()));
            // The click on m runs 50 ms later on the handler's looper, not inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataBindingView.m.performClick();
                }
            }, 50);
        }

        ArrayList<Badge> badges = userInfo.getBadges();
        // Badges show only when the list is non-empty and AppInstanceHelper.getInstance().isProfileBadgeHidden() is false.
        if (badges.size() > 0 && !AppInstanceHelper.getInstance().isProfileBadgeHidden()) {
            dataBindingView.o.setVisibility(View.VISIBLE);
            dataBindingView.b.removeAllViews();
            // At most five badges are drawn. With 7 badges, cells 0 to 4 are added and g becomes
            // visible; g opens the full list through openBadgeList.
            for (int i = 0; i < badges.size() && i < 5; i++) {
                View badgeView = createBadgeView(badges.get(i));
                dataBindingView.b.addView(badgeView);
            }
            if (badges.size() > 5) {
                dataBindingView.g.setVisibility(View.VISIBLE);
            } else {
                dataBindingView.g.setVisibility(View.GONE);
            }
            // The total sums getCount() over every badge, not just the five drawn. Counts 3, 1 and 2 give
            // "(6)".
            int totalBadgeCount = 0;
            for (Badge badge : badges) {
                totalBadgeCount += badge.getCount();
            }
            // The label is string e followed by the total in parentheses.
            dataBindingView.f.setText(getMActivity().getString(R.string.e) + "(" + totalBadgeCount + ")");
        } else {
            dataBindingView.o.setVisibility(View.GONE);
        }

        updateEmptyState();

        // Measured heights are 0 when no layout pass has run yet. A zero height for n takes the
        // branch below that hides j.
        int snMaxLinesHeight = dataBindingView.n.getMeasuredHeight();
        int signHeight = dataBindingView.m.getMeasuredHeight();

        // The expand toggle is shown only when the signature is at least as tall as the reference view
        if (snMaxLinesHeight == 0 || signHeight < snMaxLinesHeight) {
            dataBindingView.j.setVisibility(View.GONE);
        } else {
            dataBindingView.j.setVisibility(View.VISIBLE);
            dataBindingView.n.setVisibility(View.GONE);
            dataBindingView.j.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding lifts the line cap, sets the text again and hides j. The click
                    // listener on m collapses back to 4 lines only while j is GONE.
                    dataBindingView.m.setMaxLines(Integer.MAX_VALUE);
                    dataBindingView.m.setText(userInfo.getIntroduction(getMActivity()));
                    dataBindingView.j.setVisibility(View.GONE);
                }
            });
            dataBindingView.m.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataBindingView.j.getVisibility() == View.GONE) {
                        dataBindingView.m.setMaxLines(4);
                        dataBindingView.m.setText(userInfo.getIntroduction(getMActivity()));
                        dataBindingView.j.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // n is hidden whenever it produced a nonzero height, whichever branch ran above.
        if (snMaxLinesHeight != 0) {
            dataBindingView.n.setVisibility(View.GONE);
        }
    }

    /**
     * Each badge cell is a fifth of AndroidPlatformUtil.getScreenWidth() wide, so five cells fill a row.
     */
    private View createBadgeView(Badge badge) {
        LayoutInflater inflater = LayoutInflater.from(getMActivity());
        View view = inflater.inflate(R.layout.x, null);
        FrameLayout layout = view.findViewById(R.id.I);
        TextView ms2 = view.findViewById(R.id.C0);
        ImageView badgeIcon = view.findViewById(R.id.Y);
        layout.setLayoutParams(new LinearLayout.LayoutParams(AndroidPlatformUtil.getScreenWidth(getMActivity()) / 5, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The count label appears only from 2 upward. A getCount() of 3 shows "x3".
        if (badge.getCount() < 2) {
            ms2.setVisibility(View.GONE);
        } else {
            ms2.setText("x" + badge.getCount());
        }

        ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getIconUrl(), badgeIcon);

        // The badge title becomes the cell's content description. A click opens the badge detail.
        layout.setContentDescription(badge.getTitle());
        layout.setOnClickListener(v -> showBadgeDetail(badge, v));
        return view;
    }

    private void onGroupListLoaded(boolean isCache, boolean hasMore, String ablumUrl) {
        // The callback can arrive after the activity is gone or finishing, and in that case
        // nothing is touched.
        if (getMActivity() == null || getMActivity().isFinishing()) {
            return;
        }
        // With zero groups, section p is hidden, the empty state is rechecked and no rows are
        // filled.
        if (groupList.itemCount() == 0) {
            dataBindingView.p.setVisibility(View.GONE);
            updateEmptyState();
            return;
        }
        dataBindingView.p.setVisibility(View.VISIBLE);
        updateGroupsSection();
        updateEmptyState();
    }

    private void onPhotoListLoaded(UserInfo userInfo, boolean isCache,
                                   boolean hasMore, String ablumUrl) {
        // The isDestroy() guard keeps a late query result from touching views after teardown.
        if (getMActivity() == null || isDestroy()) {
            return;
        }
        // The count is read again from the captured user and replaces the value shown during
        // binding.
        setPhotoCount(userInfo.getPhotoCount());

        // b1 is shown only while the query reports more photos than the loaded page. Its click
        // opens the album.
        if (photoList.hasMore()) {
            getRootView2().findViewById(R.id.b1).setVisibility(View.VISIBLE);
            getRootView2().findViewById(R.id.b1).setOnClickListener(v -> openPhotoAlbum(userInfo, v));
        } else {
            getRootView2().findViewById(R.id.b1).setVisibility(View.GONE);
        }
        dataBindingView.t.setVisibility(
                photoList.itemCount() == 0 ? View.GONE : View.VISIBLE);
        // Each finish sets a new adapter over the same photoList, with the arguments
        // "customer_profile" and 4. A photo click passes its index to openPhotoPreview.
        ProfilePagePhotoAdapter photoGridAdapter = new ProfilePagePhotoAdapter(
                photoList, "customer_profile", 4);
        photoGridAdapter.setOnPhotoClickListener(index -> openPhotoPreview(index));
        dataBindingView.c.setAdapter(photoGridAdapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // d is shown only when p, t and o are all GONE and m's text equals string q. This method
        // hides e in some cases but never makes it visible.
        if (dataBindingView.p.getVisibility() == View.GONE
                && dataBindingView.t.getVisibility() == View.GONE
                && dataBindingView.o.getVisibility() == View.GONE
                && dataBindingView.m.getText().toString().equals(getMActivity().getString(R.string.q))) {
            dataBindingView.d.setVisibility(View.VISIBLE);
            dataBindingView.e.setVisibility(View.GONE);
        } else {
            dataBindingView.d.setVisibility(View.GONE);
            // e is hidden only when there is no audio URL and m still shows string q.
            if (TextUtils.isEmpty(userInfo.getAudioUrl()) && dataBindingView.m.getText().toString().equals(getMActivity().getString(R.string.q))) {
                dataBindingView.e.setVisibility(View.GONE);
            }
        }
    }

    private void updateGroupsSection() {
        View nu = dataBindingView.getRoot().findViewById(R.id.N1);
        View secondItem = getRootView2().findViewById(R.id.O1);

        ImageView itemIcon = nu.findViewById(R.id.X);
        TextView tvItemName = nu.findViewById(R.id.X0);
        TextView tvMemberCount = nu.findViewById(R.id.C0);

        nu.setVisibility(View.VISIBLE);
        // N0 is shown while the group query has more results, and its click starts group creation.
        getRootView2().findViewById(R.id.N0).setVisibility(groupList.hasMore() ?
                View.VISIBLE : View.GONE);
        getRootView2().findViewById(R.id.N0).setOnClickListener(v -> createGroup(v));

        // A single group hides row O1 and fills row N1. bindGroupView then adds the click routing.
        if (groupList.itemCount() == 1) {
            secondItem.setVisibility(View.GONE);
            Group group = groupList.itemAt(0);
            if (group == null) {
                return;
            }

            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(group.getAvatar(),
                    itemIcon, R.drawable.d);
            tvItemName.setText(group.getName());
            // The label has no space before the word. 3 members gives " (3members)" and 1 gives "
            // (1member)". With isChineseLanguage() true, a fixed suffix replaces the word.
            tvMemberCount.setText(" (" + group.getMemberCount() +
                    (AndroidPlatformUtil.isChineseLanguage() ? "\u4eba" :
                            (group.getMemberCount() > 1 ? "members" : "member")) + ")");

            bindGroupView(nu, itemIcon, tvItemName, tvMemberCount, group);
        } else {
            // The else branch shows O1 and binds the first two items. A null item leaves its row
            // with whatever content it already had.
            secondItem.setVisibility(View.VISIBLE);
            ImageView itemIcon2 = secondItem.findViewById(R.id.X);
            TextView tvItemName2 = secondItem.findViewById(R.id.X0);
            TextView tvMemberCount2 = secondItem.findViewById(R.id.C0);

            Group group = groupList.itemAt(0);
            if (group != null) {
                bindGroupView(nu, itemIcon, tvItemName, tvMemberCount, group);
            }
            Group secondGroup = groupList.itemAt(1);
            if (secondGroup != null) {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(secondGroup.getAvatar(),
                        itemIcon2, R.drawable.d);
                tvItemName2.setText(secondGroup.getName());
                tvMemberCount2.setText(" (" + secondGroup.getMemberCount() +
                        (AndroidPlatformUtil.isChineseLanguage() ? "\u4eba" :
                                (secondGroup.getMemberCount() > 1 ? "members" : "member")) + ")");
                bindGroupView(secondItem, itemIcon2, tvItemName2, tvMemberCount2, secondGroup);
            }
        }
    }

    /**
     * The click opens the chat when isOwner() is true and the apply page with getDialogId() as dialog_id
     * otherwise.
     */
    private void bindGroupView(View item, ImageView itemIcon,
                               TextView tvItemName, TextView tvMemberCount, Group group) {
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(group.getAvatar(),
                itemIcon, R.drawable.d);
        tvItemName.setText(group.getName());
        // Same label format as in updateGroupsSection; for example, 2 members gives " (2members)".
        tvMemberCount.setText(" (" + group.getMemberCount() +
                (AndroidPlatformUtil.isChineseLanguage() ? "\u4eba" :
                        (group.getMemberCount() > 1 ? "members" : "member")) + ")");
        item.setOnClickListener(v -> {
            if (group.isOwner()) {
                // The owner's chat is looked up through ChatManager and passed as "chat_info".
                ChatInfo chatInfo = ChatManager.instance().getChatInfoWithGroup(group);
                ARouter.getInstance().build("/message/activity/chat").withSerializable("chat_info", chatInfo).navigation();
            } else {
                ARouter.getInstance().build("/message/activity/group/apply").withLong("dialog_id", group.getDialogId()).navigation();
            }
        });
    }

    /**
     * The argument is stored in photoCount and capped for display. 150 shows "99+", 42 shows "42",
     * and the text is formatted into string a.
     */
    private void setPhotoCount(int userInfo) {
        photoCount = userInfo;
        String photoCountString = photoCount > 99 ? "99+" : String.valueOf(photoCount);
        dataBindingView.k.setText(getMActivity().getString(R.string.a, photoCountString));
    }

    private void showBadgeDetail(Badge badge, View view) {
        // The analytics event is logged even when the dialog cannot be shown.
        UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile", "\u70b9\u51fb\u5fbd\u7ae0");
        // The badge service is fetched through ARouter. A null result, or a null activity, skips
        // the dialog.
        BadgeService service = (BadgeService) ARouter.getInstance().build("/common_badge/service").navigation();
        if (activity != null && service != null) {
            service.showBadgeDetailDialog(activity, userInfo, badge, null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.p;
    }

    @Override
    protected void initViews() {
        // bindUserInfo needs the activity and the binding in place, and both are available here.
        activity = getMActivity();
        dataBindingView.g.setOnClickListener(this::openBadgeList);

        Bundle bundle = getArguments();
        // The arguments must hold a UserInfo under "data". A null value makes bindUserInfo return
        // without binding.
        UserInfo userInfo = (UserInfo) bundle.getSerializable("data");
        bindUserInfo(userInfo);
    }

    private void createGroup(View v) {
        // The current user's id is passed as "owner_id".
        ARouter.getInstance().build("/message/activity/create/group")
                .withSerializable("owner_id", userInfo.id()).navigation();
    }

    private void openBadgeList(View v) {
        // Sends the full badge list, not just the five cells drawn, along with the user.
        ARouter.getInstance().build("/common_badge/other/badgelist")
                .withSerializable("badges", userInfo.getBadges())
                .withSerializable("user", userInfo)
                .navigation();
        UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile", "\u70b9\u51fb\u201c\u5168\u90e8\u5fbd\u7ae0\u201d");
    }

    private void openPhotoPreview(int index) {
        // Sends the tapped grid index, photoCount as "count" and native set to false.
        ARouter.getInstance().build("/profile/activity/servicer/photo/big/picture")
                .withSerializable("owner", userInfo)
                .withSerializable("index", index)
                .withSerializable("count", photoCount)
                .withSerializable("native", false)
                .navigation();
    }

    private void openPhotoAlbum(UserInfo userInfo, View view) {
        UMAnalyticsHelper.onEvent(getMActivity(), "customer_profile", "\u70b9\u51fb\u76f8\u518c-\u66f4\u591a");
        // total is read from getPhotoCount() on the user captured at the first bind.
        ARouter.getInstance().build("/profile/activity/servicer/photo")
                .withSerializable("total", userInfo.getPhotoCount())
                .withSerializable("servicer", new MemberInfo(userInfo))
                .navigation();
    }

    public void setUserInfo(UserInfo userInfo) {
        // Delegates fully, so the first-bind rules of bindUserInfo apply here too.
        this.bindUserInfo(userInfo);
    }

}
