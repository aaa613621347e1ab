/*
 * Provides a teacher search and label-filter screen that is started for a result. One
 * LabelGroupView is built per label group inside a filter panel, and a TeacherQuery is bound to a
 * paged result list. The activity registers as the query's listener in initData and unregisters in
 * onDestroy. At first the filter panel is visible and the list and prompt are hidden. When a query
 * finishes with no items, the prompt replaces both. Separate listener classes, each given this
 * activity, handle the commit button, search text changes and search bar clicks.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.data.list.QueryListener;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.search.LabelGroup;
import cn.obvalia.talk.model.search.TeacherQuery;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.widget.LabelGroupView;
import cn.obvalia.talk.ui.widget.SearchBar;

import java.util.ArrayList;
import java.util.Iterator;

public class ServicerSearchAndFilterActivity extends BaseActivity implements QueryListener {
    /**
     * Label groups from the label manager. They may be null or empty, in which case no filter
     * views are added.
     */
    private ArrayList labelGroups;
    private Button commitButton;
    SearchBar searchBar;
    TeacherQuery teacherQuery;
    TextView promptView;
    QueryListView resultList;
    View filterView;
    LinearLayout filterContainer;

    static public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ServicerSearchAndFilterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles only the empty case. With zero items, the filter panel and the list hide and the
     * prompt shows, whether or not the query succeeded. Non-empty results change no visibility
     * here.
     */
    @Override
    public void onQueryFinished(boolean allDataLoaded, final boolean success, final String errorMsg) {
        if (teacherQuery.itemCount() == 0) {
            filterView.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            promptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_servicer_filter;
    }

    @Override
    protected boolean initData() {
        labelGroups = AppInstance.getLabelManager().getLabelGroups();
        teacherQuery = new TeacherQuery();
        teacherQuery.registerQueryListener(this);
        return true;
    }

    @Override
    protected void findViews() {
        // Only a title view that is a SearchBar is taken as the search bar.
        if (titleView instanceof SearchBar) {
            searchBar = (SearchBar) titleView;
        }
        resultList = (QueryListView) findViewById(R.id.qvSearchTeacher);
        filterView = findViewById(R.id.vgFilter);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        filterContainer = (LinearLayout) findViewById(R.id.content);
        commitButton = (Button) findViewById(R.id.btnCommit);
    }

    @Override
    protected void setupViews() {
        searchBar.setEditable(true);
        searchBar.setHint(getString(R.string.servicer_search_teacher_hint));
        // Adds one LabelGroupView per group, in the order the manager returns them.
        if (null != labelGroups && labelGroups.size() > 0) {
            Iterator<LabelGroup> labelGroupIterator = labelGroups.iterator();
            while (labelGroupIterator.hasNext()) {
                LabelGroup labelGroup = labelGroupIterator.next();
                LabelGroupView labelGroupView = new LabelGroupView(this);
                labelGroupView.setLabelGroup(labelGroup);
                filterContainer.addView(labelGroupView);
            }
        }
        TeacherQueryAdapter adapter = new TeacherQueryAdapter(this, teacherQuery);
        resultList.init(teacherQuery, adapter);
        // The next page loads when the last item becomes visible.
        resultList.setLoadMoreOnLastItemVisible(true);
        promptView.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        commitButton.setOnClickListener(new CommitClickListener(this));
        searchBar.addTextListener(new SearchTextWatcher(this));
        searchBar.setOnClickListener(new SearchBarClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // The first back press clears any search text. Only a back press with empty text leaves
        // the screen.
        if (!TextUtils.isEmpty(searchBar.getText())) {
            searchBar.clearText();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        teacherQuery.unregisterQueryListener(this);
    }
}
