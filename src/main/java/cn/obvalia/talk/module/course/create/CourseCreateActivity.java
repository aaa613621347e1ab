/*
 * Creates a new course or edits an existing one. Passing a CourseModel turns on edit mode. Form
 * fields live in the header view that CourseCreatePresenter builds. This activity manages the
 * photo grid, a cropped cover picture and the results returned by child screens. Each child result
 * is sent on to the presenter, and flags record which parts changed. Those flags decide whether
 * saving is needed and whether leaving asks for confirmation. On submit, photos are uploaded first
 * and the returned array goes to presenter.submit. The presenter then calls back through
 * CourseCreateCallback, which stores the created course, notifies listeners and finishes with
 * RESULT_OK.
 */
package cn.obvalia.talk.module.course.create;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.common.image.compress.FileCompressor;
import app.media.picture.thumbnail.ThumbnailUtil;
import app.talk.core.R;
import app.talk.core.model.course.lesson.Lesson;
import app.talk.core.stat.event.EventTracker;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.list.GridViewInScrollView;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.upload.PictureUtil;
import cn.obvalia.picture.select.PhotoCropper;
import cn.obvalia.picture.select.PhotoPickerAdapter;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.course.model.CourseClass;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.category.CourseCategoryManager;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.FileUtil;
import com.obvalia.utils.toast.ToastUtil;

