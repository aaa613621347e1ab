/*
 * Group search screen: a query runs only on an explicit search (IME search action, Enter key or a
 * click on the bar), not on each keystroke. doSearch hides the keyboard, shows the result list and
 * hands the text to a GroupQueryList, which feeds a SearchGroupAdapter through the result list
 * view. When a finished query leaves no items, onQueryFinish puts the title text in place of the
 * list, and clearing the box hides both views. Query results are subscribed in registerListeners
 * and unsubscribed in onDestroy.
 */
package com.obvalia.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.search.databinding.ActivitySearchGroupBinding;
import com.obvalia.search.model.GroupQueryList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.AndroidPlatformUtil;

@Route(path = "/search/group")
public class SearchGroupActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySearchGroupBinding>
        implements IQueryList.OnQueryFinishListener {

    private GroupQueryList groupList;
    private SearchBar searchBar;
    private SearchGroupAdapter adapter;


    private void doSearch() {
        // Empty input is ignored, so searching with an empty box neither hides the keyboard nor
        // changes the list.
        if (TextUtils.isEmpty(searchBar.getText())) {
            return;
        }
        AndroidPlatformUtil.hideSoftInput(this);
        mBindingView.titleText.setVisibility(View.GONE);
        mBindingView.resultList.setVisibility(View.VISIBLE);
        groupList.setQueryKey(searchBar.getText());
        UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "s_chat_group_page", "点击搜索按钮");
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the keyboard's search action or an Enter key event runs the search. The KeyEvent
        // may be null when the action comes from the IME, hence the null check. Returning true
        // marks the action as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doSearch();
            return true;
        }

        return false;
    }

    private void onSearchClick(View v) {
        doSearch();
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.c;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
    }

    @Override
    protected void initViews() {
        mBindingView.titleText.setText(getString(R.string.c));
        // groupList must exist before registerListeners registers on it and before onDestroy
        // unregisters from it, so both depend on initViews having run.
        groupList = new GroupQueryList("/im/group/search");
        adapter = new SearchGroupAdapter(this, groupList);
        adapter.setUMAnalytics("s_chat_group_page", "群详情进入_搜索结果");
        mBindingView.resultList.init(groupList, adapter);

        // Both views start hidden; the list appears only once doSearch runs.
        mBindingView.resultList.setVisibility(View.GONE);
        mBindingView.titleText.setVisibility(View.GONE);

        if (searchBar != null) {
            searchBar.setOnEditorActionListener(this::onSearchEditorAction);
            searchBar.setOnClickListener(this::onSearchClick);
            searchBar.setHint(getString(R.string.b));
        }
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box hides both the list and the title, returning to the initial
                // blank state; typing alone never shows results.
                if (TextUtils.isEmpty(s)) {
                    mBindingView.titleText.setVisibility(View.GONE);
                    mBindingView.resultList.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.bindActivity(SearchGroupActivity.this);
    }

    @Override
    protected void registerListeners() {
        groupList.registerOnQueryFinishListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupList.unregisterOnQueryFinishedListener(this);
    }

    /**
     * 查询完成后的回调
     */
    @Override
    public void onQueryFinish(boolean isSuccess, boolean hasMore, String msg) {
        // Only an empty result changes visibility here; a non-empty one keeps the list that
        // doSearch already made visible. isSuccess and msg are not checked, so a failed query with
        // no items also shows the title.
        if (groupList.itemCount() < 1) {
            mBindingView.resultList.setVisibility(View.GONE);
            mBindingView.titleText.setVisibility(View.VISIBLE);
        }
    }
}
