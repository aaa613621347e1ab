/*
 * Shows the remote pictures as a grid. newInstance packs the list and whiteboard flag into
 * arguments, onCreateView inflates the layout and finds the grid, and onActivityCreated reads the
 * arguments and builds the adapter. A tap flows from the adapter through dispatchPhotoSelected to
 * the listener the host sets. Columns follow orientation, six in landscape and three in portrait,
 * and onConfigurationChanged updates both the column count and the cell size.
 */
package cn.obvalia.picture.remote;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.picture.R;
import cn.obvalia.picture.callback.OnCoursePhotoSelected;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class SelectRemotePicturesFragment extends Fragment {
    private OnCoursePhotoSelected photoSelectedListener;

    private QueryGridView gridView;
    private SelectRemotePictureAdapter adapter;

    private ArrayList pictures;
    private boolean blankWhiteBoard;

    private void initViews() {
        // column is the 3 dp gap in pixels, used for spacing, vertical padding and the cell size
        // calculation.
        int column = AndroidPlatformUtil.dpToPx(3, getActivity());
        int spanCount = getColumnCount();

        HeaderGridView listView = gridView.getRefreshableView();
        listView.setNumColumns(spanCount);
        listView.setHorizontalSpacing(column);
        listView.setVerticalSpacing(column);
        listView.setPadding(0, column, 0, column);

        adapter =
                new SelectRemotePictureAdapter(getActivity(), pictures, blankWhiteBoard);
        // Cell size must be computed before the adapter is attached, or the first cells would be
        // inflated at size 0.
        adapter.computeItemSize(spanCount, column);

        gridView.setLoadMoreOnLastItemVisible(true);
        gridView.getRefreshableView().setAdapter(adapter);
        adapter.setOnItemClickListener(this::dispatchPhotoSelected);
    }

    private int getColumnCount() {
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            return 6;
        } else {
            return 3;
        }
    }


    private void readArguments() {
        // Reads back the list packed by newInstance.
        pictures = (ArrayList) getArguments().getSerializable("pictures");
        blankWhiteBoard = getArguments().getBoolean("blank_white_board", false);
    }

    /**
     * Arguments are stored in a Bundle so the fragment can be rebuilt from them without the host's
     * fields.
     */
    public static SelectRemotePicturesFragment newInstance(ArrayList pictures, boolean blankWhiteBoard) {
        SelectRemotePicturesFragment fragment = new SelectRemotePicturesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pictures", pictures);
        bundle.putSerializable("blank_white_board", blankWhiteBoard);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no listener set, taps are dropped.
     */
    private void dispatchPhotoSelected(InnerPhoto photo, int index) {
        if (photoSelectedListener != null) {
            photoSelectedListener.onSinglePhotoSelected(photo, index);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spanCount = getColumnCount();
        int column = AndroidPlatformUtil.dpToPx(3, getActivity());
        gridView.getRefreshableView().setNumColumns(spanCount);
        // adapter is null if the configuration changes before onActivityCreated; recycled cells
        // keep their old size and only newly inflated ones use the new one.
        if (adapter != null) {
            adapter.computeItemSize(spanCount, column);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.i, container, false);
        gridView = view.findViewById(R.id.B);
        return view;
    }

    /**
     * The host must call this before taps arrive.
     */
    public void setOnPhotoSelected(OnCoursePhotoSelected listener) {
        photoSelectedListener = listener;
    }
}
