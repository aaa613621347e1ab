/*
 * Hosts the remote picture picker. start stores the options in a static field and launches for a
 * result. initData reads those options, getViews builds the grid fragment from the fields initData
 * fills, so initData must run first, and initViews attaches the fragment and, when allowed, shows
 * a nav bar button for local pictures. A tap in the grid or a local pick both end in
 * finishWithPhoto, which returns the chosen InnerPhoto and its index and closes the picker.
 */
package cn.obvalia.picture.remote;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.obvalia.picture.R;
import cn.obvalia.picture.callback.OnCoursePhotoSelected;
import cn.obvalia.picture.databinding.ActivitySelectPicturesBinding;
import cn.obvalia.picture.model.SelectRemotePictureOption;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SelectRemotePicturesActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySelectPicturesBinding> implements OnCoursePhotoSelected {
    private ArrayList photos;
    private SelectRemotePicturesFragment fragment;
    private boolean needBlankPhoto = false;
    private boolean needLocalPhoto;

    /**
     * Options are passed through this static field, not the Intent. initData reads it and it is
     * cleared when the picker closes, so a launch that did not go through start() finds null and
     * fails, while a picker recreated after a configuration change reads the same options.
     */
    private static SelectRemotePictureOption pendingOption;

    /**
     * Only the first picture is used and is returned with position -1; an empty list returns
     * without finishing. Unit.INSTANCE is returned so the method can serve as a Kotlin callback.
     */
    private Unit onLocalPicturesSelected(List pictures) {
        if (!pictures.isEmpty()) {
            Picture picture = (Picture) pictures.get(0);
            finishWithPhoto(new InnerPhoto(picture.getPath(), picture.getPath(), picture.isLocal()), -1);
        }
        return Unit.INSTANCE;
    }

    /**
     * requestCode comes back to the caller's onActivityResult together with the extras set in
     * finishWithPhoto.
     */
    public static void start(Activity activity, SelectRemotePictureOption option, String id, int requestCode) {
        pendingOption = option;
        Intent intent = new Intent(activity, SelectRemotePicturesActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Callers read the result under these two keys; position is -1 for a local picture and also
     * for the whiteboard entry, which the adapter reports as -1.
     */
    private void finishWithPhoto(InnerPhoto photo, int position) {
        Intent intent = new Intent();
        intent.putExtra("selected_inner_photo", photo);
        intent.putExtra("selected_inner_photo_position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void getViews() {
        fragment = SelectRemotePicturesFragment.newInstance(this.photos, this.needBlankPhoto);
        fragment.setOnPhotoSelected(this);
    }

    @Override
    protected boolean initData() {
        // False means there is nothing to show: no pending options, or a null or empty photo list.
        if (pendingOption == null) {
            return false;
        }
        photos = pendingOption.getPhotos();
        needBlankPhoto = pendingOption.needBlankPhoto();
        needLocalPhoto = pendingOption.needLocalPhoto();
        return photos != null && !photos.isEmpty();
    }

    @Override
    protected void initViews() {
        // The fragment built in getViews fills the container with id e.
        getSupportFragmentManager().beginTransaction().replace(R.id.e, fragment).commit();
        if (needLocalPhoto) {
            // The right text appears only when local pictures are allowed, and tapping it runs
            // onNavBarRightViewClick.
            mBindingView.navBar.setRightText(getString(R.string.e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // 1001: request code of the local picture picker
            if (1001 == requestCode) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(this, data, this::onLocalPicturesSelected);
            } else if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is being recreated, so the options survive a
        // configuration change and are cleared only on a real close.
        if (isFinishing()) {
            pendingOption = null;
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The picker allows a single picture, which onLocalPicturesSelected returns.
        // Request code 1001 must match the check in onActivityResult.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                        .setSelectCount(1)
                        .setNeedWhiteboard(needBlankPhoto)
                        .setRequestCode(1001));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.b;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onSinglePhotoSelected(InnerPhoto photo, int index) {
        // The index arrives already shifted by the adapter, so it matches the caller's photo list.
        finishWithPhoto(photo, index);
    }
}
