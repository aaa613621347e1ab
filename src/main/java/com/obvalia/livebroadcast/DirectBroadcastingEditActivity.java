/*
 * Edits an existing live room. It reads a RoomInfo from the "room_info" extra, fills the title,
 * description, cover, category, lesson schedule, gallery photos and teacher-only box from it, and
 * sends the changes with LiveApi.updateRoomInfo. Child screens report back through
 * onActivityResult by request code: 1003 crop, 1004 schedule, 1005 category, 1234 sort and 123123
 * system picker. Picked pictures arrive either there or as a kInnerPhotoSelected event, and both
 * paths end in onPicturesSelected. The replaceGallery flag decides whether those pictures join the
 * gallery or become the cover through copy, crop, compress and thumbnail steps. Saving uploads the
 * cover, then the gallery, then publishes, and each step is started from the previous step's
 * callback.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;
import cn.weldalor.im.picture.PictureMessageTask;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.talk.baseui.widgets.TextInputView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.Event;
import com.obvalia.utils.FileUtil;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;

import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

@Route(path = "/livecast/directbroadcasting/edit")
public class DirectBroadcastingEditActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements EventListener {

    private TextInputView headerTitleTextView;

    private GridView photoGridView;
    private FrameLayout posterVgrPhoto;
    private EditText posterEtDescription;
    private TextInputView categoryTiCategory;

    private CheckBox simpleModelCbForce;
    private View vgTimeStart;
    private TextInputView tiTimeStart;
    private ViewGroup headerContainer;
    private EditHeaderView headerView;
    private TextView headerTvPhotoSort;
    /**
     * Set only by the gallery's add tile and cleared by the next picture selection; while true,
     * picked pictures are appended to the gallery instead of replacing the cover.
     */
    private boolean replaceGallery = false;
    /**
     * Stays null when the room's category id is 0 until a category comes back from the picker
     * (1005); saving refuses to start while it is null.
     */
    private DirectBroadcastingCategory category;
    private InnerPhotoThumbnailEditAdapter pictureAdapter;
    /**
     * Holds the cover; it is attached to no AdapterView, so refreshPosters places its position-0
     * view into posterVgrPhoto by hand.
     */
    private InnerPhotoThumbnailEditAdapter posterAdapter;
    /**
     * Fixed temp path from PathManager that serves as the copy target for a picked cover, as the
     * crop output and as the input of prepareCoverPhoto.
     */
    private File currentPhoto;
    /**
     * Timestamped copy of the picked cover used as the crop source; each new pick deletes the
     * previous one and onDestroy deletes the last.
     */
    private File compressedFile;
    private RoomInfo roomInfo;
    /**
     * Lesson schedule shown by resetTimeText, with start times in seconds; the schedule screen
     * (1004) replaces the whole list.
     */
    private ArrayList<SeriesDirectBroadcastingLesson> lessons;


    /**
     * Opens the editor for roomInfo; the caller gets RESULT_OK on requestCode only after the
     * update succeeded.
     */
    public static void startEdit(Activity activity, RoomInfo roomInfo, int requestCode) {
        Intent intent = new Intent(activity, DirectBroadcastingEditActivity.class);
        intent.putExtra("room_info", roomInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Looks the picture service up through ARouter on every call; it uploads photos, turns local
     * paths into InnerPhoto items and deletes temp files.
     */
    private static PictureService pictureService() {
        return (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_edit;
    }

    @Override
    protected void getViews() {
        // The header is built in code and its children are found through its own view, because it
        // is only added to headerContainer later in initViews and the activity's findViewById
        // cannot reach a view that is not attached yet.
        headerView = new EditHeaderView(this);
        pictureAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 50);
        photoGridView = findViewById(R.id.gvPhotos);
        headerContainer = findViewById(R.id.headerContainer);

        simpleModelCbForce = findViewById(R.id.cbTeacherOnly);

        View view = headerView.getView();
        posterVgrPhoto = view.findViewById(R.id.vgPhoto);
        posterEtDescription = view.findViewById(R.id.etDescription);
        headerTitleTextView = view.findViewById(R.id.tiTitle);
        categoryTiCategory = view.findViewById(R.id.tiCategory);
        vgTimeStart = view.findViewById(R.id.vgStartTime);
        tiTimeStart = view.findViewById(R.id.tiTimeStart);
        headerTvPhotoSort = view.findViewById(R.id.tvPhotoSort);
    }


    @Override
    protected boolean initData() {
        // Without the room there is nothing to edit, so false is returned before any field below
        // is set.
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("room_info");
        if (null == roomInfo) {
            return false;
        }

        // A category id of 0 means the room has none, which leaves category null and the category
        // field empty until the user picks one.
        if (0 != roomInfo.getCategoryId()) {
            category = new DirectBroadcastingCategory(roomInfo.getCategoryId(), roomInfo.getCategoryName());
        } else {
            category = null;
        }

        lessons = roomInfo.getLessons();
        currentPhoto = new File(PathManager.getInstance().getTempPhotoPath());
        // The poster adapter is created here rather than in getViews, and initViews and
        // registerListeners both use it, so they depend on this method having run.
        posterAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 1);
        return true;
    }

    @Override
    protected void initViews() {
        // 2dp converted to pixels, used for both the horizontal and the vertical grid spacing.
        int top = AndroidVersion.dpToPx(2f, this);
        headerContainer.addView(headerView.getView());
        photoGridView.setClipChildren(false);
        photoGridView.setNumColumns(4);
        photoGridView.setHorizontalSpacing(top);
        photoGridView.setVerticalSpacing(top);
        photoGridView.setAdapter(pictureAdapter);
        headerTitleTextView.setInputFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        headerTitleTextView.setInputType(InputType.TYPE_CLASS_TEXT);

        posterEtDescription.setText(roomInfo.getDescription());
        headerTitleTextView.setText(roomInfo.getTitle());
        headerTitleTextView.setSelection(roomInfo.getTitle().length());
        ArrayList<InnerPhoto> pictures = new ArrayList<>();
        // The existing cover is shown from the room's preface string, used as both thumbnail and
        // full path, so the poster slot starts filled.
        pictures.add(new InnerPhoto(roomInfo.getPrefaceStr(), roomInfo.getPrefaceStr(), false));
        posterAdapter.addItems(pictures);

        // Live type 1 shows the schedule row and, further down, hides and unchecks the
        // teacher-only box, so publishLive then sends false; any other type hides the schedule row
        // and keeps the room's teacher-only value.
        if (roomInfo.getLiveType() == 1) {
            vgTimeStart.setVisibility(View.VISIBLE);
            resetTimeText();
        } else {
            vgTimeStart.setVisibility(View.GONE);
        }

        categoryTiCategory.setDrawableRight(R.drawable.livecast_change_page);
        categoryTiCategory.setOnClickListener(view -> LiveCategorySelectActivity
                .startForResult(DirectBroadcastingEditActivity.this, 1005));
        if (null != category) {
            categoryTiCategory.setText(category.getTitle());
        }

        // Draws the cover before the gallery gets its items; refreshPosters also redraws the
        // gallery grid.
        refreshPosters();
        if (roomInfo.getPhotos() != null) {
            pictureAdapter.addItems(roomInfo.getPhotos());
        }
        if (roomInfo.getLiveType() == 1) {
            simpleModelCbForce.setChecked(false);
            simpleModelCbForce.setVisibility(View.GONE);
        } else {
            simpleModelCbForce.setVisibility(View.VISIBLE);
            simpleModelCbForce.setChecked(roomInfo.isTeacherOnly());
        }
    }

    /**
     * Uses the first and last entries of lessons as the ends of the range, so it relies on the
     * list's order; with no lessons only the hint is shown.
     */
    private void resetTimeText() {
        if (lessons == null || lessons.isEmpty()) {
            tiTimeStart.setHint(getString(R.string.live_schedule_hint));
        } else {
            // lesson start times are in seconds
            String start = TimeUtil.formatTime(lessons.get(0).getStartTime() * 1000L, "MM/dd");
            // Multiplying by 1000L turns the seconds into a long millisecond value for
            // TimeUtil.formatTime.
            String end = TimeUtil.formatTime(lessons.get(lessons.size() - 1).getStartTime() * 1000L, "MM/dd");
            // The resource gets the first date, the last date and the lesson count as its three
            // arguments.
            tiTimeStart.setText(getString(R.string.live_duration_date,
                    start, end, lessons.size()));
        }
    }


    @Override
    protected void registerListeners() {
        // Hands the current lessons and the lesson duration to the schedule screen; its answer
        // comes back as request 1004 with a "result_lessons" extra.
        tiTimeStart.setOnClickListener(v -> {
            SeriesDirectBroadcastingTimeScheduleActivity.start(DirectBroadcastingEditActivity.this, lessons,
                    roomInfo.getLessonDuration(), false, 1004);
        });

        posterEtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                pictureAdapter.notifyDataSetChanged();
            }
        });

        pictureAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick() {
            @Override
            public void onItemDelete() {

            }

            @Override
            public void onClickAdd() {
                // Only marks that the next selection belongs to the gallery; the selection itself
                // arrives later through onPicturesSelected.
                replaceGallery = true;
            }
        });

        headerTvPhotoSort.setOnClickListener(v -> {
            // Passes the gallery's own photo list; on return (1234) the grid is only redrawn and
            // the result data is not read.
            PhotosSortActivity.start(DirectBroadcastingEditActivity.this, pictureAdapter.getPhotos(), 1234);
        });

        posterAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick() {
            @Override
            public void onItemDelete() {
                // After the cover is removed, the poster slot is rebuilt so it shows the adapter's
                // new position-0 view.
                refreshPosters();
            }

            @Override
            public void onClickAdd() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is the crop screen; on success currentPhoto holds the cropped picture that
        // prepareCoverPhoto reads.
        if (1003 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                prepareCoverPhoto();
            }
        } else if (1004 == requestCode && Activity.RESULT_OK == resultCode) {
            // Replaces the schedule with the returned list and redraws its text; data is read
            // without a check, so a RESULT_OK from the schedule screen must carry it.
            lessons = (ArrayList<SeriesDirectBroadcastingLesson>) data.getSerializableExtra("result_lessons");
            resetTimeText();
        } else if (1005 == requestCode && Activity.RESULT_OK == resultCode) {
            // A result without the "category" extra sets category to null, which makes saving ask
            // for a category again.
            category = (DirectBroadcastingCategory) data.getSerializableExtra("category");
            if (null != category) {
                categoryTiCategory.setText(category.getTitle());
            }
        } else if (requestCode == 1234) {
            // Handled for any result code: changes from the sort screen are picked up only by
            // redrawing the grid.
            pictureAdapter.notifyDataSetChanged();

        } else if (requestCode == 123123 && Activity.RESULT_OK == resultCode && Build.VERSION.SDK_INT >= 33) {
            // On Android 13 and up the picker answers here; older versions send kInnerPhotoSelected.
            LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, paths -> {
                onPicturesSelected(new ArrayList<>(paths));
                return Unit.INSTANCE;
            });
        } else {
            // Every other request code, and a non-OK result for 1004, 1005 or 123123, goes to the
            // base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible dialog is closed first, and the back press ends there.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        }

        // With no description, no title and no cover there is nothing to lose, so the screen
        // closes without asking.
        if (TextUtils.isEmpty(posterEtDescription.getText()) &&
                TextUtils.isEmpty(headerTitleTextView.getText()) &&
                posterAdapter.getPhotos().size() <= 0) {
            super.onBackPressed();
            return;
        }

        // Otherwise a discard confirmation is shown, and the screen finishes only on OK.
        AlertDialogUtil.showConfirm(getString(R.string.prompt), getString(R.string.target_discard_tip),
                DirectBroadcastingEditActivity.this, new AlertDialogUtil.OnAlertDlgClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean clickOK) {
                        if (clickOK) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Compresses currentPhoto into the picture directory under a millisecond timestamp name and
     * writes a thumbnail beside it with a "thumb" suffix. It then adds both as one InnerPhoto to
     * the cover adapter. If either step fails, it returns and the cover stays unchanged.
     */
    private void prepareCoverPhoto() {
        ArrayList<InnerPhoto> coursePictures = new ArrayList<>();
        long outPutFileName = System.currentTimeMillis();
        String path = PathManager.getInstance().getPictureDir() + outPutFileName;
        if (!BitmapUtil.compressToFile(currentPhoto, new File(path), BitmapUtil.DEFAULT_SIZE)) {
            return;
        }

        String thumbnailPath = path + "thumb";
        if (!PictureMessageTask.createThumbnail(this, new File(path), new File(thumbnailPath))) {
            return;
        }

        coursePictures.add(new InnerPhoto(thumbnailPath, path));
        posterAdapter.addItems(coursePictures);

        refreshPosters();
    }

    private void refreshPosters() {
        posterVgrPhoto.removeAllViews();
        // Passes no convertView or parent, and the old view was removed above, so the slot holds a
        // single freshly built view.
        posterVgrPhoto.addView(posterAdapter.getView(0, null, null));
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The checks run in the order category, description, title, cover; the first one that
        // fails shows its toast and nothing is uploaded.
        if (category == null) {
            ToastUtil.showResource(R.string.direct_broadcasting_select_category_tip);
            return;
        }

        if (TextUtils.isEmpty(posterEtDescription.getText())) {
            ToastUtil.show(getString(R.string.direct_broadcasting_input_intro_toast));
            return;
        }

        if (TextUtils.isEmpty(headerTitleTextView.getText())) {
            ToastUtil.show(getString(R.string.direct_broadcasting_input_title_toast));
            return;
        }

        if (posterAdapter.getPhotos().size() == 0) {
            ToastUtil.show(getString(R.string.direct_broadcasting_input_cover_toast));
            return;
        }

        LoadingDialogUtil.show(this);
        // Uploads the cover photos first; the callback gets their URLs as a JSONArray and
        // continues with the gallery upload.
        pictureService().uploadInnerPhotos(null, this, posterAdapter.getPhotos(), null, urls -> {
                uploadPhotosThenPublish(urls);
                return Unit.INSTANCE;
        });
    }


    private void uploadPhotosThenPublish(final JSONArray picturesUrls) {
        // An empty gallery skips the second upload and publishes with null photo URLs.
        if (pictureAdapter.getPhotos().isEmpty()) {
            publishLive(picturesUrls, null);
        } else {
            LoadingDialogUtil.show(this);
            // The cover URLs are captured by the callback so that both arrays reach publishLive
            // together.
            pictureService().uploadInnerPhotos(null, this, pictureAdapter.getPhotos(), null, urlsRet -> {
                    publishLive(picturesUrls, urlsRet);
                    return Unit.INSTANCE;
            });
        }
    }

    private void publishLive(final JSONArray urlsCover, final JSONArray urlsPhoto) {
        // The cover is the first object of the cover URL array, parsed into an InnerPhoto; the
        // title is passed as a CharSequence and the description as a String.
        LiveApi.updateRoomInfo(roomInfo.getRoomId(), headerTitleTextView.getText(), posterEtDescription.getText().toString(),
                new InnerPhoto().parseJson(urlsCover.optJSONObject(0)),
                category, simpleModelCbForce.isChecked(), urlsPhoto, new LiveApi.PublishCallback() {
                    @Override
                    public void onSuccess() {
                        // Temp files of both adapters are deleted only after the server accepted
                        // the update, so after a failure the same photos are still there to save
                        // again.
                        if (posterAdapter != null) {
                            pictureService().deleteTemplateFiles(posterAdapter.getPhotos());
                        }
                        if (pictureAdapter != null) {
                            pictureService().deleteTemplateFiles(pictureAdapter.getPhotos());
                        }
                        UMAnalyticsHelper.onEvent(DirectBroadcastingEditActivity.this,
                                "tab_live_cast_detail", "编辑直播信息（完成才算）");
                        // RESULT_OK tells the caller of startEdit that the room changed.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure only the error is shown; the screen stays open with all
                        // inputs kept.
                        ToastUtil.show(error);
                    }
                });
    }

    public void processPickedPhoto(final File photo) {
        // Deletes the previous crop source, so repeated picks leave at most one copy behind.
        if (null != compressedFile) {
            compressedFile.delete();
        }

        // onPicturesSelected calls this with currentPhoto, which is also the crop output, so the
        // crop reads from this separate copy named with the photo's path plus a millisecond
        // suffix.
        compressedFile = new File(photo.getPath() + "." + System.currentTimeMillis());
        FileUtil.copyFile(photo, compressedFile);


        // falls back to using the photo as is when cropping could not be started
        if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(DirectBroadcastingEditActivity.this, 40, 17, compressedFile, currentPhoto, 1003)) {
            prepareCoverPhoto();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last crop source when the screen is destroyed.
        if (compressedFile != null) {
            if (compressedFile.exists()) {
                compressedFile.delete();
            }
        }
    }

    @Override
    public void onEventMainThread(Event msg) {
        // Older Android versions deliver the in-app picker's selection as this event, whose data
        // is the list of picked paths.
        if (msg.getType() == EventTypePicture.kInnerPhotoSelected) {
            onPicturesSelected((ArrayList<String>) msg.getData());
        } else {
            super.onEventMainThread(msg);
        }
    }

    /** The picked pictures, from the in-app picker's event or (Android 13 and up) the phone's picker. */
    private void onPicturesSelected(ArrayList<String> paths) {
        // In gallery mode every path becomes a local InnerPhoto appended to the gallery, and the
        // flag is cleared so the next pick goes to the cover again.
        if (this.replaceGallery) {
            ArrayList<InnerPhoto> replaceValue = pictureService().createLocalInnerPhotos(paths);
            pictureAdapter.addItems(replaceValue);
            this.replaceGallery = false;
            return;
        }

        // In cover mode only the first path is used; a null or empty list does nothing, and a
        // failed copy into currentPhoto stops without a message.
        if (null != paths && paths.size() > 0) {
            if (!FileUtil.copyFile(new File(paths.get(0)), currentPhoto)) {
                return;
            }

            processPickedPhoto(currentPhoto);
        }
    }
}
