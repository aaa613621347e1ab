/*
 * Shows the detail page of an ordinary single course. It fetches the course detail from the server
 * and parses the JSON into the passed-in CourseModel, a RatingOwner for the course owner, the
 * courseware list and the related-course list. It then drives the CoursePresenter header, the
 * bottom call/purchase bar, the schedule entry and the nav-bar action sheet from that shared
 * state. Purchase state hangs on the course's buy info and call state on the current CallSession,
 * and both views are re-evaluated after purchases and call events. The static launcher picks the
 * detail screen for each course category.
 */
package cn.obvalia.talk.module.course.detail.single.ordinary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity;
import cn.obvalia.talk.module.appointment.model.ScheduleOption;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.call.CallNewActivity;
import cn.obvalia.talk.module.classroom.call.helper.course.CallService;
import cn.obvalia.talk.module.classroom.call.session.CallSession;
import cn.obvalia.talk.module.course.CourseDrawbackActivity;
import cn.obvalia.talk.module.course.CoursePhotoActivity;
import cn.obvalia.talk.module.course.adapter.recommend.ServicerCourseAdapter;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.course.api.CourseOrderRequest;
import cn.obvalia.talk.module.course.courseware.CourseInfo;
import cn.obvalia.talk.module.course.create.CourseCreateActivity;
import cn.obvalia.talk.module.course.detail.multiple.official.OfficialClassDetailActivity;
import cn.obvalia.talk.module.course.detail.multiple.ordinary.ClassCourseDetailActivity;
import cn.obvalia.talk.module.course.detail.multiple.ordinary.SelectCourseWareActivity;
import cn.obvalia.talk.module.course.detail.single.official.ListUpdateListener;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseDetailActivity;
import cn.obvalia.talk.module.course.detail.single.singleclass.SingleClassDetailActivity;
import cn.obvalia.talk.module.course.launch.CourseLaunchParams;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEvent;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.CourseModel.CoursePrice;
import cn.obvalia.talk.module.course.model.CoursePictureRecord;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.model.list.CourseRecord;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.utils.share.ShareUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.confirm.ConfirmDialog;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.toast.ToastUtil;

import core.app.talk.ColorRes;
import core.app.talk.DrawableRes;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.MipmapRes;
import core.app.talk.StringRes;
import core.app.talk.common.service.CourseListManager;
import core.app.talk.common.stat.EventTracker;
import core.app.talk.module.call.session.CallEvent;
import core.app.talk.module.call.session.CallState;
import core.app.talk.module.course.purchase.CourseLevelRequest;
import core.app.talk.module.course.purchase.CourseViewModel;
import core.base.data.list.listener.CourseSelectCallback;
import core.im.message.type.EventType;

import event.bus.core.EventDispatcher;

import shared.base.ui.common.message.content.CourseShare;
import shared.base.ui.common.share.ShareContent;
import shared.base.ui.common.share.ShareDialog;
import shared.base.ui.common.viewmodel.BroadcastingPresenter;
import shared.base.ui.profile.servicer.OnlineStatus;
import shared.base.ui.profile.servicer.RatingOwner;
import shared.base.user.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered under a router path so it can be opened by path as well as by the static launchers.
 * As a CourseSelectCallback it opens course content, and as a ListUpdateListener it refreshes the
 * schedule entry when the course list manager changes.
 */
