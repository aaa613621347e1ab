/*
 * Screen that searches servicer profiles by name. It takes a starting filter from the launch
 * intent and passes each edit in the search bar to a SearchServicerNameList as its key and to the
 * adapter as its highlight keyword. The list calls back through onListUpdate and onQueryFinish,
 * and both switch between the result list and titleText by item count. initData creates the list
 * that initViews and registerListeners rely on, and onDestroy removes this screen's listeners from
 * it.
 */
package com.obvalia.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.search.databinding.ActivitySearch2Binding;
import com.obvalia.search.model.SearchServicerNameList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;

public class SearchTeacherByNameActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySearch2Binding>
        implements IQueryList.OnQueryFinishListener, BaseList.OnListUpdateListener {

    private SearchServicerNameList list;
    private SearchBar searchBar;
    private ServicerSearchNameAdapter adapter;
    private String filter;

    /**
     * The filter travels as the "filter" extra and ends up as the search bar's first text.
     */
    public static void start(Context context, String filter) {
        Intent intent = new Intent(context, SearchTeacherByNameActivity.class);
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
    }

    @Override
    protected void getViews() {
        // searchBar stays null unless the nav bar is a SearchBar, and later methods use it
        // unchecked, so this layout must supply one.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
    }

    @Override
    protected boolean initData() {
        filter = getIntent().getStringExtra("filter");
        list = new SearchServicerNameList();
        list.registerOnQueryFinishListener(this);
        list.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        searchBar.setSearchMode(true);
        searchBar.setHint(getString(R.string.h));

        // titleText starts hidden and is shown by onListUpdate only when the list is empty.
        mBindingView.titleText.setVisibility(View.GONE);

        adapter = new ServicerSearchNameAdapter(this, list);
        // The adapter logs this key and label when a result's profile button is tapped.
        adapter.setUMAnalytics("search_filter", "点击搜索昵称结果");
        mBindingView.resultList.init(list, adapter);
        mBindingView.resultList.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list.unregisterOnQueryFinishedListener(this);
        list.unregisterOnListUpdateListener(this);
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Null and empty text both take the else branch, which avoids toString on null,
                // and both branches keep the list key and the adapter keyword equal.
                if (!TextUtils.isEmpty(text)) {
                    searchBar.setRightImageResource(R.mipmap.a);
                    list.setKey(text.toString());
                    adapter.setKeyword(text.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    list.setKey("");
                    adapter.setKeyword("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.handleClick();
            }
        });

        // This runs after the watcher is added, so if setText notifies watchers, the starting
        // filter follows the same path as typed text.
        searchBar.setText(filter);
    }

    @Override
    public void onListUpdate() {
        if (list.itemCount() == 0) {
            mBindingView.resultList.setVisibility(View.GONE);
            mBindingView.titleText.setVisibility(View.VISIBLE);
        } else {
            mBindingView.resultList.setVisibility(View.VISIBLE);
            mBindingView.titleText.setVisibility(View.GONE);
        }
    }

    /**
     * success, hasMore and msg are ignored, so a failed query with no items also shows titleText.
     */
    @Override
    public void onQueryFinish(boolean success, boolean hasMore, String msg) {
        onListUpdate();
    }
}
