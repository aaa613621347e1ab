/*
 * Runs the screen that creates a new course or edits one passed in the launching Intent. A
 * CourseCreateHeader holds the form fields, and a four-column grid backed by
 * InnerPhotoThumbnailEditAdapter holds the course photos. Results from child screens (duration,
 * category, sub-category, cover crop, class titles, classes, lessons, photo selection and photo
 * sorting) come back through onActivityResult or the event bus and go to the header or the
 * adapter. Three flags, together with header.hasChanges(), record whether anything was edited. The
 * right nav button validates the form, requires six photos, uploads them and passes the resulting
 * JSON to the header; onCourseSaved then publishes the course and closes the screen with
 * RESULT_OK.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.picture.PictureMessageTask;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.operation.AllPhotosUploadedListener;
import cn.obvalia.picture.operation.UploadBuilder;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.category.model.SubCategoryManager;
import com.obvalia.course.create.list.MyCourseList;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.course.databinding.ActivityCourseCreateBinding;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;

public class CourseCreateActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseCreateBinding> implements
        CourseCreateHeader.HeaderViewListener {

    /**
     * Grid adapter whose items are the photos uploaded on save, sent to the sort screen, and whose
     * temporary files are deleted in onDestroy.
     */
    private InnerPhotoThumbnailEditAdapter photoAdapter;
    private CourseCreateHeader header;
    /**
     * Set by the grid's add button. While true, the next selection result is appended to the grid;
     * otherwise the first selected image becomes the cover. It is cleared after one batch.
     */
    private boolean pickingPhotos = false;

    private Course course;
    /**
     * True when the Intent carried a Course, meaning edit mode. It is fixed in initData, even
     * though course itself is replaced later in onCourseSaved.
     */
    private boolean hasInitialCourse;
    private CreateType createType;
    /**
     * Fixed cache file that the crop step writes the cover into and saveCoverImage reads from.
     */
    private File coverFile;

    /**
     * These flags are read by hasUnsavedChanges and onBackNavigationRequested. The duration and
     * category flags take the header setter's return value, so a later result can set them back to
     * false.
     */
    private boolean photosChanged = false;
    private boolean categoryChanged = false;
    private boolean durationChanged = false;

    /**
     * Used as the confirm dialog callback so that a negative answer leaves the screen open.
     */
    private void finishIfTrue(boolean finish) {
        if (finish) {
            finish();
        }
    }

    /**
     * 判断是否需要提交保存
     *
     * @return 是否需要提交保存
     */
    private boolean hasUnsavedChanges() {
        // Ordinary courses are always submitted when the right button is pressed; other creation
        // types are submitted only when the header or one of the three flags reports a change.
        if (createType == CreateType.kOrdinaryCourse) {
            return true;
        }
        return header.hasChanges() || photosChanged || categoryChanged || durationChanged;
    }

    /**
     * 启动课程创建Activity
     *
     * @param activity    发起方
     * @param course      待编辑课程
     * @param createType  创建动作类型
     * @param requestCode 请求码
     */
    public static void launch(Activity activity, Course course, CreateType createType, int requestCode) {
        Intent intent = new Intent(activity, CourseCreateActivity.class);
        // Without a Course extra, initData reads null and the screen runs in create mode.
        if (course != null) {
            intent.putExtra("Course", course);
        }
        intent.putExtra("create_type", createType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示退出确认弹窗
     */
    private void showExitConfirm() {
        // Only a confirmed answer finishes the activity, which discards the unsaved edits.
        SDAlertDlg.showConfirmWithTitle(getString(R.string.N2), getString(R.string.a3), this, ok -> finishIfTrue(ok));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.i;
    }

    @Override
    protected boolean initData() {
        course = (Course) getIntent().getSerializableExtra("Course");
        UMAnalyticsHelper.onEvent(this, "create_lesson", "页面进入");
        hasInitialCourse = course != null;
        createType = (CreateType) getIntent().getSerializableExtra("create_type");
        // The crop output path for the cover; saveCoverImage compresses from this file.
        coverFile = new File(AppStoragePaths.publicCacheRootDir() + "course_cover.png");
        photoAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 150);
        // The camera or gallery permission explanation is shown only for a Chinese locale; other
        // locales get an empty message.
        photoAdapter.setPermissionMessage2(AndroidPlatformUtil.isChineseLocale()
                ? "用于拍照或者选择课件图片上传" : "");

        return true;
    }

    @Override
    protected void initViews() {
        // Edit mode and create mode use different title and right-button texts.
        if (hasInitialCourse) {
            mBindingView.d.setTitle(getString(R.string.g2));
            mBindingView.d.setRightText(getString(R.string.b2));
        } else {
            mBindingView.d.setTitle(getString(R.string.O1));
            mBindingView.d.setRightText(getString(R.string.j1));
        }

        header = new CourseCreateHeader(this, course, createType, hasInitialCourse);
        mBindingView.b.setClipChildren(false);
        mBindingView.e.getRootView().setBackgroundColor(getResources().getColor(R.color.a));
        // A 2 dp gap is converted to pixels so the spacing looks the same on every screen density.
        int spacing = AndroidPlatformUtil.dpToPx(2.0f, this);
        mBindingView.b.setNumColumns(4);
        mBindingView.b.setHorizontalSpacing(spacing);
        mBindingView.b.setVerticalSpacing(spacing);

        mBindingView.c.addView(header.getView());
        mBindingView.b.setAdapter(photoAdapter);
        // In edit mode the course's existing photos fill the grid before the user adds more.
        if (null != course) {
            photoAdapter.addItems(course.getPhotos());
        }
    }

    /**
     * 保存封面图片
     */
    private void saveCoverImage() {
        // The flag is set before compression, so it stays set even if the later steps fail. The
        // cropped file is compressed into a timestamped file in savedFilesDir, and a thumbnail is
        // made beside it with a "thumb" suffix. For example, time 12345 gives ".../12345" and
        // ".../12345thumb". The header receives a one-element cover list only when both steps
        // succeed.
        photosChanged = true;
        ArrayList<InnerPhoto> list = new ArrayList<>();
        long time = System.currentTimeMillis();
        String cover = AppStoragePaths.savedFilesDir() + time;
        boolean ret = BitmapUtil.compressToFile(coverFile, new File(cover), BitmapUtil.DEFAULT_SIZE);
        if (ret) {
            String coverThumb = cover + "thumb";
            boolean thumb = PictureMessageTask.createThumbnail(CourseCreateActivity.this, new File(cover),
                    new File(coverThumb));
            if (thumb) {
                String coverUrl = cover;
                InnerPhoto coverPhoto = new InnerPhoto(coverThumb, coverUrl);
                list.add(coverPhoto);
                header.setCoverPhotos(list);
            }
        }
    }

    // 添加课件图片，或把第一张图片裁剪为封面
    private Unit onPhotosSelected(List result) {
        // Selection results on API 33 and above arrive here; the logic matches onEventMainThread.
        // Unit is returned because the caller is a Kotlin lambda.
        if (pickingPhotos) {
            photosChanged = true;
            PictureService service =
                    (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            ArrayList<String> select = new ArrayList<>(result);
            ArrayList<InnerPhoto> innerPhotos = service.createLocalInnerPhotos(select);
            photoAdapter.addItems(innerPhotos);
            pickingPhotos = false;
        } else if (result.isEmpty()) {
            return Unit.INSTANCE;
        } else if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(this,
                5, 3,
                new File((String) result.get(0)), coverFile, 1003
        )) {
            saveCoverImage();
        }
        return Unit.INSTANCE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are processed here; request 1234 below is handled for any result
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                int timeLength = 0;
                int index = 0;
                // Without the extra, duration 0 and index 0 are still passed to the header.
                if (data.hasExtra("time_length")) {
                    timeLength = data.getIntExtra("time_length", 0);
                    index = data.getIntExtra("index", 0);
                }

                durationChanged = header.setDuration(timeLength, index);
            } else if (requestCode == 1001) {
                if (null != data && data.hasExtra("category")) {
                    UMAnalyticsHelper.onEvent(this, "create_lesson", "大类选择成功");
                    // Category and sub-category share one flag, so the latest of the two results
                    // decides its value.
                    categoryChanged = header.setCategory(data.getIntExtra("category", -1));
                }
            } else if (1002 == requestCode) {
                if (null != data && data.hasExtra("sub_category")) {
                    UMAnalyticsHelper.onEvent(this, "create_lesson", "小类选择成功");
                    categoryChanged = header.setSubCategory(
                            SubCategoryManager.instance()
                                    .getItem(data.getIntExtra("sub_category", -1))
                    );
                }
            } else if (1003 == requestCode) {
                saveCoverImage();
            } else if (1005 == requestCode) {
                // If the titles string cannot be parsed as a JSON array, the header receives null.
                try {
                    header.setClassTitles(
                            new JSONArray(data.getStringExtra("course_class_titles"))
                    );
                } catch (JSONException e) {
                    header.setClassTitles(null);
                }
            } else if (1006 == requestCode) {
                CourseClass courseClass = (CourseClass) data.getSerializableExtra("result_course_class");
                if (null != courseClass) {
                    header.addCourseClass(courseClass);
                }
            } else if (1007 == requestCode) {
                ArrayList lessons = (ArrayList) data.getSerializableExtra("result_lesson");
                // The class id defaults to 0 when absent; updateClassLessons then updates only a
                // class whose id is 0.
                long classId = data.getLongExtra("result_class_id", 0);
                header.updateClassLessons(lessons, classId);
            } else if (123123 == requestCode && Build.VERSION.SDK_INT >= 33) {
                // Paths are read from the system picker result asynchronously and passed to
                // onPhotosSelected.
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, result -> {
                    return onPhotosSelected(result);
                });
            }
        }

        // The result of the sort screen opened by openPhotoSort is handled whatever its result
        // code: the photos are marked changed and the grid is redrawn.
        if (requestCode == 1234) {
            photosChanged = true;
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhotosChanged() {
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // An open dialog consumes the back press first.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }

        // 检查表单或图片是否有修改
        if (header.hasChanges() || photosChanged || categoryChanged || durationChanged) {
            // Returning true keeps the activity open until the user confirms leaving.
            showExitConfirm();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's photos have their temporary files deleted through the routed picture
        // service when the screen is destroyed.
        if (photoAdapter != null) {
            PictureService service =
                    (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            service.deleteTemplateFiles(photoAdapter.getItems());
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // The same selection logic as onPhotosSelected, with the paths taken from the event; other
        // event types go to the base class.
        if (event.getType() == EventTypePicture.kInnerPhotoSelected) {
            if (pickingPhotos) {
                photosChanged = true;

                PictureService service =
                        (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                ArrayList<String> select = (ArrayList<String>) event.getData();
                ArrayList<InnerPhoto> innerPhotos = service.createLocalInnerPhotos(select);
                photoAdapter.addItems(innerPhotos);
                pickingPhotos = false;
            } else {
                ArrayList<String> result = (ArrayList<String>) event.getData();
                if (null == result || result.isEmpty()) {
                    return;
                }

                if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(this, 5, 3,
                        new File(result.get(0)), coverFile, 1003
                )) {
                    saveCoverImage();
                }
            }
        } else {
            super.onEventMainThread(event);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // In create mode, course becomes non-null only after a save, so the button just returns
        // RESULT_OK.
        if (!hasInitialCourse && course != null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (hasUnsavedChanges()) {
            if (header.checkInput()) {
                AndroidPlatformUtil.hideSoftInput(this);
                // Six photos are the minimum; the toast text is formatted with that number.
                if (photoAdapter.getItems().size() < 6) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.S1, 6));
                    return;
                }

                XCProgressHUD.show(this);
                UMAnalyticsHelper.onEvent(this, "create_lesson", "课程图片上传");
                // Photos are uploaded with the course as tag. On success the JSON array of
                // uploaded photos goes to the header, which continues the save. The failure
                // callback does nothing.
                new UploadBuilder(this).setInnerPhotos(photoAdapter.getItems()).setTag(course)
                        .setAllPhotosUploadedListener(new AllPhotosUploadedListener() {
                            @Override
                            public void allPhotosUploaded(JSONArray photo) {
                                UMAnalyticsHelper.onEvent(CourseCreateActivity.this, "create_lesson", "上传图片成功");
                                header.onPhotosUploaded(photo);
                            }
                            @Override
                            public void allPhotosUploadFailed(String reason) {}
                        }).build();
            }
            // Returns without finishing even when checkInput fails, so the user stays on the form.
            return;
        }
        // With nothing to save, the button simply closes the screen.
        finish();
    }

    @Override
    public void onCourseSaved(Course course) {
        this.course = course;
        if (createType == CreateType.kClassCourse) {
            UMAnalyticsHelper.onEvent(this, "create_lesson", "创建小班课成功");
        } else {
            UMAnalyticsHelper.onEvent(this, "create_lesson", "创建普通课程成功");
        }
        // The saved course replaces its entry in the shared course list, so the list screen shows
        // the new data.
        MyCourseList.getInstance().replaceItem(this.course);

        // The account profile is refreshed, choosing the parent or customer profile by build type.
        if (BaseApp.isParentBuild()) {
            ServerAccountProfile.getInstance().requestProfile();
        } else {
            CustomerAccountProfile.getInstance().requestProfile();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void openPhotoSort() {
        // Opens the sort screen with request code 1234, which onActivityResult handles.
        PhotosSortActivity.start(this, photoAdapter.getItems(), 1234);
    }

    @Override
    protected void registerListeners() {
        // Header callbacks such as onCourseSaved, openPhotoSort and onPhotosChanged are routed to
        // this activity.
        header.setHeaderViewListener(this);
        photoAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick() {
            @Override
            public void onItemDelete() {}

            @Override
            public void onClickAdd() {
                // Marks the next selection as grid photos rather than a cover pick.
                pickingPhotos = true;
            }
        });
    }
}
