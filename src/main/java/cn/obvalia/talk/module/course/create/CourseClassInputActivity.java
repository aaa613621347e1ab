/*
 * Lets the user build and edit a list of class titles, then hands the list back to the calling
 * screen as a JSON string. The titles arrive and leave under the same "course_class_titles" extra,
 * as an array of objects that each hold one "title". CourseClassAdapter holds the working list:
 * the add button appends to it, and tapping a row opens an input dialog that rewrites that row.
 * The adapter reports changes so the empty-state prompt can be shown or hidden. The nav-bar right
 * button and the back key both read the adapter's titles to decide whether to return a result,
 * warn, or leave at once.
 */
package cn.obvalia.talk.module.course.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.talk.core.R;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.utils.toast.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseClassInputActivity extends BaseActivity {

    private CourseClassAdapter adapter;
    private TextView tipView;
    private Button addButton;
    private ListView classList;

    /**
     * Returns false as soon as any title still equals the default placeholder string, so ["Intro",
     * placeholder] fails and ["Intro", "Review"] passes. An empty list passes.
     */
    private boolean isTitleListValid(ArrayList<String> titles) {
        for (String title : titles) {
            if (getString(R.string.course_create_class_schedule_default_title).equals(title)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes the existing titles as a string extra because JSONArray cannot go into an Intent
     * directly. A null array adds no extra, and the screen then opens with an empty list.
     */
    public static void start(Activity context, JSONArray classTitles, int requestCode) {
        Intent intent = new Intent(context, CourseClassInputActivity.class);
        if (classTitles != null) {
            intent.putExtra("course_class_titles", classTitles.toString());
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_class_input;
    }

    @Override
    protected void getViews() {
        tipView = (TextView) findViewById(R.id.tvPrompt);
        addButton = (Button) findViewById(R.id.btnAddClass);
        classList = (ListView) findViewById(R.id.lvCourseClass);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        // The adapter is built here, before any titles are parsed, so setTitles below has a
        // target.
        adapter = new CourseClassAdapter(this, new CourseClassAdapter.ClassListListener() {
            @Override
            public void onDataChanged() {
                // Shows the prompt only while the list is empty, so removing the last row brings
                // it back.
                if (adapter.getCount() > 0) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEditTitle(final int position, String title) {
                SDInputAlertDlg alertDialog = SDInputAlertDlg.showDlg(
                        getString(R.string.course_create_class_schedule_input_title), title,
                        CourseClassInputActivity.this, new SDInputAlertDlg.OnInputFinishedListener() {
                    @Override
                    public void onInputFinished(boolean isOK, String value) {
                        // A cancelled dialog or an empty entry leaves the row's old title
                        // unchanged.
                        if (isOK && !TextUtils.isEmpty(value)) {
                            adapter.updateTitle(value, position);
                        }
                    }
                });
                alertDialog.setSingleLine(true);
            }
        });
        String classTitles = getIntent().getStringExtra("course_class_titles");
        // Each array element's "title" field becomes one row. A malformed string is logged, and
        // the list then stays empty.
        if (!TextUtils.isEmpty(classTitles)) {
            ArrayList<String> titles = new ArrayList<>();
            try {
                JSONArray classTitlesJson = new JSONArray(classTitles);
                for (int i = 0; i < classTitlesJson.length(); i++) {
                    titles.add(classTitlesJson.optJSONObject(i).optString("title"));
                }
                // setTitles runs before setAdapter, so the ListView draws the parsed rows on its
                // first layout.
                adapter.setTitles(titles);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        classList.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                adapter.addClass();
            }
        });
    }

    @Override
    protected void onNavBarRightViewClick() {
        ArrayList<String> titles = adapter.getTitles();
        // With nothing entered, the screen closes without calling setResult, so the caller gets a
        // cancelled result and keeps its old titles.
        if (titles == null || titles.isEmpty()) {
            finish();
        } else if (isTitleListValid(titles)) {
            // Writes the titles back in the same {"title": ...} shape that initViews parses, so
            // the list can go through this screen again.
            JSONArray classTitles = new JSONArray();
            for (String title : titles) {
                JSONObject classTitleJson = new JSONObject();
                try {
                    classTitleJson.put("title", title);
                    classTitles.put(classTitleJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("course_class_titles", classTitles.toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // At least one row still holds the placeholder title, so the screen stays open and
            // shows a hint.
            ToastUtil.showResId(R.string.course_create_class_schedule_complete_tip);
        }
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> titles = adapter.getTitles();
        // An empty list has nothing to lose and closes at once. Otherwise the user must confirm,
        // because leaving discards the entered titles.
        if (titles == null || titles.isEmpty()) {
            super.onBackPressed();
        } else {
            AlertDialogUtil.showAlertDlg(getString(R.string.course_create_class_schedule_input_title_exit_tip),
                    this, new AlertDialogUtil.OnAlertDlgClickListener() {
                @Override
                public void onAlertDlgClicked(boolean confirmClick) {
                    if (confirmClick) {
                        finish();
                    }
                }
            });
        }
    }
}
