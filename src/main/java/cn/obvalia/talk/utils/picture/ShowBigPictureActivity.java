/*
 * Full-screen pager over pictures that either only displays them, with sharing from each page, or
 * acts as a selection step with a checkbox, an optional count limit and send or back results.
 * start() puts the picture list in a static field and the options and current selection in the
 * Intent. initData copies the list and reads both extras. While paging, the checkbox is synced to
 * selectedPictures, and user toggles of the checkbox edit that list. finishWithResult returns the
 * list with a flag telling send from back. ignoreCheckChange keeps checkbox changes made in code
 * from being treated as user toggles.
 */
package cn.obvalia.talk.utils.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.picture.ImageFile;
import cn.cydevex.data.picture.Picture;
import cn.cydevex.image.ImageLoader;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.common.share.ImageShareContent;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.picture.option.PictureOptions;
import cn.obvalia.talk.utils.share.ShareHelper;
import cn.obvalia.talk.utils.share.SharePanel;

import java.io.File;
import java.util.ArrayList;

public class ShowBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ZoomImageView.OnShareListener {
    /**
     * Hands the list from start() to initData; initData copies it, so a later start() that
     * reassigns the field leaves a running instance's list alone.
     */
    private static ArrayList<PictureActivityHelper.PictureItem> sPictures = new ArrayList<>();

    private ViewPagerFixed viewPager;
    private CheckBox checkBox;
    private ImageView backButton;
    private ImageView closeButton;
    private Button sendButton;
    private TextView countText;

    private ArrayList<PictureActivityHelper.PictureItem> pictures = new ArrayList<>();
    private int currentIndex = 0;

    // set while the checkbox state is changed by paging, so the change listener skips it
    private boolean ignoreCheckChange = false;
    /**
     * Comes from the Intent and may be null when the caller passes none, as startWithFiles does;
     * onPageScrolled checks for null before using it.
     */
    private ArrayList<PictureActivityHelper.PictureItem> selectedPictures;
    private PictureOptions options;
    /**
     * Zero or less means no limit, both in canSelectMore and in the send button label.
     */
    private int maxSelect;
    private SharePanel shareHelper;

    private View topBar;
    private View bottomBar;

    @Deprecated
    public static void startWithFiles(Context context, ArrayList<ImageFile> image_files, int index) {
        ArrayList<PictureActivityHelper.PictureItem> pictures = new ArrayList<>();
        if (null != image_files) {
            for (ImageFile file : image_files) {
                pictures.add(new PictureActivityHelper.PictureItem(file.getPath(), new File(file.getPath()).exists()));
            }
        }

        PictureOptions options = new PictureOptions().setCurrentIndex(index);
        start(context, pictures, null, options, 0);
    }

    public static void start(Context context, ArrayList<PictureActivityHelper.PictureItem> pictures,
                             ArrayList<PictureActivityHelper.PictureItem> selected_pictures,
                             PictureOptions options, int requestCode) {
        Intent intent = new Intent(context, ShowBigPictureActivity.class);
        // Assigned before the empty check, so a null or empty list still replaces the previous
        // static value even though nothing is launched.
        sPictures = pictures;
        if (null == sPictures || 0 == sPictures.size()) {
            return;
        }
        intent.putExtra("selected_pics", selected_pictures);
        intent.putExtra("options", options);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        boolean is_activity = context instanceof Activity;
        if (!is_activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only selectable mode launched from an Activity is started for a result; in every other
        // case the caller gets nothing back.
        if (options.isSelectable() && is_activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_show_big_picture;
    }

    @Override
    protected boolean initData() {
        pictures = new ArrayList<>(sPictures);
        options = (PictureOptions) getIntent().getSerializableExtra("options");
        if (null == options) {
            return false;
        }
        currentIndex = options.getCurrentIndex();
        maxSelect = options.getMaxSelectCount();
        selectedPictures = (ArrayList<PictureActivityHelper.PictureItem>) getIntent().getSerializableExtra("selected_pics");
        shareHelper = new SharePanel(this, SharePanel.ShareType.kImage);

        // remove the limitation
        if (!options.isSelectable()) {
            // Keeps display-only mode from applying any selection cap.
            maxSelect = 0;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, so the landscape request holds after the activity returns to
        // the foreground.
        if (options.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void getViews() {
        viewPager = (ViewPagerFixed) findViewById(AppResources.IdRes.viewPager);
        checkBox = (CheckBox) findViewById(AppResources.IdRes.checkBox);
        backButton = (ImageView) findViewById(AppResources.IdRes.ivBack);
        closeButton = (ImageView) findViewById(AppResources.IdRes.imvClose);
        sendButton = (Button) findViewById(AppResources.IdRes.bnSend);
        countText = (TextView) findViewById(AppResources.IdRes.tvCount);
        topBar = findViewById(AppResources.IdRes.vgTop);
        bottomBar = findViewById(AppResources.IdRes.vgBottom);
    }

    @Override
    protected void initViews() {
        // Shown one-based, so currentIndex 2 of 5 pictures reads "3/5".
        countText.setText((currentIndex + 1) + "/" + pictures.size());

        PictureAdapter adapter = new PictureAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);

        // Display mode hides both bars; selectable mode shows them but hides the position counter.
        if (!options.isSelectable()) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        }
        if (options.isCloseButtonHidden()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        updateSendButton();
    }

    @Override
    protected void registerListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swallows exactly one callback caused by a setChecked in code, then resets so the
                // next toggle counts as the user's.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }
                if (isChecked) {
                    // Single-select swap: with maxSelect 1 and another picture already chosen,
                    // checking this one replaces it instead of being refused.
                    if (1 == maxSelect && !selectedPictures.isEmpty() && !isSelected(pictures.get(currentIndex))) {
                        selectedPictures.clear();
                        selectedPictures.add(pictures.get(currentIndex));
                    } else if (canSelectMore() && !isSelected(pictures.get(currentIndex))) {
                        selectedPictures.add(pictures.get(currentIndex));
                    } else if (!isSelected(pictures.get(currentIndex))) {
                        ignoreCheckChange = true;
                        buttonView.setChecked(false);
                    }
                } else {
                    // Unchecking removes the entry that matches this picture's path.
                    if (isSelected(pictures.get(currentIndex))) {
                        deselect(pictures.get(currentIndex));
                    }
                }
                updateSendButton();
            }
        });
    }

