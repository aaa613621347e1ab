/*
 * Shows a member's photos full screen in a swipeable pager that starts at a chosen index, with a
 * position counter and sharing. start packs the owner, index, count, flags and the tapped photo's
 * URL. initData reads them and builds PhotoListData, and initViews shows that URL in a single
 * image view while the list loads. When photoData reports a load that needs a refresh,
 * onLoadFinished replaces the container's content with a new ViewPager set to index; later loads
 * only notify the adapter. Scrolling updates index and the counter, and the adapter asks for more
 * data as the pager nears the end of what is loaded.
 */
package cn.obvalia.talk.ui.homepage.photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.data.list.QueryList;
import cn.cydevex.data.picture.Photo;
import cn.cydevex.image.ImageLoader;
import cn.cydevex.user.account.MemberInfo;
import cn.weldalor.model.share.ShareContent;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.photo.PhotoListData;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.picture.ZoomPictureView;
import cn.obvalia.talk.ui.utils.share.ShareUtils;

public class ServicerPhotoBigPictureActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, QueryList.OnDataLoadListener, ZoomPictureView.PictureViewListener {
    private int index = 0;
    private int count = 0;
    private PhotoListData photoData;
    private MemberInfo owner;
    private ViewGroup vgPhotoContainer;
    private TextView tvCount;
    private ImageView vgPhoto2;
    private boolean landscape;
    private ShareDialog shareDialog;
    /**
     * True until the first pager is built; onPageScrolled ignores callbacks while it is set.
     */
    private boolean animationReady = true;

    public static void start(Context context, MemberInfo owner, String url, int index,
                             int count, boolean showOwner, boolean landscape) {
        Intent intent = new Intent(context, ServicerPhotoBigPictureActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("count", count);
        intent.putExtra("owner", owner);
        intent.putExtra("landscape", landscape);
        intent.putExtra("photo", url);
        intent.putExtra("native", showOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoData is null when initData returned false, so nothing is loaded in that case.
        if (null != photoData) {
            photoData.refresh();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_servicer_photo_big_picture;
    }

    @Override
    protected boolean initData() {
        index = getIntent().getIntExtra("index", 0);
        owner = (MemberInfo) getIntent().getSerializableExtra("owner");
        count = getIntent().getIntExtra("count", 0);

        boolean showNative = getIntent().getBooleanExtra("native", false);
        if (showNative) {
            // The shown total is one more than the value passed, e.g. count 10 with native set
            // gives 11.
            count++;
        }

        // Returns before photoData is created, which is why later methods check it for null.
        if (0 == count || null == owner) {
            return false;
        }

        landscape = getIntent().getBooleanExtra("landscape", false);
        shareDialog = new ShareDialog(this, ShareDialog.ShareContentType.kImage);

        photoData = new PhotoListData(owner, showNative);
        // Example: index 25 gives a first query limit of 26, covering positions 0 through 25;
        // indices up to 20 keep the default limit.
        if (index > 20) {
            // make the first query reach the selected photo
            photoData.setQueryLimit(index + 1);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume while the landscape flag is set.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void getViews() {
        vgPhotoContainer = (ViewGroup) findViewById(R.id.vgPhotoContainer);
        tvCount = (TextView) findViewById(R.id.tvCount);
        vgPhoto2 = (ImageView) findViewById(R.id.imvCurrentPhoto);
    }

    @Override
    protected void initViews() {
        // index + 1 is added as numbers before the string is joined, so index 0 with count 11
        // shows "1/11".
        tvCount.setText(index + 1 + "/" + count);
        if (null != vgPhoto2) {
            AppContext.imageLoader().loadImage(getIntent().getStringExtra("photo"), vgPhoto2);
        }
    }

    @Override
    protected void registerListeners() {
        if (null != photoData) {
            photoData.registerOnDataLoadListener(this);
        }
    }

    @Override
    public void onLoadFinished(boolean succeed, boolean needRefresh, String errorMsg) {
        // A full refresh rebuilds the pager from scratch so it starts again at index; the
        // container ends up holding only this pager.
        if (needRefresh) {
            vgPhotoContainer.removeAllViews();

            ViewPager viewPager = new ViewPager(this);
            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            vgPhotoContainer.addView(viewPager);
            // Cleared before the adapter and setCurrentItem are applied, so the scroll callbacks
            // they trigger already update index and the counter.
            animationReady = false;
            viewPager.setAdapter(new PhotoPagerAdapter());
            viewPager.setOnPageChangeListener(this);
            viewPager.setEnabled(false);
            viewPager.setCurrentItem(index);
        } else {
            // Otherwise the existing pager keeps its page and is only told that the data changed.
            ViewPager viewPager = (ViewPager) vgPhotoContainer.getChildAt(0);
            if ((null != viewPager) && (null != viewPager.getAdapter())) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != photoData) {
            // Undoes the registration made in registerListeners.
            photoData.unregisterOnDataLoadListener(this);
        }
    }

    @Override
    public void onSharePicture(final String photoUrl) {
        // Shares only after the bitmap has loaded; a failed load shows nothing.
        AppContext.imageLoader().loadImage(photoUrl, new ImageLoader.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(boolean success, Bitmap bitmap, String uri) {
                    if (success) {
                        ShareUtils.setImageShareContent(shareDialog, new ShareContent(photoUrl, bitmap), bitmap, photoUrl);
                        shareDialog.show(getString(R.string.share), true);
                    }
                }
            });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (animationReady) {
            return;
        }

        // Keeps index and the counter in step with the page being scrolled to.
        index = position;
        tvCount.setText(index + 1 + "/" + count);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counts loaded items, not the count total, so the pager grows as more data loads.
            return (null == photoData) ? 0 : photoData.itemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the very views returned by instantiateItem, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Photo photo = (Photo) photoData.itemAt(position);

            // The activity is passed in as the view's PictureViewListener.
            ZoomPictureView zoomIndex = new ZoomPictureView(ServicerPhotoBigPictureActivity.this, true, ServicerPhotoBigPictureActivity.this);
            zoomIndex.setPicture(photo.getPicture(ServicerPhotoBigPictureActivity.this));
            container.addView(zoomIndex);
            zoomIndex.loadPicture();

            //预加载
            if (position == photoData.itemCount() - 3 && photoData.itemCount() < count && photoData.hasMore()) {
                photoData.queryMore();
            }

            return zoomIndex;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
