/*
 * Shows a three-tab record task screen in which each tab hosts a RecordTaskListFragment built with
 * one of the keys "torecord", "pending" or "passed", and the title in the same array slot labels
 * it in the indicator. initViews fills both arrays and attaches the pager adapter.
 * registerListeners then links the pager and the indicator in both directions, using the binding
 * set in initViews.
 */
package cn.obvalia.talk.module.recordtask.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import common.base.utils.ResourceUtils;
import common.talk.main.R;
import common.talk.main.databinding.ExerciseTaskBinding;
import lib.ui.kit.base.activity.BaseBindingActivity;
import lib.ui.kit.base.viewmodel.BaseViewModel;

public class RecordTaskExerciseTaskActivity extends BaseBindingActivity<BaseViewModel, ExerciseTaskBinding> {

    /**
     * Titles and fragments are matched by index. getCount reads titles.length, so both arrays must
     * keep the same length or getItem would index past the end of fragments.
     */
    private String[] titles = new String[3];
    private Fragment[] fragments = new Fragment[3];
    private ExerciseTaskBinding binding;
    private q pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.record_task_activity_exercise_task;
    }

    @Override
    protected void initViews() {
        binding = getMBindingView();
        titles[0] = getString(R.string.record_task_to_record);
        titles[1] = getString(R.string.record_task_padding);
        titles[2] = getString(R.string.record_task_passed);

        fragments[0] = RecordTaskListFragment.Companion.newInstance("torecord");
        fragments[1] = RecordTaskListFragment.Companion.newInstance("pending");
        fragments[2] = RecordTaskListFragment.Companion.newInstance("passed");

        binding.indicator.setTitles(titles);
        binding.indicator.setTextSize(R.dimen.text_size_14);
        binding.indicator.setNormalTextColor(ResourceUtils.getColor(this, R.color.text_color_44));
        binding.indicator.setIndicatorColor(ResourceUtils.getColor(this, R.color.color_ff5534));

        // getItem hands back the fragment already built for that slot rather than creating one, so
        // each position maps to the single instance made above.
        pagerAdapter = new q(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

        };
        binding.viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void registerListeners() {
        binding.viewPager.b(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing the fractional offset lets the indicator follow a swipe that is still in
                // progress. For example, position 0 with offset 0.5 is halfway between the first
                // and second tab.
                binding.indicator.scrollIndicator(position, positionOffset);
            }
            @Override
            public void P2(int position) {

            }
            @Override
            public void y2(int state) {

            }
        });
        binding.indicator.setOnItemClick(position -> {
            // Clicks at or beyond the adapter's count are ignored. With three tabs, a position of
            // 3 does nothing, while 0 to 2 move the pager to that page with animation.
            if (pagerAdapter != null && pagerAdapter.getCount() > position) {
                binding.viewPager.setCurrentItem(position, true);
            }
        });
    }
}
