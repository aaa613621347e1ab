/*
 * Lets the user pick local images or videos from a grid filtered by folder, or take a new photo,
 * and hands the choice back. onCreate asks for storage permission and then starts a PictureLoader
 * query. onPicturesLoaded fills the grid adapter and the folder panel, putting a synthetic "all"
 * folder with id -1 first. The selection lives in the grid adapter's selected list, which the grid
 * callbacks, the camera result and result code 1000 all change. confirmSelection either posts the
 * selected paths on EventBus for the chat, album and inner-photo sources, or returns the pictures
 * as the "pics" result extra.
 */
package cn.obvalia.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.picture.folder.FolderAdapter;
import cn.obvalia.picture.folder.FolderListView;
import cn.obvalia.picture.loader.PictureLoader;
import cn.obvalia.picture.model.PictureCache;
import cn.obvalia.picture.model.PictureFolder;
import cn.obvalia.picture.model.PictureSelectOptions;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.utils.common.PermissionHelper;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.toast.ToastUtil;

import base.util.ResourceUtils;
import base.util.media.MediaScanNotifier;

import lib.common.media.MediaThumbnailLoader;
import lib.common.ui.base.activity.ActivityContext;
import lib.common.ui.base.manager.BoardPictureManager;
import lib.common.ui.base.model.picture.Picture;
import lib.common.ui.base.model.picture.PictureEventType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import me.jessyan.autosize.internal.CustomAdapt;

import org.jetbrains.annotations.Nullable;

/**
 * 选择本地图片或视频的界面
 */
