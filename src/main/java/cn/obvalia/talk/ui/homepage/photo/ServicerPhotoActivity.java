/*
 * Shows a member's photos in a three-column paged grid. When the member is the signed-in account,
 * it also lets them add photos, change their avatar and open an edit screen. setupGrid wires
 * PhotoListData to the grid and to an item click handler whose behaviour depends on whether the
 * viewer owns the photos; photo taps open ServicerPhotoBigPictureActivity. Album picks arrive as
 * an event and go to uploadPictures, which uploads one path at a time, posts its URLs to the
 * server and recurses on what is left. Finishing an upload batch, returning from the edit screen
 * with RESULT_OK, or an avatar upload each end in listData.refresh().
 */
package cn.obvalia.talk.ui.homepage.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.picture.Photo;
import cn.cydevex.data.picture.UploadImage;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.user.account.Account;
import cn.cydevex.user.account.MemberInfo;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.ImageFileUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.photo.PhotoListData;
import cn.obvalia.talk.model.server.CommonParams;
import cn.obvalia.talk.ui.avatar.TalkActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;
import cn.obvalia.talk.ui.utils.picture.PictureSelectOption;
import cn.obvalia.talk.ui.utils.picture.SelectLocalPicturesActivity;
import cn.obvalia.talk.ui.utils.upload.ImageUploader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerPhotoActivity extends TalkActivity {
    private QueryGridView gridView;
    private PhotoGridAdapter adapter;
    private PhotoListData listData;
    private MemberInfo servicer;
    /**
     * Photo count passed on to the viewer so it can show the position out of the total.
     */
    private int total = 0;

    /**
     * Tracks an event only when both cat and label are given; the screen is always started for a
     * result with requestCode.
     */
    public static void startWithEvent(Activity activity, MemberInfo servicer, int total, String cat, String label, int requestCode) {
        Intent intent = new Intent(activity, ServicerPhotoActivity.class);
        intent.putExtra("servicer", servicer);
        intent.putExtra("total", total);
        if (label != null && cat != null) {
            Logger.log(cat + "：" + label);
            EventTracker.track(activity, cat, label);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, MemberInfo servicer, int total) {
        // Plain start with no tracking and request code 0.
        startWithEvent(activity, servicer, total, null, null, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_picture;
    }

    @Override
    protected boolean initData() {
        super.initData();
        servicer = (MemberInfo) getIntent().getSerializableExtra("servicer");

        // Without a servicer extra, initData stops here and returns false, leaving total and
        // listData unset.
        if (null == servicer) {
            return false;
        }

        total = getIntent().getIntExtra("total", 0);
        listData = new PhotoListData(servicer, true);

        return true;
    }

    @Override
    protected void getViews() {
        gridView = (QueryGridView) findViewById(R.id.viewPictures);
    }

    private void setupGrid() {
        // ITEM_MARGIN is in dp; the converted pixel value is used as column spacing and as top and
        // bottom padding, and is handed to the adapter together with the column count.
        int density = LocaleUtil.dpToPx(ITEM_MARGIN, this);

        HeaderGridView headerGridView = (HeaderGridView) gridView.getRefreshableView();
        headerGridView.setNumColumns(COULUMN_COUNT);
        headerGridView.setHorizontalSpacing(density);
        headerGridView.setVerticalSpacing(density);
        headerGridView.setPadding(0, density, 0 ,density);

        adapter = new PhotoGridAdapter(this, listData);
        adapter.setColumnInfo(COULUMN_COUNT, density);
        gridView.setLoadMoreOnLastItemVisible(true);
        gridView.setLoaderAdapter(listData, adapter);
        ((HeaderGridView) gridView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are read differently for the owner: the first cells are action tiles, and
                // photos start two positions later.
                if (servicer.getId() == AppContext.account().getId()) {
                    //自己编辑自己的照片
                    if (0 == position && ((Photo) adapter.getItem(0)).getId() == 0) {
                        if (AppConfig.isServicer()) {
                            EventTracker.track(ServicerPhotoActivity.this, "teacher_photos", "点击+号");
                        } else {
                            Logger.log("my_photo_customer：点击+号");
                            EventTracker.track(ServicerPhotoActivity.this, "my_photo_customer", "点击+号");
                        }

                        PictureSelectOption option = new PictureSelectOption();
                        option.sourceType = PictureSelectOption.PictureSourceType.kPhotoAlbumImage;
                        SelectLocalPicturesActivity.open(ServicerPhotoActivity.this, option, 0);
                    } else if (1 == position) {
                        LocaleUtil.hideSoftInput(ServicerPhotoActivity.this);
                        EventTracker.track(ServicerPhotoActivity.this, "teacher_photos", "点击编辑头像");
                        showAvatarPicker();
                    } else {
                        // Owner photos are offset by two, e.g. tapping position 4 opens adapter
                        // item 2 in the viewer with index 2 and showOwner false.
                        Photo photo = (Photo) adapter.getItem(position - 2);
                        ServicerPhotoBigPictureActivity.start(ServicerPhotoActivity.this,
                                servicer, photo.getUrl(), position - 2, total, false, false);
                    }
                } else {
                    // Visitors see only photos, so the grid position is used directly as the
                    // adapter and viewer index, with showOwner true.
                    EventTracker.track(ServicerPhotoActivity.this, "teacher_photos", "点击看大图");
                    Photo photo = (Photo) adapter.getItem(position);
                    ServicerPhotoBigPictureActivity.start(ServicerPhotoActivity.this,
                            servicer, photo.getUrl(), position, total, true, false);
                }
            }
        });

        // Starts the first load once the adapter is attached.
        listData.refresh();
    }

    @Override
    protected void initViews() {
        // Only the owner gets the edit text on the right of the nav bar, which leads to
        // onNavBarRightViewClick.
        if (servicer.getId() == AppContext.account().getId()) {
            getMNavBar().setLeftText(getString(R.string.activity_servicer_picture_title));
            getMNavBar().setRightText(getString(R.string.activity_servicer_picture_edit));
        } else {
            getMNavBar().setLeftText(getString(R.string.activity_servicer_picture_title_student));
        }

        setupGrid();
    }

    @Override
    protected void registerListeners() {
    }

    /**
     * Works through the list from its head: each call handles pictures.get(0), removes it once
     * done, and calls itself again until the list is empty. A null or empty list returns at once.
     */
    private void uploadPictures(final ArrayList<String> pictures) {
        if (null == pictures || 0 == pictures.size()) {
            return;
        }

        final String path = pictures.get(0);

        if (!DialogUtil.isShowing(this)) {
            DialogUtil.showProgress(this);
        }

        // An empty path is dropped without uploading; if it was the last one in the batch, the
        // progress dialog is still closed and the grid refreshed.
        if (TextUtils.isEmpty(path)) {
            pictures.remove(path);
            if (pictures.size() > 0) {
                uploadPictures(pictures);
            } else {
                DialogUtil.dismissProgress(this);
                listData.refresh();
            }
            return;
        }

        long t = System.currentTimeMillis();
        // The copy is named after the current time in milliseconds, under the temp directory.
        final String copyFileName =  AppContext.pathManager().tempPath() + t;
        String copyFilePath = copyFileName;

        File srcFile = new File(path);
        File dstFile = new File(copyFileName);
        // When the copy fails, the upload falls back to the original file.
        if (!ImageFileUtil.copy(srcFile, dstFile, ImageFileUtil.DEFAULT_COPY_OPTION)) {
            copyFilePath = path;
        }
        // copyFilePath becomes null whenever it equals the source path, so the upload uses path
        // and no temp file is deleted afterwards; after a good copy it holds the temp file, which
        // is uploaded and then removed.
        copyFilePath = copyFilePath.equals(path) ? null : copyFilePath;

        final JSONObject param = new JSONObject();
        DialogUtil.showProgress(this);
        final String copiedFileTmp = copyFilePath;
        ImageUploader.upload(null, new UploadImage(null, null != copyFilePath ? copyFilePath : path), new ImageUploader.UploadListener() {
            @Override
            public void onUploadSuccess(final UploadImage urls) {
                // Removing the path here is what moves the recursion on to the next picture.
                pictures.remove(path);
                if (null != copiedFileTmp && new File(copiedFileTmp).exists()) {
                    new File(copiedFileTmp).delete();
                }
                try {
                    JSONArray array = new JSONArray();
                    JSONObject photo = new JSONObject();
                    photo.put("tiny", urls.getTinyUrl());
                    photo.put("origin", urls.getOriginUrl());
                    array.put(photo);
                    // Each request carries a one-element "infos" array holding the tiny and origin
                    // URLs of this upload.
                    param.put("infos", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonParams.post("/media/photo/add", param, new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        // On server failure the progress dialog is closed and the error shown; any
                        // pictures still left in the list are not uploaded.
                        if (task.result.success) {
                            if (pictures.size() > 0) {
                                uploadPictures(pictures);
                            } else {
                                DialogUtil.dismissProgress(ServicerPhotoActivity.this);
                                listData.refresh();
                            }
                        } else {
                            DialogUtil.dismissProgress(ServicerPhotoActivity.this);
                            ToastUtil.show(task.result.errorMsg());
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(String i) {
                DialogUtil.dismissProgress(ServicerPhotoActivity.this);
                ToastUtil.show(i);
            }
        });
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // Only album-add selections start an upload; other events are handled by the superclass
        // alone.
        if (event.getType() == PictureEvent.kPhotoAlbumAddImageSelected) {
            ArrayList<String> pictures = (ArrayList<String>) event.getData();
            if (null != pictures) {
                uploadPictures(pictures);
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();

        // 1003 is the request code onActivityResult checks in order to refresh after editing.
        ServicerPhotoEditActivity.startForResult(this, servicer, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, goes to the superclass.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            listData.refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing with the bitmap; the grid is refreshed when onAvatarUploaded fires.
     */
    @Override
    protected void onAvatarSelected(Bitmap image) {
    }

    @Override
    public void onAvatarUploaded(boolean enable, String path) {
        super.onAvatarUploaded(enable, path);
        Account curUser = AppContext.account();
        // The owner is rebuilt from the current account, passing its avatar in both avatar
        // positions, so the next refresh is built from the account's current name and avatar.
        listData.setOwner(new MemberInfo(curUser.getId(), curUser.getName(), curUser.getAvatar(), curUser.getAvatar(),
                AppConfig.getUserType()));
        listData.refresh();
    }

    /**
     * Number of grid columns, used both for the grid and for the adapter's layout.
     */
    private static final int  COULUMN_COUNT = 3;
    /**
     * Item spacing in dp, converted to pixels in setupGrid.
     */
    private static final int  ITEM_MARGIN = 3;
}
