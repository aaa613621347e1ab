/*
 * Lets the user browse the pictures of one course ware chosen from a list and return one, or pick
 * a local picture instead. startWithOptions packs the list, the current choice and the flags into
 * the intent. initData reads them and defaults the choice to the first entry, and initViews sizes
 * the drop-down list, sets the title state and loads items. Items are shown in a fresh
 * PicturesFragment whose selection calls back here. A picked picture, or the first local picture
 * returned for request 1001, is sent back with RESULT_OK only when selection is allowed.
 */
package cn.obvalia.talk.ui.course.detail.multiple.ordinary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.media.picture.Picture;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.course.classroom.CourseWare;
import cn.obvalia.talk.model.course.classroom.CourseWareItem;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.courseware.CourseWareLoader;
import cn.obvalia.talk.ui.utils.picture.PictureBrowser;
import cn.obvalia.talk.ui.utils.picture.PictureSelectOption;
import cn.obvalia.talk.ui.utils.picture.PicturesFragment;
import cn.obvalia.talk.ui.utils.picture.SelectLocalPicturesActivity;

import java.util.ArrayList;

public class SelectCourseWareActivity extends BaseActivity implements View.OnClickListener, PicturesFragment.OnPictureSelectListener {

    /**
     * Always offers the local-picture option.
     */
    public static void startForResult(Activity activity, ArrayList<CourseWare> courseWares,
                                      CourseWare ware, int requestCode, boolean canSelect,  boolean isLandscape) {
        startWithOptions(activity, courseWares, ware, requestCode, canSelect,  isLandscape, true);
    }

    /**
     * A null or empty list starts nothing, so no result comes back for requestCode. Launching
     * through here means initData always has an element 0 to default to.
     */
    public static void startWithOptions(Activity activity, ArrayList<CourseWare> courseWares,
                                        CourseWare ware, int requestCode, boolean canSelect, boolean isLandscape,
                                        boolean needLocal) {
        if (courseWares != null && !courseWares.isEmpty()) {
            Intent intent = new Intent(activity, SelectCourseWareActivity.class);
            intent.putExtra("course_wares", courseWares);
            intent.putExtra("course_ware", ware);
            intent.putExtra("can_select", canSelect);
            intent.putExtra("is_landscape", isLandscape);
            intent.putExtra("need_local", needLocal);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private ArrayList<CourseWare> courseWares;
    private CourseWare selectedCourseWare;
    private boolean canSelect;
    private boolean isLandscape;
    private boolean needLocal;
    private CourseWareListView courseWareListView;
    private TextView centerTitle;
    private PicturesFragment pictureFragment;
    private boolean picturesCanSelect = true;
    private int maxSelectCount = 1;

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume, so the orientation is requested again after returning from the
        // local picture screen.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_remote_pictures;
    }

    @Override
    protected boolean initData() {
        if (getIntent() == null) {
            return false;
        }

        // The extras were written by startWithOptions, and missing booleans default to true.
        courseWares = (ArrayList<CourseWare>) getIntent().getSerializableExtra("course_wares");
        selectedCourseWare = (CourseWare) getIntent().getSerializableExtra("course_ware");
        canSelect = getIntent().getBooleanExtra("can_select", true);
        isLandscape = getIntent().getBooleanExtra("is_landscape", true);
        needLocal = getIntent().getBooleanExtra("need_local", true);

        // Passed both to the pictures fragment and to the local picker options.
        picturesCanSelect = canSelect;
        if (selectedCourseWare == null) {
            selectedCourseWare = courseWares.get(0);
        }

        return true;
    }

    @Override
    protected void getViews() {
        getMNavBar().setLeftText("");
        // The right-hand text is what opens the local picker in onNavBarRightViewClick.
        if (needLocal) {
            getMNavBar().setRightText(getString(R.string.local_picture));
        }
        centerTitle = getMNavBar().getTvCenter();
        centerTitle.setVisibility(View.VISIBLE);
        courseWareListView = (CourseWareListView) findViewById(R.id.courseWareList);
    }

    @Override
    protected void initViews() {
        // In landscape the list is half the screen wide (1920 px gives 960 px); otherwise it is
        // 216 dp. It is centered below the nav bar with a 2 dp top margin.
        RelativeLayout.LayoutParams options = new RelativeLayout.LayoutParams(isLandscape ? LocaleUtil.getScreenWidth(this) / 2 : LocaleUtil.dpToPx(216.0F, this), RelativeLayout.LayoutParams.WRAP_CONTENT);
        options.addRule(RelativeLayout.CENTER_HORIZONTAL);
        options.addRule(RelativeLayout.BELOW, R.id.navBar);
        options.setMargins(0, LocaleUtil.dpToPx(2.0F, this), 0, 0);
        courseWareListView.setLayoutParams(options);

        // The adapter must exist before the first toggle and load.
        initCourseWareList();
        refreshCourseWareSelection();
        loadCourseWareItems();
    }

    @Override
    protected void onNavBarRightViewClick() {
        PictureSelectOption options = new PictureSelectOption();
        options.maxCount = maxSelectCount;
        options.canSelect = picturesCanSelect;
        options.isLandscape = isLandscape;
        SelectLocalPicturesActivity.startForResult(this, options, 1001);
    }

    /**
     * Works as a toggle: each call flips the drop-down between visible and invisible, swaps the
     * title arrow and shows the selected name. With a single course ware the title and list are
     * hidden instead. The title click and list selection call it too, so choosing an entry also
     * closes the open list.
     */
    void refreshCourseWareSelection() {
        if (courseWares.size() == 1) {
            centerTitle.setVisibility(View.INVISIBLE);
            courseWareListView.setVisibility(View.INVISIBLE);
        } else {
            if (courseWareListView.getVisibility() == View.VISIBLE) {
                courseWareListView.setVisibility(View.INVISIBLE);
                centerTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
            } else {
                courseWareListView.setVisibility(View.VISIBLE);
                centerTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrorw_up, 0);
            }
            centerTitle.setText(selectedCourseWare.getName());
        }
    }

