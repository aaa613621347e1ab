/*
 * Hosts three coupon list pages in a swipeable pager with a tab indicator, and sends analytics for
 * the page. initData fills the titles, builds the three page fragments through ARouter and wires
 * the listeners. initViews then hands the titles to the indicator and the fragments array to a
 * pager adapter. The indicator and pager follow each other: pager scrolls move the indicator, and
 * indicator taps move the pager. onStart and onStop bracket each visit so that onStop can report
 * how long the page was shown.
 */
package com.obvalia.pay.coupon;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.pay.R;
import com.obvalia.pay.databinding.FragmentMyCouponBinding;
import com.obvalia.utils.Util;

@Route(path = "/pay/coupon/fragment/mycoupon")
public class MyCouponFragment extends BaseFragment<FragmentMyCouponBinding> {

    /**
     * Holds the tab titles that initViews passes to the indicator, indexed 0 to 2 in the same
     * order as the fragments array.
     */
    private final String[] titles = new String[3];
    /**
     * Sized from titles, so the page count and the tab count always match.
     */
    private final Fragment[] fragments = new Fragment[titles.length];
    /**
     * Set on each onStart; onStop turns it into elapsed milliseconds before it reports.
     */
    private long startTime;
    /**
     * Assigned in initViews and read by selectPage, so indicator taps depend on initViews having
     * run.
     */
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected boolean initData() {
        // initViews passes this array to the indicator, so it must be filled here first.
        titles[0] = getString(R.string.L);
        titles[1] = getString(R.string.P);
        titles[2] = getString(R.string.S);

        // The fragments must exist before the adapter serves them in initViews. The index order
        // here sets the page order: available, overdue, used.
        createFragments();
        // Uses the binding's viewPager, indicator and navBar, so the binding must already exist
        // when initData runs.
        registerListeners();
        return true;
    }

    @Override
    protected void initViews() {
        // Page-exposure report with client_ts fixed at 0; the duration is reported separately from
        // onStop.
        UMAnalyticsHelper.reportEvent(getMActivity(), false, 1,
                Util.buildParams("refer_url", "unknown", "client_ts", 0),
                "1.2_A514470_page.2_Default_area.2_A514471_ele");

        getDataBindingView().indicator.setTitles(titles);
        getDataBindingView().indicator.setIndicatorColor(getResources().getColor(R.color.f));

        // Serves the fixed fragments array and uses the position itself as the item id, so each
        // page keeps the same id.
        pagerAdapter = getFragmentAdapter(new FragmentSelector() {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemPosition(Object object) {
                // -1 is the value of PagerAdapter.POSITION_UNCHANGED.
                return -1;
            }
        });
        getDataBindingView().viewPager.setAdapter(pagerAdapter);
        // Opens on page 0, the fragment built from the available route.
        getDataBindingView().viewPager.setCurrentItem(0, true);
    }

    private void createFragments() {
        // Each route gets fragmentShowNavBar=false as an argument. The navigation() result is cast
        // to Fragment, so each route must resolve to a Fragment subclass or the cast throws.
        fragments[0] = (Fragment) ARouter.getInstance().build("/pay/coupon/fragment/mycoupon/available")
                .withBoolean("fragmentShowNavBar", false).navigation();
        fragments[1] = (Fragment) ARouter.getInstance().build("/pay/coupon/fragment/mycoupon/overdue")
                .withBoolean("fragmentShowNavBar", false).navigation();
        fragments[2] = (Fragment) ARouter.getInstance().build("/pay/coupon/fragment/mycoupon/used")
                .withBoolean("fragmentShowNavBar", false).navigation();
    }

    private void registerListeners() {
        getDataBindingView().viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the fractional scroll so the indicator tracks the swipe; for example,
                // position 0 with offset 0.5 is halfway to page 1.
                getDataBindingView().indicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 sends only the onEvent hit, while pages 1 and 2 also send a reportEvent
                // with their own element id. Any other position sends nothing.
                if (position == 0) {
                    UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage",
                            "\u53ef\u7528\u4f18\u60e0\u5238\u9875\u9762\u8fdb\u5165");
                } else if (position == 1) {
                    UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage",
                            "\u8fc7\u671f\u4f18\u60e0\u5238\u9875\u9762\u8fdb\u5165");
                    UMAnalyticsHelper.reportEvent(getMActivity(), false, 2,
                            Util.buildParams("refer_url", "unknown"),
                            "1.2_A514470_page.2_Default_area.2_A514472_ele");
                } else if (position == 2) {
                    UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage",
                            "\u5df2\u7528\u4f18\u60e0\u5238\u9875\u9762\u8fdb\u5165");
                    UMAnalyticsHelper.reportEvent(getMActivity(), false, 2,
                            Util.buildParams("refer_url", "unknown"),
                            "1.2_A514470_page.2_Default_area.2_A514473_ele");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getDataBindingView().indicator.setOnItemClick(index -> selectPage(index));

        getDataBindingView().navBar.setOnRightImageClick(view -> onRuleClicked(view));
        getDataBindingView().navBar.getRightView().setContentDescription(getString(R.string.coupon_rules));

        getDataBindingView().navBar.setBackViewClickListener(view -> onBackClicked(view));
    }

    /**
     * Ignores indices at or past the page count; for example, index 3 with three pages does
     * nothing.
     */
    private void selectPage(int index) {
        if (pagerAdapter.getCount() > index) {
            getDataBindingView().viewPager.setCurrentItem(index, true);
        }
    }

    private void onRuleClicked(View v) {
        UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage",
                "\u4f18\u60e0\u5238\u4f7f\u7528\u89c4\u5219\u6309\u94ae\u70b9\u51fb");
        // When the transactor is absent, the rules tap only logs the event and opens nothing.
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactActivity(
                    RendaVelAppUrlSuffix.kCouponUrl.value(), new Param());
        }
    }

    /**
     * Prefers the transactor's back step and falls back to the activity's back press. If neither
     * is attached, it does nothing.
     */
    private void onBackClicked(View v) {
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        } else if (getMActivity() != null) {
            getMActivity().onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // reused to hold the time spent on the page
        startTime = System.currentTimeMillis() - startTime;
        // Example: onStart at 10,000 ms and onStop at 13,500 ms reports 3,500 as client_ts. The
        // next onStart resets the base, so each visible span is reported once.
        UMAnalyticsHelper.reportEvent(getMActivity(), false, 7,
                Util.buildParams("refer_url", "unknown", "client_ts", startTime),
                "1.2_A514470_page.2_Default_area.2_A512822_ele");
    }
}
