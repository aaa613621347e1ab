/*
 * Lets the user pick one picture from a lesson's course ware, or a local picture, and returns it
 * to the caller as an activity result. Callers go through start or startWithOptions, which pack
 * the ware list, the initially chosen ware and flags into Intent extras, and initData reads them
 * back. The current ware's pictures are shown in a SelectRemotePicturesFragment. They are fetched
 * through CourseWareOperation when the ware has none and are then kept in the ware. A drop-down
 * list switches the current ware. A remote or local pick ends in finishWithPhoto, which answers
 * only when selection is allowed.
 */
package com.obvalia.course.courseware;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.obvalia.picture.callback.OnCoursePhotoSelected;
import cn.obvalia.picture.remote.SelectRemotePicturesFragment;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.course.R;
import com.obvalia.course.databinding.ActivitySelectCourseWareBinding;
import com.obvalia.course.operation.CourseWareOperation;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.jessyan.autosize.internal.CustomAdapt;

public class SelectCourseWareActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySelectCourseWareBinding>
        implements View.OnClickListener, OnCoursePhotoSelected, CustomAdapt {

    // request code for picking local pictures
    private static final int REQUEST_SELECT_LOCAL_PICTURE = 1001;

    private CourseWare courseWare;
    private ArrayList<CourseWare> courseWares;
    private SelectRemotePicturesFragment picturesFragment;
    private boolean canSelect;
    private boolean needLocal;
    /**
     * The initial true is overwritten in initData by the need_whiteboard extra.
     */
    private boolean needWhiteboard = true;

    @Override
    public boolean checkIsBaseOnWidth() {
        return isBaseOnWidth();
    }

    @Override
    public float getBaseSizeInDP() {
        return getSizeInDp();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_course_ware;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    protected void getViews() {
        mBindingView.navBar.setTitle("");
        // The local-picture entry and the ware name are only made visible when local picking is
        // enabled.
        if (needLocal) {
            mBindingView.navBar.setRightText(getString(R.string.select_local_picture));
            mBindingView.tvCourseWareName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean initData() {
        if (null == getIntent()) {
            return false;
        }
        // The extras are cast unchecked and are expected in the form that startWithOptions writes.
        courseWares = (ArrayList<CourseWare>) getIntent().getSerializableExtra("course_wares");
        courseWare = (CourseWare) getIntent().getSerializableExtra("course_ware");
        // can_select and need_local default to true when the extras are absent. The whiteboard
        // option defaults to can_select.
        canSelect = getIntent().getBooleanExtra("can_select", true);
        needLocal = getIntent().getBooleanExtra("need_local", true);
        needWhiteboard = getIntent().getBooleanExtra("need_whiteboard", canSelect);
        // With no chosen ware, the first in the list is used. startWithOptions never launches with
        // an empty list, so index 0 exists when the activity is started through it.
        if (null == courseWare) {
            courseWare = courseWares.get(0);
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The list adapter is attached, the selector is toggled once, and then the current ware's
        // pictures are loaded.
        initWareAdapter();
        refreshSelector();
        loadCourseWares();
    }

    @Override
    public boolean isBaseOnWidth() {
        return !isScreenLandscape();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Local picks are recognized by their request code, and any
        // other successful result is forwarded to the remote-pictures fragment.
        if (RESULT_OK == resultCode) {
            if (REQUEST_SELECT_LOCAL_PICTURE == requestCode) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(this, data,
                        pictures -> onLocalPicturesSelected(pictures));

            } else if (null != picturesFragment) {
                picturesFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.tvCourseWareName == v.getId()) {
            refreshSelector();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Up to 9 pictures may be chosen, and the whiteboard option follows needWhiteboard. The
        // result arrives in onActivityResult under REQUEST_SELECT_LOCAL_PICTURE.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(SelectCourseWareActivity.this,
                new LocalPictureSelectUtils.Builder()
                        .setSelectCount(9)
                        .setNeedWhiteboard(needWhiteboard)
                        .setRequestCode(REQUEST_SELECT_LOCAL_PICTURE));
    }

    /**
     * Returns Kotlin's Unit because it is used as a Kotlin lambda callback. Only the first picture
     * is returned: its path fills both photo paths, and the position is -1, where remote picks
     * pass their index. An empty list leaves the activity open.
     */
    private Unit onLocalPicturesSelected(List<Picture> pictures) {
        if (!pictures.isEmpty()) {
            Picture picture = pictures.get(0);
            finishWithPhoto(new InnerPhoto(picture.getPath(), picture.getPath(), picture.isLocal()), -1);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onSinglePhotoSelected(InnerPhoto photo, int position) {
        finishWithPhoto(photo, position);
    }

    public static void start(Activity activity, ArrayList<CourseWare> courseWares,
                             CourseWare courseWare, int requestCode, boolean canSelect,
                             boolean needWhiteboard) {
        startWithOptions(activity, courseWares, courseWare, requestCode, canSelect, needWhiteboard, true);
    }

    public static void startWithOptions(Activity activity, ArrayList<CourseWare> courseWares,
                                        CourseWare courseWare, int requestCode, boolean canSelect,
                                        boolean needWhiteboard, boolean needLocal) {
        // Null or empty lists launch nothing, so the caller gets no result for that request code.
        if (null == courseWares || courseWares.isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, SelectCourseWareActivity.class);
        intent.putExtra("course_wares", courseWares);
        intent.putExtra("course_ware", courseWare);
        intent.putExtra("can_select", canSelect);
        intent.putExtra("need_whiteboard", needWhiteboard);
        intent.putExtra("need_local", needLocal);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithPhoto(InnerPhoto photo, int position) {
        // With canSelect false a pick does nothing and the activity stays open. Otherwise the
        // result carries the photo, its position and the ware it came from.
        if (canSelect) {
            Intent intent = new Intent();
            intent.putExtra("selected_course_ware_photo", photo);
            intent.putExtra("selected_course_ware_position", position);
            intent.putExtra("selected_course_ware", courseWare);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showRemotePictures(ArrayList<InnerContent> photos) {
        // Callbacks from the course-ware request can arrive after the activity is destroyed;
        // nothing is shown then.
        if (isDestroy()) {
            return;
        }

        if (null != picturesFragment) {
            // The old fragment's callback is cleared so it no longer reports picks once it has
            // been replaced.
            picturesFragment.setOnPhotoSelected(null);
        }

        ArrayList<InnerPhoto> inners = new ArrayList<>();
        for (InnerContent content : photos) {
            inners.add(content.getInnerPhoto());
        }

        // A new fragment replaces the old one on every call, built from the InnerPhoto of each
        // content item.
        picturesFragment = SelectRemotePicturesFragment.newInstance(inners, needWhiteboard);
        picturesFragment.setOnPhotoSelected(SelectCourseWareActivity.this);
        getSupportFragmentManager().beginTransaction().replace(R.id.flPictures, picturesFragment).commit();
    }

    @Override
    protected void registerListeners() {
        mBindingView.tvCourseWareName.setOnClickListener(this);
    }

    private void initWareAdapter() {
        CourseWareListAdapter adapter = new CourseWareListAdapter(this, courseWares);
        adapter.setListener(ware -> selectCourseWare(ware));
        mBindingView.lvCourseWares.setAdapter(adapter);
    }

    private void selectCourseWare(CourseWare ware) {
        // Wares are compared by getLessonId. Tapping the current ware only toggles the list
        // closed. Any other ware becomes current, the list toggles and that ware's pictures load.
        if (ware.getLessonId() == courseWare.getLessonId()) {
            refreshSelector();
            return;
        }
        courseWare = ware;
        refreshSelector();
        loadCourseWares();
    }

    private void loadCourseWares() {
        // An empty content list triggers a request for the official course ware by kid, class id
        // and lesson id, with the progress HUD shown until either callback dismisses it.
        if (courseWare.getCourseWares().isEmpty()) {
            XCProgressHUD.show(this);
            CourseWareOperation.getOfficialCourseWare(
                    SelectCourseWareActivity.this,
                    courseWare.getKid(),
                    courseWare.getClassId(),
                    courseWare.getLessonId(),
                    new CourseWareOperation.OnGetOfficialCourseWare() {
                        @Override
                        public void onGetOfficialCourseFailed(String errMsg) {
                            // On failure the HUD is dismissed and the previous ware's pictures
                            // are cleared.
                            XCProgressHUD.dismiss(SelectCourseWareActivity.this);
                            showRemotePictures(new ArrayList<>());
                        }

                        @Override
                        public void onGetOfficialCourseSuccess(ArrayList<InnerContent> innerContents, boolean hasBeOldCourseWareUrl) {
                            XCProgressHUD.dismiss(SelectCourseWareActivity.this);
                            // The fetched pages are stored in the ware, so returning to it later
                            // shows them without a new request.
                            courseWare.setCourseWares(innerContents);
                            showRemotePictures(courseWare.getCourseWares());
                        }
                    });
        } else {
            showRemotePictures(courseWare.getCourseWares());
        }
    }

    void refreshSelector() {
        // With a single ware there is nothing to switch to, so the name and list are hidden,
        // keeping their layout space, and never toggled.
        if (courseWares.size() == 1) {
            mBindingView.tvCourseWareName.setVisibility(View.INVISIBLE);
            mBindingView.lvCourseWares.setVisibility(View.INVISIBLE);
            return;
        }

        // Otherwise each call flips the list's visibility and sets the arrow to down when closed
        // and up when open, then shows the current ware's name.
        if (mBindingView.lvCourseWares.getVisibility() == View.VISIBLE) {
            mBindingView.lvCourseWares.setVisibility(View.INVISIBLE);
            mBindingView.tvCourseWareName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
        } else {
            mBindingView.lvCourseWares.setVisibility(View.VISIBLE);
            mBindingView.tvCourseWareName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
        }
        mBindingView.tvCourseWareName.setText(courseWare.getLessonName());
    }
}
