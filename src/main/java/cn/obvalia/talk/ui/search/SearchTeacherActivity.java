/*
 * Hosts a teacher search screen whose search bar is the activity's nav bar. The results come from
 * a TeacherSearchController view added to vgContent. Text changes and clicks on the bar go to
 * listener objects that are given this activity. Pressing back first clears any text, and closes
 * the screen only once the bar is empty.
 */
package cn.obvalia.talk.ui.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.widget.SearchBar;

public class SearchTeacherActivity extends BaseActivity {

    SearchBar searchBar;
    TeacherSearchController teacherListView;
    private ViewGroup contentLayout;

    public static void start(Context context) {
        EventTracker.onEvent(context, "search_filter", "页面进入");
        Intent intent = new Intent(context, SearchTeacherActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_search;
    }

    @Override
    protected void getViews() {
        // searchBar is set only here, so initViews, onBackPressed and registerListeners all need
        // the nav bar to be a SearchBar.
        if (mNavBar instanceof SearchBar) {
            searchBar = (SearchBar) mNavBar;
        }
        teacherListView = new TeacherSearchController(this);
        contentLayout = (ViewGroup) findViewById(R.id.vgContent);
        // The controller's view fills the content container in both directions.
        contentLayout.addView(teacherListView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        searchBar.setEditMode(true);
        searchBar.setHint(getString(R.string.servicer_search_hint));
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(searchBar.getText())) {
            searchBar.clearText();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void registerListeners() {
        searchBar.setOnTextChangedListener(new SearchTextChangeListener(this));

        searchBar.setOnClickListener(new SearchBarClickListener(this));
    }
}
