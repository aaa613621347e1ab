/*
 * A group search screen that switches between three views: hot recommended groups shown at start,
 * search results, and a no-results prompt. Two GroupQuery instances each feed their own
 * QueryListView through their own GroupItemAdapter, and each adapter gets a distinct label string.
 * A search hides the keyboard, shows only the result list and starts the query. onQueryResult
 * switches to the prompt when the search query holds no rows. Only the search query has this
 * activity as a listener, so the recommendation list never triggers the prompt.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.data.query.QueryResultListener;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.message.group.GroupQuery;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.SearchBar;

public class SearchGroupActivity extends BaseActivity implements QueryResultListener {

    QueryListView groupResults;
    private GroupQuery groupQuery;
    private GroupItemAdapter groupResultAdapter;

    QueryListView recommendResults;
    private GroupQuery recommendQuery;
    private GroupItemAdapter recommendAdapter;

    TextView promptView;

    /**
     * Set only when the base title bar is a SearchBar; otherwise it stays null.
     */
    private SearchBar searchBar;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(intent);
        // Entry is tracked after the activity starts, under a category that depends on whether the
        // account is a servicer.
        EventTracker.track(Account.getUserId(), Account.isServicer() ? "group_servicer" : "group_customer",
                "群搜索界面进入");
    }

    /**
     * Builds the label placed above the recommended list. AbsListView.LayoutParams is the params
     * type that a ListView's child views carry.
     */
    private TextView createHeaderView() {
        TextView textView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // 15dp is converted to pixels for the screen density. The bottom padding is zero, so the
        // first row sits directly under the label.
        int padding = DisplayUtils.dpToPx(15, this);
        textView.setPadding(padding, padding, padding, 0);

        textView.setTextColor(getResources().getColor(R.color.text_color_92));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setText(
                DisplayUtils.isChinese() ? "热门群推荐" : "Recommended groups");

        return textView;
    }

    /**
     * With empty search text nothing happens, and the current view stays as it is.
     */
    final void doSearch() {
        if (!TextUtils.isEmpty(searchBar.getText())) {
            DisplayUtils.hideKeyboard(this);
            promptView.setVisibility(View.GONE);
            groupResults.setVisibility(View.VISIBLE);
            recommendResults.setVisibility(View.GONE);
            groupQuery.query(searchBar.getText());
            EventTracker.track(Account.getUserId(), Account.isServicer() ? "group_servicer" : "group_customer",
                    "点击搜索按钮");

        }
    }


    @Override
    public void onQueryResult(boolean success, boolean loadingMore,
                              String errMsg) {
        // Runs after every callback, whether it succeeded or failed, so a failed search with no
        // rows also shows the prompt. When there are rows nothing changes, because doSearch
        // already made the result list visible; loading more keeps the count at least 1.
        if (groupQuery.getCount() < 1) {
            recommendResults.setVisibility(View.GONE);
            groupResults.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_group;
    }

    @Override
    protected boolean checkParams() {
        return true;
    }

    @Override
    protected void initViews() {
        if(titleBar instanceof SearchBar){
            searchBar = (SearchBar) titleBar;
        }
        groupResults = (QueryListView) findViewById(R.id.qvGroups);
        recommendResults = (QueryListView) findViewById(R.id.qvRecommendGroups);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void initData() {
        promptView.setText(
                DisplayUtils.isChinese() ? "找不到相关的群" : "No related groups."
        );

        // Search results come from the search endpoint, using the text passed to query.
        groupQuery = new GroupQuery(
                "/im/group/search");
        groupResultAdapter = new GroupItemAdapter(this, groupQuery, "群详情进入_搜索结果");
        groupResults.bindQuery(groupQuery, groupResultAdapter);


        // The header goes on the inner ListView of the refreshable wrapper, not on the wrapper
        // itself.
        ListView listView = (ListView) recommendResults.getRefreshableView();
        listView.addHeaderView(createHeaderView());
        // Recommendations come from a separate endpoint and need no search text.
        recommendQuery = new GroupQuery(
                "/im/group/hot");
        recommendAdapter = new GroupItemAdapter(this, recommendQuery, "群详情进入_热门群推荐");
        recommendResults.bindQuery(recommendQuery, recommendAdapter);

        // Initial state: only the recommendations are visible, and they begin loading at once.
        groupResults.setVisibility(View.GONE);
        recommendResults.setVisibility(View.VISIBLE);
        promptView.setVisibility(View.GONE);
        recommendResults.refresh();

        // Editor action, click and hint are set only when the title bar really is a SearchBar.
        if (searchBar != null) {
            searchBar.setOnEditorActionListener(new SearchEditorActionListener(this));
            searchBar.setOnClickListener(new SearchClickListener(this));
            searchBar.setHint(getString(R.string.im_group_search_hint));
        }
        searchBar.setTextListener(new SearchTextListener(this));
    }

    @Override
    protected void bindListeners() {
        // Only the search query reports to this activity, and it is removed again in onDestroy.
        groupQuery.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupQuery.removeListener(this);
    }
}
