/*
 * Lists external orders. The model serves as both the loader and the adapter's data, and refresh
 * starts the first load. Cancel and complete events reload the whole list.
 */
package cn.obvalia.talk.ui.my.order;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.EventMessage;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.external.ExternalOrderModel;
import cn.obvalia.talk.ui.base.BaseActivity;

public class ExternalOrdersActivity extends BaseActivity {

    private QueryListView ordersList;
    private ExternalOrderModel orderModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExternalOrdersActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_external_orders;
    }

    @Override
    protected boolean initData() {
        orderModel = new ExternalOrderModel();
        return true;
    }

    @Override
    protected void getViews() {
        ordersList = (QueryListView) findViewById(R.id.qvOrders);
    }

    @Override
    protected void initViews() {
        ExternalOrdersAdapter adapter = new ExternalOrdersAdapter(this, orderModel);
        ordersList.setLoaderAdapter(orderModel, adapter);
        ordersList.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onEventMainThread(EventMessage message) {
        super.onEventMainThread(message);
        // Either event reloads from the start, so a cancelled or completed order shows its new
        // state.
        if (message.getEventType() == OrderEvents.kCancelOrder ||
                message.getEventType() == OrderEvents.kCompleteOrder) {
            ordersList.refresh();
        }
    }
}
