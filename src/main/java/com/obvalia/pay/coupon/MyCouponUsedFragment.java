/*
 * Shows the used coupon list, loading it when the views are built. Back handling works with or
 * without a fragment transactor.
 */
package com.obvalia.pay.coupon;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.CouponList;
import com.obvalia.pay.databinding.PayViewCouponUesdFragmentBinding;

@Route(path = "/pay/coupon/fragment/mycoupon/used")
public class MyCouponUsedFragment extends BaseFragment<PayViewCouponUesdFragmentBinding> {
    @Override
    protected int getLayoutResId() {
        return R.layout.p;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected boolean initData() {
        // Fills this fragment's @Autowired fields from the route's arguments.
        ARouter.getInstance().inject(this);
        return true;
    }

    @Override
    protected void initViews() {
        dataBindingView.navBar.setBackViewClickListener(view -> onBackClicked(view));
        // Type code 1 is passed to both the list and the adapter; keep the two equal.
        CouponList list = new CouponList(1);
        CouponAdapter adapter = new CouponAdapter(getActivity(), list, 1);
        dataBindingView.queryListView.init(list, adapter);
        // Called after init so the list has its adapter before loading.
        dataBindingView.queryListView.refresh();
    }

    /**
     * Prefers the transactor's back step, then the activity's back press, and does nothing if
     * neither is attached.
     */
    private void onBackClicked(View v) {
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else if (getMActivity() != null) {
            getMActivity().onBackPressed();
        }
    }
}
