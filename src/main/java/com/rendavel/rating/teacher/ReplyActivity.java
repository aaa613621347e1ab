/*
 * Lets a teacher send a reply to an order. start passes the order id as the extra "order_id", and
 * initData reads it back and treats 0 as missing. Tapping the nav bar's right view sends b's text
 * through OrderOperation.reply: success posts a kCommit event and closes the page, failure shows
 * the message. Going back with text in b asks for confirmation first.
 */
package com.rendavel.rating.teacher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityReplyOrderBinding;
import com.rendavel.rating.teacher.operation.OrderOperation;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

/**
 * 回复学生页面
 */
public class ReplyActivity extends BaseBindingActivity<RendaVelViewModel, ActivityReplyOrderBinding> {

    private long orderId;

    public static void start(Context context, long orderId) {
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected boolean initData() {
        // 0 is the default for an absent extra, so an order id of 0 is rejected as well.
        orderId = getIntent().getLongExtra("order_id", 0);
        return orderId != 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected boolean onBackNavigationRequested() {
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }
        // With b empty, back is left unhandled; otherwise the titled dialog shows and only a
        // confirm finishes the page.
        if (TextUtils.isEmpty(mBindingView.b.getText())) {
            return false;
        }
        SDAlertDlg.showAlertWithTitle(
                getString(R.string.u),
                getString(R.string.L),
                this,
                this::onExitDialogResult);
        return true;
    }

    /**
     * 退出确认弹窗的回调
     *
     * @param isConfirm 是否确认
     */
    private void onExitDialogResult(boolean isConfirm) {
        if (isConfirm) {
            finish();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Empty text shows string j and sends nothing; any other text is sent as typed, untrimmed.
        if (TextUtils.isEmpty(mBindingView.b.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.j);
            return;
        }

        OrderOperation.reply(this, orderId, mBindingView.b.getText().toString(),
                new OrderOperation.OnReply() {
            @Override
            public void onReplySucceeded() {
                EventBus.getDefault().post(new Event(OrderEventType.kCommit));
                finish();
            }

            @Override
            public void onReplyFailed(String s) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(s);
            }
        });
    }
}
