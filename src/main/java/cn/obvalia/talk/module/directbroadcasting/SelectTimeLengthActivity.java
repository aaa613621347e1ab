/*
 * Shows a list of time lengths under a prompt header, seeded with the caller's current value. The
 * screen is started for a result.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.navigation.PromptViews;

public class SelectTimeLengthActivity extends BaseActivity {

    private ListView listView;
    private TimeLengthAdapter adapter;

    public static void start(Activity activity, int timeLength, int requestCode) {
        Intent intent = new Intent(activity, SelectTimeLengthActivity.class);
        intent.putExtra("time_length", timeLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_time_lenght;
    }

    @Override
    protected boolean initData() {
        // A missing "time_length" extra falls back to 180 before the value reaches the adapter.
        adapter = new TimeLengthAdapter(this, getIntent().getIntExtra("time_length", 180));
        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvTimeLength);
    }

    @Override
    protected void initViews() {
        // The prompt header is added before setAdapter, as older ListView versions require. It
        // also shifts every item position in the list by one.
        listView.addHeaderView(PromptViews.createPromptView(this, getString(R.string.direct_broadcasting_stop_prompt)));
        listView.setAdapter(adapter);

    }

    @Override
    protected void registerListeners() {

    }
}