    private void initCourseWareList() {
        ListView listCourseWare = courseWareListView.getListCourseWare();
        CourseWareAdapter adapter = new CourseWareAdapter(this, courseWares);
        adapter.setOnCourseWareSelectListener(new CourseWareAdapter.OnCourseWareSelectListener() {
            @Override
            public void onCourseWareSelect(CourseWare courseWare) {
                // Entries are compared by id. Picking the current one only closes the list;
                // picking another switches the selection and loads its items.
                if (courseWare.getId() == selectedCourseWare.getId()) {
                    refreshCourseWareSelection();
                } else {
                    selectedCourseWare = courseWare;
                    refreshCourseWareSelection();
                    loadCourseWareItems();
                }
            }
        });
        listCourseWare.setAdapter(adapter);
    }

    @Override
    public void onPictureSelected(Picture photo, int position) {
        returnSelectedPicture(photo, position);
    }

    private void returnSelectedPicture(Picture photo, int position) {
        // When selection is disabled the tap is ignored and the screen stays open.
        if (canSelect) {
            Intent intent = new Intent();
            intent.putExtra("selected_course_ware_photo", photo);
            intent.putExtra("selected_course_ware_position", position);
            intent.putExtra("selected_course_ware", selectedCourseWare);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Items are stored on the CourseWare after the first load, so returning to it skips the
     * network. On failure the dialog is dismissed and the shown pictures are cleared.
     */
    private void loadCourseWareItems() {
        // A list that loaded empty stays empty, so choosing that course ware again loads it again.
        if (selectedCourseWare.getItems().isEmpty()) {
            DialogUtil.showLoading(this);
            CourseWareLoader.load(selectedCourseWare.getOwnerId(), selectedCourseWare.getOwnerType(), selectedCourseWare.getId(), new CourseWareLoader.OnCourseWareLoadListener() {
                @Override
                public void onLoadSuccess(ArrayList<CourseWareItem> courseWareItems) {
                    DialogUtil.dismissLoading(SelectCourseWareActivity.this);
                    // The items are cached on the course ware before they are shown.
                    selectedCourseWare.setItems(courseWareItems);
                    showPictures(courseWareItems);
                }

                @Override
                public void onLoadFailed(String reason) {
                    DialogUtil.dismissLoading(SelectCourseWareActivity.this);
                    showPictures(new ArrayList<CourseWareItem>());
                }
            });
        } else {
            showPictures(selectedCourseWare.getItems());
        }
    }

    /**
     * The old fragment's listener is cleared so a replaced fragment cannot report a selection. A
     * new fragment is built on every call, cached items included.
     */
    private void showPictures(ArrayList<CourseWareItem> courseWareItems) {
        if (pictureFragment != null) {
            pictureFragment.setOnPictureSelectListener((PicturesFragment.OnPictureSelectListener) null);
        }
        ArrayList<Picture> photos = new ArrayList<>();
        // One picture per item in item order, so a fragment position matches an index into
        // courseWareItems.
        for (CourseWareItem item : courseWareItems) {
            photos.add(item.getPicture());
        }
        pictureFragment = PicturesFragment.newInstance(photos, maxSelectCount, picturesCanSelect);
        pictureFragment.setOnPictureSelectListener((PicturesFragment.OnPictureSelectListener) this);
        pictureFragment.setCanSelect(canSelect);
        getSupportFragmentManager().a()
                .b(R.id.flFragmentContainer, pictureFragment)
                .b();
    }

    @Override
    protected void registerListeners() {
        // A title tap toggles the drop-down list through refreshCourseWareSelection.
        centerTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.tvCenter == id) {
            refreshCourseWareSelection();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request 1001 is the local picker started from the
        // nav bar, and other codes are passed to the current fragment.
        if (Activity.RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                ArrayList<PictureBrowser.PictureInfo> pictureInfos =
                        (ArrayList<PictureBrowser.PictureInfo>) data.getSerializableExtra("pics");
                if (pictureInfos != null && !pictureInfos.isEmpty()) {
                    PictureBrowser.PictureInfo pictureInfo = pictureInfos.get(0);
                    // Only the first local picture is used, with its path given as both path
                    // arguments.
                    Picture photo = new Picture(pictureInfo.getPath(), pictureInfo.getPath(), pictureInfo.getType());
                    // Position -1 separates a local picture from one taken from the course ware's
                    // list.
                    returnSelectedPicture(photo, -1);
                }
            } else if (pictureFragment != null) {
                pictureFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
