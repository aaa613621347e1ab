/*
 * Shows a member's photo wall as a three-column grid backed by a PhotoList built from the
 * "servicer" extra. When the member is the logged-in user, the nav bar gets an edit button that
 * opens ServicerPhotoEditActivity for result 1000. A RESULT_OK return from it reloads the list. A
 * kPhotoAlbumAddImageSelected event hands the chosen image paths to uploadPhotos. That method
 * compresses the first image when it can and uploads it to "/upload/photo" through
 * PhotoUploadCallback.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.EventMessage;
import cn.cydevex.net.UploadFile;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.Logger;
import cn.cydevex.util.image.ImageUtil;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.entity.MemberInfo;
import cn.obvalia.talk.model.photo.PhotoList;
import cn.obvalia.talk.model.util.HttpApi;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//老师的照片墙
public class ServicerPhotoActivity extends BaseActivity {
    MemberInfo servicer;
    private QueryGridView photoGrid;
    PhotoList photoList;
    PhotoAdapter photoAdapter;

    public static void start(final Context context, final MemberInfo servicer) {
        ServicerPhotoActivity.startWithEvent(context, servicer, null, null);
    }

    public static void startWithEvent(final Context context, final MemberInfo servicer, final String sessionId, final String content) {
        Intent intent = new Intent(context, ServicerPhotoActivity.class);
        intent.putExtra("servicer", servicer);
        // The event is logged and tracked only when both sessionId and content are given. start
        // passes null for both, so it tracks nothing.
        if (null != sessionId && null != content) {
            Logger.log(sessionId + "：" + content);
            EventTracker.track(context, sessionId, content);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_servicer_picture;
    }

    @Override
    protected boolean initParams() {
        servicer = (MemberInfo) getIntent().getSerializableExtra("servicer");
        if (servicer == null) {
            return false;
        }
        photoList = new PhotoList(servicer, true);
        return true;
    }

    @Override
    protected void initViews() {
        photoGrid = (QueryGridView) findViewById(Ids.viewPictures);
    }

    @Override
    protected void initData() {
        // The edit text appears in the nav bar only when the servicer's user id equals the
        // logged-in member id; tapping it calls onRightButtonClick.
        if (servicer.getUserId() == AppInstance.getSelf().getMemberId()) {
            navBar.setLeftText(getString(Strings.activity_servicer_picture_title));
            navBar.setRightText(getString(Strings.activity_servicer_picture_edit));
        } else {
            navBar.setLeftText(getString(Strings.activity_servicer_picture_title_student));
        }
        initGrid();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code passed in onRightButtonClick; only an OK result reloads the
        // photos.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            photoList.reload();
        }
    }

    private void uploadPhotos(final ArrayList<String> photos) {
        // A null or empty list returns before any dialog is shown.
        if (photos == null || photos.size() == 0) {
            return;
        }

        // Only the first path is uploaded here; the full list is passed to PhotoUploadCallback
        // along with it.
        final String filePath = photos.get(0);

        // The dialog is shown only if it is not already showing, so repeated calls do not stack
        // dialogs.
        if (!LoadingDialog.isShowing(this)) {
            LoadingDialog.show(this);
        }

        ArrayList<UploadFile> keyFiles = new ArrayList<UploadFile>();
        String uploadPath = filePath;
        long time = System.currentTimeMillis();
        // The compressed copy is named by the current time in milliseconds under the app storage
        // path.
        String compressFile = AppInstance.getStorage().getPath() + time;
        if (ImageUtil.compress(new File(filePath), new File(compressFile), 90, 0)) {
            uploadPath = compressFile;
        }

        // newFilePath is null when compression failed and the original is uploaded; otherwise it
        // holds the compressed copy's path. For example, a failed compress of a.jpg uploads a.jpg
        // and passes null.
        String newFilePath = uploadPath.equals(filePath) ? null : uploadPath;

        // The file is sent in the form field "data" as image/jpeg, whether or not it was
        // compressed.
        UploadFile kf = new UploadFile(new File(uploadPath), "data", "image/jpeg");
        keyFiles.add(kf);
        JSONObject extra = new JSONObject();
        try {
            extra.put("busstype", "rendavel_photo");
        } catch (JSONException e) {
            ToastUtil.showError("");
        }
        HttpApi.upload("/upload/photo", keyFiles, extra,
                new PhotoUploadCallback(this, photos, filePath, newFilePath, extra));
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        if (event.getType() == PictureEvent.kPhotoAlbumAddImageSelected) {
            // The event data is cast unchecked to a list of path strings; a null payload is
            // ignored.
            ArrayList<String> images = (ArrayList<String>) event.getData();
            if (images != null) {
                uploadPhotos(images);
            }
        }
    }

    private void initGrid() {
        final HeaderGridView listView = (HeaderGridView) photoGrid.getRefreshableView();
        final int column = 3;
        int margin = DisplayUtils.dipToPx(3, this);
        listView.setNumColumns(column);
        listView.setHorizontalSpacing(margin);
        listView.setVerticalSpacing(margin);
        listView.setPadding(0, margin, 0, margin);
        photoAdapter = new PhotoAdapter(this, photoList);
        // The adapter gets the same column count and 3 dp margin as the grid.
        photoAdapter.setColumnLayout(column, margin);
        photoGrid.setLoadMoreOnLastItemVisible(true);
        photoGrid.init(photoList, photoAdapter);
        ((HeaderGridView) photoGrid.getRefreshableView()).setOnItemClickListener(new PhotoItemClickListener(this));
        photoList.reload();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        ServicerPhotoEditActivity.start(this, servicer, 1000);
    }
}
