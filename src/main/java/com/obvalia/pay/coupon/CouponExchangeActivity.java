/*
 * Lets the user redeem a coupon code typed into the shared edit-text screen. onSubmitText sends a
 * non-empty code as {"code": text} to the exchange endpoint with a progress HUD showing.
 * handleExchangeResult dismisses the HUD and logs the outcome. On success it posts
 * kCouponExchangeSuccess and closes the screen; on failure it reports by error code.
 */
package com.obvalia.pay.coupon;

import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseEditTextActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpTask;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.dialog.CouponExchangeDialog;
import com.obvalia.talk.baseservice.coupon.CouponEventType;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券兑换页面
 */
@Route(path = "/pay/coupon/activity/exchange", name = "优惠券兑换")
public class CouponExchangeActivity extends BaseEditTextActivity {
    @Override
    protected boolean initData() {
        // Sets the title, button text and hint fields inherited from BaseEditTextActivity.
        title = getString(R.string.coupon_exchange_title);
        buttonText = getString(R.string.coupon_exchange_button);
        hint = getString(R.string.coupon_exchange_hint);
        return true;
    }

    @Override
    protected void setupExtraViews() {
        mBindingView.extraView.setVisibility(View.GONE);
    }

    @Override
    protected void onSubmitText(String text) {
        // Empty input is ignored with no request and no message.
        if (!TextUtils.isEmpty(text)) {
            AndroidPlatformUtil.hideSoftInput(this);
            JSONObject json = new JSONObject();
            // put with a constant non-null String key does not throw, so the catch is not reached
            // in practice.
            try {
                json.put("code", text);
            } catch (JSONException e) {
            }

            XCProgressHUD.show(this);
            // The HUD shown above stays up until handleExchangeResult dismisses it.
            new HttpTaskBuilder("/trade/wallet/coupon/exch")
                    .setParams(json).setLifecycleOwner(getActivity()).setListener(task -> handleExchangeResult(task)).execute();
        }
    }

    private void handleExchangeResult(HttpTask task) {
        XCProgressHUD.dismiss(this);
        if (task.result.success) {
            UMAnalyticsHelper.onEvent(this, "MyCouponsPage", "优惠码兑换成功");
        } else {
            UMAnalyticsHelper.onEvent(this, "MyCouponsPage", "优惠码兑换失败");
        }
        if (task.result.success) {
            // MyCouponAvailableFragment listens for this event and reloads its list.
            Event event = new Event(CouponEventType.kCouponExchangeSuccess);
            EventBus.getDefault().post(event);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.coupon_exchange_success);
            this.finish();
        } else {
            int errCode = task.result.errorCode;
            String dlgHint;
            String dlgTitle;
            // Codes 2, 3 and 4 open a dialog, with a hint only for code 2; any other code shows
            // the server's error message as a toast and returns without a dialog.
            if (errCode == 2) {
                dlgHint = getString(R.string.coupon_exchange_failed_hint);
                dlgTitle = getString(R.string.coupon_exchange_failed_title);
            } else if (errCode == 3) {
                dlgTitle = getString(R.string.coupon_exchange_rejected);
                dlgHint = "";
            } else if (errCode == 4) {
                dlgTitle = getString(R.string.coupon_exchange_unavailable);
                dlgHint = "";
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
                return;
            }

            // The success flag passed here is always false, since this branch runs only on
            // failure; the dialog callback does nothing.
            CouponExchangeDialog.Companion.showDlg(
                    this,
                    dlgTitle,
                    dlgHint,
                    task.result.success,
                    (status) -> {
                    });
        }
    }

}
