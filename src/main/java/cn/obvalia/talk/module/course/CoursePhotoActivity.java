/*
 * Shows a set of course pictures in a three-column grid and opens a full-size viewer at the tapped
 * one. The list is not put in the intent. openWithTitle parks it in a static SoftReference that
 * initData reads back, so it must be called before launch. If the reference is cleared or the list
 * is empty, initData returns false.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.GridView;

import cn.obvalia.picture.ShowBigPictureActivity;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.utils.AndroidVersion;

import core.app.talk.R;

import lib.common.data.CoursePicture;
import lib.common.data.PictureBitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CoursePhotoActivity extends BaseActivity {

  private ArrayList<CoursePicture> photos;
  private GridView gridView;

  private PhotoGridAdapter photoAdapter;

  /**
   * Shared by all launches: each openWithTitle call overwrites it, and memory pressure can clear
   * it before initData reads it.
   */
  private static SoftReference<ArrayList<CoursePicture>> pendingPhotos;

  public static void open(Context context, ArrayList<CoursePicture> selectedPhotos) {
    openWithTitle(context, selectedPhotos, null);
  }

  public static void openWithTitle(Context context, ArrayList<CoursePicture> selectedPhotos, String title) {
    Intent intent = new Intent(context, CoursePhotoActivity.class);
    intent.putExtra("title", title);
    pendingPhotos = new SoftReference<>(selectedPhotos);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_course_picture;
  }

  @Override
  protected void getViews() {
    gridView = findViewById(R.id.gvPhotos);
  }

  @Override
  protected boolean initData() {
    // A null reference, a cleared one or an empty list all make initData return false.
    photos = pendingPhotos != null ? pendingPhotos.get() : null;
    if (photos == null || photos.size() == 0) {
      return false;
    }
    return true;
  }

  @Override
  protected void initViews() {
    String title = getIntent().getStringExtra("title");
    if (getMNavBar() != null) {
      // The photo count goes after the title in parentheses: with 5 photos and no title extra, the
      // default title string plus "(5)".
      String count = "(" + (photos != null ? photos.size() : 0) + ")";
      if (TextUtils.isEmpty(title)) {
        getMNavBar().setLeftText(getString(R.string.my_course_pic_input_title) + count);
      } else {
        getMNavBar().setLeftText(title + count);
      }
    }
    setupGrid();
  }

  @Override
  protected void registerListeners() {

  }

  private void setupGrid() {
    // The same 3 dp gap is given to the grid and the adapter so the adapter can size its cells for
    // three columns.
    int space = AndroidVersion.dpToPx(3.0f, this);
    gridView.setNumColumns(3);
    gridView.setHorizontalSpacing(space);
    gridView.setVerticalSpacing(space);
    photoAdapter = new PhotoGridAdapter(this, photos);
    photoAdapter.setColumns(3, space);
    gridView.setAdapter(photoAdapter);

    gridView.setOnItemClickListener((parent, view, position, id) -> {
      // Every adapter item is converted, so the viewer gets the whole set and position selects the
      // starting picture.
      ArrayList<PictureBitmap> allPictures = new ArrayList<>();
      for (int i = 0; i < photoAdapter.getCount(); ++i) {
        CoursePicture coursePicture = (CoursePicture) photoAdapter.getItem(i);
        allPictures.add(coursePicture.toPicture(this));
      }

      ShowBigPictureActivity.open(CoursePhotoActivity.this, allPictures, position);
    });
  }
}
