/*
 * Shows one member's photos full screen in a swipeable pager, starting at a given position and
 * showing the position as current/total. launch packs the start index, total count, owner and a
 * servicer flag into the intent, and initData reads them back and builds a PhotoList. Updates from
 * that list drive the adapter through onListUpdate. Pages are built on demand from the list, and
 * building the page three from the end asks the list for its next page. Each page's share button
 * loads the picture's bitmap and hands it to the share view.
 */
package com.rendavel.profile.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.picture.ViewZoomAndCover;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.profile.R;
import com.rendavel.profile.photo.modle.PhotoList;
import com.rendavel.profile.utils.InitShareView;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.image.Photo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.Locale;

/**
 * 照片大图浏览
 */
@Route(
        path = "/profile/activity/servicer/photo/big/picture",
        group = "profile"
)
public class ServicerPhotoBigPictureActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements ViewPager.OnPageChangeListener, ViewZoomAndCover.OnShareButtonClick,
        BaseList.OnListUpdateListener {

    /**
     * Page to show first, jumped to on list updates until a page has been selected.
     */
    private int initialIndex = 0;

    private TextView pageIndicator;
    private ViewPager viewPager;

    /**
     * Expected number of pages taken from the intent, plus one for the owner entry when the
     * servicer flag is set; it is both the indicator's total and the point where paging stops.
     */
    private int totalCount = 0;
    private PhotoList photoList;
    private PagerAdapter pagerAdapter;
    /**
     * Stays true until onPageSelected runs, so each list update before then jumps to initialIndex
     * again as more items arrive.
     */
    private boolean needsInitialScroll = true;


    /**
     * Callback for the bitmap load started in onShareButtonClick; a failed load shares nothing,
     * and a successful one shares the bitmap together with its URL.
     */
    private void shareLoadedPicture(String url, boolean success, Bitmap bitmap, String path) {
        if (success) {
            InitShareView.shareImage(getActivity(), new PictureMessageContent(url, bitmap), url);
        }
    }

    /**
     * The extra keys written here must match the ones initData reads; totalCount is the photo
     * count without the owner entry, which initData adds when isServicer is true.
     */
    public static void launch(Context context, MemberInfo owner, int startidx,
                              int totalCount, boolean isServicer) {
        Intent intent = new Intent(context, ServicerPhotoBigPictureActivity.class);
        intent.putExtra("index", startidx);
        intent.putExtra("count", totalCount);
        intent.putExtra("owner", owner);
        intent.putExtra("native", isServicer);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.f;
    }

    @Override
    public boolean supportDataBinding() {
        return false;
    }

    @Override
    protected void getViews() {
        this.viewPager = findViewById(R.id.L2);
        this.pageIndicator = findViewById(R.id.m1);
    }

    @Override
    protected boolean initData() {
        initialIndex = getIntent().getIntExtra("index", 0);
        MemberInfo member = (MemberInfo) getIntent().getSerializableExtra("owner");
        totalCount = getIntent().getIntExtra("count", 0);
        boolean isServicer = getIntent().getBooleanExtra("native", false);
        // With the servicer flag the list puts an owner entry ahead of the photos, so the total
        // grows by one: a count of 5 becomes 6.
        if (isServicer) {
            ++totalCount;
        }

        // With no owner or a zero total there is nothing to page through, so setup stops here and
        // photoList stays null.
        if (totalCount == 0 || member == null) {
            return false;
        }
        photoList = new PhotoList(member, isServicer);
        // A far start position would not exist after the first load, so that load asks for
        // initialIndex + 3 items, making the start page the one that loads more. Starting at 30
        // requests 33.
        if (initialIndex > 20) {
            photoList.setLimit(initialIndex + 3);
        }
        return true;
    }

    @Override
    protected void initViews() {
        // Each page is a freshly created ViewZoomAndCover that also serves as the page's key
        // object, which is why isViewFromObject compares by identity and destroyItem only removes
        // it.
        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // Zero until initData has built the list.
                return photoList == null ? 0 : photoList.itemCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Photo photo = photoList.itemAt(position);

                ViewZoomAndCover viewZoomAndCover = new ViewZoomAndCover(ServicerPhotoBigPictureActivity.this,
                        true,ServicerPhotoBigPictureActivity.this);
                viewZoomAndCover.setPicture(photo.getPicture());

                container.addView(viewZoomAndCover);
                viewZoomAndCover.showLoading();

                // Load the next page shortly before reaching the end of the loaded photos
                if (position == photoList.itemCount() - 3
                        && photoList.itemCount() < totalCount
                        && photoList.hasMore()) {
                    photoList.queryMore();
                }
                return viewZoomAndCover;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoList is null unless initData built it, so the first query is sent only for a
        // present owner and a nonzero total; its results arrive through onListUpdate.
        if (photoList != null) {
            photoList.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in registerListeners, so the list stops calling back into
        // this finished activity.
        if (null != photoList) {
            photoList.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    public void onListUpdate() {
        // Recounts the pages before jumping, because initialIndex may exist only after this
        // update; jumping without animation puts the user straight on the start photo.
        pagerAdapter.notifyDataSetChanged();
        if (needsInitialScroll) {
            viewPager.setCurrentItem(initialIndex, false);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Shows a 1-based position against the expected total: current item 4 with a total of 12
        // reads 5/12.
        pageIndicator.setText(String.format(Locale.getDefault(), "%d/%d",
                viewPager.getCurrentItem() + 1, totalCount));
    }

    @Override
    public void onPageSelected(int i) {
        if (needsInitialScroll) {
            needsInitialScroll = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onShareButtonClick(String url) {
        // The picture is loaded again by URL to get a bitmap for sharing, and the result is passed
        // to shareLoadedPicture.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(url, (success, bitmap, path) -> {
            shareLoadedPicture(url, success, bitmap, path);
        });
    }

    @Override
    protected void registerListeners() {
        photoList.registerOnListUpdateListener(this);
    }
}
