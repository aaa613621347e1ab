/*
 * Shows the signed-in user's collected courses in a query list view. The list is built in
 * onCreate, views are found in onCreateView, and the adapter is attached in onActivityCreated once
 * both exist. Each onResume refreshes the list, and onListUpdate shows the empty view only when
 * the list has no items. onDestroy unregisters the listener and clears the list view.
 */
package com.obvalia.course.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.queryview.QueryListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.AccountImpl;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.course.Channel;

/**
 * 收藏的课程
 */
@Route(name = "我收藏的课程列表", path = "/course/fragment/my/collected")
public class MyCollectedLessonsFragment extends Fragment implements BaseList.OnListUpdateListener {

    private TextView titleView;
    private QueryListView listView;
    private View loadingView;
    private View emptyView;
    private CollectLessonList lessonList;

    public MyCollectedLessonsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The uid is read once, so this fragment keeps querying the same member for its lifetime.
        lessonList = new CollectLessonList(AccountImpl.getImpl().getUid());
        // Registering here makes this fragment hear every update, including local removals made by
        // the adapter.
        lessonList.registerOnListUpdateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.z0, container, false);
        listView = view.findViewById(R.id.K0);
        titleView = view.findViewById(R.id.s2);
        emptyView = view.findViewById(R.id.W3);
        loadingView = view.findViewById(R.id.M3);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText(getString(R.string.C1));

        // Both start hidden; the empty view appears only after an update reports zero items.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        BaseListAdapter<Course> adapter = new CollectLessonAdapter(getActivity(), lessonList, Channel.kCollect);
        // The adapter reports this key and tag on each row tap.
        adapter.setUMAnalytics(
                "my_course_buy", "点击收藏的课程");
        listView.setLoaderAdapter(lessonList, adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lessonList != null) {
            lessonList.unregisterOnListUpdateListener(this);
        }
        if (listView != null) {
            listView.clear();
        }
    }

    @Override
    public void onListUpdate() {
        // Also reacts to removals, so uncollecting the last course shows the empty view without a
        // reload.
        if (lessonList.itemCount() > 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // The list reloads every time the fragment resumes, picking up changes made on other
            // screens.
            listView.refresh();
        }
    }
}
