/*
 * start packs the photo list and an optional text into the Intent. initData reads the list back
 * and reports whether it has any items. initViews fills the text and installs a grid adapter, and
 * registerListeners wires taps to the picture viewer. The adapter and the tap handler both read
 * the shared photos field, so grid positions and viewer indices match.
 */
package com.obvalia.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvalia.picture.ShowBigPictureActivity;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;

/**
 * The photos of a course in a grid of three columns, with an optional text above them; tapping a
 * photo opens the picture viewer at that photo. Without photos the screen does not open.
 */
public class CoursePhotoActivity extends RendaVelBaseActivity {

    /**
     * Set in initData from the Intent. Read by both the adapter and the click listener.
     */
    private ArrayList<InnerPhoto> photos;
    private GridView gridView;
    private TextView textView;

    public static void start(Context context, ArrayList<InnerPhoto> photos) {
        // A null text leaves the text view hidden.
        start(context, photos, null);
    }

    public static void start(Context context, ArrayList<InnerPhoto> photos, String text) {
        Intent intent = new Intent(context, CoursePhotoActivity.class);
        // An ArrayList goes in through the Serializable overload. initData reads it back with
        // getSerializableExtra under the same key.
        intent.putExtra("photos", photos);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_photo;
    }

    @Override
    protected void getViews() {
        gridView = findViewById(R.id.gvCoursePhotos);
        textView = findViewById(R.id.tvCoursePhotoText);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean initData() {
        photos = (ArrayList<InnerPhoto>) getIntent().getSerializableExtra("photos");
        return photos != null && !photos.isEmpty();
    }

    @Override
    protected void initViews() {
        String text = getIntent().getStringExtra("text");
        // TextUtils.isEmpty is true for both null and "", so either one hides the view.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only if it is already an ImageView. Otherwise a new
                // one is made.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // Cells are square, a third of the grid's width: a 1080px grid gives 360px cells.
                // Before layout the width is 0, so 300px is used instead.
                int size = parent.getWidth() / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each bind starts a fresh load for this position's URL into the cell, including
                // reused cells.
                ImageLoadUtil.INSTANCE.getInstance().displayImage(photos.get(position).getUrl(), imageView);
                return imageView;
            }
        });
    }

    @Override
    protected void registerListeners() {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The URL list is built at tap time from the same photos, so the tapped position is
            // the start index in the viewer.
            ArrayList<String> urls = new ArrayList<>();
            for (InnerPhoto photo : photos) {
                urls.add(photo.getUrl());
            }
            ShowBigPictureActivity.Companion.open(this, urls, position);
        });
    }
}
