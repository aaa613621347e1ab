/*
 * Lists lesson orders from the OrderManager held by AppContext, with a voice player for recordings
 * and an optional banner header. A voice click in the adapter shows the player and stores the path
 * in a static field. A later instance uses it to restore the player if VoicePlayer is still on the
 * same URL. This activity listens to the manager's loads and adds or removes the banner after each
 * one. Delete events drop an order locally, while commit and publish events reload the list.
 * Tapping the banner asks for a recommended book and tries its scheme URI before opening the book
 * pages.
 */
package cn.obvalia.talk.ui.my.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.loader.DataLoader;
import cn.cydevex.route.scheme.SchemeHandler;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.lesson.LessonOrder;
import cn.obvalia.talk.model.orders.OrderManager;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.my.order.kt.OnVoicePathListener;
import cn.obvalia.talk.ui.utils.api.RatingApi;
import cn.obvalia.talk.ui.widget.voice.VoicePlayViewController;
import cn.obvalia.talk.ui.widget.voice.VoicePlayer;

import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.model.ProductEvent;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;

//订单列表
public class OrdersActivity extends BaseActivity implements DataLoader.OnDataLoadListener {

    /**
     * This is static, so it outlives the activity and lets a new instance reopen the player. The
     * empty starting value never matches, because the restore check rejects an empty current URL.
     */
    private static String lastVoicePath = "";

    private OrderManager orderService;
    private QueryListView ordersList;

    private VoicePlayViewController voicePlayView;

    private TextView headerTextView;
    private OrdersAdapter orderAdapter;
    private LinearLayout headerLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrdersActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_orders;
    }

    @Override
    protected boolean initData() {
        orderService = AppContext.getOrderManager();
        return true;
    }

    @Override
    protected void getViews() {
        ordersList = (QueryListView) findViewById(R.id.qvOrders);
        voicePlayView = (VoicePlayViewController) findViewById(R.id.vpcRecordPlayController);
    }

    /**
     * Removes the listener added in registerListeners, so the manager stops calling back into a
     * destroyed screen. The null check covers destruction before initData has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderService != null) {
            orderService.unregisterOnLoadListener(this);
        }
    }

    @Override
    protected void initViews() {
        initHeaderView();
        // A voice click in a row reveals the player, loads that recording and remembers the path
        // for later instances.
        orderAdapter = new OrdersAdapter(this, orderService, new OnVoicePathListener() {
            @Override
            public void onVoiceClick(String path) {
                voicePlayView.setVisibility(View.VISIBLE);
                voicePlayView.setData(path);
                lastVoicePath = path;
            }
        });

        orderAdapter.setAnalyticsEvent("order_list", "点击_待评分");
        ordersList.setLoaderAdapter(orderService, orderAdapter);
        ordersList.refresh();

        // The player is restored only when VoicePlayer has a current URL equal to the remembered
        // path, meaning that recording is still the one loaded.
        if (!TextUtils.isEmpty(VoicePlayer.getInstance().getCurrentUrl()) && VoicePlayer.getInstance().getCurrentUrl().equals(lastVoicePath)) {
            voicePlayView.setVisibility(View.VISIBLE);
            voicePlayView.setData(lastVoicePath);
        }

        String noDataString;
        // Teacher and student builds show different empty-list prompts.
        if (AppConfig.isTeacherApp()) {
            noDataString = getString(R.string.order_lesson_record_no_wait);
        } else {
            noDataString = getString(R.string.course_tab_my_recording_no_record_tip);
        }
        ordersList.setEmptyPrompt(noDataString, getResources().getColor(R.color.text_color_92));
    }

    @Override
    protected void registerListeners() {
        orderService.registerOnLoadListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);

        // A delete removes the order from the manager without reloading from the server. A null
        // payload is ignored.
        if (OrderEvent.kDelete == event.getEventType()) {
            LessonOrder order = (LessonOrder) event.getData();
            if (order != null) {
                orderService.removeOrder(order);
            }
        } else if (OrderEvent.kCommit == event.getEventType() || ProductEvent.kEventPublishSuccess == event.getEventType()) {
            ordersList.refresh();
        }
    }

    /**
     * Builds the banner header in code: a 35dp yellow row with the banner text on the left and a
     * "more" arrow on the right. It is not attached here; onLoadFinished adds it.
     */
    private void initHeaderView() {
        headerLayout = new LinearLayout(this);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocaleUtil.dpToPx(35, this)));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.main_yellow));

        headerTextView = new TextView(this);
        // With MATCH_PARENT and weight 1, the text takes the width left after the arrow view. Long
        // banners are cut with an end ellipsis on one line.
        LinearLayout.LayoutParams layoutParamst = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamst.weight = 1;
        layoutParamst.gravity = Gravity.CENTER_VERTICAL;
        layoutParamst.leftMargin = LocaleUtil.dpToPx(15, this);
        headerTextView.setLayoutParams(layoutParamst);
        headerTextView.setTextColor(getResources().getColor(R.color.white));
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        headerTextView.setSingleLine(true);
        headerTextView.setEllipsize(TextUtils.TruncateAt.END);
        headerLayout.addView(headerTextView);

        TextView moreTextView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = LocaleUtil.dpToPx(10, this);
        layoutParams.rightMargin = LocaleUtil.dpToPx(15, this);
        moreTextView.setLayoutParams(layoutParams);
        moreTextView.setTextColor(getResources().getColor(R.color.white));
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        moreTextView.setCompoundDrawablePadding(LocaleUtil.dpToPxRound(5, this));
        moreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_more_white, 0);
        headerLayout.addView(moreTextView);

        // The whole row is the tap target, not only the arrow.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingApi.requestRecommendBook(new RatingApi.OnPictureBookListener() {
                    @Override
                    public void onSuccess(PictureBook pictureBook, String schemeUri) {
                        // The scheme URI is tried first. Only when it is empty or not handled does
                        // it fall back to the book, and a null book or an id of 0 or less does
                        // nothing.
                        if (TextUtils.isEmpty(schemeUri) || !SchemeHandler.getInstance().handle(OrdersActivity.this, schemeUri)) {
                            if (pictureBook == null || pictureBook.getId() <= 0) {
                                return;
                            }
                            PictureBookPagesActivity.open(OrdersActivity.this, pictureBook.getId(), pictureBook.getTitle());
                        }
                    }

                    @Override
                    public void onFailure(String code) {
                        // On failure, the returned code string itself is shown as the toast.
                        ToastUtil.showToast(code);
                    }
                });
            }
        });
    }

    @Override
    public void onLoadFinished(boolean exists, boolean loadMore, String errMsg) {
        // The header is changed only when both load flags are true. Other load results leave it as
        // it is.
        if (exists && loadMore) {
            // Teacher builds and empty banner text both hide the header.
            if (TextUtils.isEmpty(orderService.getBannerText()) || AppConfig.isTeacherApp()) {
                ((ListView) ordersList.getRefreshableView()).removeHeaderView(headerLayout);
            } else {
                ((ListView) ordersList.getRefreshableView()).removeHeaderView(headerLayout);
                ((ListView) ordersList.getRefreshableView()).addHeaderView(headerLayout);
                // The header is removed before it is added, so repeated loads never stack it
                // twice. The text is then refreshed from the manager's banner.
                headerTextView.setText(orderService.getBannerText());
            }
        }
    }
}
