/*
 * Lets the user pick a coupon for a pending payment. start packs price, coupon, course owner and
 * trade type into the intent, and initData rebuilds a PayOrder from them. initViews wires a coupon
 * list adapter and a header view, and both report picks back through onCouponSelected. A pick logs
 * a tracking event, wraps the coupon in a kEventSelectCoupon message (null means no coupon), hands
 * it on and closes the screen.
 */
package cn.obvalia.talk.ui.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.cydevex.EventMessage;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.coupon.Coupon;
import cn.obvalia.talk.model.course.CourseEvent;
import cn.obvalia.talk.model.pay.PayOrder;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class SelectCouponActivity extends BaseActivity implements CouponAdapter.OnCouponSelectListener {

    private QueryListView couponList;
    private CouponHeader couponAdapter;
    private PayOrder payInfo;
    private Coupon selectedCoupon;

    /**
     * The price goes in as a float in whole units, and initData turns it into hundredths.
     */
    public static void start(Context context, float price, PayOrder.PayOrderType type, Coupon coupon, long courseOwner) {
        Intent intent = new Intent(context, SelectCouponActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("coupon", coupon);
        intent.putExtra("course_owner", courseOwner);
        intent.putExtra("trade_type", type.getValue());
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_coupon;
    }

    @Override
    protected boolean initData() {
        // The int cast truncates toward zero, so 12.5 becomes 1250. Missing extras fall back to
        // the buy-course type, price 0 and owner 0.
        payInfo = new PayOrder(PayOrder.PayOrderType.fromValue(getIntent().getIntExtra("trade_type", PayOrder.PayOrderType.kBuyCourse.getValue())),
                (int) (getIntent().getFloatExtra("price", 0) * 100), getIntent().getLongExtra("course_owner", 0));
        selectedCoupon = (Coupon) getIntent().getSerializableExtra("coupon");
        // The header gets the coupon that was already chosen, which may be null if none was
        // passed.
        couponAdapter = new CouponHeader(this, selectedCoupon);
        return true;
    }

    @Override
    protected void getViews() {
        couponList = (QueryListView) findViewById(R.id.qvCoupon);
    }

    @Override
    protected void initViews() {
        CouponAdapter adapter = new CouponAdapter(this, payInfo, 0,
                (Coupon) getIntent().getSerializableExtra("coupon"));
        adapter.setSelectable(true);
        adapter.setOnCouponSelectListener(this);
        // Both the list adapter and the header report to this activity, so a pick from either path
        // ends in onCouponSelected.
        couponAdapter.setOnCouponSelectListener(this);
        ((ListView) couponList.getRefreshableView()).addHeaderView(couponAdapter.getView());
        couponList.setLoaderAdapter(payInfo, adapter);
        couponList.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onBackPressed() {
        EventTracker.onEvent(this, "SelectCouponPage", "返回按钮点击");
        super.onBackPressed();
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        // A null coupon means the user chose to use none. Re-picking the coupon that is already
        // selected (same id) logs nothing, but it still sends the event and closes the screen.
        if (coupon == null) {
            EventTracker.onEvent(this, "SelectCouponPage", "选择不使用优惠券");
        } else if (selectedCoupon == null || selectedCoupon.getId() != coupon.getId()) {
            EventTracker.onEvent(this, "SelectCouponPage", "其他优惠券切换点击");
        }
        // The event data is the chosen coupon, or null when no coupon is used.
        EventMessage event = new EventMessage(CourseEvent.kEventSelectCoupon);
        event.setData(coupon);
        a.a.a.c_2.a().d(event);
        finish();
    }
}
