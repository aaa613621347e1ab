/*
 * Searches lessons as the user types in the navigation bar's SearchBar and shows the results in a
 * QueryListView2 backed by a CourseSearchList and a LessonAdapter. Each text change sends the text
 * both to the list as its key and to the adapter as its keyword. The list's query-finish and
 * update callbacks both switch between the list and an empty view. An optional filter extra seeds
 * the search text, and the listeners registered in initData are removed in onDestroy.
 */
package com.obvalia.course;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.list.CourseSearchList;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;

@Route(path = "/course/activity/search/lesson")
public class SearchLessonActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> implements
        IQueryList.OnQueryFinishListener, BaseList.OnListUpdateListener {

    private QueryListView2 listView;
    private TextView emptyView;
    private SearchBar searchBar;
    private CourseSearchList searchList;
    private LessonAdapter lessonAdapter;
    private String filter;

    /**
     * Clicking the search bar only clears its text.
     */
    private void onSearchClick(View view) {
        searchBar.clearText();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.B;
    }

    @Override
    public boolean supportDataBinding() {
        return false;
    }

    @Override
    protected void getViews() {
        // The search bar is the activity's nav bar, taken only when that bar is a SearchBar.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        listView = findViewById(R.id.L0);
        emptyView = findViewById(R.id.s2);
    }

    @Override
    protected boolean initData() {
        // The filter extra may be absent, which leaves filter null.
        filter = getIntent().getStringExtra("filter");

        searchList = new CourseSearchList();
        searchList.registerOnQueryFinishListener(this);
        searchList.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        searchBar.setEditable(true);
        searchBar.setHint(getString(R.string.X2));
        emptyView.setVisibility(View.GONE);

        // The adapter shares searchList with the list view and tags its items with
        // Channel.kSearch; more results load when the last item becomes visible.
        lessonAdapter = new LessonAdapter(this, searchList, Channel.kSearch);
        listView.init(searchList, lessonAdapter);
        listView.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchList.unregisterOnQueryFinishedListener(this);
        searchList.unregisterOnListUpdateListener(this);
    }


    @Override
    public void onListUpdate() {
        // An empty result hides the list and shows the empty view; any items reverse this.
        if (searchList.itemCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQueryFinish(boolean hasData, boolean loadMore, String msg) {
        // Whatever the query outcome, visibility is worked out again from the current item count;
        // hasData, loadMore and msg are not used.
        onListUpdate();
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the R.mipmap.c icon on the right. Clearing the text removes
                // the icon with resource 0 and sets both key and keyword to an empty string.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.c);
                    searchList.setKey(s.toString());
                    lessonAdapter.setKeyword(s.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    searchList.setKey("");
                    lessonAdapter.setKeyword("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchBar.setOnClickListener(v -> onSearchClick(v));
        // The initial filter is set after the watcher is attached, so any text-change callback it
        // causes reaches the list and the adapter.
        searchBar.setText(filter);
    }

}
