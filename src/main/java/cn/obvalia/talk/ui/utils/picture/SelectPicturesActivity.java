/*
 * Picture picker that loads images and albums through AlbumLoadTask on a background thread and
 * shows them in a three-column grid that can be filtered by album. The user can pick pictures up
 * to a limit or take a new photo. launch sets the limit and mode; initParams reads them, and
 * onCreate either opens the camera at once or starts loading. onImagesLoaded then fills allPics,
 * albumList, filteredPics and the parallel imageUrls list. Both confirming and taking a photo end
 * in submitSelection, which either returns the paths as an activity result or, for the chat,
 * call-chat, photo-album and teacher-news modes, posts them on the EventBus.
 */
package cn.obvalia.talk.ui.utils.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import de.greenrobot.event.EventBus;
import cn.cydevex.EventMessage;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.Logger;
import cn.cydevex.util.media.MediaScanThread;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.Account;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.image.UriType;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;

public class SelectPicturesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AlbumLoadCallback {
    private GridView pictureGrid;
    private TextView titleText;
    private TextView confirmText;
    private LinearLayout bottomBar;
    private AlbumListView albumView;
    private String cameraPicPath;
    private boolean justTakePhoto;
    private PictureAdapter pictureAdapter;
    private AlbumAdapter albumAdapter;

    /**
     * Paths of the chosen pictures; replaced by the list passed in through launch and by the list
     * returned from the big-picture viewer.
     */
    ArrayList selectedPics = new ArrayList();    //选择的图片
    /**
     * Full result of the album load; filtering never clears it because filteredPics always holds a
     * separate copy.
     */
    private ArrayList allPics = new ArrayList();    //所有的图片
    ArrayList albumList = new ArrayList();    //专辑列表
    /**
     * Id of the album currently shown; -1 stands for the all-photos entry built in onImagesLoaded.
     */
    int selectedAlbumId = -1;
    ArrayList filteredPics = new ArrayList();  //筛选出来的图片
    /**
     * Maps image id to a SoftReference of its bitmap, so the system can reclaim cached bitmaps
     * under memory pressure.
     */
    private HashMap bitmapCache = new HashMap();  //图片内存缓存
    private AlbumLoadTask albumLoadTask;
    TakePhotoView takePhotoView;
    int maxCount;
    /**
     * One picture URL per entry of filteredPics, in the same order, so index i in both lists
     * refers to the same image.
     */
    ArrayList imageUrls;
    PictureSelectType pictureSelectType = PictureSelectType.kDefault;    //图片选择类型
    MediaScanThread mediaScanThread;

    /**
     * Returns null both when the id was never cached and when the soft reference has been cleared,
     * so callers must be ready to load the bitmap again.
     */
    private Bitmap getCachedBitmap(long id) {
        SoftReference ref = (SoftReference)bitmapCache.get(id);

        if (ref != null) {
            return ((Bitmap)ref.get());
        }

        return null;
    }

    private void cacheBitmap(long id, Bitmap bitmap) {
        bitmapCache.put(id, new SoftReference(bitmap));
    }

    public static void start(Activity activity, ArrayList tempSelectBitmap, int maxCount, PictureSelectType pictureSelectType) {
        launch(activity, tempSelectBitmap, maxCount, pictureSelectType, false);
    }

    /**
     * The limit is 9 by default, 1 in single-image mode, and the caller's maxCount only in
     * teacher-news mode. maxCount is also used as the request code for startActivityForResult.
     */
    public static void launch(Activity activity, ArrayList tempSelectBitmap,
                              int maxCount, PictureSelectType pictureSelectType, boolean justTakePhoto) {
        int count = 9;
        if (pictureSelectType == PictureSelectType.kOneImage) {
            count = 1;
        } else if (pictureSelectType == PictureSelectType.kPhotoTeacherNews) {
            count = maxCount;
        }

        Intent intent = new Intent(activity, SelectPicturesActivity.class);
        intent.putExtra("count", count);
        intent.putExtra("pics", tempSelectBitmap);
        intent.putExtra("kKeyPictureSelectType", pictureSelectType);
        intent.putExtra("just_take_photo", justTakePhoto);
        activity.startActivityForResult(intent, maxCount);
    }

