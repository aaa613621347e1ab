/*
 * Lets the user browse the photos of a set of course wares and, when allowed, pick one to return
 * to the caller. The caller's list and current course ware arrive as intent extras, and initData
 * falls back to the first course ware. initViews sizes the drop-down list, fills it and loads the
 * selected ware's photos, fetching them through CourseWareRepository only when the ware has none
 * cached. The photos are shown in a RemotePictureFragment that reports picks back through
 * onPhotoSelected. Tapping the title toggles the drop-down, choosing another ware reloads photos,
 * and the nav bar's right button opens a local picker whose pick is returned the same way.
 */
package cn.obvalia.talk.module.course.detail.multiple.ordinary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.picture.RemotePictureFragment;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.option.PictureSelectOptions;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.entity.CourseInfo;
import cn.obvalia.talk.module.course.repository.CourseWareRepository;

import com.obvalia.talk.baseui.utils.whiteboard.model.CourseWarePhoto;
import com.obvalia.utils.AndroidVersion;

import app.res.values.DrawableRes3;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.StringRes;

import lib.common.data.CoursePicture;
import lib.common.picture.local.LocalPicture;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class SelectCourseWareActivity extends BaseActivity implements View.OnClickListener, RemotePictureFragment.Listener, CustomAdapt {

    /**
     * Whether the nav bar offers a local-picture entry; read from the intent with a default of
     * true.
     */
    private boolean needLocal;
    private CourseWareListView courseWareListView;
    private TextView titleView;

    /**
     * When false, returnSelectedPhoto ignores picks and the picture fragment is told selection is
     * off.
     */
    private boolean canSelect;

    private RemotePictureFragment pictureFragment;

    /**
     * Same as startForResult with the white-board flag set to true.
     */
    public static void start(Activity activity,
                             ArrayList<CourseInfo> courseWares,
                             CourseInfo currentCourseWare,
                             int requestCode, boolean canSelect, boolean needLocal) {
        startForResult(activity, courseWares, currentCourseWare, requestCode, canSelect, needLocal, true);
    }

    public static void startForResult(Activity activity,
                             ArrayList<CourseInfo> courseWares,
                             CourseInfo currentCourseWare,
                             int requestCode, boolean canSelect, boolean needLocal,
                             boolean shouldWithWhiteBoard) {
        // Nothing is launched for a null or empty list, which lets initData take the first course
        // ware without checking.
        if (null == courseWares || courseWares.isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, SelectCourseWareActivity.class);
        intent.putExtra("course_wares", courseWares);
        intent.putExtra("course_ware", currentCourseWare);
        intent.putExtra("can_select", canSelect);
        intent.putExtra("need_local", needLocal);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Set from canSelect in initData and passed to both the remote fragment and the local picker
     * options.
     */
    private boolean selectablePictures = true;
    /**
     * Sort mode forwarded unchanged to the picture fragment and to the local picker.
     */
    private int sortMode = 1;
    private CourseInfo selectedCourseWare;
    private ArrayList<CourseInfo> courseWares;

    /**
     * Re-selecting the ware with the same id only toggles the drop-down through refreshTitle. A
     * different ware becomes selected; because the list is visible while picking, refreshTitle
     * hides it, and then its photos are loaded.
     */
    private void setupCourseWareAdapter() {
        ListView listView = courseWareListView.getListCourseWare();
        CourseWareAdapter adapter = new CourseWareAdapter(this, courseWares);
        adapter.setOnCourseWareSelectListener(courseWare -> {
            if (courseWare.getId() == selectedCourseWare.getId()) {
                refreshTitle();
            } else {
                selectedCourseWare = courseWare;
                refreshTitle();
                loadCourseWares();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Finishes with RESULT_OK, carrying the photo, its position and the current course ware; the
     * position is -1 for a local picture. When selection is disabled it does nothing and the
     * screen stays open.
     */
    private void returnSelectedPhoto(CoursePicture photo, int position) {
        if (canSelect) {
            Intent intent = new Intent();
            intent.putExtra("selected_course_ware_photo", photo);
            intent.putExtra("selected_course_ware_position", position);
            intent.putExtra("selected_course_ware", selectedCourseWare);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPhotoSelected(CoursePicture photo, int position) {
        returnSelectedPhoto(photo, position);
    }

    /**
     * Builds a new RemotePictureFragment from the photos' pictures and places it in the fragment
     * container. It returns early once the activity is destroyed, since a repository load can
     * complete after that.
     */
    private void showPhotos(ArrayList<CourseWarePhoto> photos) {
        if (isDestroy()) {
            return;
        }

        // Detaches the old fragment's listener so the previous fragment can no longer report a
        // pick.
        if (pictureFragment != null) {
            pictureFragment.setListener(null);
        }


        ArrayList<CoursePicture> formatPhotos = new ArrayList<>();
        for (CourseWarePhoto photo : photos) {
            formatPhotos.add(photo.getPicture());
        }
        pictureFragment = RemotePictureFragment.newInstance(formatPhotos, sortMode, selectablePictures);
        pictureFragment.setListener(this);
        pictureFragment.setCanSelect(canSelect);

        FragmentTransaction ft = getSupportFragmentManager().i();
        ft.o(IdRes.flFragmentContainer, pictureFragment);
        ft.h();
    }

    /**
     * Toggles the course-ware drop-down. With a single course ware, both the title and the list
     * are hidden. Otherwise a visible list is hidden and a down arrow shown, or a hidden list is
     * shown with an up arrow, and the title is set to the selected ware's title.
     */
    void refreshTitle() {
        if (courseWares.size() == 1) {
            titleView.setVisibility(View.INVISIBLE);
            courseWareListView.setVisibility(View.INVISIBLE);
        } else {
            if (courseWareListView.getVisibility() == View.VISIBLE) {
                courseWareListView.setVisibility(View.INVISIBLE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes3.arrow_down, 0);
            } else {
                courseWareListView.setVisibility(View.VISIBLE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes3.arrow_up, 0);
            }
            titleView.setText(selectedCourseWare.getTitle());
        }
    }

    @Override
    public boolean checkIsBaseOnWidth() {
        return isBaseOnWidth();
    }

    /**
     * Uses the photos already stored on the selected CourseInfo when there are any. Otherwise it
     * shows a loading dialog, fetches them, stores them with setPhotos so a later switch back to
     * this ware skips the request, and shows them. On failure only the dialog is dismissed, so the
     * photos already on screen stay.
     */
    private void loadCourseWares() {
        if (selectedCourseWare.getPhotos().isEmpty()) {
            LoadingDialogUtil.show(this);
            CourseWareRepository.loadCourseWarePhotos(selectedCourseWare.getCourseId(), selectedCourseWare.getLevelId(), selectedCourseWare.getId(), new CourseWareRepository.Callback() {
                @Override
                public void onFailure(String error) {
                    LoadingDialogUtil.dismiss(SelectCourseWareActivity.this);
                }

                @Override
                public void onSuccess(ArrayList<CourseWarePhoto> photos, boolean hasNext) {
                    LoadingDialogUtil.dismiss(SelectCourseWareActivity.this);
                    selectedCourseWare.setPhotos(photos);
                    showPhotos(photos);
                }
            });
        } else {
            showPhotos(selectedCourseWare.getPhotos());
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_select_remote_pictures;
    }

    @Override
    protected void getViews() {
        // The title view comes from the nav bar's centre text only when a nav bar exists.
        if (getMNavBar() != null) {
            getMNavBar().setLeftText("");
            titleView = getMNavBar().getTvCenter();
            titleView.setVisibility(View.VISIBLE);
        }

        if (needLocal && getMNavBar() != null) {
            getMNavBar().setRightText(getString(StringRes.local_picture));
        }

        courseWareListView = (CourseWareListView) findViewById(IdRes.courseWareList);
    }

    @Override
    protected boolean initData() {
        if (null == getIntent()) {
            return false;
        }

        // Both extras are the Serializable values put in by startForResult; the casts are
        // unchecked.
        courseWares = (ArrayList<CourseInfo>) getIntent().getSerializableExtra("course_wares");
        selectedCourseWare = (CourseInfo) getIntent().getSerializableExtra("course_ware");

        canSelect = getIntent().getBooleanExtra("can_select", true);
        needLocal = getIntent().getBooleanExtra("need_local", true);
        selectablePictures = canSelect;

        // With no current course ware given, the first in the list is shown.
        if (null == selectedCourseWare) {
            selectedCourseWare = courseWares.get(0);
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The drop-down is half the screen width in landscape and 216 dp wide in portrait. It is
        // centred under the nav bar with a 2 dp top gap.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(isScreenLandscape() ? AndroidVersion.getScreenWidth(this) / 2 : AndroidVersion.dpToPx(216.0F, this), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, IdRes.navBar);
        params.setMargins(0, AndroidVersion.dpToPx(2.0F, this), 0, 0);
        courseWareListView.setLayoutParams(params);

        // Order matters: refreshTitle reads the selected ware's title, and loadCourseWares needs
        // selectedCourseWare, which initData has already set.
        setupCourseWareAdapter();
        refreshTitle();
        loadCourseWares();
    }

    /**
     * CustomAdapt scales by width in portrait and by height in landscape, against the 375 dp base
     * from getSizeInDp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return !isScreenLandscape();
    }

    @Override
    public float getBaseSizeInDP() {
        return getSizeInDp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {
            // 1001: a local picture was picked from the nav bar button
            if (1001 == requestCode) {
                // Only the first returned local picture is used, and its path is passed as both of
                // the first two CoursePicture arguments.
                ArrayList<LocalPicture> array = (ArrayList<LocalPicture>) data.getSerializableExtra("pics");
                if (null != array && !array.isEmpty()) {
                    LocalPicture localPhoto = array.get(0);
                    returnSelectedPhoto(new CoursePicture(localPhoto.getPath(), localPhoto.getPath(), localPhoto.getExtraInfo()), -1);
                }
            } else if (pictureFragment != null) {
                pictureFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);

        int id = v.getId();
        // The centre title is the view registered with this listener; a tap toggles the drop-down.
        if (IdRes.tvCenter == id) {
            refreshTitle();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Opens the local picker with the same sort mode and selectability as the remote list; its
        // result comes back in onActivityResult under request code 1001.
        PictureSelectOptions options = new PictureSelectOptions();
        options.sortMode = sortMode;
        options.selectable = selectablePictures;
        SelectLocalPicturesActivity.launch(this, options, 1001);
    }

    @Override
    protected void registerListeners() {
        titleView.setOnClickListener(this);
    }

    /**
     * Base design size in dp, returned through getBaseSizeInDP.
     */
    @Override
    public float getSizeInDp() {
        return 375;
    }
}
