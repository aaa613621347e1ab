/*
 * Lets the user write a text reply to an order's rating and send it from the nav bar's right
 * button. The order id comes in as an intent extra, the reply goes through RatingApi.reply, and
 * success closes the screen. Backing out with text typed asks for confirmation before the text is
 * dropped.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import a.a.a.c_2;
import cn.cydevex.EventMessage;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.my.order.OrderEvent;
import cn.obvalia.talk.ui.utils.api.RatingApi;

public class ReplyActivity extends BaseActivity{

    private long orderId;

    private EditText replyInput;

    public static void launch(Context context, long orderId) {
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layout.activity_reply_order;
    }

    @Override
    protected boolean initData() {
        // 0 is the default for a missing extra, so initData returns false when no order id was
        // passed.
        orderId = getIntent().getLongExtra("order_id", 0);
        return 0 != orderId;
    }

    @Override
    protected void getViews() {
        replyInput = (EditText) findViewById(AppResources.Id.etReply);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onBackPressed() {
        // When SDAlertDlg.handleBackPressed returns false, an empty reply leaves at once.
        // Otherwise a prompt appears; only confirming closes the screen, and cancelling keeps the
        // typed text.
        if (!SDAlertDlg.handleBackPressed(this)) {
            if (TextUtils.isEmpty(replyInput.getText())) {
                super.onBackPressed();
            } else {
                SDAlertDlg.showDlg(getString(AppResources.StringRes.prompt),
                        getString(AppResources.StringRes.recording_save_prompt),
                        this, new SDAlertDlg.SDAlertDlgClickListener() {
                            @Override
                            public void onSDAlertDlgClick(boolean confirm) {
                                if (confirm) {
                                    ReplyActivity.this.finish();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The empty check does not trim, so a reply made only of spaces is sent as typed. On
        // failure the server message is toasted and the text stays for another try.
        if (TextUtils.isEmpty(replyInput.getText())) {
            ToastUtil.showMessage(AppResources.StringRes.hint_input_something);
        } else {
            RatingApi.reply(orderId, replyInput.getText().toString(), new RatingApi.Callback() {
                @Override
                public void onSuccess() {
                    c_2.a()
                            .d(new EventMessage(OrderEvent.kCommit));
                    ReplyActivity.this.finish();
                }

                @Override
                public void onFailure(String aMessage) {
                    ToastUtil.showMessage(aMessage);
                }
            });
        }
    }

}