@Route(path = "/image_select/media/select/picture", name = "选择本地图片，返回值{\"pics\":ArrayList<com.obvalia.talk.baseui.picture.modelPicture>}")
public class SelectLocalPicturesActivity extends ActivityContext
    implements View.OnClickListener, PictureLoader.MediaQueryCallback,
    AdapterView.OnItemClickListener, CustomAdapt {

  /**
   * Filled by ARouter injection from the "option" extra; when that is missing, initData builds
   * defaults from the "selectCount" and "needConfirmSelect" extras.
   */
  @Autowired(name = "option", desc = "选择图片设置，必填项")
  PictureSelectOptions mOption;
  /**
   * Created in startLoading only after storage permission is granted, so it stays null in
   * direct-photo mode or after a denial; onDestroy relies on that null to skip cleanup.
   */
  private PictureLoader mediaLoader;
  /**
   * Thumbnail loader shared by the grid and folder adapters; created in initData and started in
   * startLoading.
   */
  private MediaThumbnailLoader mediaScanner;

  private TextView titleView;
  private GridView pictureGrid;
  private PictureGridAdapter pictureAdapter;
  private TextView confirmButton;
  private FolderListView folderList;
  private FolderAdapter folderAdapter;
  private View bottomBar;

  /**
   * Replaced by the loader's list in onPicturesLoaded, with the "all" entry at index 0 when any
   * media exists; indexes match the folder adapter rows used by onItemClick.
   */
  private ArrayList<PictureFolder> folders = new ArrayList<>();
  private String allFolderName = null;
  /**
   * -1 is the synthetic "all" folder, which is the starting filter.
   */
  private int selectedFolderId = -1;
  /**
   * Full unfiltered result; the grid only ever gets copies or filtered lists, so this list keeps
   * every item.
   */
  private ArrayList<Picture> allPictures = new ArrayList<>();

  /**
   * Camera target path, built once and saved in the instance state so that a camera result after
   * recreation reads the same file.
   */
  private String cameraPhotoPath;

  /**
   * Returns true when selectCount is zero or negative, which means no limit, or when fewer than
   * selectCount items are selected; otherwise it shows a toast naming the limit and returns false.
   * Example: selectCount 9 with 9 selected gives a toast and false.
   */
  private boolean canSelectMore() {
    if (mOption.selectCount <= 0) {
      return true;
    }
    if (pictureAdapter.getSelectedPictures().size() >= mOption.selectCount) {
      ToastUtil.showText(getString(
          mOption.isPicture ? R.string.select_x_pics_at_most : R.string.select_x_videos_at_most,
          mOption.selectCount));
      return false;
    }
    return true;
  }

  /**
   * Sizes the cells so the columns fill the screen width exactly, and the last column takes the
   * rounding remainder. Example: width 1081 px, 3 columns, 12 px spacing: normal = (1081 - 24) / 3
   * = 352 and last = 1081 - (352 + 12) * 2 = 353.
   */
  private void setupGrid() {
    int screenWidth = isScreenLandscape() ? AndroidVersion.getLandscapeScreenWidth(this)
        : AndroidVersion.getPortraitScreenWidth(this);
    // Six columns in landscape and three in portrait; these are recomputed on every configuration
    // change.
    final int columns = isScreenLandscape() ? 6 : 3;
    final int gridPaddingDp = 6;
    int gridPadding = AndroidVersion.dpToPx(gridPaddingDp, this);
    int horizontalSpace = AndroidVersion.dpToPx(4, this);
    int imageNormalWidth = (screenWidth - horizontalSpace * (columns - 1)) / columns;
    int imageLastWidth = screenWidth - (imageNormalWidth + horizontalSpace) * (columns - 1);

    pictureGrid.setNumColumns(columns);
    pictureGrid.setVerticalSpacing(horizontalSpace);
    pictureGrid.setHorizontalSpacing(horizontalSpace);

    // The first call builds the adapter with its camera tile, blank-board view and callbacks.
    // Later calls from onConfigurationChanged only pass the new sizes, so the adapter and its
    // selection survive.
    if (pictureAdapter == null) {
      pictureAdapter = new PictureGridAdapter(this,
          mOption, mediaScanner, columns, gridPadding, imageNormalWidth, imageLastWidth);
      ImageView takePhotoIconImage = new ImageView(SelectLocalPicturesActivity.this);
      takePhotoIconImage.setImageResource(R.drawable.selector_take_photo_bg);
      takePhotoIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      pictureAdapter.setTakePhotoView(takePhotoIconImage);

      LinearLayout emptyView = new LinearLayout(this);
      TextView emptyTextView = new TextView(this);
      emptyTextView.setLayoutParams(
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      emptyTextView.setGravity(Gravity.CENTER);
      emptyTextView.setText(getString(R.string.blank_white_board_title));
      emptyTextView.setBackgroundColor(
          getResources().getColor(R.color.white));
      emptyTextView.setTextColor(
          getResources().getColor(R.color.text_color_92));
      emptyTextView.getPaint().setTextSize(ResourceUtils.getDimension(getActivity(),
          R.dimen.text_size_12));
      emptyView.addView(emptyTextView);

      pictureAdapter.setBlankBoardView(emptyView);
      pictureAdapter.setListener(
          new PictureGridAdapter.PictureAdapterListener() {
            @Override public void onSelectionChanged(boolean hasEverthingSelected) {
              // A true flag confirms at once; otherwise only the counter on the confirm button is
              // refreshed.
              if (hasEverthingSelected) {
                confirmSelection();
              } else {
                updateConfirmText();
              }
            }

            @Override public void onShotAllClick() {
              // Drops any current selection and confirms a single blank-board picture instead.
              pictureAdapter.getSelectedPictures().clear();
              pictureAdapter.getSelectedPictures().add(new Picture(BoardPictureManager.getInstance()
                  .getBlankBoardPath(), false));
              confirmSelection();
            }

            @Override public void onCameraClick() {
              takePhoto();
            }
          });
      pictureGrid.setAdapter(pictureAdapter);
    } else {
      pictureAdapter.updateLayout(columns, gridPadding, imageNormalWidth, imageLastWidth);
    }
  }

  /**
   * The loading dialog stays up until onPicturesLoaded dismisses it; results come back through the
   * MediaQueryCallback this activity implements.
   */
  private void startLoading() {
    LoadingDialogUtil.show(this, true);
    mediaLoader = new PictureLoader(getContentResolver(), mOption.isPicture, this);
    mediaLoader.startQuery();

    mediaScanner.start();
  }

  /**
   * An empty selection only shows a toast. The chat, album and inner-photo sources post the
   * selected paths as an EventMessage and finish. Every other source returns the Picture list
   * under "pics" with RESULT_OK.
   */
  private void confirmSelection() {
    if (pictureAdapter.getSelectedPictures().isEmpty()) {
      ToastUtil.showText(getString(R.string.select_one_pic_at_least));
      return;
    }

    if (mOption.source == PictureSelectOptions.PictureSource.kChatImage
        || mOption.source == PictureSelectOptions.PictureSource.kPhotoAlbumImage
        || mOption.source == PictureSelectOptions.PictureSource.kInnerPhoto) {
      // Disabling the button stops another tap from posting the event again before finish
      // completes.
      confirmButton.setEnabled(false);
      // Chat is the default event type; the album and inner-photo sources override it.
      PictureEventType eventType = PictureEventType.kMessageImageSelected;
      if (mOption.source == PictureSelectOptions.PictureSource.kPhotoAlbumImage) {
        eventType = PictureEventType.kPhotoAlbumAddImageSelected;
      }else if (mOption.source == PictureSelectOptions.PictureSource.kInnerPhoto) {
        eventType = PictureEventType.kInnerPhotoSelected;
      }
      ArrayList<String> selectedStrings = new ArrayList<>();
      for (Picture p : pictureAdapter.getSelectedPictures()) {
        selectedStrings.add(p.getPath());
      }
      EventMessage em = new EventMessage(eventType);
      em.setData(selectedStrings);
      EventBus.getDefault().post(em);

      finish();
    } else {
      Intent data = new Intent();
      data.putExtra("pics", pictureAdapter.getSelectedPictures());

      setResult(RESULT_OK, data);
      finish();
    }
  }

  /**
   * Opens the picker through its ARouter path with the options as the "option" extra; the result
   * reaches the caller's onActivityResult under requestCode.
   */
  public static void launch(Activity activity, @NonNull PictureSelectOptions options,
                            int requestCode) {
    ARouter.getInstance()
        .build("/image_select/media/select/picture")
        .withSerializable("option", options)
        .navigation(activity, requestCode);
  }

  /**
   * Checks the selection limit before any permission prompt. When permission is granted it opens
   * the system camera writing to the getCameraPhotoPath file, with request code 1, which
   * onActivityResult handles.
   */
  private void takePhoto() {
    if (!canSelectMore()) {
      return;
    }
    String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    String[] storagePermissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    // Only the camera permission is requested when storage access is already granted
    if (PermissionHelper.PermissionRequester.hasPermissions(this, storagePermissions)) {
      permissions = new String[]{Manifest.permission.CAMERA};
    }
    PermissionHelper.PermissionRequester.requestPermissions(this,
        permissions,
        new Function1<Boolean, Unit>() {
          @Override
          public Unit invoke(Boolean aBoolean) {
            if (aBoolean) {
              String photoPath = getCameraPhotoPath();
              // A null path means no photo directory was found; getCameraPhotoPath has already
              // shown a toast, so the camera is not opened.
              if (null == photoPath) {
                return null;
              }
              Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
              File photoFile = new File(photoPath);
              // From Android N on, the file is shared through a FileProvider URI whose authority
              // is the package name, because plain file URIs passed to other apps are rejected
              // there; older versions use Uri.fromFile.
              intent.putExtra(MediaStore.EXTRA_OUTPUT,
                  AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.N)
                      ? FileProvider.getUriForFile(SelectLocalPicturesActivity.this,
                      getPackageName(), photoFile)
                      : Uri.fromFile(photoFile));
              startActivityForResult(intent, 1);
            }
            return null;
          }
        },
        null);
  }

  /**
   * Builds the path once as photo directory + "/" + current milliseconds + ".jpg" and returns the
   * same value afterwards, so the camera and onActivityResult agree on the file. It returns null
   * with a toast when no directory is available.
   */
  private String getCameraPhotoPath() {
    if (null == cameraPhotoPath) {
      String storagePath = PathManager.getInstance().getPhotoDirectory();
      if (null == storagePath) {
        ToastUtil.showTextRes(R.string.permission_storage_take_photo);
        return null;
      }
      cameraPhotoPath = storagePath + "/" + System.currentTimeMillis() + ".jpg";
    }
    return cameraPhotoPath;
  }

  /**
   * Switches the panel between visible and invisible and swaps the title arrow to match.
   */
  private void toggleFolderList() {
    if (folderList.getVisibility() == View.VISIBLE) {
      folderList.setVisibility(View.INVISIBLE);
      titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
    } else {
      folderList.setVisibility(View.VISIBLE);
      titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
    }
  }

  private void updateConfirmText() {
    // With a limit the label reads like "label(2/9)"; without one it is the bare label when
    // nothing is selected, or "label(3)" for three selected.
    if (mOption.selectCount > 0) {
      confirmButton.setText(String.format(Locale.getDefault(), "%s(%d/%d)",
          getString(R.string.ok), pictureAdapter.getSelectedPictures().size(), mOption.selectCount));
    } else {
      if (pictureAdapter.getSelectedPictures().isEmpty()) {
        confirmButton.setText(getString(R.string.ok));
      } else {
        confirmButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.ok),
            pictureAdapter.getSelectedPictures().size()));
      }
    }
  }

  /**
   * Takes over the loader's lists directly. The "all" folder is added only when there is media:
   * its count is the total and its cover is the first item.
   */
  @Override
  public void onPicturesLoaded(ArrayList<Picture> pictures, ArrayList<PictureFolder> folders) {
    LoadingDialogUtil.dismiss(this);

    allPictures = pictures;
    this.folders = folders;
    if (!allPictures.isEmpty()) {
      Picture baseMediaFile = allPictures.get(0);
      PictureFolder allFolder = new PictureFolder();
      allFolder.setId(-1);
      allFolder.setName(allFolderName);
      allFolder.setCount(allPictures.size());
      allFolder.setCoverThumbnailPath(baseMediaFile.getThumbnailPath());
      allFolder.setCoverPath(baseMediaFile.getPath());
      this.folders.add(0, allFolder);
    }

    // With no folders there is no drop-down, so the arrow is removed; onClick also ignores title
    // taps in that case.
    if (this.folders.isEmpty()) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
    // The grid gets a copy so that later filtering never alters allPictures.
    pictureAdapter.setPictures(new ArrayList<>(allPictures));
    folderAdapter.setFolders(this.folders);
  }

  /**
   * AutoSize scales by width in portrait and by height in landscape, as isBaseOnWidth decides.
   */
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
    return R.layout.activity_select_pictures;
  }

  /**
   * The folder panel is built in code and placed below the nav bar. In landscape it is half the
   * screen width, 216 dp tall and centred; in portrait it fills the space. It starts GONE, and
   * toggleFolderList later switches it between VISIBLE and INVISIBLE.
   */
  @Override
  protected void getViews() {
    titleView = getMNavBar().getTvCenter();
    titleView.setVisibility(View.VISIBLE);

    pictureGrid = findViewById(R.id.viewPictures);
    confirmButton = findViewById(R.id.textConform);
    bottomBar = findViewById(R.id.ll_bottom_bar);

    folderList = new FolderListView(this);
    folderList.setVisibility(View.GONE);

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(isScreenLandscape()
            ? AndroidVersion.getLandscapeScreenWidth(this) / 2
            : RelativeLayout.LayoutParams.MATCH_PARENT,
            isScreenLandscape() ? AndroidVersion.dpToPx(216, this)
                : RelativeLayout.LayoutParams.MATCH_PARENT);
    if (isScreenLandscape()) {
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    params.addRule(RelativeLayout.BELOW, R.id.navBar);
    folderList.setLayoutParams(params);

    ((ViewGroup) findViewById(R.id.rootView)).addView(folderList);
  }

  @Override
  protected boolean initData() {
    // Injection must run before mOption is read; injection only overwrites mOption when the
    // "option" extra is present.
    ARouter.getInstance().inject(this);
    if (null == mOption) {
      mOption = new PictureSelectOptions();
      mOption.selectCount = getIntent().getIntExtra("selectCount", 1);
      mOption.needConfirmSelect = getIntent().getBooleanExtra("needConfirmSelect", false);
    }
    allFolderName = getResources().getString(R.string.all_pictures);

    // Direct selection survives only for a single pick from the default source; any other count or
    // source turns it off.
    if (mOption.selectCount != 1
        || mOption.source != PictureSelectOptions.PictureSource.kDefault) {
      mOption.directSelect = false;
    }

    if (mOption.isPicture) {
      allFolderName = getResources().getString(R.string.all_pictures);
    } else {
      allFolderName = getResources().getString(R.string.all_videos);
    }
    mediaScanner = new MediaThumbnailLoader(getContentResolver());

    return true;
  }

  @Override
  protected void initViews() {
    setupGrid();

    // Starts with the empty folders list; onPicturesLoaded supplies the real list later.
    folderAdapter = new FolderAdapter(this, folders, mediaScanner, selectedFolderId, mOption.isPicture);
    folderList.setAdapter(folderAdapter);

    // The bottom bar with the confirm button appears only when confirmation is required.
    if (mOption.needConfirmSelect) {
      bottomBar.setVisibility(View.VISIBLE);
    } else {
      bottomBar.setVisibility(View.GONE);
    }

    if (getMNavBar() != null) {
      getMNavBar().getTvCenter().setText(allFolderName);
    }
    updateConfirmText();
  }

  @Override
  public boolean isBaseOnWidth() {
    return !isScreenLandscape();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1 is the camera: the new photo is added to the current selection and confirmed.
    // Request 1000 replaces the selection with the Picture entries of "selected_pics", skips other
    // types, and then either confirms or just refreshes, depending on "send".
    if (RESULT_OK == resultCode) {
      if (1 == requestCode) {
        String[] mediaPath = new String[]{
            getCameraPhotoPath()
        };
        if (null != mediaPath[0]) {
          new MediaScanNotifier(this, new File(mediaPath[0]));
          // The limit was checked in takePhoto before the camera opened, so the photo is added
          // without another check.
          pictureAdapter.getSelectedPictures().add(new Picture(mediaPath[0]));
          confirmSelection();
        }
      } else if (1000 == requestCode) {
        boolean isSend = data.getBooleanExtra("send", false);
        Serializable serializable = data.getSerializableExtra("selected_pics");
        pictureAdapter.getSelectedPictures().clear();
        if (serializable instanceof ArrayList) {
          ArrayList<Serializable> pics = (ArrayList<Serializable>) serializable;
          for (Serializable p : pics) {
            if (p instanceof Picture) {
              pictureAdapter.getSelectedPictures().add((Picture) p);
            }
          }
        }
        if (isSend) {
          confirmSelection();
        } else {
          updateConfirmText();
          pictureAdapter.notifyDataSetChanged();
        }
      }
    } else if (1 == requestCode && mOption.directTakePhoto) {
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The confirm button confirms the selection. The title or the panel itself toggles the panel,
   * but only once folders exist.
   */
  @AutoClick
  @Override
  public void onClick(View v) {
    ClickTracker.trackClick(v);
    int viewId = v.getId();
    if (R.id.textConform == viewId) {
      confirmSelection();
    } else if (R.id.tvCenter == viewId || folderList == v) {
      if (!folders.isEmpty()) {
        toggleFolderList();
      }
    }
  }

  @Override public void onConfigurationChanged(@Nullable Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Recomputes the grid sizes for the new orientation while keeping the existing adapter.
    setupGrid();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the camera path before anything can open the camera, so a result delivered to a
    // recreated activity finds the file.
    if (savedInstanceState != null && cameraPhotoPath == null) {
      cameraPhotoPath = savedInstanceState.getString("camera_photo_path");
    }

    // Direct-photo mode skips the storage query and goes straight to the camera. Otherwise
    // granting storage starts loading, and denying it shows a toast and closes the picker.
    if (mOption.directTakePhoto) {
      takePhoto();
    } else {
      PermissionHelper.PermissionRequester.requestPermissions(this, new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_EXTERNAL_STORAGE
          },
          new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
              if (aBoolean) {
                startLoading();
              }
              return null;
            }
          }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
              ToastUtil.showTextRes(R.string.permission_storage_deny_for_picture);
              finish();
              return null;
            }
          });
    }
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("camera_photo_path", cameraPhotoPath);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // A non-null loader means loading was started, so only then are the loader, scanner and
    // picture cache released.
    if (mediaLoader != null) {
      mediaLoader.cancel();
      mediaScanner.release();

      PictureCache.INSTANCE.clear();
    }
  }

  @AutoClick
  @Override
  public void onItemClick(AdapterView<?> parent, View itemView, final int itemIndex,
                          long itemId) {
    ClickTracker.trackItemClick(parent, itemView, itemIndex);
    toggleFolderList();
    PictureFolder folder = folders.get(itemIndex);
    if (selectedFolderId == folder.getId()) {
      return;
    }

    titleView.setText(folder.getName());

    selectedFolderId = folder.getId();
    if (-1 == selectedFolderId) {
      pictureAdapter.setPictures(new ArrayList<>(allPictures));
    } else {
      ArrayList<Picture> pictures = new ArrayList<>();
      for (Picture baseMediaFile : allPictures) {
        if (baseMediaFile.getFolderId() == selectedFolderId) {
          pictures.add(baseMediaFile);
        }
      }
      pictureAdapter.setPictures(pictures);
    }
    folderAdapter.setSelectedFolderId(selectedFolderId);
  }

  @Override
  protected void registerListeners() {
    confirmButton.setOnClickListener(this);
    titleView.setOnClickListener(this);
    folderList.setOnItemClickListener(this);
    // Clicks on the panel itself, not just its rows, also reach onClick and toggle it.
    folderList.setOnClickListener(this);
  }

  @Override
  public float getSizeInDp() {
    return 375;
  }
}
