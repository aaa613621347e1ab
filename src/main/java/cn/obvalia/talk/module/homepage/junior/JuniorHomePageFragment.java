/*
 * Builds and refreshes the junior home screen, joining two view models, a course card presenter
 * and several server requests into the header, the course and appointment cards, the poster
 * banners, a makeup notice with its countdown and a draggable teacher button. initData creates the
 * view models, subscribes to their LiveData and creates the countdown handler. initViews relies on
 * those view models, so initData must run first; initViews then binds views, queues popups and
 * starts the first load. onResume and setUserVisibleHint call refreshHomeData to load data again.
 * Popups are never shown directly: each is added to the shared PopUpListManager with its own
 * number and released by showPopups, while bus events and activity results feed back into the
 * presenter and the appointment refresh.
 */
package cn.obvalia.talk.module.homepage.junior;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import base.chat.message.event.MessageEventType;
import base.chat.service.event.EventRegistry;
import base.talk.app.R;
import base.talk.app.databinding.FragmentJuniorHomePageBinding;
import base.talk.app.order.official.OfficialCourseApi;
import base.talk.app.utils.analytics.AnalyticsHelper;
import base.talk.app.utils.remind.RemindManager;
import base.ui.ResourcesUtils;
import base.ui.image.ImageLoaders;
import base.view.shadow.drawable.builder.ShadowBuilder;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.AutoClickTracker;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.ServerHelper;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.AppointmentEventType;
import cn.obvalia.talk.module.appointment.model.ScheduleEventType;
import cn.obvalia.talk.module.appointment.model.ScheduleTableOption;
import cn.obvalia.talk.module.badge.JuniorMyBadgeListActivity;
import cn.obvalia.talk.module.base.dialog.ClassroomStarDlg;
import cn.obvalia.talk.module.certificate.ui.JuniorBadgeCenterActivity;
import cn.obvalia.talk.module.classroom.call.official.OfficialCourseCall;
import cn.obvalia.talk.module.classroom.classroom.launcher.ClassroomCourseInfo;
import cn.obvalia.talk.module.classroom.classroom.launcher.ClassroomLauncher;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseLevelSelectActivity;
import cn.obvalia.talk.module.course.detail.single.official.SelectTeacherEvent;
import cn.obvalia.talk.module.course.model.CourseEventType;
import cn.obvalia.talk.module.course.model.CourseLevel;
import cn.obvalia.talk.module.course.model.CoursePurchase;
import cn.obvalia.talk.module.course.model.CourseType;
import cn.obvalia.talk.module.homepage.HomeNoNetworkView;
import cn.obvalia.talk.module.homepage.HomePageEventType;
import cn.obvalia.talk.module.homepage.dialog.EnterClassroomDlg;
import cn.obvalia.talk.module.homepage.junior.model.MakeupAmount;
import cn.obvalia.talk.module.homepage.junior.model.TopCardData;
import cn.obvalia.talk.module.homepage.junior.view.AppointmentCardBigView;
import cn.obvalia.talk.module.homepage.junior.view.HomepageCourseView;
import cn.obvalia.talk.module.homepage.junior.viewmodel.HomeCardViewModel;
import cn.obvalia.talk.module.homepage.junior.viewmodel.HomeInfoViewModel;
import cn.obvalia.talk.module.homepage.operation.ClassroomEnterOperation;
import cn.obvalia.talk.module.homepage.operation.OrderCardOperation;
import cn.obvalia.talk.module.homepage.operation.RoutePopupOperation;
import cn.obvalia.talk.module.homepage.operation.TeacherRemindOperation;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.my.redpoint.ProfileRedPointChecker;
import cn.obvalia.talk.module.order.junior.ChallengeOrderDialog;
import cn.obvalia.talk.module.order.model.order.ChallengeInfo;
import cn.obvalia.talk.module.order.model.order.Order;
import cn.obvalia.talk.module.order.model.order.OrderList;
import cn.obvalia.talk.module.studyplan.ui.BindStudyPlanDlg;
import cn.obvalia.talk.utils.widgets.PopUpActionSheet;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.bugly.crashreport.CrashReport;
import com.obvalia.talk.baseui.advertise.AdvertisePopUpDlg;
import com.obvalia.talk.baseui.advertise.model.Advertise;
import com.obvalia.talk.baseui.advertise.request.AdvertiseRequest;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.base.popuplist.PopUpListManager;
import com.obvalia.talk.baseui.dialog.AdvertiseWebDialog;
import com.obvalia.talk.baseui.dialog.SimpleAlertDialog;
import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.talk.baseui.service.AdvertiseService;
import com.obvalia.talk.baseui.service.ClassRoomService;
import com.obvalia.talk.baseui.service.ServiceEntry;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.EventUrlUtils;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.utils.common.PermissionHelper;
import com.obvalia.talk.baseui.utils.common.ViewMoveUtil;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;
import com.obvalia.talk.profile.account.ProfileAccount;
import com.obvalia.talk.profile.account.ProfileListeners;
import com.obvalia.utils.DeviceUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.TimeUtils;

import core.lib.account.MemberInfo;
import core.lib.network.HttpEngine;
import core.lib.network.HttpTask;
import core.lib.network.NetworkMonitor;
import core.lib.router.Router;
import core.lib.ui.base.activity.ActivityStack;
import core.lib.ui.base.fragment.BaseBindingFragment;
import core.lib.ui.base.route.RouteHelper;
import core.lib.ui.base.viewmodel.ViewModelHelper;
import core.lib.ui.data.teacher.TeacherProfile;
import core.lib.util.EventReporter;
import core.lib.util.Param;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is registered under a router path so it can be created by route lookup. It listens
 * for profile updates to refresh the crash user, the top card and the header, and it takes the
 * presenter's loading callbacks to show and hide a loading dialog.
 */
