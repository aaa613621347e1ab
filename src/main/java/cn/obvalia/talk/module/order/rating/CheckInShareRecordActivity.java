/*
 * Shows a two-tab pager, a check-in share list and a web rating page, with a title indicator kept
 * in step with swipes and taps. The navigation bar's right button runs a buy-check-in flow: fetch
 * count and price, show a confirm with the original price highlighted, then buy on confirm. The
 * same flow reruns when request 1000 returns RESULT_OK.
 */
package cn.obvalia.talk.module.order.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.badge.api.BadgeApi;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import service.user.kit.config.link.WebUrlType;

import talk.app.core.R;
import talk.app.core.stats.event.EventTracker;

public class CheckInShareRecordActivity extends BaseActivity {

    /**
     * Both arrays have length 2. titles is filled in initData and fragments in getViews, and
     * initViews needs both before it builds the adapter.
     */
    private String[] titles = new String[2];
    private Fragment[] fragments = new Fragment[titles.length];

    private ViewPagerIndicator indicator;
    private ViewPagerFixed viewPager;
    private q pagerAdapter;

    public static void launch(Context context) {
        EventTracker.track(context, "achievement", "页面进入");
        Intent intent = new Intent(context, CheckInShareRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_check_in_record;
    }

    @Override
    protected void getViews() {
        indicator = findViewById(R.id.svpiTitle);
        viewPager = findViewById(R.id.viewPager);

        fragments[0] = ShareCheckInFragment.newInstance("achievement");
        // The rating page URL is the kCheckInRating template filled with the user id and then the
        // app type, in that order.
        fragments[1] = CheckInRatingFragment.newInstance(String.format(WebUrlType.kCheckInRating.url(),
                AppInstances.getMyAccount().getUserId(), BaseApp.appType()));
    }

    @Override
    protected boolean initData() {
        titles[0] = getString(R.string.my_activity_title);
        titles[1] = getString(R.string.rating_check_in);
        return true;
    }


    @Override
    protected void initViews() {
        NavigationBar navigationBar = getMNavBar();
        if (navigationBar != null) {
            navigationBar.setRightTextColor(getResources().getColor(R.color.text_color_clickable));
            navigationBar.setRightText(getString(R.string.my_activity_buy_check_in));
        }

        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));
        // The d() override returns the title count, and t() returns the fragment made in getViews
        // for that position.
        pagerAdapter = new q(getSupportFragmentManager()) {

            @Override
            public int d() {
                return titles.length;
            }

            @Override
            public Fragment t(int position) {
                return fragments[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 with RESULT_OK reopens the buy flow; other results are ignored after
        // the super call.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1000:
                    onNavBarRightViewClick();
                    break;
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.track(this, "achievement", "补打卡按钮点击");
        BadgeApi.getCheckInPrices(AppInstances.getMyAccount().getUserId(), new BadgeApi.Callback() {
            @Override
            public void onSuccess(int count, int price, int originPrice) {
                // A count of 0 shows a toast instead of the dialog, and nothing is bought.
                if (count == 0) {
                    ToastUtil.showResource(R.string.my_activity_buy_check_in_good);
                    return;
                }

                String tip = getString(R.string.my_activity_buy_check_in_desc, TimeFormatter.format(price), count);
                String standard = Integer.toString(originPrice);
                String extra = getString(R.string.my_activity_buy_check_in_desc2, standard);
                String msg = tip + extra;
                // msg is tip followed by extra, so the highlight starts where the original price
                // first appears in extra, shifted by tip's length. With a 30-character tip and the
                // price at index 4 of extra, colouring starts at 34 and covers as many characters
                // as the price has digits.
                int index = tip.length() + extra.indexOf(standard);
                CharSequence message = SpanStyler.createColoredSpan(index, standard.length(), msg, getResources().getColor(R.color.main_yellow));

                AlertDialogUtil.showConfirm(message, CheckInShareRecordActivity.this, confirmed -> {
                    if (confirmed) {
                        // The purchase uses the same count and price that the dialog showed.
                        BadgeApi.buyCheckIn(AppInstances.getMyAccount().getUserId(), count, price,
                                new CheckInBuyCallback(this, price));
                    }
                }).setPositiveTextColor(R.color.main_green);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(error);
            }
        });
    }

    @Override
    protected void registerListeners() {
        indicator.setOnItemClick(position -> {
            // A tap on a position at or past the adapter's page count is ignored.
            if (pagerAdapter.d() > position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        viewPager.b(new ViewPager.i_2() {
            @Override
            public void L(int position, float positionOffset, int positionOffsetPixels) {
                // The offset from each scroll step is forwarded so the indicator tracks the swipe
                // as it moves, not only when a page settles.
                indicator.setScrollProgress(position, positionOffset);
            }

            @Override
            public void P2(int position) {
                // Only position 1, the rating tab, is tracked.
                if (position == 1) {
                    EventTracker.track(CheckInShareRecordActivity.this, "achievement", "榜单Tab点击");
                }
            }

            @Override
            public void y2(int state) {

            }
        });
    }

}
