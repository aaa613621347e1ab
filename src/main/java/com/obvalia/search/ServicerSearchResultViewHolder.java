/*
 * Builds the combined-search result panel and keeps it in step with a teacher-name query: search()
 * hands the key to the adapter and the list, the list calls back onListUpdate, and show()
 * recomputes visibility from the key and the item count each time.
 */
package com.obvalia.search;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.obvalia.network.data.list.BaseList;
import com.obvalia.search.model.SearchServicerNameList;

/**
 * The combined search's results: the teachers whose name matches the key, and rows that open the
 * full searches by name and by sign for the same key. Nothing shows while the key is empty.
 */
public class ServicerSearchResultViewHolder implements BaseList.OnListUpdateListener {
    private final Activity activity;
    private final View view;
    private final QueryListView2 resultList;
    private final TextView moreByName;
    private final TextView searchBySign;
    private final SearchServicerNameList list = new SearchServicerNameList();
    private final ServicerSearchNameAdapter adapter;
    private String key = "";

    public ServicerSearchResultViewHolder(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller places getView() in its own layout.
        view = LayoutInflater.from(activity).inflate(R.layout.view_servicer_search_result, null);
        resultList = view.findViewById(R.id.result_list);
        moreByName = view.findViewById(R.id.text_more_by_name);
        searchBySign = view.findViewById(R.id.text_search_by_sign);
        adapter = new ServicerSearchNameAdapter(activity, list, false);
        adapter.setUMAnalytics("search_filter", "点击搜索昵称结果");
        resultList.init(list, adapter);
        // Registered before the first search so every later list change reaches show().
        list.registerOnListUpdateListener(this);
        // The lambdas read the field at click time, so they open the search for the latest key,
        // not the one at construction.
        moreByName.setOnClickListener(v -> SearchTeacherByNameActivity.start(activity, key));
        searchBySign.setOnClickListener(v -> SearchTeacherBySignActivity.start(activity, key));
        show();
    }

    public View getView() {
        return view;
    }

    public void search(String key) {
        // Null is stored as an empty key, which hides every row in show().
        this.key = key == null ? "" : key;
        adapter.setKeyword(this.key);
        list.setKey(this.key);
        show();
    }

    @Override
    public void onListUpdate() {
        show();
    }

    private void show() {
        boolean hasKey = !TextUtils.isEmpty(key);
        // Example: with key "ab" and zero items only the sign row shows; with three items the list
        // and the more-by-name row show as well.
        resultList.setVisibility(hasKey && list.itemCount() > 0 ? View.VISIBLE : View.GONE);
        moreByName.setVisibility(hasKey && list.itemCount() > 0 ? View.VISIBLE : View.GONE);
        searchBySign.setVisibility(hasKey ? View.VISIBLE : View.GONE);
        if (hasKey) {
            searchBySign.setText(activity.getString(R.string.search_by_sign, key));
        }
    }
}