@Route(path = "/talk/course/detail")
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, CourseSelectCallback,
        ListUpdateListener {

    /**
     * Comes from the "Course" intent extra and is filled in place by parseCourseDetail. For a
     * servicer it is replaced by the matching my-course-list entry after an edit returns.
     */
    CourseModel course;
    private QueryListView recommendList;
    /**
     * Holds the related-course items that parseLessonList fills. It is created in initViews,
     * before the detail request whose response populates it.
     */
    private CourseRecord recommendAdapter;
    private View callStatusView;
    private TextView callStatusText;
    private TextView promptText;
    private TextView scheduleText;
    private TextView buyerCountText;
    /**
     * Created in initData. It supplies the header view, the buy-again button, the buyer-count text
     * and the selected count and price used in the order.
     */
    CoursePresenter presenter;
    /**
     * Set to true by the buy-again button and to false by the bottom-bar purchase. After a
     * successful order it chooses between the re-purchase toast and the expiry tip.
     */
    private boolean buyAgain = false;
    /**
     * Read from the "canrefund" flag of the detail response. It decides whether the refund entry
     * appears in the action sheet.
     */
    private boolean canRefund;
    private View scheduleIcon;
    private ShareDialog shareHelper;
    /**
     * The last courseware record from the detail response. openCourseContent uses it to preselect
     * a courseware.
     */
    private CoursePictureRecord courseRecord;
    private Button buyAgainButton;
    private CourseChannel channel;
    /**
     * Owner rating and online status. parseLessonList or parseUserScore creates it lazily from the
     * course owner, whichever runs first, and later calls reuse the same instance.
     */
    private RatingOwner userScore;
    /**
     * Stays null when the response carries no courseware entries, so openCourseContent falls back
     * to photos.
     */
    private ArrayList<CourseInfo> coursewares;
    /**
     * Taken from the "refer" extra, with 0 when absent. It is forwarded unchanged to the collect
     * and order requests.
     */
    private long referId = 0;

    /**
     * Stores the fetched CourseViewModel in mViewModel, then checks the purchase limit for the
     * course owner. A success result goes straight to buyLesson. A limit message opens a confirm
     * dialog whose confirm handling belongs to PurchaseLimitListener. The second callback also
     * goes to buyLesson. Each lambda returns null to satisfy the callback's return type.
     */
    private void buyCourse() {
        ((CourseViewModel) (mViewModel = BroadcastingPresenter.Companion.get(getActivity().getApplication(), this,
                CourseViewModel.class))).checkPurchaseLimit(course.getOwner().getId(), (s, success) -> {
            if (success) {
                buyLesson();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setMessage(s);
                dialog.setConfirmText(getString(StringRes.continue_buy));
                dialog.setCancelText(getString(StringRes.cancel));
                dialog.setConfirmColor(ColorRes.main_green);
                dialog.setListener(new PurchaseLimitListener(this));
                dialog.show();
            }
            return null;
        }, () -> {
            buyLesson();
            return null;
        });
    }

    /**
     * True only for a purchased course with a non-zero expire time whose status is not expired.
     * For example, buy info with 3 lessons left, an expire time set and a non-expired status
     * yields true, while expire time 0 always yields false.
     */
    private boolean canExtendValidity() {
        if (hasPurchased()) {
            CourseBuyInfo buyInfo = course.getBuyInfo();
            return buyInfo.getExpireTime() != 0
                    && buyInfo.getStatus() != CourseBuyInfo.Status.kExpired;
        } else {
            return false;
        }
    }

    /**
     * A null course counts as not purchasable, so callers can use this before the detail has
     * loaded.
     */
    private boolean canPurchase() {
        return course != null
                && !course.isDisabled()
                && !course.isShut();
    }

    /**
     * The buy-again button and the buyer count are never shown together. The count appears only
     * when it is above 0, so a course with 0 buyers hides both when buy-again is not offered.
     */
    private void updatePurchaseViews() {
        if (shouldShowBuyAgain()) {
            buyAgainButton.setVisibility(View.VISIBLE);
            buyerCountText.setVisibility(View.GONE);
        } else {
            buyAgainButton.setVisibility(View.GONE);
            if (course.getBuyerCount() > 0) {
                buyerCountText.setVisibility(View.VISIBLE);
                buyerCountText.setText(getString(StringRes.hand_pick_lesson_buyer_count, course.getBuyerCount()));
            } else {
                buyerCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works out the target state before the request, but writes it to the course only after the
     * server confirms. A failed call therefore leaves the old collected flag, and the next action
     * sheet shows the same label again. Tracking fires only when collecting, not when
     * un-collecting.
     */
    private void toggleCollect() {
        final boolean collect = !course.isCollected();
        if (collect) {
            EventTracker.onEvent(this, "lesson_detail", "点击收藏");
        }
        CourseApi.collect(
                this, course.getId(), collect, referId, channel, response -> {
                    if (response.result.success) {
                        course.setCollected(collect);
                        ToastUtil.show(StringRes.course_collect_success);
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                });
    }

    /**
     * Purchase is judged by remaining lessons, not by the mere presence of buy info. Buy info with
     * a left count of 0 counts as not purchased, which turns the bottom bar back into a purchase
     * button.
     */
    private boolean hasPurchased() {
        return course.getBuyInfo() != null
                && course.getBuyInfo().getLeftCount() != 0;
    }

    /**
     * When not purchased, the icon shows only while the course list manager has at least one item.
     * Its click opens a chat with itemAt(0) of that list.
     */
    private void updateScheduleViews() {
        if (hasPurchased()) {
            scheduleText.setVisibility(View.VISIBLE);
            scheduleIcon.setVisibility(View.GONE);
        } else {
            scheduleText.setVisibility(View.GONE);
            scheduleIcon.setVisibility(View.VISIBLE);
            if (CourseListManager.getInstance().itemCount() > 0) {
                scheduleIcon.setBackgroundResource(DrawableRes.rendavel_service);
            } else {
                scheduleIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the owner id with the logged-in account's user id. It is false while the course or
     * its owner is missing.
     */
    private boolean isOwnCourse() {
        return course != null &&
                course.getOwner() != null &&
                course.getOwner().getId() == AppInstances.getAccount().getUserId();
    }

    /**
     * Dispatches on the course category. Only kOrdinary opens this activity, and it writes the
     * extras under the same keys initData reads. That path reads params.channel.getValue(), so the
     * channel must be set. Unknown categories only show a toast.
     */
    public static void startCourseDetail(Context context, CourseModel course, CourseLaunchParams params) {
        if (course.getType() == CourseCategory.kOfficial) {
            OfficialCourseDetailActivity.launchPage(context, course, null, params);
        } else if (course.getType() == CourseCategory.kOrdinaryClass) {
            ClassCourseDetailActivity.open(context, course, params);
        } else if (course.getType() == CourseCategory.kOfficialClass) {
            OfficialClassDetailActivity.start(context, course, params);
        } else if (course.getType() == CourseCategory.kOrdinary) {
            Intent intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra("Course", course);
            intent.putExtra("has_purchased", params.hasPurchased);
            intent.putExtra("channel", params.channel.getValue());
            intent.putExtra("refer", params.refer);
            context.startActivity(intent);
        } else if (course.getType() == CourseCategory.kSingleClass) {
            SingleClassDetailActivity.launch(context, course, null, params);
        } else {
            ToastUtil.show(StringRes.course_type_not_support);
        }
    }

    /**
     * Fills only the channel and purchased flag, so refer keeps its default value from
     * CourseLaunchParams.
     */
    public static void startCourseDetailByChannel(Context context, CourseModel course, CourseChannel channel, boolean hasPurchased) {
        CourseLaunchParams params = new CourseLaunchParams();
        params.channel = channel;
        params.hasPurchased = hasPurchased;
        startCourseDetail(context, course, params);
    }


    /**
     * The schedule option is built around the owner rating, so userScore should already be parsed
     * when this runs. The title doubles as the tip text passed after a purchase.
     */
    private void openSchedule(CourseCategory category, long courseId, long subId, String title) {
        ScheduleOption scheduleOption = new ScheduleOption(userScore);
        scheduleOption.courseId = courseId;
        scheduleOption.subId = subId;
        scheduleOption.category = category;
        scheduleOption.title = title;
        OtherScheduleTableActivity.open(this, scheduleOption);
    }

    /**
     * Mutates and returns the same course instance. The owner is set from the first entry of ext
     * "users" before parseLessonList runs, because that method may build userScore from
     * course.getOwner(). The parsed category goes into the shared CourseCache as a side effect.
     */
    private CourseModel parseCourseDetail(CourseModel course, JSONObject jsonObject) {
        JSONObject ent = jsonObject.optJSONObject("ent");
        JSONObject ext = jsonObject.optJSONObject("ext");

        course.parseInfo(ent.optJSONObject("info"));
        MemberInfo member = new MemberInfo();
        member.parse(ext.optJSONArray("users").optJSONObject(0));
        course.setOwner(member);
        CourseCache categoryCache = CourseCache.getInstance();
        CategoryParser category = new CategoryParser();
        category.parse(ent.optJSONObject("category"));
        categoryCache.addCategory(category);
        course.setBuyInfo(new CourseBuyInfo().parse(ent.optJSONObject("buyinfo")));
        course.parseScore(ent.optJSONObject("score"));
        // The price wraps the integer "price" field of ent. Per-owner duration prices come
        // separately from ext "durs" in parseLessonList.
        course.setPrice(new CoursePrice(ent.optInt("price")));
        course.setCollected(ent.optBoolean("collect"));
        parseLessonList(course, ent.optJSONArray("recinfo"), ext);
        courseRecord = new CoursePictureRecord().parse(ext.optJSONObject("recordinfo"));
        parseCoursewares(ext.optJSONArray("coursewareinfos"));
        canRefund = ext.optBoolean("canrefund");
        return course;
    }

    /**
     * Rebuilds the list on every call, so a refresh that returns fewer coursewares never keeps
     * stale entries. A null or empty array leaves the field null rather than an empty list.
     */
    private void parseCoursewares(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            coursewares = null;
            return;
        }
        coursewares = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            CourseInfo courseInfo = new CourseInfo();
            courseInfo.parse(jsonArray.optJSONObject(i));
            coursewares.add(courseInfo);
        }
    }

    /**
     * Does nothing when ext is null or recinfo is empty, so the adapter keeps whatever items it
     * had before. Otherwise it builds an id-to-member map from ext "users" and an
     * owner-id-to-price map from ext "durs", where a duplicate id keeps the later entry. It then
     * attaches owner and price to each recommended course by owner id. A course whose owner id is
     * in neither map gets null for both.
     */
    private void parseLessonList(CourseModel course, JSONArray recinfo, JSONObject ext) {
        if (ext != null) {
            if (recinfo != null && recinfo.length() != 0) {
                Map<Long, MemberInfo> memberInfoMap = new HashMap<>();
                Map<Long, CoursePrice> courseDurationMap = new HashMap<>();
                ArrayList<CourseModel> courseModels = new ArrayList<>();

                JSONArray users = ext.optJSONArray("users");
                if (users != null && users.length() > 0) {
                    for (int i = 0; i < users.length(); i++) {
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.parse(users.optJSONObject(i));
                        memberInfoMap.put(memberInfo.getId(), memberInfo);
                    }
                }

                JSONArray coursePrices = ext.optJSONArray("durs");
                if (coursePrices != null && coursePrices.length() > 0) {
                    for (int i = 0; i < coursePrices.length(); i++) {
                        CoursePrice price = new CoursePrice();
                        price.parse(coursePrices.optJSONObject(i));
                        courseDurationMap.put(price.getOwnerId(), price);
                    }
                }

                // On the first detail load this is where userScore is created, since
                // parseCourseDetail runs before parseUserScore. The owner's own price entry, if
                // present, supplies the duration used by the schedule.
                if (userScore == null) {
                    userScore = new RatingOwner(course.getOwner());
                }
                CoursePrice defaultPrice = courseDurationMap.get(userScore.getId());
                if (defaultPrice != null) {
                    userScore.setDuration(defaultPrice.getDuration());
                }

                for (int i = 0; i < recinfo.length(); i++) {
                    CourseModel course1 = new CourseModel();
                    course1.parse(recinfo.optJSONObject(i));
                    course1.setOwner(memberInfoMap.get(course1.getOwnerId()));
                    course1.setPrice(courseDurationMap.get(course1.getOwnerId()));
                    courseModels.add(course1);
                }
                recommendAdapter.setItems(courseModels);
            }
        }
    }

    /**
     * Takes the owner status from ent "status", then scans ext "userscore" for the first entry
     * whose uid equals the owner id. Only that entry sets the score and rating. When no uid
     * matches, the earlier score values stay as they were.
     */
    private RatingOwner parseUserScore(CourseModel course, JSONObject jsonObject) {
        if (userScore == null) {
            userScore = new RatingOwner(course.getOwner());
        }
        JSONObject ent = jsonObject.optJSONObject("ent");
        userScore.setStatus(ent.optInt("status"));

        JSONObject ext = jsonObject.optJSONObject("ext");
        JSONArray score = ext.optJSONArray("userscore");
        for (int i = 0; i < score.length(); i++) {
            JSONObject item = score.optJSONObject(i);
            if (item.optLong("uid") == userScore.getId()) {
                userScore.setScore((float) item.optDouble("score"));
                userScore.parseRating(item);
                break;
            }
        }
        return userScore;
    }

    private void shareCourse() {
        EventTracker.onEvent(this, "lesson_detail", "点击分享");
        ShareUtil.shareCourse(shareHelper, getString(StringRes.my_course_share_course), course);
    }

    /**
     * Buy-again is offered only for a course that can still be bought and already has lessons
     * left. A shut course with lessons left returns false.
     */
    private boolean shouldShowBuyAgain() {
        if (canPurchase()) {
            return hasPurchased();
        }
        return false;
    }

    /**
     * Servicers return at once, so their bar stays as initViews left it. With a live session, the
     * schedule entries are hidden and the text shows calling while sending or waiting for an
     * answer, and in-call otherwise. Only the in-call case marks the owner busy. Without a
     * session, a purchased course shows a call button and a status worked out from the owner, and
     * an unpurchased one shows either the purchase or the shut label. The schedule views are
     * refreshed only in the no-session branch.
     */
    private void updateCallStatusView() {
        if (BaseApp.isServicer()) {
            return;
        }
        CallSession curSession = AppInstances.getCallManager().getCurrentSession();
        callStatusView.setVisibility(View.VISIBLE);
        if (curSession != null) {
            scheduleIcon.setVisibility(View.GONE);
            scheduleText.setVisibility(View.GONE);
            if (CallState.kSendingCall == curSession.getState() ||
                    CallState.kWaitingCallAnswer == curSession.getState()) {
                callStatusText.setText(getString(StringRes.call_session_status_calling));
            } else {
                callStatusText.setText(
                        getString(StringRes.call_session_status_in_call));
                presenter.setOnlineStatus(OnlineStatus.kBusy);
            }
        } else {
            if (hasPurchased()) {
                // Offline takes priority, and a missing userScore counts as offline. For example,
                // course owner status busy with userScore offline gives kOffline, while busy with
                // userScore online gives kBusy.
                if (course.getOwnerStatus() == OnlineStatus.kOffline.getValue() || userScore == null
                        || userScore.getOnlineStatus() == OnlineStatus.kOffline) {
                    presenter.setOnlineStatus(OnlineStatus.kOffline);
                } else {
                    if (course.getOwnerStatus() == OnlineStatus.kBusy.getValue() || (userScore != null && userScore.getOnlineStatus() == OnlineStatus.kBusy)) {
                        presenter.setOnlineStatus(OnlineStatus.kBusy);
                    } else {
                        presenter.setOnlineStatus(OnlineStatus.kOnline);
                    }
                }
                callStatusText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                MipmapRes.icon_start_call), null, null, null);
                // The call label includes the remaining lesson count from the buy info.
                callStatusText.setText(
                        getString(
                                StringRes.course_detail_call, course.getBuyInfo().getLeftCount()));
            } else {
                // Clears the call icon that the purchased branch may have set earlier, because
                // these views are reused on every refresh.
                callStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (canPurchase()) {
                    callStatusView.setBackgroundResource(DrawableRes.bg_green_selector);
                    callStatusText.setText(getString(StringRes.servicer_profile_activity_purchase2));
                } else {
                    callStatusView.setBackgroundResource(ColorRes.color_d0);
                    callStatusText.setText(getString(StringRes.my_course_shut));
                }
            }
            updateScheduleViews();
        }
    }

    /**
     * Logs an extra event only for the two junior channels. It then orders the presenter's
     * selected count and price, along with that price's position in course.getPrices(), and
     * indexOf gives -1 when the price is not in the list. The recharge path opens RechargeActivity
     * with request code 1002, and a RESULT_OK on that code reruns buyCourse from the limit check.
     */
    public void buyLesson() {
        if (channel == CourseChannel.kJuniorFeatured) {
            EventTracker.onEvent(this, "feature_course", "进入后购买");
        } else if (channel == CourseChannel.kJuniorHomepageRecommend) {
            EventTracker.onEvent(this, "teacher_tab", "进入课程后购买");
        }
        CourseLevelRequest.purchase(this,
                new CourseOrderRequest(
                        course.getId(), CourseCategory.kOrdinary,
                        null, presenter.getSelectedCount(),
                        presenter.getSelectedPrice(), course.getPrices().indexOf(presenter.getSelectedPrice()),
                        referId,
                        false), channel,
                new RatingOwner(course.getOwner()), null, response -> {
                    if (response.result.success) {
                        // The buy-lesson event is broadcast before local state changes, so other
                        // listeners learn of the purchase even though this screen updates
                        // afterwards.
                        EventDispatcher.getDefault().post(new EventMessage(CourseEvent.kEventBuyLesson));
                        // Replaces the buy info with ent.info from the order response. From here
                        // hasPurchased sees the new left count, and updateCallStatusView turns the
                        // bar into a call button.
                        course.setBuyInfo(new CourseBuyInfo().parse(response.result.data.optJSONObject("ent").optJSONObject("info")));
                        presenter.setCourse(course, false);
                        updateCallStatusView();
                        // The tip stays empty for a repeat purchase, which shows a toast instead.
                        // For a first purchase with an expire time, it carries the day count from
                        // now to that time, and with expire time 0 it stays empty.
                        String tip = "";
                        if (buyAgain) {
                            ToastUtil.show(getString(StringRes.my_lesson_title_purchase_tip));
                        } else {
                            if (course.getBuyInfo().getExpireTime() > 0) {
                                tip = getString(StringRes.my_lesson_purchase_expire_tip, TimeUtil.daysBetween(System.currentTimeMillis(), course.getBuyInfo().getExpireTime()));
                            }
                        }
                        // The schedule opens after every successful purchase, using the new buy
                        // info id as its sub id.
                        openSchedule(course.getType(), course.getId(), course.getBuyInfo().getId(), tip);
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                }, new CourseLevelRequest.RechargeCallback() {
                    @Override
                    public void onCancel() {
                        EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "去充值情况下取消按钮点击");
                    }

                    @Override
                    public void onRecharge(double price) {
                        EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "去充值按钮点击");
                        RechargeActivity.open(CourseDetailActivity.this, price, 1002);
                    }
                });
    }

    /**
     * Content opens for the owner or for a buyer with lessons left, and everyone else gets a
     * purchase prompt. The courseware picker is used only when a record points to a courseware and
     * there are at least two. It defaults to the first and looks for the recorded id from index 1
     * on. With three coursewares and a record matching the third, the third is preselected.
     * Otherwise the course photos are shown.
     */
    @Override
    public void openCourseContent() {
        if (isOwnCourse() || (course.getBuyInfo() != null && course.getBuyInfo().getLeftCount() != 0) || (hasPurchased())) {
            if (courseRecord != null && courseRecord.getCoursewareId() != 0 && coursewares != null && coursewares.size() > 1) {
                CourseInfo select = coursewares.get(0);
                for (int i = 1; i < coursewares.size(); i++) {
                    if (coursewares.get(i).getId() == courseRecord.getCoursewareId()) {
                        select = coursewares.get(i);
                        break;
                    }
                }
                SelectCourseWareActivity.start(this, coursewares, select, 0, false, false);
            } else {
                CoursePhotoActivity.open(this, course.getPhotos());
            }
        } else {
            ToastUtil.show(getString(StringRes.buy_course_prompt));
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_course_detail;
    }

    /**
     * Reads the buy-again button and buyer-count text from the presenter, so initData must have
     * created the presenter before this runs.
     */
    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this);
        recommendList = findViewById(IdRes.qvRecommendLessons);
        callStatusView = findViewById(IdRes.vgCallStatus);
        callStatusText = findViewById(IdRes.tvCallStatus);
        promptText = findViewById(IdRes.tvPrompt);
        scheduleText = findViewById(IdRes.tvSchedule);
        scheduleIcon = findViewById(IdRes.imvSchedule);
        buyAgainButton = presenter.getBuyAgainButton();
        buyerCountText = presenter.getBuyerCountText();
    }

    /**
     * Returns false when the "Course" extra is missing, before any presenter or listener is set
     * up. A missing channel extra maps to kUnKnown. The list-update listener is registered only
     * for non-servicers, matching onDestroy.
     */
    @Override
    protected boolean initData() {
        channel = CourseChannel.fromValue(getIntent().getIntExtra("channel", CourseChannel.kUnKnown.getValue()));
        course = (CourseModel) getIntent().getSerializableExtra("Course");
        referId = getIntent().getLongExtra("refer", 0);
        if (course == null) {
            return false;
        }

        presenter = new CoursePresenter(this, course, channel);
        presenter.setListener(this);
        if (!BaseApp.isServicer()) {
            CourseListManager.getInstance().registerOnListUpdateListener(this);
        }
        return true;
    }

    /**
     * Adds the presenter header to the list and wires the recommend adapter before firing the
     * detail request, because the response fills that adapter through parseLessonList.
     */
    @Override
    protected void initViews() {
        promptText.setVisibility(View.GONE);
        recommendList.setup();
        ((ListView) recommendList.getRefreshableView()).addHeaderView(presenter.getHeaderView());
        recommendAdapter = new CourseRecord("");
        ServicerCourseAdapter adapter = new ServicerCourseAdapter(this, recommendAdapter, CourseChannel.kRelativeRecommend);
        adapter.setEventInfo("lesson_detail", "点击相关推荐课程列表");
        recommendList.init(recommendAdapter, adapter);
        LoadingDialogUtil.show(this, true);
        CourseApi.getDetail(
                this, 0, channel, course.getId(), response -> {
                    LoadingDialogUtil.dismiss(this);
                    if (response.result.success) {
                        // The course is parsed before the owner score, which reuses the owner set
                        // in parseCourseDetail and the userScore possibly created by
                        // parseLessonList.
                        presenter.setCourse(parseCourseDetail(course, response.result.data), true);
                        presenter.setServicer(parseUserScore(course, response.result.data));
                        // The owner and servicers get no call bar or schedule entries. Only the
                        // nav-bar icon differs: more for the owner and for students, and share for
                        // other servicers.
                        if (isOwnCourse()) {
                            if (getMNavBar() != null) {
                                getMNavBar().setRightImageResource(MipmapRes.more);
                            }
                            callStatusView.setVisibility(View.GONE);
                            scheduleText.setVisibility(View.GONE);
                            scheduleIcon.setVisibility(View.GONE);
                        } else {
                            if (!BaseApp.isServicer()) {
                                if (getMNavBar() != null) {
                                    getMNavBar().setRightImageResource(MipmapRes.more);
                                }
                            } else {
                                if (getMNavBar() != null) {
                                    getMNavBar().setRightImageResource(MipmapRes.img_navbar_share);
                                }
                                callStatusView.setVisibility(View.GONE);
                                scheduleText.setVisibility(View.GONE);
                                scheduleIcon.setVisibility(View.GONE);
                            }
                        }
                        updateCallStatusView();
                        updatePurchaseViews();
                    } else {
                        // Error code 2 shows the server message inline and removes the nav-bar
                        // icon. Every other error gets a long toast and leaves the page as it is.
                        if (response.result.errorCode == 2) {
                            if (getMNavBar() != null) {
                                getMNavBar().setRightImageResource(0);
                            }
                            promptText.setVisibility(View.VISIBLE);
                            promptText.setText(response.result.errorMessage());
                        } else {
                            ToastUtil.showLong(response.result.errorMessage());
                        }
                    }
                });
    }

    /**
     * Request 1000 comes back from the course edit screen. A servicer then swaps in the updated
     * entry from the my-course list with the same id, and the header is refreshed either way.
     * Request 1002 comes back from recharge, and a successful result retries the purchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 1000) {
            if (presenter != null) {
                if (BaseApp.isServicer()) {
                    for (int i = 0; i < AppInstances.getMyCourseList().itemCount(); i++) {
                        if (course.getId() == AppInstances.getMyCourseList().itemAt(i).getId()) {
                            course = AppInstances.getMyCourseList().itemAt(i);
                            break;
                        }
                    }
                }
                presenter.setCourse(course, true);
            }
        } else if (Activity.RESULT_OK == resultCode && requestCode == 1002) {
            buyCourse();
        }
    }

    /**
     * The bottom bar calls when lessons remain. Otherwise it opens the call screen if a session is
     * live, and starts a purchase only when there is no session and the course can be bought.
     */
    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        if (IdRes.vgCallStatus == v.getId()) {
            if (hasPurchased()) {
                EventTracker.onEvent(this, "lesson_detail", "点击呼叫");
                // The call uses the owner rating and the current buy info.
                CallService.startCall(this, userScore, 3, course.getBuyInfo());
            } else {
                CallSession curSession = AppInstances.getCallManager().getCurrentSession();
                if (curSession == null) {
                    if (canPurchase()) {
                        buyAgain = false;
                        buyCourse();
                    }
                } else {
                    CallNewActivity.open(this);
                }
            }
        } else if (IdRes.imvSchedule == v.getId()) {
            if (hasPurchased()) {
                openSchedule(course.getType(), course.getId(), course.getBuyInfo().getId(), "");
            } else {
                // Without a purchase, the schedule icon opens a chat with the first entry of the
                // course list manager. If the course has share info, that chat opens with a share
                // confirmation carrying the course share as JSON.
                CourseShare courseShare = course.getShareInfo();
                if (courseShare != null) {
                    ChatActivity.startWithShareConfirm(this,
                            AppInstances.getChatManager().getChat(CourseListManager.getInstance().itemAt(0)),
                            new ShareContent(EventType.kShareCourse, courseShare.toJson().toString()),
                            true);
                } else {
                    ChatActivity.startWithUser(this, CourseListManager.getInstance().itemAt(0));
                }
            }
        } else if (IdRes.tvSchedule == v.getId()) {
            // This text is visible only while purchased, so the buy info is present when its id is
            // read.
            openSchedule(course.getType(), course.getId(), course.getBuyInfo().getId(), "");
        } else if (IdRes.btnBuyAgain == v.getId()) {
            EventTracker.onEvent(this, "lesson_detail", "再次购买点击");
            // Marking this as a repeat purchase makes the success handler show the re-purchase
            // toast instead of the expiry tip.
            buyAgain = true;
            buyCourse();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.onEvent(this, "lesson_detail", "页面进入");
    }

    /**
     * Unregisters under the same non-servicer condition used for registration in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!BaseApp.isServicer()) {
            CourseListManager.getInstance().unregisterOnListUpdateListener(this);
        }
    }

    /**
     * On a session update, updateCallStatusView runs first. Then, if no session remains, the owner
     * is set online, overriding the offline or busy status that method may have chosen.
     */
    @Override
    public void onEventMainThread(@NonNull EventMessage msg) {
        super.onEventMainThread(msg);
        if (CallEvent.kSessionUpdate == msg.getEventType()) {
            updateCallStatusView();
            CallSession curSession = AppInstances.getCallManager().getCurrentSession();
            if (curSession == null) {
                presenter.setOnlineStatus(OnlineStatus.kOnline);
            }
            return;
        }

        // When a call closes, the detail is fetched again on the kAppLogic channel so the left
        // count reflects the finished call. parseUserScore is not called here, so userScore keeps
        // its earlier status and score.
        if (CallEvent.kSessionCloseFinish == msg.getEventType()) {
            LoadingDialogUtil.show(this, true);
            CourseApi.getDetail(
                    this, 0, CourseChannel.kAppLogic, course.getId(), response -> {
                        LoadingDialogUtil.dismiss(this);
                        if (response.result.success) {
                            presenter.setCourse(parseCourseDetail(course, response.result.data), true);
                            updateCallStatusView();
                            updatePurchaseViews();
                        } else {
                            if (response.result.errorCode == 2) {
                                if (getMNavBar() != null) {
                                    getMNavBar().setRightImageResource(0);
                                }
                                promptText.setVisibility(View.VISIBLE);
                                promptText.setText(response.result.errorMessage());
                            } else {
                                ToastUtil.showLong(response.result.errorMessage());
                            }
                        }
                    });
        } else if (CourseEvent.kEventChangeExtendPrice == msg.getEventType()) {
            updateCallStatusView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed to the superclass after the nav-bar action runs.
        if (keyCode == 0x52) {
            //菜单键响应
            onNavBarRightViewClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The owner gets edit, share, shut or unshut, delete, and top when the course is neither shut
     * nor disabled. A non-owner servicer shares directly without a sheet. A student gets share and
     * collect, plus refund, buy-again and extend only when each condition allows it.
     */
    @Override
    protected void onNavBarRightViewClick() {
        final ArrayList<String> operateList = new ArrayList<>();
        String collectText = course.isCollected() ? getString(StringRes.cancel_collect)
                : getString(StringRes.course_collect);
        String purchaseAgainText = getString(StringRes.my_lesson_title_purchase_again);
        String extendText = getString(StringRes.my_lesson_title_extend_validity);
        String drawbackText = getString(StringRes.my_lesson_title_drawback);

        if (isOwnCourse()) {
            operateList.add(getString(StringRes.my_course_update_course));
            operateList.add(getString(StringRes.my_course_share_course));
            if (!course.isShut() && !course.isDisabled()) {
                operateList.add(getString(StringRes.top));
            }
            if (course.isShut()) {
                operateList.add(getString(StringRes.my_course_unshut));
            } else {
                operateList.add(getString(StringRes.my_course_shut));
            }
            operateList.add(getString(StringRes.my_course_delete_course));
        } else {
            if (BaseApp.isServicer()) {
                shareCourse();
                return;
            }
            operateList.add(getString(StringRes.my_course_share_course));
            operateList.add(collectText);
            if (canRefund) {
                operateList.add(drawbackText);
            }
            if (shouldShowBuyAgain()) {
                operateList.add(purchaseAgainText);
            }
            if (canExtendValidity()) {
                operateList.add(extendText);
            }
        }

        // Picked items are matched by their displayed text. The owner labels are checked first,
        // then the collect, buy-again, extend and refund labels captured above.
        XCActionSheet.show(this, operateList, item -> {
            if (item.equals(getString(StringRes.my_course_update_course))) {
                EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "点击编辑课程");
                CourseCreateActivity.start(this, course, CourseCreateActivity.CourseCreateType.kOrdinaryCourse, 1000);
            } else if (item.equals(getString(StringRes.my_course_share_course))) {
                shareCourse();
            } else if (item.equals(getString(StringRes.my_course_delete_course))) {
                EventTracker.onEvent(this, "lesson_detail", "点击删除微课");
                // Deletion runs only after confirmation. On success it removes the course from the
                // my-course list, refreshes the server profile when present and closes the page.
                AlertDialogUtil.showConfirm(getString(StringRes.my_course_update_action_delete_prompt), this, confirmed -> {
                    if (confirmed) {
                        LoadingDialogUtil.show(this, true);
                        CourseApi.delete(this, course.getId(), response -> {
                            LoadingDialogUtil.dismiss(this);
                            if (response.result.success) {
                                AppInstances.getMyCourseList().remove(course.getId());
                                ServerAccountProfile accountProfile = AppInstances.getServerAccountProfile();
                                if (accountProfile != null) {
                                    accountProfile.refresh();
                                }
                                finish();
                            } else {
                                ToastUtil.showLong(response.result.errorMessage());
                            }
                        });
                    }
                });
            } else if (item.equals(getString(StringRes.top))) {
                // After a successful top, the whole my-course list is refreshed rather than
                // updating this one course.
                CourseApi.setTop(CourseDetailActivity.this, course, response -> {
                    if (response.result.success) {
                        EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "点击_置顶");
                        AppInstances.getMyCourseList().refresh();
                        ToastUtil.show(BaseApp.getApplication().getString(StringRes.topped_successfully));
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                });
            } else if (item.equals(getString(StringRes.my_course_shut))) {
                // Shut and unshut set the local flag only after the server succeeds, then push the
                // course into the my-course list. The next sheet therefore offers the opposite
                // action.
                CourseApi.setShut(CourseDetailActivity.this, course.getId(), true, response -> {
                    if (response.result.success) {
                        course.setShut(true);
                        EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "暂停售卖");
                        AppInstances.getMyCourseList().update(course);
                        ToastUtil.show(AndroidVersion.isChinese() ? "已暂停售卖，学生不能购买" : "Stopped selling, " + "students can\u2018t purchase anymore");
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                });
            } else if (item.equals(getString(StringRes.my_course_unshut))) {
                CourseApi.setShut(CourseDetailActivity.this, course.getId(), false, response -> {

                    if (response.result.success) {
                        course.setShut(false);
                        EventTracker.onEvent(CourseDetailActivity.this, "lesson_detail", "开始售卖");
                        AppInstances.getMyCourseList().update(course);
                        ToastUtil.show(AndroidVersion.isChinese() ? "已开始售卖，学生可以购买了" : "Started to sell, " +
                                "student can purchase now");
                    } else {
                        ToastUtil.show(response.result.errorMessage());
                    }
                });
            } else if (collectText.equals(item)) {
                toggleCollect();
            } else if (purchaseAgainText.equals(item)) {
                // Goes through the button's click so that the same tracking and buyAgain flag from
                // onClick apply.
                buyAgainButton.performClick();
            } else if (extendText.equals(item)) {
                EventTracker.onEvent(this, "lesson_detail", "续有效期按钮点击");
                // The extension request uses the buy info id. Its result is handled by
                // ExtendValidityListener.
                CourseApi.extendValidity(this, course.getBuyInfo().getId(), 5, new ExtendValidityListener(this));
            } else if (drawbackText.equals(item)) {
                // Without lessons left, the course id is 0 and nothing happens. With more than
                // five lessons left the refund screen opens, and otherwise a refund request is
                // sent at once with an empty string argument behind a progress indicator. For
                // example, 6 left opens the screen, while 5 sends the request directly.
                long courseId = hasPurchased() ? course.getBuyInfo().getId() : 0;
                int songCount = 0;
                if (courseId != 0) {
                    songCount = course.getBuyInfo().getLeftCount();
                }
                if (courseId != 0) {
                    if (songCount > 5) {
                        CourseDrawbackActivity.open(this, courseId);
                    } else {
                        AndroidVersion.showProgress(this);
                        CourseLevelRequest.drawback(courseId, "", new DrawbackListener(this));
                    }
                }
            }
        }).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
    }

    /**
     * The buy-again button belongs to the presenter's header but still routes its clicks through
     * this activity's onClick.
     */
    @Override
    protected void registerListeners() {
        scheduleIcon.setOnClickListener(this);
        scheduleText.setOnClickListener(this);
        callStatusView.setOnClickListener(this);
        buyAgainButton.setOnClickListener(this);
    }

    /**
     * Called when the course list manager updates. The schedule icon depends on whether that list
     * has items.
     */
    @Override
    public void refreshScheduleViews() {
        updateScheduleViews();
    }

}
