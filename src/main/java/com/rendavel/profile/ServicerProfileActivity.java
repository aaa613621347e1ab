/*
 * Shows a teacher's profile screen from a ServicerProfile passed in the launching intent, then
 * refreshes it from the server and keeps the header, follow button, call area and pager tabs in
 * step with that one mutable profile object. initData reads the intent and sizes the title and
 * fragment arrays, getViews builds the fragments, initViews and registerListeners wire the views,
 * and onCreate starts the profile and badge requests. Network callbacks, view-model observers,
 * FollowManager callbacks and call-session events each write into the same profile and then
 * re-render only the views they affect. The colorBar field and the profile's online special price
 * together decide which price label or tag shows.
 */
package com.rendavel.profile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.AppBarLayout;
import com.rendavel.profile.blacklist.SetBlackActivity;
import com.rendavel.profile.databinding.ActivityServicerProfileBinding;
import com.rendavel.profile.dialog.ServicerStatusDialog;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.PriceType;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.rendavel.profile.model.ExcellentTeacherInfo;
import com.rendavel.profile.model.State;
import com.rendavel.profile.operation.BadgeOperation;
import com.rendavel.profile.operation.BlackListOperation;
import com.rendavel.profile.photo.ServicerPhotoActivity;
import com.rendavel.profile.remark.RemarkUserActivity;
import com.rendavel.profile.viewmodel.ServicerProfileViewModel;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.Privilege;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.baselogic.arse.IpRegionInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.CallEventType;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.CallManagerService;
import com.obvalia.talk.baseservice.service.CourseService;
import com.obvalia.talk.baseservice.service.FloatingViewConfig;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

