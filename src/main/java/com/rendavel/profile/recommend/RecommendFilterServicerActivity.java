/*
 * Shows a three-column grid of servicers filtered by a single user label that arrives in the
 * launching intent. launch stores the label as a serializable extra, and initData reads it back,
 * wraps its label value in a JSON array and sets that array on a new ServicerRecommendList.
 * initViews then hands that same list to both a ServicerAdapter and the refreshable view c, so
 * they share one data source. initData must run before initViews, because initViews reads label
 * and recommendList without checks.
 */
package com.rendavel.profile.recommend;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.rendavel.profile.R;
import com.rendavel.profile.adapter.ServicerAdapter;
import com.rendavel.profile.databinding.ActivityServicerListBinding;
import com.rendavel.customer.ServicerRecommendList;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

import org.json.JSONArray;

public class RecommendFilterServicerActivity extends BaseBindingActivity<RendaVelViewModel, ActivityServicerListBinding> {

    private UserLabel label = null;
    private ServicerRecommendList recommendList;

    /**
     * 启动推荐筛选老师列表页
     * @param context  上下文
     * @param label 筛选条件
     */
    public static void launch(Context context, UserLabel label) {
        Intent intent = new Intent(context, RecommendFilterServicerActivity.class);
        // A null label is simply left out of the intent, so initData finds no extra and returns
        // false.
        if (label != null) {
            intent.putExtra("label", label);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.e;
    }

    @Override
    protected boolean initData() {
        label = (UserLabel) getIntent().getSerializableExtra("label");
        if (label == null) {
            // Returning false reports that the required label is missing; the later setup depends
            // on label having been set here.
            return false;
        }
        // The list takes its filter as a JSON array, which here always holds exactly one entry,
        // the label's own value.
        JSONArray labels = new JSONArray();
        labels.put(label.getLabel());
        recommendList = new ServicerRecommendList();
        recommendList.setLabels(labels);
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setTitle(label.getName());
        mBindingView.b.setRightImageResource(0);
        mBindingView.b.setBackViewVisible(true);

        // Two dp are converted to pixels for the current screen density, and the result is used
        // for both the horizontal and vertical gaps.
        int spacing = AndroidPlatformUtil.dpToPx(2.0f, this);
        GridRecycleView gridRecycleView = mBindingView.c.getRefreshableView();
        gridRecycleView.setNumColumns(3);
        gridRecycleView.setHorizontalSpacing(spacing);
        gridRecycleView.setVerticalSpacing(spacing);
        ServicerAdapter servicerAdapter = new ServicerAdapter(this, recommendList);
        servicerAdapter.setUMAnalytics("teacher_tab", "点击老师");
        servicerAdapter.hideExtraInfo();
        // The view and the adapter get the same recommendList instance, so data loaded into the
        // list is what the adapter shows.
        mBindingView.c.init(
                recommendList,
                servicerAdapter
        );
        mBindingView.c.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void registerListeners() {

    }
}
