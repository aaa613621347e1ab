/*
 * Shows rooms from the enroll-list endpoint in a two-column grid whose cells are drawn by a
 * playback-mode DirectBroadcastingPlaybackAdapter. Android calls onCreate, then onCreateView, then
 * onActivityCreated. So roomList and gridView both exist by the time onActivityCreated wires them
 * together and starts the first load.
 */
package com.obvalia.live.common.hall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.queryview.QueryGridView2;
import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.live.common.model.RoomInfoList;
import com.obvalia.livebroadcast.R;
import com.obvalia.utils.AndroidPlatformUtil;

@Route(path = "/livecast/directbroadcasting/fragment/bought")
public class BoughtDirectBroadcastingFragment extends Fragment {

    private RoomInfoList roomList;

    private QueryGridView2 gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GridRecycleView gridRecycleView = gridView.getRefreshableView();
        // One 15dp value, converted to pixels, is shared by the horizontal gap, the vertical gap
        // and the left and right padding, so the outer margins match the gaps between cells.
        int spacing = AndroidPlatformUtil.dpToPx(15, getActivity());
        gridRecycleView.setHorizontalSpacing(spacing);
        gridRecycleView.setVerticalSpacing(spacing);

        gridRecycleView.setPadding(spacing, 0, spacing, 0);
        gridRecycleView.setNumColumns(2);
        gridView.setLoadMoreOnLastItemVisible(true);

        // A blank header view, full width and 2dp tall, is added to the grid and leaves a small
        // gap above the first row.
        View headView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidPlatformUtil.dpToPx(2, getActivity()));
        headView.setLayoutParams(lp);
        gridView.getRefreshableView().addHeaderView(headView);
        DirectBroadcastingPlaybackAdapter adapter = new DirectBroadcastingPlaybackAdapter(getActivity(), roomList);
        // Playback mode is set before init and refresh, so rows bound from the first load already
        // show status badges. The analytics key and tag set here are logged by openRoom each time
        // a cell is tapped.
        adapter.setPlaybackMode(true);
        adapter.setUMAnalytics("my_course_buy", "点击直播课");
        gridView.init(roomList, adapter);
        gridView.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomList = new RoomInfoList("/ugc/livecast/get/enrolllist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.z, container, false);
        gridView = view.findViewById(R.id.g0);

        return view;
    }

}
