/*
 * Builds the header view of a servicer's profile page from a ServicerProfile and keeps it up to
 * date as the page feeds in more data. The constructor inflates the binding once, then sets layout
 * managers, binds the profile fields and attaches listeners, in that order. Public setters for
 * labels, achievements, certifications, comment, classroom and extra intro each fill their own
 * section and show or hide it. Most handlers read the shared profile, follow manager and banner
 * list. Navigation goes through openRoute, and the intro views are switched by the expanded and
 * truncated flags, which a pre-draw pass and the clicks set.
 */
package com.rendavel.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.achievement.TeacherAchieveMentAdapter;
import com.rendavel.profile.databinding.ViewHeaderServicerProfileJuniorBinding;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.model.ClassroomInfo;
import com.rendavel.profile.model.ServicerProfileTopBanners;
import com.rendavel.profile.model.TeacherCertification;
import com.rendavel.profile.model.TeacherComment;
import com.rendavel.profile.operation.UserOperation;
import com.rendavel.profile.photo.ServicerPhotoActivity;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.arse.InterStudentHelper;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.AdapterHalfClickListener;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.BadgeService;
import com.obvalia.talk.baseservice.service.ClassRoomService;
import com.obvalia.talk.baseservice.service.RatingListService;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives follow changes through FollowManager.OnFollowChangedListener; getRootView hands
 * out the inflated view for the host to place.
 */
public class ServicerProfileJuniorHeaderHolder implements FollowManager.OnFollowChangedListener {

    private final Activity activity;
    private final FollowManager followManager;
    /**
     * Shared observable list given to the certification adapter; setCertifications clears and
     * refills it, and onCertificateClick reads it to build the picture viewer list.
     */
    private final ObservableArrayList certifications = new ObservableArrayList<>();
    /**
     * Shared observable list backing the achievement adapter, cleared and refilled by
     * setAchievements.
     */
    private final ObservableArrayList achievements = new ObservableArrayList<>();
    private ServicerProfile profile;
    /**
     * Set by the pre-draw pass when C measured taller than B; onCollapseIfTruncated only acts
     * while it is true.
     */
    private boolean truncated;
    /**
     * Gate for the pre-draw pass: setIntroText sets it true and the two collapse handlers set it
     * false, after which the pre-draw pass changes nothing.
     */
    private boolean expanded;
    /**
     * Created once from the first profile's id; updateProfile swaps the profile but keeps this
     * same banner list.
     */
    private ServicerProfileTopBanners topBanners;
    private ViewHeaderServicerProfileJuniorBinding binding;
    private AdapterHalfClickListener halfClickListener;
    /**
     * Optional text appended after the profile intro by updateExtraIntro.
     */
    private String extraIntro;
    private String extraIntroSecond;

    public ServicerProfileJuniorHeaderHolder(Activity activity, ServicerProfile servicerProfile) {
        this.activity = activity;
        // Inflated with no parent and attachToRoot false, so the root is detached until the host
        // adds it to a layout.
        this.binding = (ViewHeaderServicerProfileJuniorBinding) DataBindingUtil.inflate(
                LayoutInflater.from(activity),
                R.layout.x,
                null,
                false);
        // The root's tag points back to this holder, so code that only has the root view can reach
        // it through getTag.
        binding.getRoot().setTag(this);
        profile = servicerProfile;
        followManager = FollowManager.getInstance();
        // The constructor calls getId on the profile here, so the profile passed in must not be
        // null even though bindProfile checks for null.
        topBanners = new ServicerProfileTopBanners(profile.getId());

        // Layout managers must be in place before setAchievements or setCertifications attach
        // adapters to o and r.
        initLayoutManagers();
        bindProfile();
        bindListeners();
    }

    private void initLayoutManagers() {
        // Both o and r scroll horizontally, each with its own LinearLayoutManager, since a layout
        // manager can serve only one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.r.setLayoutManager(layoutManager);

        LinearLayoutManager achieveLayoutManager = new LinearLayoutManager(activity);
        achieveLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.o.setLayoutManager(achieveLayoutManager);
    }

