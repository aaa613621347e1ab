/*
 * Shows a member's photo album in a three-column grid backed by PhotoListModel. The owner and a
 * photo total arrive as intent extras. initData reads them and builds the model; initViews builds
 * the grid and adapter, which registerListeners then wires to item actions. When the viewer owns
 * the album, position 0 can be an add tile and position 1 an avatar tile. Picked images arrive as
 * an event, are uploaded, and are then added through PhotoUploader. Other viewers open the
 * full-screen viewer at the tapped position. Returning successfully from the edit screen reloads
 * the list.
 */
package cn.obvalia.talk.module.homepage.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.select.PictureSelectOptions;
import cn.obvalia.picture.upload.PictureUploadHelper;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.photo.model.PhotoListModel;
import cn.obvalia.talk.module.homepage.api.photo.PhotoUploader;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.AvatarMenu;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import core.talk.app.IdRes;
import core.talk.app.LayoutRes;
import core.talk.app.StringRes;
import core.talk.app.stats.event.EventTracker;

import platform.service.account.AccountManager;
import platform.service.model.MemberInfo;
import platform.service.model.Order;
import platform.service.kit.common.picture.event.PictureEventType;

import java.util.ArrayList;

/**
 * 老师相册Activity
 */
public class ServicerPhotoActivity extends BaseActivity implements AvatarMenu.OnAvatarListener,
        PhotoGridAdapter.OnItemActionListener {
    /**
     * The album owner, compared with the signed-in user id to decide whether owner-only tiles and
     * actions apply.
     */
    private MemberInfo owner;
    private QueryGridView gridView;
    PhotoListModel photoList;
    /**
     * Photo count from the intent, passed on to the big-picture viewer.
     */
    private int total;
    private AvatarMenu photoMenu;
    private PhotoGridAdapter gridAdapter;

    private void setupGrid() {
        // 3 dp in pixels, used for the grid gaps and the top and bottom padding, and passed to the
        // adapter with the column count so it can size the cells.
        int space = AndroidVersion.dpToPx(3.0f, this);
        HeaderGridView actualAdapterView = (HeaderGridView) gridView.getRefreshableView();
        actualAdapterView.setNumColumns(3);
        actualAdapterView.setHorizontalSpacing(space);
        actualAdapterView.setVerticalSpacing(space);
        actualAdapterView.setPadding(0, space, 0, space);
        gridAdapter = new PhotoGridAdapter(this, photoList);
        gridAdapter.setColumn(3, space);
        gridView.setLoadMoreOnLastItemVisible(true);
        gridView.setup(photoList, gridAdapter);
        ((HeaderGridView) gridView.getRefreshableView())
                .setOnItemClickListener((parent, view, position, id) -> {
                    if (owner.getId() == AppInstances.getAccount().getUserId()) {
                        // Owner mode: position 0 is the add tile when the item there has id 0.
                        // Position 1 is left to onItemAction, which opens the avatar menu. Other
                        // positions are shifted by 2 to index photos, so position 5 opens photo
                        // index 3.
                        if (position == 0 && ((Order) gridAdapter.getItem(0)).getId() == 0L) {
                            if (BaseApp.isServicer()) {
                                EventTracker.onEvent(this, "teacher_photos", "点击+号");
                            } else {
                                EventTracker.onEvent(this, "my_photo_customer", "点击+号");
                            }
                            PictureSelectOptions option = new PictureSelectOptions();
                            option.source = PictureSelectOptions.PictureSource.kPhotoAlbumImage;
                            // onActivityResult does not check request code 0. The upload path
                            // starts from the add-image event handled in onEventMainThread.
                            SelectLocalPicturesActivity.launch(this, option, 0);
                        } else if (position != 1) {
                            ServicerPhotoBigPictureActivity
                                    .start(this, owner, position - 2, total, false);

                        }
                    } else {
                        EventTracker.onEvent(this, "teacher_photos", "点击看大图");
                        // Non-owners open at the raw position with the native flag set, and the
                        // viewer then adds one to its count.
                        ServicerPhotoBigPictureActivity.start(this, owner, position, total, true);
                    }
                });

        photoList.refresh();
    }

    /**
     * 启动老师相册Activity
     * @param activity activity
     * @param owner       老师主人信息
     */
    public static void start(Activity activity, MemberInfo owner, int total) {
        // Uses request code 0 and logs no event.
        startForResult(activity, owner, total, null, null, 0);
    }

    public static void startForResult(Activity activity, MemberInfo owner, int total,
                                      String eventkey, String eventvalue, int requestCode) {
        Intent intent = new Intent(activity, ServicerPhotoActivity.class);
        intent.putExtra("servicer", owner);
        intent.putExtra("total", total);
        // The tracking event is logged only when both the key and the value are given.
        if (eventvalue != null && eventkey != null) {
            EventTracker.onEvent(activity, eventkey, eventvalue);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAvatarUploaded(boolean success, String reason) {
        // On success, the owner is rebuilt from the current account, with the avatar passed for
        // both image fields, and the list is reloaded so the new avatar shows. On failure, the
        // reason is shown as a toast.
        if (success) {
            AccountManager accountManager = AppInstances.getAccount();
            photoList.setOwner(new MemberInfo(accountManager.getUserId(),
                    accountManager.getNickname(),
                    accountManager.getAvatar(), accountManager.getAvatar(), BaseApp.getCate()));
            photoList.refresh();
        } else {
            ToastUtil.show(reason);
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_servicer_picture;
    }

    @Override
    protected void getViews() {
        gridView = (QueryGridView) findViewById(IdRes.viewPictures);
    }

    @Override
    protected boolean initData() {
        // A missing owner makes initData return false before the menu and the model are created.
        owner = (MemberInfo) getIntent().getSerializableExtra("servicer");
        if (owner == null) {
            return false;
        }
        photoMenu = new AvatarMenu(this, this);
        total = getIntent().getIntExtra("total", 0);
        photoList = new PhotoListModel(owner, true);
        return true;
    }

    @Override
    protected void initViews() {
        // The nav bar may be absent. Owners also get a right-side edit action, which
        // onNavBarRightViewClick opens.
        if (null != getMNavBar()) {
            if (owner.getId() == AppInstances.getAccount().getUserId()) {
                getMNavBar().setLeftText(getString(StringRes.activity_servicer_picture_title));
                getMNavBar().setRightText(getString(StringRes.activity_servicer_picture_edit));
            } else {
                getMNavBar().setLeftText(
                        getString(StringRes.activity_servicer_picture_title_student));
            }
        }
        setupGrid();
    }

    @Override
    public void onItemAction(int position, View anchorView) {
        // Only the owner's tile at position 1 opens the avatar menu, anchored at the tapped view.
        if (owner.getId() == AppInstances.getAccount().getUserId() && position == 1) {
            if (null != photoMenu) {
                photoMenu.show(anchorView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is the request code given to the edit screen, so an OK result from it reloads the
        // list. Other results go to the avatar menu first and reach the base class only if the
        // menu does not consume them.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            photoList.refresh();
        } else if (null != photoMenu && photoMenu.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);

        // Keeps only String entries from an ArrayList payload and ignores any other payload. An
        // empty result shows no dialog and starts no upload.
        if (event.getType() == PictureEventType.kPhotoAlbumAddImageSelected) {
            Object eventObj = event.getData();
            ArrayList<String> uris = new ArrayList<>();
            if (eventObj instanceof ArrayList) {
                for (Object obj : (ArrayList) eventObj) {
                    if (obj instanceof String) {
                        uris.add((String) obj);
                    }
                }
            }
            if (!uris.isEmpty()) {
                LoadingDialogUtil.show(this);

                // The images are uploaded first, and the upload result is then passed to
                // PhotoUploader.addPhotos to add them to the album.
                PictureUploadHelper.upload(this, PictureUploadHelper.toPictures(uris), null,
                        result -> PhotoUploader.addPhotos(result, new AddPhotosListener(this)));
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // Request code 1003 is the code onActivityResult checks before reloading.
        ServicerPhotoEditActivity.start(this, owner, 1003);
    }

    @Override
    public void onEditAvatar() {
        AndroidVersion.startAvatarEdit(this);
        EventTracker.onEvent(this, "teacher_photos", "点击编辑头像");
    }

    @Override
    protected void registerListeners() {
        // gridAdapter is created in setupGrid, so this must run after initViews.
        gridAdapter.setOnItemActionListener(this);
    }
}
