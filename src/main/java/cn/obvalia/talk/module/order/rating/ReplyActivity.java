/*
 * Lets the user type a reply to an order and send it with the nav bar's right button. initData
 * reads the order id from the intent and rejects 0, which is also the value when the extra is
 * absent. Sending goes through ReplyApi.reply, and a back press with unsent text asks for
 * confirmation first.
 */
package cn.obvalia.talk.module.order.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.order.ShareStarEvent;
import cn.obvalia.talk.module.order.api.ReplyApi;

import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import core.module.talk.R;

import j.a.a.c;

public class ReplyActivity extends BaseActivity {

    private EditText inputEdit;
    private long orderId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reply_order;
    }

    @Override
    protected void getViews() {
        inputEdit = findViewById(R.id.etReply);
    }

    @Override
    protected boolean initData() {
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
    public void onBackPressed() {
        // A dialog that is showing is dismissed first, so leaving the page takes another back
        // press.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        } else {
            // Empty input leaves at once; otherwise a dialog asks, and only OK finishes, dropping
            // the text.
            if (TextUtils.isEmpty(inputEdit.getText())) {
                super.onBackPressed();
            } else {
                AlertDialogUtil.show(getString(R.string.prompt), getString(R.string.recording_save_prompt),
                        ReplyActivity.this, new AlertDialogUtil.OnAlertDlgClickedListener() {
                            @Override
                            public void onAlertDlgClicked(boolean ok) {
                                if (ok) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Empty replies are not sent.
        if (TextUtils.isEmpty(inputEdit.getText())) {
            ToastUtil.show(R.string.hint_input_something);
        } else {
            ReplyApi.reply(orderId, inputEdit.getText().toString(), new ReplyApi.ReplyCallback() {
                @Override
                public void onError(String error) {
                    ToastUtil.showMessage(error);
                }

                @Override
                public void onSuccess() {
                    // On success, passes an EventMessage carrying ShareStarEvent.kCommit to
                    // c.b().i, then closes the page.
                    c.b().i(new EventMessage(ShareStarEvent.kCommit));
                    finish();
                }
            });
        }
    }

    /**
     * Stores the id under the same key initData reads.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }
}
