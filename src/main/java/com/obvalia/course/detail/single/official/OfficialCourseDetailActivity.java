/*
 * Shows an official course's detail screen and drives its purchase, call, free-trial, preparation,
 * scheduling and menu actions. Intent extras written by start are read in initData, and onCreate
 * requests the course detail. onDetailLoaded then runs parseCourse, which fills the shared course
 * object and the auditionType, courseWares, courseWareRecord and prepareConfig fields, and
 * refreshes the header and call-status views. Clicks, results from launched screens (matched by
 * request code in onActivityResult) and call-session events all lead back to refreshes of the same
 * course, headerHolder level, teacher and duration, and the same view-visibility methods.
 */
package com.obvalia.course.detail.single.official;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.LocalIdCreator;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.CallEventType;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.share.RendaVelCard;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.course.CoursePhotoActivity;
import com.obvalia.course.OfficialCourseFreeTrialActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.Level;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.SelectCourseWareActivity;
import com.obvalia.course.courseware.ShowCoursePictureActivity;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.databinding.ActivityOfficialCourseDetailBinding;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.other.OnShowPictures;
import com.obvalia.course.detail.single.BaseCallActivity;
import com.obvalia.course.dialog.FreeTrialReserveDialog;
import com.obvalia.course.level.OfficialCourseLevelSelectActivity;
import com.obvalia.course.list.OffPriceLessonList;
import com.obvalia.course.model.BuCourseParams;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.course.model.PrepareConfig;
import com.obvalia.course.operation.CourseCallOperation;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.course.operation.CoursePrepareOperation;
import com.obvalia.course.operation.CourseTradeViewModel;
import com.obvalia.course.trade.CourseTrade;
import com.obvalia.course.utils.ShareCourseUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService;
import com.obvalia.talk.baseservice.service.TradeService;
import com.obvalia.talk.baseservice.util.OnLineServicerList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the registered views and bottom button,
 * BaseList.OnListUpdateListener to react to online servicer list changes, and OnShowPictures so
 * the header holder can ask for the picture or courseware view.
 */
public class OfficialCourseDetailActivity extends BaseCallActivity<RendaVelViewModel, ActivityOfficialCourseDetailBinding> implements View.OnClickListener, BaseList.OnListUpdateListener, OnShowPictures {

    /**
     * Records why the teacher selector was opened: only to pick, to pick and then call, or to pick
     * and then schedule; kNone is the state before any selection.
     */
    private enum SelectTeacherMode {
        kNone,
        kSelectOnly,
        kSelectToCall,
        kSelectToSchedule
    }

    /**
     * Course shared by every flow; parseCourse refills this same instance, so references held
     * elsewhere (such as by headerHolder) see the updated data.
     */
    private Course course;
    /**
     * Holds the header view plus the user's current level, duration and teacher choices, which the
     * trade, call and preparation flows read.
     */
    private OfficialCourseDetailHeaderHolder headerHolder;
    private Button bottomButton;
    private TextView countText;
    /**
     * Channel from the intent; it is forwarded to detail, trade, free-trial and favorite requests.
     */
    private Channel channel;
    /**
     * Value of the "refer" extra, passed on to the buy, arranged free-trial and favorite requests;
     * 0 when absent.
     */
    private long referId = 0L;
    /**
     * Whether the current purchase or call flow is a free trial; it starts from the intent and is
     * overwritten by startCall when the course is not purchased.
     */
    private boolean isFreeTrialCall = false;
    /**
     * Value of the detail's "auditiontype" field. The code treats 1 as the appointment-check path
     * and 2 as the arranged-trial path; any other value hides the trial entry s.
     */
    private int auditionType = 0;
    private boolean canUploadPhoto = false;
    /**
     * Remembered across the recharge screen so that the request-code 1008 result retries the trade
     * as the same kind of purchase.
     */
    private boolean isRebuy = false;
    private SelectTeacherMode selectTeacherMode = SelectTeacherMode.kNone;
    /**
     * Generated once in onCreate, then sent as requestNumber to the teacher selector and as skuId
     * to the schedule page.
     */
    private long requestId = 0L;
    private CourseWareRecord courseWareRecord;
    /**
     * Raw list of CourseWare items. It is null, never empty, when the detail has none, so
     * showPictures checks for null and size together.
     */
    private ArrayList courseWares;
    private PrepareConfig prepareConfig;

    /**
     * Keys written here must match the keys initData reads, plus "servicer_profile", which
     * onDetailLoaded reads; note that option.isLive feeds the upload flag and option.isRecorded
     * feeds the free-trial-call flag.
     */
    public static void start(Context context, Course course, ServicerProfile servicerProfile,
                             CourseDetailOption option) {
        Intent intent = new Intent(context, OfficialCourseDetailActivity.class);
        intent.putExtra("Course", course);
        intent.putExtra("has_purchased", option.showPrice);
        intent.putExtra("channel", option.channel.getValue());
        intent.putExtra("servicer_profile",
                servicerProfile);
        intent.putExtra("can_upload_photo", option.isLive);
        intent.putExtra("is_call_free_trial", option.isRecorded);
        intent.putExtra("refer", option.courseId);
        context.startActivity(intent);
    }

