/*
 * Shows the same photo grid in edit mode so photos can be deleted, started for a result by the
 * photo wall. initParams builds a PhotoList from the "servicer" extra. initGrid binds that list to
 * a PhotoAdapter with edit mode on, and setListeners wires the delete button. deletePhotos posts
 * the selected ids as "pids" to "/media/photo/del" while a loading dialog shows, and leaves the
 * outcome to PhotoDeleteCallback.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DisplayUtils;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.model.entity.MemberInfo;
import cn.obvalia.talk.model.photo.PhotoList;
import cn.obvalia.talk.model.util.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerPhotoEditActivity extends BaseActivity {
    private MemberInfo servicer;
    private QueryGridView photoGrid;
    private PhotoList photoList;
    PhotoAdapter photoAdapter;

    public static void start(Activity activity, final MemberInfo servicer, int requestCode) {
        Intent intent = new Intent(activity, ServicerPhotoEditActivity.class);
        intent.putExtra("servicer", servicer);
        // Started for a result so the photo wall can reload its photos when this screen returns
        // RESULT_OK.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_servicer_picture;
    }

    @Override
    protected boolean initParams() {
        servicer = (MemberInfo) getIntent().getSerializableExtra("servicer");
        // Without a MemberInfo extra, initParams returns false and no PhotoList is built.
        if (servicer == null) {
            return false;
        }
        photoList = new PhotoList(servicer, false);
        return true;
    }

    @Override
    protected void initViews() {
        photoGrid = (QueryGridView) findViewById(Ids.viewPictures);
    }

    @Override
    protected void initData() {
        navBar.setLeftText(getString(Strings.activity_servicer_picture_title));
        navBar.setRightText(getString(Strings.cancel));
        // The layout is shared with the photo wall; only this screen makes the delete group
        // visible.
        findViewById(Ids.vgDelete).setVisibility(View.VISIBLE);
        initGrid();
    }

    @Override
    protected void setListeners() {
        findViewById(Ids.btnDelete).setOnClickListener(new PhotoDeleteClickListener(this));
    }

    private void deletePhotos(ArrayList<Long> pids) {
        LoadingDialog.show(this);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Ids are added in list order; an empty list still sends an empty pids array.
            for (Long pid : pids) {
                array.put(pid);
            }
            jsonObject.put("pids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApi.post("/media/photo/del", jsonObject, new PhotoDeleteCallback(this));
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The right button reads cancel. It returns RESULT_CANCELED so the caller skips its
        // reload, then closes the screen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    private void initGrid() {
        final HeaderGridView listView = (HeaderGridView) photoGrid.getRefreshableView();
        final int column = 3;
        int margin = DisplayUtils.dipToPx(3, this);
        listView.setNumColumns(column);
        listView.setHorizontalSpacing(margin);
        listView.setVerticalSpacing(margin);
        listView.setPadding(0, margin, 0, margin);
        photoAdapter = new PhotoAdapter(this, photoList);
        // Edit mode is turned on before the adapter is bound to the grid. Item taps go to
        // PhotoEditItemClickListener instead of the wall's PhotoItemClickListener.
        photoAdapter.setEditMode(true);
        photoAdapter.setColumnLayout(column, margin);
        photoGrid.setLoadMoreOnLastItemVisible(true);
        photoGrid.init(photoList, photoAdapter);
        ((HeaderGridView) photoGrid.getRefreshableView()).setOnItemClickListener(new PhotoEditItemClickListener(this));
        photoList.reload();
    }
}
