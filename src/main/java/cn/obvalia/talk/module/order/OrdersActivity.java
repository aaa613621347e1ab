/*
 * Lists lesson records for one owner, or the app-wide order list when no owner is passed, and
 * plays a row's recording in an inline voice controller. The activity builds its query in
 * initData, then initViews binds that query to an OrdersAdapter inside a QueryListView and
 * triggers the first load. A static URL remembers the last recording played from this page, so a
 * new instance can show the controller again while that same recording is still playing. Bus
 * events keep the list current: a delete event removes one order, and a commit or publish-success
 * event reloads the list.
 */
package cn.obvalia.talk.module.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.order.model.entity.Order;
import cn.obvalia.talk.module.order.model.entity.OrderList;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.controller.VoicePlayViewController;

import com.obvalia.utils.EventMessage;
import core.app.talk.ColorRes2;
import core.app.talk.DimenRes;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.StringRes;
import core.base.ResourceUtils;
import core.base.adapter.BaseListAdapter;

import kit.social.base.publish.event.PublishEventType;

/**
 * 上课记录(课程记录页面)
 */
public class OrdersActivity extends BaseActivity {
    private QueryListView ordersListView;
    private OrderList ordersQuery;
    private VoicePlayViewController recordPlayController;
    /**
     * Static, so it outlives the activity; initViews compares it with VoicePlayer's current URL to
     * decide whether to re-show the controller. It starts empty and is set only by the adapter's
     * play callback.
     */
    private static String playingRecordUrl = "";

    /**
     * The uid is stored under "owner_id", the key initData reads with a default of -1.
     */
    public static void launch(Context context, long uid) {
        Intent intent = new Intent(context, OrdersActivity.class);
        intent.putExtra("owner_id", uid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_orders;
    }

    @Override
    protected void getViews() {
        ordersListView = (QueryListView) findViewById(IdRes.qvOrders);
        recordPlayController = (VoicePlayViewController) this.findViewById(IdRes.vpcRecordPlayController);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected boolean initData() {
        // -1 means no owner was supplied, and the shared AppInstances list is used; launch(ctx,
        // 42) instead builds new OrderList(0, 42).
        long ownerId = getIntent().getLongExtra("owner_id", -1);
        if (ownerId == -1) {
            ordersQuery = AppInstances.getOrderList();
        } else {
            ordersQuery = new OrderList(0, ownerId);
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The adapter calls this lambda with a row's mp3 URL; the controller is revealed, loaded,
        // and the URL is kept for the reopen check below.
        BaseListAdapter<Order> adapter = new OrdersAdapter(this, ordersQuery,
                mp3Url -> {
                    recordPlayController.setVisibility(View.VISIBLE);
                    recordPlayController.setData(mp3Url);
                    playingRecordUrl = mp3Url;
                });
        adapter.setEventParams("order_list", "");
        // The list and the adapter share the same query object, so removeOrder in
        // onEventMainThread acts on the data this view shows.
        ordersListView.init(ordersQuery, adapter);
        ordersListView.refresh();

        // The emptiness check comes first so equals is never called on a null or empty playing
        // URL.
        if (!TextUtils.isEmpty(VoicePlayer.getInstance().getPlayingUrl())) {
            if (VoicePlayer.getInstance().getPlayingUrl().equals(playingRecordUrl)) {
                recordPlayController.setVisibility(View.VISIBLE);
                recordPlayController.setData(playingRecordUrl);
            }
        }

        // A user who is neither servicer nor customer keeps the list view's default empty tip.
        if (BaseApp.isServicer()) {
            ordersListView.setEmptyTip(getString(StringRes.order_lesson_record_no_wait),
                    getResources().getColor(ColorRes2.text_color_92));
        } else  if (BaseApp.isCustomer()) {
            ordersListView.setEmptyTip(getString(StringRes.course_tab_my_recording_no_record_tip),
                getResources().getColor(ColorRes2.text_color_92));
        }

        if (BaseApp.isJuniorApp()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    recordPlayController.getLayoutParams();
            // A null LayoutParams skips the junior-app margins; a non-null one is cast to
            // FrameLayout.LayoutParams and changed in place.
            if (null != layoutParams) {
                layoutParams.leftMargin = (int) ResourceUtils.getDimension(this, DimenRes.space_20);
                layoutParams.rightMargin = (int) ResourceUtils.getDimension(this, DimenRes.space_20);
                layoutParams.bottomMargin = (int) ResourceUtils.getDimension(this, DimenRes.space_15);
            }
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        // A delete event carries the removed Order as its data; null data is ignored. No refresh
        // is requested here.
        if (ShareStarEvent.kDelete == eventMessage.getEventType()) {
            Order order = (Order) eventMessage.getData();
            if (order != null) {
                ordersQuery.removeOrder(order);
            }
        } else if (ShareStarEvent.kCommit == eventMessage.getEventType()
                || PublishEventType.kEventPublishSuccess == eventMessage.getEventType()) {
            ordersListView.refresh();
        }
    }
}
