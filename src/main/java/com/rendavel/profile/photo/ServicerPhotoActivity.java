/*
 * Shows a servicer's photo wall in a three-column grid backed by PhotoList and
 * ServicerPhotoAdapter. When the viewed servicer is the current user, the grid has an add tile at
 * position 0 and an avatar tile at position 1. The nav bar then offers an edit screen. Photos
 * picked for upload arrive either as an activity result (request 1004, SDK 33 and above) or as a
 * picture event. Either way they are uploaded, registered with PhotoOperation.addPhotos and the
 * list is refreshed. The avatar tile's view is handed to AvatarSetUtil, which reports back through
 * onSetAvatarFinished.
 */
package com.rendavel.profile.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.ui.widget.queryview.view.GridRecycleView;
import cn.obvalia.picture.operation.AllPhotosUploadedListener;
import cn.obvalia.picture.operation.UploadBuilder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.R;
import com.rendavel.profile.databinding.ActivityServicerPictureBinding;
import com.rendavel.profile.operation.OnAddPhoto;
import com.rendavel.profile.operation.PhotoOperation;
import com.rendavel.profile.photo.modle.PhotoList;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.AvatarSetUtil;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;

@Route(group = "profile", path = "/profile/activity/servicer/photo")
public class ServicerPhotoActivity extends BaseBindingActivity<RendaVelViewModel, ActivityServicerPictureBinding> implements AvatarSetUtil.AvatarSetListener, OnAvatarViewCreated {

    private MemberInfo servicer;
    /**
     * Photo count passed in by the caller; it is forwarded unchanged to the big-picture screen.
     */
    private int total;
    private ServicerPhotoAdapter adapter;
    /**
     * Shared data source: the adapter and the grid read it, and every successful change calls its
     * refresh.
     */
    private PhotoList photoList;
    private AvatarSetUtil avatarSetUtil;
    private void openEditActivity(View v){
        // Request code 1003 is matched in onActivityResult, which refreshes the grid when the
        // editor returns RESULT_OK.
        ServicerPhotoEditActivity.launch(this, servicer, 1003);
    }

    /**
     * Returns Unit so it can serve as the Kotlin callback of getSelectResultsPaths. An empty list
     * does nothing.
     */
    private Unit uploadSelectedPhotos(List<? extends String> pathList){
        if (!pathList.isEmpty()){
            XCProgressHUD.show(this);
            // The picture service is looked up by route; it turns local paths into upload items
            // for UploadBuilder.
            PictureService pictureService = (PictureService) ARouter.getInstance()
                    .build("/image_select/service/picture/operation").navigation();
            new UploadBuilder(this)
                    .setInnerPhotos(pictureService.createLocalInnerPhotos(new ArrayList<>(pathList)))
                    .setAllPhotosUploadedListener(new AllPhotosUploadedListener() {
                        @Override
                        public void allPhotosUploadFailed(String Str) {

                        }

                        @Override
                        public void allPhotosUploaded(JSONArray photoIds) {
                            PhotoOperation.INSTANCE.addPhotos(ServicerPhotoActivity.this, photoIds, new OnAddPhoto() {
                                @Override
                                public void onAddPhoto() {
                                    ServicerPhotoActivity.this.photoList.refresh();
                                }

                                @Override
                                public void onAddPhotoFailed(String err) {
                                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(err);
                                }
                            });
                        }
                    }).build();
        }
        // Nothing here hides the progress HUD shown above.
        return Unit.INSTANCE;
    }

    public static void launch(Activity activity, MemberInfo servicer, int total) {
        // Starts with request code 0 and no analytics event.
        launchWithTrack(activity, servicer, total, null, null, 0);
    }

    public static void launchWithTrack(Activity activity, MemberInfo servicer, int total, String testId, String trackPage, int requestCode) {
        Intent picIntent = new Intent(activity, ServicerPhotoActivity.class);
        picIntent.putExtra("servicer", servicer);
        picIntent.putExtra("total", total);

        // The analytics event is sent only when both the test ID and the page are given.
        if (trackPage != null && testId != null) {
            UMAnalyticsHelper.onEvent(activity, testId, trackPage);
        }

        activity.startActivityForResult(picIntent, requestCode);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.g;
    }

    @Override
    protected boolean initData() {
        // Without a servicer extra, this returns before avatarSetUtil and photoList are created,
        // which is why later code checks avatarSetUtil for null.
        servicer = (MemberInfo) getIntent().getSerializableExtra("servicer");
        if (servicer == null) {
            return false;
        }
        avatarSetUtil = new AvatarSetUtil(this, this);
        total = getIntent().getIntExtra("total", 0);
        photoList = new PhotoList(servicer, true);
        return true;
    }

    @Override
    protected void initViews() {

        // The title and the edit action depend on whether the viewed servicer is the current user,
        // compared by ID.
        if (servicer.getId() == AccountImpl.getImpl().getUserId()) {
            mBindingView.navBar.setTitle(getString(R.string.f));
            mBindingView.navBar.setRightText(getString(R.string.d));
            mBindingView.navBar.setOnRightTextClick(v -> {
                openEditActivity(v);
            });
        } else {
            mBindingView.navBar.setTitle(getString(R.string.g));
        }

        initPhotoGrid();
    }

