/*
 * Lets the user gather photos for an official course and save them as its courseware. Existing
 * courseware is loaded into the photo grid: for the whole course when no levels are passed,
 * otherwise for each level the header reports as picked. New photos come from the system picker or
 * from picture-selected events, and the sort screen reorders them. Saving needs at least six
 * photos; it uploads them all, then stores the returned ids for the course and level. The shared
 * adapter holds the current photo list, and selectedLevel both feeds the save and discards late
 * answers for a level no longer chosen.
 */
package com.obvalia.course.detail.single.official;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.operation.AllPhotosUploadedListener;
import cn.obvalia.picture.operation.UploadBuilder;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.course.R;
import com.obvalia.course.base.Level;
import com.obvalia.course.databinding.ActivityOfficialCourseUploadPhotoBinding;
import com.obvalia.course.operation.CourseWareOperation;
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

public class OfficialCourseUploadPhotoActivity extends BaseBindingActivity<RendaVelViewModel, ActivityOfficialCourseUploadPhotoBinding> implements OfficialCourseUploadPhotoHeader.OnHeaderAction {
    private OfficialCourseUploadPhotoHeader header;
    private long courseId;
    /**
     * Levels passed in through start. Null or empty means the course has no levels: the level row
     * is hidden, courseware is loaded with level id 0, and saving needs no selection.
     */
    private ArrayList levels = null;
    /**
     * The last level picked in the header, null until the first pick. The fetch callbacks compare
     * it by reference to drop answers for an older pick.
     */
    private Level selectedLevel;
    private InnerPhotoThumbnailEditAdapter photoAdapter;

    /**
     * Serves as the Kotlin callback of the picker helper. It turns the picked entries into local
     * photos through the picture service and appends them to the grid. It returns Unit.INSTANCE
     * because the callback is a Kotlin function that must return Unit.
     */
    private Unit addLocalPhotos(List list) {
        PictureService pictureService = (PictureService) ARouter.getInstance()
                .build("/image_select/service/picture/operation")
                .navigation();
        photoAdapter.addItems(pictureService.createLocalInnerPhotos(new ArrayList<>(list)));
        return Unit.INSTANCE;
    }

