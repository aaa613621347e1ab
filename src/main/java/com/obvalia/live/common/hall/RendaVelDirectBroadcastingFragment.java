/*
 * Shows a two-column grid of live-cast rooms whose list endpoint is chosen from the "category" and
 * "isplayback" arguments that newInstance stores. The grid widget is found in onCreateView.
 * onActivityCreated then builds the RoomInfoList, registers this fragment as its query-finish
 * listener, configures the grid and adapter, shows a progress HUD and starts the first load.
 * onQueryFinish dismisses that HUD. Only outside playback mode with category 0 does the grid get a
 * header holding a second list of unfinished casts, whose "more" view opens
 * RendaVelUnFinishedDirectBroadcastingActivity; onDestroy unregisters the listener.
 */
package com.obvalia.live.common.hall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.ui.widget.queryview.QueryGridView2;
import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.model.RoomInfoList;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.utils.AndroidPlatformUtil;

public class RendaVelDirectBroadcastingFragment extends Fragment implements IQueryList.OnQueryFinishListener {

    /**
     * Set in onCreateView and read in onActivityCreated, which relies on the view having been
     * created first.
     */
    private QueryGridView2 queryGridView;
    /**
     * Stays null until onActivityCreated runs, which is why onDestroy checks it before
     * unregistering.
     */
    private RoomInfoList roomInfoList;

    /**
     * The header's list is a local RoomInfoList with no finish listener, so its load never touches
     * the progress HUD; it is refreshed as soon as the header is built.
     */
    private View createHeaderView(){
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.livecast_view_unfinished_header, null);
        GridRecycleView gridRecycleView = header.findViewById(R.id.gvUnfinished);
        header.findViewById(R.id.vgMoreUnfinished).setOnClickListener(this::onUnFinishedClick);
        // This local shadows the field of the same name; onDestroy only ever sees the field.
        XCQueryList<RoomInfo> roomInfoList =
                new RoomInfoList("/ugc/livecast/get/sep/list/unfinish", 6);
        DirectBroadcastingPlaybackAdapter adapter =
                new DirectBroadcastingPlaybackAdapter(getActivity(), roomInfoList);
        adapter.setPlaybackMode(true);
        gridRecycleView.setNumColumns(2);
        gridRecycleView.setAdapter(adapter);
        roomInfoList.refresh();
        return header;
    }

    private void onUnFinishedClick(View view){
        RendaVelUnFinishedDirectBroadcastingActivity.open(getActivity());
    }

    /**
     * The replay flag is stored as a Serializable Boolean and read back with getBoolean in
     * onActivityCreated.
     */
    public static RendaVelDirectBroadcastingFragment newInstance(int category, boolean replay){
        RendaVelDirectBroadcastingFragment fragment = new RendaVelDirectBroadcastingFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt("category", category);
        fragment.getArguments().putSerializable("isplayback", replay);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the arguments Bundle that newInstance sets.
        boolean isplayback = getArguments().getBoolean("isplayback");
        int type = getArguments().getInt("category");

        // Playback mode wins over the category: any category with isplayback uses the playback hot
        // list. Otherwise -1 gives the new-hot list, 0 the finished list, and any other value,
        // e.g. 3, the general list filtered by that category.
        String uri;
        if (isplayback) {
            uri = "/ugc/livecast/playback/hot/list";
        } else {
            if (type == -1) {
                uri = "/ugc/livecast/get/newhot/list";
            } else if (type == 0) {
                uri = "/ugc/livecast/get/sep/list/finish";
            } else {
                uri = "/ugc/livecast/get/sep/list";
            }
        }
        roomInfoList = new RoomInfoList(uri);
        // The category is passed on even when the endpoint ignores it, as in playback mode.
        roomInfoList.setCategory(type);
        roomInfoList.registerOnQueryFinishListener(this);

        GridRecycleView gridRecycleView = queryGridView.getRefreshableView();
        // The same 15dp value is used for both gaps and the left and right padding, so the outer
        // margins match the gaps between cells.
        int spacing = AndroidPlatformUtil.dpToPx(15, getActivity());
        gridRecycleView.setHorizontalSpacing(spacing);
        gridRecycleView.setVerticalSpacing(spacing);
        gridRecycleView.setPadding(spacing, 0, spacing, 0);
        gridRecycleView.setNumColumns(2);
        queryGridView.setLoadMoreOnLastItemVisible(true);
        // Every case except non-playback category 0 gets a blank 2dp spacer as its header.
        if (isplayback || type != 0) {
            View header = new View(getActivity());
            header.setLayoutParams(new AbsListView.LayoutParams(-1, AndroidPlatformUtil.dpToPx(2, getActivity())));
            queryGridView.getRefreshableView().addHeaderView(header);
        } else {
            GridRecycleView grid = queryGridView.getRefreshableView();
            // Clipping is turned off so content may draw into the grid's padding and outside child
            // bounds.
            grid.setClipChildren(false);
            grid.setClipToPadding(false);
            queryGridView.getRefreshableView().addHeaderView(createHeaderView());
        }
        DirectBroadcastingPlaybackAdapter adapter = new DirectBroadcastingPlaybackAdapter(getActivity(), roomInfoList);
        // The adapter's playback flag is the inverse of isplayback.
        adapter.setPlaybackMode(!isplayback);
        adapter.setUMAnalytics("s_live_list_page", "点击TAB直播课进入");
        queryGridView.init(roomInfoList, adapter);
        // The HUD is shown before the refresh; onQueryFinish hides it after any finished query,
        // whether it succeeded or was a load-more.
        XCProgressHUD.show(getActivity());
        roomInfoList.refresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.livecast_fragment_direct_broadcasting, container, false);
        queryGridView = view.findViewById(R.id.qvRoomList);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != roomInfoList) {
            roomInfoList.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    public void onQueryFinish(boolean isLoadingMoreData, boolean success, String msg) {
        // getActivity is null once the fragment is detached, and the dismiss is skipped then.
        if (null != getActivity()) {
            XCProgressHUD.dismiss(getActivity());
        }
    }
}