    /**
     * With a limit of 9 and 2 chosen the label reads 确定(2/9); a non-positive limit shows a plain
     * count, or no count when nothing is chosen.
     */
    final void updateConfirmText() {
        if (maxCount > 0) {
            confirmText.setText("确定(" + selectedPics.size() + "/" + maxCount + ")");
        } else {
            if (selectedPics.isEmpty()) {
                confirmText.setText("确定");
            } else {
                confirmText.setText("确定" + "(" + selectedPics.size() + ")");
            }
        }
    }

    private void setupGrid() {
        final int numColumns = 3;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int margin = DisplayUtils.dpToPx(6.0F, this);
        final int spacing = DisplayUtils.dpToPx(4.0F, this);
        final int gridWidth = dm.widthPixels;
        // Spacing sits only between the three columns, so two gaps are subtracted before dividing.
        // For example, 1080 px with 12 px spacing gives (1080 - 24) / 3 = 352.
        final int imageWidth = (gridWidth - spacing * (numColumns - 1)) / numColumns;
        // Width left for one column after the other two cells and their gaps, so it absorbs the
        // remainder of the integer division: 1080 px gives 352 and 1081 px gives 353.
        final int occupyWidth = gridWidth - (imageWidth + spacing) * (numColumns - 1);
        pictureGrid.setNumColumns(numColumns);
        pictureGrid.setVerticalSpacing(spacing);
        pictureGrid.setHorizontalSpacing(spacing);
        pictureAdapter = new PictureAdapter(this, numColumns, margin, imageWidth, occupyWidth);
        pictureGrid.setAdapter(pictureAdapter);
    }

