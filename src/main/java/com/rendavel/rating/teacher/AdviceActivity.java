/*
 * Screen where a teacher writes a remark about the student of an order. The order arrives as an
 * intent extra. initData reads it and resolves the chat with its student, and initViews fills in
 * payment, discount, any existing remark, the stars for class courses, the follow checkbox, the
 * rule link and the student row. Submitting sends the remark and star change through
 * OrderOperation, then follows the student if the box is checked. On success a commit event is
 * posted and the page closes. On failure the text is sent as a chat message instead. The follow
 * listener, registered in onCreate and removed in onDestroy, keeps the checkbox in step with
 * FollowManager.
 */
package com.rendavel.rating.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import cn.cydevex.util.GeneralTimeUtil;
import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityAdviceBinding;
import com.rendavel.rating.model.Order;
import com.rendavel.rating.teacher.operation.OrderOperation;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 给学生点评页面
 */
public class AdviceActivity extends BaseBindingActivity<RendaVelViewModel, ActivityAdviceBinding> implements View.OnClickListener, FollowManager.OnFollowChangedListener {
    /**
     * Set from the "order" extra in initData, which returns false when it is missing. The view and
     * click code read it without null checks.
     */
    private Order order;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the page from a non-activity context. recommendType
     * is used only as the analytics label.
     */
    public static void start(Context context, Order order, String recommendType) {
        Intent intent = new Intent(context, AdviceActivity.class);
        intent.putExtra("order", order);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        UMAnalyticsHelper.onEvent(context, "rating_teacher", recommendType);
    }

