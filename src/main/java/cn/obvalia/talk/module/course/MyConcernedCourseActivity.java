/*
 * Shows the user's purchased lessons in a swipeable pager with a title indicator. Outside the
 * junior app it also shows a collected-lessons tab, plus a live-broadcast tab when the router
 * returns a fragment for it. getViews chooses the titles and fragments, initData reads the
 * optional tip extra, initViews attaches the adapter and shows the tip dialog, and
 * registerListeners links pager scrolling with indicator taps. titles and fragments are read
 * separately by the indicator and the adapter, so every branch keeps them the same length and in
 * the same order.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.buy.MyPurchasedLessonsFragment;
import com.obvalia.course.collection.MyCollectedLessonsFragment;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import talk.app.core.R;
import com.obvalia.data.UMAnalyticsHelper;

/**
 * 已购买/已收藏的课程
 */
@Route(path = "/course/activity/buy/collection")
public class MyConcernedCourseActivity extends RendaVelBaseActivity {

    private ViewPagerFixed viewPager;
    private ViewPagerIndicator indicator;
    /**
     * The default size of 3 fits the three-tab layout, which fills these arrays in place; the
     * one-tab and two-tab branches replace both arrays.
     */
    private String[] titles = new String[3];
    /**
     * Sized from titles so that the default title array and fragment array match until getViews
     * replaces them.
     */
    private Fragment[] fragments = new Fragment[titles.length];
    private FragmentPagerAdapter pagerAdapter;

    private String tip;

    /**
     * Logs the page-entry event before starting the activity. SINGLE_TOP avoids stacking a second
     * copy when this screen is already on top. tip may be null, and then no dialog is shown.
     */
    public static void open(Context context, String tip) {
        UMAnalyticsHelper.onEvent(context, "my_course_buy", "页面进入");

        Intent intent = new Intent(context, MyConcernedCourseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tip", tip);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_concerned;
    }

    @Override
    protected void getViews() {
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.svpiTitle);

        // The junior app gets a single lesson tab, so the indicator is hidden because there is
        // nothing to switch between.
        if (BaseApp.isJuniorApp()) {
            NavigationBarNew navBar = findViewById(R.id.navBar);
            navBar.setTitle(getString(R.string.my_course));
            titles = new String[1];
            titles[0] = getString(R.string.lessons);
            indicator.setVisibility(View.GONE);
            this.fragments = new Fragment[1];
            fragments[0] = new MyPurchasedLessonsFragment();
        } else {
            // The fragment is built through the router by path; a null result means no live page
            // is available, which leads to the two-tab layout.
            Fragment fragment = (Fragment) ARouter.getInstance().build("/livecast/directbroadcasting/fragment/bought").navigation();
            // 没有直播页面时只显示课程和收藏
            if (fragment == null) {
                titles = new String[2];
                titles[0] = getString(R.string.lessons);
                titles[1] = getString(R.string.my_lesson_title_collect);
                fragments = new Fragment[2];
                fragments[0] = new MyPurchasedLessonsFragment();
                fragments[1] = new MyCollectedLessonsFragment();
            } else {
                // Fills the field-initialised length-3 arrays, giving lessons at 0, live at 1 and
                // collected at 2, which the scroll logging depends on.
                titles[0] = getString(R.string.lessons);
                titles[1] = getString(R.string.direct_class2);
                titles[2] = getString(R.string.my_lesson_title_collect);
                fragments[0] = new MyPurchasedLessonsFragment();
                fragments[1] = fragment;
                fragments[2] = new MyCollectedLessonsFragment();
            }

            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean initData() {
        tip = getIntent().getStringExtra("tip");
        return true;
    }

    @Override
    protected void initViews() {
        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));

        // Both callbacks read the fragments field directly, so the adapter always reflects the
        // arrays chosen in getViews.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);

        // A non-empty tip is shown once as a dialog the user cannot cancel, only confirm.
        if (!TextUtils.isEmpty(tip)) {
            SDAlertDlg dialogUtil = AlertDialogUtil.show(tip, this, null);
            dialogUtil.setCancelable(false);
            dialogUtil.setConfirmColor(R.color.main_green);
            dialogUtil.setConfirmText(getString(R.string.dialog_button_i_see));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the purchased-lessons fragment, which sits at index 0 in all three
        // layouts; the other tabs receive nothing.
        if (fragments[0] != null) {
            fragments[0].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void registerListeners() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Events are logged only when offset is exactly 0. The live tab exists only in the
                // three-tab layout; the collected tab is always the last of several tabs.
                if (offset == 0) {
                    // Example: with three tabs, position 1 logs the live event and position 2 logs
                    // the collected event; with two tabs, position 1 is the last tab and logs
                    // collected; with one tab, position 0 logs nothing.
                    if (position == 1 && fragments.length == 3) {
                        UMAnalyticsHelper.onEvent(MyConcernedCourseActivity.this, "my_course_buy", "直播TAB进入");
                    } else if (position > 0 && position == fragments.length - 1) {
                        UMAnalyticsHelper.onEvent(MyConcernedCourseActivity.this, "my_course_buy", "收藏TAB进入");
                    }
                }
                // Called on every scroll callback, not only at rest, so the indicator tracks the
                // swipe continuously.
                indicator.onScrolled(position, offset);

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        indicator.setOnItemClick(index -> {
            // Taps on an index at or beyond the page count are ignored, which keeps setCurrentItem
            // within range.
            if (pagerAdapter.getCount() > index) {
                viewPager.setCurrentItem(index, true);
            }
        });
    }


}
