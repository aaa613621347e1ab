/*
 * Builds and fills the header of a course detail screen from one Course: a photo pager with a page
 * counter, title, buyer grid, score, rating previews, price options and description pictures. The
 * constructor inflates the layout, caches its views, wires listeners and then calls bindCourse,
 * which can be called again later with a new or refreshed course. The chosen price lives in
 * selectedPrice and changes through three paths: the price adapter's tap callback,
 * applyDefaultPrice when a bind asks for notification, or replacePrice. Each path refreshes the
 * price text and tells the OnExtendPriceChanged listener. Ratings come from a RatingListService
 * found by route and are copied into a plain container through a callback. Clicks on the buyer
 * count and comment buttons open the student list or the rating detail route.
 */
package com.obvalia.course.detail.multi.official;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.widget.InfiniteLoopViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.course.CourseStudentActivity;
import com.obvalia.course.ImagePageAdapter;
import com.obvalia.course.R;
import com.rendavel.profile.students.TalkedStudentAdapter;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.course.buy.model.CoursePurchaseBuyOneList;
import com.obvalia.course.create.ExtendPriceVerticalShowAdapter;
import com.obvalia.course.detail.other.OfficialClassDescPhotoAdapter;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.RatingListService;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.Locale;

import kotlin.Unit;

public class OfficialClassDetailHeaderHolder implements View.OnClickListener {

    private final Context context;
    private final View rootView;
    /**
     * Last non-null course given to bindCourse; the price list, photos and click parameters are
     * all read from it.
     */
    private Course course;
    /**
     * Null until a price is tapped in the list, a bind with notifyPriceChanged true finds prices,
     * or replacePrice runs; getDiscountRate needs one of these to have happened first.
     */
    private ExtendPrice selectedPrice;
    private ExtendPriceVerticalShowAdapter extendPriceAdapter;
    /**
     * Course the current price adapter was built for, compared by reference so a different Course
     * object gets a new adapter.
     */
    private Course priceAdapterCourse;
    /**
     * Selectable flag stored by setPriceSelectable and reapplied to each new price adapter; null
     * leaves the adapter's own default.
     */
    private Boolean priceSelectable;
    private OfficialClassDescPhotoAdapter descPhotoAdapter;
    /**
     * Buyer page list, created on the first bind with that course's id and kept for later binds.
     */
    private CoursePurchaseBuyOneList buyerList;
    /**
     * Set by loadRatingAdapter and read by onRatingLoaded to copy its rows into ratingContainer.
     */
    private BaseListAdapter ratingAdapter = null;
    private InfiniteLoopViewPager photoPager;
    private TextView pageIndicator;
    private TextView titleView;
    private TextView buyerCountView;
    private GridView buyersGrid;
    private View commentCountView;
    private TextView scoreView;
    private TextView commentDetailButton;
    private ListView descPhotoListView;
    private TextView priceView;
    private Button buyButton;
    private TextView footerView;
    private View buyerSection;
    private LinearLayout ratingLayout;
    private LinearLayout ratingContainer;
    private TextView ratingDetailButton;
    private View extraSection;
    private View descSection;
    private View descTitleView;
    private ListView priceListView;
    /**
     * Told of every selected-price change; may stay null.
     */
    private OnExtendPriceChanged priceChangedListener;

    public OfficialClassDetailHeaderHolder(Context context, Course course) {
        this.context = context;
        // The holder is stored as the root view's tag, so it can be read back from the view with
        // getTag.
        rootView = LayoutInflater.from(context).inflate(R.layout.S, null);
        rootView.setTag(this);
        // bindViews must run first because setListeners and bindCourse use the views it finds.
        // Passing false means no price is preselected and the listener is not called during
        // construction.
        bindViews();
        setListeners();
        bindCourse(course, false);
    }

    /**
     * Picks the first price only when the bind asks for notification and at least one price
     * exists; with false or an empty list, selectedPrice and the price text stay as they were.
     */
    private void applyDefaultPrice(boolean notifyChanged) {
        if (!this.course.getPrices().isEmpty() && notifyChanged) {
            this.selectedPrice = this.course.getPrices().get(0);
            this.refreshPriceText();
            if (this.priceChangedListener != null) {
                this.priceChangedListener.onExtendPriceChanged(this.selectedPrice);
            }
        }
    }