    /**
     * True only when both conditions hold: the app instance reports rating as restricted and the
     * build is the Google Play channel. bindComment uses it to hide both rating sections.
     */
    private boolean isRatingDisabled() {
        return (AppInstanceHelper.getInstance().isRatingRestricted() && BaseApp.isGooglePlayChannel());
    }

    /**
     * Rebuilds label group g from scratch each time it is called. labels must not be null, since
     * the loop iterates it directly.
     */
    private void fillLabels(final ArrayList<UserLabel> labels) {
        //清除焦点
        View view = activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
        // An exception while adding labels is printed and swallowed, so g may end up holding only
        // the labels added before the failure.
        try {
            binding.g.reset();
            for (UserLabel userLabel : labels) {
                binding.g.addView(createLabelView(userLabel.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (binding.g.hasMore()) {
            //设置展开按钮
            String icon = "{ICON}";
            // Example: with the placeholder "{ICON}" the text becomes "{ICON} ", iconPos is 0 and
            // the image span covers 0 to 6, replacing the placeholder with drawable a and leaving
            // the trailing space.
            String text = String.format(Locale.getDefault(), "%s ", icon);
            int iconPos = text.indexOf(icon);
            CharSequence loadMore = SpanUtils.setImageSpan(
                    activity,
                    text,
                    iconPos,
                    iconPos + icon.length(),
                    R.drawable.a);
            TextView tvLoadMore = createLabelView(loadMore);
            binding.g.setLoadMoreView(tvLoadMore);
        }

        // The click listener is replaced on every call, so it always holds the latest list.
        binding.g.setOnClickListener(v -> onLabelsClicked(labels, v));
    }

    /**
     * Builds a centred label TextView with a top margin and a right margin, both from dimen c, and
     * color i.
     */
    private TextView createLabelView(CharSequence text) {
        TextView labelTextView = new TextView(activity);
        LinearLayout.LayoutParams lltp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lltp.setMargins(0, (int) ResourcesUtils.getDimension(activity,
                R.dimen.c), (int) ResourcesUtils.getDimension(activity,
                R.dimen.c), 0);
        labelTextView.setLayoutParams(lltp);
        labelTextView.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getApplication(), R.dimen.f));
        labelTextView.setTextColor(activity.getResources().getColor(R.color.i));
        labelTextView.setGravity(Gravity.CENTER);
        labelTextView.setText(text);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(activity,15f));
        return labelTextView;
    }

    /**
     * Rebinds every profile-driven field. It is called from the constructor and from
     * updateProfile, so each branch sets both the shown and hidden state rather than assuming a
     * fresh layout.
     */
    private void bindProfile() {
        if (profile == null) {
            return;
        }
        updateFollowButton();
        bindRegion();
        if (!TextUtils.isEmpty(profile.getDisplayId())) {
            // Example: display id "1024" shows "ID: 1024". An empty or null id clears the text, so
            // a previous id does not stay visible after updateProfile.
            binding.S.setText(String.format(Locale.getDefault(), "ID: %s", profile.getDisplayId()));
        } else {
            binding.S.setText("");
        }
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(
                profile.getAvatarUrl(),
                binding.h,
                R.mipmap.a);
        binding.M.setText(profile.getName());
        // Gender 1 puts drawable q and gender 2 puts drawable p at the end of M. Any other value
        // removes the end drawable.
        if (profile.getGender() == 1) {
            binding.M.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.q,
                    0);
        } else if (profile.getGender() == 2) {
            binding.M.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.p,
                    0);
        } else {
            binding.M.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0);
        }

        binding.u.setVisibility(View.GONE);
        binding.v.setVisibility(View.GONE);
        // w shows the follower count through format string k0. onFollowClick rewrites it with the
        // same format after changing the count.
        binding.w.setText(activity.getString(R.string.k0,profile.getFollowers()));


        // Shows the default banner at once if no banners are loaded yet, then asks topBanners to
        // reload; updateBanners redraws when the list reports an update.
        refreshBanners();

        // An empty or null audio URL hides T. Otherwise the play count, the voice URL with its
        // duration and the action listener are set together.
        if (TextUtils.isEmpty(profile.getAudioUrl())) {
            binding.T.setVisibility(View.GONE);
        } else {
            binding.T.setVisibility(View.VISIBLE);
            binding.T.setPlayTimes(profile.getPlayCount());
            binding.T.setVoice(profile.getAudioUrl(), profile.getAudioDuration());
            binding.T.setOnVoicePlayerActionListener(this::onVoicePlayerAction);
        }

        // Only plain spaces are stripped before the emptiness check, so a subtitle of "   " hides
        // y and z while one with only tabs or newlines still shows.
        if (profile.getSubtitle() == null ||
                TextUtils.isEmpty(profile.getSubtitle().replace(" ", ""))) {
            binding.y.setVisibility(View.GONE);
            binding.z.setVisibility(View.GONE);
        } else {
            binding.z.setVisibility(View.VISIBLE);

            binding.y.setVisibility(View.VISIBLE);
            binding.y.setText(profile.getSubtitle());
        }

        // setIntroText receives the price text, not getIntro; the intro itself goes to N through
        // updateExtraIntro.
        setIntroText(profile.getPriceText());
        // J is hidden for inter students, but its text is set either way.
        binding.J.setVisibility(InterStudentHelper.INSTANCE.isInterStudent() ? View.GONE : View.VISIBLE);
        binding.J.setText(profile.getTeachingAge());
    }

    private void onLabelsClicked(final ArrayList<UserLabel> labels, View v) {
        fillLabels(labels);
    }

    /**
     * Called after the voice-play report completes. On success the profile's own counter is bumped
     * and the new value is shown, with no reload from the server.
     */
    private void refreshPlayTimes(HttpTask httpTask) {
        if (httpTask.result.success) {
            int times = profile.incrementPlayCount();
            binding.T.setPlayTimes(times);
        }
    }

    private void onVoicePlayerAction(VoicePlayerTagInterface voicePlayerTagInterface, VoicePlayerAction voicePlayerAction) {
        // Only the start action is reported; other player actions do nothing here.
        if (voicePlayerAction == VoicePlayerAction.kStart) {
            UMAnalyticsHelper.reportTrack(activity, false, 2,
                    Util.buildParams("refer_url", "unknown"),
                    "1.2_A514327_page.2_Default_area.2_A514360_ele");
            UserOperation.reportVoicePlay(activity, profile.getId(), this::refreshPlayTimes);
        }

    }

    private void enterClassroom(ClassroomInfo classroom, View view) {
        ClassRoomService classRoomService =
                (ClassRoomService) ARouter.getInstance().build("/classroom/service/classroom").navigation();
        // Example: cid 7, level text "L1", room "r9" and uid 3 give
        // "?orientation=1&cid=7&leveltext=L1&roomid=r9&uid=3#/prepare-replay", passed to the
        // classroom service as its h5url.
        String h5url = "?orientation=1&cid=" + classroom.getCid() + "&leveltext=" + classroom.getLevelText()
                + "&roomid=" + classroom.getRoomId() + "&uid=" + classroom.getUid() + "#/prepare-replay";
        classRoomService.enterClassRoomPrepare(activity, h5url);
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514361_ele");
    }

    private void onAvatarClick(View v) {
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514357_ele");
        UMAnalyticsHelper.onEvent(
                activity,
                "teacher_profile",
                "点击老师头像");
        LogEx.d("teacher_profile：点击老师头像");
        // Opens the photo screen for this profile, passing the profile's photo count and starting
        // index 0.
        ServicerPhotoActivity.launchWithTrack(activity,
                new MemberInfo(this.profile),
                this.profile.getPhotoCount(),
                "teacher_photos",
                "页面进入",
                0);
    }

    private void onFollowClick(View v) {
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514356_ele");
        // The progress HUD stays up until one of the two callbacks below dismisses it.
        XCProgressHUD.show(activity, true);
        followManager.toggleFollow(activity, profile.getId(), new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionFailure(long fansId, boolean follow, String errorMsg) {
                // Both callbacks run after the request returns, so they check activity before
                // touching views.
                if (activity == null) {
                    return;
                }
                XCProgressHUD.dismiss(activity);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errorMsg);
            }

            @Override
            public void onActionSuccess(long fansId, boolean followed) {
                if (activity == null) {
                    return;
                }
                XCProgressHUD.dismiss(activity);
                updateFollowButton();
                // followed is the state after the toggle: false means the user just unfollowed, so
                // the local follower count goes down; true means a new follow, so it goes up. Both
                // branches rewrite w with format k0.
                if (!followed) {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(activity.getString(R.string.x0));
                    UMAnalyticsHelper.onEvent(
                            activity,
                            "teacher_profile",
                            "点击取消粉丝");
                    // An extra event is logged when the unfollowed profile was a mutual follow.
                    if (profile.isMutualFollow()) {
                        UMAnalyticsHelper.onEvent(
                                activity,
                                "teacher_profile",
                                "互相关注按钮点击");
                    }
                    profile.decrementFollowers();
                    binding.w.setText(activity.getString(R.string.k0,profile.getFollowers()));
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(activity.getString(R.string.Z));
                    UMAnalyticsHelper.onEvent(
                            activity,
                            "teacher_profile",
                            "点击“粉丝”");
                    profile.incrementFollowers();
                    binding.w.setText(activity.getString(R.string.k0,profile.getFollowers()));
                }
            }
        });
    }

    /**
     * Listener for topBanners updates. An empty list falls back to the default image; otherwise
     * every loaded banner is copied in order and big-picture viewing is enabled.
     */
    private void updateBanners() {
        if (topBanners.itemCount() == 0) {
            showDefaultBanner();
            return;
        }

        binding.b.setCanShowBigPicture(true);
        ArrayList<Banner> banners = new ArrayList<>();
        for (int i = 0; i < topBanners.itemCount(); ++i) {
            banners.add(topBanners.itemAt(i));
        }
        // Loaded banners use option (375, 211), while showDefaultBanner uses (375, 129).
        binding.b.setOption(new ShadowedBannerView.BannerOption(375, 211));
        centerBannerView();
        binding.b.setBanners(banners);
    }

    private void refreshBanners() {
        if (topBanners.itemCount() == 0) {
            showDefaultBanner();
        }
        topBanners.refresh();
    }

    /**
     * Builds one local Banner from JSON whose "img" holds the drawable URI of t, and turns
     * big-picture viewing off for it.
     */
    private void showDefaultBanner() {
        binding.b.setCanShowBigPicture(false);
        ArrayList<Banner> banners = new ArrayList<>();
        Banner banner = new Banner();
        JSONObject bannerObject = new JSONObject();
        try {
            bannerObject.put("img", ResourcesUtils.getDrawableUri(R.drawable.t));
            // If building the JSON fails, the error is printed and the banner is still added
            // without the parsed image.
            banner.parseJson(bannerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        banners.add(banner);
        binding.b.setOption(new ShadowedBannerView.BannerOption(375, 129));
        centerBannerView();
        binding.b.setBanners(banners);
    }

    /**
     * Puts the same text in B and C and shows both, so the next pre-draw pass can compare their
     * measured heights before hiding B.
     */
    private void setIntroText(String intro) {

        expanded = true;
        binding.C.setVisibility(View.VISIBLE);
        binding.B.setVisibility(View.VISIBLE);
        binding.B.setText(intro);
        binding.C.setText(intro);
    }

    /**
     * Runs before every draw of e's tree while expanded is true. It hides B, shows C, and shows A
     * only when C measured taller than B. The truncated flag it sets is what onCollapseIfTruncated
     * checks. Returning true lets the frame draw.
     */
    private boolean onPreDrawLayout() {
        // Example: if B measures 120 px and C 300 px, the 300 > 120 branch shows A with string K0
        // and marks truncated. Equal heights hide A and clear truncated.
        if (expanded) {
            int newCollapsedHeight = binding.B.getMeasuredHeight();
            int expandedHeight = binding.C.getMeasuredHeight();
            binding.B.setVisibility(View.GONE);
            binding.C.setVisibility(View.VISIBLE);
            if (expandedHeight > newCollapsedHeight) {
                binding.A.setVisibility(View.VISIBLE);
                binding.A.setText(activity.getString(R.string.K0));
                truncated = true;
            } else {
                binding.A.setVisibility(View.GONE);
                truncated = false;
            }
        }
        // Returning true lets the pending frame draw, per ViewTreeObserver.OnPreDrawListener.
        return true;

    }

    private void onCollapseClick(View v) {
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514359_ele");
        // Clearing expanded stops the pre-draw pass from forcing C back into view on the next
        // frame.
        expanded = false;
        binding.B.setVisibility(View.VISIBLE);
        binding.C.setVisibility(View.GONE);
        binding.A.setVisibility(View.GONE);
    }

    /**
     * Click on C. It collapses only when the pre-draw pass found the text taller than B, so short
     * text cannot be collapsed by tapping it.
     */
    private void onCollapseIfTruncated(View v) {
        // 文字被截断才能点击收起文本
        if (truncated) {
            expanded = false;
            binding.C.setVisibility(View.GONE);
            binding.B.setVisibility(View.VISIBLE);
            binding.A.setVisibility(View.GONE);
        }
    }

    /**
     * Click on B shows C and A again but leaves expanded false, so the pre-draw pass does not
     * re-measure or change these views.
     */
    private void onExpandClick(View v) {
        binding.C.setVisibility(View.VISIBLE);
        binding.B.setVisibility(View.GONE);
        binding.A.setVisibility(View.VISIBLE);
        binding.A.setText(activity.getString(R.string.K0));
    }

    private void onViewAllRatingsClick(View v) {
        UMAnalyticsHelper.onEvent(
                activity,
                "teacher_profile",
                "点击查看全部评价");
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514363_ele");
        // The rating detail screen gets the profile's scores and the profile itself under "scores"
        // and "owner".
        Param param = new Param();
        param.put("scores", profile.getScores());
        param.put("owner", profile);
        openRoute("/rating/activity/detail/teacher", param);
    }

    /**
     * Reports a click only for banners that pass isValid, and returns false in every case.
     */
    private boolean onBannerItemClick(Banner banner) {
        if (banner.isValid()) {
            UMAnalyticsHelper.reportTrack(activity, false, 2,
                    Util.buildParams("refer_url", "unknown"),
                    "1.2_A514327_page.2_Default_area.2_A514354_ele");
        }
        return false;
    }

    private void onFollowersClick(View v) {
        Param param = new Param();
        param.put("fav_count", profile.getFollowers());
        param.put("servicer_profile", profile);
        // The followers screen is opened with NEW_TASK and CLEAR_TOP, and gets the current
        // follower count and profile.
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openRoute("/profile/activity/followers", param);
    }

    private void onChatClick(View v) {
        Param param = new Param();
        param.put("chat_info", profile);
        // The chat route gets the profile as "chat_info", NEW_TASK and show_history true.
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        param.put("show_history", true);
        openRoute("/message/service/chat", param);
        UMAnalyticsHelper.onEvent(
                activity,
                "teacher_profile",
                "点击私信");
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514355_ele");
    }

    private void onBadgeClick(View view, Object item) {
        // The badge service is looked up through ARouter; if none is registered, nothing is
        // reported or shown.
        BadgeService badgeService = (BadgeService) ARouter.getInstance().build("/common_badge/service").navigation();
        if (badgeService != null) {
            UMAnalyticsHelper.reportTrack(activity, false, 1,
                    Util.buildParams("refer_url", "unknown"),
                    "1.2_A514365_page.2_Default_area.2_A514366_ele");
            // item comes from the achievement adapter and is cast to Badge, so the adapter must
            // only hold Badge items.
            badgeService.showBadgeDetailDialog(activity, profile, (Badge) item, null);
        }
    }

    private void onCertificateClick(View view, Object item) {
        // Every certification's picture URL goes into the viewer in list order, and the clicked
        // one sets the start index. Example: tapping the third certificate opens at index 2.
        ArrayList<Picture> pictures = new ArrayList<>();
        for (int i = 0; i < certifications.size(); i++) {
            pictures.add(new Picture(((TeacherCertification) certifications.get(i)).getPictureUrl(), false));
        }
        UMAnalyticsHelper.onEvent(
                activity,
                "teacher_profile",
                "证书点击查看大图");
        UMAnalyticsHelper.reportTrack(activity, false, 2,
                Util.buildParams("refer_url", "unknown"),
                "1.2_A514327_page.2_Default_area.2_A514364_ele");
        ARouter.getInstance().build("/image_select/activity/show/big")
                .withSerializable("options", new ShowBigPictureOption().setPictures(pictures).setCurrentIndex(certifications.indexOf(item)))
                .navigation(activity, 0);
    }

    /**
     * Passed as the visibility callback to getLimitedRatingAdapter. visible shows or hides n and k
     * together; hit only decides F while visible is true, so F keeps its old state when visible is
     * false.
     */
    private Unit updateRatingVisibility(Boolean visible, Boolean hit) {
        if (visible) {
            binding.n.setVisibility(View.VISIBLE);
            binding.k.setVisibility(View.VISIBLE);
            if (hit) {
                binding.F.setVisibility(View.VISIBLE);
            } else {
                binding.F.setVisibility(View.GONE);
            }
        } else {
            binding.n.setVisibility(View.GONE);
            binding.k.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Rebuilds m on each adapter update by asking the adapter for every row's view, passing no
     * recycled view and no parent.
     */
    private void fillLimitedRatings(BaseListAdapter ratingAdapter) {
        binding.m.removeAllViews();
        for (int i = 0; i < ratingAdapter.getCount(); ++i) {
            binding.m.addView(ratingAdapter.getView(i, null, null));
        }
    }

    /**
     * With a half-click listener set, the host gets the route path and params with an empty third
     * argument; otherwise the route opens directly through RouterConstants.
     */
    private void openRoute(String path, Param param) {
        if (halfClickListener != null) {
            halfClickListener.onHalfClick(path, param, "");
        } else {
            RouterConstants.INSTANCE.openUrl(activity, path, param);
        }
    }

    /**
     * An empty region makes R_2 INVISIBLE instead of GONE, so the view still takes up its layout
     * space.
     */
    private void bindRegion() {
        IpRegionInfo regionInfo = IpRegionInfo.Companion.getRegionInfo(profile.getRegionInfo());
        if (TextUtils.isEmpty(regionInfo.getRegion())) {
            binding.R_2.setVisibility(View.INVISIBLE);
        } else {
            binding.R_2.setVisibility(View.VISIBLE);
            binding.R_2.setText(regionInfo.getRegion());
        }
    }

    private void bindListeners() {
        binding.w.setOnClickListener(this::onFollowersClick);
        binding.i.setOnClickListener(this::onChatClick);
        binding.h.setOnClickListener(this::onAvatarClick);
        binding.x.setOnClickListener(this::onFollowClick);
        // Added once here and runs before each draw of e's tree; whether it changes anything
        // depends on expanded.
        binding.e.getViewTreeObserver().addOnPreDrawListener(this::onPreDrawLayout);
        binding.A.setOnClickListener(this::onCollapseClick);
        binding.C.setOnClickListener(this::onCollapseIfTruncated);
        binding.B.setOnClickListener(this::onExpandClick);
        binding.F.setOnClickListener(this::onViewAllRatingsClick);
        // Connects banner reloads from refreshBanners to updateBanners.
        topBanners.registerOnListUpdateListener(this::updateBanners);
        binding.b.setBannerViewItemClick(this::onBannerItemClick);
    }

    private void updateFollowButton() {
        // Styles x from followManager's current state for this profile id, not from the last click
        // result. Followed uses drawable e, color b and string h; otherwise f, k and D.
        if (followManager.isFollowed(profile.getId())) {
            binding.x.setBackgroundResource(R.drawable.e);
            binding.x.setTextColor(ResourcesUtils.getColor(activity, R.color.b));
            binding.x.setText(R.string.h);
        } else {
            binding.x.setBackgroundResource(R.drawable.f);
            binding.x.setTextColor(ResourcesUtils.getColor(activity, R.color.k));
            binding.x.setText(R.string.D);
        }
    }

    /**
     * A null listener makes openRoute fall back to the router.
     */
    public void setHalfClickListener(AdapterHalfClickListener listener) {
        halfClickListener = listener;
    }

    public void bindClassroom(final ClassroomInfo classroom) {
        // An empty roomId shows Q with the classroom's message, or string z when the message is
        // empty, and hides d.
        if (TextUtils.isEmpty(classroom.getRoomId())) {
            binding.Q.setVisibility(View.VISIBLE);
            binding.Q.setText(TextUtils.isEmpty(classroom.getMsg()) ?
                    activity.getString(R.string.z) : classroom.getMsg());
            binding.d.setVisibility(View.GONE);
        } else {
            binding.d.setVisibility(View.VISIBLE);
            binding.Q.setVisibility(View.GONE);
            // With a room id, d shows the thumbnail in j with corners rounded by 4 dp converted to
            // pixels, and tapping d enters that classroom.
            ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(
                    classroom.getThumbnailUrl(),
                    binding.j,
                    AndroidPlatformUtil.dpToPx(4.0f, activity));
            binding.d.setOnClickListener((view -> enterClassroom(classroom, view)));
        }
    }

    /**
     * A null profile is ignored and the old one kept. Only the fields in bindProfile are rebound;
     * labels, comment, extra intro and the banner list keep their earlier state.
     */
    public void updateProfile(ServicerProfile newProfile) {
        if (newProfile == null) {
            return;
        }

        profile = newProfile;
        bindProfile();
    }

    public void setSectionVisible(boolean visible){
        binding.L.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAchievements(List list) {
        achievements.clear();
        // Width-based size passed to the adapter. Example: a 1080 px screen gives 1080 / 10 * 6.9
        // = 745.2.
        float itemScale = AndroidPlatformUtil.getScreenWidth(activity) * 1.0f / 10 * 6.9f;
        if (!list.isEmpty()) {
            // A new adapter is built for every non-empty list and attached before the items are
            // added to the shared observable list it was given.
            TeacherAchieveMentAdapter achieveMentAdapter =
                    new TeacherAchieveMentAdapter(activity, achievements, itemScale);
            achieveMentAdapter.setItemPresenter(this::onBadgeClick);
            binding.o.setAdapter(achieveMentAdapter);
            achievements.addAll(list);
            binding.o.setVisibility(View.VISIBLE);
            binding.P.setVisibility(View.VISIBLE);
        } else {
            binding.o.setVisibility(View.GONE);
            binding.P.setVisibility(View.GONE);
        }
    }

    public void setCertifications(List certificateList) {
        certifications.clear();
        // Same size formula and adapter order as setAchievements, with onCertificateClick as the
        // item handler.
        float itemScale = AndroidPlatformUtil.getScreenWidth(activity) * 1.0f / 10 * 6.9f;
        if (!certificateList.isEmpty()) {
            TeacherAchieveMentAdapter certifyAdapter =
                    new TeacherAchieveMentAdapter(activity, certifications, itemScale);
            certifyAdapter.setItemPresenter(this::onCertificateClick);
            binding.r.setAdapter(certifyAdapter);
            certifications.addAll(certificateList);
            binding.r.setVisibility(View.VISIBLE);
            binding.s.setVisibility(View.VISIBLE);
        } else {
            binding.r.setVisibility(View.GONE);
            binding.s.setVisibility(View.GONE);
        }

    }

    /**
     * teacherComment must not be null. The score line f appears only when the profile shows
     * scores, rating is not disabled and the score is above 0.01, so a score of 0.0 hides it.
     */
    public void bindComment(TeacherComment teacherComment) {
        if (profile.isScoreVisible() && !isRatingDisabled() && teacherComment.getScore() > 0.01) {
            binding.f.setVisibility(View.VISIBLE);
            binding.G.setText(String.format(
                    "%s: %s",
                    activity.getString(R.string.p0),
                    teacherComment.getScore()));
        } else {
            binding.f.setVisibility(View.GONE);
        }
        RatingListService ratingListService =
                (RatingListService) ARouter.getInstance().build("/rating/service/list/get").navigation();
        // The rating list section needs the rating service, rating not disabled and a nonzero
        // rating count. H shows the score to two decimals, e.g. 4.5 becomes "4.50".
        if (ratingListService != null && !isRatingDisabled() && teacherComment.getTimes() != 0) {
            binding.n.setVisibility(View.VISIBLE);
            binding.k.setVisibility(View.VISIBLE);
            binding.H.setText(String.format(Locale.getDefault(), "%.2f", teacherComment.getScore()));
            // F shows the comment's own count when scores are visible, otherwise the profile's
            // count.
            if (profile.isScoreVisible() && !isRatingDisabled()) {
                binding.F.setText(activity.getString(R.string.l0, teacherComment.getTimes()));
            } else {
                binding.F.setText(activity.getString(R.string.l0, profile.getCount()));
            }
            final BaseListAdapter ratingAdapter = ratingListService.getLimitedRatingAdapter(
                    activity,
                    profile.getId(),
                    0L, 3,
                    false,
                    this::updateRatingVisibility);
            // Each update of the limited adapter rebuilds m through fillLimitedRatings.
            ratingAdapter.registerOnListUpdateListener(() -> fillLimitedRatings(ratingAdapter));
            ratingAdapter.setUMAnalytics("teacher_profile", "点击评论回复展开");
        } else {
            binding.n.setVisibility(View.GONE);
            binding.k.setVisibility(View.GONE);
        }
    }

    private void centerBannerView() {
        // Sets center-horizontal gravity on the child with id b inside b, only when that child
        // exists and has FrameLayout params.
        View view = binding.b.findViewById(R.id.b);
        if (null != view && view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(params);
        }
    }

    /**
     * Each setter stores its piece and recomposes N at once, so the two can be set in any order.
     */
    public void setExtraIntro(String extraIntro) {
        this.extraIntro = extraIntro;
        updateExtraIntro();
    }

    public void setExtraIntroSecond(String extraIntroSecond) {
        this.extraIntroSecond = extraIntroSecond;
        updateExtraIntro();
    }

    /**
     * Joins the profile intro, extraIntro and extraIntroSecond with newlines, skipping empty
     * parts. Example: empty intro, "X" and "Y" give "X\nY". N and O are hidden when all three are
     * empty or the user is an inter student.
     */
    private void updateExtraIntro() {
        if ((TextUtils.isEmpty(profile.getIntro()) &&
                TextUtils.isEmpty(extraIntroSecond) &&
                TextUtils.isEmpty(extraIntro)) ||
                InterStudentHelper.INSTANCE.isInterStudent()) {
            binding.N.setVisibility(View.GONE);
            binding.O.setVisibility(View.GONE);
            return;
        }
        binding.O.setVisibility(View.VISIBLE);
        binding.N.setVisibility(View.VISIBLE);
        String introString = profile.getIntro();
        if (!TextUtils.isEmpty(extraIntro)) {
            if (TextUtils.isEmpty(introString)) {
                introString = extraIntro; //内容为空直接展示
            } else {
                introString = String.format(Locale.getDefault(), "%s\n%s", introString, extraIntro);
            }
        }
        if (!TextUtils.isEmpty(extraIntroSecond)) {
            if (TextUtils.isEmpty(introString)) {
                introString = extraIntroSecond;
            } else {
                introString = String.format(Locale.getDefault(), "%s\n%s", introString, extraIntroSecond);
            }
        }
        binding.N.setText(introString);
    }

    /**
     * A null or empty list hides g and E. Otherwise the list is copied into a new ArrayList before
     * fillLabels, which also keeps it for the click listener.
     */
    public void setLabels(List<UserLabel> labels) {
        if (labels == null || labels.isEmpty()) {
            binding.g.setVisibility(View.GONE);
            binding.E.setVisibility(View.GONE);
            return;
        }
        binding.g.setVisibility(View.VISIBLE);
        binding.E.setVisibility(View.VISIBLE);
        fillLabels(new ArrayList<>(labels));
    }

    @Override
    public void onFollowChanged(long userId, boolean followed) {
        updateFollowButton();
    }

    public View getRootView() {
        return binding.getRoot();
    }
}
