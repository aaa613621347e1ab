/*
 * Lets a user pick a member's photos in a grid and delete them, then reports the outcome to the
 * caller as an activity result. initData builds a PhotoList without the owner entry from the
 * servicer extra. setupGrid binds that list to a three-column grid, starts loading, and makes each
 * tap toggle that item's selection. The delete button asks for confirmation and then posts the
 * selected ids to the server. Success closes the screen with RESULT_OK, and the navigation bar's
 * right text closes it with RESULT_CANCELED.
 */
package com.rendavel.profile.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.ui.widget.queryview.view.GridRecycleView;

import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityServicerPictureBinding;
import com.rendavel.profile.photo.modle.PhotoList;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerPhotoEditActivity extends BaseBindingActivity<RendaVelViewModel, ActivityServicerPictureBinding> {

    private PhotoList photoList;
    private ServicerPhotoAdapter photoAdapter;

    /**
     * Must run after initData, since it hands photoList to the adapter and ends by requesting the
     * first page. One pixel spacing, converted from 3 dp, is used for column gaps, row gaps, top
     * and bottom padding, and the adapter's item size.
     */
    private void setupGrid() {
        int spacing = AndroidPlatformUtil.dpToPx(3f, this);
        GridRecycleView gridRecycleView = mBindingView.photoGridView.getRefreshableView();
        gridRecycleView.setNumColumns(3);
        gridRecycleView.setHorizontalSpacing(spacing);
        gridRecycleView.setVerticalSpacing(spacing);
        gridRecycleView.setPadding(0, spacing, 0, spacing);
        // The last argument tells the adapter whether the signed-in account owns these photos, as
        // PhotoList.isOwner decides.
        photoAdapter = new ServicerPhotoAdapter(this, photoList, true, photoList.isOwner());
        photoAdapter.updateItemSize(3, spacing);
        mBindingView.photoGridView.setLoadMoreOnLastItemVisible(true);
        mBindingView.photoGridView.init(photoList, photoAdapter);
        mBindingView.photoGridView.getRefreshableView().setOnItemClickListener((adapter, view, i) -> {
            onItemClick(adapter, view, i);
        });
        photoList.refresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected boolean initData() {
        // Without a member in the servicer extra there is nothing to list, so setup is refused.
        MemberInfo member = (MemberInfo) getIntent().getSerializableExtra("servicer");
        if (member == null) {
            return false;
        }
        // false: the edit grid lists only real photos, with no owner entry ahead of them.
        photoList = new PhotoList(member, false);

        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(getString(R.string.f));
        mBindingView.navBar.setRightText(getString(R.string.w));
        mBindingView.deleteBar.setVisibility(View.VISIBLE);
        setupGrid();
    }

    @Override
    protected void registerListeners() {
        mBindingView.navBar.setOnRightTextClick(view -> onCancelClick(view));
        mBindingView.deleteButton.setOnClickListener(view -> onDeleteClick(view));
    }

    private void onDeleteResult(HttpTask task) {
        XCProgressHUD.dismiss(this);
        HttpEngine.Result result = task.result;
        // On failure the screen stays open with its selection intact, and the server's message is
        // shown.
        if (result.success) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    private void onItemClick(BaseListAdapter2 adapter, View view, int position) {
        photoAdapter.toggleItemSelected(position);
    }

    private void onCancelClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onConfirmDelete(boolean confirmed) {
        if (confirmed) {
            // The selection is read again when the dialog is answered, so it matches what is
            // selected at that moment.
            deletePhotos(photoAdapter.getSelectedIds());
        }
    }

    private void onDeleteClick(View view) {
        ArrayList<Long> items = photoAdapter.getSelectedIds();
        // An empty selection never reaches the dialog or the server; the hint follows the device
        // language.
        if (items.isEmpty()) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(AndroidPlatformUtil.isChinese() ? "请选择要删除的照片。" : "Please select the photos.");
            return;
        }

        // Only a confirmed answer goes on to delete; the dialog's cancel text reuses the same
        // string as the navigation bar's right text.
        SDAlertDlg.show(getString(R.string.c), this, confirmed -> onConfirmDelete(confirmed)).setConfirmText(getString(R.string.C)).setCancelText(getString(R.string.w));
    }

    /**
     * Started for a result, so the caller learns under requestCode whether photos were deleted or
     * the screen was cancelled.
     */
    public static void launch(Activity activity, MemberInfo servicer, int requestCode) {
        Intent intent = new Intent(activity, ServicerPhotoEditActivity.class);
        intent.putExtra("servicer", servicer);
        activity.startActivityForResult(intent, requestCode);
    }

    private void deletePhotos(ArrayList<Long> ids) {
        // The progress indicator shown here is dismissed in onDeleteResult on both success and
        // failure.
        XCProgressHUD.show(this);
        JSONObject params = new JSONObject();

        try {
            JSONArray photoarr = new JSONArray();
            for (Long id : ids) {
                photoarr.put(id);
            }
            // The body takes the form {"pids": [...]}: selected ids 12 and 40 give
            // {"pids":[12,40]}.
            params.put("pids", photoarr);
        } catch (JSONException ignored) {
        }
        new HttpTaskBuilder("/media/photo/del").setParams(params).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(this)).setListener(taskResult -> onDeleteResult(taskResult)).execute();
    }
}
