/*
 * Builds each page of the banner pager as a full-size picture view, loads the banner's image into
 * it with the current corner radius, and decides what a tap on it does. On a tap, the external
 * listener is told first. Then a non-empty route string is sent to UrlRouter; without one, the
 * banner's numeric type picks a web page, a bonus page or BannerNavigator. The corner radius is
 * read when a page is created, but the listener is read when a page is tapped.
 */
package cn.obvalia.talk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.app.router.UrlRouter;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.UserInfo;
import cn.obvalia.talk.common.banner.Banner;
import cn.obvalia.talk.common.banner.BannerNavigator;
import cn.obvalia.talk.common.server.ServerUrl;
import cn.obvalia.talk.ui.web.WebViewActivity;

import com.autoscroll.pager.widget.AutoScrollPager;

/**
 * 广告流控件，自动滚动
 */
public class AutoScrollBannerPager extends AutoScrollPager<Banner> {
    /**
     * Used only when a page is instantiated, so changing it leaves pages that already exist with
     * their old radius.
     */
    private int cornerRadiusPixels = 0;
    /**
     * Read inside the click handler rather than captured when the page is built, so a listener set
     * later still receives taps on existing pages; may be null.
     */
    private BannerView.OnBannerClickListener itemClickListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AutoScrollBannerPager(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public AutoScrollBannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view is created on every call; no view is reused from earlier pages.
        PictureView view = new PictureView(getContext());
        // Final so the click handler below keeps the banner that belongs to this position.
        final Banner banner = getItem(position);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        AppContext.getImageLoader().loadImage(banner.getPicture().getUrl(), view,
                cornerRadiusPixels);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBannerClick(banner);
                }
                // A route takes precedence over the type: when a route is present, the type is
                // ignored.
                if (!TextUtils.isEmpty(banner.getRoute())) {
                    // Requires the pager's context to be an Activity, otherwise this cast throws.
                    UrlRouter.getInstance().route((Activity) getContext(), banner.getRoute());
                } else {
                    // Type 1 opens the banner's own url and title; any type other than 1, 2 or 3
                    // does nothing beyond notifying the listener.
                    if (banner.getType() == 1) {
                        WebViewActivity.open(getContext(), banner.getUrl(), banner.getTitle(), banner);
                    } else if (banner.getType() == 2) {
                        // The format fills the server url's placeholders with the account's user
                        // id first and the user type second.
                        String url = String.format(ServerUrl.kBonusUrl.url(),
                                AppContext.getAccount().getUserId(), UserInfo.getUserType());
                        WebViewActivity.open(getContext(), url);
                    } else if (banner.getType() == 3) {
                        BannerNavigator.navigate(getContext(), banner.getNavigationParam());
                    }
                }
            }
        });


        // The view is inserted at index 0 of the container and returned as the page's key object.
        container.addView(view, 0);
        return view;
    }

    /**
     * 通过该回调，可以在广告流每一个条目点击时执行相关动作
     *
     * @param listener Listener
     */
    public void setBannerViewItemClick(BannerView.OnBannerClickListener
                                               listener) {
        itemClickListener = listener;
    }

    /**
     * 设置banner拐角半径
     *
     * @param cornerRadiusPixels 拐角半径
     */
    public void setCornerRadiusPixels(int cornerRadiusPixels) {
        // Affects only pages instantiated after this call.
        this.cornerRadiusPixels = cornerRadiusPixels;
    }
}
