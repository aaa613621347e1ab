/*
 * Shows the user's own price and trial price and opens the editing screen for whichever row is
 * tapped. initData fetches the shared PriceInfo and subscribes this activity to its change
 * notifications. onChanged redraws both texts from it, and onDestroy unsubscribes, so the labels
 * follow price edits made on the screens this one launches.
 */
package cn.obvalia.talk.ui.my.price;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.price.PriceInfo;
import cn.obvalia.talk.model.price.PriceObserver;
import cn.obvalia.talk.ui.base.BaseActivity;

/**
 * 修改价格入口
 */
public class ModifyPriceEntranceActivity extends BaseActivity implements
        View.OnClickListener, PriceObserver.Listener {

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPriceEntranceActivity.class);
        context.startActivity(intent);
    }

    private PriceInfo priceInfo;
    private TextView myPriceView;
    private TextView trailPriceView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_price_entrance;
    }

    @Override
    protected boolean initData() {
        // initData reports false when AppContext has no PriceInfo; initViews and onChanged read
        // priceInfo without a null check.
        priceInfo = AppContext.getPriceInfo();
        if (null != priceInfo) {
            priceInfo.addListener(this);
        }

        return priceInfo != null;
    }

    @Override
    protected void getViews() {
        myPriceView = (TextView) findViewById(R.id.tvMyPrice);
        trailPriceView = (TextView) findViewById(R.id.tvTrailPrice);
    }

    @Override
    protected void initViews() {
        // Both rows use the my_activity_my_price format, differing only in which price is passed,
        // and append the minute string.
        myPriceView.setText(
                getString(R.string.my_activity_my_price, priceInfo.getMyPrice()) +
                        getString(R.string.minute));
        trailPriceView.setText(
                getString(R.string.my_activity_my_price, priceInfo.getTrailPrice()) +
                        getString(R.string.minute));
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.vgMyPrice).setOnClickListener(this);
        findViewById(R.id.vgFirstPrice).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The trial-price row opens MyAuditionPriceActivity and the own-price row opens
        // MyPriceActivity; clicks from any other id are ignored.
        if (R.id.vgFirstPrice == id) {
            MyAuditionPriceActivity.start(this);
        } else if (R.id.vgMyPrice == id) {
            MyPriceActivity.start(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != priceInfo) {
            // Unsubscribing means later price changes no longer call onChanged on this destroyed
            // activity and its views.
            priceInfo.removeListener(this);
        }
    }

    @Override
    public void onChanged() {
        myPriceView.setText(
                getString(R.string.my_activity_my_price, priceInfo.getMyPrice()) +
                        getString(R.string.minute));
        trailPriceView.setText(
                getString(R.string.my_activity_my_price, priceInfo.getTrailPrice()) +
                        getString(R.string.minute));
    }
}
