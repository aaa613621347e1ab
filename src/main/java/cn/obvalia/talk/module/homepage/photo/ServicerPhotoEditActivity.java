/*
 * Lets the user pick photos of a servicer in a three-column grid and delete them on the server,
 * then reports the outcome to the screen that opened it. A caller opens it through start with a
 * MemberInfo, which initData reads back to build the PhotoListModel. setupGrid needs both that
 * model and the grid view found in getViews, and it binds them to a selectable adapter before the
 * first refresh. Tapping a cell toggles its selection, and the delete button confirms before
 * deletePhotos posts the selected ids. The right nav button closes with RESULT_CANCELED, and a
 * successful delete closes with RESULT_OK.
 */
package cn.obvalia.talk.module.homepage.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.photo.model.PhotoListModel;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import app.talk.core.IdRes;
import app.talk.core.LayoutRes;
import app.talk.core.StringRes;

import lib.foundation.account.MemberInfo;
import lib.foundation.network.DownloadCallback;
import lib.foundation.network.HttpEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerPhotoEditActivity extends BaseActivity {

  private MemberInfo servicer;

  private QueryGridView photoGridView;

  private PhotoListModel photoList;

  private PhotoGridAdapter photoAdapter;


  /**
   * Sends a body of the form {"pids": [id, ...]} with the ids in list order. The loading dialog is
   * dismissed in the callback on both outcomes. On failure the screen stays open with its
   * selection intact, so the user can retry.
   */
  private void deletePhotos(ArrayList<Long> photos) {
    LoadingDialogUtil.show(this);
    JSONObject o = new JSONObject();
    try {
      JSONArray array = new JSONArray();
      for (Long pid : photos) {
        array.put(pid);
      }
      o.put("pids", array);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpRequester.post("/media/photo/del", o, new DownloadCallback.HttpTaskCallBackAdapter() {
      @Override
      public void onTaskFinish(DownloadCallback info) {
        LoadingDialogUtil.dismiss(ServicerPhotoEditActivity.this);
        HttpEngine.HttpResponse httpResponse = info.response;
        if (httpResponse.success) {
          // RESULT_OK tells the caller that photos were removed.
          setResult(RESULT_OK);
          finish();
        } else {
          ToastUtil.showError(httpResponse.errorMessage());
        }
      }
    });
  }

  private void setupGrid() {
    // One 3dp gap, converted to pixels, is used for the grid spacing and the vertical padding. The
    // same gap is handed to the adapter together with the column count, so both agree on 3
    // columns.
    int padding = AndroidVersion.dpToPx(3f, this);

    HeaderGridView gridView = (HeaderGridView) photoGridView.getRefreshableView();
    gridView.setNumColumns(3);
    gridView.setHorizontalSpacing(padding);
    gridView.setVerticalSpacing(padding);
    gridView.setPadding(0, padding, 0, padding);

    photoAdapter = new PhotoGridAdapter(this, photoList);
    photoAdapter.setSelectable(true);
    photoAdapter.setColumns(3, padding);
    photoGridView.setLoadMoreOnLastItemVisible(true);
    // Binding has to come before photoList.refresh() below, so the first page lands in this
    // adapter.
    photoGridView.bind(photoList, photoAdapter);

    ((HeaderGridView) photoGridView.getRefreshableView())
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          @AutoClick
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ClickTracker.trackItemClick(adapterView,view,i);
            // The clicked position selects or deselects that photo. The delete button later reads
            // the result through getSelectedIds.
            photoAdapter.toggleSelection(i);
          }
        });

    photoList.refresh();
  }

  /**
   * Uses startActivityForResult, so reqCode comes back with RESULT_OK after a delete or
   * RESULT_CANCELED from the nav button. The member is passed as the Serializable extra
   * "servicer".
   */
  public static void start(Activity act, MemberInfo info, int reqCode) {
    Intent intent = new Intent(act, ServicerPhotoEditActivity.class);
    intent.putExtra("servicer", info);
    act.startActivityForResult(intent, reqCode);
  }


  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_servicer_picture;
  }

  @Override
  protected void getViews() {
    photoGridView = (QueryGridView) findViewById(IdRes.viewPictures);
  }

  @Override
  protected boolean initData() {
    servicer = (MemberInfo) getIntent().getSerializableExtra("servicer");
    // Without a servicer extra no model is built and false is returned.
    if (null == servicer) {
      return false;
    }
    photoList = new PhotoListModel(servicer, false);
    return true;
  }

  @Override
  protected void initViews() {
    getMNavBar().setLeftText(getString(StringRes.activity_servicer_picture_title));
    getMNavBar().setRightText(getString(StringRes.cancel));
    findViewById(IdRes.vgDelete).setVisibility(View.VISIBLE);
    setupGrid();
  }

  @Override
  protected void onNavBarRightViewClick() {
    super.onNavBarRightViewClick();
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  protected void registerListeners() {
    findViewById(IdRes.btnDelete).setOnClickListener(new View.OnClickListener() {
      @AutoClick
      @Override
      public void onClick(View v) {
        ClickTracker.trackClick(v);
        // An empty selection only shows a locale-dependent tip and opens no dialog.
        if (photoAdapter.getSelectedIds().size() < 1) {
          ToastUtil.showTip(AndroidVersion.isChinese() ?
              "请选择要删除的照片。" : "Please select the photos.");
          return;
        }

        AlertDialogUtil dialogUtil = AlertDialogUtil.show(
            getString(StringRes.activity_servicer_picture_delete_prompt),
            ServicerPhotoEditActivity.this,
            new AlertDialogUtil.OnAlertDlgClickListener() {
              @Override
              public void onAlertDlgClicked(boolean confirmed) {
                if (confirmed) {
                  // The selection is read when the user confirms, not when the dialog opens.
                  deletePhotos(photoAdapter.getSelectedIds());
                }
              }
            });

        // The button labels are set on the returned dialog helper after show.
        dialogUtil.setConfirmText(getString(StringRes.delete));
        dialogUtil.setCancelText(getString((StringRes.cancel)));
      }
    });
  }
}
