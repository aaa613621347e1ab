/*
 * Lists the students the servicer has talked with, with keyword search and an all/exclusive
 * filter. start passes the talked-student count in the intent, and initData reads it back (0 if
 * absent) and builds a list model on the last-talk order endpoint. initViews binds that model to
 * the query list view through a student adapter and loads the first page. Search text, filter
 * choices and successful results for request codes 1000 and 1001 all act on the same model.
 */
package cn.obvalia.talk.module.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.base.list.BaseListAdapter;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.model.StudentListModel;

import com.obvalia.talk.baseui.utils.FeatureFlags;

import app.core.main.IdRes;
import app.core.main.LayoutRes;
import app.core.main.DrawableRes3;
import app.core.main.StringRes;

import app.core.main.common.stat.EventTracker;

import lib.common.service.student.model.StudentItem;

import java.util.ArrayList;

public class TalkedStudentsActivity extends BaseActivity {

    /**
     * Tracks page entry, then starts the activity with the count under "talked_student_count", the
     * key initData reads.
     */
    public static void start(Context context, int talkedStudentCount) {
        EventTracker.track(context, "MyStudentPage", "页面进入");
        Intent intent = new Intent(context, TalkedStudentsActivity.class);
        intent.putExtra("talked_student_count", talkedStudentCount);
        context.startActivity(intent);
    }

    private QueryListView studentListView;
    private StudentListModel studentListModel;
    private int talkedStudentCount;

    private EditText searchEdit;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_student_list;
    }

    @Override
    protected void getViews() {
        studentListView = (QueryListView) findViewById(IdRes.qvMemberInfo);
        searchEdit = (EditText) findViewById(IdRes.edit_filter_text);
    }

    @Override
    protected boolean initData() {
        talkedStudentCount = getIntent().getIntExtra("talked_student_count", 0);
        studentListModel = new StudentListModel("/order/gettslasttalk");
        return true;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            // The title shows the count in parentheses, so a count of 12 gives the students label
            // followed by "(12)". The right image opens the filter sheet.
            getMNavBar().setLeftText(getString(StringRes.my_activity_students) + "(" + talkedStudentCount + ")");
            getMNavBar().setRightImageResource(DrawableRes3.more);
        }

        View header = findViewById(IdRes.rl_search_bar);
        if (header != null) header.setVisibility(View.VISIBLE);

        BaseListAdapter<StudentItem> adapter = new StudentItemAdapter(this, studentListModel);
        adapter.setStatEvent("MyStudentPage", "点击学过的人整条");
        // Loading more begins when the last item becomes visible. The model is attached together
        // with the adapter before the first refresh.
        studentListView.setLoadMoreOnLastItemVisible(true);
        studentListView.attach(studentListModel, adapter);
        studentListView.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list. Code 1000 also records a price-change success event,
        // 1001 only reloads, and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                EventTracker.track(this, "MyStudentPage", "修改专属价成功");
                studentListModel.refresh();
            } else if (requestCode == 1001) {
                studentListModel.refresh();
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.track(this, "MyStudentPage", "筛选按钮点击");
        ArrayList<String> options = new ArrayList<>();
        String all = getString(StringRes.talked_student_all);
        String exclusive = getString(StringRes.talked_student_exclusive);
        options.add(all);
        options.add(exclusive);

        // The chosen option is matched by its label text: the all label sets filter mode 0 and the
        // exclusive label sets 1. Any other result leaves the mode as it was.
        XCActionSheet.show(
                this,
                options,
                str -> {
                    if (all.equals(str)) {
                        studentListModel.setFilterMode(0);
                    } else if (exclusive.equals(str)) {
                        studentListModel.setFilterMode(1);
                    }
                }
        ).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
    }

    @Override
    protected void registerListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the full current text as the keyword, and null becomes an
                // empty string.
                studentListModel.setSearchKeyword(s == null ? "" : s.toString());
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        // Setting empty text fires onTextChanged, which resets the search keyword to an empty
        // string.
        findViewById(IdRes.img_clear).setOnClickListener(v -> searchEdit.setText(""));

        // The event is tracked on every list update the model reports.
        studentListModel.registerOnListUpdateListener(() -> EventTracker.track(this, "MyStudentPage", "搜索后出现结果"));
    }
}
