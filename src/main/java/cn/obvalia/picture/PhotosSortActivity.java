/*
 * Screen where photos are reordered by dragging them in a sortable grid. start() parks the
 * caller's list in a static field and then launches the activity for a result. initData returns
 * false for a null or empty list. initViews wraps that same list object in the adapter, so the
 * adapter's moves reorder the caller's list directly. The grid opens in edit mode with a drag
 * already begun. Going back ends any active drag, and the right nav-bar button dispatches a back
 * navigation.
 */
package cn.obvalia.picture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.obvalia.picture.databinding.ActivityPhotosSortBinding;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.BackNavigation;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import java.util.ArrayList;

public class PhotosSortActivity extends BaseBindingActivity<RendaVelViewModel, ActivityPhotosSortBinding> {
    /**
     * The list is not put into the Intent. It is handed over through this static field and shared
     * by reference with the adapter.
     */
    private static ArrayList pendingPhotos;

    private PhotosSortAdapter adapter;

    /**
     * A long press starts dragging the pressed position. Returning true marks the event as
     * handled.
     */
    private boolean onItemLongPressed(RecyclerView adapterView, View view, int i, long l) {
        mBindingView.sortableGridView.beginDragAt(i);
        return true;
    }

    private void onItemClicked(RecyclerView adapterView, View view, int i, long l) {
        // getPhoto casts to InnerPhoto, so every element of the list must be an InnerPhoto.
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(adapter.getPhoto(i).toString());
    }

    public static void start(Activity context, ArrayList list, int requestCode) {
        PhotosSortActivity.pendingPhotos = list;
        Intent intent = new Intent(context, PhotosSortActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photos_sort;
    }

    @Override
    protected boolean initData() {
        // Both the null case and the empty case return false, for example a list of size 0.
        return pendingPhotos != null && pendingPhotos.size() != 0;
    }

    @Override
    protected void initViews() {
        adapter = new PhotosSortAdapter(this, pendingPhotos);
        mBindingView.sortableGridView.setAdapter(adapter);
        mBindingView.sortableGridView.setEditModeEnabled(true);
        // Starts dragging right away, with no long press needed.
        mBindingView.sortableGridView.beginDrag();
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Any drag still in progress is ended before back navigation is handled.
        if (mBindingView.sortableGridView.isDragging()) {
            mBindingView.sortableGridView.endDrag();
        }
        return false;
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        BackNavigation.dispatch(this);
    }

    @Override
    protected void registerListeners() {
        mBindingView.sortableGridView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            return PhotosSortActivity.this.onItemLongPressed(adapterView, view, i, l);
        });
        mBindingView.sortableGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            PhotosSortActivity.this.onItemClicked(adapterView, view, i, l);
        });
    }

}
