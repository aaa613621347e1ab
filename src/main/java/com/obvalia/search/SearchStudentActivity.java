/*
 * Searches students. A SearchStudentsList built on the student search path backs the result list
 * through a StudentSearchSignAdapter, and each text change updates both the list's filter and the
 * adapter's search text. A finished query and a list update both run onListUpdate, which shows the
 * list when it has items and the title text otherwise. Both listeners are registered in initData
 * and removed in onDestroy, and the screen is opened with an explicit Intent carrying an optional
 * starting filter.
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
import com.obvalia.search.model.SearchStudentsList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;

public class SearchStudentActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySearch2Binding>
        implements IQueryList.OnQueryFinishListener, BaseList.OnListUpdateListener {

    private SearchStudentsList studentsList;
    private SearchBar searchBar;
    private String filterString;
    private StudentSearchSignAdapter adapter;

    /**
     * The filter travels as the "filter" string extra that initData reads back.
     */
    public static void startSearch(Context context, String filterString) {
        Intent intent = new Intent(context, SearchStudentActivity.class);
        intent.putExtra("filter", filterString);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData() {
        filterString = getIntent().getStringExtra("filter");
        // The list and its listeners are created here, before initViews hands studentsList to the
        // adapter and the result list.
        studentsList = new SearchStudentsList("/account/search/student");
        studentsList.registerOnQueryFinishListener(this);
        studentsList.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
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
        searchBar.setHint(getString(R.string.g));
        // Only the title is hidden at first; the result list keeps its layout visibility until the
        // first onListUpdate.
        mBindingView.titleText.setVisibility(View.GONE);
        adapter = new StudentSearchSignAdapter(this, studentsList, true);
        mBindingView.resultList.init(studentsList, adapter);
        mBindingView.resultList.setLoadMoreOnLastItemVisible(true);
    }

    @Override
    protected void registerListeners() {

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the clear icon; clearing the box removes it and sends empty
                // strings to both the list filter and the adapter.
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(R.mipmap.a);
                    studentsList.setFilter(s.toString());
                    adapter.setSearchText(s.toString());
                } else {
                    searchBar.setRightImageResource(0);
                    studentsList.setFilter("");
                    adapter.setSearchText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.clearText();
            }
        });
        // The starting filter is applied only after the watcher is attached; it may be null when
        // the extra was absent.
        searchBar.setText(filterString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        studentsList.unregisterOnQueryFinishedListener(this);
        studentsList.unregisterOnListUpdateListener(this);
    }

    /**
     * A finished query is handled like any list change, so isSuccess, hasMore and msg are not
     * consulted.
     */
    @Override
    public void onQueryFinish(boolean isSuccess, boolean hasMore, String msg) {
        onListUpdate();
    }

    @Override
    public void onListUpdate() {
        // Zero items, whether from an empty or a failed query, puts the title text in place of the
        // list; any item switches back.
        if (studentsList.itemCount() == 0) {
            mBindingView.resultList.setVisibility(View.GONE);
            mBindingView.titleText.setVisibility(View.VISIBLE);
        } else {
            mBindingView.resultList.setVisibility(View.VISIBLE);
            mBindingView.titleText.setVisibility(View.GONE);
        }
    }
}
