/*
 * Shows course pictures in a RemotePictureFragment and returns the one the user picks. The nav
 * bar's right action can instead open SelectLocalPicturesActivity and return a local picture.
 * launch stores the arguments in pendingArgs; initData copies them into fields, getViews builds
 * the fragment from them, and initViews attaches it. Each selection ends in returnSelected, which
 * finishes with RESULT_OK.
 */
package cn.obvalia.picture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.obvalia.picture.model.PictureSelectOptions;

import lib.common.course.CoursePicture;
import lib.common.ui.base.activity.ActivityContext;
import lib.common.ui.base.model.picture.Picture;

import java.util.ArrayList;

public class SelectRemotePicturesActivity extends ActivityContext implements
    RemotePictureFragment.RemotePicturesListener {

  private boolean confirmSelect = false;
  private int selectCount = 0;
  private boolean showLocalEntry;
  private RemotePictureFragment pictureFragment;
  private ArrayList<CoursePicture> remotePictures;
  /**
   * Arguments pass through this static field rather than the Intent. initData reads them; they
   * are cleared when the picker closes, so a picker recreated after a configuration change reads
   * them again.
   */
  private static RemotePickerArgs pendingArgs;

  /**
   * The position is the index reported by the fragment; -1 marks a picture chosen from local
   * storage.
   */
  private void returnSelected(CoursePicture item, int position) {
    Intent data = new Intent();
    data.putExtra("selected_inner_photo", item);
    data.putExtra("selected_inner_photo_position", position);
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * The result reaches the caller under requestCode, with "selected_inner_photo" and
   * "selected_inner_photo_position" extras.
   */
  public static void launch(Activity activity, RemotePickerArgs args, String title, int requestCode) {
    pendingArgs = args;

    Intent intent = new Intent(activity, SelectRemotePicturesActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onPictureSelected(CoursePicture item, int position) {
    returnSelected(item, position);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_select_remote_pictures;
  }

  @Override
  protected void getViews() {
    pictureFragment = RemotePictureFragment
        .newInstance(remotePictures, selectCount,
            confirmSelect);
    pictureFragment.setSelectable(true);
    pictureFragment.setListener(this);
  }

  @Override
  protected boolean initData() {
    // initData fails without arguments, and also when the picture list is null or empty or
    // selectCount is zero.
    if (pendingArgs == null) {
      return false;
    }

    remotePictures = pendingArgs.getPictures();
    confirmSelect = pendingArgs.isConfirmSelect();
    selectCount = pendingArgs.getSelectCount();
    showLocalEntry = pendingArgs.isShowLocalEntry();

    return remotePictures != null && !remotePictures.isEmpty() && selectCount != 0;
  }

  @Override
  protected void initViews() {
    findViewById(R.id.courseWareList)
        .setVisibility(View.GONE);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.o(R.id.flFragmentContainer, pictureFragment);
    fragmentTransaction.h();
    // The local-picture entry appears only when allowed and when a nav bar exists; tapping it runs
    // onNavBarRightViewClick.
    if (showLocalEntry && getMNavBar() != null) {
      getMNavBar().setRightText(getString(R.string.local_picture));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (RESULT_OK == resultCode) {
      // 1001 is the local picker started from the nav bar. Only the first returned picture is
      // used, wrapped with its path passed as both of the first two arguments. A missing or empty
      // list returns nothing and leaves this picker open.
      if (1001 == requestCode) {
        ArrayList<Picture> localList = (ArrayList<Picture>) data.getSerializableExtra("pics");
        if (localList != null && !localList.isEmpty()) {
          Picture local = localList.get(0);
          CoursePicture coursePicture = new CoursePicture(local.getPath(),
              local.getPath(), local.getMediaType());
          returnSelected(coursePicture, -1);
        }
      } else {
        // Other request codes are passed on to the fragment.
        if (pictureFragment != null) {
          pictureFragment.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only a real finish clears the arguments; a destroy made for recreation keeps them for the
    // new instance.
    if (isFinishing()) {
      pendingArgs = null;
    }
  }

  @Override
  protected void onNavBarRightViewClick() {
    // The local picker gets the same count, and the confirm flag becomes its directSelect; its
    // result comes back under 1001.
    PictureSelectOptions options = new PictureSelectOptions();
    options.selectCount = selectCount;
    options.directSelect = confirmSelect;
    SelectLocalPicturesActivity.launch(this, options, 1001);
  }

  @Override
  protected void registerListeners() {
  }
}
