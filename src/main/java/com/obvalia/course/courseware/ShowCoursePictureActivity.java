/*
 * Pages through courseware pictures in a ViewPager with a position label. The static openers pack
 * the picture list into the Intent, together with either a title or a record url. initData reads
 * the list back; initViews sets the adapter, title and start page; registerListeners keeps the
 * label in step with paging. The pictures field, read in initData, feeds both the adapter and the
 * label.
 */
package com.obvalia.course.courseware;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.course.ImagePageAdapter;
import com.obvalia.course.R;
import com.obvalia.course.model.CourseWareRecord;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pages through a course's courseware pictures with a "current / total" indicator, starting at
 * the first, or at the page a courseware record names. Without pictures the screen does not open.
 */
public class ShowCoursePictureActivity extends RendaVelBaseActivity {

    private ArrayList<InnerPhoto> pictures;
    private ViewPager pager;
    private TextView indicator;

    /** The title, when given, replaces the navigation bar's. */
    public static void open(Activity activity, ArrayList<InnerPhoto> pictures, String title) {
        Intent intent = new Intent(activity, ShowCoursePictureActivity.class);
        intent.putExtra("pictures", pictures);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /** Opens at the page the record names (its url), or at the first when none matches. */
    public static void openAtRecord(Activity activity, ArrayList<InnerPhoto> pictures, CourseWareRecord record) {
        Intent intent = new Intent(activity, ShowCoursePictureActivity.class);
        intent.putExtra("pictures", pictures);
        // A null record puts no url, and initViews then starts at page 0.
        intent.putExtra("record_url", record == null ? null : record.getRecord());
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_show_course_picture;
    }

    @Override
    protected void getViews() {
        pager = findViewById(R.id.vpCoursePictures);
        indicator = findViewById(R.id.tvCoursePictureIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean initData() {
        pictures = (ArrayList<InnerPhoto>) getIntent().getSerializableExtra("pictures");
        // Returns true only for a non-empty list, which initViews and showIndex rely on because
        // they read pictures without a check.
        return pictures != null && !pictures.isEmpty();
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        // A null title or a missing bar leaves the bar's title as it is.
        if (title != null && getMNavBarNew() != null) {
            getMNavBarNew().setTitle(title);
        }
        pager.setAdapter(new ImagePageAdapter(this, pictures));
        int start = 0;
        String recordUrl = getIntent().getStringExtra("record_url");
        // Scans for the first picture whose url equals the record's; the null check in the
        // condition skips the scan when no url was passed. For example, a url matching the third
        // picture gives start 2 and the label "3 / n".
        for (int i = 0; recordUrl != null && i < pictures.size(); i++) {
            if (recordUrl.equals(pictures.get(i).getUrl())) {
                start = i;
                break;
            }
        }
        // The label is set directly because page 0 is already a new pager's current item, so no
        // page-selected callback would show it.
        pager.setCurrentItem(start);
        showIndex(start);
    }

    @Override
    protected void registerListeners() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    private void showIndex(int position) {
        // position is zero-based, hence the +1; the default locale formats the digits.
        indicator.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, pictures.size()));
    }
}