    private void startLoading() {
        LoadingDialog.show(this, true);
        // This activity is passed as the AlbumLoadCallback, so the task's result arrives in
        // onImagesLoaded, which also dismisses the dialog.
        albumLoadTask = new AlbumLoadTask(getContentResolver(), this);
        // From API 11 the thread pool executor is requested explicitly, so the load runs in
        // parallel with other AsyncTasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= 11) {
            albumLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            albumLoadTask.execute();
        }
        // The scan thread is quit in onDestroy inside the same albumLoadTask check, so both exist
        // only when this method has run.
        mediaScanThread = new MediaScanThread(getContentResolver());
        mediaScanThread.start();
    }

    /**
     * Reuses the existing list when there is one and rebuilds it in filteredPics order.
     */
    private void rebuildImageUrls() {
        if (null == imageUrls) {
            imageUrls = new ArrayList();
        } else {
            imageUrls.clear();
        }

        ArrayList<ImageInfo> pictures = filteredPics;
        Iterator<ImageInfo> iterator = pictures.iterator();
        while (iterator.hasNext()) {
            ImageInfo imageInfo = iterator.next();
            imageUrls.add(AppInstance.getPictureManager().getPicture(UriType.kOrdinaryUri, imageInfo.path));
        }
    }

    final void submitSelection() {
        // Modes outside these four hand the paths back through setResult with no minimum, so an
        // empty list can be returned.
        if (pictureSelectType != PictureSelectType.kChatImage
                && pictureSelectType != PictureSelectType.kCallChatImage
                && pictureSelectType != PictureSelectType.kPhotoAlbumImage
                && pictureSelectType != PictureSelectType.kPhotoTeacherNews) {
            Intent intent = new Intent();
            intent.putExtra("pics", selectedPics);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else if (selectedPics != null && selectedPics.size() == 0) {
            ToastUtil.show("请至少选择一张图片");
        } else {
            // Disabling the button keeps further taps from posting again while the activity
            // finishes.
            confirmText.setEnabled(false);
            // kChatImage keeps this default; each of the other three modes maps to its own event
            // type.
            PictureEvent eventType = PictureEvent.kMessageImageSelected;

            if (pictureSelectType == PictureSelectType.kCallChatImage) {
                eventType = PictureEvent.kCallMessageImageSelected;
            } else if (pictureSelectType == PictureSelectType.kPhotoAlbumImage) {
                eventType = PictureEvent.kPhotoAlbumAddImageSelected;
            } else if (pictureSelectType == PictureSelectType.kPhotoTeacherNews) {
                eventType = PictureEvent.kPhotoTeacherNewsSelected;
            }
            EventMessage cpMessage = new EventMessage(eventType);    //构造事件消息
            cpMessage.setData(this.selectedPics);    //将数据放入消息
            EventBus.getDefault().post(cpMessage);    //发送消息
            this.finish();
        }
    }

    /**
     * A non-positive maxCount never blocks; otherwise a full selection shows a toast with the
     * limit and returns false.
     */
    final boolean canSelectMore() {
        boolean ret = true;

        if (maxCount > 0) {
            if (selectedPics.size() >= maxCount) {
                ToastUtil.show("最多选择" + maxCount + "张图片");
                ret = false;
            }
        }

        return ret;
    }

    private String getCameraImagePath() {
        // The path is created once and then reused, so openCamera and the camera branch of
        // onActivityResult refer to the same file; onSaveInstanceState keeps it across recreation.
        if (cameraPicPath == null) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            // 有外部存储目录时存到相机目录
            if (sdCardDir != null) {
                File photoDir = new File(sdCardDir.getPath() + "/DCIM/Camera");
                photoDir.mkdirs();
                // The file name is the current time in milliseconds with a .jpg suffix.
                cameraPicPath = photoDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
            } else {
                cameraPicPath = Account.getContext().getExternalCacheDir().getPath()
                        + "/" + System.currentTimeMillis() + ".jpg";
            }
        }

        return cameraPicPath;
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraImagePath())));
        // Request code 1 is matched in onActivityResult to pick up the photo written to the
        // EXTRA_OUTPUT file.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onImagesLoaded(ArrayList pictures, ArrayList albums) {
        LoadingDialog.dismiss(this);
        this.allPics = pictures;
        this.albumList = albums;

        // Prepends an all-photos entry with id -1 whose cover is the first loaded picture and
        // whose count is the total; no such entry is added when no pictures were loaded.
        if (!allPics.isEmpty()) {
            ImageInfo image = (ImageInfo)allPics.get(0);
            AlbumInfo info = new AlbumInfo();
            info.id = -1;
            info.name = "全部照片";
            info.count = allPics.size();
            info.coverId = image.id;
            info.coverPath = image.path;
            albumList.add(0, info);
        }

        if (albumList.isEmpty()) {  //没有相册专辑
            // Removes the dropdown arrow; onClick then also ignores title taps because albumList
            // is empty.
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A copy, because album filtering clears filteredPics in place and must not empty allPics.
        this.filteredPics = new ArrayList(this.allPics);
        rebuildImageUrls();
        pictureAdapter.notifyDataSetChanged();
        albumAdapter.notifyDataSetChanged();
    }

    void toggleAlbumList() {
        if (albumView.getVisibility() == View.VISIBLE) {
            albumView.setVisibility(View.INVISIBLE);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            albumView.setVisibility(View.VISIBLE);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrorw_up, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_pictures;
    }

    @Override
    protected boolean initParams() {
        this.maxCount = this.getIntent().getIntExtra("count", 0);
        this.pictureSelectType = (PictureSelectType)this.getIntent().getSerializableExtra("kKeyPictureSelectType");
        this.justTakePhoto = this.getIntent().getBooleanExtra("just_take_photo", false);
        ArrayList<String> tempSelectBitmap = this.getIntent().getStringArrayListExtra("pics");
        if (tempSelectBitmap != null) {
            this.selectedPics = tempSelectBitmap;
        }
        return true;
    }

    @Override
    protected void initViews() {
        titleText = navBar.getTvCenter();
        titleText.setVisibility(View.VISIBLE);
        pictureGrid = (GridView)findViewById(R.id.viewPictures);
        confirmText = (TextView)findViewById(R.id.textConform);
        albumView = new AlbumListView(this, this);
        // Starts GONE; toggleAlbumList treats anything not VISIBLE as hidden and afterwards
        // switches between VISIBLE and INVISIBLE.
        albumView.setVisibility(View.GONE);
        bottomBar = (LinearLayout)findViewById(R.id.ll_bottom_bar);
        //只选择一张图片时隐藏底部栏
        if (pictureSelectType == PictureSelectType.kOneImage) {
            // The grid's bottom margin is dropped as well; that cast assumes the grid's parent
            // uses FrameLayout params.
            bottomBar.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) pictureGrid.getLayoutParams()).bottomMargin = 0;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The album list fills its parent and is then added as the last child of the root view.
        albumView.setLayoutParams(params);
        ((ViewGroup)findViewById(R.id.rootView)).addView(albumView);

        takePhotoView = new TakePhotoView(this, this);
    }

    @Override
    protected void initData() {
        updateConfirmText();
        // Creates pictureAdapter, which onImagesLoaded and onActivityResult later notify, so it
        // must exist before loading finishes.
        setupGrid();
        this.albumAdapter = new AlbumAdapter(this);
        albumView.getListCatalog().setAdapter(albumAdapter);
    }

    @Override
    protected void initListeners() {
        confirmText.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        titleText.setOnClickListener(this);
        albumView.getListCatalog().setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The big-picture viewer's selected_pics list replaces the selection, and its send
            // flag decides between submitting and only refreshing the label and grid.
            if (requestCode == 1000) {    //大图浏览返回
                boolean send = data.getBooleanExtra("send", false);
                selectedPics = data.getStringArrayListExtra("selected_pics");
                if (send) {
                    submitSelection();
                } else {
                    updateConfirmText();
                    pictureAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {    //摄像头拍照返回
                // Adds the new photo to the media store so that galleries can list it.
                MediaScannerConnection.scanFile(SelectPicturesActivity.this, new String[]{getCameraImagePath()}, null, null);
                // In single, chat and call-chat modes the photo replaces any earlier selection. In
                // the other modes it is appended, and the limit check in onClick has already left
                // room for it.
                if (PictureSelectType.kOneImage == pictureSelectType || PictureSelectType.kChatImage == pictureSelectType || PictureSelectType.kCallChatImage == pictureSelectType) {
                    selectedPics.clear();
                }
                Logger.info("takePhoto path:" + this.getCameraImagePath());
                selectedPics.add(this.getCameraImagePath());
                submitSelection();
            }
        } else if (requestCode == 1 && justTakePhoto) {
            // A cancelled camera in take-photo-only mode closes the picker, since no gallery was
            // loaded to fall back to.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.textConform == id) {
            submitSelection();
        } else if (R.id.tvCenter == id) {
            if (!albumList.isEmpty()) {
                toggleAlbumList();
            }
        } else {
            if (takePhotoView == v) {
                // Single-image mode always opens the camera because the photo replaces the
                // selection; other modes first pass the limit check, which shows a toast when the
                // selection is full.
                if (PictureSelectType.kOneImage == pictureSelectType
                        || (this.canSelectMore() && pictureSelectType != PictureSelectType.kOneImage)) {
                    openCamera();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path when the activity was recreated while the camera app was
        // open.
        if (savedInstanceState != null) {
            cameraPicPath = savedInstanceState.getString("camera_pic_path");
        }
        //不看原图片，直接拍照，不加载媒体
        if (justTakePhoto) {
            // This reads takePhotoView and justTakePhoto, so initParams and initViews must already
            // have run at this point.
            onClick(takePhotoView);
        } else {
            startLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_pic_path", cameraPicPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleanup is tied to albumLoadTask because the task and the scan thread are created only
        // by startLoading; in take-photo-only mode neither exists.
        if (albumLoadTask != null) {
            albumLoadTask.cancel(true);
            mediaScanThread.quit();

            // Recycles each bitmap still reachable from the cache to free its pixel memory before
            // the map is cleared.
            for (Object o : bitmapCache.values()) {
                SoftReference ref = (SoftReference)o;
                Bitmap bitmap = (Bitmap)ref.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list is closed first, even when the same album is picked again and nothing else
        // changes.
        toggleAlbumList();
        final AlbumInfo album = (AlbumInfo)albumList.get(position);
        if (selectedAlbumId != album.id) {
            titleText.setText(album.name);
            selectedAlbumId = album.id;
            // The all-photos entry takes a fresh copy of allPics; any other album clears both
            // lists and refills them with that album's images in matching order.
            if (-1 == selectedAlbumId) {    //全部图片
                filteredPics = new ArrayList(allPics);
                rebuildImageUrls();
            } else {
                filteredPics.clear();
                imageUrls.clear();
                for (Object object : allPics) {
                    ImageInfo imageInfo = (ImageInfo)object;
                    if (imageInfo.albumId == selectedAlbumId) {
                        filteredPics.add(imageInfo);
                        imageUrls.add(AppInstance.getPictureManager().getPicture(UriType.kOrdinaryUri, imageInfo.path));
                    }
                }
            }
            // Both adapters are refreshed after selectedAlbumId and the lists have changed.
            albumAdapter.notifyDataSetChanged();
            pictureAdapter.notifyDataSetChanged();
        }
    }
}