import lib.common.picture.CoursePicture;
import lib.common.kit.course.photo.event.PictureEventType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseCreateActivity extends BaseActivity implements CourseCreatePresenter.CourseCreateCallback {
    public enum CourseCreateType implements Serializable {
        kOrdinaryCourse,    // 创建普通课程
        kClassCourse,      // 创建小班课
    }

    private View rootView;
    private FrameLayout headerContainer;
    private CourseModel course;
    /**
     * Sent by the caller as a Serializable extra. It chooses between the ordinary-course and
     * class-course branches in needsSave and onCreated.
     */
    private CourseCreateType createType;
    private CourseCreatePresenter presenter;
    private PhotoPickerAdapter photoAdapter;
    private GridViewInScrollView photoGrid;
    /**
     * Fixed temp path that holds a picked image before cropping. The crop output is also written
     * here, so addCoverPhoto always reads from this file.
     */
    private File photoFile;
    /**
     * Per-crop copy of the source image, given a timestamp suffix. The previous copy is deleted
     * before the next crop.
     */
    private File cropFile;
    /**
     * Set when the grid's add button is tapped, so the next photo-selection event goes into the
     * grid instead of the cover crop. Cleared once that event is handled.
     */
    private boolean photoChanged = false;
    private boolean infoChanged = false;
    private boolean categoryChanged = false;
    private boolean durationChanged = false;
    /**
     * True only when a course was passed in at start.
     */
    private boolean editMode;

    public static void start(Activity context, CourseModel course, CourseCreateType
            createType, int requestCode) {
        Intent intent = new Intent(context, CourseCreateActivity.class);
        if (course != null) {
            intent.putExtra("Course", course);
        }
        intent.putExtra("create_type", createType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_create;
    }

    @Override
    protected void getViews() {
        rootView = findViewById(R.id.rootView);
        photoGrid = (GridViewInScrollView) findViewById(R.id.gvPhotos);
        headerContainer = (FrameLayout) findViewById(R.id.headerContainer);
    }

    @Override
    protected boolean initData() {
        // May be null, which means create mode.
        course = (CourseModel) getIntent().getSerializableExtra("Course");

        EventTracker.track(this, "create_lesson", "页面进入");
        editMode = course != null;
        createType = (CourseCreateType) getIntent().getSerializableExtra("create_type");
        photoFile = new File(AppInstances.getPathManager().getTempPhotoPath());
        // Starts with no photos. An existing course's photos are added in initViews, after the
        // grid has this adapter.
        photoAdapter = new PhotoPickerAdapter(this, null, 150);
        return true;
    }

    @Override
    protected void initViews() {
        if (null != getMNavBar()) {
            if (editMode) {
                getMNavBar().setLeftText(getString(R.string.my_course_update_course));
                getMNavBar().setRightText(getString(R.string.my_course_success));
            } else {
                getMNavBar().setLeftText(getString(R.string.my_course_create_title));
                getMNavBar().setRightText(getString(R.string.create));
            }
        }

        // The presenter needs the course, type and mode before its header view is placed below.
        presenter = new CourseCreatePresenter(this, course, createType, editMode);

        photoGrid.setClipChildren(false);
        rootView.getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));
        int space = AndroidVersion.dpToPx(2.0F, this);    // 图片间的间距
        int mPhotoColumn = 4;
        photoGrid.setNumColumns(mPhotoColumn);
        photoGrid.setHorizontalSpacing(space);
        photoGrid.setVerticalSpacing(space);

        headerContainer.addView(presenter.getHeaderView());
        photoGrid.setAdapter(photoAdapter);

        if (course != null) {
            photoAdapter.addPhotos(course.getPhotos());
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Only runs the save path when editing, or when no course exists yet. Otherwise it returns
        // RESULT_OK and closes.
        if (editMode || course == null) {
            if (needsSave()) {
                if (presenter.checkInput()) {
                    AndroidVersion.hideSoftInput(this);
                    // Upload needs at least 6 photos. With 5, the limit toast shows, formatted
                    // with 6, and no loading dialog appears.
                    if (photoAdapter.getPhotos().size() < 6) {
                        ToastUtil.show(getString(R.string.my_course_photo_limit_tip, 6));
                        return;
                    }

                    LoadingDialogUtil.showLoading(this);
                    EventTracker.track(this, "create_lesson", "课程图片上传");
                    // The upload completes asynchronously. Only on success does the presenter get
                    // the resulting array to submit. The loading dialog shown above is left to the
                    // rest of that flow.
                    PictureUtil.uploadPhotos(this, photoAdapter.getPhotos(), course, array -> {
                        EventTracker.track(this, "create_lesson", "上传图片成功");
                        presenter.submit(array);
                    });
                }
            } else {
                finish();
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void registerListeners() {
        presenter.setCallback(this);

        photoAdapter.setOnPhotoActionListener(
                new PhotoPickerAdapter.OnPhotoActionListener() {
                    @Override
                    public void onAddPhotoClicked() {
                        photoChanged = true;
                    }

                    @Override
                    public void onPhotoDeleted() {

                    }
                });
    }

    /**
     * An ordinary course always saves. A class course saves only if the presenter reports changes
     * or any of the info, category or duration flags is set. With none of them set, the nav button
     * just closes the screen.
     */
    private boolean needsSave() {
        if (createType == CourseCreateType.kOrdinaryCourse) {
            return true;
        } else if (!presenter.isModified() && !infoChanged &&
                !categoryChanged && !durationChanged) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        }

        // Only presenter changes and infoChanged count here. A category or duration change alone
        // lets back close the screen without a prompt.
        if (!presenter.isModified() && !infoChanged) {
            super.onBackPressed();
        } else {
            confirmDiscard();
        }
    }

    private void confirmDiscard() {
        AlertDialogUtil.showTitledAlertDlg
                (getString(R.string.prompt), getString(R.string.target_discard_tip), this,
                        confirmClick -> {
                            if (confirmClick) {
                                finish();
                            }
                        });
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // The same event serves two purposes. When the add button was tapped, all selected paths
        // are appended to the grid. Otherwise only the first path is treated as a cover image: it
        // is copied to photoFile and cropped.
        if (event.getType() == PictureEventType.kInnerPhotoSelected) {
            if (photoChanged) {
                infoChanged = true;
                photoAdapter.addPhotos(PictureUtil.toPhotoList((ArrayList<String>) event.getData()));
                photoChanged = false;
            } else {
                ArrayList<String> paths = (ArrayList<String>) event.getData();
                if (paths != null && paths.size() > 0) {
                    File file = new File(paths.get(0));
                    // If the copy fails the event is dropped, so no crop starts on a stale temp
                    // file.
                    if (!FileUtil.copyFile(file, photoFile)) {
                        return;
                    }
                    cropPhoto(photoFile);
                }
            }
        } else {
            super.onEventMainThread(event);
        }
    }

    /**
     * The crop reads cropFile and writes over photoFile, and its result comes back as request
     * 1003. If the cropper cannot be started, the uncropped photoFile is used as the cover at
     * once.
     */
    public void cropPhoto(File src) {
        if (cropFile != null) {
            cropFile.delete();
        }
        cropFile = new File(src.getPath() + "." + System.currentTimeMillis());
        FileUtil.copyFile(src, cropFile);
        if (!PhotoCropper.startCrop(this, 5, 3, cropFile, photoFile, 1003)) {
            addCoverPhoto();
        }
    }

    /**
     * Compresses photoFile into the image cache under a millisecond-based name, then writes a
     * thumbnail beside it with "thumb" appended. A path of cacheDir+"123" gives the thumbnail
     * cacheDir+"123thumb". A failure in either step returns silently, but infoChanged has already
     * been set.
     */
    private void addCoverPhoto() {
        infoChanged = true;
        ArrayList<CoursePicture> coursePictures = new ArrayList<>();
        long now = System.currentTimeMillis();
        String path = AppInstances.getPathManager().getImageCacheDir() + now;
        File file = new File(path);
        if (!FileCompressor.compress(photoFile, file, FileCompressor.DEFAULT_QUALITY)) {
            return;
        }

        String thumbPath = path + "thumb";
        File thumbFile = new File(thumbPath);
        if (!ThumbnailUtil.createThumbnail(this, file, thumbFile)) {
            return;
        }
        CoursePicture coursePicture = new CoursePicture(thumbPath, path);
        coursePictures.add(coursePicture);

        presenter.addPictures(coursePictures);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // If the "time_length" extra is missing, the presenter receives 0 and 0. The
            // presenter's return value decides durationChanged.
            int timeLen = 0;
            int index = 0;
            if (data.hasExtra("time_length")) {
                timeLen = data.getIntExtra("time_length", 0);
                index = data.getIntExtra("index", 0);
            }
            durationChanged = presenter.setTimeLength(timeLen, index);
        } else if (requestCode == 1234) {
            infoChanged = true;
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("category")) {
                EventTracker.track(this, "create_lesson", "大类选择成功");
                // A missing value falls back to -1. categoryChanged takes the presenter's answer,
                // so a later unchanged pick can reset it to false.
                categoryChanged = presenter.setCategory(data.getIntExtra("category", -1));
            }
        } else if (1002 == requestCode && RESULT_OK == resultCode) {
            if (data != null && data.hasExtra("sub_category")) {
                EventTracker.track(this, "create_lesson", "小类选择成功");
                categoryChanged = presenter.setSubCategory(CourseCategoryManager.instance().getCategory(data.getIntExtra("sub_category", -1)));
            }
        } else if (1003 == requestCode) {
            if (RESULT_OK == resultCode) {
                addCoverPhoto();
            }
        } else if (1005 == requestCode && RESULT_OK == resultCode) {
            try {
                // A parse failure, including a missing extra, clears the titles by passing null.
                JSONArray jsonArray = new JSONArray(data.getStringExtra("course_class_titles"));
                presenter.setClassTitles(jsonArray);
            } catch (JSONException e) {
                presenter.setClassTitles(null);
            }
        } else if (RESULT_OK == resultCode && 1006 == requestCode) {
            CourseClass courseClass = (CourseClass) data.getSerializableExtra("result_course_class");
            if (courseClass != null) {
                presenter.addCourseClass(courseClass);
            }
        } else if (RESULT_OK == resultCode && 1007 == requestCode) {
            ArrayList<Lesson> lessons = (ArrayList<Lesson>) data.getSerializableExtra("result_lesson");
            long classId = data.getLongExtra("result_class_id", 0);
            presenter.updateClassLessons(lessons, classId);
        }
    }

    /**
     * Releases every photo still held by the grid, whether or not the course was saved.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoAdapter != null) {
            PictureUtil.releasePhotos(photoAdapter.getPhotos());
        }
    }

    @Override
    public void refreshPhotos() {
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Called through CourseCreateCallback once the presenter's submit succeeds. The new course is
     * stored and passed to the course manager before observers are notified, so they read the
     * updated course.
     */
    @Override
    public void onCreated(CourseModel course) {
        this.course = course;
        if (createType == CourseCreateType.kClassCourse) {
            EventTracker.track(this, "Lesson_List_Page","创建小班课成功");
        } else {
            EventTracker.track(this, "Lesson_List_Page","创建普通课程成功");
        }
        AppInstances.getCourseManager().updateCourse(this.course);
        AppInstances.getCourseChangeNotifier().notifyChanged();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void openPhotoPicker() {
        PhotosSortActivity.open(this, photoAdapter.getPhotos(), 1234);
    }
}
