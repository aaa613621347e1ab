/*
 * Lets a teacher change nationality details: a header view handles the choice of country and
 * identity type, a text field takes a name, and a four-column grid holds optional proof photos.
 * Photos arrive either through an event carrying picked paths or through an activity result. Both
 * routes turn the paths into local inner photos via the routed PictureService and add them to the
 * adapter. Pressing the nav-bar right button validates the header and the text, uploads any
 * photos, then calls AccountOperation.updateCountry and, only if that succeeds, updateIdentity.
 * Success of the second call sets RESULT_OK and finishes.
 */
package com.obvalia.teacher.settings;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.obvalia.picture.operation.AllPhotosUploadedListener;
import cn.obvalia.picture.operation.UploadBuilder;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.teacher.settings.databinding.ActivityModifyCountryBinding;
import com.obvalia.teacher.settings.operation.AccountOperation;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;

@Route(
        path = "/teacher_setting/setting/modify/country",
        name = "老师修改国籍")
public class ModifyCountryActivity extends BaseBindingActivity<RendaVelViewModel, ActivityModifyCountryBinding> {

    /**
     * Shared account profile whose country code, id type and country pictures seed the header and
     * the photo adapter, so initViews depends on initData having set it.
     */
    private ServerAccountProfile profile;
    private InnerPhotoThumbnailEditAdapter photoAdapter;
    private ModifyCountryHeader header;
    private EditText countryInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected boolean initData() {
        profile = ServerAccountProfile.getInstance();
        // Returns false when no profile instance exists, which is the only check made before
        // initViews dereferences profile.
        return profile != null;
    }

    @Override
    protected void initViews() {
        header = new ModifyCountryHeader(this,
                profile.getCountryCode(), profile.getIdType());
        mBindingView.d.addView(header.getView());

        countryInput = mBindingView.b;

        // The adapter starts from the profile's stored country pictures rather than an empty list.
        photoAdapter = new InnerPhotoThumbnailEditAdapter(this,
                profile.getCountryPictures(), 1);
        // The permission message has text only under a Chinese locale; every other locale gets an
        // empty string.
        photoAdapter.setPermissionMessage2((AndroidPlatformUtil.isChineseLocale()?"用于拍照或者选择国籍信息图片上传":""));

        // 2dp converted to pixels is used for both the horizontal and the vertical gap between
        // cells, and clipChildren is turned off so cells may draw beyond their bounds.
        int space = AndroidPlatformUtil.dpToPx(2f, this);
        mBindingView.c.setClipChildren(false);
        mBindingView.c.setNumColumns(4);
        mBindingView.c.setHorizontalSpacing(space);
        mBindingView.c.setVerticalSpacing(space);
        mBindingView.c.setAdapter(photoAdapter);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1000 is the request_code that ModifyCountryHeader.openRegionPicker puts in the
            // region-selection URL, so this branch receives the chosen country string and hands it
            // to the header.
            if (requestCode == 1000) {
                if (data != null) {
                    String country = data.getStringExtra("country");
                    // A missing or empty extra leaves the header's current country untouched.
                    if (!TextUtils.isEmpty(country)) {
                        header.updateCountry(country);
                    }
                }
            } else if (requestCode == 123123) {
                // Results for request code 123123 are handled only on API 33 (TIRAMISU) or later;
                // on older releases they are ignored here.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PictureService operation = (PictureService)
                            ARouter.getInstance().build("/image_select/service/picture/operation").navigation();

                    // The selected paths are delivered to the callback, which converts them and
                    // appends them to the grid.
                    LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data,
                            paths -> onLocalPhotosCreated(operation, paths));
                }
            }
        }
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        if (event.getType() == EventTypePicture.kInnerPhotoSelected){
            Object o = event.getData();
            // Only ArrayList payloads are used and non-String entries are skipped, so a mixed list
            // still yields its string paths; other event types go to the base class.
            if(o instanceof ArrayList) {
                ArrayList os = (ArrayList)o;
                ArrayList<String> photos = new ArrayList<>();
                for (Object item: os
                     ) {
                    if (item instanceof String) {
                        photos.add((String) item);
                    }
                }
                PictureService operation = (PictureService)
                        ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                photoAdapter.addItems(operation.createLocalInnerPhotos(photos));
            }
        }
        else {
            super.onEventMainThread(event);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {

        // Checks run in order (country, then identity, then the typed text), and each shows its
        // own toast and stops at the first failure.
        if (!header.checkCountrySelected()) {
            return;
        }

        if (!header.checkIdentitySelected()) {
            return;
        }

        String country = countryInput.getText().toString().trim();
        if (TextUtils.isEmpty(country)) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.k);
            return;
        }

        // With no photos the update goes out at once with a null picture array; otherwise the
        // progress HUD is shown and the update waits until all photos are uploaded, receiving the
        // upload result as a JSONArray.
        if (photoAdapter.getItems().isEmpty()) {
            submitCountryInfo(null, country);
        } else {
            XCProgressHUD.showProgressHUD(this);
            UploadBuilder builder = new UploadBuilder(this);
            builder.setInnerPhotos(photoAdapter.getItems());
            builder.setAllPhotosUploadedListener(new AllPhotosUploadedListener() {
                @Override
                public void allPhotosUploaded(JSONArray jsonArray) {
                    submitCountryInfo(jsonArray, country);
                }

                @Override
                public void allPhotosUploadFailed(String message) {
                }
            });

            builder.build();
        }

    }

    private void submitCountryInfo(JSONArray jsonArray, String country) {
        // Sends the header's identity id and country together with the photo array; the callback
        // routes to modifyCountry along with the typed text.
        AccountOperation.updateCountry(this, header.getIdentityId(),
                header.getCountry2(), jsonArray,
                (result, message) -> modifyCountry(country, result, message));
    }

    private void modifyCountry(String country, boolean result, String message) {
        // The identity update runs only after the country update succeeds, passing the typed text
        // and the constant 1; a failure at either step shows the server message and keeps the
        // screen open.
        if (result) {
            AccountOperation.updateIdentity(this, header.getIdentityId(),
                    country, 1, this::onModifyResult);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
        }
    }

    private void onModifyResult(boolean result, String message) {
        if (result) {
            // RESULT_OK tells the caller the change went through.
            setResult(RESULT_OK);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
        }
    }

    /**
     * Returns Unit because it serves as a Kotlin lambda; the path list is copied into a new
     * ArrayList before conversion.
     */
    private Unit onLocalPhotosCreated(PictureService service, List paths) {
        photoAdapter.addItems(service.createLocalInnerPhotos(new ArrayList<>(paths)));
        return Unit.INSTANCE;
    }
}