    private void initPhotoGrid() {
        // The 3dp value serves as the grid spacing, the top and bottom padding and the spacing
        // used to size items.
        int top = AndroidPlatformUtil.dpToPx(3.0f, this);
        GridRecycleView gridView = mBindingView.queryGridView.getRefreshableView();
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(top);
        gridView.setVerticalSpacing(top);
        gridView.setPadding(0, top, 0, top);
        adapter = new ServicerPhotoAdapter(this, photoList, false, photoList.isOwner());
        // Must run before items are created, because getItemView sizes each tile from it. For
        // example, a 1080px screen with 9px spacing gives (1080 - 18) / 3 = 354px squares.
        adapter.updateItemSize(3, top);
        mBindingView.queryGridView.setLoadMoreOnLastItemVisible(true);
        mBindingView.queryGridView.init(photoList, adapter);
        gridView.setOnItemClickListener(
                (parent, view, position) -> onPhotoItemClick(parent, view, position)
        );

        // Loads the first page once the adapter is attached.
        photoList.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            photoList.refresh();
        }else if (requestCode == 1004 && resultCode == RESULT_OK) {
            // Results for 1004 are read only on SDK 33 and above; on older versions the result is
            // ignored here.
            if (Build.VERSION.SDK_INT >= 33) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data,
                        list -> uploadSelectedPhotos(list));
            }
        }else if (avatarSetUtil == null || !avatarSetUtil.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For the owner, position 0 is the add tile and position 1 is the avatar tile, so photos start
     * at 2. For example, position 2 opens photo index 0. For other viewers, the position is the
     * photo index itself.
     */
    private void onPhotoItemClick(BaseListAdapter2 parent, View view, int position) {
        if (photoList.isOwner()) {
            if (adapter.isAddItem(position)) {
                UMAnalyticsHelper.onEvent(!BaseApp.isParentBuild() ? "my_photo_customer" : "teacher_photos", "点击+号");

                // 选择照片
                LocalPictureSelectUtils.INSTANCE.startSelectPicture(this,
                        new LocalPictureSelectUtils.Builder()
                                .setSelectCount(9)
                                .setRequestCode(1004)
                                .setBusinessType(1)
                );
                return;
            }
            // The avatar tile is skipped here; taps on it go through the view given to
            // AvatarSetUtil.
            if (position != 1) {
                // 看大图
                ServicerPhotoBigPictureActivity.launch(this, servicer, position - 2, total, false);
            }
        } else {
            UMAnalyticsHelper.onEvent(ServicerPhotoActivity.this, "teacher_photos", "点击看大图");
            // 看大图
            ServicerPhotoBigPictureActivity.launch(this, servicer, position, total, true);
        }
    }
    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        // Only String elements of an ArrayList payload are kept; anything else leaves the list
        // empty and nothing is uploaded.
        if (event.getType() == EventTypePicture.kPhotoAlbumAddImageSelected) {
            Object eventO = event.getData();
            ArrayList<String> pathList = new ArrayList<>();
            if (eventO instanceof ArrayList) {
                ArrayList data = (ArrayList) eventO;
                for (Object item : data) {
                    if (item instanceof String) {
                        pathList.add((String) item);
                    }
                }
            }

            if (!pathList.isEmpty()){
                XCProgressHUD.show(this);
                PictureService pictureService = (PictureService) ARouter.getInstance()
                        .build("/image_select/service/picture/operation").navigation();
                // The same upload, register and refresh chain as uploadSelectedPhotos, fed by the
                // event's paths.
                new UploadBuilder(this)
                        .setInnerPhotos(pictureService.createLocalInnerPhotos(pathList))
                        .setAllPhotosUploadedListener(new AllPhotosUploadedListener() {
                            @Override
                            public void allPhotosUploadFailed(String Str) {

                            }

                            @Override
                            public void allPhotosUploaded(JSONArray photoIds) {
                                PhotoOperation.INSTANCE.addPhotos(ServicerPhotoActivity.this, photoIds, new OnAddPhoto() {
                                    @Override
                                    public void onAddPhoto() {
                                        ServicerPhotoActivity.this.photoList.refresh();
                                    }

                                    @Override
                                    public void onAddPhotoFailed(String err) {
                                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(err);
                                    }
                                });
                            }
                        }).build();
            }
        }
    }

    @Override
    public void onAvatarViewCreated(View view) {
        // The adapter calls this on every bind of the avatar tile, so the helper always holds the
        // most recently bound view.
        if (avatarSetUtil != null) {
            avatarSetUtil.setAvatarView(view);
        }
    }

    @Override
    protected void registerListeners() {
        // The adapter is created in initPhotoGrid, so this must run after initViews or it throws
        // NullPointerException.
        adapter.setAvatarViewListener(this);
    }

    @Override
    public void onSelectAvatar() {
        AndroidPlatformUtil.hideSoftInput(this);
        UMAnalyticsHelper.onEvent(this, "teacher_photos", "点击编辑头像");
    }

    @Override
    public void onSetAvatarFinished(boolean ok, String url) {
        // On success, the owner is rebuilt from the current account, using its avatar for both
        // image fields, so the refreshed grid shows the new avatar. On failure, the second
        // argument is shown as the toast text.
        if (ok) {
            AccountImpl impl = AccountImpl.getImpl();
            photoList.setOwner(new MemberInfo(impl.getUserId(), impl.getName(),
                    impl.getAvatar(), impl.getAvatar(), BaseApp.getAppTypeCode()));
            photoList.refresh();

        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(url);
        }
    }
}
