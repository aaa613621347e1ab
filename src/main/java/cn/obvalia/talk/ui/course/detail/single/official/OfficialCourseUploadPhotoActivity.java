/*
 * Lets the user choose a course level, gather at least six pictures, and upload them as that
 * level's courseware for a course. Launch extras give the course id and an optional level list.
 * The level picker sits as a header above a four-column photo grid, and the grid's adapter holds
 * the working photo list. Picking a level reloads the grid with that level's saved photos, and
 * photos chosen elsewhere arrive through an event and are added. The nav-bar button first uploads
 * the images, then sends the returned paths with the course and level id, and closes the screen on
 * success.
 */
package cn.obvalia.talk.ui.course.detail.single.official;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cydevex.EventMessage;
import cn.cydevex.data.picture.Photo;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.model.course.courseware.CourseWareItem;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.upload.CourseWareLoader;
import cn.obvalia.talk.ui.utils.upload.ImageUploader;
import cn.obvalia.talk.ui.utils.picture.PhotoGridAdapter;
import cn.obvalia.talk.ui.utils.picture.PhotosSortActivity;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 官方课程上传图片的界面
 */
public class OfficialCourseUploadPhotoActivity extends BaseActivity implements LevelPickerHeader
        .LevelPickerListener {
    /**
     * 跳转到官方课程图片上传界面
     *
     * @param context 当前context
     * @param levels  级别列表
     */
    public static void start(Context context, long courseId, ArrayList<CourseLevel> levels) {
        Intent intent = new Intent(context, OfficialCourseUploadPhotoActivity.class);
        intent.putExtra("levels", levels);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    private LevelPickerHeader uploadPresenter;
    private HeaderGridView photoGrid;
    private ArrayList<CourseLevel> levels = null;
    private PhotoGridAdapter photoAdapter;

    private CourseLevel selectedLevel;

    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            if (levels == null || levels.isEmpty()) {
                // With no levels to pick from, the grid is seeded at once with the photos saved
                // under level id 0; when levels exist, nothing loads until one is picked.
                CourseWareLoader.loadPhotos(courseId, 0, 0, new CourseWareLoader.OnCourseWareLoadListener() {
                    @Override
                    public void onCourseWareLoaded(ArrayList<CourseWareItem> items) {
                        ArrayList<Photo> photos = new ArrayList<>();
                        for (CourseWareItem item : items) {
                            photos.add(item.getPhoto());
                        }
                        photoAdapter.addPhotos(photos);
                    }

                    @Override
                    public void onLoadFailed(String message) {
                        ToastUtil.show(message);
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_upload_photo;
    }

    @Override
    protected boolean initData() {
        levels = (ArrayList<CourseLevel>) getIntent().getSerializableExtra("levels");
        this.courseId = getIntent().getLongExtra("course_id", 0);
        // The adapter is created in initData so it exists before initViews hands it to the grid
        // and before onCreate's load callback adds photos to it.
        photoAdapter = new PhotoGridAdapter(this, null, 500);
        return true;
    }

    @Override
    protected void getViews() {
        photoGrid = (HeaderGridView) findViewById(R.id.gvPhotos);
    }

    @Override
    protected void initViews() {

        this.uploadPresenter = new LevelPickerHeader(this, levels);
        this.photoGrid.setClipChildren(false);

        // 2 dp converted to pixels, used for both the row and column gaps between the four
        // columns.
        int spacing = LocaleUtil.dpToPx(2, this);
        this.photoGrid.setNumColumns(4);
        this.photoGrid.setHorizontalSpacing(spacing);
        this.photoGrid.setVerticalSpacing(spacing);

        // The level picker's view is added as a grid header before setAdapter.
        this.photoGrid.addHeaderView(this.uploadPresenter.getHeaderView());
        this.photoGrid.setAdapter(photoAdapter);
    }

    @Override
    protected void registerListeners() {
        // This activity receives the picker's level choices and add-photo clicks.
        this.uploadPresenter.setListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage e) {
        super.onEventMainThread(e);
        // Only the inner-photo-selected event is handled here; its data list is turned into photos
        // and added to the grid.
        if (e.getType() == PictureEvent.kInnerPhotoSelected) {
            ArrayList<Photo> remotePhotos = ImageUploader.toPhotos((ArrayList) e.getData());
            photoAdapter.addPhotos(remotePhotos);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // A level is required only when a non-empty level list was passed; without levels, the
        // upload goes ahead with level id 0.
        if (null != levels && !levels.isEmpty() && selectedLevel == null) {
            ToastUtil.show(R.string.official_course_select_level);
        } else {
            LocaleUtil.hideSoftInput(this);
            String hintText = LocaleUtil.isChinese() ? "请至少添加6张图片" : "Please add at least 6 pictures";
            // Fewer than six photos blocks the upload; for example, five photos shows the hint and
            // nothing is sent.
            if (this.photoAdapter.getPhotos().size() < 6) {
                ToastUtil.show(hintText);
            } else {
                // The progress dialog stays up across both steps, the image upload and then the
                // courseware save, and is dismissed in either callback of the second step.
                DialogUtil.showProgress(OfficialCourseUploadPhotoActivity.this);
                ImageUploader.upload(this, photoAdapter.getPhotos(), null, false, new ImageUploader.UploadResultCallback() {
                    @Override
                    public void onUploadResult(JSONArray picturePath) {
                        CourseWareLoader.uploadPhotos(courseId, selectedLevel != null ? selectedLevel.getId() : 0, picturePath, new CourseWareLoader.PhotoUploadCallback() {
                            @Override
                            public void onSuccess() {
                                DialogUtil.dismissProgress(OfficialCourseUploadPhotoActivity.this);
                                if (photoAdapter != null) {
                                    // The grid's photos are released through ImageUploader only
                                    // after the server has accepted the paths.
                                    ImageUploader.release(photoAdapter.getPhotos());
                                }
                                finish();
                            }

                            @Override
                            public void onFailed(String message) {
                                DialogUtil.dismissProgress(OfficialCourseUploadPhotoActivity.this);
                                // On failure the screen stays open with its photos, so the user
                                // can try again.
                                ToastUtil.show(message);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onLevelSelected(final CourseLevel level) {
        selectedLevel = level;
        // selectedLevel is set before the request so the callbacks can tell whether the user has
        // switched level in the meantime.
        CourseWareLoader.loadPhotos(courseId, level.getId(), 0, new CourseWareLoader.OnCourseWareLoadListener() {
            @Override
            public void onCourseWareLoaded(ArrayList<CourseWareItem> items) {
                // A reply for a level that is no longer selected is dropped. For example, if the
                // user picks A and then B, and A's photos arrive last, they would otherwise
                // overwrite B's.
                if (selectedLevel != level) {
                    return;
                }
                photoAdapter.clear();
                ArrayList<Photo> photos = new ArrayList<>();
                for (CourseWareItem item : items) {
                    photos.add(item.getPhoto());
                }
                photoAdapter.addPhotos(photos);
            }

            @Override
            public void onLoadFailed(String message) {
                if (selectedLevel != level) {
                    return;
                }
                // The grid is still cleared on failure, so the previous level's photos are not
                // left showing under the new level.
                photoAdapter.clear();
                ToastUtil.show(message);
            }
        });
    }

    @Override
    public void onAddPhotoClicked() {
        // The sort screen gets the adapter's current photo list and request code 1234.
        PhotosSortActivity.open(this, photoAdapter.getPhotos(), 1234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            // Any return from request 1234, whatever the result code, just redraws the grid from
            // the adapter's list.
            photoAdapter.notifyDataSetChanged();
        }
    }
}
