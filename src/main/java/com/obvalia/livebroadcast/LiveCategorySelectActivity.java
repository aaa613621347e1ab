/*
 * Shows the broadcasting categories in a list and returns the tapped one to the activity that
 * launched it. initData creates an empty DirectBroadcastingCategoryList. initViews attaches an
 * adapter and a click handler to that same list object, and only then calls refresh. A tap reads
 * the category at the tapped row, puts it in the result intent under "category" with RESULT_OK,
 * and closes the screen.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.live.common.model.DirectBroadcastingCategoryList;
import com.obvalia.utils.event.EventListener;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class LiveCategorySelectActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> implements EventListener {

    /**
     * The caller gets the chosen category in onActivityResult under the "category" extra with
     * RESULT_OK, tagged with the requestCode it passed in.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LiveCategorySelectActivity.class), requestCode);
    }

    private ListView categoryListView;
    /**
     * The adapter and the item-click handler share this one instance, so both see whatever refresh
     * loads into it.
     */
    private DirectBroadcastingCategoryList categories;

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_live_category;
    }

    @Override
    protected void getViews() {
        categoryListView = findViewById(R.id.lvCourseCategory);
    }

    @Override
    protected boolean initData() {
        categories = new DirectBroadcastingCategoryList();
        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.direct_broadcasting_category_select_title));
        CategorySelectAdapter adapter = new CategorySelectAdapter(this, categories);
        categoryListView.setAdapter(adapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoClick
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracker.trackItemClick(parent, view, position);
                // The row position is used directly as the list index; this works because no
                // header view is added to this ListView.
                DirectBroadcastingCategory category = categories.itemAt(position);
                Intent intent = new Intent();
                intent.putExtra("category", category);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Called last, after the adapter and listener are attached to the shared list.
        categories.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}
