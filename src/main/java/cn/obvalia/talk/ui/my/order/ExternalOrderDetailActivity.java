/*
 * Shows one external order passed in through the intent, and lets the user start a call, cancel it
 * after a confirmation, or mark it complete. initData stops setup when the order extra is missing.
 * Each action calls ExternalOrderApi with the order id and reports the outcome with a toast. A
 * successful cancel or complete sends a kCancelOrder or kCompleteOrder message, which
 * ExternalOrdersActivity refreshes its list on, and then closes this screen.
 */
package cn.obvalia.talk.ui.my.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.external.ExternalOrder;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.api.ExternalOrderApi;

public class ExternalOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ExternalOrder order;
    private TextView phoneText;
    private TextView createTimeText;
    private TextView timeLeftText;

    private Button startCallButton;
    private Button cancelButton;
    private Button completeButton;

    /**
     * The order travels as a Serializable extra and initData reads it back under the same key.
     */
    public static void start(Context context, ExternalOrder externalOrder) {
        Intent intent = new Intent(context, ExternalOrderDetailActivity.class);
        intent.putExtra("order", externalOrder);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_external_order_detail;
    }

    @Override
    protected boolean initData() {
        order = (ExternalOrder) getIntent().getSerializableExtra("order");
        // Returns false when the extra is absent, so the base class is told setup failed before
        // any view code touches the order.
        return order != null;
    }

    @Override
    protected void getViews() {
        phoneText = (TextView) findViewById(R.id.tvPhoneNumber);
        createTimeText = (TextView) findViewById(R.id.tvCreateTime);
        timeLeftText = (TextView) findViewById(R.id.tvTimeLeft);

        startCallButton = (Button) findViewById(R.id.btnStartCall);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        completeButton = (Button) findViewById(R.id.btnComplete);
    }

    @Override
    protected void initViews() {
        // Assumes the order always has a customer; a null customer would fail here.
        phoneText.setText(order.getCustomer().getPhoneNumber());
        // The create time is in seconds. Multiplying by 1000L makes it long milliseconds, so a
        // value like 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
        createTimeText.setText(TimeUtil.formatTime(order.getCreateTime() * 1000L));
        // Integer division floors to whole minutes: 150 seconds shows 2, and anything under 60
        // shows 0.
        timeLeftText.setText(getString(R.string.buy_course_remains, order.getRemainSeconds() / 60));
    }

    @Override
    protected void registerListeners() {
        startCallButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btnStartCall == id) {
            // Starting a call does not close the screen. It shows a waiting tip on success, or the
            // server message otherwise.
            ExternalOrderApi.startCall(order.getId(), new ExternalOrderApi.StartCallCallback() {
                @Override
                public void onResult(boolean result, String message) {
                    if (result) {
                        ToastUtil.showToast(R.string.external_order_waitting_for_the_student);
                    } else {
                        ToastUtil.showToast(message);
                    }
                }
            });
        } else if (R.id.btnCancel == id) {
            // Cancel only proceeds when the user confirms; dismissing the dialog does nothing.
            SDAlertDlg.showDlg(getString(R.string.external_confirm_to_cancel), this, new SDAlertDlg.SDAlertDlgClickListener() {
                @Override
                public void onClick(boolean confirmed) {
                    if (confirmed) {
                        // An empty string is sent as the cancel reason.
                        ExternalOrderApi.cancelOrder(order.getId(), "", new ExternalOrderApi.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showToast(R.string.external_order_cancel_success);
                                a.a.a.c_2.a().d(new EventMessage(OrderEvents.kCancelOrder));
                                finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                ToastUtil.showToast(message);
                            }
                        });
                    }
                }
            });
        } else if (R.id.btnComplete == id) {
            // Completion is sent at once, with no confirmation step unlike cancel.
            ExternalOrderApi.completeOrder(order.getId(), new ExternalOrderApi.ActionCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.showToast(R.string.external_order_complete_success);
                    a.a.a.c_2.a().d(new EventMessage(OrderEvents.kCompleteOrder));
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // The error code is ignored; only the message is shown and the screen stays
                    // open.
                    ToastUtil.showToast(message);
                }
            });

        }
    }
}