    /**
     * These extra keys must match the ones read in initData; levels travels as a Serializable
     * extra.
     */
    public static void start(Context context, long courseId, ArrayList levels) {
        Intent intent = new Intent(context, OfficialCourseUploadPhotoActivity.class);
        intent.putExtra("levels", levels);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    public void onSortClick() {
        // onActivityResult matches request code 1234 to refresh the grid when the sort screen
        // closes.
        PhotosSortActivity.start(this, photoAdapter.getItems(), 1234);
    }

    @Override
    public void onLevelSelected(Level level) {
        selectedLevel = level;
        // Each pick starts a new fetch, and its callbacks capture level. If A is picked and then B
        // before A's answer arrives, A's answer finds selectedLevel equal to B and is ignored, so
        // it cannot overwrite B's photos.
        CourseWareOperation.getOfficialCourseWare(this, courseId, level.getId(), 0, new CourseWareOperation.OnGetOfficialCourseWare() {
            @Override
            public void onGetOfficialCourseFailed(String msg) {
                if (selectedLevel != level) {
                    return;
                }
                // On failure the grid is emptied, so the previous level's photos do not stay on
                // screen under the new level.
                photoAdapter.clearItems();
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
            }

            @Override
            public void onGetOfficialCourseSuccess(ArrayList list, boolean hasMore) {
                if (selectedLevel != level) {
                    return;
                }
                // The list is replaced rather than appended to, so the grid shows only the chosen
                // level's courseware.
                photoAdapter.clearItems();
                ArrayList photoList = new ArrayList<>();
                for (InnerContent content : (ArrayList<InnerContent>) list) {
                    photoList.add(content.getInnerPhoto());
                }
                photoAdapter.addItems(photoList);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_upload_photo;
    }

    @Override
    protected boolean initData() {
        // getSerializableExtra yields null when no levels were passed, and both onCreate and the
        // header check for that case. course_id falls back to 0.
        levels = (ArrayList) getIntent().getSerializableExtra("levels");
        courseId = getIntent().getLongExtra("course_id", 0);

        photoAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 500);

        return true;
    }

    @Override
    protected void initViews() {
        header = new OfficialCourseUploadPhotoHeader(this, levels);

        mBindingView.gridView.setClipChildren(false);
        // The same 2 dp gap, converted to pixels for the screen density, is used between the four
        // columns and between rows.
        final int space = AndroidPlatformUtil.dpToPx(2.0f, this);
        mBindingView.gridView.setNumColumns(4);
        mBindingView.gridView.setHorizontalSpacing(space);
        mBindingView.gridView.setVerticalSpacing(space);

        mBindingView.gridView.addHeaderView(header.getRootView());
        mBindingView.gridView.setAdapter(photoAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos picked from the system picker
        if (requestCode == 123123) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= 33) {
                    LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, (list) -> {
                        return addLocalPhotos(list);
                    });
                }
            }
        } else if (requestCode == 1234) {
            // Back from reordering the photos
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // levels and photoAdapter are read here after super.onCreate, so initData must have set
        // them by then. When the course has no levels, the course-wide courseware (level id 0) is
        // loaded once and appended.
        if (!isDestroy()) {
            if (levels == null || levels.isEmpty()) {
                CourseWareOperation.getOfficialCourseWare(this, courseId, 0, 0, new CourseWareOperation.OnGetOfficialCourseWare() {
                    @Override
                    public void onGetOfficialCourseFailed(String msg) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                    }

                    @Override
                    public void onGetOfficialCourseSuccess(ArrayList list, boolean hasMore) {
                        ArrayList photoList = new ArrayList<>();
                        for (InnerContent content : (ArrayList<InnerContent>) list) {
                            photoList.add(content.getInnerPhoto());
                        }
                        photoAdapter.addItems(photoList);
                    }
                });
            }
        }
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        // Only picture-selected events are handled. Their data is the list of selected photos,
        // which is turned into local photos and appended, the same as picker results.
        if (event.getType() == EventTypePicture.kInnerPhotoSelected) {
            PictureService pictureService = (PictureService) ARouter.getInstance()
                    .build("/image_select/service/picture/operation")
                    .navigation();
            photoAdapter.addItems(pictureService.createLocalInnerPhotos((ArrayList) event.getData()));
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // A level is required only when the course has levels; without levels the save goes ahead
        // with level id 0.
        if (levels != null && !levels.isEmpty() && selectedLevel == null) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.select_level_tip);
            return;
        }
        AndroidPlatformUtil.hideSoftInput(this);
        // Five photos are rejected here and six or more pass. The message language follows the
        // device setting.
        if (photoAdapter.getItems().size() < 6) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChinese() ? "请至少添加6张图片" : "Please add at least 6 pictures");
            return;
        }

        XCProgressHUD.show(this);
        // Uploads every photo in grid order. Once all are uploaded, the returned id array is
        // stored as the course's courseware for the selected level.
        new UploadBuilder(this).setInnerPhotos(photoAdapter.getItems()).setAllPhotosUploadedListener(new AllPhotosUploadedListener() {
            @Override
            public void allPhotosUploaded(JSONArray ids) {
                CourseWareOperation.setOfficialCourseWare(OfficialCourseUploadPhotoActivity.this, courseId, selectedLevel != null ? selectedLevel.getId() : 0, ids, new CourseWareOperation.OnSetOfficialCourseWare() {
                    @Override
                    public void onSetOfficialCourseFailed(String msg) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                    }

                    @Override
                    public void onSetOfficialCourseSuccess() {
                        // Before the screen closes, deleteTemplateFiles runs on the photos that
                        // were just saved.
                        if (photoAdapter != null) {
                            PictureService service = (PictureService) ARouter.getInstance()
                                    .build("/image_select/service/picture/operation")
                                    .navigation();
                            service.deleteTemplateFiles(photoAdapter.getItems());
                        }
                        finish();
                    }
                });
            }

            @Override
            public void allPhotosUploadFailed(String msg) {
            }
        }).build();
    }

    @Override
    protected void registerListeners() {
        header.setAction(this);
    }
}