@Route(path = "/talk/junior/fragment/homepage")
public class JuniorHomePageFragment extends BaseBindingFragment<FragmentJuniorHomePageBinding>
        implements ProfileListeners.OnProfileUpdateListener, HomeCardPresenter.OnShowLoadingListener,
        HomeCardPresenter.OnHideLoadingListener {

    /**
     * Chooses between the presenter's course card and the no-network view in setupCardView.
     * initData sets it from connectivity and the retry button reads it again.
     */
    private boolean useCardLayout = true;
    private ProfileAccount accountManager;
    private HomeNoNetworkView fallbackCard;
    /**
     * Created once, lazily, by setupCardView and only while useCardLayout is true. It stays null
     * for a fragment that started offline, which is why so many methods check it first.
     */
    private HomeCardPresenter homeCardPresenter;
    private HomeCardViewModel homeCardViewModel;
    private HomeInfoViewModel homeInfoViewModel;
    private AppointmentCardBigView appointmentCard;
    private HomepageCourseView courseView;
    private ShadowedBannerView bannerView;

    /**
     * Ticks once per second, drawing countdownSeconds in the layout chosen by makeupAmount's
     * position. The fragment is held through a WeakReference so that a queued delayed message does
     * not keep a destroyed fragment reachable; a cleared reference makes the tick do nothing.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<JuniorHomePageFragment> fragmentRef;

        CountdownHandler(JuniorHomePageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JuniorHomePageFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                // Worked example: 3725 seconds gives hour 3725/3600 = 1 → "01", minute (3725 %
                // 3600)/60 = 125/60 = 2 → "02", second 3725 % 60 = 5 → "05", so the display reads
                // 01:02:05. Hours are not capped, so 90000 seconds shows "25".
                long time = fragment.countdownSeconds;
                long hour = time / 3600;
                String hourString = hour < 10 ? "0" + hour : "" + hour;
                long minute = (time % 3600) / 60;
                String minuteString = minute < 10 ? "0" + minute : "" + minute;
                long second = time % 60;
                String secondString = second < 10 ? "0" + second : "" + second;
                // Position 1 merges the text and the time into the single notice line, and
                // position 2 fills the three separate digit fields. Any other position draws
                // nothing, but the value still counts down.
                if (fragment.makeupAmount.getPosition().intValue() == 1) {
                    fragment.getDataBindingView().tvMakeupNotice.setText(String.format("%s %s:%s:%s", fragment.makeupAmount.getText(), hourString, minuteString, secondString));
                } else if (fragment.makeupAmount.getPosition().intValue() == 2) {
                    fragment.getDataBindingView().tvHour.setText(hourString);
                    fragment.getDataBindingView().tvMinute.setText(minuteString);
                    fragment.getDataBindingView().tvSecond.setText(secondString);
                }
                // The decrement comes after drawing, so the value shown is the one before it.
                // Clearing the queue first keeps only one tick chain alive if loadMakeupBanner has
                // queued another. From 1 the tick shows 00:00:01 and drops to 0, and then the
                // banner is fetched again from the server instead of scheduling another tick.
                fragment.countdownSeconds--;
                removeCallbacksAndMessages(null);
                if (fragment.countdownSeconds > 0) {
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    fragment.loadMakeupBanner();
                }
            }
        }
    }

    /**
     * Queues the classroom-enter popup, the route popup, the rating prompt and the challenge
     * popup, in that order of requests. Each adds to PopUpListManager only when its own condition
     * holds, and each passes its own number to addPopup.
     */
    private void showHomePopups() {
        observeClassroomEnter();
        showSpecialPopup();
        checkLoginTimesPopup();
        showChallengePopup();
    }

    private void showChallengePopup() {
        // Runs at most once per calendar day. The timestamp is stored before the request is sent,
        // so a failed request is not retried that day. A missing or invalid challenge, or a failed
        // request, falls back to the order-card popup, which is therefore also limited to that
        // daily check.
        long last = PreferenceUtils.getLong("study_diary_latest_check_time", 0L);
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), last)) {
            PreferenceUtils.putLong("study_diary_latest_check_time", System.currentTimeMillis());

            BaseServerHelper.getInstance().post("/kidapi/kidstudentother/homepage/popup/challenge/get", new JSONObject(), o -> {
                HttpEngine.Result result = o.result;
                if (result.succeeded) {
                    ChallengeInfo challenge = ChallengeInfo.Companion.parse(result.data);
                    if (challenge != null && challenge.isValid()) {
                        // Queued under number 8. The dialog opens on the current top activity, not
                        // on this fragment's activity, and its dismiss callback finishes the queue
                        // item with true.
                        PopUpListManager.Companion.getInstance().addPopup(8, (act, item) -> {
                            ChallengeOrderDialog.Companion.show(ActivityStack.Companion.getTopActivity(), () -> {
                                item.finish(true);
                                return null;
                            }, challenge);
                            return null;
                        });
                    } else {
                        showOrderCardPopup();
                    }
                } else {
                    showOrderCardPopup();
                }
            });
        }
    }

    /**
     * Pulls vgContent up by one space_20 through a negative top margin when neither the
     * appointment card nor the trial-lesson image is visible. If space_20 resolves to 40 px, the
     * margin becomes -40; if either view is visible, it becomes 0. This is called after each
     * change to those two visibilities.
     */
    private void updateContentMargin() {
        int spaceNormal = (int) ResourcesUtils.getDimension(getContext(), R.dimen.space_20);
        int topMargin = (appointmentCard.getVisibility() == View.VISIBLE || getDataBindingView().imvExperienceLesson.getVisibility() == View.VISIBLE) ? 0 : (spaceNormal * -1);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) getDataBindingView().vgContent.getLayoutParams();
        if (l == null) {
            // With no layout params yet, match_parent width (-1) and wrap_content height (-2) are
            // used, with start and end margins equal to space_20.
            l = new LinearLayout.LayoutParams(-1, -2);

            l.setMarginStart(spaceNormal);
            l.setMarginEnd(spaceNormal);
        }
        l.topMargin = topMargin;
        getDataBindingView().vgContent.setLayoutParams(l);
    }

    private void showSpecialPopup() {
        // RoutePopupOperation reports whether a route popup exists. The queued item (number 4)
        // opens that route from the queue's activity and finishes with false.
        RoutePopupOperation.INSTANCE.query((hasData, data) -> {
            if (hasData) {
                PopUpListManager.Companion.getInstance().addPopup(4, (activity, item) -> {
                    RouteHelper.INSTANCE.open(activity, data, new Param());
                    item.finish(false);
                    return null;
                });

            }
        });
    }

    private void observePushData() {
        // The main activity is the lifecycle owner, so this subscription follows that activity's
        // lifecycle rather than this fragment's. Each push_data object opens the study plan bind
        // dialog on the top activity.
        LiveEventBus.get("push_data", JSONObject.class).observe((LifecycleOwner) BaseApp.mainActivty, object -> BindStudyPlanDlg.Companion.show(ActivityStack.Companion.getTopActivity(), object));
    }

    /**
     * The advertise service is looked up by router path and asked for poster group 8. Each entry
     * becomes a Banner of image url and route. An empty result or an error hides the banner view;
     * otherwise click and show listeners report analytics built from each banner's target.
     */
    private void loadPosterBanners() {
        ((AdvertiseService) ARouter.getInstance().build("/advertise/service/getposter").navigation()).getPoster(8, dataList -> {
            ArrayList<Banner> banners = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                banners.add(new Banner(((ServiceEntry) dataList.get(i)).getImageUrl(), ((ServiceEntry) dataList.get(i)).getRoute()));
            }
            if (banners.isEmpty()) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setBanners(banners);
                bannerView.setBannerViewItemClick(banner -> {
                    // Click positions are reported 1-based: the first banner gives indexOf 0 + 1 =
                    // 1.
                    int position = banners.indexOf(banner) + 1;
                    String content;
                    String link = banner.getRoute();
                    if (!TextUtils.isEmpty(link) && link.contains("http")) {
                        content = link.substring(link.indexOf("http"));
                        if (link.contains("/web")) {
                            try {
                                content = URLDecoder.decode(content, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (banner.getType() == 1) {
                        content = banner.getUrl();
                    } else if (banner.getType() == 3) {
                        content = banner.getItem().getTitle();
                    } else {
                        content = "";
                    }

                    AnalyticsHelper.report(getMActivity(), "Touch_Users", String.format(Locale.getDefault(), "BNR-%d-%s-点击",
                            position, EventUrlUtils.Companion.format(content)));
                });

                // The show callback receives a 0-based index, so 1 is added below to match the
                // numbering used for clicks. The content is derived the same way as in the click
                // handler.
                bannerView.setBannerViewShow(position -> {
                    Banner banner = banners.get(position);
                    String content;
                    String link = banner.getRoute();
                    if (!TextUtils.isEmpty(link) && link.contains("http")) {
                        content = link.substring(link.indexOf("http"));
                        if (link.contains("/web")) {
                            try {
                                content = URLDecoder.decode(content, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (banner.getType() == 1) {
                        content = banner.getUrl();
                    } else if (banner.getType() == 3) {
                        content = banner.getItem().getTitle();
                    } else {
                        content = "";
                    }
                    AnalyticsHelper.report(getMActivity(), "Touch_Users", String.format(Locale.getDefault(), "BNR-%d-%s-展示",
                            position + 1, EventUrlUtils.Companion.format(content)));
                });
            }
            return null;
        }, e -> {
            bannerView.setVisibility(View.GONE);
            return null;
        });
    }

    /**
     * Reads the ids of ads already popped up and sends them with the query as a JSON array of
     * longs. Empty stored strings are skipped. Only the first ad of a non-empty result is used.
     */
    private void showAdvertisePopup() {
        Set<String> idList = AppInstances.getPreferences().getStringSet("popup_advertise_ids", null);
        JSONArray arrIds = new JSONArray();
        if (idList != null) {
            for (String str : idList) {
                if (!TextUtils.isEmpty(str)) {
                    arrIds.put(Long.parseLong(str));
                }
            }
        }

        AdvertiseRequest.queryPopupAdvertise(arrIds, new AdvertiseRequest.Callback() {
            @Override
            public void onSuccess(@NonNull ArrayList<Advertise> listAd) {
                // An empty result queues nothing and stores no id, and a failure is ignored.
                if (!listAd.isEmpty()) {
                    AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "少儿首页弹窗广告展示");
                    PopUpListManager.Companion.getInstance().addPopup(7, (activity, item) -> {

                        // Without a web url, the native ad dialog is shown and show and click
                        // analytics are reported from content derived from the ad's route, the
                        // same way as for banners. With a web url, the web dialog is opened
                        // instead with the ad's url, route, image and title.
                        if (TextUtils.isEmpty(listAd.get(0).getWebUrl())) {

                            String content = "";
                            Advertise advertise = listAd.get(0);
                            String link = advertise.getRoute();
                            if (!TextUtils.isEmpty(link) && link.contains("http")) {
                                content = link.substring(link.indexOf("http"));
                                if (link.contains("/web")) {
                                    try {
                                        content = URLDecoder.decode(content, "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(content)) {
                                AnalyticsHelper.report(getMActivity(), "Touch_Users", String.format(Locale.getDefault(), "H-AD-%s-展示",
                                        EventUrlUtils.Companion.format(content)));
                            }
                            // Lambdas can only capture effectively final locals, and content may
                            // be reassigned above, so a final copy is captured.
                            String finalContent = content;
                            AdvertisePopUpDlg.show(activity, advertise, isConfirm -> {
                                if (isConfirm) {
                                    if (!TextUtils.isEmpty(finalContent)) {
                                        AnalyticsHelper.report(getMActivity(), "Touch_Users", String.format(Locale.getDefault(), "H-AD-%s-点击",
                                                EventUrlUtils.Companion.format(finalContent)));
                                    }
                                    AnalyticsHelper.report(activity, "Home_Kid_Page", "少儿首页弹窗广告点击");
                                } else {
                                    AnalyticsHelper.report(activity, "Home_Kid_Page", "少儿首页弹窗广告关闭");
                                }
                                // The queue item is finished with true whether the ad was
                                // confirmed or closed.
                                item.finish(true);
                            });
                        } else {
                            if (getMActivity() != null) {

                                AdvertiseWebDialog.Companion.show(getMActivity(), listAd.get(0).getWebUrl(), listAd.get(0).getRoute(), listAd.get(0).getImageUrl(), listAd.get(0).getTitle());
                            }
                        }
                        return null;
                    });
                    //记录已弹出的广告id
                    Set<String> storedIds = AppInstances.getPreferences().getStringSet("popup_advertise_ids", null);
                    // The returned set is copied into a new HashSet before the id is added. A set
                    // obtained from SharedPreferences.getStringSet must not be modified in place.
                    // The id is recorded as soon as the popup is queued, before it is actually
                    // displayed.
                    Set<String> idSet = storedIds == null ? new HashSet<>() : new HashSet<>(storedIds);
                    idSet.add(Long.toString(listAd.get(0).getId()));
                    AppInstances.getPreferences().edit().putStringSet("popup_advertise_ids", idSet).apply();

                }
            }

            @Override
            public void onFailure(String adGroup) {

            }
        });
    }


    /**
     * The last parsed makeup item, read again by the tick handler and by the click listeners.
     */
    private MakeupAmount makeupAmount;
    /**
     * Seconds left, shared between loadMakeupBanner, which sets it, and CountdownHandler, which
     * draws and decrements it.
     */
    private long countdownSeconds;

    /**
     * Created in initData; setUserVisibleHint treats a non-null value as the sign that initData
     * has run.
     */
    private Handler countdownHandler;

    /**
     * Fetches the makeup banner. With no item, both containers are hidden and any countdown is
     * stopped. Otherwise the item is parsed with Gson, pending ticks are cleared, a countdown is
     * started if requested, and position 1 (notice pill) or position 2 (countdown block) is drawn.
     * A failed response changes nothing, and exceptions in this handler are caught and ignored.
     */
    private void loadMakeupBanner() {
        JSONObject request = new JSONObject();
        BaseServerHelper.getInstance().post("/kidapi/banner/buy/info", request, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask o) {
                try {
                    HttpEngine.Result response = o.result;
                    if (response.succeeded) {
                        JSONObject ent = response.data.optJSONObject("ent");
                        JSONObject item = ent.optJSONObject("item");
                        if (item == null) {
                            getDataBindingView().vgMakeupCountdown.setVisibility(View.GONE);
                            getDataBindingView().vgMakeupNotice.setVisibility(View.GONE);
                            countdownHandler.removeCallbacksAndMessages(null);
                            return;
                        }

                        makeupAmount = new Gson().fromJson(item.toString(), MakeupAmount.class);
                        AnalyticsHelper.report(getActivity(), "Home_Kid_Page", "当前有此补差入口_" + makeupAmount.getType());
                        countdownHandler.removeCallbacksAndMessages(null);

                        if (makeupAmount.getShowcountdown()) {
                            // The server value is cut to an int, then one second is taken off
                            // because the first draw happens here. For 60, the value becomes 59
                            // and is drawn now as 00:00:59; the first tick one second later draws
                            // 59 again and then drops to 58. For 0, nothing is subtracted: the
                            // tick shows 00:00:00, goes to -1 and fetches the banner again.
                            countdownSeconds = makeupAmount.getCountdownsecond().intValue();
                            if (countdownSeconds >= 1) {
                                countdownSeconds -= 1;
                            }
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        }

                        long time = countdownSeconds;
                        long hour = time / 3600;
                        String hourString = hour < 10 ? "0" + hour : "" + hour;
                        long minute = (time % 3600) / 60;
                        String minuteString = minute < 10 ? "0" + minute : "" + minute;
                        long second = time % 60;
                        String secondString = second < 10 ? "0" + second : "" + second;

                        if (makeupAmount.getPosition().intValue() == 1) {
                            getDataBindingView().vgMakeupCountdown.setVisibility(View.GONE);
                            getDataBindingView().vgMakeupNotice.setVisibility(View.VISIBLE);


                            // Draws the notice's white background with rounded corners and a drop
                            // shadow, built from color resources and dp sizes converted by
                            // AutoSizeUtils.
                            ShadowBuilder shapeBuilder = new ShadowBuilder(getDataBindingView().vgMakeupNotice);
                            shapeBuilder.setBackgroundColor(ResourcesUtils.getColor(getContext(), R.color.white));
                            shapeBuilder.setOffsetX(0);
                            shapeBuilder.setOffsetY(3);
                            shapeBuilder.setShadowColor(ResourcesUtils.getColor(getContext(), R.color.black_10));
                            shapeBuilder.setShadowRadius(AutoSizeUtils.dp2px(getContext(), 4f));
                            shapeBuilder.setCornerRadius(AutoSizeUtils.dp2px(getContext(), 25f));
                            shapeBuilder.build();

                            // The avatar is shown only when the item has a head image url;
                            // otherwise it is hidden so the text moves up beside it.
                            if (!TextUtils.isEmpty(makeupAmount.getHeadimg())) {
                                getDataBindingView().imvMakeupAvatar.setVisibility(View.VISIBLE);
                                ImageLoaders.getImageLoader().load(makeupAmount.getHeadimg(), getDataBindingView().imvMakeupAvatar);
                            } else {
                                getDataBindingView().imvMakeupAvatar.setVisibility(View.GONE);
                            }

                            if (makeupAmount.getShowcountdown()) {
                                getDataBindingView().tvMakeupNotice.setText(String.format("%s %s:%s:%s", makeupAmount.getText(), hourString, minuteString, secondString));
                            } else {
                                getDataBindingView().tvMakeupNotice.setText(makeupAmount.getText());
                            }

                            getDataBindingView().tvMakeupAction.setText(makeupAmount.getButtontitle());
                            // A click handler is attached only when the item carries a route. It
                            // opens the route through the router and reports the click with the
                            // item type.
                            if (!TextUtils.isEmpty(makeupAmount.getRoute())) {
                                getDataBindingView().tvMakeupAction.setOnClickListener(v -> {
                                    Router.getInstance().open(getMActivity(), makeupAmount.getRoute());
                                    AnalyticsHelper.report(getActivity(), "Home_Kid_Page", "点击退款或者补差提示UI_" + makeupAmount.getType());
                                });
                            }
                        } else if (makeupAmount.getPosition().intValue() == 2) {
                            // Position 2 hides the notice pill and shows the countdown block,
                            // whose digits then keep updating from CountdownHandler.
                            getDataBindingView().vgMakeupNotice.setVisibility(View.GONE);
                            getDataBindingView().vgMakeupCountdown.setVisibility(View.VISIBLE);

                            getDataBindingView().tvMakeupText.setText(makeupAmount.getText());
                            getDataBindingView().tvHour.setText(hourString);
                            getDataBindingView().tvMinute.setText(minuteString);
                            getDataBindingView().tvSecond.setText(secondString);
                            if (!TextUtils.isEmpty(makeupAmount.getRoute())) {
                                getDataBindingView().vgMakeupCountdown.setOnClickListener(v -> {
                                    Router.getInstance().open(getMActivity(), makeupAmount.getRoute());
                                    AnalyticsHelper.report(getActivity(), "Home_Kid_Page", "点击补差GO按钮_" + makeupAmount.getType());
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Loads only the newest order (limit 1). When that order was created fewer than 3 days ago,
     * the order card operation is queried with a callback that holds this fragment and the list.
     * For example, an order created 2 days ago gives a difference of 2 and is queried, while one
     * created 3 days ago returns. With no orders, nothing happens. refresh triggers the listener.
     */
    private void showOrderCardPopup() {
        OrderList order = new OrderList(AppInstances.getAccount().getUserId());
        order.setLimit(1);
        order.registerOnListUpdateListener(() -> {
            if (order.itemCount() > 0) {
                Order o = order.itemAt(0);
                long expired = o.getCreateTime();
                long now = System.currentTimeMillis();
                long diff = TimeUtils.daysBetween(now, expired);
                if (diff >= 3) {
                    return;
                }
                OrderCardOperation.INSTANCE.query(new OrderCardCallback(this, order));

            }
        });
        order.refresh();
    }

    /**
     * Queries the popup ad, which queues itself when found, then asks the manager to show whatever
     * is queued.
     */
    void refreshAdvertisePopups() {
        showAdvertisePopup();
        PopUpListManager.Companion.getInstance().showPopups();
    }

    /**
     * Does nothing until the presenter exists. Since only setupCardView creates it, and only with
     * useCardLayout true, an offline start stays idle here until a reload succeeds. A full reload
     * runs when more than 3 hours have passed since getHomePressDuration's time; otherwise the
     * presenter refreshes and appointments are reloaded. Profile, config, teacher reminders, red
     * dots and the makeup banner are then refreshed as well.
     */
    private void refreshHomeData() {
        if (homeCardPresenter == null || getDataBindingView().headerView == null) {
            return;
        }

        if (getHomePressDuration() > 0 && TimeUtils.hoursBetween(System.currentTimeMillis(), getHomePressDuration()) > 3) {
            reloadHomePage();
        } else {
            if (homeCardPresenter != null) {
                homeCardPresenter.refresh();
                loadData();
            } else {
                reloadHomePage();
            }
        }

        AppInstances.getProfileAccount().refresh();
        AppInstances.getUserConfig().refresh();
        TeacherRemindOperation.INSTANCE.query(hasNew -> {
            if (hasNew) {
                RemindManager.getInstance().showRemind();
            }
        });

        ProfileRedPointChecker.checkProfile((hasBadge, hasInvalid, hasNewGet, hasRule, hasDecorate) -> {
            // The dot is set when any of the four flags is false; for example, hasRule false alone
            // makes it true. Each checker writes only its own field and then recomputes the
            // combined dot, so the callbacks can arrive in either order and give the same final
            // state.
            hasUnreadBadge = !hasInvalid | !hasNewGet | !hasRule | !hasDecorate;
            refreshMedalRedDot();
        });
        ProfileRedPointChecker.checkPassword(hasFlag -> {
            hasUnreadFlag = !hasFlag;
            refreshMedalRedDot();
        });

        // The achievement check runs only when the user config has showCerBadge equal to 1.
        if (AppInstances.getUserConfig().getConfig().optInt("showCerBadge") == 1) {
            checkAchievementRedDot();
        }

        loadMakeupBanner();
    }

    /**
     * Clears vgCourseCard and adds either the presenter's view or the fallback view. Both are
     * created once and reused, so each call just swaps the view in. A new presenter's request id
     * is given to the card view model; onEventMainThread later matches select-teacher events
     * against this same id.
     */
    private void setupCardView() {
        getDataBindingView().vgCourseCard.removeAllViews();

        if (useCardLayout) {
            if (homeCardPresenter == null) {
                homeCardPresenter = new HomeCardPresenter(getMActivity(), getDataBindingView().vgCourseCard);
                homeCardPresenter.setOnShowLoadingListener(this);
                homeCardViewModel.setRequestId(homeCardPresenter.getRequestId());
                homeCardPresenter.setOnHideLoadingListener(this);
            }

            // dpToPx(0.0F) gives zero side padding. Clipping is turned off so children of the card
            // can draw past the container's bounds.
            int padding = DeviceUtils.dpToPx(0.0F, getMActivity());
            getDataBindingView().vgCourseCard.setPadding(padding, 0, padding, 0);
            getDataBindingView().vgCourseCard.setClipToPadding(false);
            getDataBindingView().vgCourseCard.setClipChildren(false);

            View cardView = homeCardPresenter.getView();

            getDataBindingView().vgCourseCard.addView(cardView);
        } else {
            if (fallbackCard == null) {
                fallbackCard = new HomeNoNetworkView(getMActivity(), getDataBindingView().vgCourseCard);
                fallbackCard.getRetryView().setOnClickListener(v -> {
                    // Retry reads connectivity again before reloading. If the device is still
                    // offline, reloadHomePage simply puts the fallback view back.
                    useCardLayout = NetworkMonitor.isConnected(getMActivity());
                    reloadHomePage();
                });
            }
            getDataBindingView().vgCourseCard.addView(fallbackCard.getView());
        }
    }

    private String teacherPhone;
    private String teacherName;

    /**
     * Hands the current items to the sheet; nothing is done until initViews has built the list. A
     * selection whose first id is 1 dials the teacher through a route, and any other id opens a
     * chat with the stored teacher id and avatars.
     */
    private void showTeacherActionSheet() {
        if (actionItems == null) {
            return;
        }
        getDataBindingView().actionSheet.setActionItems(actionItems, items -> {
            if (items.isEmpty()) {
                return;
            }
            if ((Integer) items.get(0) != 1) {
                AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "小耳机点击");
                ChatActivity.open(getMActivity(), new MemberInfo(teacherId, "班主任", teacherAvatar, teacherOrigAvatar, BaseApp.getCate()));
            } else {
                AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "点击班主任拨打电话");
                // Example: phone 123 and name X give "/media/dial/phone?phone=123&name=X".
                String uri = String.format(Locale.getDefault(), "%s?phone=%s&name=%s", "/media/dial/phone", teacherPhone, teacherName);
                RouteHelper.INSTANCE.open(getMActivity(), uri, new Param());
            }
        });
    }

    /**
     * -1 means no teacher id has been loaded. observeTeacherInfo fills these fields and the action
     * sheet reads them.
     */
    private long teacherId = -1;
    private String teacherAvatar, teacherOrigAvatar;
    private PopUpActionSheet.Item messageItem, phoneItem;
    private ArrayList<PopUpActionSheet.Item> actionItems;

    /**
     * Sets the banner's size option and its radius, spacing, side padding and shadow from
     * dimension resources. The side padding equals space_20, the same inset used for vgContent.
     */
    private void setupBannerOption() {
        int spaceNormal = (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_20);
        bannerView.init();
        ShadowedBannerView.Option option = new ShadowedBannerView.Option(335, 150);
        option.setRadius((int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_14));
        option.setSpace((int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_12));
        option.setPaddingLeft(spaceNormal);
        option.setPaddingRight(spaceNormal);
        option.setShadowSize((int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_1));
        bannerView.setOption(option);
    }

    private void observeTeacherInfo() {
        // Missing info or a missing image hides the floating button. Otherwise the teacher fields
        // are stored and the button is bound. A click first tries the info's route, and only when
        // the router cannot open it does the action sheet toggle between visible and invisible.
        homeCardViewModel.fetchTeacherInfo((teacherInfo, teacherInfoData) -> {
            if (teacherInfoData == null || teacherInfo == null || TextUtils.isEmpty(teacherInfoData.getImageUrl())) {
                getDataBindingView().imvConnectService.setVisibility(View.GONE);
                return null;
            }
            teacherId = teacherInfo.getId();
            teacherAvatar = teacherInfo.getAvatar();
            teacherOrigAvatar = teacherInfo.getOrigavatar();

            getDataBindingView().imvConnectService.setData(teacherInfoData.getTitle(), teacherInfoData.getImageUrl(), new View.OnClickListener() {
                @Override
                @AutoClick
                public void onClick(View v) {
                    AutoClickTracker.trackClick(v);
                    if (!Router.getInstance().open(getActivity(), teacherInfoData.getRoute())) {
                        if (getDataBindingView().actionSheet.getVisibility() == View.INVISIBLE) {
                            getDataBindingView().actionSheet.setVisibility(View.VISIBLE);
                        } else {
                            getDataBindingView().actionSheet.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, true);

            // A missing teacher id removes the message item, and an empty phone removes the phone
            // item. Each removal re-sends the list to the sheet. The button is made visible when
            // either the id or the phone is present.
            if (teacherId != -1) {
                getDataBindingView().imvConnectService.setVisibility(View.VISIBLE);
            } else {
                if (actionItems.contains(messageItem)) {
                    actionItems.remove(messageItem);
                    showTeacherActionSheet();
                }
            }

            teacherPhone = teacherInfo.getTeasalephone();
            teacherName = teacherInfo.getTeasalename();
            if (!TextUtils.isEmpty(teacherPhone)) {
                getDataBindingView().imvConnectService.setVisibility(View.VISIBLE);
            } else {
                actionItems.remove(phoneItem);
                showTeacherActionSheet();
            }

            return null;
        });
    }

    private boolean hasUnreadBadge = false;
    private boolean hasUnreadFlag = false;

    private void bindProfileHeader() {
        // postValue sends the nickname through LiveData; the observer in observeHomeLiveData
        // writes it to the header on the main thread.
        homeInfoViewModel.getNickName().postValue(accountManager.getNickName());
        getDataBindingView().headerView.setUnreadCount(AppInstances.getMessageManager().getUnreadCount());
        getDataBindingView().headerView.setAvatar(AppInstances.getAccount().getAvatar(), v -> {
            AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "点击学生头像进入修改资料页面");

            // Guests are sent to login with NEW_TASK, CLEAR_TOP and SINGLE_TOP flags; signed-in
            // users open their account info page.
            if (AppInstances.getAccount().isGuest()) {
                ARouter.getInstance().build("/login/login/login")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
            } else {
                ARouter.getInstance().build("/junior_setting/junior/account/info").navigation();
            }
        });
    }

    /**
     * Observers for the nickname, the top card, the trial lesson route and the appointment data
     * are bound to the fragment's lifecycle. A null top card falls back to the default card. A
     * non-empty trial route shows the trial image that opens the route. Both the trial observer
     * and the delayed appointment block end with updateContentMargin, because the content offset
     * depends on their visibility.
     */
    private void observeHomeLiveData() {
        homeInfoViewModel.getNickName().observe(this, nickName -> getDataBindingView().headerView.setNickName(nickName));

        homeInfoViewModel.getTopCardData().observe(this, topCardData -> {
            if (topCardData == null) {
                getDataBindingView().topCardView.setTopCardData(TopCardData.Companion.getDefault());
            } else {
                getDataBindingView().topCardView.setTopCardData(topCardData);
            }
        });

        homeCardViewModel.getTrialLessonRoute().observe(this, s -> {
            if (!TextUtils.isEmpty(s)) {
                getDataBindingView().imvExperienceLesson.setVisibility(View.VISIBLE);
                AppInstances.getImageLoader().loadDrawable(R.drawable.image_home_experiencelesson, getDataBindingView().imvExperienceLesson);
                getDataBindingView().imvExperienceLesson.setOnClickListener(v -> {
                    RouteHelper.INSTANCE.open(getActivity(), s, new Param());
                    AnalyticsHelper.report(getActivity(), "Home_Kid_Page", "首页点击申请试听");
                });
            } else {
                getDataBindingView().imvExperienceLesson.setVisibility(View.GONE);
            }
            updateContentMargin();
        });

        homeCardViewModel.getAppointmentAndCourseData().observe(this, data -> {
            // The course view is shown when the voice course has a non-zero lesson count, when the
            // course list has items, or when there is homework and the student is an official
            // student. Homework alone is not enough for other students.
            if ((data.getVoiceCourseData() != null && data.getVoiceCourseData().getLessoncn() != 0) || data.getCourseList().itemCount() > 0
                    || (data.getHomeworkList().itemCount() > 0 && data.isOfficialStudent())) {
                courseView.setVisibility(View.VISIBLE);
                courseView.setData(data.getCourseList(), data.getHomeworkList(), data.getVoiceCourseData(), data.isOfficialStudent());
                // The presenter handles no-teacher and single-class scheduling actions only when
                // there are courses.
                if (data.getCourseList().itemCount() > 0) {
                    courseView.setOnNoTeacherCourseCall(homeCardPresenter);
                    courseView.setScheduleSingleClass(homeCardPresenter);
                }
                // The card's top margin is 0 when the course view is shown and space_20 when it is
                // hidden.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getDataBindingView().vgCourseCard.getLayoutParams();
                if (params != null) {
                    params.topMargin = 0;
                }
            } else {
                courseView.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getDataBindingView().vgCourseCard.getLayoutParams();
                if (params != null) {
                    params.topMargin = (int) ResourcesUtils.getDimension(getContext(), R.dimen.space_20);
                }
            }

            if (data.getRecentAppointment() != null) {
                appointmentCard.setData(data.getRecentAppointment(), data.isOfficialStudent());
            }

            getDataBindingView().trialCardView.setData(data.getTrialCardData());

            // Visibility is finished 500 ms later: loading is hidden, content and bottom areas are
            // shown, and the pull-to-refresh is ended.
            getDataBindingView().vgContent.postDelayed(() -> {
                getDataBindingView().vgLoading.setVisibility(View.GONE);
                // The appointment card needs a recent appointment with a non-zero lesson id or
                // next-lesson info. For example, lesson id 0 with next-lesson info present still
                // qualifies. The card is hidden anyway while the trial card is visible.
                if ((data.getRecentAppointment() != null && data.getRecentAppointment().getLessonid() != 0) || (data.getRecentAppointment() != null && data.getRecentAppointment().getNextlessoninfo() != null)) {

                    if (data.getTrialCardData() != null && data.getTrialCardData().visible()) {
                        appointmentCard.setVisibility(View.GONE);
                    } else {
                        appointmentCard.setVisibility(View.VISIBLE);
                        AnalyticsHelper.report(getActivity(), "LessonPath", "待学课时卡片曝光");
                    }
                } else {
                    appointmentCard.setVisibility(View.GONE);
                }
                getDataBindingView().vgContent.setVisibility(View.VISIBLE);
                getDataBindingView().vgBottom.setVisibility(View.VISIBLE);
                getDataBindingView().refreshLayout.finishRefresh();
                updateContentMargin();
            }, 500);
        });

        // Runs on every resume of the host activity, not only of this fragment. Ad popups are
        // refreshed only once the privacy dialog flag has been stored for the current user id. One
        // observer is added per call of this method.
        getActivity().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void onResume() {
                String key = "user_privacy_dialog_shown" + AppInstances.getAccount().getUserId();
                boolean shown = AppInstances.getPreferences().getBoolean(key, false);
                if (shown) {
                    refreshAdvertisePopups();
                }
            }
        });
    }

    private void refreshMedalRedDot() {
        // The settings red point is on if either unread flag is set or the auto_password
        // preference is true.
        boolean needPoint = hasUnreadBadge | hasUnreadFlag;
        boolean flag = AppInstances.getPreferences().getBoolean("auto_password", false);
        getDataBindingView().headerView.showSettingRedPoint(
                needPoint | flag);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_junior_home_page;
    }

    @Override
    public boolean initData() {
        Activity activity = getMActivity();
        // A null activity or no connection starts with the fallback view.
        useCardLayout = activity != null && NetworkMonitor.isConnected(activity);

        accountManager = AppInstances.getProfileAccount();

        // Both view models are created from the activity and its application.
        homeInfoViewModel = ViewModelHelper.Companion.create(getActivity().getApplication(), getActivity(),
                HomeInfoViewModel.class);
        homeCardViewModel = ViewModelHelper.Companion.create(getActivity().getApplication(), getActivity(),
                HomeCardViewModel.class);
        observeHomeLiveData();

        observePushData();

        // Created last, so a non-null handler tells setUserVisibleHint that setup is complete. The
        // handler is built without an explicit looper, so it uses the looper of the thread running
        // initData.
        countdownHandler = new CountdownHandler(this);

        return true;
    }

    @SuppressLint("SetTextI18n")
    private void setCrashReportUser() {
        // The profile account is used as a MemberInfo; its id, as a decimal string, becomes the
        // crash report user id. With no account, nothing is set.
        MemberInfo me = accountManager;
        if (me == null) {
            return;
        }
        String id = Long.toString(me.getId());
        CrashReport.setUserId(id);
    }

    private void observeClassroomEnter() {
        // The operation returns the lesson, course, display seconds and course type. No activity,
        // or zero seconds, queues nothing.
        ClassroomEnterOperation.query((lessonId, courseId, showSeconds, courseType) -> {
            if (getMActivity() == null || showSeconds == 0) {
                return;
            }

            AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "进入教室弹框弹出");
            PopUpListManager.Companion.getInstance().addPopup(0, (activity, item) -> {
                // The dialog lasts 1000L * showSeconds ms; for example, 30 gives 30000. The long
                // literal makes the product long arithmetic. Enter finishes the item with false
                // and close with true, and the dialog cannot be cancelled.
                EnterClassroomDlg.show(activity, 1000L * showSeconds, requestEnter -> {
                    if (requestEnter) {
                        AnalyticsHelper.report(activity, "Home_Kid_Page", "进入教室弹框点击进入");
                        // A voice course first fetches the record lesson detail, then enters the
                        // record classroom with the kid, rewid and roomid from the response; a
                        // failed fetch does nothing. Other types launch the classroom directly.
                        if (courseType == CourseType.kVoiceCourse) {
                            JSONObject request = new JSONObject();
                            try {
                                request.put("lessonid", lessonId);
                                BaseServerHelper.getInstance().post("/kidapi/ugc/curriculm/record/lesson/detail", request, o -> {
                                    HttpEngine.Result response = o.result;
                                    if (response.succeeded) {
                                        JSONObject data = response.data.optJSONObject("ent").optJSONObject("data");
                                        ((ClassRoomService) ARouter.getInstance().build("/talk/service/classroom").navigation()).enterRecordClassroom(activity,
                                                courseId, data.optLong("kid"), data.optLong("rewid"), 0L, lessonId, data.optLong("roomid"), false);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ClassroomCourseInfo classRoomCourseInfo = new ClassroomCourseInfo(lessonId, courseType);
                            new ClassroomLauncher(activity, classRoomCourseInfo).launch();
                        }
                        item.finish(false);
                    } else {
                        AnalyticsHelper.report(activity, "Home_Kid_Page", "进入教室弹框关闭");
                        item.finish(true);
                    }
                }).setCancelable(false);
                return null;
            });
        });
    }

    private void checkLoginTimesPopup() {
        // Counts each call (one per initViews) in preferences. The rating popup (number 10) is
        // queued only when the new count is exactly 20, 50 or 100; for example, a stored 19
        // becomes 20 and queues it. Confirm opens the market and finishes with false; any other
        // button finishes with true.
        int loginTimes = AppInstances.getPreferences().getInt("login_times", 0) + 1;
        AppInstances.getPreferences().edit().putInt("login_times", loginTimes).apply();
        if (loginTimes == 20 || loginTimes == 50 || loginTimes == 100) {
            PopUpListManager.Companion.getInstance().addPopup(10, (activity, item) -> {
                showRatingDialog(500L, null, which -> {
                    if (which == SimpleAlertDialog.ButtonType.kConfirm) {
                        DeviceUtils.openMarket(activity);
                        item.finish(false);
                    } else {
                        item.finish(true);
                    }
                });
                return null;
            });
        }
    }

    @Override
    protected void initViews() {
        // Makes the teacher button draggable from the bottom right and keeps the action sheet
        // attached to it.
        ViewMoveUtil.Builder builder = new ViewMoveUtil.Builder(getDataBindingView().imvConnectService);
        builder.setStartPosition("RightBottom");
        builder.setOnMoveListener(new ViewMoveUtil.OnMoveListener() {
            @Override
            public void onMove(int left, int top, int right, int bottom) {
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) getDataBindingView().actionSheet.getLayoutParams();
                if (l == null) {
                    return;
                }
                int offset = (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_15);
                int gravity;
                // Past half the screen width the sheet aligns to the button's start with its arrow
                // at the start; otherwise it aligns to the end. For example, a 1080 px screen with
                // a right edge at 700 gives 700 > 540, so start is used.
                if (right > DeviceUtils.getScreenWidth(getMActivity()) / 2) {
                    l.addRule(RelativeLayout.ALIGN_END, 0);
                    l.addRule(RelativeLayout.ALIGN_START, R.id.imvConnectService);
                    gravity = Gravity.START;
                } else {
                    l.addRule(RelativeLayout.ALIGN_END, R.id.imvConnectService);
                    l.addRule(RelativeLayout.ALIGN_START, 0);
                    gravity = Gravity.END;
                }
                getDataBindingView().actionSheet.setLayoutParams(l);
                getDataBindingView().actionSheet.setArrowGravity(1, gravity, offset);
            }

            @Override
            public void onMoveEnd(int left, int top, int right, int bottom) {
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) getDataBindingView().imvConnectService.getLayoutParams();
                if (l == null) {
                    return;
                }
                // The margin is clamped only when the bottom lies outside [space_60, screenHeight
                // - space_200]. For a screen height of 2000 and space_200 of 400, anything below
                // 1600 stays as is. A value in range leaves the margin unchanged.
                int minBottom = (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_60);
                int maxBottom = DeviceUtils.getScreenHeight(getMActivity()) - (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_200);
                if (bottom > maxBottom) {
                    l.bottomMargin = maxBottom;
                } else if (bottom < minBottom) {
                    l.bottomMargin = minBottom;
                }

                int rightMargin = (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_15);
                // A right edge in the right half sets the right margin to screen width minus
                // button width minus space_15. For example, 1080 - 150 - 30 = 900. Otherwise it is
                // space_15.
                if (right > DeviceUtils.getScreenWidth(getMActivity()) / 2) {
                    l.rightMargin = DeviceUtils.getScreenWidth(getMActivity()) - getDataBindingView().imvConnectService.getWidth() - rightMargin;
                } else {
                    l.rightMargin = rightMargin;
                }

                getDataBindingView().imvConnectService.setLayoutParams(l);
            }
        });
        builder.build();
        AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "页面进入");

        appointmentCard = (AppointmentCardBigView) getDataBindingView().getRoot().findViewById(R.id.appointmentAndCourseCard);
        courseView = (HomepageCourseView) getDataBindingView().getRoot().findViewById(R.id.homepageCourseView);
        bannerView = (ShadowedBannerView) getDataBindingView().getRoot().findViewById(R.id.bv_banner);
        // The medal red point shows until the medal is first clicked, which stores the preference;
        // checkAchievementRedDot can turn it on again later.
        getDataBindingView().headerView.showMedalRedPoint(!AppInstances.getPreferences().getBoolean("junior_homepage_badge_prompt", false));

        getDataBindingView().headerView.setMedalClick(v -> {
            AnalyticsHelper.report(getMActivity(), "Home_Kid_Page", "首页奖状点击");
            getDataBindingView().headerView.showMedalRedPoint(false);
            AppInstances.getPreferences().edit().putBoolean("junior_homepage_badge_prompt", true).apply();
            // showCerBadge 1 opens the badge center and 0 opens the badge list; any other value
            // only clears the red point.
            int showCerBadge = AppInstances.getUserConfig().getConfig().optInt("showCerBadge");
            if (showCerBadge == 1) {
                Intent intent = new Intent(getMActivity(), JuniorBadgeCenterActivity.class);
                getMActivity().startActivity(intent);
            } else if (showCerBadge == 0) {
                JuniorMyBadgeListActivity.open(getMActivity());
            }
        });

        appointmentCard.setEnterClassroomListener(new AppointmentCardBigView.OnEnterClassroomListener() {
            @Override
            public void onEnterClassroom(@NotNull ClassroomCourseInfo lessonInfo) {
                Param ret = new Param();
                ret.put("lessonid", lessonInfo.getLessonId());
                EventReporter.report("room_enter_click_reserve", ret);


                // A detached fragment has no activity, so the main activity is used to launch the
                // classroom.
                Activity activity = getActivity();
                if (activity == null) {
                    activity = BaseApp.mainActivty;
                }
                new ClassroomLauncher(activity, lessonInfo).launch();
            }
        });

        showHomePopups();
        setCrashReportUser();
        observeTeacherInfo();
        // The action sheet starts with both the message and the phone item; observeTeacherInfo
        // removes whichever has no data.
        actionItems = new ArrayList<>();
        messageItem = new PopUpActionSheet.Item(0, "班主任消息", R.drawable.junior_homepage_rendavel_server);
        phoneItem = new PopUpActionSheet.Item(1, "我的班主任", R.drawable.junior_homepage_charge_phone);
        actionItems.add(messageItem);
        actionItems.add(phoneItem);
        showTeacherActionSheet();

        getDataBindingView().actionSheet.setArrowGravity(1, Gravity.END, (int) ResourcesUtils.getDimension(getMActivity(), R.dimen.space_15));

        // Same branch as refreshHomeData. On the first run the presenter is null, so
        // reloadHomePage runs and creates it.
        if (getHomePressDuration() > 0 && TimeUtils.hoursBetween(System.currentTimeMillis(), getHomePressDuration()) > 3) {
            reloadHomePage();
        } else {
            if (homeCardPresenter != null) {
                homeCardPresenter.refresh();
                loadData();
            } else {
                reloadHomePage();
            }
        }

        AppInstances.getUserConfig().refresh();
        TeacherRemindOperation.INSTANCE.query(hasNew -> {
            if (hasNew) {
                RemindManager.getInstance().showRemind();
            }
        });

        ProfileRedPointChecker.checkProfile((hasBadge, hasInvalid, hasNewGet, hasRule, hasDecorate) -> {
            hasUnreadBadge = !hasInvalid | !hasNewGet | !hasRule | !hasDecorate;
            refreshMedalRedDot();
        });
        ProfileRedPointChecker.checkPassword(hasFlag -> {
            hasUnreadFlag = !hasFlag;
            refreshMedalRedDot();
        });

        // A pull-to-refresh reloads the page and posts a RefreshFinishTask 300 ms later.
        getDataBindingView().refreshLayout.setOnRefreshListener(refreshLayout -> {
            reloadHomePage();
            getDataBindingView().refreshLayout.postDelayed(new RefreshFinishTask(this), 300);
        });

        if (accountManager != null) {
            accountManager.registerProfileListener(this);
        }

        setupBannerOption();
    }

    @Override
    public void showLoading() {
        if (getMActivity() != null) {
            LoadingDialog.show(getMActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled. Code 1002 is the level picker started from
        // onEventMainThread.
        if (Activity.RESULT_OK == resultCode) {
            CoursePurchase order = null;
            if (requestCode == 1002) {
                if (homeCardPresenter != null) {
                    order = homeCardPresenter.getSelectedCourse();
                }
                if (intent != null && order != null) {
                    CourseLevel level = (CourseLevel) intent.getSerializableExtra("selected_level");
                    // The chosen level is saved on the selected course and sent to the server, and
                    // the page reloads on success. The official course call starts right away,
                    // whatever the server result.
                    order.setLevel(level.getLevel());
                    OfficialCourseApi.Companion.updateOfficialCourse(order.getCourseId(),
                            order.getPurchaseId(),
                            order.getClassType(),
                            order.getKid(),
                            level,
                            new TeacherProfile(order.getTeacher()),
                            o -> {
                                if (o.result.succeeded) {
                                    if (homeCardPresenter != null) {
                                        homeCardPresenter.reload();
                                        loadData();
                                        loadPosterBanners();
                                    }
                                }
                            });

                    if (getMActivity() != null) {
                        OfficialCourseCall.Companion.start(getMActivity(), new TeacherProfile(order.getTeacher()), 3, order);
                    }
                }
                return;
            } else if (requestCode == 45317) {
                if (getMActivity() != null) {
                    // Code 45317 asks for audio recording permission first and requests the camera
                    // only if audio was granted.
                    PermissionHelper.Companion.request(getMActivity(), "android.permission.RECORD_AUDIO", granted -> {
                        if (granted) {
                            PermissionHelper.Companion.request(getMActivity(), "android.permission.CAMERA", null, null);
                        }
                        return null;
                    }, null);
                }
            } else if (requestCode == 110) {
                // Code 110 queues the star dialog (number 9) only when a non-zero starCount was
                // returned.
                if (getMActivity() == null || intent == null || intent.getIntExtra("starCount", 0) == 0) {
                    return;
                }
                PopUpListManager.Companion.getInstance().addPopup(9, (activity, item) -> {
                    ClassroomStarDlg.show(activity, intent.getIntExtra("starCount", 0), () -> item.finish(true));
                    return null;
                });
            }
        }
    }

    @Override
    protected void loadData() {
        // The result arrives through the appointment LiveData observer in observeHomeLiveData.
        homeCardViewModel.refreshAppointments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventRegistry.unregister(this);
        if (accountManager != null) {
            accountManager.unregisterProfileListener(this);
        }
        // Clears pending ticks so no countdown message stays queued after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);

        if (HomePageEventType.UnlockPictureBook == event.getType()) {
            if (homeCardPresenter != null) {
                homeCardPresenter.unlockPictureBook();
            }
        } else if (CourseEventType.kEventSelectTeacher == event.getType()) {
            // A selection is ignored unless the presenter exists, a course is selected, and the
            // event's request id equals the presenter's. This way a selection made for another
            // request does not change this card.
            if (homeCardPresenter == null) {
                return;
            }
            if (event.getData() != null && event.getData() instanceof SelectTeacherEvent) {
                SelectTeacherEvent data = (SelectTeacherEvent) event.getData();
                CoursePurchase order = homeCardPresenter.getSelectedCourse();
                if (order == null) {
                    return;
                }
                if (data.getRequestId() != homeCardPresenter.getRequestId()) {
                    return;
                }
                //官方课切换老师
                if (data.getCourseId() == order.getCourseId()) {
                    order.setTeacher(data.getTeacher());
                    OfficialCourseApi.Companion.updateOfficialCourse(order.getCourseId(),
                            order.getPurchaseId(),
                            order.getClassType(),
                            order.getKid(),
                            new CourseLevel(order.getLevel()),
                            data.getTeacher(), o -> {
                                if (o.result.succeeded) {
                                    j.a.a.c.b().i(new Event(CourseEventType.kEventChangeTeacher));
                                }
                            });
                }
                //如果支持指定老师预约，跳转到指定老师排课表
                if (homeCardPresenter.canSpecifyTeacher()) {
                    if (getMActivity() != null) {
                        ScheduleTableOption orderClass = new ScheduleTableOption(new TeacherProfile(order.getTeacher()));
                        orderClass.kid = order.getKid();
                        orderClass.courseId = order.getCourseId();
                        orderClass.purchaseId = order.getPurchaseId();
                        orderClass.requestId = homeCardPresenter.getRequestId();
                        OtherScheduleTableActivity.open(getMActivity(), orderClass);
                    }
                } else {
                    if (getMActivity() != null) {
                        if (order.isLevelSelectable()) {
                            Intent intent = new Intent(getMActivity(), OfficialCourseLevelSelectActivity.class);
                            intent.putExtra("levels", order.getCourse().getLevels());
                            startActivityForResult(intent, 1002);
                        } else {
                            OfficialCourseCall.Companion.start(getMActivity(), data.getTeacher(), 3, order);
                        }
                    }
                }
            }
        } else if (AppointmentEventType.kCancelAppointment == event.getType() ||
                AppointmentEventType.kScheduleApplySuccess == event.getType()) {
            // Cancelled appointments, successful schedule applications and explicit refresh events
            // all reload appointments through the view model.
            homeCardViewModel.refreshAppointments();
        } else if (ScheduleEventType.kScheduleSingleClass == event.getType()) {
            courseView.refreshScheduleSingleClass();
        } else if (AppointmentEventType.kRefreshAppointment == event.getType()) {
            homeCardViewModel.refreshAppointments();
        } else if (MessageEventType.kTotalUnreadMsgCountUpdate == event.getType()) {
            getDataBindingView().headerView.setUnreadCount(AppInstances.getMessageManager().getUnreadCount());
        } else if (HomePageEventType.RefreshHomePage == event.getType()) {
            reloadHomePage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner autoplay on the top card is stopped while paused and restarted in onResume.
        getDataBindingView().topCardView.setBannerAutoPlay(false);
    }

    @Override
    public void onProfileUpdate() {
        setCrashReportUser();
        updateHomeState();
        bindProfileHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHomeData();
        updateHomeState();
        getDataBindingView().topCardView.setBannerAutoPlay(true);
    }

    @Override
    public void hideLoading() {
        if (getMActivity() != null) {
            LoadingDialog.dismiss(getMActivity());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once initData has created the handler. Becoming visible refreshes the ad
        // popups and reloads the home data.
        if (getUserVisibleHint() && countdownHandler != null) {
            refreshAdvertisePopups();
            refreshHomeData();
        }
    }

    public void reloadHomePage() {
        // The view is always rebuilt first. Data is reloaded only when the presenter exists and
        // the card layout is active, so a fragment that is still offline shows just the fallback
        // view.
        setupCardView();
        if (homeCardPresenter != null && useCardLayout) {
            homeCardPresenter.reload();
            loadData();
            loadPosterBanners();
        }
    }

    public void updateHomeState() {
        // Asks the info view model to rebuild the top card; the result reaches the view through
        // the top card observer.
        homeInfoViewModel.refreshTopCard(getContext());
    }

    void checkAchievementRedDot() {
        // This can only turn the medal red point on; clearing it happens in the medal click
        // handler.
        try {
            Param request = new Param();
            request.put("stuid", AppInstances.getAccount().getUserId());
            ServerHelper.post("/kidapi/kidachievement/achievement/hasnew", request.toJson(), o -> {
                HttpEngine.Result response = o.result;
                if (response.succeeded) {
                    JSONObject ent = response.data.optJSONObject("ent");
                    boolean red = ent.optBoolean("hasnew");
                    if (red) {
                        getDataBindingView().headerView.showMedalRedPoint(true);
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * 触发应用评分弹框
     */
    protected void showRatingDialog(Long delayTime, MemberInfo teacher, SimpleAlertDialog.OnButtonClickListener listener) {
        // Waits delayTime on the main looper, then checks the activity again, since the fragment
        // may have been detached in the meantime. With no teacher, the cancel button reads
        // "later"; with a teacher it offers a complaint, which opens a chat when pressed under the
        // default listener. The title includes the app's label, and a supplied listener replaces
        // the default handling.
        Handler handler = new Handler(Looper.getMainLooper());
        String cancel;
        if (teacher == null) {
            cancel = getString(R.string.love_rendavel_later);
        } else {
            cancel = getString(R.string.love_rendavel_complain);
        }
        String finalCancel = cancel;
        handler.postDelayed(() -> {
            Activity activity = getMActivity();
            if (activity == null) {
                return;
            }
            new SimpleAlertDialog.Builder(activity)
                    .setTitle(getString(R.string.love_rendavel,
                            activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString()))
                    .setMessage(getString(R.string.love_rendavel_comment))
                    .setCancelText(finalCancel).setOnButtonClick(listener == null ? which -> {
                if (which == SimpleAlertDialog.ButtonType.kConfirm) {
                    DeviceUtils.openMarket(activity);
                } else if (which == SimpleAlertDialog.ButtonType.kCancel && teacher != null) {
                    ChatActivity.open(activity, teacher);
                }
            } : listener).show();
        }, delayTime);
    }
}
