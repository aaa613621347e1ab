/*
 * Shows remote pictures from a source handed over through a static field and returns the first
 * picture the fragment reports, together with its index. start() stores the source and launches
 * the activity. initData reads the settings from that source, getViews builds the list fragment,
 * and initViews attaches it. When the source asks for it, a nav-bar button opens the local picker,
 * and the first local path it returns comes back with index -1. onDestroy clears the source, but
 * only when the activity is really finishing.
 */
package cn.obvalia.talk.utils.picture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.cydevex.data.picture.Photo;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.module.base.BaseActivity;

import java.util.ArrayList;

public class SelectRemotePicturesActivity extends BaseActivity implements RemotePicturesFragment.OnPictureSelectedListener {
    private RemotePicturesFragment fragment;

    /**
     * Static, so start() can pass the source without putting it in the Intent; it stays set across
     * instances until a finishing onDestroy clears it.
     */
    private static RemotePictureSource pictureSource;
    private boolean multiple = false;
    private int maxCount = 0;

    private ArrayList<Photo> pictures;

    private boolean showLocalButton;

    /**
     * Launch through this method, not with a bare Intent: initData reads the source from the
     * static field set here, and the caller receives the result in onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, RemotePictureSource pictures, String title, int requestCode) {
        SelectRemotePicturesActivity.pictureSource = pictures;
        Intent intent = new Intent(activity, SelectRemotePicturesActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_select_remote_pictures;
    }

    @Override
    protected boolean initData() {
        if (null == pictureSource) {
            return false;
        }

        pictures = pictureSource.getPictures();
        multiple = pictureSource.isMultiple();
        maxCount = pictureSource.getMaxCount();
        showLocalButton = pictureSource.isShowLocalButton();

        // Cleared when the picker closes (onDestroy), so a launch that skips start() fails initData
        // instead of reusing an old source, while a recreated picker reads the same source.
        // Refuses to open when there are no pictures or maxCount is 0.
        return (pictures != null && !pictures.isEmpty()) && maxCount != 0;
    }

    @Override
    protected void getViews() {
        fragment = RemotePicturesFragment.newInstance(pictures, maxCount, multiple);
        fragment.setSelectable(true);
        // The fragment reports taps to onPictureSelected, which finishes this activity at once, so
        // only one picture is ever returned.
        fragment.setOnPictureSelectedListener(this);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.IdRes.courseWareList).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.flFragmentContainer, fragment).commit();

        if (showLocalButton) {
            getMNavBar().setRightText(getString(AppResources.StringRes.local_picture));
        }
    }

    @Override
    protected void registerListeners() {
    }

    /**
     * The caller reads these two extras; index is the position in the remote list, or -1 for a
     * picture from the local picker.
     */
    private void returnResult(Photo photo, int index) {
        Intent intent = new Intent();
        intent.putExtra("selected_inner_photo", photo);
        intent.putExtra("selected_inner_photo_position", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPictureSelected(Photo photo, int index) {
        returnResult(photo, index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            pictureSource = null;
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        LocalPicturesOptions options = new LocalPicturesOptions();
        options.maxSelectCount = maxCount;
        options.multiSelect = multiple;

        // 1001 is the request code that onActivityResult checks to recognise the local picker's
        // reply.
        SelectLocalPicturesActivity.start(this, options, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                ArrayList<PictureActivityHelper.PictureItem> list = (ArrayList<PictureActivityHelper.PictureItem>) data.getSerializableExtra("pics");
                if (null != list && !list.isEmpty()) {
                    // Only the first item is used even if multiSelect allowed more; its path
                    // serves as both Photo path arguments.
                    PictureActivityHelper.PictureItem pictureItem = list.get(0);
                    Photo photo = new Photo(pictureItem.getPath(), pictureItem.getPath(), pictureItem.isExists());
                    returnResult(photo, -1);
                }
            } else {
                // Other request codes are forwarded to the fragment, since it may have launched
                // activities of its own; fragment is only set once getViews has run.
                if (null != fragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
