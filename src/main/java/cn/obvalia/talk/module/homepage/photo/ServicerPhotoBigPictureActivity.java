/*
 * Full-screen pager over a member's photos from PhotoListModel, opened at a start index with a
 * total count. initData reads the extras and builds the model. initViews attaches a PagerAdapter
 * that creates a PictureView2 per page and asks for more items as the user nears the end of what
 * is loaded. onCreate then starts the first refresh. Each list update redraws the pager and, until
 * a page is selected, jumps to the start index. A counter shows current/total, and sharing loads
 * the image bitmap before opening a share dialog.
 */
package cn.obvalia.talk.module.homepage.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obvalia.picture.PictureView2;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.photo.model.PhotoListModel;
import cn.obvalia.talk.utils.share.ShareUtils;

import core.media.image.data.ImageInfo;
import core.talk.app.IdRes;
import core.talk.app.LayoutRes;
import core.talk.app.StringRes;
import core.util.data.list.BaseList.CourseSelectCallback;

import platform.service.model.MemberInfo;
import platform.service.model.Order;
import platform.service.kit.common.share.ShareDialog;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 浏览老师所有照片
 */
public class ServicerPhotoBigPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PictureView2.OnShareListener, CourseSelectCallback {
    private PhotoListModel photoList;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private int startIndex;
    private TextView pageCounter;
    private ShareDialog shareHelper;
    private int totalCount;
    /**
     * Stays true until the first page selection; while it is true, list updates move the pager to
     * startIndex.
     */
    private boolean firstLoad;

    public ServicerPhotoBigPictureActivity() {
        startIndex = 0;
        totalCount = 0;
        firstLoad = true;
    }

    /**
     * 启动老师相册Activity
     * @param context     context
     * @param index       从第几张图片开始浏览
     * @param servicerUid 老师信息
     * @param count       图片总数
     */
    public static void start(Context context, MemberInfo servicerUid,
                             int index, int count, boolean isNative) {
        Intent intent = new Intent(context, ServicerPhotoBigPictureActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("count", count);
        intent.putExtra("owner", servicerUid);
        intent.putExtra("native", isNative);
        context.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Uses the pager's current item rather than the scrolled position, so the third page shows
        // 3/totalCount. The text is reset on every scroll callback.
        pageCounter
                .setText(String
                        .format(Locale.getDefault(),
                                "%d/%d", pager.getCurrentItem() + 1, totalCount));
    }

    @Override
    public void onPageSelected(int position) {
        // Clearing the flag stops later list updates from pulling the pager back to startIndex.
        if (firstLoad)  {
            firstLoad = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_servicer_photo_big_picture;
    }

    @Override
    protected void getViews() {
        pager = (ViewPager) findViewById(IdRes.viewPager);
        pageCounter = (TextView) findViewById(IdRes.tvCount);
    }

    @Override
    protected boolean initData() {
        startIndex = getIntent().getIntExtra("index", 0);
        MemberInfo owner = (MemberInfo) getIntent().getSerializableExtra("owner");
        totalCount = getIntent().getIntExtra("count", 0);
        boolean isNative = getIntent().getBooleanExtra("native", false);
        // The native flag adds one page to the count; for example, count 10 becomes 11.
        if (isNative) {
            totalCount++;
        }
        // A zero count or a missing owner makes initData return false before photoList is created,
        // which leaves onCreate's refresh skipped.
        if (totalCount == 0) {
            return false;
        }
        if (owner == null) {
            return false;
        }

        shareHelper = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);
        photoList = new PhotoListModel(owner, isNative);
        // A start index beyond 20 raises the limit to startIndex + 1, so the first query can reach
        // the starting page; index 25 gives limit 26.
        if (startIndex > 20) {
            photoList.setLimit(startIndex + 1);
        }
        return true;
    }

    @Override
    protected void initViews() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the loaded items, not totalCount.
                return photoList == null ? 0 : photoList.itemCount();
            }

            @NotNull
            @Override
            public Object instantiateItem(@NotNull ViewGroup container, int position) {
                Order photo = (Order) photoList.itemAt(position);

                PictureView2 item = new PictureView2(ServicerPhotoBigPictureActivity.this, true,
                        ServicerPhotoBigPictureActivity.this);
                item.setPicture(photo.toPicture(ServicerPhotoBigPictureActivity.this));
                container.addView(item);
                item.load();

                // Prefetch: the next page is queried when the third-from-last loaded page is built
                // and fewer than totalCount items are loaded. With 20 loaded out of 30, building
                // page 17 triggers it, provided the model reports more.
                if (position == photoList.itemCount() - 3 && photoList.itemCount() <
                        totalCount) {
                    if (photoList.hasMore()) {
                        photoList.queryMore();
                    }
                }
                return item;
            }

            @Override
            public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
                // Each page view is its own key, so destroyItem can remove it directly.
                return view == object;
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes after the base setup; photoList is null when initData failed.
        if (null != photoList) {
            photoList.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that late list updates no longer reach this destroyed activity.
        if (photoList != null) {
            photoList.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    protected void registerListeners() {
        // Assumes initData succeeded, since photoList is dereferenced here.
        photoList.registerOnListUpdateListener(this);
    }

    @Override
    public void onListUpdate() {
        // PagerAdapter's default getItemPosition keeps existing pages, so this mainly adds the
        // newly loaded pages.
        pagerAdapter.notifyDataSetChanged();
        if (firstLoad) {
            pager.setCurrentItem(startIndex);
        }
    }

    @Override
    public void onShare(String picUrl) {
        // The bitmap loads asynchronously, and the dialog opens only when loading succeeds; a
        // failure shows nothing.
        AppInstances.getImageLoader().loadBitmap(picUrl, (result, image, errMsg) -> {
            if (result) {
                ShareUtils.setShareImage(shareHelper, new ImageInfo(picUrl, image), image, picUrl);
                shareHelper.show(getString(StringRes.share), true);
            }
        });
    }
}
