/*
 * Shows course pictures full screen in a swipeable pager and lets each page share its picture.
 * launch puts only the selected record into the intent. initData finds the starting index from
 * that record and builds one PictureBitmap per picture, in the same order. initViews hands these
 * to PictureAdapter and moves to that index. Page changes update a 1-based counter, in-call text
 * messages appear in a message line, and the screen is kept on while the activity is resumed.
 */
package cn.obvalia.talk.module.classroom.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.obvalia.picture.PictureView2;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CoursePictureRecord;
import cn.obvalia.talk.module.message.chat.ChatEventType;
import cn.obvalia.talk.utils.share.ShareHelper;

import lib.image.loader.callback.ImageLoadListener;
import lib.share.content.model.SharePicture;
import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.StringRes;

import app.common.picture.CoursePicture;
import app.common.picture.PictureBitmap;
import app.common.kit.ui.share.ShareDialog;

import com.obvalia.utils.EventMessage;

import java.util.ArrayList;

/**
 * Full-screen pager over course pictures, started through launch. The picture list lives in a
 * static field rather than the intent; each instance keeps the list last passed to launch before
 * it was created.
 */
public class ShowCoursePictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    View.OnClickListener, PictureView2.ShareListener {

    /**
     * Overwritten by every launch call, including calls that return early for a null or empty
     * list, and read by the next initData.
     */
    private static ArrayList<CoursePicture> pictures = new ArrayList<>();
    private ViewPagerFixed viewPager;
    /**
     * Same list reference as pictures at initData time; index i here matches index i in
     * pictureItems.
     */
    private ArrayList<CoursePicture> shownPictures;
    private ArrayList<PictureBitmap> pictureItems;
    private CheckBox checkBox;
    private ImageView backButton;
    private Button sendButton;
    private TextView countText;
    private TextView messageText;
    private View topBar;
    private View bottomBar;

    /**
     * Holds the image ShareDialog built in initData, which onShare fills and shows.
     */
    private ShareDialog imageLoader;

    /**
     * 0-based page index; the counter text shows it plus one.
     */
    private int currentIndex = 0;

    /**
     * Decides bar visibility in initViews and how each PictureView2 is built; initData sets it to
     * false.
     */
    private boolean showBars = false;

    public static void launch(Context context, ArrayList<CoursePicture> photos,
                              CoursePictureRecord record) {
        Intent intent = new Intent(context, ShowCoursePictureActivity.class);
        pictures = photos;

        // A null or empty list opens nothing, although the static field already holds it.
        if (pictures == null || pictures.size() == 0) {
            return;
        }

        intent.putExtra("record", record);

        context.startActivity(intent);
    }

    /**
     * position is 1-based, so page 0 of 4 pictures shows "1/4".
     */
    private void updateCount(int position) {
        String text = position + "/" +
            pictureItems.size();
        countText.setText(text);
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        // ViewPager pages are 0-based while the counter is 1-based.
        currentIndex = currentPage;
        updateCount(currentIndex + 1);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_show_big_picture;
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(IdRes.viewPager);
        checkBox = (CheckBox) findViewById(IdRes.checkBox);
        backButton = (ImageView) findViewById(IdRes.ivBack);
        sendButton = (Button) findViewById(IdRes.bnSend);
        countText = (TextView) findViewById(IdRes.tvCount);
        messageText = (TextView) findViewById(IdRes.tvMessage);
        topBar = findViewById(IdRes.relativeTop);
        bottomBar = findViewById(IdRes.vgBottom);
    }

    @Override
    protected boolean initData() {
        // -1 marks "no match yet" until a picture id match replaces it.
        currentIndex = -1;
        CoursePictureRecord record = (CoursePictureRecord) getIntent().getSerializableExtra("record");
        // Example: if the record's selected id equals the third picture's id, currentIndex becomes
        // 2. No record, an empty id or no match all fall back to 0.
        if (null != record && !TextUtils.isEmpty(record.getSelectedPictureId())) {
            for (CoursePicture photo : pictures) {
                if (record.getSelectedPictureId().equals(photo.getPictureId())) {
                    currentIndex = pictures.indexOf(photo);
                    break;
                }
            }
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        showBars = false;

        imageLoader = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);
        // pictureItems must be built here, because updateCount in initViews and
        // PictureAdapter.getCount both read its size.
        shownPictures = pictures;
        pictureItems = new ArrayList<>();
        for (int i = 0; i < pictures.size(); i++) {
            pictureItems.add(pictures.get(i).toPicture(this));
        }
        return true;
    }

    @Override
    protected void initViews() {
        // Relies on initData having already set currentIndex and filled pictureItems.
        updateCount(currentIndex + 1);

        // The adapter is set before setCurrentItem so the pager has pages to move to.
        viewPager.setAdapter(new PictureAdapter());
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        // Hidden bars take their contents with them; when the bars are shown, the counter is
        // hidden separately.
        if (!showBars) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        // Only new in-call text messages are handled. Their event data is cast to String, and the
        // message line is made visible when the first one arrives.
        if (ChatEventType.kRecvNewTextMessageInCall == eventMessage.getType()) {
            String text = (String) eventMessage.getData();
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keep-screen-on flag is held only between onResume and onPause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void registerListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @AutoClick
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                ClickTracker.trackClick(buttonView);
            }
        });
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        // Only records the click; the back and send buttons do nothing else here.
        ClickTracker.trackClick(v);
    }

    @Override
    public void onShare(String url) {
        // Reached from a PictureView2 through ShareListener. The picture is loaded again by URL so
        // the share carries a bitmap, and a failed load shows nothing.
        AppInstances.getImageLoader().loadImage(url, new ImageLoadListener() {
            @Override
            public void onLoadComplete(boolean loadSuccess, Bitmap bitmap,
                                       String imagePath) {
                if (loadSuccess) {
                    ShareHelper.prepareImageShare(imageLoader,
                        new SharePicture(url, bitmap), bitmap, url);
                    imageLoader.show(getString(StringRes.share), true);
                }
            }
        });
    }

    public class PictureAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, as returned by instantiateItem, so it can be
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows this instance's item list, and a null list counts as empty.
            if (pictureItems == null) {
                return 0;
            }
            return pictureItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position indexes both lists, which stay parallel because initData built one item per
            // picture.
            CoursePicture photo = shownPictures.get(position);
            PictureView2 view = new PictureView2(ShowCoursePictureActivity.this,
                !showBars, ShowCoursePictureActivity.this);
            view.setPicture(pictureItems.get(position));
            // A page loads its picture straight away only when bars are hidden and the picture is
            // not yet loaded.
            if (!showBars && !photo.isLoaded()) {
                view.loadPicture();
            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the added view as the page
            // key.
            return view == object;
        }
    }
}
