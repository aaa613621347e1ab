/*
 * Lets the user pick a teacher for an official course, either from four swipeable tabs or through
 * an advanced search screen, and hands the chosen teacher back to the caller. Launch extras carry
 * the servicer profile, the course id and an online-only flag. initData fills the tab titles,
 * getViews builds one fragment per tab from those values, and initViews ties the fragments to the
 * pager and the titles to the indicator. Swipes drive the indicator, and taps on the indicator
 * move the pager. A teacher chosen in search is relayed as "selected_teacher" with RESULT_OK.
 */
package cn.obvalia.talk.ui.course.detail.single.official;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;

import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.profile.ServicerProfile;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.search.OfficialCourseSearchTeacherActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;

/**
 * 官方课程选择教师的界面
 */
public class OfficialCourseSelectTeacherActivity extends BaseActivity {

    /**
     * 跳转到官方课程选择教师界面
     *
     * @param activity       当前activity
     * @param servicerProfile 服务者资料
     * @param requestCode    请求码
     */
    public static void start(Activity activity, ServicerProfile servicerProfile, long courseId, int requestCode) {
        // Same as startWithOnlineOption with onlineOnly false.
        startWithOnlineOption(activity, servicerProfile, courseId, requestCode, false);
    }

    /**
     * 跳转到官方课程选择教师界面
     *
     * @param activity       当前activity
     * @param servicerProfile 服务者资料
     * @param onlineOnly 只显示在线教师
     * @param requestCode    请求码
     */
    public static void startWithOnlineOption(Activity activity, ServicerProfile servicerProfile, long courseId, int requestCode, boolean onlineOnly) {
        Intent intent = new Intent(activity, OfficialCourseSelectTeacherActivity.class);
        intent.putExtra("servicer_profile", servicerProfile);
        intent.putExtra("course_id", courseId);
        intent.putExtra("online_only", onlineOnly);
        activity.startActivityForResult(intent, requestCode);
    }

    private ViewPagerFixed viewPager;
    private SimpleViewPagerIndicator indicator;
    private z pagerAdapter;
    /**
     * The tab count is fixed at four, and fragments is sized from titles, so the two arrays line
     * up by index.
     */
    private String[] titles = new String[4];
    private Fragment[] fragments = new Fragment[titles.length];

    private ServicerProfile servicerProfile;
    private long courseId;

    private boolean onlineOnly;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_select_teacher;
    }

    @Override
    protected boolean initData() {
        servicerProfile = (ServicerProfile) getIntent().getSerializableExtra("servicer_profile");
        onlineOnly = getIntent().getBooleanExtra("online_only", false);
        // Title order fixes tab order: all, favourite, Chinese, foreign. getViews must fill
        // fragments in this same order.
        titles[0] = getString(R.string.all);
        titles[1] = getString(R.string.free_trial_schedule_favourite_teacher);
        titles[2] = getString(R.string.free_trial_schedule_chinese_teacher2);
        titles[3] = getString(R.string.free_trial_schedule_foreign_teacher2);

        return true;
    }

    @Override
    protected void getViews() {
        getMNavBar().setRightImageResource(R.drawable.filter_normal);
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.svpiTitle);


        // courseId is read here, just before the fragments that need it. onlineOnly and
        // servicerProfile come from initData, so that step has to run first. Tab index and page
        // type differ: tab 0 uses type 0, tab 1 type 3, tab 2 type 1 and tab 3 type 2.
        courseId = getIntent().getLongExtra("course_id", 0);

        // 所有老师
        fragments[0] = TeacherPageFactory.create(0, onlineOnly, servicerProfile, courseId);
        // 关注老师
        fragments[1] = TeacherPageFactory.create(3, onlineOnly, servicerProfile, courseId);
        // 中教
        fragments[2] = TeacherPageFactory.create(1, onlineOnly, servicerProfile, courseId);
        // 外教
        fragments[3] = TeacherPageFactory.create(2, onlineOnly, servicerProfile, courseId);
    }

    @Override
    protected void initViews() {
        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));
        pagerAdapter = new z(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Returns 4, the fixed fragments length, which the indicator click handler also
                // uses as its bound.
                return fragments.length;
            }

            @Override
            public Fragment a(int position) {
                // Returns the prebuilt fragment for the index rather than creating a new one.
                return fragments[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void registerListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.b_2() {
            @Override
            public void a(int position) {

                // Position 0 sends no event; positions 1, 2 and 3 each send one labelled for the
                // favourite, Chinese-teacher and foreign-teacher tabs.
                if (position == 1) {
                    EventTracker.trackEvent(OfficialCourseSelectTeacherActivity.this, "official_lesson_detail", "我关注的TAB进入");
                }
                if (position == 2) {
                    EventTracker.trackEvent(OfficialCourseSelectTeacherActivity.this, "official_lesson_detail", "中教Tab进入");
                } else if (position == 3) {
                    EventTracker.trackEvent(OfficialCourseSelectTeacherActivity.this, "official_lesson_detail", "外教Tab进入");
                }
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the page index and positionOffset to indicator.scroll on each scroll
                // step.
                indicator.scroll(position, positionOffset);
            }

            @Override
            public void b(int position) {
            }
        });

        indicator.setOnItemClick(new SimpleViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against an indicator index past the four pages; an index of 4 or more is
                // ignored.
                if (pagerAdapter.getCount() > position) {
                    viewPager.setCurrentItem(position, true);
                }
            }
        });
    }

    private static final int kRCAvancedSearch = 1000;

    @Override
    protected void onNavBarRightViewClick() {
        // The search screen gets the same course id and profile and reports back under request
        // code 1000.
        OfficialCourseSearchTeacherActivity.Companion.open(this, courseId, servicerProfile, kRCAvancedSearch);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a search that was not completed with RESULT_OK, is ignored
        // and this screen stays open.
        if (Activity.RESULT_OK == resultCode && requestCode == kRCAvancedSearch) {
            ServicerProfile teacher = (ServicerProfile) data.getSerializableExtra("selected_teacher");
            Intent intent = new Intent();
            // Re-packs the teacher under "selected_teacher" for this screen's caller, then
            // finishes so the result reaches it.
            intent.putExtra("selected_teacher", teacher);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }
}