    /**
     * Shows a toast when the limit is reached, so callers only act on the boolean; for example,
     * maxSelect 3 with 3 selected returns false.
     */
    private boolean canSelectMore() {
        if (maxSelect <= 0) {
            return true;
        }
        if (selectedPictures.size() >= maxSelect) {
            String toast = getString(AppResources.StringRes.select_x_pics_at_most, maxSelect);
            ToastUtil.show(toast);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppResources.IdRes.bnSend == id) {
            finishWithResult(true);
        } else if (AppResources.IdRes.ivBack == id) {
            finishWithResult(false);
        } else if (AppResources.IdRes.imvClose == id) {
            // Close finishes without calling setResult, so no selection is returned, unlike the
            // back and send paths.
            finish();
        }
    }

    @Override
    public void shareImage(final String localImagePath) {
        AppInstances.getImageLoader().loadImage(localImagePath, new ImageLoader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(boolean success, Bitmap bmp, String uri) {
                if (success) {
                    ShareHelper.setImageContent(shareHelper, new ImageShareContent(localImagePath, bmp),
                            bmp, localImagePath);
                    shareHelper.show(getString(AppResources.StringRes.share), true);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The flag is set first because either setChecked below fires the listener; when the box
        // already matches, no callback comes, so the flag is cleared by hand.
        ignoreCheckChange = true;
        // This callback fires repeatedly during a scroll, with position being the leftmost visible
        // page, so the checkbox and counter follow the page as it moves.
        currentIndex = position;
        if (null != selectedPictures && isSelected(pictures.get(position))) {
            if (checkBox.isChecked()) {
                ignoreCheckChange = false;
            } else {
                checkBox.setChecked(true);
            }
        } else {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                ignoreCheckChange = false;
            }
        }
        countText.setText((currentIndex + 1) + "/" + pictures.size());
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Matches by path, so distinct objects naming the same file count as the same picture.
     */
    private boolean isSelected(PictureActivityHelper.PictureItem item) {
        for (PictureActivityHelper.PictureItem selected : selectedPictures) {
            if (selected.getPath().equals(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    private boolean deselect(PictureActivityHelper.PictureItem item) {
        for (PictureActivityHelper.PictureItem selected : selectedPictures) {
            if (selected.getPath().equals(item.getPath())) {
                // Returns right after removing, so the loop never goes on over the list it just
                // changed, and at most one matching entry is removed.
                selectedPictures.remove(selected);
                return true;
            }
        }
        return false;
    }

    private void updateSendButton() {
        if (options.isSelectable()) {
            // With a limit the label shows the ok text with a fraction, for example 2 of 9 as
            // "(2/9)"; without one it adds the bare count, and only when something is selected.
            if (maxSelect > 0) {
                sendButton.setText(getString(AppResources.StringRes.ok) + "(" + selectedPictures.size() + "/" + maxSelect + ")");
            } else {
                if (selectedPictures.isEmpty()) {
                    sendButton.setText(getString(AppResources.StringRes.ok));
                } else {
                    sendButton.setText(getString(AppResources.StringRes.ok) + "(" + selectedPictures.size() + ")");
                }
            }
        }
    }

    /**
     * Always RESULT_OK; the send flag tells the caller whether the user confirmed (true) or backed
     * out (false).
     */
    public void finishWithResult(boolean send) {
        Intent intent = new Intent();
        intent.putExtra("selected_pics", selectedPictures);
        intent.putExtra("send", send);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the current selection, the same as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one ZoomImageView per page and passes the activity in as its share listener.
     */
    public class PictureAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PictureActivityHelper.PictureItem item = pictures.get(position);
            ZoomImageView imageView = new ZoomImageView(ShowBigPictureActivity.this,
                    options.isCloseButtonHidden(), ShowBigPictureActivity.this);
            imageView.setPicture(AppInstances.getPictureManager().getPicture(ShowBigPictureActivity.this,
                    Picture.Type.kOrdinaryUri, item.getPath()));
            // The missing mark is shown only when the options ask for it and the item was flagged
            // as not existing.
            if (options.isShowMissingMark() && !item.isExists()) {
                imageView.showMissingMark();
            }

            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            // Returns 0 when there is no list, so the pager shows no pages.
            if (pictures == null) {
                return 0;
            }
            return pictures.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, because instantiateItem returns the view it added.
            return arg0 == arg1;
        }
    }
}
