/*
 * Shows the teachers and the students the user follows on two swipeable tabs, each titled with its
 * count. Titles and fragments are parallel two-slot arrays: index 0 is teachers and index 1 is
 * students. The pager adapter serves the fragments, the indicator shows the titles, and the page
 * listener keeps them in sync and logs tab entries.
 */
package cn.obvalia.talk.module.profile.follow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.rendavel.profile.follow.FollowingTeacherFragment;

import core.main.analytics.event.tracker.EventTracker;

@Route(path = "/profile/activity/my/focus")
public class FollowingsActivity extends RendaVelBaseActivity {
    private ViewPagerFixed viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPagerIndicator indicator;

    /**
     * Both arrays hold two slots and share indexes, so the title at 0 and the fragment at 0
     * describe the same tab.
     */
    private String[] titles = new String[2];
    /**
     * The fragment array is sized from titles, so the adapter's count always equals the number of
     * titles.
     */
    private Fragment[] fragments = new Fragment[titles.length];

    public static void start(Context context, int stuCount, int teaCount) {
        // The entry event is logged at launch, before the screen starts.
        EventTracker.trackEvent(context, "My_Follower", "页面进入");
        Intent intent = new Intent(context, FollowingsActivity.class);
        intent.putExtra("followingstu", stuCount);
        intent.putExtra("followingtea", teaCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_followings;
    }

    @Override
    protected void getViews() {
        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.svpiTitle);
        // Slot 0 must stay the teacher fragment and slot 1 the student one, since titles and
        // tracking labels assume this order.
        fragments[0] = FollowingTeacherFragment.Companion.instance();
        fragments[1] = FollowingStudentsFragment.newInstance();
    }

    @Override
    protected boolean initData() {
        int tearCount = getIntent().getIntExtra("followingtea", 0);
        int stuCount = getIntent().getIntExtra("followingstu", 0);
        // A positive count is appended: 4 gives the title plus "(4)", while 0 or a missing extra
        // gives the bare title.
        titles[0] = getString(R.string.my_favourite_title_teacher) +
                (tearCount > 0 ? "(" + tearCount + ")" : "");
        titles[1] =  getString(R.string.my_favourite_title_student) +
                (stuCount > 0 ? "(" + stuCount + ")" : "");
        return true;
    }

    @Override
    protected void initViews() {
        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));
        // The adapter hands back the prebuilt instances rather than creating new fragments, so
        // getItem returns the same object for a given position.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // The pager starts on the teacher tab at index 0.
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void registerListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwarding the scroll fraction lets the indicator move along with the swipe, not
                // just when it settles.
                indicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 log an event, matching the two tabs.
                if (0 == position) {
                    EventTracker.trackEvent(FollowingsActivity.this, "My_Follower", "老师TAB进入");
                } else if (1 == position){
                    EventTracker.trackEvent(FollowingsActivity.this, "My_Follower", "学生TAB进入");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicator.setOnItemClick(position -> {
            // A tapped index past the adapter's count is ignored, so the pager is never asked for
            // a page it lacks.
            if (pagerAdapter.getCount() > position) {
                viewPager.setCurrentItem(position, true);
            }
        });
    }
}
