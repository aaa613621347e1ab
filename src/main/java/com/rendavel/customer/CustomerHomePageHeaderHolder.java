/*
 * Builds and runs the customer home page header. The constructor inflates the binding, tags the
 * root view with this holder, sets up the static views, then starts the course-category request
 * and the optional newcomer prompt. Posters for the carousel, the centre grid and the four-slot
 * grid load only through refresh, via an advertise service taken from the router. Each poster
 * callback checks that the hosting activity is still alive before it touches views. After most
 * content changes the holder reports the pinned view's top to the update listener. A runnable that
 * re-posts itself ticks an order countdown once a second.
 */
package com.rendavel.customer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ResourcesUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.customer.databinding.ViewHeaderCustomerHomePageBinding;
import com.rendavel.customer.model.HomeCenterBanner;
import com.rendavel.customer.operation.BadgeOperation;
import com.rendavel.customer.operation.CourseTrade;
import com.rendavel.customer.view.TrialViewUtil;
import com.rendavel.customer.viewmodel.TrialData;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.course.category.adapter.HorizontalLessonCategoryAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.Poster;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.TimeUtil;

import java.util.ArrayList;

import kotlin.Unit;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHomePageHeaderHolder {
    /**
     * Used as an Activity in several places: poster clicks and the destroyed check cast it without
     * an instanceof test.
     */
    private final Context context;
    private final View rootView;
    private final ViewHeaderCustomerHomePageBinding binding;
    /**
     * Both listeners may be null; each is checked before it is called.
     */
    private OnForeignerChecked foreignerCheckedListener;
    private OnHeaderViewUpdate headerViewUpdateListener;



    //倒计时
    private long endTime = 0;
    /**
     * Tick period in milliseconds, while endTime is in seconds and is multiplied by 1000 wherever
     * it meets the clock.
     */
    private final long refreshInterval = 1000;
    /**
     * Removes any pending copy of itself first, so only one tick is ever queued. It then redraws
     * the remaining time and re-posts itself while endTime*1000 is still ahead of now. Once the
     * end passes it stops and leaves the last text in place.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            binding.vgCountdown.removeCallbacks(countdownRunnable);
            if (context == null) {
                return;
            }
            final long now = System.currentTimeMillis();
            if (endTime * 1000 > now) {
                final String left = formatRemaining(now, endTime);
                String countdown = context.getString(R.string.countdown_tip, left);

                // Finds where the remaining-time text sits inside the tip, so that part can be
                // drawn at 16dp.
                int begin = countdown.indexOf(left);
                int end = left.length();

                CharSequence spannable = SpanUtils.setSizeSpan(begin, end, countdown, AndroidPlatformUtil.dpToPx(16, context));
               binding.tvCountdown.setText(spannable);
                binding.vgCountdown.postDelayed(countdownRunnable, refreshInterval);
            }
        }
    };

    /**
     * initViews runs before loadCourseGroups, so rvCategory already has its layout manager when
     * the category results arrive. The tag lets code that holds only the root view get back to
     * this holder.
     */
    CustomerHomePageHeaderHolder(final Context context) {
        this.context = context;
         binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_header_customer_home_page, null, false);
        rootView = binding.getRoot();
        rootView.setTag(this);
        initViews();
        loadCourseGroups();
        checkFreshManPrompt();
    }

    /**
     * Shows at most four posters in a 4-column grid, so at most one row. Null or empty input hides
     * the grid. With six posters, only the first four are shown.
     */
    private void showJingGangPosters(ArrayList<Poster> posters) {
        if (posters == null || posters.size() <= 0) {
            binding.rvJingang.setVisibility(View.GONE);
            return;
        }

        binding.rvJingang.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        binding.rvJingang.setLayoutManager(layoutManager);
        ObservableArrayList<Poster> postersAdded = new ObservableArrayList<>();
        if (posters.size() > 4) {
            postersAdded.addAll(posters.subList(0, 4));
        } else {
            postersAdded.addAll(posters);
        }
        binding.rvJingang.setAdapter(new HomeJingGangAdapter(context, postersAdded, this::onPosterClick));
    }

    /**
     * Turns each poster into an image/route banner. No banners hides the carousel, exactly one is
     * shown without scrolling, and two or more auto-scroll.
     */
    private void showBanners(ArrayList<Poster> posters) {
        ArrayList<Banner> banners = new ArrayList<>();
        for (int i = 0; i < posters.size(); i++) {
            banners.add(new Banner(posters.get(i).getImageUrl(), posters.get(i).getRoute()));
        }
        if (banners.isEmpty()) {
            binding.bannerView.setVisibility(View.GONE);
            return;
        } else {
            binding.bannerView.setVisibility(View.VISIBLE);
        }
        binding.bannerView.setBanners(banners);
        if (banners.size() <= 1) {
            binding.bannerView.stopAutoScroll();
        } else {
            binding.bannerView.startAutoScroll();
        }
    }

    private void initViews() {
        binding.vgSearch.setOnClickListener(v -> ARouter.getInstance().build("/search/combine").navigation());

        int roundPix = (int) ResourcesUtils.getDimension(context, R.dimen.banner_corner_radius);
        // Kept still until showBanners decides, based on the banner count, whether scrolling is
        // needed.
        binding.bannerView.stopAutoScroll();
        binding.bannerView.setOption(new ShadowedBannerView.BannerOption(335, 150)
                .itemMargin((int) ResourcesUtils.getDimension(context, R.dimen.banner_item_margin))
                .pageMargin((int) ResourcesUtils.getDimension(context, R.dimen.banner_page_margin))
                .cornerRadius(roundPix)
                .shadowRadius(roundPix)
                .shadowOffset((int) ResourcesUtils.getDimension(context, R.dimen.banner_shadow_offset)));


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        binding.rvCategory.setLayoutManager(layoutManager);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        binding.rvCenterBanner.setLayoutManager(gridLayoutManager);

        // In the 2-column grid, positions 0 and 1 form the first row and get no top gap. Every
        // later item, from position 2 on, gets a 20dp top gap.
        binding.rvCenterBanner.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int index = parent.getChildAdapterPosition(view);
                if (index > 1) {
                    outRect.top = AutoSizeUtils.dp2px(context, 20);
                } else {
                    outRect.top = 0;
                }
            }
        });


        binding.cbForeignerOnly.setOnCheckedChangeListener(this::onForeignCheckedChanged);
    }

    /**
     * The prompt shows only when content is non-empty and the countdown bar is not visible. The
     * click listener is set even when the prompt is hidden, and it opens the route in the web view
     * only if the route is non-empty.
     */
    private void showTopPrompt(String content, String route) {
        if (!TextUtils.isEmpty(content) && binding.vgCountdown.getVisibility() != View.VISIBLE) {
            binding.tvPrompt.setVisibility(View.VISIBLE);
            binding.tvPrompt.setText(content);
        } else {
            binding.tvPrompt.setVisibility(View.GONE);
        }

        binding.tvPrompt.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(route)) {
                UMAnalyticsHelper.onEvent("teacher_tab", "顶部提示条点击");
                ARouter.getInstance().build("/webview/web/webview").withString("url", route).navigation();
            }
        });

        notifyHeaderUpdate();
    }

    /**
     * Callback for the combined advertise request: type 301 fills the carousel, 3000 fills the
     * centre grid, and any other type is ignored. It returns null as the result for the Kotlin
     * Unit return type.
     */
    private Unit onAdvertisePosters(Integer type, ArrayList<Poster> posters) {
        if (isActivityDestroyed()) {
            return null;
        }
        switch (type) {
            case 301: {
                showBanners(posters);
                break;
            }
            case 3000: {
                showCenterBanners(posters);
                break;
            }
        }
        notifyHeaderUpdate();
        return null;
    }

    /**
     * Hides only the carousel; the centre grid keeps whatever state it had.
     */
    private Unit onAdvertiseError(String s) {
        if (isActivityDestroyed()) {
            return null;
        }
        binding.bannerView.setVisibility(View.GONE);
        notifyHeaderUpdate();
        return null;
    }

    /**
     * Grid callback, skipped once the activity is destroyed.
     */
    private Unit onJingGangPosters(ArrayList<Poster> posters) {
        if (isActivityDestroyed()) {
            return null;
        }
        showJingGangPosters(posters);
        notifyHeaderUpdate();
        return null;
    }

    private Unit onJingGangError(String s) {
        if (isActivityDestroyed()) {
            return null;
        }
        binding.rvJingang.setVisibility(View.GONE);
        notifyHeaderUpdate();
        return null;
    }

    /**
     * Opens the poster's route with an empty Param.
     */
    private void onPosterClick(View view, Poster poster) {
        RouterConstants.INSTANCE.openUrl(((Activity) context), poster.getRoute(), new Param());
    }

    /**
     * The analytics event fires only when the box is checked. The text colour follows the state,
     * and the listener gets every change.
     */
    private void onForeignCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            UMAnalyticsHelper.onEvent("teacher_tab", "仅外教按钮点击");
            binding.cbForeignerOnly.setTextColor(ResourcesUtils.getColor(context, R.color.text_checked));
        } else {
            binding.cbForeignerOnly.setTextColor(ResourcesUtils.getColor(context, R.color.text_unchecked));
        }
        if (foreignerCheckedListener != null) {
            foreignerCheckedListener.onForeignChecked(checked);
        }
    }

    /**
     * Needs more than one entry to show. Because onCourseGroupResult always appends one extra
     * entry, an empty server list gives a single entry and the row stays hidden.
     */
    private void showCategories(ArrayList<CourseCategory> categories) {
        if (categories.size() > 1) {
            binding.rvCategory.setVisibility(View.VISIBLE);
            HorizontalLessonCategoryAdapter lessonCategoryAdapter = new HorizontalLessonCategoryAdapter(context, categories);
            binding.rvCategory.setAdapter(lessonCategoryAdapter);
        } else {
            binding.rvCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Reads data.ent.items. Each item is parsed and passed through CourseCategoryManager.addItem,
     * and whatever that returns is listed. The header update at the end runs on every outcome,
     * failure included.
     */
    private void onCourseGroupResult(HttpTask task) {
        if (task.result.success) {
            JSONObject result = task.result.data;
            if (result.has("ent")) {
                JSONArray categoryArray = null;
                JSONObject ent = result.optJSONObject("ent");
                if (ent != null) {
                    categoryArray = ent.optJSONArray("items");
                }
                if (categoryArray != null) {
                    ArrayList<CourseCategory> categories = new ArrayList<>();
                    for (int i = 0; i < categoryArray.length(); i++) {
                        categories.add(CourseCategoryManager.instance().addItem(new CourseCategory().parse(categoryArray.optJSONObject(i))));
                    }
                    // Appends one trailing entry built with -100 after the server categories.
                    categories.add(new CourseCategory(-100));
                    // Drawn 500 ms later through the category view's queue, so the header update
                    // below runs before the row appears.
                    binding.rvCategory.postDelayed(() -> showCategories(categories), 500);
                }
            }
        }
        notifyHeaderUpdate();
    }

    /**
     * Fills the pay-order URL template with the current user id. It does nothing unless the
     * context is an Activity.
     */
    private void onPayOrderClick(View view) {
        if (context instanceof Activity) {
            RouterConstants.INSTANCE.openUrl((Activity) context,
                    String.format(RendaVelAppUrlSuffix.kPayOrder.value(), AccountImpl.getImpl().getUserId()), new Param());
        }
    }

    /**
     * Passes the pinned view's top, measured within its parent, so the host can place or pin it.
     */
    private void notifyHeaderUpdate() {
        if (headerViewUpdateListener != null) {
            headerViewUpdateListener.onHeaderViewUpdate(binding.vgPinned.getTop());
        }
    }

    private void loadCourseGroups() {
        CourseTrade.INSTANCE.getCourseGroupList(context, this::onCourseGroupResult);
    }

    /**
     * A null context counts as alive; only a non-null context that reports destroyed returns true.
     */
    private boolean isActivityDestroyed() {
        return context != null && RendaVelBaseActivity.Companion.isDestroy((Activity) context);
    }

    /**
     * endTime is in seconds. The day count comes from TimeUtil.daysBetween, and otherTime is the
     * seconds left within the last partial day. For example, 1 day 2 h 3 min 4 s left gives
     * d=93784000 ms and otherTime=7384 s; if daysBetween gives 1, then hours=26, min=3, sec=4.
     * Plural strings are used only above 1, so 0 and 1 use the singular ones. The hours part is
     * left out when under an hour and no day is counted.
     */
    private String formatRemaining(long now, long endTime) {
        final long l = endTime * 1000;
        int days = (int) TimeUtil.daysBetween(l, now);
        final long d = Math.abs(l - now);

        long otherTime = d % (24 * 60 * 60 * 1000) / 1000;

        String duration = "";
        if (days > 0 || otherTime >= 60 * 60) {
            final long hours = days * 24L + otherTime / 3600;
            if (hours > 1) {
                duration += context.getString(R.string.hours, hours);
            } else {
                duration += context.getString(R.string.hour, hours);
            }
        }
        otherTime = otherTime % 3600;
        final long min = otherTime / 60;
        if (min > 1) {
            duration += context.getString(R.string.minutes, min);
        } else {
            duration += context.getString(R.string.minute, min);
        }

        final int sec = (int) (otherTime % 60);
        if (sec > 1) {
            duration += context.getString(R.string.seconds, sec);
        } else {
            duration += context.getString(R.string.second, sec);
        }
        return duration;
    }

    /**
     * Runs only when the online config value is exactly the string "true"; the result goes to
     * showTopPrompt.
     */
    private void checkFreshManPrompt() {
        if (OnlineConfig.getInstance().getConfig().optString("open_fresh_man_prompt_homepage", "false").equals("true")) {
            BadgeOperation.requestFreshManPrompt(this::showTopPrompt);
        }
    }

    /**
     * One request covers types 301 and 3000, and the four-slot grid uses a separate request for
     * 302. Both pass null as their last argument.
     */
    private void loadPosters() {
        AdvertiseService advertiseService = (AdvertiseService) ARouter.getInstance()
                .build("/advertise/service/getposter").navigation();

                ArrayList<Integer> types = new ArrayList<>();
                        types.add(301);
                        types.add(3000);

         advertiseService.getAdvertisePosters(
                 types,
                this::onAdvertisePosters, this::onAdvertiseError, null
        );

        advertiseService.getJinGangPosters(302,
                this::onJingGangPosters, this::onJingGangError, null);
    }

    /**
     * Empty input hides the grid. Each poster becomes a HomeCenterBanner built with 0 and null
     * around its image and route.
     */
    private void showCenterBanners(ArrayList<Poster> posters) {
        if (posters.isEmpty()) {
            binding.rvCenterBanner.setVisibility(View.GONE);
            return;
        } else {
            binding.rvCenterBanner.setVisibility(View.VISIBLE);
        }
        ObservableArrayList<HomeCenterBanner> banners = new ObservableArrayList<>();
        for (Poster p : posters) {
            banners.add(new HomeCenterBanner(0, p.getImageUrl(), p.getRoute(), null));
        }
        HomepageCenterBannerAdapter centerBannerAdapter = new HomepageCenterBannerAdapter(context, banners);
        binding.rvCenterBanner.setAdapter(centerBannerAdapter);

    }

    /**
     * Reloads categories and posters; the newcomer prompt is not checked again here.
     */
    public void refresh() {
        loadCourseGroups();
        loadPosters();
    }

    /**
     * A real change of state fires onForeignCheckedChanged, so the foreigner listener hears it
     * too.
     */
    void setForeignerChecked(boolean checked) {
        binding.cbForeignerOnly.setChecked(checked);
    }

    void setOnForeignerCheckedListener(OnForeignerChecked l) {
        foreignerCheckedListener = l;
    }

    void setOnHeaderViewUpdateListener(OnHeaderViewUpdate listener) {
        headerViewUpdateListener = listener;
    }

    /**
     * Clears the container first. A card type other than 900 shows the card view, and type 900
     * with a non-empty route shows the route view. Type 900 with an empty route leaves the
     * container empty.
     */
    public void showTrial(final TrialData trialData) {
        binding.vgTrialContainer.removeAllViews();

        if (trialData.getTrialData().getCardType() != 900
                || !TextUtils.isEmpty(trialData.getTrialApplyRoute())) {
            if (trialData.getTrialData().getCardType() != 900) {
                TrialViewUtil.INSTANCE.getTrialCardView(context, binding.vgTrialContainer, trialData.getTrialData(), trialData.isVip(), trialData.isCached());
            } else {
                TrialViewUtil.INSTANCE.getTrialRouteView(context, binding.vgTrialContainer, trialData.getTrialApplyRoute());
            }
        }

        notifyHeaderUpdate();
    }

    /**
     * Cancels any pending tick and resets endTime before it decides anything. A positive paidCount
     * shows the countdown bar and hides the prompt. Otherwise the bar is hidden and the prompt is
     * requested again.
     */
    void updateCountdown(int paidCount, long endAt) {
        binding.vgCountdown.removeCallbacks(countdownRunnable);
        endTime = 0;
        if (paidCount > 0) {
            binding.vgCountdown.setVisibility(View.VISIBLE);
            binding.tvPrompt.setVisibility(View.GONE);
        } else {
            binding.vgCountdown.setVisibility(View.GONE);
            checkFreshManPrompt();
        }

        if (paidCount > 0) {
            final long now = System.currentTimeMillis();
            // endAt is in seconds; endAt=1000 means 1,000,000 ms since the epoch. A past end time
            // leaves endTime at 0 and starts no tick.
            if (endAt * 1000 > now) {
                endTime = endAt;
                final String left = formatRemaining(now, endAt);
                String countdown = context.getString(R.string.countdown_tip, left);

                int begin = countdown.indexOf(left);
                int end = left.length();

                CharSequence spannable = SpanUtils.setSizeSpan(begin, end, countdown, AndroidPlatformUtil.dpToPx(16, context));
                binding.tvCountdown.setText(spannable);
                binding.vgCountdown.postDelayed(countdownRunnable, refreshInterval);
            }
            // The pay-order click is live only while there are paid orders; otherwise it is
            // cleared.
            binding.vgPayOrder.setOnClickListener(this::onPayOrderClick);
        } else {
            binding.vgPayOrder.setOnClickListener(null);
        }

    }

    /**
     * Cancels only the pending tick; updateCountdown is needed to start it again.
     */
    public void stopCountdown() {
        binding.vgCountdown.removeCallbacks(countdownRunnable);
    }

    public View getRoot() {
        return rootView;
    }

    TextView getTitleView() {
        return binding.tvTitle;
    }

    TextView getSubtitleView() {
        return binding.tvSubtitle;
    }

    /**
     * Gets the pinned view's top in pixels, measured within its parent.
     */
    interface OnHeaderViewUpdate {
        void onHeaderViewUpdate(int pinnedViewTop);
    }

    interface OnForeignerChecked {
        void onForeignChecked(boolean checked);
    }
}
