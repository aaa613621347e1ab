/*
 * Gathers photos for an official course, optionally per level, and uploads them. Levels and the
 * course id come from the intent. With no levels, onCreate loads the course's existing photos at
 * once; otherwise photos load when a level in the grid header is chosen. Pictures reach the shared
 * PhotoPickerAdapter from remote loads and from inner-photo events, and the sort screen works on
 * the adapter's list. The nav bar's right button uploads them through PictureHelper and then
 * registers the returned JSON with CourseWareRepository.
 */
package cn.obvalia.talk.module.course.detail.single.official;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.adapter.PhotoPickerAdapter;
import cn.obvalia.picture.util.PictureHelper;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseLevel2;
import cn.obvalia.talk.module.course.repository.CourseWareRepository;

import com.obvalia.talk.baseui.utils.whiteboard.model.CourseWarePhoto;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.StringRes;

import lib.common.data.CoursePicture;
import lib.common.picture.local.PictureEventType;

import java.util.ArrayList;

import org.json.JSONArray;

public class OfficialCourseUploadPhotoActivity extends BaseActivity implements LevelAdapter.OnLevelSelectedListener {
    private HeaderGridView photoGridView;
    /**
     * Shared by the grid, the level callbacks, the sort screen and the upload; it is created in
     * initData, before the views bind it.
     */
    PhotoPickerAdapter photoAdapter;
    private LevelAdapter levelAdapter;
    /**
     * Stays null when the intent carries no levels, which switches onCreate to loading the whole
     * course's photos.
     */
    private ArrayList<CourseLevel2> levels = null;
    private CourseLevel2 selectedLevel;
    private long courseId;

    public static void start(Context context, long courseId, ArrayList<CourseLevel2> levels) {
        Intent intent = new Intent(context, OfficialCourseUploadPhotoActivity.class);
        intent.putExtra("levels", levels);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_official_course_upload_photo;
    }

    @Override
    protected void getViews() {
        photoGridView = (HeaderGridView) findViewById(IdRes.gvPhotos);
    }

    /**
     * Sends the adapter's current picture list to the sort screen; its return is handled under
     * request code 1234.
     */
    @Override
    public void onAddPhotoClicked() {
        PhotosSortActivity.startForResult(this, photoAdapter.getPictures(), 1234);
    }

    /**
     * Records the chosen level and loads its photos. Each callback compares selectedLevel with the
     * level captured here, so a reply for a level the user has since left is dropped. For example,
     * if the user picks level A and then B, a late reply for A is ignored. A reply for the current
     * level clears the grid first, then either fills it or shows the error.
     */
    @Override
    public void onLevelSelected(final CourseLevel2 level) {
        selectedLevel = level;
        CourseWareRepository.loadCourseWarePhotos(courseId, selectedLevel.getId(), 0, new CourseWareRepository.Callback() {
            @Override
            public void onFailure(String error) {
                if (selectedLevel != level) {
                    return;
                }
                photoAdapter.clear();
                ToastUtil.showText(error);
            }

            @Override
            public void onSuccess(ArrayList<CourseWarePhoto> photos, boolean hasNext) {
                if (selectedLevel != level) {
                    return;
                }
                photoAdapter.clear();
                ArrayList<CoursePicture> pics = new ArrayList<>();
                for (CourseWarePhoto photo : photos) {
                    pics.add(photo.getPicture());
                }
                photoAdapter.addPictures(pics);
            }
        });
    }

    @Override
    protected boolean initData() {
        levels = (ArrayList<CourseLevel2>) getIntent().getSerializableExtra("levels");
        courseId = getIntent().getLongExtra("course_id", 0);

        // Created during data setup so the adapter exists before initViews binds it and before the
        // onCreate load fills it.
        photoAdapter = new PhotoPickerAdapter(this, null, 500);
        return true;
    }

    @Override
    protected void initViews() {
        levelAdapter = new LevelAdapter(this, levels);

        // Four columns with 2 dp gaps; clipChildren is off so cells may draw beyond their bounds.
        photoGridView.setClipChildren(false);
        int photoSpace = AndroidVersion.dpToPx(2.0F, this);
        photoGridView.setNumColumns(4);
        photoGridView.setHorizontalSpacing(photoSpace);
        photoGridView.setVerticalSpacing(photoSpace);

        // The level header is added before the adapter is set.
        photoGridView.addHeaderView(levelAdapter.getHeaderView());
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the sort screen returns, the grid is redrawn regardless of the result code; the
        // adapter's list is not replaced here.
        if (requestCode == 1234) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips the initial load when the activity is already being destroyed after base setup.
        if (isDestroy()) {
            return;
        }

        if (levels == null || levels.isEmpty()) {
            // Without levels, level id 0 and ware id 0 request the course's photos directly, with
            // no level choice needed.
            CourseWareRepository.loadCourseWarePhotos(courseId, 0, 0, new CourseWareRepository.Callback() {
                @Override
                public void onFailure(String error) {
                    ToastUtil.showText(error);
                }

                @Override
                public void onSuccess(ArrayList<CourseWarePhoto> photos, boolean hasNext) {
                    ArrayList<CoursePicture> pics = new ArrayList<>();
                    for (CourseWarePhoto photo : photos) {
                        pics.add(photo.getPicture());
                    }
                    photoAdapter.addPictures(pics);
                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);

        // Pictures picked inside the app arrive as this event and are appended to the grid.
        if (eventMessage.getType() == PictureEventType.kInnerPhotoSelected) {
            photoAdapter.addPictures(PictureHelper.toPictureList((ArrayList) eventMessage.getData()));
        }
    }

    @Override
    protected void registerListeners() {
        levelAdapter.setOnLevelSelectedListener(this);
    }

    /**
     * Checks in order: with levels present, one must be chosen; the keyboard is hidden; and at
     * least 6 pictures are required, with the prompt in Chinese or English by locale. The pictures
     * are then uploaded behind a loading dialog.
     */
    @Override
    protected void onNavBarRightViewClick() {
        if (levels != null && !levels.isEmpty() && selectedLevel == null) {
            ToastUtil.showTextRes(StringRes.official_course_select_level);
            return;
        }

        AndroidVersion.hideSoftInput(this);

        if (photoAdapter.getPictures().size() < 6) {
            boolean isChinese = AndroidVersion.isChinese();
            ToastUtil.showText(isChinese ? "请至少添加6张图片" : "Please add at least 6 pictures");
            return;
        }

        LoadingDialogUtil.show(OfficialCourseUploadPhotoActivity.this);
        PictureHelper.uploadPictures(OfficialCourseUploadPhotoActivity.this,
                photoAdapter.getPictures(),
                null, new PictureHelper.OnUploadFileListener() {
                    @Override
                    public void onUploadFileFinished(JSONArray jsonArray) {
                        // Sends the uploaded files' JSON array with the course id and the chosen
                        // level id, or 0 when no level is selected; CoursePhotoUploadCallback
                        // handles the outcome.
                        CourseWareRepository.uploadCourseWarePhotos(courseId, selectedLevel != null ? selectedLevel.getId() : 0L, jsonArray, new CoursePhotoUploadCallback(OfficialCourseUploadPhotoActivity.this));
                    }
                });
    }
}
