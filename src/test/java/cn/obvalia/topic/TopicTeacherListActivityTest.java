package cn.obvalia.topic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.topic.model.Topic;
import cn.obvalia.topic.view.teacher_list.TopicTeacherListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** A topic's teachers, opened as the topic page opens them: a grid of the server's teachers. */
@RunWith(RobolectricTestRunner.class)
public class TopicTeacherListActivityTest {

    @Test
    public void showsTheTopicsTeachers() throws Exception {
        try (ApiStandIn api = com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn()) {
            api.reply("/klian/topic/gettopicteacherlist", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":9}],\"more\":false},"
                    + "\"ext\":{\"users\":[{\"uid\":9,\"name\":\"Ann\"}]}}");
            TopicTeacherListActivity.Companion.open(RuntimeEnvironment.getApplication(), new Topic().parse(new JSONObject().put("topicid", 4)));
            Activity page = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            GridView teachers = findGrid(page);
            com.obvalia.pay.coupon.MyCouponActivityTest.waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 1);
            android.view.View row = teachers.getAdapter().getView(0, null, teachers);
            androidx.databinding.DataBindingUtil.getBinding(row).executePendingBindings(); // a detached row binds when attached
            TextView name = row.findViewById(com.obvalia.topic.R.id.name);
            assertEquals("Ann", name.getText().toString());
        }
    }

    private static GridView findGrid(Activity page) {
        android.view.ViewGroup layout = page.findViewById(com.obvalia.topic.R.id.teacherListLayout);
        return ((QueryGridView) layout.getChildAt(0)).getRefreshableView();
    }
}
