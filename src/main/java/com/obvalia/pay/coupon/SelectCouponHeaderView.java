package com.obvalia.pay.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;

/**
 * Builds the header row that offers no coupon and checks it when nothing was preselected. It keeps
 * the preselected coupon only to set that initial mark, and it forwards taps to the listener the
 * activity sets.
 */
public class SelectCouponHeaderView {
    private final View rootView;
    private View noCouponView;
    private ImageView checkIcon;
    private CouponAdapter.OnCouponItemSelect itemSelectListener;
    private final Coupon coupon;

    SelectCouponHeaderView(Context context, Coupon coupon) {
        this.coupon = coupon;
        // Inflated without a parent, so its layout params come from where it is added. The tag
        // lets code that holds the view get back to this object.
        rootView = LayoutInflater.from(context).inflate(R.layout.q, null);
        rootView.setTag(this);
        findViews();
        setListeners();
        updateSelection();
    }

    private void findViews() {
        noCouponView = rootView.findViewById(R.id.K);
        checkIcon = rootView.findViewById(R.id.z);
    }

    private void updateSelection() {
        // Checked only when no coupon was preselected; this runs only from the constructor.
        checkIcon.setSelected(coupon == null);
    }

    private void setListeners() {
        noCouponView.setOnClickListener(
                v -> onNoCouponClicked(v));
    }

    private void onNoCouponClicked(View v) {
        // Taps that arrive before a listener is set are ignored.
        if (itemSelectListener != null) {
            itemSelectListener.onCouponSelected(null);
        }
    }

    public View getView() {
        return rootView;
    }

    void setItemSelectListener(CouponAdapter.OnCouponItemSelect listener) {
        this.itemSelectListener = listener;
    }
}
