/*
 * Searches live casts. The starting filter arrives as the ARouter "filter" extra and is injected
 * into mFilterString. The grid is laid out as two spaced columns, and a LiveCastService found
 * through ARouter supplies a LiveCastListOperator that loads and filters it. Each text change
 * filters that operator, and its update callback switches between the grid and the empty-text
 * view. The starting filter is written into the bar only after the text watcher is attached.
 */
package com.obvalia.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.search.databinding.ActivitySearchLiveCastBinding;
import com.obvalia.talk.baseservice.data.LiveCastListOperator;
import com.obvalia.talk.baseservice.service.LiveCastService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.AndroidPlatformUtil;

import kotlin.Unit;

@Route(path = "/search/livecast")
public class SearchLiveCastActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySearchLiveCastBinding> {

    @Autowired(name = "filter")
    String mFilterString;
    private SearchBar searchBar;
    private LiveCastListOperator listOperator;

    public static void startSearch(Context context, String filterString) {
        ARouter.getInstance().build("/search/livecast")
                .withString("filter", filterString).navigation();
    }

    @Override
    protected boolean initData() {
        // Injection fills mFilterString from the route extras; it must run before
        // registerListeners reads that field.
        ARouter.getInstance().inject(this);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
    }

    @Override
    protected void initViews() {
        searchBar.setEditMode(true);
        searchBar.setHint(getString(R.string.a));
        mBindingView.emptyText.setVisibility(View.GONE);

        GridRecycleView recycleView = mBindingView.resultGrid.getRefreshableView();
        // 15 dp is converted to pixels once and reused for the horizontal gap, the vertical gap
        // and the side padding, so the outer margins match the gap between the two columns.
        int spacing = AndroidPlatformUtil.dpToPx(15, this);
        recycleView.setHorizontalSpacing(spacing);
        recycleView.setVerticalSpacing(spacing);
        recycleView.setPadding(spacing, 0, spacing, 0);
        recycleView.setNumColumns(2);

        // An empty header view 2 dp tall adds a small gap above the first row of results.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidPlatformUtil.dpToPx(2, this)));
        mBindingView.resultGrid.getRefreshableView().addHeaderView(header);

        // The service may be missing. listOperator then stays null, the text watcher skips
        // filtering and onListUpdate treats the list as empty.
        LiveCastService service = (LiveCastService) ARouter.getInstance().build("/livecast/service/live").navigation();
        if (service != null) {
            listOperator = service.getLiveCastPlayBack(this,
                    mBindingView.resultGrid, "/ugc/livecast/search", "s_live_list_page", "搜索结果点击",
                    b -> onLiveCastUpdate(b));
        }
    }

    /**
     * Adapts the Kotlin callback. The Boolean flag is not read; the item count comes from the
     * operator instead, and returning null satisfies the Unit return type.
     */
    private Unit onLiveCastUpdate(Boolean empty) {
        onListUpdate();
        return null;
    }

    public void onListUpdate() {
        // A null operator or zero items shows the empty text in place of the grid; any item shows
        // the grid.
        if (listOperator == null || listOperator.getCount() == 0) {
            mBindingView.resultGrid.setVisibility(View.GONE);
            mBindingView.emptyText.setVisibility(View.VISIBLE);
        } else {
            mBindingView.resultGrid.setVisibility(View.VISIBLE);
            mBindingView.emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear icon and filters with it; empty text removes the
                // icon and filters with an empty string.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.a);
                    if (listOperator != null) {
                        listOperator.filter(s.toString());
                    }
                } else {
                    searchBar.setRightImageResource(0);
                    if (listOperator != null) {
                        listOperator.filter("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBar.setOnClickListener(this::onSearchClick);
        // mFilterString may be null when the screen is opened without the extra.
        searchBar.setText(mFilterString);
    }

    private void onSearchClick(View v) {
        searchBar.clearText();
    }
}