    private void loadRatingAdapter() {
        // The service is looked up by route path on every call; if it or the course is missing,
        // ratingAdapter keeps its previous value and no ratings load.
        RatingListService service = (RatingListService) ARouter.getInstance().build("/rating/service/list/get").navigation();
        if (course != null && service != null) {
            // onRatingLoaded is the callback that later fills the rating rows from the adapter
            // returned here.
            this.ratingAdapter = service.getLimitedRatingAdapter(this.context, 0, this.course.getCourseId(),
                    3, true, this::onRatingLoaded);
        }
    }

    private void bindViews() {
        this.photoPager = this.rootView.findViewById(R.id.j4);
        // Pages advance automatically every 8000 milliseconds.
        this.photoPager.setAutoPlay(true);
        this.photoPager.setIntervalMillSeconds(8000);
        // Height is 3/5 of AndroidPlatformUtil.getScreenWidth(context): for 1080 that gives 648.
        this.photoPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.getScreenWidth(this.context) * 3 / 5));

        this.pageIndicator = this.rootView.findViewById(R.id.j2);
        this.titleView = this.rootView.findViewById(R.id.s1);
        this.buyerCountView = this.rootView.findViewById(R.id.S2);
        this.buyerSection = this.rootView.findViewById(R.id.d4);
        this.commentCountView = this.rootView.findViewById(R.id.Y3);
        this.extraSection = this.rootView.findViewById(R.id.z3);
        this.descSection = this.rootView.findViewById(R.id.y3);
        this.descTitleView = this.rootView.findViewById(R.id.w3);
        this.ratingContainer = this.rootView.findViewById(R.id.h0);
        this.buyersGrid = this.rootView.findViewById(R.id.C);
        this.scoreView = this.rootView.findViewById(R.id.y2);
        this.commentDetailButton = this.rootView.findViewById(R.id.f1);
        this.ratingLayout = this.rootView.findViewById(R.id.i3);
        this.ratingDetailButton = this.rootView.findViewById(R.id.z1);
        this.priceListView = this.rootView.findViewById(R.id.q0);
        this.descPhotoListView = this.rootView.findViewById(R.id.p0);
        this.priceView = this.rootView.findViewById(R.id.l2);
        this.buyButton = this.rootView.findViewById(R.id.h);
        this.footerView = this.rootView.findViewById(R.id.D2);

        // Tapping the price text opens the web view route with the kCourseValidate URL.
        this.priceView.setOnClickListener(onClick -> ARouter.getInstance().build("/webview/web/webview")
                .withString("url", RendaVelAppUrlSuffix.kCourseValidate.value())
                .navigation());
    }

    private Unit onRatingLoaded(Boolean notify, Boolean hasRatingRight) {
        // hasRatingRight decides whether the rating block shows; the rows are rebuilt either way.
        if (hasRatingRight) {
            this.ratingLayout.setVisibility(View.VISIBLE);
        } else {
            this.ratingLayout.setVisibility(View.GONE);
        }

        // Old rows are removed first so repeated loads don't stack; each adapter row is then built
        // fresh, with no recycled view or parent.
        this.ratingContainer.removeAllViews();
        for (int i = 0; i < this.ratingAdapter.getCount(); i++) {
            this.ratingContainer.addView(this.ratingAdapter.getView(i, null, null));
        }

        // The callback's declared return type is Kotlin Unit, and null is given as that value.
        return null;
    }

    private void onPriceSelected(ExtendPrice extendPrice) {
        // Compares by reference: tapping the ExtendPrice object that is already selected changes
        // nothing and does not notify.
        if (this.selectedPrice == null || this.selectedPrice != extendPrice) {
            this.selectedPrice = extendPrice;
            refreshPriceText();
            if (this.priceChangedListener != null) {
                this.priceChangedListener.onExtendPriceChanged(this.selectedPrice);
            }
        }
    }

    private void setListeners() {
        // Both buttons route to onClick, which opens the rating detail; the buyer-count click is
        // wired in bindCourse instead.
        this.commentDetailButton.setOnClickListener(this);
        this.ratingDetailButton.setOnClickListener(this);
        this.photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Shows a one-based position over the current course's photo count, so index 0 of
                // 5 photos reads "1 / 5".
                pageIndicator.setText((i + 1) + " / " + course.getPhotos().size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Requires a non-null selectedPrice. Valid days of 0 show the R.string.y text; any other value is
     * formatted into R.string.r.
     */
    private void refreshPriceText() {
        this.priceView.setText(this.selectedPrice.getValidDays() == 0 ? this.context.getString(R.string.y) : this.context.getString(R.string.r, this.selectedPrice.getValidDays()));
    }

    public ExtendPrice getSelectedPrice() {
        return this.selectedPrice;
    }

    public Button getBuyButton() {
        return this.buyButton;
    }

    /**
     * Requires a selected price. For a single purchase it uses the discount; otherwise the group
     * discount when positive, falling back to the discount. A value of 85 yields 0.85.
     */
    public float getDiscountRate(boolean isBuyOne) {
        // Group path example: a group discount of 0 and a discount of 90 fall back to 90, giving
        // 0.9.
        return (float)(isBuyOne ? this.selectedPrice.getDiscount() : (this.selectedPrice.getGroupDiscount() > 0 ? this.selectedPrice.getGroupDiscount() : this.selectedPrice.getDiscount())) / 100.0f;
    }

    public View getView() {
        return this.rootView;
    }

    public TextView getFooterView() {
        return this.footerView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // R.id.T2 gets this listener in bindCourse; the student activity opens with the current
        // course and an analytics event is logged.
        if (R.id.T2 == id) {
            CourseStudentActivity.start(this.context, this.course);
            UMAnalyticsHelper.onEvent(this.context, "Flow_Mini_Class", "更多购买人点击");
        } else if (R.id.f1 == id || R.id.z1 == id) {
            // The rating detail route receives whether the course is official, plus its owner, id,
            // rating count, both scores and a title string.
            Param args = new Param();
            args.put("isofficial", course.getCourseType() == CourseType.kOfficial);
            args.put("ownerid", this.course.getOwner().getUid());
            args.put("courseid", this.course.getCourseId());
            args.put("commitcount", this.course.getRatingCount());
            args.put("coursescore", this.course.getScore());
            args.put("teacherscore", this.course.getTeacherScore());
            args.put("title", this.context.getString(R.string.O2));
            RouterConstants.INSTANCE.openUrl(null, "/rating/activity/detail/lesson", args);
        }
    }

    public void bindCourse(Course course, boolean notifyPriceChanged) {
        // A null course is ignored, leaving the previous course and views in place.
        if (course == null) {
            return;
        }

        this.course = course;
        // course must be assigned before this, since applyDefaultPrice reads this.course.
        applyDefaultPrice(notifyPriceChanged);
        this.titleView.setText(this.course.getTitle());
        // A new photo adapter is set on every bind so the pager shows the current course's photos.
        this.photoPager.setAdapter(new ImagePageAdapter(this.context, course.getPhotos()));
        this.rootView.findViewById(R.id.T2).setOnClickListener(this);

        // Also hides or shows commentCountView, which the extraSection check at the end reads.
        updateCommentCount(this.course.getRatingCount());

        // Made once: later binds reuse the list built with the first course's id. The limit and
        // the grid columns are both 7.
        if (buyerList == null) {
            buyerList = new CoursePurchaseBuyOneList(this.course.getCourseId());
            buyerList.setLimit(7);
            this.buyersGrid.setNumColumns(7);
            TalkedStudentAdapter adapter = new TalkedStudentAdapter(this.context, buyerList);
            adapter.setUMAnalytics("Flow_Mini_Class", "购买的人点击");
            this.buyersGrid.setAdapter(adapter);
        }
        if (this.course.getStudentCount() == 0) {
            this.buyerSection.setVisibility(View.GONE);
        } else  {
            this.buyerSection.setVisibility(View.VISIBLE);
            // With a student count of 12 the text is the R.string.h2 label followed by "(12)".
            this.buyerCountView.setText(String.format(Locale.getDefault(), "%s(%d)", this.context.getString(R.string.h2), this.course.getStudentCount()));
            // The buyer list is refreshed on every bind that has students.
            this.buyerList.refresh();
        }

        if (this.course.getScore() > 0.0f) {
            // The score is formatted into R.string.W2 and a closing bracket is appended, so a
            // score of 4.5 ends in "4.5)".
            this.scoreView.setText(this.context.getString(R.string.W2, Float.toString(this.course.getScore())) + ")");
            this.scoreView.setVisibility(View.VISIBLE);
        } else {
            this.scoreView.setVisibility(View.GONE);
        }

        if (this.course.getPrices().isEmpty()) {
            this.priceListView.setVisibility(View.GONE);
        } else {
            this.priceListView.setVisibility(View.VISIBLE);
            // The adapter is created for each newly bound course's list; rebinding the same course
            // only redraws it.
            if (this.extendPriceAdapter == null || this.priceAdapterCourse != this.course) {
                this.priceAdapterCourse = this.course;
                this.extendPriceAdapter = new ExtendPriceVerticalShowAdapter(this.context, this.course.getPrices());
                if (this.priceSelectable != null) {
                    this.extendPriceAdapter.setSelectable(this.priceSelectable);
                }
                this.extendPriceAdapter.setShowLessonCount(true);
                this.extendPriceAdapter.setShowGroupBuyPrice(false);
                // Taps in the list reach onPriceSelected, which updates selectedPrice and tells
                // the listener.
                this.extendPriceAdapter.setOnPriceSelectedListener(this::onPriceSelected);
                this.priceListView.setAdapter(this.extendPriceAdapter);
            } else {
                this.extendPriceAdapter.notifyDataSetChanged();
            }
        }

        if (this.course.getPictures().isEmpty()) {
            this.descSection.setVisibility(View.GONE);
            this.descTitleView.setVisibility(View.GONE);
        } else {
            this.descSection.setVisibility(View.VISIBLE);
            this.descTitleView.setVisibility(View.VISIBLE);
            // Built only once, from the first bound course's pictures; later binds set the same
            // adapter again.
            if (descPhotoAdapter == null) {
                descPhotoAdapter = new OfficialClassDescPhotoAdapter(this.context,
                        this.course.getPictures());
            }
            this.descPhotoListView.setAdapter(descPhotoAdapter);
        }

        // This runs last because it reads the visibility set earlier by updateCommentCount and the
        // buyer check. The extra block shows when either of them is visible.
        if (this.commentCountView.getVisibility() == View.VISIBLE || this.buyerSection.getVisibility() == View.VISIBLE) {
            this.extraSection.setVisibility(View.VISIBLE);
        } else {
            this.extraSection.setVisibility(View.GONE);
        }
    }

    public void setPriceSelectable(boolean select) {
        // Before any price adapter exists the call is dropped and priceSelectable is not stored,
        // so the value won't reach a later adapter.
        if (this.extendPriceAdapter != null) {
            this.extendPriceAdapter.setSelectable(select);
            this.priceSelectable = select;
        }
    }

    public void setOnExtendPriceChangedListener(OnExtendPriceChanged listener) {
        this.priceChangedListener = listener;
    }

    public void updateCommentCount(int count) {
        // A count of 0 hides the comment block; any other count shows it and starts a new rating
        // load.
        if (count == 0) {
            this.commentCountView.setVisibility(View.GONE);
        } else {
            this.commentCountView.setVisibility(View.VISIBLE);
            this.commentDetailButton.setText(this.context.getString(R.string.U2));
            loadRatingAdapter();
        }
    }

    public void replacePrice(ExtendPrice extendPrice) {
        // Does nothing until a price adapter exists. Otherwise the course's own price list is
        // emptied down to the given price, which becomes index 0 and the selection. The listener
        // is told even if that price was already selected.
        if (this.extendPriceAdapter != null) {
            this.course.getPrices().clear();
            this.course.getPrices().add(extendPrice);
            this.extendPriceAdapter.setSelectedIndex(0);
            this.selectedPrice = extendPrice;
            refreshPriceText();
            if (this.priceChangedListener != null) {
                this.priceChangedListener.onExtendPriceChanged(this.selectedPrice);
            }
        }
    }

    /**
     * Receives the new selection from list taps, applyDefaultPrice and replacePrice.
     */
    public interface OnExtendPriceChanged {
        void onExtendPriceChanged(ExtendPrice extendPrice);
    }
}
