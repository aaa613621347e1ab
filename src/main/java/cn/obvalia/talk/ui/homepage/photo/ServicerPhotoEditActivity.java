/*
 * Lets the user pick photos of a servicer in a three-column grid and delete them with one server
 * request. start() passes the Servicer as an intent extra, initData() reads it back and builds the
 * PhotoListData that both the grid and PhotoGridAdapter are bound to. Tapping a cell toggles its
 * selection in the adapter; the delete button checks that something is selected, asks for
 * confirmation, then posts the selected ids. A successful delete finishes with RESULT_OK so the
 * caller can react, while the right nav button finishes with RESULT_CANCELED.
 */
package cn.obvalia.talk.ui.homepage.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.data.model.Servicer;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.net.CommonParams;
import cn.obvalia.talk.model.photo.PhotoListData;
import cn.obvalia.talk.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerPhotoEditActivity  extends BaseActivity {

    private QueryGridView pictureGrid;
    private PhotoListData dataManager;
    private PhotoGridAdapter photoAdapter;
    private Servicer servicer;

    /**
     * The caller receives the outcome in onActivityResult under requestCode; RESULT_OK is set only
     * after the server confirms the deletion.
     */
    public static void start(Activity activity, Servicer servicer, int requestCode) {
        Intent intent = new Intent(activity, ServicerPhotoEditActivity.class);
        intent.putExtra("servicer", servicer);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_picture;
    }

    @Override
    protected boolean initData() {
        // The extra key must match the one written in start(); without a Servicer there is nothing
        // to load, so setup reports failure.
        servicer = (Servicer) getIntent().getSerializableExtra("servicer");
        if (servicer == null) {
            return false;
        }

        // The grid, the adapter and the refresh below all share this one list object, so it must
        // exist before initPhotoGrid runs.
        dataManager = new PhotoListData(servicer, false);
        return true;
    }

    @Override
    protected void getViews() {
        this.pictureGrid = (QueryGridView) findViewById(R.id.viewPictures);
    }

    private void initPhotoGrid() {
        // 3 dp converted to pixels, for example about 6 px on a density-2 screen, serves as the
        // gap between cells, the grid's top and bottom padding, and the spacing handed to the
        // adapter.
        final int space = LocaleUtil.dpToPx(3, this);
        HeaderGridView headerGridView = (HeaderGridView) pictureGrid.getRefreshableView();
        headerGridView.setNumColumns(3);
        headerGridView.setHorizontalSpacing(space);
        headerGridView.setVerticalSpacing(space);
        headerGridView.setPadding(0, space, 0, space);
        photoAdapter = new PhotoGridAdapter(this, dataManager);
        photoAdapter.setSelectMode(true);
        // Keeps the adapter's column count and spacing in step with setNumColumns(3) and the
        // spacing set above; change both places together.
        photoAdapter.setGridLayout(3, space);
        // Asks the grid to request more data when its last cell becomes visible.
        pictureGrid.setLoadMoreOnLastItemVisible(true);
        pictureGrid.bindData(dataManager, photoAdapter);
        ((HeaderGridView) pictureGrid.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                photoAdapter.toggleSelection(position);
            }
        });
        // Started only after bindData so loaded photos reach the bound adapter.
        dataManager.refresh();
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.activity_servicer_picture_title));
        getMNavBar().setRightText(getString(R.string.cancel));
        findViewById(R.id.vgDelete).setVisibility(View.VISIBLE);

        initPhotoGrid();
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a localized hint is shown and no dialog or request
                // is made.
                if (photoAdapter.getSelectedIds().size() < 1) {
                    ToastUtil.show(LocaleUtil.isChinese() ? "请选择要删除的照片。" : "Please select the photos.");
                } else {
                    SDAlertDlg.show(getString(R.string.activity_servicer_picture_delete_prompt), ServicerPhotoEditActivity.this, new SDAlertDlg.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean confirmClick) {
                            if (confirmClick) {
                                // Selected ids are read when the user confirms, so they reflect
                                // the selection at that moment.
                                deletePhotos(photoAdapter.getSelectedIds());
                            }
                        }
                    }).setConfirmText(getString(R.string.delete)).setCancelText(getString(R.string.cancel));
                }
            }
        });
    }

    /**
     * Sends a body of the form {"pids":[id, ...]}; a progress dialog is shown first and dismissed
     * in the callback on both success and failure. A JSONException is only printed, and the
     * request is still posted.
     */
    private void deletePhotos(ArrayList<Long> selectedPictures) {
        DialogUtil.show(this);
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Long pictureID: selectedPictures) {
                jsonArray.put(pictureID);
            }
            jsonRequest.put("pids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams.post("/media/photo/del", jsonRequest, new HttpTask.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(HttpTask httpTask) {
                DialogUtil.dismiss(ServicerPhotoEditActivity.this);
                // On failure the screen stays open with its selection intact, so the user can
                // retry after reading the error.
                if (httpTask.result.success) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showError(httpTask.result.getErrorMessage());
                }
            }
        });

    }

    @Override
    protected void onNavBarRightViewClick() {
        // The right nav text is "cancel", so this leaves without deleting anything.
        super.onNavBarRightViewClick();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