    /**
     * Null when the order has no student. Only the remark-failure fallback uses it.
     */
    private Chat chat;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advice;
    }

    @Override
    protected boolean initData() {
        order = (Order) getIntent().getSerializableExtra("order");
        if (order == null) {
            return false;
        }

        // The chat is resolved up front because onRemarkFailed falls back to sending the remark as
        // a chat message. An order without a student has no chat.
        if (order.userInfo() != null) {
            ChatInfo chatInfo = ChatManager.instance().getChatInfoWithMember(order.userInfo());
            chat = ChatManager.instance().getChatWithChatInfo(chatInfo);
        }
        return true;
    }

    @Override
    protected void getViews() {
        // This is needed so the clickable span that initViews appends to textRule receives taps.
        mBindingView.textRule.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initViews() {
        // A payment of 12.5 shows as ￥12.50, with the decimal separator taken from the device
        // locale.
        mBindingView.textPayment.setText(String.format(Locale.getDefault(),
                "￥%.2f", order.payment()));
        if (!TextUtils.isEmpty(order.discount())) {
            mBindingView.textDiscount.setVisibility(View.VISIBLE);
            mBindingView.textDiscount.setText(order.discount());
        } else {
            mBindingView.textDiscount.setVisibility(View.GONE);
        }
        // A remark already on the order is shown with the field disabled.
        if (!TextUtils.isEmpty(order.getRemark())) {
            mBindingView.editRemark.setText(order.getRemark());
            mBindingView.editRemark.setEnabled(false);
        }

        if (isClassCourse()) {
            mBindingView.textStarTitle.setVisibility(View.VISIBLE);
            mBindingView.ratingStar.setVisibility(View.VISIBLE);
            // The least count is raised to the order's start count only when that is higher, and
            // the stars then start at that count.
            if (order.getStartCount() > mBindingView.ratingStar.getLeastCount()) {
                mBindingView.ratingStar.setLeastCount(order.getStartCount());
            }

            mBindingView.ratingStar.setInitStar(order.getStartCount());
        }

        // Already followed, or no student on the order: the checkbox is hidden and unchecked, so
        // submit never follows.
        // Otherwise it is shown pre-checked, so submitting follows by default. onFollowChanged
        // keeps this in sync.
        if (order.userInfo() == null || FollowManager.getInstance().isFollowed(order.userInfo().id())) {
            mBindingView.checkFollow.setChecked(false);
            mBindingView.checkFollow.setVisibility(View.GONE);
        } else {
            mBindingView.checkFollow.setChecked(true);
            mBindingView.checkFollow.setVisibility(View.VISIBLE);
        }

        String rule = this.getString(R.string.advice_tip);
        String ruleDesc = this.getString(R.string.score_rule);
        final int ruleDescStart = 0;

        mBindingView.textRule.setText(rule);
        mBindingView.textRule.append(" | ");
        // The span covers the whole of ruleDesc, from 0 to its length. Taps call openScoreRule.
        mBindingView.textRule.append(SpanUtils.setClickableColorSpan(ruleDescStart, ruleDescStart + ruleDesc.length(),
                ruleDesc, this.getResources().getColor(R.color.text_link), false, this::openScoreRule));

        // 设置用户信息
        if (null == order.userInfo()) {
            mBindingView.layoutUser.setVisibility(View.GONE);
            mBindingView.dividerUser.setVisibility(View.GONE);
        } else {
            mBindingView.layoutUser.setVisibility(View.VISIBLE);
            mBindingView.dividerUser.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(order.userInfo().avatarUrl(), mBindingView.imgAvatar, R.drawable.default_avatar);
            mBindingView.textName.setText(order.userInfo().displayName());
            mBindingView.textStartTime.setText(GeneralTimeUtil.formatTime(order.startTime()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FollowManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance().removeListener(this);
    }

    private boolean isClassCourse() {
        return order.getCourseType() == CourseType.kSingleClass ||
                order.getCourseType() == CourseType.kOfficialClass;
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnSubmit.setOnClickListener(this);
        mBindingView.layoutUser.setOnClickListener(this::openTeacherProfile);
        mBindingView.textRoyalty.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_submit == v.getId()) {
            // 提交评论
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "点击提交");
            int point = 0;
            if (isClassCourse()) {
                // point is the change from the order's start count. For example, 4 current stars
                // over a start count of 3 sends 1. Other course types send 0.
                point = (int)(mBindingView.ratingStar.getCurrentCount() - order.getStartCount());
            }
            submitRemark(mBindingView.editRemark.getText().toString(), point);
            // This runs right after submitRemark, without waiting for the request. It also runs
            // when submitRemark returned early because the text was empty or too short.
            followTeacherIfChecked();
        } else if (R.id.text_royalty == v.getId()) {
            ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", RendaVelAppUrlSuffix.kKnowAboutRoyalty.value())
                    .navigation();
        }
    }

    private void openScoreRule(View view) {
        UMAnalyticsHelper.onEvent(this, "rating_teacher", "点击评分标准");
        ARouter.getInstance()
                .build("/webview/web/webview")
                .withString("url", RendaVelAppUrlSuffix.kStudentScoreRule.value())
                .navigation();
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // When SDAlertDlg reports that it handled the press, nothing else happens.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }

        // Only a non-empty remark field asks for confirmation. Returning true keeps the page open,
        // and onExitDialogResult finishes it only on confirm.
        if (!TextUtils.isEmpty(mBindingView.editRemark.getText())) {
            SDAlertDlg.showDlg(getString(R.string.advice_exit_confirm), this,
                    this::onExitDialogResult);

            return true;
        }

        return false;
    }

    private void onExitDialogResult(boolean confirm) {
        if (confirm) {
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "退出二次确认");
            finish();
        } else {
            UMAnalyticsHelper.onEvent(this, "rating_teacher", "退出二次取消");
        }
    }

    private void openTeacherProfile(View view) {
        ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (profileService != null) {
            profileService.openProfile(this, order.userInfo());
        }
    }

    private void submitRemark(String remark, final int point) {
        // The length comes from FormatUtils.getTextLength rather than String.length. A result of 0
        // returns without any message.
        int count = FormatUtils.getTextLength(remark);
        if (count == 0) {
            return;
        }

        // Only single-class orders need 20 units. With 15, the tip reports 5 more.
        if (count < 20 && order.getCourseType() == CourseType.kSingleClass) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.advice_min_length_tip, 20 - count));
            return;
        }

        OrderOperation.remark(this, order.id(), remark, point, order.getRoomId(),
                order.userInfo() == null ? 0 : order.userInfo().id(), new OrderOperation.OnRemark() {
            @Override
            public void onRemarkFailed(String error) {
                // If the remark request fails, the text is sent as a chat message instead. If there
                // is no chat or that send also fails, the page stays open with the text intact and
                // shows the error.
                if (chat == null || !chat.sendText(remark, 1)) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
                    return;
                }

                // These parameters open the student's chat in a new task with its history shown.
                Param param = new Param();
                param.put("chat_info",
                        ChatManager.instance().getChatInfoWithMember(order.userInfo()));
                param.put("flags",
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                param.put("show_history",
                        true);

                RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
                finish();
            }

            @Override
            public void onRemarkSucceeded() {
                UMAnalyticsHelper.onEvent(AdviceActivity.this, "rating_teacher", "成功点评学生");
                // Subscribers on the default EventBus learn of the submitted remark through
                // kCommit.
                EventBus.getDefault().post(new Event(OrderEventType.kCommit));
                finish();
            }
        });
    }

    /**
     * initViews and onFollowChanged check the box only when the order has a student and hide it
     * otherwise, which is why userInfo is read here without a null check.
     */
    private void followTeacherIfChecked() {
        if (!mBindingView.checkFollow.isChecked()) {
            return;
        }
        // The state is checked again so that toggleFollow is called only for a student who is not
        // yet followed.
        if (FollowManager.getInstance().isFollowed(order.userInfo().id())) {
            return;
        }
        FollowManager.getInstance().toggleFollow(this, order.userInfo().id(), null);
    }

    @Override
    public void onFollowChanged(long uid, boolean followed) {
        // Only changes for this order's student matter. The state is read from FollowManager
        // rather than from the followed argument, and the same hide or check rule as in initViews
        // is applied.
        if (order != null && order.userInfo() != null && uid == order.userInfo().id()) {
            if (FollowManager.getInstance().isFollowed(order.userInfo().id())) {
                mBindingView.checkFollow.setChecked(false);
                mBindingView.checkFollow.setVisibility(View.GONE);
            } else {
                mBindingView.checkFollow.setChecked(true);
                mBindingView.checkFollow.setVisibility(View.VISIBLE);
            }
        }
    }
}
