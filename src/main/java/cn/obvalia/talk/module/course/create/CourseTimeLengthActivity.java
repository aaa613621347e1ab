/*
 * Opens a screen listing the allowed time lengths, with the caller's current length and index
 * preselected. start puts the options array, current length and index into the Intent. initData
 * reads them back, falling back to 180 for the length and 0 for the index. TimeLengthAdapter
 * receives all three and shows the list.
 */
package cn.obvalia.talk.module.course.create;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.talk.core.R;

import cn.obvalia.talk.module.base.BaseActivity;

public class CourseTimeLengthActivity extends BaseActivity {
    private ListView lengthList;
    private TimeLengthAdapter lengthAdapter;
    private int selectedIndex = 0;

    /**
     * Each value is sent under its own extra, with the request code supplied by the caller.
     */
    public static void start(Activity context, int[] lenArray,
                             int currLen, int currIndex, int requestCode) {
        Intent intent = new Intent(context, CourseTimeLengthActivity.class);
        intent.putExtra("time_length", currLen);
        intent.putExtra("index", currIndex);
        intent.putExtra("time_length_array", lenArray);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_time_lenght;
    }

    @Override
    protected void getViews() {
        lengthList = (ListView) findViewById(R.id.lvTimeLength);
    }

    @Override
    protected boolean initData() {
        selectedIndex = this.getIntent().getIntExtra("index", 0);
        lengthAdapter = new TimeLengthAdapter(this, getIntent().getIntArrayExtra("time_length_array"),
                selectedIndex, getIntent().getIntExtra("time_length", 180));
        return true;
    }

    @Override
    protected void initViews() {
        lengthList.setAdapter(lengthAdapter);
    }

    @Override
    protected void registerListeners() {

    }
}
