/*
 * Shows the detail page of an official class course and handles buying it at the original price,
 * as a repeat purchase, or through a group buy. onCreate fetches the course detail, and fillCourse
 * merges the response into the CourseModel and the groupBuy field. refreshBuyStatus then picks the
 * bottom panel: the schedule entry for buyers, the invite state for an existing group buy, an
 * invitation check through loadInvitation, or plain buy buttons. buyLesson and joinGroupBuy send
 * orders and open recharge when the balance is short; onActivityResult retries them afterwards.
 * BuyManager holds the selected lesson and the header views that the pricing methods read.
 */
package cn.obvalia.talk.module.course.detail.multiple.official;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.appointment.OfficialClassScheduleTableActivity;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.CourseGroupBuyShareActivity;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.course.api.CourseOrderRequest;
import cn.obvalia.talk.module.course.launch.CourseLaunchParams;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseEvent;
import cn.obvalia.talk.module.course.model.CourseLesson;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.GroupBuyInfo;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.model.list.CourseRecord;
import cn.obvalia.talk.module.course.ui.adapter.ServicerCourseAdapter;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.utils.share.CourseShareHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import lib.chat.model.core.EventType;
import lib.talk.base.DrawableRes;
import lib.talk.base.IdRes;
import lib.talk.base.LayoutRes;
import lib.talk.base.MipmapRes;
import lib.talk.base.StringRes;
import lib.talk.base.common.service.ServicerList;
import lib.talk.base.common.stat.EventTracker;
import lib.talk.base.order.course.api.CourseLevelRequest;
import lib.ui.list.base.callback.CourseSelectCallback;

import core.kit.account.MemberInfo;
import core.kit.data.JsonResult;
import core.kit.http.HttpTask;
import core.kit.module.base.route.router.UrlOpener;
import core.kit.module.base.share.ShareContent;
import core.kit.module.base.share.ShareDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reached through the route path in the annotation or through the static start method. Any launch
 * without the Course extra makes initData fail.
 */
