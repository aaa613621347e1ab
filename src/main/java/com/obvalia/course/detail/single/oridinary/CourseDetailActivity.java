/*
 * Shows the detail screen for an ordinary single course and turns the viewer's relation to it into
 * a matching set of actions. The Course arrives in the intent. A detail request fills that same
 * object, a servicer profile, a related-course list and courseware entries, and the bottom bar
 * then shows call, schedule or contact controls for the owner, another servicer or a student with
 * or without remaining lessons. Buying always passes through checkFreeTalk before buyCourse, and a
 * successful purchase opens the schedule. Call-session events, follow changes and online-servicer
 * list updates re-run the view updaters, and start sends each course type to its own detail
 * screen.
 */
package com.obvalia.course.detail.single.oridinary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.appointment.OtherScheduleTableOption;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.CallEventType;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.course.CoursePhotoActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.SelectCourseWareActivity;
import com.obvalia.course.create.CourseCreateActivity;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.create.list.MyCourseList;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.course.databinding.ActivityCourseDetailBinding;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.multi.official.OfficialClassDetailActivity;
import com.obvalia.course.detail.multi.ordinary.ClassCourseDetailActivity;
import com.obvalia.course.detail.other.OnShowPictures;
import com.obvalia.course.detail.single.BaseCallActivity;
import com.obvalia.course.detail.single.official.OfficialCourseDetailActivity;
import com.obvalia.course.detail.single.singleclass.SingleClassDetailActivity;
import com.obvalia.course.list.OffPriceLessonList;
import com.obvalia.course.model.BuCourseParams;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.course.model.LessonEvent;
import com.obvalia.course.operation.CourseOperation;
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
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.util.OnLineServicerList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseCallActivity<RendaVelViewModel, ActivityCourseDetailBinding>
        implements View.OnClickListener, BaseList.OnListUpdateListener, OnShowPictures,
        FollowManager.OnFollowChangedListener {

    /**
     * Read from the "channel" int extra, falling back to kUnKnown. It is passed to the first
     * detail request, favoriting and buying, and buyCourse uses it to pick an analytics event.
     */
    private Channel channel;
    /**
     * Comes from the "Course" extra. parseCourseDetail fills this same object in place, and after
     * an edit a servicer swaps it for the matching MyCourseList entry.
     */
    private Course course;
    /**
     * Created in initData. getViews and the detail callbacks read it without a null check, so
     * initData has to run first.
     */
    private CourseDetailHeaderHolder headerHolder;
    private Button bottomButton;
    private TextView remainingTextView;
    /**
     * Related courses listed under the header. parseRecommendCourses fills it only when the detail
     * holds a non-empty "recinfo" array.
     */
    private OffPriceLessonList lessonList;
    //课件信息
    private CourseWareRecord courseWareRecord;
    /**
     * Holds CourseWare items from parseCourseWares. It is null when the response has none, and
     * showPictures then opens photos instead.
     */
    private ArrayList courseWares;

    /**
     * Set false by the call button and true by the rebuy click. onBuyResult reads it to choose
     * between a rebuy toast and a schedule tip.
     */
    private boolean isRebuy = false;
    /**
     * Null until the first detail load. parseRecommendCourses or parseServicerProfile then builds
     * it once from the course owner and updates it on later loads. knownServicerStatus treats null
     * as offline.
     */
    private ServicerProfile servicerProfile;
    /**
     * Copied from ext "canrefund" on each detail parse, false when absent. It gates the refund
     * entry in the student menu.
     */
    private boolean canRefund;

    /**
     * Read from the "refer" extra, which start fills from option.courseId. It is sent with
     * favorite and buy requests.
     */
    private long referId = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.j;
    }


    /**
     * Takes the bottom button and remaining-count text from the header holder rather than the
     * layout, so headerHolder must already exist.
     */
    @Override
    protected void getViews() {
        bottomButton = headerHolder.getBottomButton();
        remainingTextView = headerHolder.getRemainingTextView();
    }

    /**
     * Returns false when the intent carries no Course, so every later method can assume course is
     * non-null. Only non-servicers register for online-servicer updates, and onDestroy unregisters
     * under the same condition.
     */
    @Override
    protected boolean initData() {
        channel = Channel.fromValue(getIntent().getIntExtra("channel", Channel.kUnKnown.getValue()));
        course = (Course) getIntent().getSerializableExtra("Course");
        referId = getIntent().getLongExtra("refer", 0);
        if (null == course) {
            return false;
        }
        headerHolder = new CourseDetailHeaderHolder(this, course, channel);
        headerHolder.setOnShowPictures(this);

        if (!BaseApp.isServicer()) {
            OnLineServicerList.instance().registerOnListUpdateListener(this);
        }
        return true;
    }

    /**
     * The header holder's view becomes the list header, so course info scrolls with the related
     * courses. The progress HUD shown here is dismissed in onDetailLoaded, whether the request
     * succeeds or fails.
     */
    @Override
    protected void initViews() {
        mBindingView.tvError.setVisibility(View.GONE);
        mBindingView.qvLessons.disablePullDownRefresh();
        mBindingView.qvLessons.getRefreshableView().addHeaderView(headerHolder.getHeaderView());
        // Starts empty; parseRecommendCourses later replaces its items in one step.
        lessonList = new OffPriceLessonList("");
        BaseListAdapter2 adapter = new LessonAdapter(this, lessonList, Channel.kRelativeRecommend);
        adapter.setUMAnalytics("lesson_detail", "点击相关推荐课程列表");
        mBindingView.qvLessons.init(lessonList, adapter);
        XCProgressHUD.show(this, true);
        CourseOperation.getCourseDetail(this, 0, channel,
                course.getCourseId(),
                this::onDetailLoaded);
    }

    @Override
    protected void registerListeners() {
        mBindingView.navBar.setOnRightImageClick(this::onRightImageClick);
        mBindingView.vgContact.setOnClickListener(this);
        mBindingView.vgSchedule.setOnClickListener(this);
        mBindingView.vgCall.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    /**
     * Request code 1000 is the edit screen launched from onActionSelected. A servicer reloads
     * course from MyCourseList by matching id, and the header is redrawn either way. Request code
     * 1002 is the recharge screen opened from buyCourse, and a successful recharge restarts the
     * purchase check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 1000) {
            if (null != headerHolder) {
                if (BaseApp.isServicer()) {
                    // Linear search by course id. If nothing matches, course keeps its current
                    // object.
                    for (int i = 0; i < MyCourseList.getInstance().itemCount(); i++) {
                        if (course.getCourseId() == MyCourseList.getInstance().itemAt(i).getCourseId()) {
                            course = MyCourseList.getInstance().itemAt(i);
                            break;
                        }
                    }
                }
                headerHolder.setCourse(course, true);
            }
        } else if (Activity.RESULT_OK == resultCode && requestCode == 1002) {
            //充值后检查是否免费咨询
            checkFreeTalk();
        }
    }

    /**
     * Handles four view ids. The first opens the call route when lessons remain; otherwise it
     * resumes a live call session or, if the course is still on sale, starts a purchase. The
     * second opens the schedule for a buyer, or else a chat with the first online servicer. The
     * third always opens the schedule. The fourth starts a rebuy.
     */
    @Override
    public void onClick(View v) {
        if (R.id.p3 == v.getId()) {
            if(hasPurchased()){
                UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击呼叫");
                Param param = new Param();
                param.put("profile", servicerProfile);
                param.put("purchase", course.getPurchase());
                RouterConstants.INSTANCE.openUrl(this,
                        "/freetalk/service/call/course", param);
            } else {
                // getCallManagerService can return null, so a missing service is treated the same
                // as no session.
                Object session = null;
                if (null != getCallManagerService()) {
                    session = getCallManagerService().getCurrentSession();
                }

                if (null == session) {
                    if (isCourseAvailable()) {
                        //课程有效，则购课
                        isRebuy = false;
                        checkFreeTalk();
                    }
                } else {
                    if(getCallManagerService() != null){
                        getCallManagerService().toNewCallActivity(this);
                    }
                }
            }
        } else if (R.id.W == v.getId()) {
            if (hasPurchased()) {
                openSchedule(course.getCourseType(), course.getCourseId(), course.getPurchase().getId(), "");
            } else {
                Param params = new Param();
                // itemAt(0) is the first online servicer. updateServicerView hides this view when
                // the online list is empty.
                params.put("chat_info", ChatManager.instance().getChatInfoWithMember(OnLineServicerList.instance().itemAt(0)));
                // 0x10000000 equals Intent.FLAG_ACTIVITY_NEW_TASK, and the chat route below is
                // opened with a null context.
                params.put("flags", 0x10000000);
                // With a link the chat opens with a course share card awaiting confirmation;
                // without one it just shows history.
                RendaVelLink link = course.getRendaVelLink();
                if (null != link) {
                    params.put("confirm", true);
                    params.put("share_content", new RendaVelShareContent(ChatMessageType.kShareCourse, link.toJsonShare().toString()));
                } else {
                    params.put("show_history", true);
                }
                RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", params);
            }
        } else if (R.id.z2 == v.getId()) {
            openSchedule(course.getCourseType(), course.getCourseId(), course.getPurchase().getId(), "");
        } else if (R.id.h == v.getId()) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "再次购买点击");
            isRebuy = true;
            checkFreeTalk();
        }
    }

    /**
     * The follow listener added here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(this, "lesson_detail", "页面进入");
        FollowManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance().removeListener(this);
        if (!BaseApp.isServicer()) {
            OnLineServicerList.instance().unregisterOnListUpdateListener(this);
        }
    }

    /**
     * Three event types are handled. kSessionCloseFinish reloads the detail with Channel.kAppLogic
     * into onDetailRefreshed, which keeps the profile and nav bar from the first load.
     * kEventChangeExtendPrice only redraws the call bar.
     */
    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        // updateCallStatusView may have marked the header busy during a call, so once no session
        // remains it is reset to the servicer's known status.
        if (CallEventType.kSessionUpdate == event.getType()) {
            updateCallStatusView();
            if (null == getCallManagerService() || getCallManagerService().getCurrentSession() == null) {
                headerHolder.setServicerStatus(knownServicerStatus());
            }
        } else if (CallEventType.kSessionCloseFinish == event.getType()) {
            //服务完成刷新课程数据
            XCProgressHUD.show(this, true);
            CourseOperation.getCourseDetail(this, 0L, Channel.kAppLogic,
                    course.getCourseId(),
                    this::onDetailRefreshed);
        } else if (LessonEvent.kEventChangeExtendPrice == event.getType()) {
            updateCallStatusView();
        }
    }

    /**
     * Reacts only to the servicer shown here, and only after the profile is loaded, so follow
     * changes for other users are ignored.
     */
    @Override
    public void onFollowChanged(long uid, boolean followed) {
        if (servicerProfile != null && uid == servicerProfile.getId() && headerHolder != null) {
            headerHolder.refreshFollowStatus();
        }
    }

    /**
     * The hardware menu key opens the same action sheet as the nav-bar image. The event is still
     * passed to super, so default handling is not blocked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onNavBarRightViewClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fired when the online-servicer list changes, so the contact button appears or hides as
     * servicers go online or offline.
     */
    @Override
    public void onListUpdate() {
        updateServicerView();
    }

    /**
     * A viewer who is not the owner and has no purchase with lessons left gets a toast instead of
     * content. Otherwise, when a courseware record points at a nonzero chapter and there are at
     * least two wares, the selector opens at the ware whose lessonId matches that chapter. For
     * example, chapterId 42 with lessonIds [7, 42, 9] opens at index 1. With no match it opens at
     * the first ware, and in every other case course photos open.
     */
    @Override
    public void showPictures() {
        if (!isOwnCourse() && (course.getPurchase() == null || course.getPurchase().getRemainCount() == 0)
                && !hasPurchased()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.z));
        } else {
            if (null != courseWareRecord && courseWareRecord.getChapterId() != 0
                    && courseWares != null && courseWares.size() > 1) {
                CourseWare target = (CourseWare) courseWares.get(0);
                // Starts at index 1 because index 0 is already the default target.
                for (int i = 1; i < courseWares.size(); i++) {
                    if (((CourseWare) courseWares.get(i)).getLessonId() == courseWareRecord.getChapterId()) {
                        target = (CourseWare) courseWares.get(i);
                        break;
                    }
                }
                SelectCourseWareActivity.start(this, courseWares, target, 0, false,false);
            } else {
                CoursePhotoActivity.start(this, course.getPictures());
            }
        }
    }

    /**
     * Builds the action sheet from label strings. The owner gets edit, share, pin only while the
     * course is neither stopped nor closed, one selling toggle, and delete. A servicer viewing
     * someone else's course skips the sheet and shares at once. A student gets share, a favorite
     * label that depends on isCollected, refund when canRefund holds, the label stored in purchase
     * when canExtendValidity holds, and the label stored in extend when isPurchaseValid holds.
     */
    @Override
    protected void onNavBarRightViewClick() {
        ArrayList<String> arrayList = new ArrayList<>();
        final String favorite = course.isCollected() ? getString(R.string.J) : getString(R.string.v0);
        final String purchase = getString(R.string.p2);
        final String extend = getString(R.string.m2);
        final String refund = getString(R.string.l2);

        if (isOwnCourse()) {
            arrayList.add(getString(R.string.g2));
            arrayList.add(getString(R.string.X1));

            if (!(course.isStopped() || course.isClosed())) {
                arrayList.add(getString(R.string.e3));
            }

            // Exactly one of the two selling toggles is shown. It follows
            // course.isStopped(), which the sell callbacks update locally.
            if (course.isStopped()) {
                arrayList.add(getString(R.string.e2));
            } else {
                arrayList.add(getString(R.string.Y1));
            }

            arrayList.add(getString(R.string.P1));
        } else {
            if (BaseApp.isServicer()) {
                shareCourse();
                return;
            } else {
                arrayList.add(getString(R.string.X1));
                arrayList.add(favorite);
                if (canRefund) {
                    arrayList.add(refund);
                }
                if (canExtendValidity()) {
                    arrayList.add(purchase);
                }
                if (isPurchaseValid()) {
                    arrayList.add(extend);
                }
            }
        }
        // The four variable labels are passed through so onActionSelected compares against the
        // same strings that were shown.
        XCActionSheet.show(this, arrayList,
                        text -> onActionSelected(favorite, purchase, extend, refund, text))
                .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
    }

    /**
     * Only confirm buys; cancelling the alert leaves the screen unchanged.
     */
    private void onBuyAlertStatus(SimpleAlert.SimpleAlertStatus status) {
        if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
            buyCourse();
        }
    }


    /**
     * On success, refreshes the shared MyCourseList so other screens reload it.
     */
    private void onTopResult(HttpTask httpTask) {

        if (httpTask.result.success) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击_置顶");
            MyCourseList.getInstance().refresh();

            RendavelToastUtils.INSTANCE.showLENGTH_LONG(BaseApp.getApplication().getString(R.string.g3));
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errMsg());
        }
    }

    /**
     * Sets the stopped flag locally on success and pushes the same object into MyCourseList, so
     * the next menu shows the other toggle without a reload. The toast language follows
     * AndroidPlatformUtil.isChinese.
     */
    private void onStopSellResult(HttpTask httpTask) {
        if (httpTask.result.success) {
            course.setStopped(true);
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "暂停售卖");
            MyCourseList.getInstance().replaceItem(course);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChinese() ? "已暂停售卖，学生不能购买" : "Stopped selling, students can‘t purchase anymore");
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errMsg());
        }
    }

    /**
     * Mirror of onStopSellResult; it clears the stopped flag.
     */
    private void onStartSellResult(HttpTask httpTask) {
        if (httpTask.result.success) {
            course.setStopped(false);
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "开始售卖");
            MyCourseList.getInstance().replaceItem(course);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChinese() ? "已开始售卖，学生可以购买了" : "Started to sell, student can purchase now");
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errMsg());
        }
    }

    /**
     * Callback from the delete confirmation dialog; the request is sent and the HUD shown only
     * when the user confirmed.
     */
    private void deleteCourse(boolean confirmed) {
        if (confirmed) {
            XCProgressHUD.show(this, true);
            CourseOperation.deleteCourse(this, course.getCourseId(), this::onDeleteResult);
        }
    }

    /**
     * Handles the first detail load. parseCourseDetail must run before parseServicerProfile,
     * because it sets the course owner that the profile is built from and that isOwnCourse
     * compares. Error code 2 replaces the screen with persistent error text and removes the
     * nav-bar image; any other failure only shows a toast.
     */
    private void onDetailLoaded(HttpTask httpTask) {
        XCProgressHUD.dismiss(this);
        if (httpTask.result.success) {
            headerHolder.setCourse(parseCourseDetail(course, httpTask.result.data), true);
            headerHolder.setServicerProfile(parseServicerProfile(course, httpTask.result.data));
            // The owner and other servicers lose the call, schedule and contact controls; a
            // non-owner servicer gets a share icon instead of the menu.
            if (isOwnCourse()) {
                mBindingView.navBar.setRightImageResource(R.mipmap.i, getString(R.string.action_more));
                mBindingView.vgCall.setVisibility(View.GONE);
                mBindingView.vgSchedule.setVisibility(View.GONE);
                mBindingView.vgContact.setVisibility(View.GONE);
            } else {
                if (BaseApp.isServicer()) {
                    mBindingView.navBar.setRightImageResource(R.mipmap.h, getString(R.string.share));
                    mBindingView.vgCall.setVisibility(View.GONE);
                    mBindingView.vgSchedule.setVisibility(View.GONE);
                    mBindingView.vgContact.setVisibility(View.GONE);
                } else {
                    mBindingView.navBar.setRightImageResource(R.mipmap.i, getString(R.string.action_more));
                }
            }
            updateCallStatusView();
            updateValidityView();
        } else {
            if (httpTask.result.errorCode == 2) {
                mBindingView.navBar.setRightImageResource(0);
                mBindingView.tvError.setVisibility(View.VISIBLE);
                mBindingView.tvError.setText(httpTask.result.errMsg());
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(httpTask.result.errMsg());
            }
        }
    }

    /**
     * Refresh after a call session closes. It re-parses the course but keeps the servicer
     * profile's status and score from the first load.
     */
    private void onDetailRefreshed(HttpTask httpTask) {
        XCProgressHUD.dismiss(this);
        if (httpTask.result.success) {
            headerHolder.setCourse(parseCourseDetail(course, httpTask.result.data), true);
            updateCallStatusView();
            updateValidityView();
        } else {
            if (httpTask.result.errorCode == 2) {
                mBindingView.navBar.setRightImageResource(0);
                mBindingView.tvError.setVisibility(View.VISIBLE);
                mBindingView.tvError.setText(httpTask.result.errMsg());
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(httpTask.result.errMsg());
            }
        }
    }

    /**
     * On success the course leaves the shared list, the profile service from the ARouter path is
     * reset if one is registered, and the screen closes.
     */
    private void onDeleteResult(HttpTask task) {
        XCProgressHUD.dismiss(this);
        if (task.result.success) {
            MyCourseList.getInstance().removeItem(course.getCourseId());
            ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
            if (null != profileService) {
                profileService.reset();
            }
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errMsg());
        }
    }


    /**
     * The collected flag changes only on success, so the menu's favorite label flips only after
     * the server accepts the change.
     */
    private void onFavoriteResult(boolean favorite, HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            course.setCollected(favorite);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.w0);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    /**
     * Replaces the purchase with the one in ent.info and redraws the call bar. A rebuy shows a
     * toast and passes an empty tip. A first purchase with an expiry passes a tip built from the
     * day count TimeUtil.daysBetween gives from now to the expiry. The schedule opens in both
     * cases.
     */
    private void onBuyResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            course.setPurchase(new CoursePurchase().parse(task.result.data.optJSONObject("ent").optJSONObject("info")));
            headerHolder.setCourse(course, false);
            updateCallStatusView();
            String content = "";
            if (isRebuy) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.q2));
            } else {
                if (course.getPurchase().getExpireTime() > 0) {
                    content = getString(R.string.j2, TimeUtil.daysBetween(System.currentTimeMillis(), course
                            .getPurchase().getExpireTime()));
                }
            }

            openSchedule(course.getCourseType(), course.getCourseId(), course.getPurchase().getId(), content);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    /**
     * Returns Unit so it fits the Kotlin callback type. A free call buys directly. Otherwise an
     * alert with the server message is shown, and buying happens only through onBuyAlertStatus on
     * confirm.
     */
    private Unit onFreeTalkPermissionResult(String msg, Boolean isFreeCall) {
        if (isFreeCall) {
            buyCourse();
        } else {
            new SimpleAlert.Builder(getActivity()).setMessage(msg).setConfirmText(getString(R.string.h0)).setCancelText(getString(R.string.H)).setConfirmColor(R.color.d).setOnSimpleAlert(this::onBuyAlertStatus).show();
        }
        return Unit.INSTANCE;
    }

    /**
     * A denied permission check still goes straight to buying, without the alert.
     */
    private Unit onFreeTalkPermissionDenied() {
        buyCourse();
        return Unit.INSTANCE;
    }

    /**
     * Replaces mViewModel with a CourseTradeViewModel on each call and checks free-talk permission
     * for the course owner. The call button, rebuy and a finished recharge all start here.
     */
    private void checkFreeTalk() {
        mViewModel = RendaVelViewModel.Companion.instance(
                getActivity().getApplication(), this, CourseTradeViewModel.class, getActivity());
        ((CourseTradeViewModel) mViewModel).checkFreeTalkPermission(course.getOwner().getId(),
                this::onFreeTalkPermissionResult, this::onFreeTalkPermissionDenied);
    }

    /**
     * The bottom button shows only while the course is on sale and lessons remain; otherwise the
     * student count is shown when above zero, else neither.
     */
    private void updateValidityView() {
        if (canExtendValidity()) {
            bottomButton.setVisibility(View.VISIBLE);
            remainingTextView.setVisibility(View.GONE);
        } else {
            bottomButton.setVisibility(View.GONE);
            if (course.getStudentCount() > 0) {
                remainingTextView.setVisibility(View.VISIBLE);
                remainingTextView.setText(getString(R.string.z1, course.getStudentCount()));
            } else {
                remainingTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the opposite of the current flag. isFavorite is captured so the callback stores the
     * value that was sent. Analytics fires only when adding.
     */
    private void toggleFavorite() {
        boolean isFollowed = course.isCollected();
        boolean isFavorite = !isFollowed;
        if (!isFollowed) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击收藏");
        }
        CourseOperation.collectCourse(this, course.getCourseId(),
                isFavorite, referId,
                channel, task -> onFavoriteResult(isFavorite, task));
    }

    /**
     * Any nonzero remaining count counts as purchased. A purchase with 0 lessons left is treated
     * like no purchase.
     */
    private boolean hasPurchased() {
        return course.getPurchase() != null && course.getPurchase().getRemainCount() != 0;
    }

    /**
     * A buyer sees the schedule button. Otherwise the contact button shows only while at least one
     * servicer is online.
     */
    private void updateServicerView() {
        if (hasPurchased()) {
            mBindingView.vgSchedule.setVisibility(View.VISIBLE);
            mBindingView.vgContact.setVisibility(View.GONE);
        } else {
            mBindingView.vgSchedule.setVisibility(View.GONE);
            mBindingView.vgContact.setVisibility(View.VISIBLE);
            if (OnLineServicerList.instance().itemCount() > 0) {
                mBindingView.vgContact.setBackgroundResource(R.drawable.D);
            } else {
                mBindingView.vgContact.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False until an owner has been parsed, so the owner controls appear only after the detail
     * loads.
     */
    private boolean isOwnCourse() {
        return course != null && course.getOwner() != null && course.getOwner().getId() == AccountImpl.getImpl().getUserId();
    }

    private boolean isCourseAvailable() {
        return course != null && !(course.isClosed() || course.isStopped());
    }

    /**
     * Needs lessons left, a nonzero expiry time and a flag other than kExpired.
     */
    private boolean isPurchaseValid() {
        if (hasPurchased()) {
            CoursePurchase purchase = course.getPurchase();
            return purchase.getExpireTime() != 0 && purchase.getFlag() != CoursePurchase.Flag.kExpired;
        }
        return false;
    }


    /**
     * Packs servicerProfile with the ids and an optional alert message into a serializable option
     * for the appointment schedule route.
     */
    private void openSchedule(CourseType type, long courseId, long purchaseId, String tips) {

        OtherScheduleTableOption option = new OtherScheduleTableOption(servicerProfile);
        option.courseId = courseId;
        option.purchasedId = purchaseId;
        option.courseType = type;
        option.alertMessage = tips;
        ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable").withSerializable("option", option).navigation();
    }

    /**
     * 购买课程
     */
    public void buyCourse() {
        // Only these two channels log a purchase event.
        if (channel == Channel.kJuniorFeatured) {
            UMAnalyticsHelper.onEvent(this, "feature_course", "进入后购买");
        } else if (channel == Channel.kJuniorHomepageRecommend) {
            UMAnalyticsHelper.onEvent(this, "teacher_tab", "进入课程后购买");
        }
        // indexOf returns -1 when the selected duration is not in course.getPrices().
        CourseTrade.buyCourse(this, new BuCourseParams(course.getCourseId(), CourseType.kOrdinary,
                        null, headerHolder.getSelectedDuration().getPrice() / 100f,
                        headerHolder.getSelectedDuration(),
                        course.getPrices().indexOf(headerHolder.getSelectedDuration()),
                referId,
                false), channel, new ServicerProfile(course.getOwner()),
                null, this::onBuyResult, new CourseTrade.OnBuyCourseRecharge() {
                    @Override
                    public void onCancelRecharge() {
                        UMAnalyticsHelper.onEvent(CourseDetailActivity.this, "lesson_detail", "去充值情况下取消按钮点击");
                    }

                    @Override
                    public void onRecharge(double totalPaidAmount) {
                        UMAnalyticsHelper.onEvent(CourseDetailActivity.this, "lesson_detail", "去充值按钮点击");
                        ARouter.getInstance().build("/pay/recharge/activity")
                                .withDouble("amount", totalPaidAmount)
                                .navigation(CourseDetailActivity.this, 1002);
                    }
                });
    }

    /**
     * Matches the tapped label by string equality, in order, so the first equal label wins.
     * Purchase clicks the bottom button instead of calling buy code. Extend sends an extension
     * request and stores the returned purchase. Refund applies only to a purchase with lessons
     * left: more than 5 remaining lessons opens the refund route, while 5 or fewer, such as 3,
     * refunds directly after a confirmation.
     */
    private void onActionSelected(String favorite, String purchase, String extend, String refund, String text) {
        if (text.equals(getString(R.string.g2))) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击编辑课程");
            CourseCreateActivity.launch(this, course, CreateType.kOrdinaryCourse,
                    1000);
        } else if (text.equals(getString(R.string.X1))) {
            shareCourse();
        } else if (text.equals(getString(R.string.P1))) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击删除微课");
            SDAlertDlg.showDlg(getString(R.string.f2), this, this::deleteCourse);
        } else if (text.equals(getString(R.string.e3))) {
            CourseOperation.setTop(this, course, this::onTopResult);
        } else if (text.equals(getString(R.string.Y1))) {
            CourseOperation.setSellingStopped(this, course.getCourseId(), true, this::onStopSellResult);
        } else if (text.equals(getString(R.string.e2))) {
            CourseOperation.setSellingStopped(this, course.getCourseId(), false, this::onStartSellResult);
        } else if (favorite.equals(text)) {
            toggleFavorite();
        } else if (purchase.equals(text)) {
            bottomButton.performClick();
        } else if (extend.equals(text)) {
            UMAnalyticsHelper.onEvent(this, "lesson_detail", "续有效期按钮点击");
            CourseOperation.extendCourseValidity(this, course.getPurchase().getId(),
                    5,
                    new CourseOperation.OnExtendCourseValidity() {
                        @Override
                        public void onFailure(String message) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                        }

                        @Override
                        public void onSuccess(CoursePurchase purchase) {
                            course.setPurchase(purchase);
                            headerHolder.setCourse(course, false);
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.o2);
                        }
                    });
        } else if (refund.equals(text)) {
            // purchaseId stays 0 without remaining lessons, and then neither refund path runs.
            long purchaseId = 0;
            int lessonCount = 0;
            if (hasPurchased()) {
                purchaseId = course.getPurchase().getId();
            }
            if (purchaseId != 0) {
                lessonCount = course.getPurchase().getRemainCount();
            }
            if (purchaseId != 0) {
                if (lessonCount > 5) {
                    Param param = new Param();
                    param.put("purchase_id", purchaseId);
                    RouterConstants.INSTANCE.openUrl(this, "/course/activity/drawback", param);
                } else {
                    AndroidPlatformUtil.hideSoftInput(this);
                    CourseTrade.refund(this, purchaseId, "", new CourseTrade.OnRefund() {
                        @Override
                        public void onRefundError(String msg) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                        }

                        @Override
                        public void onRefundConfirm(int money, int lessonCount) {
                            // Builds the amount text, then colors exactly that substring by
                            // finding where it starts in the full tip.
                            String amount = getString(R.string.I1, FormatUtils.formatPrice(money));
                            String tip = getString(R.string.M, amount);
                            SDAlertDlg.showDlg(SpanUtils.setColorSpan(tip.indexOf(amount), amount.length(), tip, getResources().getColor(R.color.f)),
                                    CourseDetailActivity.this,
                                    this::onRefundFinished).setCancelable(false).setConfirmColor(R.color.d);

                        }

                        // The dialog is not cancelable, and after either button a refund event is
                        // posted and the screen closes.
                        void onRefundFinished(boolean okPressed) {
                            EventBus.getDefault().post(new Event(LessonEvent.kEventRefundLesson));
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the given course in place from "ent" and "ext". The owner is the first entry of ext
     * "users", the course category is added to the shared manager, and courseware and the refund
     * flag are stored in fields. setOwner runs before parseRecommendCourses, which may build
     * servicerProfile from that owner.
     */
    private Course parseCourseDetail(Course course, JSONObject detail) {
        JSONObject ent = detail.optJSONObject("ent");
        JSONObject ext = detail.optJSONObject("ext");
        course.parse(ent.optJSONObject("info"));
        course.setOwner(new MemberInfo().parseJson(ext.optJSONArray("users").optJSONObject(0)));
        CourseCategoryManager.instance().addItem(new CourseCategory().parse(ent.optJSONObject("category")));
        course.setPurchase(new CoursePurchase().parse(ent.optJSONObject("buyinfo")));
        course.parseScore(ent.optJSONObject("score"));
        course.setDuration(new Course.Duration(ent.optInt("price")));
        course.setCollected(ent.optBoolean("collect", false));
        parseRecommendCourses(course, ent.optJSONArray("recinfo"), ext);
        courseWareRecord = new CourseWareRecord().parse(ext.optJSONObject("recordinfo"));
        parseCourseWares(ext.optJSONArray("coursewareinfos"));
        canRefund = ext.optBoolean("canrefund", false);
        // Seeds FollowManager with the owner's follow state, so onFollowChanged and the header
        // agree from the first load.
        FollowManager.getInstance().setFollowed(this.course.getOwnerId(), this.course.isOwnerFollowed());
        return course;
    }

    /**
     * courseWares is null when the array is missing or empty, which makes showPictures fall back
     * to photos.
     */
    private void parseCourseWares(JSONArray coursewareinfos) {
        // Fills the list in array order; each call replaces any earlier list.
        if (coursewareinfos != null && coursewareinfos.length() != 0) {
            courseWares = new ArrayList<>();
            for (int i = 0; i < coursewareinfos.length(); i++) {
                courseWares.add(new CourseWare().parseJson(coursewareinfos.optJSONObject(i)));
            }
        } else {
            courseWares = null;
        }
    }

    /**
     * Does nothing unless ext exists and "recinfo" is non-empty. Users are keyed by id and
     * durations by owner id, so a later duplicate overwrites an earlier one. The servicer's own
     * duration sets the profile price. Each related course gets the owner and duration for its
     * owner id, or null when none was listed.
     */
    private void parseRecommendCourses(Course course, JSONArray json, JSONObject ext) {
        if (ext != null && json != null && json.length() != 0) {
            Map<Long, MemberInfo> users = new HashMap<>();
            Map<Long, Course.Duration> durations = new HashMap<>();
            List<Course> targetCourses = new ArrayList<>();
            JSONArray usersJson = ext.optJSONArray("users");
            if (usersJson != null && usersJson.length() > 0) {
                for (int i = 0; i < usersJson.length(); i++) {
                    MemberInfo user = new MemberInfo().parseJson(usersJson.optJSONObject(i));
                    users.put(user.getId(), user);
                }
            }
            JSONArray durJson = ext.optJSONArray("durs");
            if (durJson != null && durJson.length() > 0) {
                for (int i = 0; i < durJson.length(); i++) {
                    Course.Duration duration = new Course.Duration().parse(durJson.optJSONObject(i));
                    durations.put(duration.getOwnerId(), duration);
                }
            }
            // Creates the profile here when related courses arrive before parseServicerProfile has
            // run.
            if (servicerProfile == null) {
                servicerProfile = new ServicerProfile(course.getOwner());
            }
            Course.Duration servicerDur = durations.get(servicerProfile.getId());
            if (servicerDur != null) {
                servicerProfile.setPrice(servicerDur.getPrice());
            }
            for (int i = 0; i < json.length(); i++) {
                Course target = new Course().parse(json.optJSONObject(i));
                target.setOwner(users.get(target.getOwnerId()));
                target.setDuration(durations.get(target.getOwnerId()));
                targetCourses.add(target);
            }
            lessonList.replaceItems(targetCourses);
        }

    }

    /**
     * Reuses the existing profile or builds one from the owner. Status comes from ent "status",
     * and score fields come from the first "userscore" entry whose uid equals the profile id.
     */
    private ServicerProfile parseServicerProfile(Course course, JSONObject detail) {
        if (servicerProfile == null) {
            servicerProfile = new ServicerProfile(course.getOwner());
        }
        servicerProfile.setStatus(detail.optJSONObject("ent").optInt("status"));
        JSONObject ext = detail.optJSONObject("ext");
        JSONArray array = ext.optJSONArray("userscore");
        for (int i = 0; i < array.length(); i++) {
            JSONObject scoreObject = array.optJSONObject(i);
            if (scoreObject.optLong("uid") == servicerProfile.getId()) {
                servicerProfile.setScore((float) scoreObject.optDouble("score"));
                servicerProfile.parseScores(scoreObject);
                break;
            }
        }
        return servicerProfile;
    }

    private void shareCourse() {
        UMAnalyticsHelper.onEvent(this, "lesson_detail", "点击分享");
        ShareCourseUtil.share(getActivity(), course, null, null);
    }

    /**
     * True only for a course on sale that still has lessons on the purchase.
     */
    private boolean canExtendValidity() {
        if (isCourseAvailable()) {
            return hasPurchased();
        } else {
            return false;
        }
    }

    /**
     * Offline when the course or the servicer's profile says so (or the profile isn't loaded),
     * else busy when either says so, else online.
     */
    private ServicerStatus knownServicerStatus() {
        if (course.getServicerStatus() == ServicerStatus.kOffline.getValue() || servicerProfile == null
                || servicerProfile.getServicerStatus() == ServicerStatus.kOffline) {
            return ServicerStatus.kOffline;
        }
        if (course.getServicerStatus() == ServicerStatus.kBusy.getValue()
                || servicerProfile.getServicerStatus() == ServicerStatus.kBusy) {
            return ServicerStatus.kBusy;
        }
        return ServicerStatus.kOnline;
    }

    /**
     * Servicers never see the call bar. With no session, a buyer sees the remaining lesson count
     * and the header gets the known status; others see a buy prompt or, when the course is
     * unavailable, the unavailable styling; then the contact and schedule buttons are
     * re-evaluated. With a session they are hidden, and the header is marked busy unless the
     * session is still calling.
     */
    private void updateCallStatusView() {
        if (BaseApp.isServicer()) {
            return;
        }
        mBindingView.vgCall.setVisibility(View.VISIBLE);
        Object session = null;
        if (null != getCallManagerService()) {
            session = getCallManagerService().getCurrentSession();
        }
        if (null == session) {
            if (hasPurchased()) {
                headerHolder.setServicerStatus(knownServicerStatus());
                mBindingView.tvCall.setCompoundDrawablesWithIntrinsicBounds(
                        ResourcesUtils.getDrawable(this, R.mipmap.g), null, null, null);
                mBindingView.tvCall.setText(getString(R.string.O0,
                        course.getPurchase().getRemainCount()));
            } else {
                mBindingView.tvCall.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (isCourseAvailable()) {
                    mBindingView.vgCall.setBackgroundResource(R.drawable.b);
                    mBindingView.tvCall.setText(getString(R.string.S2));
                } else {
                    mBindingView.vgCall.setBackgroundResource(R.color.b);
                    mBindingView.tvCall.setText(getString(R.string.Y1));
                }
            }
            updateServicerView();
        } else {
            mBindingView.vgContact.setVisibility(View.GONE);
            mBindingView.vgSchedule.setVisibility(View.GONE);
            if (null != getCallManagerService() && getCallManagerService().isCallSessionStatusCalling(session)) {
                mBindingView.tvCall.setText(getString(R.string.E));
            } else {
                mBindingView.tvCall.setText(getString(R.string.F));
                headerHolder.setServicerStatus(ServicerStatus.kBusy);
            }
        }
    }


    // 点击右上角选项
    private void onRightImageClick(View view) {
        onNavBarRightViewClick();
    }

    /**
     * Sends each course type to its own detail screen; only kOrdinary opens this activity, passing
     * the course, option flags, channel value and option.courseId as "refer". An unknown type
     * shows a toast and opens nothing.
     */
    public static void start(Context context, Course course, CourseDetailOption option) {

        if (course.getCourseType() == CourseType.kOfficial) {
            OfficialCourseDetailActivity.start(context, course, null, option);
        } else if (course.getCourseType() == CourseType.kOrdinaryClass) {
            ClassCourseDetailActivity.start(context, course, option);
        } else if (course.getCourseType() == CourseType.kOfficialClass) {
            OfficialClassDetailActivity.start(context, course, option);
        } else if (course.getCourseType() == CourseType.kOrdinary) {
            Intent intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra("Course", course);
            intent.putExtra("has_purchased", option.showPrice);
            intent.putExtra("channel", option.channel.getValue());
            intent.putExtra("refer", option.courseId);
            context.startActivity(intent);
        } else if (course.getCourseType() == CourseType.kSingleClass) {
            SingleClassDetailActivity.start(context, course, null, option);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.g1);
        }

    }

    /**
     * Wraps the channel and flag in a new option so callers without one can use start.
     */
    public static void startWithChannel(Context context, Course course, Channel channel, boolean hasPurchased) {

        CourseDetailOption option = new CourseDetailOption();
        option.channel = channel;
        option.showPrice = hasPurchased;
        start(context, course, option);
    }


}