    /**
     * Expects body to hold "ent" and "ext" objects and an "ext.users" array; calls on them throw
     * NullPointerException if any is missing. The owner comes from the first user, and every user
     * is also cached in MemberInfoManager.
     */
    private Course parseCourse(Course old, JSONObject body) {
        JSONObject entObj = body.optJSONObject("ent");
        JSONObject extObj = body.optJSONObject("ext");

        old.parse(entObj.optJSONObject("info"));
        JSONArray userArray = extObj.optJSONArray("users");
        old.setOwner(new MemberInfo().parseJson(userArray.optJSONObject(0)));
        // Registers the course's category with the global CourseCategoryManager as a side effect
        // of each parse.
        CourseCategoryManager.instance().addItem(new CourseCategory().parse(entObj.optJSONObject(
                "category")));
        old.setPurchase(new CoursePurchase().parse(entObj.optJSONObject("buyinfo")));
        old.parseScore(entObj.optJSONObject("score"));

        // The duration is built from the integer "price" field, which is also the value
        // tradeCourse later divides by 100.
        old.setDuration(new Course.Duration(entObj.optInt("price")));
        old.setCollected(entObj.optBoolean("collect", false));
        old.setTeacherCount(entObj.optInt("teachercount"));
        // Stored here rather than on course; updateCallStatusView and onClick branch on it.
        auditionType = entObj.optInt("auditiontype");

        courseWareRecord = new CourseWareRecord().parse(extObj.optJSONObject("recordinfo"));
        JSONArray coursewareList = extObj.optJSONArray("coursewareinfos");
        parseCourseWares(coursewareList);

        for (int i = 0; i < userArray.length(); ++i) {
            JSONObject userObj = userArray.optJSONObject(i);
            MemberInfo info = new MemberInfo().parseJson(userObj);
            MemberInfoManager.getInstance().cacheMemberInfo(info);
        }
        prepareConfig = new PrepareConfig().parse(extObj.optJSONObject("preparelesson"));
        return old;
    }

    /**
     * Replaces courseWares on every parse: a null or empty array leaves it null, otherwise each
     * element is parsed in order.
     */
    private void parseCourseWares(JSONArray sourceList) {
        if (sourceList == null || sourceList.length() == 0) {
            courseWares = null;
            return;
        }

        courseWares = new ArrayList();
        for (int i = 0; i < sourceList.length(); ++i) {
            courseWares.add(new CourseWare().parseJson(sourceList.optJSONObject(i)));
        }
    }

    private boolean canUploadPhotoFlag() {
        return canUploadPhoto;
    }

    /**
     * Returns a profile only when both owner and purchase exist and the owner id equals the
     * purchase's teacher id; otherwise returns null, which leaves the header without a teacher.
     */
    private ServicerProfile buildServicerProfile(Course course, JSONObject body) {
        if (course.getOwner() == null || course.getPurchase() == null
                || course.getOwner().getId() != course.getPurchase().getTeacherId()) {
            return null;
        }

        ServicerProfile profile = new ServicerProfile(course.getOwner());
        // Status is taken from the top-level "ent.status" integer of the detail body.
        profile.setStatus(body.optJSONObject("ent").optInt("status"));
        return profile;
    }

    private void shareCourse() {
        UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击分享");
        ShareCourseUtil.share(getActivity(), course, null, null);
    }

