/*
 * Banner strip: an auto-playing, looping pager of image cards with a shadow behind each card, plus
 * a row of dots that marks the current page. The constructor inflates the layout, and
 * onFinishInflate wires the pager and dot container that the public methods use. setOption turns a
 * BannerOption into the pager's size, padding and page margin, and fixes the card size every page
 * uses. The adapter must not build pages before setOption, since it reads option and the card
 * size. setBanners refreshes the adapter and rebuilds the dots. Tapping a card notifies the
 * listener, then opens a route, a web page, an action or a picture gallery, in that order of
 * preference.
 */
package com.obvalia.talk.baseui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.InfiniteLoopViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.model.Action;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;

import cn.cydevex.ResourcesUtils;
import cn.wj.android.shadow.ShadowDrawable;

import app.core.talk.base.R;

import java.util.ArrayList;

public class ShadowedBannerView extends FrameLayout {

    private BannerAdapter bannerAdapter;
    private ArrayList<Banner> banners;
    private LinearLayout pointContainer;
    private InfiniteLoopViewPager viewPager;
    private ArrayList<ImageView> pointViews = new ArrayList<>();
    private BannerOption option;

    //是否可以显示大图
    private boolean canShowBigPicture;
    private OnPageSelectedListener pageSelectedListener;
    /**
     * Card image size set by setOption. Both are 0 until it runs.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;

    public ShadowedBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Inflates the banner layout into this view. Subclasses may override it.
     */
    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_banner, this);
    }

    /**
     * Runs from onFinishInflate. viewPager and pointContainer are null before it. Pages advance
     * every 6 seconds.
     */
    protected void initViewPager() {
        canShowBigPicture = false;
        viewPager = findViewById(R.id.autoScrollPoster);
        pointContainer = findViewById(R.id.pointContainer);
        viewPager.setAutoPlay(true);
        viewPager.setIntervalMillSeconds(6000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("onPageSelected:" + position);
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
                if (pointViews == null) {
                    return;
                }
                for (int i = 0; i < pointViews.size(); i++) {
                    // The position is wrapped to a dot index. Example: 3 dots and position 7 light
                    // dot 1.
                    if (i == position % pointViews.size()) {
                        pointViews.get(i).setImageResource(R.mipmap.white_point_banner);
                    } else {
                        pointViews.get(i).setImageResource(R.mipmap.black_point_banner);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViewPager();
    }

    public void setAutoPlay(boolean autoPlay) {
        viewPager.setAutoPlay(autoPlay);
    }

    public void startAutoScroll() {
        viewPager.setAutoPlay(true);
    }

    public void stopAutoScroll() {
        viewPager.setAutoPlay(false);
    }

    public void hidePoints() {
        pointContainer.setVisibility(View.GONE);
    }

    private OnBannerItemClickListener bannerItemClickListener;

    public void setBannerViewItemClick(OnBannerItemClickListener listener) {
        bannerItemClickListener = listener;
    }

    public void setBannerViewShow(OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    public void setBanners(ArrayList<Banner> banners) {

        // Old dots are removed first. The given list is copied into the view's own list, which is
        // then shared with the adapter.
        pointContainer.removeAllViews();
        if (this.banners == null) {
            this.banners = new ArrayList<>();
        } else {
            this.banners.clear();
        }
        this.banners.addAll(banners);
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(getContext(), this.banners);
            viewPager.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.updateBanners(this.banners);
        }
        pointViews.clear();
        // Dots appear only for two or more banners. Dot 0 starts white to match the first page,
        // and each dot gets a 5 dp left margin.
        if (banners.size() > 1) {
            for (int i = 0; i < banners.size(); i++) {
                ImageView point = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(AndroidVersion.dpToPx(5, getContext()), 0, 0, 0);
                point.setLayoutParams(layoutParam);
                if (i == 0) {
                    point.setImageResource(R.mipmap.white_point_banner);
                } else {
                    point.setImageResource(R.mipmap.black_point_banner);
                }
                pointContainer.addView(point);
                pointViews.add(point);

            }
        }
    }

    public void setCanShowBigPicture(boolean canShow) {
        this.canShowBigPicture = canShow;
    }

    public void setOption(@NonNull BannerOption option) {
        this.option = option;
        // Example: screen width 1080 and item margin 40 give bannerWidth 1000. Ratio 2:1 gives
        // bannerHeight 500, and border 10 gives pager height 520. A page margin of 20 becomes 0,
        // and each side padding becomes 30.
        int width = option.getScreenWidth() > 0 ? option.getScreenWidth() : AndroidVersion.getScreenWidth(getContext());
        bannerWidth = width - this.option.getLeftPadding() - this.option.getRightPadding();
        // Integer division. ratioWidth must not be 0.
        int height = (bannerHeight = bannerWidth * this.option.getRatioHeight() / this.option.getRatioWidth()) + this.option.getBorderWidth() * 2;
        setViewPagerSize(width, height);
        setPageMargin(this.option.getPageMargin() - this.option.getBorderWidth() * 2);
        setViewPagerPadding(this.option.getLeftPadding() - option.getBorderWidth(),
                this.option.getRightPadding() - option.getBorderWidth());
    }

    /** Applies the option set last again (after its values were changed). */
    public void applyOption() {
        if (option != null) {
            setOption(option);
        }
    }

    private void setViewPagerSize(int width, int height) {
        viewPager.setLayoutParams(new LayoutParams(width, height));
    }

    private void setViewPagerPadding(int left, int right) {
        viewPager.setPadding(left, 0, right, 0);
    }

    private void setPageMargin(int pageMargin) {
        viewPager.setPageMargin(pageMargin);
    }

    public interface OnPageSelectedListener {
        public void onPageSelected(int index);
    }

    /**
     * Builder-style settings: each setter returns this so calls can chain. Only the ratio is
     * required, and setOption reads the values when it is applied.
     */
    public static class BannerOption {
        private int cornerRadius = 0;
        private int borderWidth = 0;
        private int pageMargin = 0;
        private int leftPadding = 0;
        private int rightPadding = 0;
        private int ratioWidth;
        private int ratioHeight;
        private int screenWidth;
        private int shadowOffset = 0;

        public BannerOption(int ratioWidth, int ratioHeight) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }

        /** The card's margin from the banner's left and right edges. */
        public BannerOption itemMargin(int itemMargin) {
            this.leftPadding = itemMargin;
            this.rightPadding = itemMargin;
            return this;
        }

        /**
         * Same as setPageMargin2.
         */
        public BannerOption pageMargin(int pageMargin) {
            return setPageMargin2(pageMargin);
        }

        public BannerOption cornerRadius(int cornerRadius) {
            return setCornerRadius(cornerRadius);
        }

        /** The width of the shadow round each card. */
        public BannerOption shadowRadius(int shadowRadius) {
            // The same value is used as the shadow radius and as the border that setOption takes
            // out of padding and margin.
            return setBorderWidth(shadowRadius);
        }

        /** How far the shadow falls below the card. */
        public BannerOption shadowOffset(int shadowOffset) {
            this.shadowOffset = shadowOffset;
            return this;
        }

        int getShadowOffset() {
            return this.shadowOffset;
        }

        public BannerOption setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public BannerOption setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public BannerOption setLeftPadding(int leftPadding) {
            this.leftPadding = leftPadding;
            return this;
        }

        public BannerOption setPageMargin2(int pageMargin) {
            this.pageMargin = pageMargin;
            return this;
        }

        /** The width the banner spans in place of the screen's; 0 keeps the screen's. */
        public BannerOption setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        int getScreenWidth() {
            return this.screenWidth;
        }

        public BannerOption setRightPadding(int rightPadding) {
            this.rightPadding = rightPadding;
            return this;
        }

        int getCornerRadius() {
            return this.cornerRadius;
        }

        int getBorderWidth() {
            return this.borderWidth;
        }

        int getLeftPadding() {
            return this.leftPadding;
        }

        int getPageMargin() {
            return this.pageMargin;
        }

        int getRatioHeight() {
            return this.ratioHeight;
        }

        int getRatioWidth() {
            return this.ratioWidth;
        }

        int getRightPadding() {
            return this.rightPadding;
        }
    }

    public ShadowedBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(Banner banner);
    }

    /**
     * Holds the list it is given, which setBanners passes as the view's own list.
     */
    private class BannerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<Banner> banners;

        BannerAdapter(Context context, ArrayList<Banner> banners) {
            this.context = context;
            this.banners = banners;
        }

        void updateBanners(ArrayList<Banner> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Positions index banners directly.
            final Banner banner = banners.get(position);
            // Inflated without a parent, then added to the container by hand before it is
            // returned.
            View convertView = LayoutInflater.from(context).inflate(R.layout.view_item_banner_view, null);
            RelativeLayout relativeLayout = convertView.findViewById(R.id.rl_banner_container);
            CornerImageView imageView = convertView.findViewById(R.id.img_banner);
            ImageView imgVideoPlay = convertView.findViewById(R.id.img_video_play);
            // Each card image takes the bannerWidth x bannerHeight from setOption, centred in its
            // container.
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imgParams);
            if (banner.isVideo()) {
                imgVideoPlay.setVisibility(View.VISIBLE);
            } else {
                imgVideoPlay.setVisibility(View.GONE);
            }
            ImageLoadUtil.INSTANCE.getInstance().displayImage(banner.getImg(), imageView);
            // A radius of 0 leaves the corners square.
            if (option.getCornerRadius() != 0) {
                imageView.setRadius(option.getCornerRadius(),
                        option.getCornerRadius(),
                        option.getCornerRadius(),
                        option.getCornerRadius());
            }

            // The shadow is applied to the card's container: white fill, black_10 shadow,
            // borderWidth as radius and shadowOffset as vertical drop.
            ShadowDrawable.Builder builder = new ShadowDrawable.Builder(relativeLayout);
            builder.setColor(ResourcesUtils.getColor(getContext(), R.color.white));
            builder.setCornerRadius(option.getCornerRadius());
            builder.setShadowColor(ResourcesUtils.getColor(getContext(), R.color.black_10));
            builder.setShadowRadius(option.getBorderWidth());
            builder.setOffsetY(option.getShadowOffset());
            builder.apply();

            imageView.setOnClickListener(v -> {
                // The listener is told first. After that, at most one branch runs: a route, mode
                // 1, mode 2, mode 3, then the gallery.
                if (bannerItemClickListener != null) {
                    bannerItemClickListener.onBannerItemClick(banner);
                }

                if (!TextUtils.isEmpty(banner.getRoute())) {
                    // The view's context is cast to Activity here.
                    RouterConstants.INSTANCE.openUrl((Activity) getContext(), banner.getRoute(), new Param());
                } else if (banner.getMode() == 1) {
                    ARouter.getInstance().build(RouterConstants.TALK_WEB_WEBVIEW)
                            .withString("url", banner.getUrl())
                            .withString("title", banner.getText())
                            .navigation();
                } else if (banner.getMode() == 2) {
                    ARouter.getInstance().build(RouterConstants.TALK_WEB_WEBVIEW)
                            .withString("url", String.format(RendaVelAppUrlSuffix.kBonusUrl.value(),
                                    AccountImpl.getImpl().getUid(), AppInstanceHelper.getInstance().appType()))
                            .navigation();
                } else if (banner.getMode() == 3) {
                    Action.Companion.doAction(getContext(), banner.getAction());
                } else if (canShowBigPicture) {
                    // index is the clicked banner's place among image banners only. Example: for
                    // [image, video, image, image] and position 2, it ends at 1, and the gallery
                    // holds 3 pictures.
                    int index = -1;
                    ArrayList<Picture> infoList = new ArrayList<>();
                    for (int i = 0; i < banners.size(); i++) {
                        if (!banners.get(i).isVideo()) {
                            if (i <= position) {
                                index++;
                            }
                            infoList.add(new Picture(banners.get(i).getImg(), false));
                        }
                    }
                    // Gets the picture service from ARouter by its path.
                    PictureService service = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                    // This local ShowBigPictureOption hides the view's BannerOption field inside
                    // the block.
                    ShowBigPictureOption option = new ShowBigPictureOption();
                    option.setCurrentIndex(index);
                    service.openPicture(context, infoList, null, option, 0);
                }
            });
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the banners change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null or empty list gives no pages.
            if (banners == null || banners.isEmpty()) {
                return 0;
            }
            return banners.size();
        }
    }
}
