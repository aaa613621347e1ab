/*
 * Edits the user's country together with a set of photos, and returns RESULT_OK to the caller once
 * the server accepts them. The header holds a CountryView built from the passed country code. The
 * grid shows a PhotoGridAdapter seeded with the passed photos, and photos arriving in a
 * kInnerPhotoSelected event are appended to it. Pressing the nav bar's right view uploads any
 * photos through PhotoUploader, then sends the country and the returned URL list through
 * ProfileUpdater.updateCountries. A successful result for request code 1000 can replace the
 * country shown.
 */
package cn.obvalia.talk.module.my.accountsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.cydevex.Event;
import cn.cydevex.data.picture.Photo;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.operation.ProfileUpdater;
import cn.obvalia.talk.utils.picture.PhotoGridAdapter;
import cn.obvalia.talk.utils.picture.PictureEventType;
import cn.obvalia.talk.utils.picture.option.PhotoUploader;

import java.util.ArrayList;

import org.json.JSONArray;

public class ModifyCountryActivity extends BaseActivity {

    /**
     * Intent extra keys shared by start and initViews; changing one side alone breaks the hand-off
     * of the country code or photos.
     */
    private static final String kCountryCodeKey = "country_code";
    private static final String kPhotoPathsKey = "country_pictures";


    private ViewGroup headerContainer;
    private GridView photoGrid;
    private PhotoGridAdapter pictureAdapter;

    private CountryView countryView;

    /**
     * The photo list travels as a Serializable extra, so every Photo in it must be serializable
     * for the Intent to carry it.
     */
    public static void start(Activity activity,
                             int requestCode,
                             String countryCode,
                             ArrayList<Photo> photoPaths) {

        Intent intent = new Intent(activity, ModifyCountryActivity.class);
        intent.putExtra(kCountryCodeKey, countryCode);
        intent.putExtra(kPhotoPathsKey, photoPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_modify_country;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void getViews() {
        photoGrid = (GridView) findViewById(AppResources.IdRes.gvPhotos);
        headerContainer = (ViewGroup) findViewById(AppResources.IdRes.headerContainer);
    }

    /**
     * Only the photo-selected event is handled here; every other event type falls through to the
     * base class.
     */
    @Override
    public void onEventMainThread(Event event) {
        if (event.getType() == PictureEventType.kInnerPhotoSelected) {
            pictureAdapter.addPhotos(PhotoUploader.toPhotos((ArrayList) event.getData()));
        } else {
            super.onEventMainThread(event);
        }
    }

    /**
     * Depends on getViews having already assigned headerContainer and photoGrid.
     */
    @Override
    protected void initViews() {
        String code = getIntent().getStringExtra(kCountryCodeKey);
        countryView = new CountryView(this, code);
        headerContainer.addView(countryView.getView());

        pictureAdapter = new PhotoGridAdapter(this, (ArrayList) getIntent().getSerializableExtra(kPhotoPathsKey),
                9);
        // 2 dp converted to pixels for this device's density, used for both the horizontal and
        // vertical gaps of the four-column grid.
        int pixel = DeviceUtil.dpToPx(2.0F, this);
        photoGrid.setClipChildren(false);
        photoGrid.setNumColumns(4);
        photoGrid.setHorizontalSpacing(pixel);
        photoGrid.setVerticalSpacing(pixel);
        photoGrid.setAdapter(pictureAdapter);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // With no photos there is nothing to upload, so the save goes out straight away with a
        // null picture list and without showing the loading dialog.
        if (pictureAdapter.getPhotos().isEmpty()) {
            saveCountries(null);
        } else {
            LoadingDialog.show(this);
            PhotoUploader.upload(this, pictureAdapter.getPhotos(), null, false, new PhotoUploader.PhotoUploadCallback() {
                @Override
                public void onUploaded(JSONArray urls) {
                    saveCountries(urls);
                }
            });
        }
    }

    /**
     * The loading dialog is dismissed on every result, including the photo-free path where it was
     * never shown. On failure the screen stays open with the server's message so the user can try
     * again.
     */
    private void saveCountries(JSONArray pictureList) {
        ProfileUpdater.updateCountries(countryView.getCountry(), pictureList, new ProfileUpdater.ProfileUpdateListener() {
            @Override
            public void onResult(boolean success, String msg) {
                LoadingDialog.dismiss(ModifyCountryActivity.this);
                if (success) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1000 that carries data is used. A missing or
        // empty "country" extra leaves the current country unchanged.
        if ((resultCode == RESULT_OK) && (requestCode == 1000) && (data != null)) {
            String countryName = data.getStringExtra("country");
            if (!TextUtils.isEmpty(countryName)) {
                countryView.setCountry(countryName);
            }
        }
    }
}