    /**
     * Either the bottom button or the student-count text is shown, never both. For example, with
     * single buy hidden and a student count of 3, countText shows R.string.z1 formatted with 3;
     * with a count of 0 both are hidden.
     */
    private void updateActionButtons() {
        boolean singleBuy = isSingleBuyVisible();

        if (singleBuy) {
            bottomButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        } else {
            bottomButton.setVisibility(View.GONE);
            if (course.getStudentCount() > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(getString(R.string.z1, course.getStudentCount()));
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a loaded course that is neither stopped nor closed and that passes
     * isPurchased.
     */
    private boolean isSingleBuyVisible() {
        return course != null && !course.isStopped()
                && !course.isClosed() && isPurchased();
    }

    /**
     * In the parent build only q is hidden and every other view is left untouched. Otherwise this
     * sets visibility for s, u, d, c and t, and sets the text of i from the purchase state or the
     * active call session.
     */
    private void updateCallStatusView() {
        if (BaseApp.isParentBuild()) {
            mBindingView.q.setVisibility(View.GONE);
            return;
        }
        mBindingView.r.setVisibility(View.VISIBLE);
        // s stays visible only when the call quota is not used up and auditionType is 1 or 2; for
        // any other nonzero type the inner else hides it again.
        if (!isCallQuotaUsedUp() && auditionType != 0) {
            mBindingView.s.setVisibility(View.VISIBLE);
            if (auditionType == 2) {
                mBindingView.j.setText(getString(R.string.C2));
            } else if (auditionType == 1) {
                mBindingView.j.setText(getString(R.string.x2));
            } else {
                mBindingView.s.setVisibility(View.GONE);
            }
        } else {
            mBindingView.s.setVisibility(View.GONE);
        }

        // The three views u, d and c move together and follow prepareConfig.canPrepare().
        if (prepareConfig != null && prepareConfig.canPrepare()) {
            mBindingView.u.setVisibility(View.VISIBLE);
            mBindingView.d.setVisibility(View.VISIBLE);
            mBindingView.c.setVisibility(View.VISIBLE);
        } else {
            mBindingView.u.setVisibility(View.GONE);
            mBindingView.d.setVisibility(View.GONE);
            mBindingView.c.setVisibility(View.GONE);
        }

        // t depends on the results just computed for u and s, so it must be evaluated after both.
        if (mBindingView.u.getVisibility() == View.GONE && mBindingView.s.getVisibility() == View.GONE) {
            mBindingView.t.setVisibility(View.GONE);
        } else {
            mBindingView.t.setVisibility(View.VISIBLE);
        }

        Object currentSession = getCallManagerService() == null ? null : getCallManagerService().getCurrentSession();
        // With no call session, i shows the remaining count when purchased (for example,
        // remainCount 4 formats R.string.O0 with 4) or a plain label otherwise, and the servicer
        // entries are refreshed.
        if (currentSession == null) {
            if (isPurchased()) {
                mBindingView.i.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.g), null, null, null);
                mBindingView.i.setText(getString(R.string.O0, course.getPurchase().getRemainCount()));
            } else {
                mBindingView.i.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mBindingView.i.setText(getString(R.string.S2));
            }
            updateServicerEntry();
            return;
        }

        // 通话中，隐藏客服入口
        mBindingView.e.setVisibility(View.GONE);
        mBindingView.n.setVisibility(View.GONE);
        // The text depends on whether the session is still in the calling state or past it.
        if (getCallManagerService() != null && getCallManagerService().isCallSessionStatusCalling(currentSession)) {
            mBindingView.i.setText(getString(R.string.E));
        } else {
            mBindingView.i.setText(getString(R.string.F));
        }
    }

    /**
     * Asks the server whether this course already has a trial appointment, with a progress HUD
     * shown until the callback arrives.
     */
    private void checkAppointmentAndJump() {
        XCProgressHUD.showProgress(this);
        CourseOperation.checkOfficialCourseAppointment(this, course.getCourseId(), new CourseOperation.OnCheckOfficialCourseAppointment() {
            @Override
            public void onSuccess(boolean hasAppointment, String startTime, String endTime) {
                // The response can arrive after the screen is destroyed; returning early avoids
                // touching dismissed UI.
                if (isDestroy()) {
                    return;
                }
                XCProgressHUD.dismiss(OfficialCourseDetailActivity.this);
                // An existing appointment sends the user to the reservation list at tab index 0;
                // otherwise the dialog offers the time window returned by the server.
                if (hasAppointment) {
                    UMAnalyticsHelper.onEvent(OfficialCourseDetailActivity.this, "official_lesson_detail", "点击跳转我的预约页面");
                    Param param = new Param();
                    param.put("tableindex", 0);
                    RouterConstants.INSTANCE.openUrl(OfficialCourseDetailActivity.this, "/reserve/list/:tableindex", param
                    );
                } else {
                    showFreeTrialReserveDialog(startTime, endTime);
                }
            }

            @Override
            public void onFailed(String str) {
                XCProgressHUD.dismiss(OfficialCourseDetailActivity.this);
                // When the check fails, the flow falls back to starting a free-trial call
                // directly.
                startCall(true);
            }
        });
    }

    /**
     * Confirm with startNow starts a free-trial call at once. Confirm without it opens the
     * self-booking page, whose result returns through onActivityResult with request code 1007.
     * Cancel does nothing.
     */
    private void showFreeTrialReserveDialog(String startTime, String endTime) {
        new FreeTrialReserveDialog(this, new Function2<Boolean, Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean confirmed, Boolean startNow) {
                if (confirmed) {
                    if (startNow) {
                        startCall(true);
                        UMAnalyticsHelper.onEvent(OfficialCourseDetailActivity.this, "official_lesson_detail",
                                "现在开始上课点击");
                    } else {
                        UMAnalyticsHelper.onEvent(OfficialCourseDetailActivity.this, "official_lesson_detail",
                                "自主预约试听时间按钮点击");
                        // For example, course id 12 with 1500 lesson seconds builds
                        // "/reserve/appointment/1/freetrial/12/1500/" followed by the start and
                        // end times, then "?requestcode=1007".
                        RouterConstants.INSTANCE.openUrl(OfficialCourseDetailActivity.this,
                                "/reserve/appointment/1/freetrial/" + course.getCourseId() + "/"
                                        + course.getLessonSeconds() + "/" + startTime + "/" + endTime
                                        + "?requestcode=1007", new Param());
                    }
                }
                // A Java implementation of a Kotlin Function2 returning Unit may return null.
                return null;
            }
        }).show();
    }

    /**
     * For a purchased course the free-trial argument is ignored and isFreeTrialCall keeps its
     * earlier value. For an unpurchased course the flag is stored before trading, unless a call
     * session is already running, in which case the user is returned to that call screen.
     */
    private void startCall(boolean isFreeTrial) {
        if (isPurchased()) {
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击呼叫");
            callWithFreeTrial();
        } else {
            Object currentSession = getCallManagerService() == null ? null : getCallManagerService().getCurrentSession();

            if (currentSession == null) {
                isFreeTrialCall = isFreeTrial;
                if (!isFreeTrial) {
                    UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击购买课程");
                }
                checkFreeTalkAndTrade(isFreeTrial, false);
            } else {
                if (getCallManagerService() != null) {
                    getCallManagerService().toNewCallActivity(OfficialCourseDetailActivity.this);
                }
            }
        }
    }

    /**
     * Replaces mViewModel with a CourseTradeViewModel. The first callback carries the permission
     * result and message; the second trades directly without a permission decision.
     */
    private void checkFreeTalkAndTrade(boolean isFreeTrial, boolean isRebuy) {
        mViewModel = RendaVelViewModel.Companion.instance(getActivity().getApplication(), this, CourseTradeViewModel.class, getActivity());
        CourseTradeViewModel courseTradeViewModel = (CourseTradeViewModel) mViewModel;
        courseTradeViewModel.checkFreeTalkPermission(course.getOwner().getId(),
                (message, hasPermission) -> onFreeTalkPermission(isFreeTrial, isRebuy, message, hasPermission),
                () -> tradeCourseDirect(isFreeTrial, isRebuy));
    }

    /**
     * With permission the trade starts immediately. Without it, the server's message is shown in
     * an alert and the trade runs only if the user confirms.
     */
    private Unit onFreeTalkPermission(final boolean isFreeTrail, final boolean isRebuy,
                                      final String desc, Boolean hasPermission) {
        if (hasPermission) {
            tradeCourse(isFreeTrail, isRebuy);
        } else {
            new SimpleAlert.Builder(getActivity())
                    .setMessage(desc)
                    .setConfirmText(getString(R.string.h0))
                    .setCancelText(getString(R.string.H))
                    .setConfirmColor(R.color.d)
                    .setOnSimpleAlert(new SimpleAlert.OnSimpleAlert() {
                        @Override public void onAlert(SimpleAlert.SimpleAlertStatus from) {
                            if (from == SimpleAlert.SimpleAlertStatus.kConfirm) {
                                tradeCourse(isFreeTrail, isRebuy);
                            }
                        }
                    })
                    .show();
        }
        return null;
    }

    /**
     * Adapter that lets tradeCourse serve as the Kotlin no-argument callback, which must return
     * Unit.
     */
    private Unit tradeCourseDirect(boolean isFreeTrial, boolean isRebuy) {
        tradeCourse(isFreeTrial, isRebuy);
        return null;
    }

    /**
     * Builds the purchase from headerHolder's current level, duration and teacher, so those must
     * be chosen before this runs. The price is the duration price divided by 100, for example 9900
     * becomes 99.0, and the duration index is its position in course.getPrices(), which is -1 if
     * it is not in the list.
     */
    private void tradeCourse(boolean isFreeTrial, boolean isRebuy) {
        // Saved so that returning from recharge (request 1008) repeats the trade with the same
        // rebuy flag.
        this.isRebuy = isRebuy;

        CourseTrade.buyCourse(this, new BuCourseParams(
                        course.getCourseId(),
                        CourseType.kOfficial,
                        headerHolder.getLevel(),
                        headerHolder.getDuration().getPrice() / 100f,
                        headerHolder.getDuration(),
                        course.getPrices().indexOf(headerHolder.getDuration()),
                        referId,
                        isFreeTrial),
                channel,
                headerHolder.getTeacher(),
                null,
                task -> onBuyResult(isRebuy, task),
                new CourseTrade.OnBuyCourseRecharge() {
                    @Override public void onCancelRecharge() {
                        UMAnalyticsHelper.onEvent(
                                OfficialCourseDetailActivity.this,
                                "official_lesson_detail",
                                "去充值情况下取消按钮点击");
                    }

                    @Override public void onRecharge(double needRechargeAmount) {
                        UMAnalyticsHelper.onEvent(
                                OfficialCourseDetailActivity.this,
                                "official_lesson_detail",
                                "去充值按钮点击");
                        // The recharge page opens with request code 1008; a RESULT_OK return
                        // restarts checkFreeTalkAndTrade.
                        ARouter.getInstance().build("/pay/recharge/activity")
                                .withDouble("amount", needRechargeAmount)
                                .navigation(
                                        OfficialCourseDetailActivity.this,
                                        1008);
                    }
                });
    }

    /**
     * A null level is ignored. The purchase id is sent only for a purchased course, otherwise 0,
     * and the response is routed to onLevelPriceResult to refresh prices for the new level.
     */
    private void refreshWithLevel(Level selectedLevel) {
        if (selectedLevel == null) {
            return;
        }
        long sId = isPurchased() ? course.getPurchase().getId() : 0L;
        CourseOperation.getCourseDetail(
                this, sId, channel, course.getCourseId(), selectedLevel.getId(),
                task -> onLevelPriceResult(task));
    }

    /**
     * True when a bought purchase has service type 0, or has service type 1 with remainCount below
     * 1. For example, type 1 with 0 remaining gives true, and type 1 with 2 remaining gives false.
     */
    private boolean isCallQuotaUsedUp() {
        CoursePurchase purchase = course.getPurchase();
        return (purchase != null && purchase.isBought()
                && (purchase.getServiceType() == 0 || (purchase.getServiceType() == 1 && purchase.getRemainCount() < 1)));
    }

    /**
     * True only if the purchase exists, is bought, has a remainCount other than 0 and has service
     * type 0. Any other service type counts as not purchased whatever its count.
     */
    private boolean isPurchased() {
        return !(course.getPurchase() == null || !course.getPurchase().isBought()
                || course.getPurchase().getRemainCount() == 0 || course.getPurchase().getServiceType() != 0);
    }

    /**
     * Adds a nonzero expire time and a flag other than kExpired to isPurchased; this decides
     * whether the menu offers the extend option.
     */
    private boolean hasValidPurchase() {
        if (isPurchased()) {
            CoursePurchase purchase = course.getPurchase();
            return purchase.getExpireTime() != 0L &&
                    purchase.getFlag() != CoursePurchase.Flag.kExpired;
        } else {
            return false;
        }
    }

    /**
     * Steps run in order and each one may stop the flow. A missing teacher opens the selector in
     * call mode. A free trial is checked with the server and calls only if the teacher is online.
     * A required but missing level opens the level picker with code 1001, whose result re-enters
     * this method. Only then does the call page open.
     */
    private void callWithFreeTrial() {
        // 没有指定默认老师，等待选择
        if (headerHolder.getTeacher() == null) {
            openTeacherSelect(SelectTeacherMode.kSelectToCall);
            return;
        }
        if (isFreeTrialCall) {
            XCProgressHUD.show(this, true);
            CourseCallOperation.INSTANCE.startFreeTrialCall(headerHolder.getTeacher().getId(), new CourseCallOperation.OnFreeTrialListener() {
                @Override public void onFreeTrialFailed(String reason) {
                    XCProgressHUD.dismiss(OfficialCourseDetailActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(reason);
                }

                @Override
                public void onFreeTrialSuccess(ServicerStatus servicerStatus) {
                    XCProgressHUD.dismiss(OfficialCourseDetailActivity.this);
                    if (servicerStatus == ServicerStatus.kOnline) {
                        // 呼叫
                        openCallPage();
                    } else {
                        // A busy teacher and any other non-online status get different messages;
                        // both offer to reselect a teacher.
                        String msg = servicerStatus == ServicerStatus.kBusy ?
                                getString(R.string.y2) :
                                getString(R.string.A2);
                        SDAlertDlg.show(msg, OfficialCourseDetailActivity.this,
                                (confirmButton) -> handleReselectChoice(confirmButton));
                    }
                }

                // Confirming reopens the teacher selector in call mode; cancelling only logs the
                // choice.
                private void handleReselectChoice(boolean confirmButton) {
                    if (confirmButton) {
                        UMAnalyticsHelper.onEvent(OfficialCourseDetailActivity.this, "official_lesson_detail",
                                "确认重新选择按钮点击");
                        openTeacherSelect(SelectTeacherMode.kSelectToCall);
                    } else {
                        UMAnalyticsHelper.onEvent(OfficialCourseDetailActivity.this, "official_lesson_detail",
                                "取消重新选择按钮点击");
                    }
                }
            });
            return;
        }

        // 有选老师，但是没有选择级别，让他选择级别
        if (course.getPurchase().isLevelRequired() && headerHolder.getLevel() == null) {
            // The request-code 1001 result sets the level, refreshes prices and calls
            // callWithFreeTrial again.
            OfficialCourseLevelSelectActivity.launch(this, headerHolder.getLevel(), course.getLevels(),
                    1001);
            return;
        }

        // 有选老师和级别，跳转
        openCallPage();
    }

    /**
     * On success the purchase is replaced from "ent.info" and the header is refreshed. A free
     * trial then continues into the call flow; otherwise the call views are updated and a rebuy
     * shows a toast. On failure only the server error message is shown.
     */
    private void onBuyResult(boolean isRebuy, HttpTask task) {
        if (task.result.success) {
            course.setPurchase(new CoursePurchase().parse(
                    task.result.data.optJSONObject("ent").optJSONObject("info")));
            headerHolder.setCourse(course, isPurchased(), false);
            if (isFreeTrialCall) {
                callWithFreeTrial();
            } else {
                UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "确认购买课程");
                updateCallStatusView();
                if (isRebuy) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.q2));
                } else if (isFreeTrialCall) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.C));
                }
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
        }
    }

    /**
     * Reparses the whole detail response into the same course object, then updates only the header
     * price display.
     */
    private void onLevelPriceResult(HttpTask task) {
        headerHolder.updatePrice(parseCourse(course, task.result.data), isPurchased());
    }

    /**
     * Only a confirmed dialog applies the level carried in data and requests the matching prices.
     */
    private void onLevelChangeConfirm(Intent data, boolean confirmed) {
        if (confirmed) {
            headerHolder.setLevel((Level) data.getSerializableExtra("selected_level"));
            refreshWithLevel(headerHolder.getLevel());
        }
    }

    /**
     * Error code 2 keeps the screen open, removes the nav bar's right image and shows the server
     * message in m; any other failure only shows a short toast.
     */
    private void onDetailLoaded(HttpTask task) {
        XCProgressHUD.dismiss(this);

        HttpEngine.Result result = task.result;
        if (!result.success) {
            if (result.errorCode == 2) {
                mBindingView.f.setRightImageResource(0);
                mBindingView.m.setVisibility(View.VISIBLE);
                mBindingView.m.setText(task.result.errorMessage());
                return;
            }
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
            return;
        }

        headerHolder.setCourse(parseCourse(course, task.result.data), isPurchased(), true);

        // A teacher passed through the intent takes precedence and is pushed to the server with
        // updatePurchaseInfo. Otherwise the teacher is derived from the response, and that profile
        // may be null.
        ServicerProfile servicerProfile = (ServicerProfile) getIntent().getSerializableExtra("servicer_profile");
        if (servicerProfile != null) {
            headerHolder.setTeacher(servicerProfile);
            updatePurchaseInfo();
        } else {
            servicerProfile = buildServicerProfile(course, task.result.data);
            headerHolder.setTeacher(servicerProfile);
        }
        // Runs before the hint logic below because that logic reads the visibility of s set here.
        updateCallStatusView();

        // The stored flag defaults to true and is set to false by the W3 click, so the hint v
        // appears only while s is visible and the flag has never been cleared.
        boolean isFreeHint = AppKeyValueStore.getBoolean("never_free_trial", true);
        boolean showFreeHint = mBindingView.s.getVisibility() == View.VISIBLE && isFreeHint;
        if (showFreeHint) {
            mBindingView.v.setVisibility(View.VISIBLE);
        } else {
            mBindingView.v.setVisibility(View.GONE);
        }

        // When the screen was opened for a free-trial call and no hint covers it, clicking s
        // starts the trial flow without user input.
        if (mBindingView.s.getVisibility() == View.VISIBLE && isFreeTrialCall && !showFreeHint) {
            mBindingView.s.performClick();
        }

        updateActionButtons();
    }

    /**
     * A purchased course shows n and hides e. Otherwise e is shown with its background set, unless
     * the online servicer list is empty, in which case e is hidden too.
     */
    private void updateServicerEntry() {
        if (isPurchased()) {
            mBindingView.e.setVisibility(View.GONE);
            mBindingView.n.setVisibility(View.VISIBLE);
        } else {
            mBindingView.e.setVisibility(View.VISIBLE);
            mBindingView.n.setVisibility(View.GONE);

            if (OnLineServicerList.instance().itemCount() <= 0) {
                mBindingView.e.setVisibility(View.GONE);
            } else {
                mBindingView.e.setBackgroundResource(R.drawable.D);
            }
        }
    }

    /**
     * The call page receives both the selected teacher and the current purchase.
     */
    private void openCallPage() {
        Param param = new Param();
        param.put("profile", headerHolder.getTeacher());
        param.put("purchase", course.getPurchase());
        RouterConstants.INSTANCE.openUrl(this, "/freetalk/service/call/course", param);
    }

    /**
     * Opens the arranged free-trial form with request code 1005; its RESULT_OK return starts a
     * free-trial call.
     */
    private void startArrangedFreeTrial() {
        UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "人工预约试听按钮点击");
        OfficialCourseFreeTrialActivity.start(this, 1005,
                course.getCourseId(), channel.getValue(), referId
        );
    }

    /**
     * Shares onDetailLoaded's error handling, but on success it only reparses the course and
     * refreshes the call views, leaving the teacher and hint untouched.
     */
    private void onCallSessionClosed(HttpTask task) {
        XCProgressHUD.dismiss(this);

        HttpEngine.Result result = task.result;
        if (!result.success) {
            if (result.errorCode == 2) {
                mBindingView.f.setRightImageResource(0);
                mBindingView.m.setVisibility(View.VISIBLE);
                mBindingView.m.setText(task.result.errorMessage());
                return;
            }
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
            return;
        }

        headerHolder.setCourse(parseCourse(course, task.result.data), isPurchased(), true);
        updateCallStatusView();
    }

    /**
     * Fires when the online servicer list changes, which can switch e between visible and hidden.
     */
    @Override
    public void onListUpdate() {
        updateServicerEntry();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.w;
    }

    /**
     * Needs headerHolder, which initData creates.
     */
    @Override
    protected void getViews() {
        bottomButton = headerHolder.getBottomButton();
        countText = headerHolder.getCountText();
    }

    /**
     * Returns false when there is no intent or no "Course" extra; in that case headerHolder stays
     * null, and onCreate skips the detail request.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        channel = Channel.fromValue(intent.getIntExtra("channel", Channel.kUnKnown.getValue()));
        course = (Course) intent.getSerializableExtra("Course");
        canUploadPhoto = intent.getBooleanExtra("can_upload_photo", false);
        isFreeTrialCall = intent.getBooleanExtra("is_call_free_trial", false);
        referId = intent.getLongExtra("refer", 0L);
        // Reset to 0 so that the trial entry stays hidden until the detail response provides the
        // real type.
        auditionType = 0;
        if (course == null) {
            return false;
        }

        headerHolder = new OfficialCourseDetailHeaderHolder(this, course);
        headerHolder.setOnShowPictures(this);
        // The list listener is registered only outside the parent build; onDestroy unregisters it
        // under the same condition.
        if (!BaseApp.isParentBuild()) {
            OnLineServicerList.instance().registerOnListUpdateListener(this);
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The more icon appears whenever onNavBarRightViewClick will open an action sheet; only
        // the parent build without upload permission gets the share icon, which shares directly.
        if (!BaseApp.isParentBuild() || canUploadPhotoFlag()) {
            mBindingView.f.setRightImageResource(R.mipmap.i, getString(R.string.action_more));
        } else {
            mBindingView.f.setRightImageResource(R.mipmap.h, getString(R.string.share));
        }

        mBindingView.m.setVisibility(View.GONE);

        // Pull-down refresh is disabled, so this list never reloads the detail; the header view is
        // added before init binds the adapter.
        mBindingView.g.disablePullDownRefresh();
        mBindingView.g.getRefreshableView().addHeaderView(headerHolder.getView());
        OffPriceLessonList list = new OffPriceLessonList("");
        mBindingView.g.init(list, new LessonAdapter(this, list, Channel.kRelativeRecommend));

        updateActionButtons();
    }

    /**
     * Result codes other than RESULT_OK are ignored. Branches that return skip
     * updatePurchaseInfo at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, and then only RESULT_OK is processed.
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Code 1008 returns from recharge and retries the trade with the remembered rebuy
            // flag.
            if (requestCode == 1008) {
                checkFreeTalkAndTrade(false, isRebuy);
                return;
            } else if (requestCode == 1007) {
                // After a self-booked trial (code 1007), the profile service is reset, the
                // reservation list opens and this screen closes.
                ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
                if (profileService != null) {
                    profileService.reset();
                }
                Param param = new Param();
                param.put("tableindex", 0);
                RouterConstants.INSTANCE.openUrl(this, "/reserve/list/:tableindex", param
                );
                finish();
                return;
            } else if (requestCode == 1005) {
                startCall(true);
                return;
            } else if (requestCode == 1000) {
                // For a purchased course with a different level a confirmation dialog appears
                // first. The same level returns without further work. Every other case, including
                // no current level, applies the new level and refreshes prices.
                if (data != null && headerHolder != null) {
                    Level selectedLevel = (Level) data.getSerializableExtra("selected_level");
                    if (isPurchased() && headerHolder.getLevel() != null && headerHolder.getLevel().getId() != selectedLevel.getId()) {
                        // 已经购买，试图改变级别
                        SDAlertDlg.show(getString(R.string.w2, headerHolder.getLevel().getName(), selectedLevel.getName(), AndroidPlatformUtil.isChineseLocale() ?
                                        selectedLevel.getName() : ""), this,
                                (confirmed) -> onLevelChangeConfirm(data, confirmed));
                    } else if (headerHolder.getLevel() != null && headerHolder.getLevel().getId() == selectedLevel.getId()) {
                        // 级别没有变化
                        return;
                    } else {
                        // 级别不同，就执行操作
                        headerHolder.setLevel(selectedLevel);
                        refreshWithLevel(headerHolder.getLevel());
                    }
                }
            } else if (requestCode == 1001) {
                // 从试听选择页面的级别选择页接受传递过来的级别
                if (data != null && headerHolder != null) {
                    headerHolder.setLevel((Level) data.getSerializableExtra("selected_level"));
                    refreshWithLevel(headerHolder.getLevel());
                    callWithFreeTrial();
                }
            } else if (requestCode == 1006) {
                // 从备课页面的级别选择页接受传递过来的级别
                if (data != null && headerHolder != null) {
                    // Code 1006 is the level picker opened by the preparation button; clicking u
                    // again reruns that handler, now with a level set.
                    headerHolder.setLevel((Level) data.getSerializableExtra("selected_level"));
                    mBindingView.u.performClick();
                }
            }
            updatePurchaseInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // p3 buys without a free trial. G3 and M1 choose the trial path by auditionType, and M1
        // first clicks v. W3 clears the hint and its stored flag. W schedules or chats, U3 starts
        // preparation, h rebuys, and z2 forwards to e.
        int id = v.getId();
        if (R.id.p3 == id) {
            startCall(false);
        } else if (R.id.G3 == id) {
            if (auditionType == 2) {
                startArrangedFreeTrial();
            } else if (auditionType == 1) {
                checkAppointmentAndJump();
            }
        } else if (R.id.M1 == id) {
            mBindingView.v.performClick();
            if (auditionType == 2) {
                startArrangedFreeTrial();
            } else if (auditionType == 1) {
                checkAppointmentAndJump();
            }
        } else if (R.id.W3 == id) {
            mBindingView.v.setVisibility(View.GONE);
            AppKeyValueStore.putBoolean("never_free_trial", false);
        } else if (R.id.W == id) {
            // A purchased course goes to scheduling, choosing a teacher first if none is set; an
            // unpurchased one opens a chat with the first online servicer.
            if (isPurchased()) {
                if (headerHolder.getTeacher() == null) {
                    // 老师没有选择，选择老师
                    openTeacherSelect(SelectTeacherMode.kSelectToSchedule);
                } else {
                    OtherScheduleTableOption option = new OtherScheduleTableOption(headerHolder.getTeacher());
                    option.courseType = course.getCourseType();
                    option.courseId = course.getCourseId();
                    // requestId links this schedule request to the id already sent to the teacher
                    // selector.
                    option.skuId = requestId;
                    ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
                            .withSerializable("option", option)
                            .navigation();
                }
            } else {
                Param param = new Param();
                param.put("chat_info", ChatManager.instance().getChatInfoWithMember(
                        OnLineServicerList.instance().itemAt(0)));
                param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
                RendaVelCard rendaVelCard = course.getShareCard();
                // With a share card the chat opens with the course card to confirm and send;
                // without one it shows the chat history instead.
                if (rendaVelCard != null) {
                    param.put("confirm", Boolean.TRUE);
                    RendaVelShareContent rendaVelShareContent = new RendaVelShareContent(
                            ChatMessageType.kShareOfficialCourse,
                            rendaVelCard.toJsonShare().toString());
                    param.put("share_content", rendaVelShareContent);
                } else {
                    param.put("show_history", Boolean.TRUE);
                }
                RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
            }
        } else if (R.id.U3 == id) {
            // 备课
            if (prepareConfig != null) {
                UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "预习按钮点击");
                // A course that has levels but no chosen level must pick one first; the
                // request-code 1006 result sets it and clicks u again to resume here.
                if (!course.getLevels().isEmpty() && headerHolder.getLevel() == null) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.G2);
                    OfficialCourseLevelSelectActivity.launch(
                            this,
                            headerHolder.getLevel(),
                            course.getLevels(),
                            1006);
                    return;
                }

                checkFreeTalkAndTrade(true, false);
                CoursePrepareOperation.startPrepare(this, course.getCourseId(),
                        headerHolder.getLevel() == null ? 0 : headerHolder.getLevel().getId(), CourseType.kOfficial.getValue());
                Param param3 = new Param();
                param3.put("chat_info",
                        ChatManager.instance().getChatInfoWithMember(prepareConfig.robot()));
                param3.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
                param3.put("ability", prepareConfig.ability());
                RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param3);
            }
        } else if (R.id.h == id) {
            // 官课再次购买
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "再次购买点击");
            checkFreeTalkAndTrade(false, true);
        } else if (R.id.z2 == id) {
            mBindingView.e.performClick();
        }
    }

    /**
     * 老师选择页面参数组装
     */
    private void openTeacherSelect(SelectTeacherMode mode) {
        selectTeacherMode = mode;
        Param param = new Param();
        param.put("currentTeacher", headerHolder.getTeacher());
        param.put("courseId", course.getCourseId());
        param.put("requestNumber", requestId);
        param.put("sid", course.getPurchase().getId());
        param.put("stype", course.getPurchase().getServiceType());
        param.put("ctype", course.getCourseType().getValue());
        RouterConstants.INSTANCE.openUrl(null, "/junior_appointment/select/single/teacher", param);
    }

    /**
     * 更新课程购买信息
     */
    private void updatePurchaseInfo() {
        if (course.getPurchase() == null || course.getPurchase().getRemainCount() == 0) {
            return;
        }

        CoursePurchase purchase = course.getPurchase();
        TradeService service = (TradeService) ARouter.getInstance().build("/course/service/update/purchase/info").navigation();
        if (service != null) {
            service.updateCoursePurchase(
                    course.getCourseId(),
                    purchase.getId(),
                    purchase.getServiceType(),
                    course.getCourseType().getValue(),
                    headerHolder.getLevel().getId(),
                    headerHolder.getTeacher().getId(), () -> null
            );
        }

        if (headerHolder.getLevel() != null) {
            purchase.setLevelId(headerHolder.getLevel().getId());
        }
    }

    /**
     * collected changes only on success, so the next menu shows the matching favorite or
     * unfavorite label.
     */
    private void onFavoriteResult(boolean collect, HttpTask task) {
        if (task.result.success) {
            course.setCollected(collect);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.w0);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
        }
    }

    /**
     * A detail request is made only if course and headerHolder are set when super.onCreate
     * returns. The request uses purchase id 0 and the header's level id, or 0 when none is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (course != null && headerHolder != null) {
            UMAnalyticsHelper.onEvent(getActivity(), "official_lesson_detail", "页面进入");

            // Generated before any teacher-select or schedule action can read it.
            requestId = LocalIdCreator.getInstance().generate();
            XCProgressHUD.show(this, true);
            CourseOperation.getCourseDetail(this, 0, channel, course.getCourseId(),
                    headerHolder.getLevel() == null ? 0L : headerHolder.getLevel().getId(), task -> onDetailLoaded(task)
            );
        }
    }

    /**
     * 有学习记录时进入课件选择，否则查看课程图片
     */
    @Override
    public void showPictures() {
        if (!isPurchased() && (course == null || !course.isOwnedBy(AccountImpl.getImpl().getUserId()))) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.z));
        } else {
            if (courseWareRecord == null || courseWareRecord.getChapterId() == 0L ||
                    courseWares == null || courseWares.size() <= 1) {
                CoursePhotoActivity.start(this, course.getPhotos());
                return;
            }

            CourseWare defaultCourseWare = (CourseWare) courseWares.get(0);
            // The search starts at index 1 because index 0 is already the default.
            for (int i = 1; i < courseWares.size(); i++) {
                if (((CourseWare) courseWares.get(i)).getLessonId() ==
                        courseWareRecord.getChapterId()) {
                    defaultCourseWare = (CourseWare) courseWares.get(i);
                    break;
                }
            }
            SelectCourseWareActivity.start(this, courseWares, defaultCourseWare, 0, false, false);
        }
    }

    /**
     * Unregisters from the servicer list only in the non-parent build, matching initData. It also
     * clicks v if that view is still visible, then unregisters the teacher binder that
     * registerListeners added.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if (!BaseApp.isParentBuild()) {
            OnLineServicerList.instance().unregisterOnListUpdateListener(this);
            if (mBindingView.v.getVisibility() == View.VISIBLE) {
                mBindingView.v.performClick();
            }
        }

        AppointmentTeacherBindService service = (AppointmentTeacherBindService) ARouter.getInstance().build("/junior_appointment/service/teacher/binder").navigation();
        if (service != null) {
            service.unRegisterBinder(this);
        }
    }

    /**
     * Session updates only refresh the call views. A closed session reloads the detail with the
     * kAppLogic channel, and onCallSessionClosed handles the result.
     */
    @Override public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        if (CallEventType.kSessionUpdate == event.getType()) {
            updateCallStatusView();
        } else if (CallEventType.kSessionCloseFinish == event.getType()) {
            XCProgressHUD.show(this, true);
            CourseOperation.getCourseDetail(this, 0, Channel.kAppLogic, course.getCourseId(),
                    headerHolder.getLevel() == null ? 0L : headerHolder.getLevel().getId(), task -> onCallSessionClosed(task)
            );
        }
    }

    /**
     * The menu key opens the same action as the nav bar's right button, and the event is still
     * passed to super.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onNavBarRightViewClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onNavBarRightViewClick() {
        // The parent build without upload permission shares directly and builds no menu.
        if (BaseApp.isParentBuild() && !canUploadPhotoFlag()) {
            shareCourse();
            return;
        }

        // Labels are computed once and passed to onNavActionSelected, which matches the selection
        // by string equality; if two labels had the same text, the first matching branch would
        // win.
        final String SHARE = getString(R.string.X1);
        final String FAVORITE = course.isCollected() ? getString(R.string.J) :
                getString(R.string.v0);
        final String PICTURE = getString(R.string.D2);
        final String EXTEND = getString(R.string.m2);
        final String UPLOAD = getString(R.string.K2);

        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(SHARE);

        // Share is always first. The parent build adds upload and then pictures if there are any;
        // other builds add favorite, pictures if any, and extend only when hasValidPurchase is
        // true.
        if (BaseApp.isParentBuild()) {
            itemList.add(UPLOAD);
            if (!course.getPictures().isEmpty()) {
                itemList.add(PICTURE);
            }
        } else {
            itemList.add(FAVORITE);
            if (!course.getPictures().isEmpty()) {
                itemList.add(PICTURE);
            }
            if (hasValidPurchase()) {
                itemList.add(EXTEND);
            }
        }
        XCActionSheet.show(
                this,
                itemList,
                (String selected) -> onNavActionSelected(
                        SHARE,
                        FAVORITE,
                        EXTEND,
                        UPLOAD,
                        PICTURE,
                        selected)
        ).setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    /**
     * Dispatches on the label text chosen in the action sheet.
     */
    private void onNavActionSelected(String SHARE, String FAVORITE, String EXTEND, String UPLOAD, String PICTURE, String selected) {
        if (selected.equals(SHARE)) {
            shareCourse();
        } else if (selected.equals(FAVORITE)) {
            // Toggles the current state; only adding a favorite is logged as an analytics event.
            boolean collect = !course.isCollected();
            if (collect) {
                UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击收藏");
            }
            CourseOperation.collectCourse(this, course.getCourseId(), collect, referId, channel, task -> {
                onFavoriteResult(collect, task);
            });
        } else if (EXTEND.equals(selected)) {
            // Extends the purchase with the fixed argument 5; on success the returned purchase
            // replaces the current one and the header is refreshed.
            CourseOperation.extendCourseValidity(
                    this, course.getPurchase().getId(), 5,
                    new CourseOperation.OnExtendCourseValidity() {
                        @Override
                        public void onFailure(String reason) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(reason);
                        }

                        @Override
                        public void onSuccess(CoursePurchase purchase) {
                            course.setPurchase(purchase);
                            headerHolder.setCourse(course, isPurchased(), false);
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.o2);
                        }
                    }
            );
        } else if (UPLOAD.equals(selected)) {
            OfficialCourseUploadPhotoActivity.start(OfficialCourseDetailActivity.this,
                    course.getCourseId(), course.getLevels());
        } else if (PICTURE.equals(selected)) {
            ShowCoursePictureActivity.open(OfficialCourseDetailActivity.this,
                    course.getPictures(), null);
        }
    }

    /**
     * Needs bottomButton, which getViews sets, and headerHolder, which initData creates. The
     * teacher binder registered here is unregistered in onDestroy.
     */
    @Override
    protected void registerListeners() {
        mBindingView.v.setOnClickListener(this);
        mBindingView.e.setOnClickListener(this);
        mBindingView.s.setOnClickListener(this);
        mBindingView.k.setOnClickListener(this);
        mBindingView.u.setOnClickListener(this);
        mBindingView.r.setOnClickListener(this);
        mBindingView.n.setOnClickListener(this);
        headerHolder.setOnLevelClickListener(view -> onSelectLevelClick(view));
        headerHolder.setOnTeacherClickListener(view -> onSelectTeacherClick(view));
        bottomButton.setOnClickListener(this);

        AppointmentTeacherBindService service = (AppointmentTeacherBindService) ARouter.getInstance().build("/junior_appointment/service/teacher/binder").navigation();
        if (service != null) {
            service.registerBinder(this, (id, memberInfo, teachingStyle) -> onTeacherBound(id, memberInfo, teachingStyle));
        }
    }

    /**
     * 点击老师变更按钮
     */
    private void onSelectTeacherClick(View view) {
        if (headerHolder.getTeacher() == null) {
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "名师团队按钮点击");
        } else {
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "更换老师按钮点击");
        }
        openTeacherSelect(SelectTeacherMode.kSelectOnly);
    }

    /**
     * 当老师绑定成功后，变更课程老师
     */
    private Unit onTeacherBound(Long courseId, MemberInfo memberInfo, String teachingStyle) {
        if (courseId == course.getCourseId() && headerHolder != null) {
            headerHolder.setTeacher(new ServicerProfile(memberInfo));
        }
        return null;
    }

    /**
     * 点击级别变更按钮
     */
    private void onSelectLevelClick(View view) {
        if (headerHolder.getLevel() == null) {
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击选择级别");
        } else {
            UMAnalyticsHelper.onEvent(this, "official_lesson_detail", "点击更换级别");
        }
        OfficialCourseLevelSelectActivity.launch(
                this,
                headerHolder.getLevel(),
                course.getLevels(),
                1000);
    }
}