@Route(path = "/profile/activity/teacher", group = "profile", name = "老师详情页：示例英语版")
public class ServicerProfileActivity extends BaseBindingActivity<ServicerProfileViewModel, ActivityServicerProfileBinding>
        implements View.OnClickListener, FollowManager.OnFollowChangedListener {

    /**
     * Created in getViews and reused by each share action; onShareResult fills it with fresh
     * content before showing the dialog.
     */
    private ViewModuleShare shareModule;

    /**
     * Relation codes sent as the "relation" parameter of the favourite request; getValue unwraps
     * one to its int, so kSetFavourite sends 1 and kCancelFavourite sends 2.
     */
    private enum SetFavourite {
        kSetFavourite(1),
        kCancelFavourite(2),
        kUnFavourite(3);

        private final int value;

        SetFavourite(int value) {
            this.value = value;
        }

        static int getValue(SetFavourite setFavourite) {
            return setFavourite.value;
        }
    }

    /**
     * Assigned from the intent in initData and afterwards changed in place by parseJson, setBlack,
     * setRemark, setFavorite and the follower counters, so every view reads the latest state from
     * this one object.
     */
    private ServicerProfile profile;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Read from the "as_junior" extra; when true the score is shown instead of the assigned price
     * and the call area is hidden, as in a standard release.
     */
    private boolean asJunior;
    /**
     * Tab titles, two by default and cut to one in initData for a standard release. Its length
     * drives the adapter count, whether the tab bar is shown and whether a second title gets a
     * course count.
     */
    private String[] titles = new String[2];
    /**
     * Key of the one-time status dialog flag; initData appends the current user ID, so each
     * account on the device has its own flag.
     */
    private String promptKey = "has_shown_prompt";
    /**
     * Sized from the initial titles array and rebuilt in initData whenever titles shrinks, so
     * index 0 holds the detail page and index 1, when present, the course page, matching the
     * titles.
     */
    private Fragment[] fragments = new Fragment[titles.length];
    /**
     * Last badge list loaded for this teacher; handed to the detail fragment and to the badge list
     * screen.
     */
    private ArrayList badges = new ArrayList();
    /**
     * Colour-bar value from the last profile response; empty means no special-price promotion, and
     * applyColorBar, updateCallStatusView and onClick all test it.
     */
    private String colorBar = "";

    /**
     * Last app bar state seen by the offset listener, so colours are reapplied only on a change;
     * starting at IDLE makes the first callback at offset zero apply the expanded look.
     */
    private State state = State.IDLE;

    /**
     * Shows a blocking progress HUD and posts the relation code for this teacher; the request is
     * tied to this activity's lifecycle, and onFavouriteResult dismisses the HUD and stores the
     * relation the server returns.
     */
    private void requestFavourite(int value) {
        XCProgressHUD.show(this, true);
        new HttpTaskBuilder("/favorite/favorite/v2")
                .addParam("teacher_id", profile.getId())
                .addParam("relation", value)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(this))
                .setListener(task -> onFavouriteResult(task))
                .execute();
    }

    /**
     * Stores the colour bar and trims the profile's online special price before picking the header
     * tag. With no colour bar the special price is dropped. With one, the price minus 0.1 is
     * rounded to two decimals and the special price is dropped when that is above zero: a price of
     * 0.5 gives 0.4 and clears it, a price of 0.1 gives 0.0 and keeps it. The special-price label
     * wins over the tag image, which wins over showing neither.
     */
    private void applyColorBar(String colorBar) {
        this.colorBar = colorBar;
        if (TextUtils.isEmpty(colorBar)) {
            //无彩条，不展示特价
            profile.setOnlineSpecialPrice(null);
        } else {
            double priceD = profile.getPrice() - 0.1f;
            // Rounding the value times 100 and then dividing by 100f keeps two decimals, so 0.349
            // becomes 0.35.
            float price = (int) Math.round(priceD * 100) / 100f;
            if (price > 0) {
                //如果价格大于0，也不展示特价
                profile.setOnlineSpecialPrice(null);
            }
        }

        //优先在线特价
        if (!TextUtils.isEmpty(profile.getOnlineSpecialPrice()) && !TextUtils.isEmpty(colorBar)) {
            mBindingView.imgTag.setVisibility(View.GONE);
            mBindingView.tvSpecialPrice.setVisibility(View.VISIBLE);
            mBindingView.tvSpecialPrice.setText(profile.getOnlineSpecialPrice());
        } else if (profile.hasTagImage()) {
            mBindingView.tvSpecialPrice.setVisibility(View.GONE);
            mBindingView.imgTag.setVisibility(View.VISIBLE);
            // The tag image name is turned into a full URL through the online config before it is
            // loaded into the tag view.
            ImageLoadUtil.INSTANCE.getInstance().displayImage(
                    OnlineConfig.getInstance().getImageUrl(1, profile.getTagImage()), mBindingView.imgTag);
        } else {
            mBindingView.tvSpecialPrice.setVisibility(View.GONE);
            mBindingView.imgTag.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the region label when the region parsed from the profile's region info is empty;
     * otherwise it shows that region.
     */
    private void updateRegion() {
        IpRegionInfo regionInfo = IpRegionInfo.Companion.getRegionInfo(profile.getRegionInfo());
        if (TextUtils.isEmpty(regionInfo.getRegion())) {
            mBindingView.tvRegion.setVisibility(View.GONE);
        } else {
            mBindingView.tvRegion.setVisibility(View.VISIBLE);
            mBindingView.tvRegion.setText(regionInfo.getRegion());
        }
    }

    /**
     * Hides the button on the viewer's own profile. Otherwise the followed state comes from
     * FollowManager rather than the profile, which lets onFollowChanged refresh it after a change
     * made through FollowManager; a followed teacher who is also a fan gets the separate
     * mutual-follow text.
     */
    private void updateFollowButton() {
        if (profile.getId() == AccountImpl.getImpl().getUserId()) {
            mBindingView.tvFollow.setVisibility(View.GONE);
        } else {
            mBindingView.tvFollow.setVisibility(View.VISIBLE);
            if (FollowManager.getInstance().isFollowed(profile.getId())) {
                mBindingView.tvFollow.setBackgroundResource(R.drawable.u);
                if (profile.isFans()) {
                    mBindingView.tvFollow.setText(getString(R.string.j));
                } else {
                    mBindingView.tvFollow.setText(getString(R.string.h));
                }
            } else {
                mBindingView.tvFollow.setBackgroundResource(R.drawable.s);
                mBindingView.tvFollow.setText(getString(R.string.D));
            }
        }
    }

    /**
     * Recolours the name, the back and more icons, the nav bar and the title background; called by
     * the app bar listener on each state change.
     */
    private void applyThemeColors(int primaryColor, int backgroundColor) {
        mBindingView.tvName.setTextColor(primaryColor);
        mBindingView.imgMore.setImageTintList(ColorStateList.valueOf(primaryColor));
        mBindingView.imgBack.setImageTintList(ColorStateList.valueOf(primaryColor));
        mBindingView.navBar.setBackgroundColor(backgroundColor);
        mBindingView.titleBg.setBackgroundColor(backgroundColor);
    }

    /**
     * Lists each bookable course as a sheet item whose id is its index and appends one more item,
     * with id courses.size(), for a direct booking labelled with the server time. With two courses
     * the ids are 0, 1 and 2, and choosing 2 goes to the plain schedule table in
     * onScheduleSelected.
     */
    private void showCourseSchedule(final ArrayList<CourseService.ScheduleCourseInfo> courses, final long serverTime) {
        final ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        for (int i = 0; i < courses.size(); ++i) {
            items.add(new XCEditSheet.Item(i, courses.get(i).courseName));
        }
        final String appointment = this.getString(
                R.string.s0,
                this.getString(R.string.N, FormatUtils.format(serverTime)));
        items.add(new XCEditSheet.Item(courses.size(), appointment));

        XCEditSheet.show(this, this.getString(R.string.t0), items,
                which -> onScheduleSelected(courses, which));
    }

    /**
     * Shows the status dialog at most once per account on this device: the flag is written before
     * the dialog opens, so a later profile load skips it even if the dialog is closed at once.
     */
    private void showStatusDialogOnce() {
        final boolean hasShown = AppKeyValueStore.getBoolean(promptKey, false);
        if (!hasShown) {
            AppKeyValueStore.putBoolean(promptKey, true);
            new ServicerStatusDialog(ServicerProfileActivity.this, profile).show();
        }
    }

    /**
     * Fetches the full profile for the teacher ID that came in the intent; onProfileLoaded
     * dismisses the HUD and re-renders from the response.
     */
    private void loadProfile() {
        XCProgressHUD.show(ServicerProfileActivity.this, true);
        new HttpTaskBuilder("/profile/teacher/other/v2")
                .addParam("user_id", profile.getId())
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(ServicerProfileActivity.this))
                .setListener(task -> onProfileLoaded(task))
                .execute();
    }

    /**
     * Drives the call-status banner: hidden when the call service is missing or has no current
     * session, otherwise showing the calling text or the other in-session text, depending on the
     * session status.
     */
    private void updateCallButton() {
        final CallManagerService callManagerService = getCallManagerService();
        final Object session = callManagerService == null ? null : callManagerService.getCurrentSession();
        if (session == null) {
            mBindingView.tvCallStatus.setVisibility(View.GONE);
        } else {
            mBindingView.tvCallStatus.setVisibility(View.VISIBLE);
            if (callManagerService.isCallSessionStatusCalling(session)){
                mBindingView.tvCallStatus.setText(getString(R.string.t));
            } else {
                mBindingView.tvCallStatus.setText(getString(R.string.v));
            }
        }
    }

    /**
     * Requests the badges in the background; the callback goes to onBadgesLoaded, which drops the
     * result if the activity has been destroyed.
     */
    private void loadBadges() {
        BadgeOperation.loadProfileBadges(
                ServicerProfileActivity.this,
                profile.getId(),
                (type, newBadges) -> onBadgesLoaded(type, newBadges));
    }

    /**
     * Looks the course service up by route path; the result may be null, so callers fall back to a
     * plain fragment or to the full schedule table.
     */
    private CourseService getCourseService() {
        return (CourseService) ARouter.getInstance()
                .build("/course/service/course")
                .navigation();
    }

    /**
     * Renders the header from the current profile and sets the back and more clicks; it runs in
     * initViews with the intent's profile and again after each successful profile load.
     */
    private void bindProfileViews() {
        mBindingView.imgBack.setOnClickListener(view -> onBackClick(view));
        mBindingView.imgMore.setOnClickListener(view -> onMoreClick(view));
        // isAuditPassed is true when the privilege is not kAuditThrough, so the more icon is set
        // only for a kAuditThrough profile, the same case in which onNavBarRightViewClick opens
        // its menu.
        if (!isAuditPassed()) {
            mBindingView.imgMore.setImageResource(R.mipmap.e);
        } else {
            mBindingView.imgMore.setImageResource(0);
        }

        if (BaseApp.isStandardRelease() || asJunior) {
            // Score times 1000 over 100 is score times ten, printed with one decimal and a percent
            // sign: a score of 9.87 shows as "98.7%".
            mBindingView.tvScoreValue.setText(String.format(Locale.getDefault(), "%.1f%%", profile.getScore() * 1000f / 100));
            mBindingView.tvScoreLabel.setText(getString(R.string.J));
        } else {
            mBindingView.tvScoreValue.setText(profile.getAssignPriceText());
            mBindingView.tvScoreLabel.setText(getString(R.string.V));
        }

        // The viewer's own profile gets a fixed title; any other profile gets a title formatted
        // with its pronoun.
        if (profile.getId() == AccountImpl.getImpl().getUserId()) {
            mBindingView.tvTitle.setText(getString(R.string.b));
        } else {
            mBindingView.tvTitle.setText(getString(R.string.a, profile.getPronoun()));
        }

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(profile.getAvatarUrl(), mBindingView.imgAvatar, R.mipmap.a);

        mBindingView.statusView.setData(profile.getServicerStatus());

        // 调试模式下，指定账号可查看离线老师的最近登录时间
        if (BaseApp.isDebugMode()) {
            if (profile.getServicerStatus() == ServicerStatus.kOffline) {
                if (AccountImpl.getImpl().getUserId() == 588831) {
                    // The answer arrives through the getTeacherLatestLogTime observer registered
                    // in initObserver and is rendered by onLatestLogTimeChanged.
                    mViewModel.getTeacherLatestLogTime(profile.getId());
                }
            }
        }

        mBindingView.tvName.setText(profile.showName());
        mBindingView.tvDuration.setText(profile.getDurationHoursText());
        mBindingView.tvFollowerCount.setText(String.format(Locale.getDefault(), "%d", profile.getFollowers()));
        if (profile.isVerified()) {
            mBindingView.vCertified.setVisibility(View.VISIBLE);
        } else {
            mBindingView.vCertified.setVisibility(View.GONE);
        }
        updateFollowButton();

        // The signature is shown only for a kAuditThrough profile; any other privilege shows a
        // fixed placeholder text instead.
        if (profile.getPrivilege() != Privilege.kAuditThrough) {
            mBindingView.tvSignature.setText(getString(R.string.g0));
        } else {
            mBindingView.tvSignature.setText(profile.getSign());
        }

        updateRegion();

        mBindingView.imgHeaderBg.setImageDrawable(
                BitmapUtil.getDrawable(
                        ServicerProfileActivity.this,
                        R.drawable.r));
    }

    /**
     * Under immersion the banner is pushed down by the status bar height; the margin is set only
     * when the layout params support margins.
     */
    private void setupCallViews() {
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            final ViewGroup.LayoutParams layoutParams = mBindingView.tvCallStatus.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = AndroidPlatformUtil.getStatusBarHeight(this);
            }
        }
        updateCallButton();
        mBindingView.tvCallStatus.setOnClickListener(view -> onCallClick(view));
    }

    /**
     * Returns true when the privilege is anything other than kAuditThrough.
     */
    private boolean isAuditPassed() {
        return profile.getPrivilege() != Privilege.kAuditThrough;
    }

    /**
     * type is not read; the new list replaces the stored badges and is also pushed into the detail
     * fragment when that page exists.
     */
    private void onBadgesLoaded(int type, ArrayList newBadges) {
        if (!isDestroy()) {
            badges = newBadges;
            if (fragments.length > 0) {
                Fragment f = fragments[0];
                if (f != null && f instanceof ServicerProfileDetailFragment) {
                    ((ServicerProfileDetailFragment) f).setBadges(newBadges);
                }
            }
        }
    }

    /**
     * Route lookup for the call service; it may return null, and each caller checks before use.
     */
    private CallManagerService getCallManagerService() {
        return (CallManagerService) ARouter.getInstance()
                .build("/freetalk/service/call/manager")
                .navigation();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onMoreClick(View view) {
        onNavBarRightViewClick();
    }

    /**
     * salaryLevel is used directly as an image resource ID, with 0 meaning no level icon; updates
     * are ignored once isDestroy() reports true.
     */
    private void onTeacherLevelChanged(Integer salaryLevel) {
        if (isDestroy()) {
            return;
        }
        if (salaryLevel == 0) {
            mBindingView.imgTeacherLevel.setVisibility(View.GONE);
        } else {
            mBindingView.imgTeacherLevel.setVisibility(View.VISIBLE);
            mBindingView.imgTeacherLevel.setImageResource(salaryLevel);
        }
    }

    /**
     * Each of the three flags toggles its own badge image on its own; registerListeners also makes
     * these images click targets of onClick.
     */
    private void onExcellentInfoChanged(ExcellentTeacherInfo excellentTeacherInfo) {
        if (isDestroy()) {
            return;
        }

        if (excellentTeacherInfo.getExcellentTeacher()) {
            mBindingView.imgExcellentTeacher.setVisibility(View.VISIBLE);
        } else {
            mBindingView.imgExcellentTeacher.setVisibility(View.GONE);
        }

        if (excellentTeacherInfo.isTopExcellentTeacher()) {
            mBindingView.imgTopExcellent.setVisibility(View.VISIBLE);
        } else {
            mBindingView.imgTopExcellent.setVisibility(View.GONE);
        }

        if (excellentTeacherInfo.isFullAttendanceExcellentTeacher()) {
            mBindingView.imgFullAttendance.setVisibility(View.VISIBLE);
        } else {
            mBindingView.imgFullAttendance.setVisibility(View.GONE);
        }
    }

    /**
     * Seconds of 10000 or less leave the label hidden. Otherwise the time becomes milliseconds and
     * the day gap is bucketed: 0 days shows a same-day text, under 30 shows the days, under 365
     * shows whole months as days/30, and the rest whole years as days/365; 75 days gives 2 months
     * and 400 days gives 1 year.
     */
    private void onLatestLogTimeChanged(Long seconds) {
        if (isDestroy()) {
            return;
        }

        if (seconds > 10000L) {
            mBindingView.tvLastLogin.setVisibility(View.VISIBLE);
            long time = seconds * 1000L;
            final int days = (int) TimeUtil.daysBetween(System.currentTimeMillis(), time);
            if (days == 0) {
                mBindingView.tvLastLogin.setText(getString(R.string.F0));
            } else if (days < 30) {
                mBindingView.tvLastLogin.setText(getString(R.string.D0, days));
            } else if (days < 365){
                mBindingView.tvLastLogin.setText(getString(R.string.E0, days/30));
            } else {
                mBindingView.tvLastLogin.setText(getString(R.string.G0, days/365));
            }

        }
    }


    /**
     * Opens the call screen through the call service when one is available; with no service the
     * tap does nothing.
     */
    private void onCallClick(View view) {
        final CallManagerService callManagerService = getCallManagerService();
        if (callManagerService != null) {
            callManagerService.toNewCallActivity(ServicerProfileActivity.this);
        }
    }

    /**
     * Runs after the 200 by 200 avatar bitmap loads; a failed load shows no dialog. The share URL
     * template is filled with the teacher ID and then the current user ID twice, and the chat
     * share content carries the profile as JSON.
     */
    private void onShareResult(boolean success, Bitmap bitmap, String url) {
        if (!success){
            return;
        }
        shareModule.setShareInfo(
                "推荐老师",
                ViewModuleShare.getShareTeacherText(profile.showName()),
                String.format(Locale.getDefault(),
                        RendaVelShareUrlSuffix.kTeacherShareBaseUrl.value(),
                        profile.getId(),
                        AccountImpl.getImpl().getUserId(),
                        AccountImpl.getImpl().getUserId()),
                bitmap,
                profile.getAvatarUrl(), false);
        RendaVelShareContent rendaVelShareContent =
                new RendaVelShareContent(ChatMessageType.kShareTeacher, profile.toJson().toString());
        shareModule.setRendaVelShareContent(rendaVelShareContent);
        shareModule.showShareDialog(getString(R.string.z0), true);
    }

    /**
     * Dismisses the HUD first; on success it only clears the local black flag, which changes the
     * menu label the next time it opens, and on failure it shows the server message.
     */
    private void onUnblacklistResult(HttpTask it) {
        XCProgressHUD.dismiss(ServicerProfileActivity.this);
        if (it.result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.J0));
            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                    "teacher_profile",
                    "取消拉黑成功");
            profile.setBlack(false);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(it.result.errMsg());
        }
    }

    /**
     * Same flow as onUnblacklistResult, but a success sets the local black flag.
     */
    private void onBlacklistResult(HttpTask it) {
        XCProgressHUD.dismiss(ServicerProfileActivity.this);
        if (it.result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.q));
            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                    "teacher_profile",
                    "拉黑成功");
            profile.setBlack(true);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(it.result.errMsg());
        }
    }

    /**
     * Routes a tapped action-sheet entry by comparing its text with the labels built in
     * onNavBarRightViewClick, so the first matching branch wins if two labels ever share a text.
     * Share, remark and report use fixed strings, while the favourite and blacklist labels depend
     * on current state and are passed in.
     */
    private void onActionSheetItemClick(String removeFavouriteBack, String blacklistBlack, String report, String item) {
        if (item.equals(getString(R.string.u0))) {
            UMAnalyticsHelper.reportEvent(
                    ServicerProfileActivity.this,
                    "teacher_profile",
                    "点击分享");
            ImageLoadUtil.INSTANCE
                    .getInstance()
                    .loadImage(
                            profile.getAvatarUrl(),
                            200,
                            200,
                            (success, bitmap, url) -> onShareResult(success, bitmap, url));
        } else if (item.equals(removeFavouriteBack)) {
            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                    "teacher_profile",
                    "点击取消上线通知");
            // The favourite flag, not the tapped label, picks cancel (2) or set (1).
            if (profile.isFavorite()) {
                requestFavourite(SetFavourite.getValue(SetFavourite.kCancelFavourite));
            } else {
                requestFavourite(SetFavourite.getValue(SetFavourite.kSetFavourite));
            }
        } else if (item.equals(blacklistBlack)) {
            // Removing from the blacklist is a direct request. Adding goes through
            // SetBlackActivity in a parent build, whose RESULT_OK on request 103 is handled in
            // onActivityResult, and otherwise through a direct request with an empty string
            // argument.
            if (profile.isBlack()) {
                BlackListOperation.removeFromBlackList(
                        ServicerProfileActivity.this,
                        profile.getId(),
                        task -> onUnblacklistResult(task));
            } else {
                if (BaseApp.isParentBuild()) {
                    SetBlackActivity.start(ServicerProfileActivity.this, profile, 103);
                } else {
                    BlackListOperation.addToBlackList(
                            ServicerProfileActivity.this,
                            profile,
                            "",
                            task -> onBlacklistResult(task));
                }
            }
        }else if (item.equals(getString(R.string.y0))) {
            // Request code 102 brings the new remark back to onActivityResult.
            RemarkUserActivity.launch(ServicerProfileActivity.this, profile,
                    102);
        } else if (item.equals(report)) {
            ARouter.getInstance().build("/report/activity/illegality")
                    .withLong("uId", profile.getId())
                    .navigation();
        }
    }

    /**
     * Ignores tab indexes the adapter does not have, such as index 1 in a standard release where
     * only one tab exists.
     */
    private void selectPage(int page) {
        if (pagerAdapter.getCount() > page) {
            mBindingView.viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * Opens the chat service in a new task with history shown, passing the profile as the chat
     * target; no context is given to openUrl here.
     */
    private void onChatClick(View view) {
        Param param = new Param();
        param.put("chat_info", profile);
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        param.put("show_history", true);
        RouterConstants.INSTANCE.openUrl(
                null, "/message/service/chat", param);
        UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                "teacher_profile",
                "点击私信");
    }

    /**
     * Opens the photo viewer with the photo count and tracking labels, using request code 101.
     */
    private void onAvatarClick(View view) {
        UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                "teacher_profile",
                "点击老师头像");
        LogEx.d("teacher_profile：点击老师头像");
        ServicerPhotoActivity.launchWithTrack(
                ServicerProfileActivity.this,
                new MemberInfo(profile),
                profile.getPhotoCount(),
                "teacher_photos",
                "页面进入",
                101);
    }

    /**
     * Shows the HUD and lets FollowManager flip the follow state. On success the button is redrawn
     * from FollowManager, the local follower count moves by one in the matching direction and the
     * count label is rewritten; unfollowing a fan also logs the mutual-follow event. On failure
     * only the error is shown and the count stays.
     */
    private void onFollowClick(View view) {
        XCProgressHUD.show(this, true);
        FollowManager.getInstance().toggleFollow(
                ServicerProfileActivity.this,
                profile.getId(),
                new FollowManager.OnFollowResultListener() {
                    @Override
                    public void onActionSuccess(long userId, boolean isFollowed) {
                        XCProgressHUD.dismiss(ServicerProfileActivity.this);
                        updateFollowButton();
                        if (!isFollowed){
                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.x0));
                            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                                    "teacher_profile",
                                    "点击取消粉丝");
                            if (profile.isFans()) {
                                UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                                        "teacher_profile",
                                        "互相关注按钮点击");
                            }
                            profile.decrementFollowers();
                        } else {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.Z));
                            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                                    "teacher_profile",
                                    "点击“粉丝”");
                            profile.incrementFollowers();
                        }
                        mBindingView.tvFollowerCount.setText(String.format(Locale.getDefault(), "%d", profile.getFollowers()));
                    }

                    @Override
                    public void onActionFailure(long userId, boolean isFollowed, String error) {
                        XCProgressHUD.dismiss(ServicerProfileActivity.this);
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(error);
                    }
                });
    }

    /**
     * Hidden for parent builds, junior views and standard releases. Otherwise the price text is,
     * by priority: the special-price text when both the online special price and the colour bar
     * are set, a trial or first-discount price, a spec-price text, or a default text. A live call
     * session replaces the price text.
     */
    private void updateCallStatusView() {
        if (BaseApp.isParentBuild() || asJunior || BaseApp.isStandardRelease()) {
            mBindingView.vgCallArea.setVisibility(View.GONE);
        } else {
            mBindingView.vgCallArea.setVisibility(View.VISIBLE);
            String priceText;
            if (!TextUtils.isEmpty(profile.getOnlineSpecialPrice()) && !TextUtils.isEmpty(colorBar)) {
                priceText = getString(R.string.h0);
            } else if (profile.isOnTrail() || profile.getPriceType() == PriceType.kFirstDiscount) {
                // Trial and first-discount prices share one format, filled with the profile's
                // price text.
                priceText = getString(R.string.F, profile.getPriceText());
            } else if (profile.getPriceType() == PriceType.kSpecPrice) {
                priceText = getString(R.string.w0, profile.getPriceText());
            } else {
                priceText = getString(R.string.b0);
            }
            CallManagerService callService = getCallManagerService();
            if (callService != null && callService.getCurrentSession() != null) {
                boolean isCalling = callService.isCallSessionStatusCalling(callService.getCurrentSession());
                if (isCalling) {
                    mBindingView.tvCall.setText(getString(R.string.t));
                } else {
                    // A session that is not in calling state also forces the status badge to busy;
                    // onEventMainThread restores the loaded status once the session ends.
                    mBindingView.tvCall.setText(getString(R.string.u));
                    mBindingView.statusView.setData(ServicerStatus.kBusy);
                }
            } else {
                mBindingView.tvCall.setText(priceText);
                // With no session, an offline or busy teacher loses the special-price tag that
                // applyColorBar may have shown.
                if (profile.getServicerStatus() == ServicerStatus.kOffline || profile.getServicerStatus() == ServicerStatus.kBusy) {
                    mBindingView.tvSpecialPrice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only a success whose data carries "relation" updates the favourite flag; the toast text is
     * picked by locale rather than from string resources.
     */
    private void onFavouriteResult(HttpTask it) {
        XCProgressHUD.dismiss(ServicerProfileActivity.this);
        if (it.result.success) {
            if (it.result.data != null && it.result.data.has("relation")) {
                profile.setFavorite(it.result.data.optInt("relation"));
                if (profile.isFavorite()) {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(AndroidPlatformUtil.isChineseLocale() ? "老师上线后会通知你" : "You will get notice when teacher is online");
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLocale() ? "取消通知成功" : "Canceled the notice");
                }
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(it.result.errMsg());
        }
    }

    /**
     * A which below courses.size() picks that course and opens the schedule filtered to its type
     * and time window; anything else is the extra direct-booking item and opens the unfiltered
     * table with zero times.
     */
    private void onScheduleSelected(final ArrayList<CourseService.ScheduleCourseInfo> courses, int which) {
        if (which < courses.size()) {
            final CourseService.ScheduleCourseInfo course = courses.get(which);
            openScheduleTable(CourseType.fromValue(course.courseType), course.startTime, course.endTime, "");
            UMAnalyticsHelper.reportEvent(
                    ServicerProfileActivity.this,
                    "teacher_profile",
                    "选择课程预约");
        } else {
            UMAnalyticsHelper.reportEvent(
                    ServicerProfileActivity.this,
                    "teacher_profile",
                    "选择直接预约");
            openScheduleTable(CourseType.kAll, 0, 0, "");
        }
    }

    /**
     * Order matters here: parseJson updates the same profile object first, FollowManager gets the
     * server's followed state before bindProfileViews redraws the follow button, and applyColorBar
     * runs before updateCallStatusView because both read colorBar and the trimmed special price,
     * and the latter may hide the tag again.
     */
    private void onProfileLoaded(HttpTask it) {
        XCProgressHUD.dismiss(ServicerProfileActivity.this);
        if (it.result.success) {
            profile.parseJson(it.result.data);
            mBindingView.tvId.setText("ID: " +profile.getDisplayId());
            FollowManager.getInstance().setFollowed(profile.getId(), profile.isFollowedByMe());
            mBindingView.tvFollowerCount.setText(String.format(Locale.getDefault(), "%d", profile.getFollowers()));
            applyColorBar(it.result.data.optString("colorbar"));
            bindProfileViews();
            // 设置Fragment信息
            if (fragments.length > 0) {
                Fragment f = fragments[0];
                if (f != null && f instanceof ServicerProfileDetailFragment) {
                    ((ServicerProfileDetailFragment) f).setProfile(profile);
                }
            }
            // The course page gets the refreshed profile through the course service; when the
            // service is missing, the placeholder fragment is left as is.
            if (fragments.length > 1 && fragments[1] != null) {
                CourseService courseService = getCourseService();
                if (courseService != null) {
                    courseService.openMemberCoursePage(fragments[1], profile);
                }
            }
            showStatusDialogOnce();

            updateCallStatusView();

            // With a course count of 3 the second tab title becomes the course label followed by
            // "(3)"; a count of zero keeps the plain label.
            if (profile.getCurriculumCount() > 0 && titles.length > 1) {
                titles[1] = getString(R.string.L) + "(" + profile.getCurriculumCount() + ")";
                mBindingView.tabIndicator.setTitles(titles);
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(it.result.errMsg());
        }
    }

    /**
     * Asks the advertise service for a floating ad only when AppInstanceHelper reports the main
     * app.
     */
    private void showFloatingAd() {
        if (AppInstanceHelper.getInstance().isMainApp()) {
            AdvertiseService advertiseService = (AdvertiseService) ARouter
                    .getInstance()
                    .build("/advertise/service/getposter")
                    .navigation();
            advertiseService.showFloatingAdvertise(ServicerProfileActivity.this, 3002, new FloatingViewConfig.Builder(this).build());
        }
    }

    /**
     * Packs the profile and the optional course filter into an option passed as a serializable
     * extra; kAll with zero start and end is the unfiltered form used by every fallback path.
     */
    private void openScheduleTable(CourseType courseType, long startTime, long endTime, String label) {
        final OtherScheduleTableOption option = new OtherScheduleTableOption(profile);
        option.startTime = startTime;
        option.endTime = endTime;
        option.courseType = courseType;
        option.label = label;
        ARouter.getInstance()
                .build("/base_appointment/schedule/activity/otherscheduletable")
                .withSerializable("option", option)
                .navigation();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.h;
    }

    /**
     * Relies on initData having set profile and resized the arrays, since the detail fragment is
     * built from profile. The course fragment is an empty Fragment when no course service exists,
     * and its channel is the value initData stored.
     */
    @Override
    protected void getViews() {
        shareModule = new ViewModuleShare(this);

        // A single title means there is nothing to switch between, so the tab bar is hidden.
        if (titles.length < 2) {
            mBindingView.tabIndicator.setVisibility(View.GONE);
        }

        if (fragments.length > 0) {
            // The detail fragment starts with the intent's profile and the current, possibly
            // empty, badge list; both are refreshed later through setProfile and setBadges.
            fragments[0] = ServicerProfileDetailFragment.newInstance(profile, badges);
        }
        if (fragments.length > 1) {
            CourseService courseService = getCourseService();
            if (courseService == null) {
                fragments[1] = new Fragment();
            } else {
                fragments[1] = courseService.createCourseFragment(
                        profile,
                        AppKeyValueStore.getInt(
                                "server_profile_course_channel",
                                Channel.kServicerProfile.value()));
            }
        }

        showFloatingAd();
    }

    /**
     * Returns false when the "profile" extra is missing or is not a ServicerProfile. The channel
     * extra is persisted so getViews can read it back, and in a standard release both arrays are
     * rebuilt at length one, so the course tab disappears.
     */
    @Override
    protected boolean initData() {
        // The key is fixed to the account that is logged in when the screen opens.
        promptKey += AccountImpl.getImpl().getUserId();

        Serializable serializable = getIntent().getSerializableExtra("profile");
        asJunior = getIntent().getBooleanExtra("as_junior", false);
        if (!(serializable instanceof ServicerProfile)) {
            return false;
        }
        int channel = getIntent().getIntExtra("channel", Channel.kServicerProfile.value());
        AppKeyValueStore.putInt("server_profile_course_channel", channel);

        profile = (ServicerProfile) serializable;

        if (BaseApp.isStandardRelease()) {
            titles = new String[1];
            fragments = new Fragment[titles.length];
        }

        if (titles.length > 0) {
            titles[0] = getString(R.string.v0);
        }

        if (titles.length > 1) {
            titles[1] = getString(R.string.L);
        }
        return true;
    }

    /**
     * Each observer is bound to this activity's lifecycle; level and excellence data are requested
     * only in parent builds from onCreate, and the login time only from bindProfileViews in debug
     * mode.
     */
    @Override
    public void initObserver() {
        mViewModel.getTeacherLevel().observe(this, salaryLevel -> onTeacherLevelChanged(salaryLevel));
        mViewModel.getExcellentTeacherInfo().observe(this, info -> onExcellentInfoChanged(info));
        mViewModel.getTeacherLatestLogTime().observe(this, seconds -> onLatestLogTimeChanged(seconds));
    }

    @Override
    protected void initViews() {
        // Renders from the intent's profile before the network load returns.
        bindProfileViews();
        updateCallStatusView();
        setupCallViews();

        mBindingView.tabIndicator.setTitles(titles);
        // The red point marks the course tab until it is first opened; onPageSelected clears the
        // stored flag.
        final boolean showRedPoint = AppKeyValueStore
                .getBoolean("servicer_profile_lesson_table", true);
        if (showRedPoint && fragments.length == 2) {
            mBindingView.tabIndicator.setRedPointPosition(1);
        }
        mBindingView.tabIndicator.setIndicatorColor(getResources().getColor(R.color.g));

        // Pages are read from fragments by position and the count from titles, so both arrays must
        // keep the same length.
        pagerAdapter = this.getFragmentAdapter(new FragmentSelector() {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public int getItemPosition(Object object) {
                // -1 is the value of PagerAdapter.POSITION_UNCHANGED.
                return -1;
            }
        });

        if (BaseApp.isStandardRelease()) {
            mBindingView.vgBottomBar.setVisibility(View.GONE);
            mBindingView.vgAltBottomBar.setVisibility(View.VISIBLE);
        }

        mBindingView.viewPager.setAdapter(pagerAdapter);
        mBindingView.viewPager.setCurrentItem(0, true);

        // Under immersion the nav bar is moved below the status bar; the cast requires the nav
        // bar's parent to supply RelativeLayout params.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mBindingView
                            .navBar
                            .getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = AndroidPlatformUtil.getStatusBarHeight(this);
            }
        }
    }

    /**
     * Code 103 comes from SetBlackActivity and marks the teacher blacklisted locally; 102 comes
     * from RemarkUserActivity and, when a "remark" extra is present, updates the remark and the
     * displayed name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (103 == requestCode && RESULT_OK == resultCode) {
            UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                    "teacher_profile",
                    "拉黑成功");
            profile.setBlack(true);
        } else if (102 == requestCode && RESULT_OK == resultCode && data != null && data.hasExtra("remark")) {
            profile.setRemark(data.getStringExtra("remark"));
            mBindingView.tvName.setText(profile.showName());
        }
    }

    /**
     * Handles the clicks registered with this listener in registerListeners. The call button opens
     * a call with call type 1 and logs an extra event while the special price is active; the
     * schedule button tries course-based booking first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.l2) {
            Param param = new Param();
            param.put("profile", profile);
            param.put("callType", 1);
            RouterConstants.INSTANCE.openUrl(this, "/freetalk/service/call/course", param);
            UMAnalyticsHelper.reportEvent(
                    ServicerProfileActivity.this,
                    "teacher_profile",
                    "点击开始通话");
            if (!TextUtils.isEmpty(profile.getOnlineSpecialPrice()) && !TextUtils.isEmpty(colorBar)) {
                UMAnalyticsHelper.reportEvent(
                        ServicerProfileActivity.this,
                        "teacher_profile",
                        "点击开始通话10分钟优惠");
            }
        } else if (id == R.id.r2) {
            ARouter.getInstance()
                    .build("/profile/activity/followers")
                    .withInt("fav_count", profile.getFollowers())
                    .withSerializable("servicer_profile", profile)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
        } else if (id == R.id.S1) {
            // Every path without usable courses (no service, an empty list or a failed request)
            // falls back to the unfiltered schedule table.
            final CourseService courseService = getCourseService();
            if (courseService == null) {
                openScheduleTable(CourseType.kAll, 0, 0, "");
            } else {
                courseService.getScheduleCourses(ServicerProfileActivity.this, profile.getId(),
                        new CourseService.OnGetScheduleCoursesCallback() {
                            @Override
                            public void onSuccess(ArrayList<CourseService.ScheduleCourseInfo> courses, long serverTime) {
                                if (courses.isEmpty()) {
                                    openScheduleTable(CourseType.kAll, 0, 0, "");
                                } else {
                                    UMAnalyticsHelper.reportEvent(
                                            ServicerProfileActivity.this,
                                            "teacher_profile",
                                            "预约选择弹出");
                                    showCourseSchedule(courses, serverTime);
                                }
                            }

                            @Override
                            public void onFailed(String error) {
                                openScheduleTable(CourseType.kAll, 0, 0, "");
                            }
                        });
            }
        } else if (id == R.id.K) {
            UMAnalyticsHelper.reportEvent(
                    ServicerProfileActivity.this,
                    "teacher_profile",
                    "点击老师标识");
            // Passes the last loaded badge list, which is still the initial empty list if badges
            // have not arrived.
            ARouter.getInstance()
                    .build("/common_badge/other/badgelist")
                    .withSerializable("badges", badges)
                    .withSerializable("user", profile)
                    .navigation();
        } else if (id == R.id.F) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.B0);
        } else if (id == R.id.G) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.A0);
        } else if (id == R.id.H) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.C0);
        }
    }

    /**
     * super.onCreate runs the base setup first; the two requests then start only while isDestroy()
     * is false, and the listener added here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isDestroy()) {
            loadProfile();
            loadBadges();
        }

        UMAnalyticsHelper.reportEvent(ServicerProfileActivity.this,
                "teacher_profile",
                "页面进入");

        FollowManager.getInstance().addListener(this);
        if (BaseApp.isParentBuild()) {
            mViewModel.getTeacherSalaryLevel(profile.getId());
            mViewModel.getExcellentTeacherInfo(profile.getId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance().removeListener(this);
    }

    /**
     * On each call-session update the banner and the call area are redrawn from the current
     * session.
     */
    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);

        if (CallEventType.kSessionUpdate == event.getType()) {
            updateCallButton();
            updateCallStatusView();
            CallManagerService service = getCallManagerService();
            if (service != null) {
                if (service.getCurrentSession() == null){
                    // Once no session remains, the status badge goes back to the status loaded
                    // with the profile.
                    mBindingView.statusView.setData(profile.getServicerStatus());
                }
            }
        }
    }

    /**
     * Redraws only when the change concerns the teacher shown here.
     */
    @Override
    public void onFollowChanged(long teacherId, boolean isFollowed) {
        if (teacherId == profile.getId()) {
            updateFollowButton();
        }
    }

    /**
     * Opens the menu only for a kAuditThrough profile. Items are added as share, then, unless this
     * is a parent build on the viewer's own profile, favourite (non-parent builds only), remark
     * and blacklist (other users only) and report; a parent build on one's own profile gets only
     * share.
     */
    @Override
    protected void onNavBarRightViewClick() {
        if (isAuditPassed()) {
            return;
        }
        UMAnalyticsHelper.reportEvent(
                ServicerProfileActivity.this,
                "teacher_profile",
                "点击右上角“更多”");

        final ArrayList data = new ArrayList();
        if (profile.getPrivilege() == Privilege.kAuditThrough) {
            data.add(getString(R.string.u0));
        }

        final String favouriteText = profile.isFavorite() ?
                getString(R.string.i0) : getString(R.string.q0);

        final String report = getString(R.string.X);

        final String blacklistText = getString(
                profile.isBlack() ? R.string.I0 : R.string.n);
        if (BaseApp.isParentBuild() && profile.getId() == AccountImpl.getImpl().getUserId()) {

        } else {
            if (!BaseApp.isParentBuild()) {
                data.add(favouriteText);
            }
            if (AccountImpl.getImpl().getUserId() != profile.getId()) {
                data.add(getString(R.string.y0));
                data.add(blacklistText);
            }
            data.add(report);
        }
        XCActionSheet.show(
                ServicerProfileActivity.this,
                data,
                item -> onActionSheetItemClick(
                        favouriteText,
                        blacklistText,
                        report,
                        item))
                .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnCall.setOnClickListener(this);
        mBindingView.vgFollowers.setOnClickListener(this);
        mBindingView.imgTag.setOnClickListener(this);
        mBindingView.imgFullAttendance.setOnClickListener(this);
        mBindingView.imgExcellentTeacher.setOnClickListener(this);
        mBindingView.imgTopExcellent.setOnClickListener(this);
        mBindingView.btnSchedule.setOnClickListener(this);

        mBindingView.tabIndicator.setOnItemClick(position -> selectPage(position));

        mBindingView.vgChat.setOnClickListener(view -> onChatClick(view));

        mBindingView.imgAvatar.setOnClickListener(view -> onAvatarClick(view));
        mBindingView.tvFollow.setOnClickListener(view -> onFollowClick(view));

        // Scroll offsets move the tab indicator; selecting page 1 clears the red point and its
        // stored flag for good.
        mBindingView.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mBindingView.tabIndicator.setScrollOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (1 == position) {
                    if (AppKeyValueStore.getBoolean("servicer_profile_lesson_table", true)) {
                        AppKeyValueStore.putBoolean("servicer_profile_lesson_table", false);
                    }
                    mBindingView.tabIndicator.setRedPointPosition(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Offset 0 is expanded, an offset whose absolute value reaches the total scroll range is
        // collapsed, and anything between is idle.
        mBindingView.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        applyAppBarState(appBarLayout, State.EXPANDED);
                    }
                    state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED) {
                        applyAppBarState(appBarLayout, State.COLLAPSED);
                    }
                    state = State.COLLAPSED;
                } else {
                    if (state != State.IDLE) {
                        applyAppBarState(appBarLayout, State.IDLE);
                    }
                    state = State.IDLE;
                }
            }

            // Expanded and idle share the same colours, but only the expanded state shows the ID
            // label.
            void applyAppBarState(AppBarLayout appBarLayout, State appBarState) {
                if (appBarState == State.EXPANDED) {
                    applyThemeColors(ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.k),
                            ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.j));
                    mBindingView.tvId.setVisibility(View.VISIBLE);
                } else if (appBarState == State.COLLAPSED) {
                    applyThemeColors(ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.h),
                            ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.k));
                    mBindingView.tvId.setVisibility(View.GONE);
                } else {
                    applyThemeColors(ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.k),
                            ResourcesUtils.getColor(ServicerProfileActivity.this, R.color.j));
                    mBindingView.tvId.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean supportDataBinding() {
        return true;
    }
}