@Route(path = "/talk/class/detail/official")
public class OfficialClassDetailActivity extends BaseActivity implements View.OnClickListener,
        CourseSelectCallback {
    /**
     * Course passed in the intent and later filled in place by fillCourse. Most methods
     * dereference it, so they assume initData succeeded.
     */
    private CourseModel course;
    /**
     * Passed unchanged to the order and collect requests. It is 0 when the intent has no refer
     * extra.
     */
    private long refer = 0;
    private View buyStatusView;
    private View groupBuyView;
    private TextView scheduleView;
    private ShareDialog shareHelper;
    private CourseChannel channel;
    private TextView promptView;
    private View servicerView;
    private QueryListView recommendList;
    /**
     * Records whether the last buyLesson call was a repeat purchase, so a retry after recharging
     * (request 1008) places the same kind of order.
     */
    private boolean buyAgain = false;
    private TextView directPriceView;
    private TextView groupBuyPriceView;
    private TextView groupBuyPriceTipView;
    private View startGroupBuyView;

    private TextView buyerCountView;
    private View directBuyView;
    /**
     * Group buy id taken from the launch intent. While it is nonzero, loadInvitation still has to
     * check it. It is reset to 0 when the invitation proves invalid, when the user already has a
     * group buy, or when a join succeeds.
     */
    private long groupBuyId;
    /**
     * Owns the selected lesson, the buy counts and the header view that holds the buy-again button
     * and the buyer count. It is created in initData, so getViews needs initData to run first.
     */
    private BuyManager buyManager;
    /**
     * Set when a join leaves no remaining slots. hasPurchased then treats the course as bought
     * before any buy info is reloaded.
     */
    private boolean groupBuyDone = false;
    /**
     * Group buy state from the detail response, from an accepted invitation, or from a successful
     * join. An id of 0 means none.
     */
    private GroupBuyInfo groupBuy;
    private Button buyButton;

    /**
     * Orders the selected lesson. again marks a repeat purchase and buyDirect marks an
     * original-price click; together they choose the analytics label. The recharge retry in
     * onActivityResult always passes buyDirect as false.
     */
    private void buyLesson(boolean again, boolean buyDirect) {
        buyAgain = again;
        if (buyDirect) {
            EventTracker.onEvent(this, "Flow_Mini_Class", "原价购买点击");
        } else {
            if(again) {
                EventTracker.onEvent(this, "Flow_Mini_Class", "再次购买按钮点击");
            } else {
                EventTracker.onEvent(this, "Flow_Mini_Class", "购买按钮点击");
            }
        }
        // Joining a group buy applies only to repeat purchases of lessons that have an original
        // price. For example, originalPrice 99 with again true gives true and the count from
        // getBuyCount(true); a first purchase always gives false.
        final boolean joinGroupBuy = buyManager.getSelectedLesson().getOriginalPrice() > 0 && again;
        // The lesson index comes from indexOf on the course's lesson list, so the selected lesson
        // must be one of those objects or the index is -1.
        CourseLevelRequest.buyCourse(this, new CourseOrderRequest(course.getId(), CourseCategory.kOfficial,
                        null, buyManager.getBuyCount(joinGroupBuy),
                buyManager.getSelectedLesson(), course.getLessons().indexOf(buyManager.getSelectedLesson()), refer, false), channel,
                null, null, joinGroupBuy, task -> {
                    HttpTask.Result result = task.result;
                    if (result.success) {
                        if (buyDirect) {
                            EventTracker.onEvent(this, "Flow_Mini_Class", "原价购买成功");
                        } else {
                            EventTracker.onEvent(this, "Flow_Mini_Class", "购买成功");
                        }

                        // Other screens are notified through EventBus before the local state is
                        // updated.
                        EventBus.getDefault().post(new EventMessage(CourseEvent.kEventBuyLesson));
                        // Buy info is replaced with the copy returned in ent.info, so hasPurchased
                        // reflects the new order at once.
                        course.setBuyInfo(new CourseBuyInfo().parse(task.result.data.optJSONObject("ent").optJSONObject("info")));
                        buyManager.setCourse(course, false);
                        refreshButtonsState();
                        // Only a first purchase opens the schedule table. Its result code, 1007,
                        // then triggers the English name check.
                        if (!again) {
                            OfficialClassScheduleTableActivity.start(this, course, 1007);
                            ToastUtil.showRes(StringRes.buy_course_success_prompt);
                        }
                    } else {
                        ToastUtil.showText(result.errorMsg());
                    }
                }, new CourseLevelRequest.RechargeListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNeedRecharge(double shouldPay) {
                        RechargeActivity.open(OfficialClassDetailActivity.this, shouldPay, 1008);
                    }
                });
    }

    /**
     * Lays out the bottom panel for the selected lesson. A priced lesson gets the group buy panel
     * with both prices, any other lesson gets the plain buy panel, and with no selection the whole
     * button bar is hidden.
     */
    private void refreshBuyButtons() {
        if (buyManager.getSelectedLesson() != null) {
            findViewById(IdRes.vgButtons).setVisibility(View.VISIBLE);
            CourseLesson lesson = buyManager.getSelectedLesson();
            if (lesson.getOriginalPrice() > 0) {
                groupBuyView.setVisibility(View.VISIBLE);
                scheduleView.setVisibility(View.GONE);
                buyStatusView.setVisibility(View.GONE);
                String price = getString(StringRes.money_unit,
                        TimeFormatter.formatMoney(lesson.getOriginalPrice()));
                // Only the first character of the formatted price, range 0 to 1, is resized to 12
                // dp.
                directPriceView.setText(SpanStyler.sizeSpan(0, 1, price,
                        AndroidVersion.dpToPx(12.0F, this)));
                String groupBuyPrice = getString(StringRes.money_unit,
                        TimeFormatter.formatMoney(lesson.getGroupPrice()));
                groupBuyPriceView.setText(SpanStyler.sizeSpan(0, 1, groupBuyPrice,
                        AndroidVersion.dpToPx(12.0F, this)));

                // A group size above 1 shows the people-count text. Otherwise the size itself is
                // formatted into the tip; for example, size 1 puts 1 into course_group_buy_text.
                if (lesson.getGroupSize() > 1) {
                        groupBuyPriceTipView.setText(getString(StringRes.course_group_buy_text3,
                                lesson.getGroupPeopleCount()));

                } else {
                        groupBuyPriceTipView.setText(getString(StringRes.course_group_buy_text,
                                lesson.getGroupSize()));

                }

            } else {
                buyStatusView.setVisibility(View.VISIBLE);
                scheduleView.setVisibility(View.GONE);
                groupBuyView.setVisibility(View.GONE);
            }
        } else {
            findViewById(IdRes.vgButtons).setVisibility(View.GONE);
        }
    }

    // The buy-again entry is never shown: this always returns false.
    private boolean shouldHideBuy() {
        if (course != null && !course.isClosed() && course.isRepurchasable()) {}
        return false;
    }

    /**
     * Refreshes the status after a purchase. Servicers see no buttons, buyers see the schedule
     * entry, and everyone else sees the plain buy panel. Unlike refreshBuyStatus, it ignores group
     * buy and invitation state.
     */
    private void refreshButtonsState() {
        if (BaseApp.isServicer()) {
            findViewById(IdRes.vgButtons).setVisibility(View.GONE);
            return;
        }

        if (hasPurchased()) {
            scheduleView.setVisibility(View.VISIBLE);
            buyStatusView.setVisibility(View.GONE);
            groupBuyView.setVisibility(View.GONE);
            return;
        }

        buyStatusView.setVisibility(View.VISIBLE);
        scheduleView.setVisibility(View.GONE);
        groupBuyView.setVisibility(View.GONE);
    }

    /**
     * Runs after the detail loads. The buyer count text appears only for a positive count; for
     * example, 0 buyers hides it. The buy-again button replaces the count only when shouldHideBuy
     * returns true.
     */
    private void updateBuyerCount() {
        if (shouldHideBuy()) {
            buyButton.setVisibility(View.VISIBLE);
            buyerCountView.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.GONE);

            if (course.getBuyerCount() > 0) {
                buyerCountView.setVisibility(View.VISIBLE);
                buyerCountView.setText(getString(
                        StringRes.hand_pick_lesson_buyer_count, course.getBuyerCount()));
            } else {
                buyerCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the bottom panel in order of priority: a servicer hides everything, a purchase shows
     * the schedule, an existing group buy shows the invite state, a pending invitation id is
     * checked, and otherwise the plain buy buttons appear. It reads groupBuy without a null check,
     * so it must run after fillCourse or joinGroupBuy has set that field.
     */
    private void refreshBuyStatus() {

        if (BaseApp.isServicer()) {
            findViewById(IdRes.vgButtons).setVisibility(View.GONE);
            return;
        }

        if (hasPurchased()) {
            scheduleView.setVisibility(View.VISIBLE);
            buyStatusView.setVisibility(View.GONE);
            groupBuyView.setVisibility(View.GONE);
        } else {
            // An existing group buy takes priority over an invitation. groupBuyId is cleared so
            // the start button opens sharing instead of joining.
            if (groupBuy.getId() > 0) {
                groupBuyId = 0;
                buyManager.setGroupBuyEnabled(false);
                scheduleView.setVisibility(View.GONE);
                buyStatusView.setVisibility(View.GONE);
                groupBuyView.setVisibility(View.VISIBLE);
                directBuyView.setVisibility(View.GONE);
                groupBuyPriceView.setVisibility(View.GONE);
                // The direct-buy view and the group price are hidden and the start button is
                // restyled, leaving it as the invite entry.
                startGroupBuyView.setBackgroundResource(DrawableRes.bg_green_selector);
                // The tip shows the number of remaining slots; for example, 2 remaining formats 2
                // into the invite text. With 0 remaining, the text without a count is used.
                if (groupBuy.getRemainCount() > 0) {
                    groupBuyPriceTipView.setText(getString(StringRes.course_group_invite_button,
                            groupBuy.getRemainCount()));
                } else {
                    groupBuyPriceTipView.setText(getString(StringRes.course_group_invite_button2));
                }
                EventTracker.onEvent(this, "Flow_Mini_Class", "待成团页面进入");
            } else {
                if (groupBuyId > 0) {
                    loadInvitation();
                } else {
                    refreshBuyButtons();
                }
            }
        }
    }

    /**
     * Fetches the invited group buy and accepts it only if a priced lesson has a group price equal
     * to the invitation price and the same lesson count. The first such lesson is selected. A
     * failure, a null result or no match clears groupBuyId and falls back to the plain buy
     * buttons.
     */
    private void loadInvitation() {
        LoadingDialogUtil.show(this);
        CourseLevelRequest.getGroupBuyInfo(groupBuyId,
                new CourseLevelRequest.GroupBuyInfoListener() {
                    @Override
                    public void onFailed(String fault) {
                        // The loading dialog is dismissed on each path before the UI changes.
                        LoadingDialogUtil.dismiss(OfficialClassDetailActivity.this);
                        groupBuyId = 0;
                        refreshBuyButtons();
                        ToastUtil.showText(fault);
                    }

                    @Override
                    public void onSuccess(GroupBuyInfo info) {
                        LoadingDialogUtil.dismiss(OfficialClassDetailActivity.this);

                        if (info == null) {
                            groupBuyId = 0;
                            refreshBuyButtons();
                            EventTracker.onEvent(OfficialClassDetailActivity.this,"Flow_Mini_Class", "无效邀请下的页面进入");
                            return;
                        }
                        for (CourseLesson courseLesson : course.getLessons()) {
                            if (courseLesson.getOriginalPrice() > 0) {
                                if (courseLesson.getGroupPrice() == info.getPrice()) {
                                    if (courseLesson.getLessonCount() == info.getLessonCount()) {
                                        // The invitation is stored as groupBuy while groupBuyId
                                        // stays nonzero. This makes the start button join this
                                        // group instead of opening the share screen.
                                        groupBuy = info;
                                        buyManager.selectLesson(courseLesson);
                                        groupBuyView.setVisibility(View.VISIBLE);
                                        scheduleView.setVisibility(View.GONE);
                                        buyStatusView.setVisibility(View.GONE);
                                        // Prices come from the invitation, not from the lesson, so
                                        // the panel shows what the invited group costs.
                                        String price = getString(StringRes.money_unit,
                                                TimeFormatter.formatMoney(groupBuy.getOriginalPrice()));
                                        directPriceView.setText(SpanStyler.sizeSpan(0, 1, price,
                                                AndroidVersion.dpToPx(12.0F, OfficialClassDetailActivity.this)));
                                        String groupBuyPrice = getString(StringRes.money_unit,
                                                TimeFormatter.formatMoney(groupBuy.getPrice()));
                                        groupBuyPriceView.setText(SpanStyler.sizeSpan(0, 1, groupBuyPrice,
                                                AndroidVersion.dpToPx(12.0F, OfficialClassDetailActivity.this)));
                                        // For example, 3 slots remaining shows the people-count
                                        // text, 1 remaining puts 1 into course_group_buy_text, and
                                        // 0 remaining shows course_group_buy_text2.
                                        if (groupBuy.getRemainCount() > 1 && buyManager != null && buyManager.getSelectedLesson() != null) {
                                            groupBuyPriceTipView.setText(getString(StringRes.course_group_buy_text3, buyManager.getSelectedLesson().getGroupPeopleCount()));
                                        } else if (groupBuy.getRemainCount() > 0) {
                                            groupBuyPriceTipView.setText(getString(StringRes.course_group_buy_text,
                                                    groupBuy.getRemainCount()));
                                        } else {
                                            groupBuyPriceTipView.setText(getString(StringRes.course_group_buy_text2));
                                        }
                                        EventTracker.onEvent(OfficialClassDetailActivity.this,"Flow_Mini_Class", "有效邀请下的页面进入");
                                        return;
                                    }
                                }
                            }
                        }
                        EventTracker.onEvent(OfficialClassDetailActivity.this,"Flow_Mini_Class", "无效邀请下的页面进入");
                        groupBuyId = 0;
                        refreshBuyButtons();
                    }
                });

    }

    /**
     * Joins the group buy with the given id for the selected lesson; 0 is passed when there is
     * none. Inside the callback, the parameter groupBuyId and the local groupBuy shadow the
     * fields, so writes to the fields use this.
     */
    private void joinGroupBuy(long groupBuyId) {
        if (groupBuyId > 0) {
            EventTracker.onEvent(this, "Flow_Mini_Class", "有效邀请下的参团点击");
        }
        CourseLevelRequest.joinGroupBuy(this, groupBuyId, course.getId(),
                buyManager.getBuyCount(true),
                null, buyManager.getSelectedLesson(),
                course.getLessons().indexOf(buyManager.getSelectedLesson()),
                0, task -> {
                    HttpTask.Result result = task.result;
                    if (result.success) {
                        if (groupBuyId > 0) {
                            EventTracker.onEvent(this, "Flow_Mini_Class", "有效邀请下的参团成功");
                        }
                        // Clearing the invitation id makes later start-button clicks open sharing
                        // for the joined group.
                        this.groupBuyId = 0;
                        GroupBuyInfo groupBuy = new GroupBuyInfo();
                        groupBuy.parse(task.result.data.optJSONObject("ent").optJSONObject("info"));
                        this.groupBuy = groupBuy;
                        // A group with no remaining slots counts as purchased through
                        // groupBuyDone, so refreshBuyStatus below switches to the schedule view.
                        if (groupBuy.getRemainCount() == 0) {
                            groupBuyDone = true;
                        }

                        refreshBuyStatus();
                        // The share screen returns with code 1010, and onActivityResult then opens
                        // the schedule table.
                        CourseGroupBuyShareActivity.open(this, course,
                                this.groupBuy,
                                1010);
                    } else {
                        ToastUtil.showText(result.errorMsg());
                    }
                }, new CourseLevelRequest.RechargeListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onNeedRecharge(double shouldPay) {
                RechargeActivity.open(OfficialClassDetailActivity.this, shouldPay,
                        1009);
            }
        });
    }

    /**
     * Returns true when the buy info says the course was bought and its remain count is not zero,
     * or when a group buy has just filled. For example, bought with remainCount 0 and groupBuyDone
     * false gives false, so the buy panel shows again.
     */
    private boolean hasPurchased() {
        if ((course.getBuyInfo() != null && course.getBuyInfo().hasBought() && course.getBuyInfo().remainCount() != 0) || groupBuyDone) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the customer service entry only when the servicer list has items. onClick reads
     * itemAt(0), so the entry must stay hidden while the list is empty.
     */
    private void updateServicerEntry() {
        if (ServicerList.instance().itemCount() > 0) {
            servicerView.setVisibility(View.VISIBLE);
            servicerView.setBackgroundResource(DrawableRes.rendavel_service);
        } else {
            servicerView.setVisibility(View.GONE);
        }
    }

    /**
     * The extra keys here must match those read in initData. The channel travels as its int value
     * and is converted back with CourseChannel.fromValue.
     */
    public static void start(Context context, CourseModel courseModel, CourseLaunchParams courseLaunchParams) {
        Intent intent = new Intent(context, OfficialClassDetailActivity.class);
        intent.putExtra("Course", courseModel);
        intent.putExtra("channel", courseLaunchParams.channel.value());
        intent.putExtra("group_buy_id", courseLaunchParams.groupBuyId);
        intent.putExtra("refer", courseLaunchParams.refer);
        context.startActivity(intent);
    }

    /**
     * Merges the detail response into the given course and returns it; it also sets the groupBuy
     * field. It expects ent, ext and ext.users to be present. The first user becomes the course
     * owner, and every user is added to the shared member cache.
     */
    private CourseModel fillCourse(CourseModel course, JSONObject jsonObject) {
        JSONObject ent = jsonObject.optJSONObject("ent");
        JSONObject ext = jsonObject.optJSONObject("ext");

        course.parse(ent.optJSONObject("info"));

        JSONArray jsonArray = ext.optJSONArray("users");
        MemberInfo info = new MemberInfo();
        info.parse(jsonArray.optJSONObject(0));
        course.setOwner(info);

        CourseCache cache = CourseCache.instance();
        CategoryParser category = new CategoryParser();
        category.parse(ent.optJSONObject("category"));
        // The category is parsed into the shared CourseCache, not onto the course.
        cache.addCategory(category);
        course.setBuyInfo(new CourseBuyInfo().parse(ent.optJSONObject("buyinfo")));

        // A new GroupBuyInfo is assigned to the field on each call, so groupBuy is non-null once
        // fillCourse returns.
        GroupBuyInfo groupBuy = new GroupBuyInfo();
        groupBuy.parse(ent.optJSONObject("groupbuyinfo"));

        this.groupBuy = groupBuy;
        course.parseScore(ent.optJSONObject("score"));
        // optInt yields 0 when the price is missing.
        course.setPrice(new CourseModel.Price(ent.optInt("price")));
        course.setCollected(ent.optBoolean("collect", false));
        course.setTeacherCount(ent.optInt("teachercount"));

        for (int i = 0; i < jsonArray.length(); i++) {
            MemberInfo buyer = new MemberInfo();
            buyer.parse(jsonArray.optJSONObject(i));
            AppInstances.getMemberCache().add(buyer);
        }

        return course;
    }

    /**
     * Shares the course together with the current group buy id, or 0 when there is none.
     */
    private void shareCourse() {
        CourseShareHelper.share(shareHelper,
                getString(StringRes.my_course_share_course), course,
                groupBuy == null ? 0 : groupBuy.getId());
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_official_class_detail;
    }

    /**
     * Caches view references. buyButton and buyerCountView come from BuyManager rather than from
     * findViewById, so buyManager must already exist.
     */
    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this);
        recommendList = (QueryListView) findViewById(IdRes.qvRecommendLessons);
        buyStatusView = findViewById(IdRes.vgBuyStatus);
        groupBuyView = findViewById(IdRes.vgGroupBuy);
        promptView = (TextView) findViewById(IdRes.tvPrompt);
        scheduleView = (TextView) findViewById(IdRes.tvSchedule);
        directPriceView = (TextView) findViewById(IdRes.tvDirectPrice);
        groupBuyPriceView = (TextView) findViewById(IdRes.tvGroupBuyPrice);
        groupBuyPriceTipView = (TextView) findViewById(IdRes.tvGroupBuyPriceTip);
        servicerView = findViewById(IdRes.imvServicer);
        directBuyView = findViewById(IdRes.vgDirectBuy);
        startGroupBuyView = findViewById(IdRes.vgStartGroupBuy);
        buyButton = buyManager.getBuyAgainButton();
        buyerCountView = buyManager.getBuyerCountText();
    }

    /**
     * Reads the launch extras and returns false only when the Course extra is missing.
     * Non-servicers register for servicer list updates here and unregister in onDestroy.
     */
    @Override
    protected boolean initData() {
        channel = CourseChannel.fromValue(getIntent().getIntExtra("channel", CourseChannel.kUnKnown.value()));
        course = (CourseModel) getIntent().getSerializableExtra("Course");
        refer = getIntent().getLongExtra("refer", 0);
        groupBuyId = getIntent().getLongExtra("group_buy_id", 0);

        if (course == null) {
            return false;
        }
        buyManager = new BuyManager(this, course);
        if (!BaseApp.isServicer()) {
            ServicerList.instance().registerOnListUpdateListener(this);
        }
        return true;
    }

    /**
     * Servicers get a share icon on the nav bar and others a more-menu icon;
     * onNavBarRightViewClick branches the same way. The BuyManager header is added above the
     * recommended-course list.
     */
    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            if (BaseApp.isServicer()) {
                getMNavBar().setRightImageResource(MipmapRes.img_navbar_share);
            } else {
                getMNavBar().setRightImageResource(MipmapRes.more);
            }
        }
        promptView.setVisibility(View.GONE);
        recommendList.setup();
        ListView listView = (ListView) recommendList.getRefreshableView();

        listView.addHeaderView(buyManager.getHeaderView());
        CourseRecord record = new CourseRecord("");

        recommendList.setLoaderAdapter(record, new ServicerCourseAdapter(this, record, CourseChannel.kRelativeRecommend));

        // Hidden at start; updateBuyerCount is the only code that can show it again.
        buyButton.setVisibility(View.GONE);

        updateServicerEntry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1010 and 1007 are handled whatever the result code is. Requests 1008 and 1009
        // retry only when recharge returned RESULT_OK, which is -1.
        super.onActivityResult(requestCode, resultCode, data);
        // 1010: group buy shared, 1007: schedule after purchase, 1008/1009: recharge before buy/join
        if (requestCode == 1010) {
            OfficialClassScheduleTableActivity.start(this,
                    course, 1007);
        } else if (requestCode == 1007) {
            // After the schedule table closes, users with an empty English name are offered the
            // page to set one.
            if (TextUtils.isEmpty(AppInstances.getAccount().getEnglishName())) {
                AlertDialogUtil.showConfirm(getString(StringRes.class_course_buy_course_english_name_tip), this,
                    confirmed -> {
                        if (confirmed) {
                            UrlOpener.open(OfficialClassDetailActivity.this, "/account/modify/englishname", new JsonResult());
                        }
                    });
            }
        } else if (-1 == resultCode) {
            if (requestCode == 1008) {
                buyLesson(buyAgain, false);
            } else if (requestCode == 1009) {
                joinGroupBuy(groupBuy == null ? 0 : groupBuy.getId());
            }
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        if (v.getId() == IdRes.vgBuyStatus
                || IdRes.vgDirectBuy == v.getId()) {
            buyLesson(false, IdRes.vgDirectBuy == v.getId());
        } else if (IdRes.imvServicer == v.getId()) {
            // With a share message, the chat with the first servicer opens with the course
            // attached; otherwise a plain chat opens.
            ChatMessage msg = course.getShareMessage();
            if (msg != null) {
                ShareContent shareContent = new ShareContent(EventType.kShareOfficialCourse,
                        msg.getContent().toString());
                ChatActivity.openWithShare(this,
                        AppInstances.getChatManager().getChat(ServicerList.instance().itemAt(0)),
                        shareContent, true);
            } else {
                ChatActivity.open(this,
                        ServicerList.instance().itemAt(0));
            }
        }  else if (IdRes.btnBuyAgain == v.getId()) {
            buyLesson(true, false);
        } else if (IdRes.tvSchedule == v.getId()) {
            EventTracker.onEvent(this,"Flow_Mini_Class", "预约按钮点击");
            OfficialClassScheduleTableActivity.start(this, course, 0);
        } else if (IdRes.vgStartGroupBuy == v.getId()) {

            // Chooses between sharing and joining. For example, a groupBuy id of 42 with
            // groupBuyId 0 opens the share screen. An accepted invitation keeps groupBuyId
            // nonzero, so the click joins that group instead.
            long groupBuyId = 0;
            if (groupBuy != null) {
                groupBuyId = groupBuy.getId();
            }

            if (groupBuyId != 0 && groupBuy != null && this.groupBuyId == 0) {
                CourseGroupBuyShareActivity.open(this,
                        course, groupBuy, 0);
                EventTracker.onEvent(this,"Flow_Mini_Class", "邀请他人按钮点击");
            } else {
                joinGroupBuy(groupBuy == null ? 0 : groupBuy.getId());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns early when no course was received. Otherwise it loads the detail, fills the
        // course, hands it to BuyManager, and only then refreshes the status and the buyer count,
        // because both read the filled data.
        super.onCreate(savedInstanceState);
        if (course == null) {
            return;
        }

        LoadingDialogUtil.showProgress(this, true);

        CourseApi.getCourseDetail(this, 0, channel, course.getId(),
                0, task -> {
                    LoadingDialogUtil.dismiss(this);
                    HttpTask.Result result = task.result;
                    if (result.success) {
                        buyManager.setCourse(fillCourse(course, result.data), true);
                        refreshBuyStatus();
                        updateBuyerCount();
                    } else {
                        // Error code 2 is shown inline in the prompt view and the nav bar action
                        // icon is removed; other errors only show a toast.
                        if (result.errorCode == 2) {
                            if (getMNavBar() != null) {
                                getMNavBar().setRightImageResource(0);
                            }
                            promptView.setVisibility(View.VISIBLE);
                            promptView.setText(task.result.errorMsg());
                        } else {
                            ToastUtil.showError(result.errorMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!BaseApp.isServicer()) {
            ServicerList.instance().unregisterOnListUpdateListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same action as the nav bar button, and the event still
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onNavBarRightViewClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Servicers share directly. Others get an action sheet whose items are matched by label
        // text, so the share and collect labels must differ.
        EventTracker.onEvent(this, "Flow_Mini_Class", "右上角按钮点击");
        if (BaseApp.isServicer()) {
            shareCourse();
        } else {
            final String shareText = getString(StringRes.my_course_share_course);
            String collectText;
            if (course.isCollected()) {
                collectText = getString(StringRes.cancel_collect);
            } else {
                collectText = getString(StringRes.course_collect);
            }
            ArrayList<String> items = new ArrayList<>();
            items.add(shareText);
            items.add(collectText);
            final String finalCollectText = collectText;
            XCActionSheet.show(this, items, item -> {
                if (item.equals(shareText)) {
                    EventTracker.onEvent(this, "Flow_Mini_Class", "分享按钮点击");
                    shareCourse();

                } else if (item.equals(finalCollectText)) {
                    // Toggles the collected state. The local flag changes only after the request
                    // succeeds, and the same success toast is used in both directions.
                    final boolean collect = !course.isCollected();
                    if (collect) {
                        EventTracker.onEvent(this, "Flow_Mini_Class", "点击收藏");
                    }
                    CourseApi.setCollect(this,
                            course.getId(), collect, refer, channel,
                            task -> {
                                HttpTask.Result result = task.result;
                                if (result.success) {
                                    course.setCollected(collect);
                                    ToastUtil.showRes(StringRes.course_collect_success);
                                } else {
                                    ToastUtil.showText(result.errorMsg());
                                }
                            });
                }
            }).setSupportImmersion(ImmersionUtil.Companion.isSupportImmersion());
        }
    }

    @Override
    protected void registerListeners() {
        servicerView.setOnClickListener(this);
        buyStatusView.setOnClickListener(this);
        scheduleView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        directBuyView.setOnClickListener(this);
        startGroupBuyView.setOnClickListener(this);
        // Selecting a lesson redraws the buy buttons only while nothing is purchased and no group
        // buy is active, so it never overwrites the schedule or the invite state.
        buyManager.setOnLessonSelectListener(lesson -> {
            if (!hasPurchased() && (groupBuy == null || groupBuy.getId() == 0)) {
                refreshBuyButtons();
            }
        });
    }

    @Override
    public void onListUpdate() {
        // Changes to the servicer list re-evaluate whether the service entry is shown.
        updateServicerEntry();
    }
}
