/*
 * Lets the user pick one courseware picture and returns it to the caller. The picture comes either
 * from a remote list at the resolved kUrl or, when allowed, from the local picker. initData reads
 * the URL and flags, and initViews shows a RemotePictureFragment limited to maxCount that reports
 * picks through onPictureSelected. The nav bar's right text starts the local picker with request
 * code 1001, and its result reaches onPictureSelected with index -1. onPictureSelected sets
 * RESULT_OK with the picture and its index and finishes, while onResume fixes the orientation from
 * the landscape flag.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentTransaction;

import cn.obvalia.picture.RemotePictureFragment;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.options.PictureSelectOptions;

import com.alibaba.android.arouter.facade.annotation.Route;

import cn.obvalia.talk.module.base.BaseActivity;

import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.StringRes;
import lib.talk.core.module.classroom.globals.ClassRoomGlobals;

import shared.core.kit.common.picture.model.LocalPicture;
import shared.core.model.CoursePicture;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 课件选择
 */
@Route(path = "/onlineclass/classroom/select/image")
public class ClassRoomSelectActivity extends BaseActivity implements RemotePictureFragment.PictureSelectListener,
        CustomAdapt {

    /**
     * kUrl is resolved through ClassRoomGlobals before use; both boolean flags default to true
     * when their extras are missing.
     */
    private String kUrl;
    private boolean selectLocalPic;
    private boolean landscape;
    /**
     * One picture at most, for both the fragment and the local picker.
     */
    private int maxCount = 1;
    private RemotePictureFragment pictureFragment;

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
        return LayoutRes.activity_class_course_room_select;
    }

    @Override
    protected void getViews() {
        getMNavBar().setLeftText("");
        // The right nav text is set only when local picking is allowed.
        if (selectLocalPic) {
            getMNavBar().setRightText(getString(StringRes.local_picture));
        }
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        // A missing intent makes initData fail.
        if (intent == null) {
            return false;
        }
        kUrl = intent.getStringExtra("kUrl");
        selectLocalPic = intent.getBooleanExtra("kSelectLocalPic", true);
        landscape = getIntent().getBooleanExtra("kLandscape", true);
        return true;
    }

    @Override
    protected void initViews() {
        // The fragment gets the resolved URL and maxCount, and multi-select is turned on after it
        // is created.
        pictureFragment = RemotePictureFragment.newInstance(ClassRoomGlobals.resolveUrl(kUrl), maxCount, true);
        pictureFragment.setListener(this);
        pictureFragment.setMultiSelect(true);

        FragmentTransaction transaction = getSupportFragmentManager().i();
        transaction.o(IdRes.flFragmentContainer, pictureFragment);
        transaction.h();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onPictureSelected(CoursePicture picture, int index) {
        // Index -1 marks a picture from the local picker.
        Intent intent = new Intent();
        intent.putExtra("selected_course_ware_photo", picture);
        intent.putExtra("selected_course_ware_position", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public boolean isBaseOnWidth() {
        return getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. For request 1001 the first returned picture becomes a
        // CoursePicture that uses its path for both path arguments; an empty or missing list does
        // nothing. Other request codes are passed to the fragment.
        if (RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                ArrayList<LocalPicture> list = (ArrayList<LocalPicture>) data.getSerializableExtra("pics");
                if (list != null && !list.isEmpty()) {
                    LocalPicture photo = list.get(0);
                    onPictureSelected(new CoursePicture(photo.getPath(), photo.getPath(), photo.getExtra()), -1);
                }
            } else if (pictureFragment != null) {
                pictureFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        PictureSelectOptions options = new PictureSelectOptions();
        options.maxCount = maxCount;
        // Camera capture is offered, and the result comes back to onActivityResult under 1001.
        options.showCamera = true;
        SelectLocalPicturesActivity.launch(this, options, 1001);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is applied again on every resume, using the flag read in initData.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
