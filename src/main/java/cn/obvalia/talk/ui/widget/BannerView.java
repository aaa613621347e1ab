/*
 * Inflates a layout holding an AutoScrollBannerPager and a row of dot indicators, and keeps the
 * dots in step with the selected page. setBanners copies the caller's list into a list this view
 * owns, hands that list to the pager and builds one dot per banner. It starts auto-scroll only
 * when there are at least two banners. The click listener is stored here and forwarded to the
 * pager. Auto-scroll is stopped when the view leaves the window.
 */
package cn.obvalia.talk.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cydevex.util.DisplayUtil;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.banner.Banner;

import java.util.ArrayList;

/**
 * 广告栏控件，自动滚动
 */
public class BannerView extends FrameLayout {

    private LinearLayout pointContainer;
    /**
     * Holds one dot per banner and is cleared and rebuilt by setBanners; it stays empty with fewer
     * than two banners, and then page changes alter no dot.
     */
    private ArrayList<ImageView> pointViews = new ArrayList<>();

    private AutoScrollBannerPager bannerPager;
    private OnBannerClickListener itemClickListener;

    /**
     * Created on the first setBanners and reused afterwards, so later changes to the caller's list
     * do not reach the pager.
     */
    private ArrayList<Banner> banners;

    /**
     * 点击banner的回调
     */
    public interface OnBannerClickListener {
        /**
         * 点击banner
         *
         * @param banner banner
         */
        void onBannerClick(Banner banner);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Inflation must come before initViews, because initViews looks up children of the inflated
     * layout.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
        initViews();
    }

    /**
     * Subclasses that override inflateLayout must still provide views with these two ids and these
     * two types for the lookups and casts to succeed.
     */
    protected void initViews() {
        bannerPager = (AutoScrollBannerPager) findViewById(R.id.autoScrollPoster);
        pointContainer = (LinearLayout) findViewById(R.id.pointContainer);

        // Called from the constructor, so this passes null; a listener set later through
        // setBannerViewItemClick replaces it.
        bannerPager.setBannerViewItemClick(itemClickListener);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("onPageSelected:" + position);
                if (pointViews != null) {
                    for (int i = 0; i < pointViews.size(); i++) {
                        // The modulo maps the page position onto a dot index: for example, with 3
                        // dots, position 7 gives 7 % 3 = 1, so the second dot turns white.
                        if (i == position % pointViews.size()) {
                            pointViews.get(i).setImageResource(R.mipmap.white_point_banner);
                        } else {
                            pointViews.get(i).setImageResource(R.mipmap.black_point_banner);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 高度按屏幕宽度的 310/750 计算
        bannerPager.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenWidth(getContext()) * 310 / 750));
    }

    /**
     * 设置banner的尺寸
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setBannerSize(int width, int height) {
        // Replaces the height set in initViews, which was screen width × 310 / 750 in integer
        // pixels; for example, a width of 1080 gives 446.
        bannerPager.setLayoutParams(new LayoutParams(
                width, height));
    }

    protected void inflateLayout(Context context, AttributeSet attrs) {
        // The layout is inflated directly into this FrameLayout as its root.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bannerPager != null) {
            // The only startAutoScroll call is in setBanners, so re-attaching the view does not
            // resume scrolling until setBanners runs again.
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * 设置banner拐角半径
     *
     * @param cornerRadiusPixels 拐角半径
     */
    public void setBannerCornerRadiusPixels(int cornerRadiusPixels) {
        // Only pages the pager builds after this call use the new radius.
        bannerPager.setCornerRadiusPixels(cornerRadiusPixels);
    }

    /**
     * 通过该回调，可以在广告栏每一个条目点击时执行相关动作
     *
     * @param listener Listener
     */
    public void setBannerViewItemClick(BannerView.OnBannerClickListener
                                               listener) {
        itemClickListener = listener;
        // The pager reads the listener when a page is tapped, so pages that already exist use the
        // new one at once.
        if (bannerPager != null) {
            bannerPager.setBannerViewItemClick(itemClickListener);
        }
    }

    /**
     * 设置广告栏内容
     *
     * @param banners banners
     */
    public void setBanners(ArrayList<Banner> banners) {
        // Removes the old dots before new ones are added, so dots do not pile up across calls.
        pointContainer.removeAllViews();
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        } else {
            this.banners.clear();
        }
        // A null argument is treated as an empty list.
        if (banners != null) {
            this.banners.addAll(banners);
        }
        // The pager always receives the same owned list instance.
        bannerPager.setItems(this.banners);

        pointViews.clear();
        // With zero or one banner, no dots are shown and startAutoScroll is not called here.
        if (banners != null && banners.size() > 1) {
            for (int i = 0; i < banners.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each dot gets a 5dp left margin, converted to pixels for this screen.
                lp.setMargins(DisplayUtil.dpToPx(5, getContext()), 0, 0, 0);


                imageView.setLayoutParams(lp);
                // The first dot starts white, the same image onPageSelected gives the selected
                // page.
                if (i == 0) {
                    imageView.setImageResource(R.mipmap.white_point_banner);
                } else {
                    imageView.setImageResource(R.mipmap.black_point_banner);
                }
                pointContainer.addView(imageView);
                pointViews.add(imageView);
            }
            // Runs on every setBanners call that has two or more banners.
            bannerPager.startAutoScroll(6000);
        }
    }
}
