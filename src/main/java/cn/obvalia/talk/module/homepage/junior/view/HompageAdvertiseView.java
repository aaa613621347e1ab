/*
 * A horizontal strip of advertisement cards. The frame inflates a layout holding a RecyclerView,
 * sets it to scroll sideways, and feeds it lists through an inner adapter that sizes every card
 * from the screen width and the AdvertiseLayoutParams given to setParams. setParams must be called
 * before the first setAdvertises, because the adapter reads the params only when it is built and
 * dereferences them there. Each card loads its image, shows a title and a description, and shows a
 * video marker when the advert has video. Tapping a card routes to the advert's route when the
 * context is an Activity.
 */
package cn.obvalia.talk.module.homepage.junior.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obvalia.talk.common.AppInstances;

import com.obvalia.talk.baseui.advertise.model.Advertise;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.AndroidVersion;

import core.talk.app.DimenRes;
import core.talk.app.IdRes;
import core.talk.app.LayoutRes;
import core.util.ResourceUtils;

import platform.service.route.RouteManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HompageAdvertiseView extends FrameLayout {
    /**
     * Copy of the most recently set list, refilled in place on each setAdvertises call.
     */
    private ArrayList<Advertise> advertises;
    private RecyclerView recyclerView;
    private HompageAdvertiseView.AdvertiseAdapter adapter;
    private AdvertiseLayoutParams params;

    /**
     * Delegates with style 0 so that inflation and recycler setup happen in a single constructor.
     */
    public HompageAdvertiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates straight into this frame, so its views can be found right afterwards. An override
     * must still provide the list id that initRecycler looks up.
     */
    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(LayoutRes.homepage_view_advertise, this);
    }

    protected void initRecycler() {
        this.recyclerView = (RecyclerView)this.findViewById(IdRes.rv_advertise_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        // 0 is LinearLayoutManager's horizontal orientation, so the cards scroll sideways.
        layoutManager.setOrientation(0);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The first call builds the adapter with the current params and attaches it. Later calls hand
     * the adapter the new list and redraw every item. A null list throws at addAll.
     */
    public void setAdvertises(ArrayList<Advertise> advertises) {
        if (this.advertises == null) {
            this.advertises = new ArrayList();
        } else {
            this.advertises.clear();
        }

        this.advertises.addAll(advertises);
        if (this.adapter == null) {
            this.adapter = new AdvertiseAdapter(this.getContext(), advertises, this.params);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.updateAdvertises(advertises);
        }

    }

    public void setParams(@NotNull AdvertiseLayoutParams params) {
        this.params = params;
    }

    /**
     * Inflation must come before initRecycler, because findViewById only finds views after they
     * have been inflated.
     */
    public HompageAdvertiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.inflateLayout(context, attrs);
        this.initRecycler();
    }

    /**
     * Binds each Advertise to a card whose sizes are fixed once in the constructor, so a later
     * setParams has no effect on an adapter that already exists.
     */
    private class AdvertiseAdapter extends RecyclerView.Adapter<AdvertiseViewHolder> {
        private ArrayList<Advertise> advertises;
        private Context context;
        private int itemWidth;
        private int itemHeight;
        private int imagePadding;
        private int sideMargin;

        AdvertiseAdapter(Context context, @NotNull ArrayList<Advertise> advertises, @NotNull AdvertiseLayoutParams layoutParams) {
            this.context = context;
            this.advertises = advertises;
            // Used below as all four corner radii of the image, not as padding.
            this.imagePadding = (int)ResourceUtils.getDimension(context, DimenRes.space_12);
            this.sideMargin = layoutParams.margin;
            // Screen width minus both side margins, divided by columnCount + 1. For example, a
            // screen 1080 wide with margin 30 and columnCount 2.5 gives (1080 - 60) / 3.5 = 291.4,
            // truncated to 291.
            this.itemWidth = (int)((float)(AndroidVersion.getScreenWidth(context) - this.sideMargin * 2) / (layoutParams.columnCount + 1.0F));
            // Integer math that truncates. With ratio 16:9 and width 291, the height is 9 * 291 /
            // 16 = 163. A ratioWidth of 0 throws ArithmeticException.
            this.itemHeight = layoutParams.ratioHeight * this.itemWidth / layoutParams.ratioWidth;
        }

        @Override
        @NotNull
        public AdvertiseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's own layout attributes in XML are not
            // applied.
            View view = LayoutInflater.from(this.context).inflate(LayoutRes.homepage_view_item_advertise, (ViewGroup)null);
            CornerImageView imageView = (CornerImageView)view.findViewById(IdRes.img_advertise_avatar);
            TextView titleView = (TextView)view.findViewById(IdRes.text_advertise_title);
            TextView descView = (TextView)view.findViewById(IdRes.text_advertise_desc);
            RelativeLayout container = (RelativeLayout)view.findViewById(IdRes.rl_advertise_container);
            View videoView = view.findViewById(IdRes.fl_advertise_video);
            return new AdvertiseViewHolder(view, container, imageView, titleView, descView, videoView);
        }

        /**
         * Replaces the list reference and redraws every item, with no diffing.
         */
        void updateAdvertises(@NotNull ArrayList<Advertise> advertises) {
            this.advertises = advertises;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.advertises.size();
        }

        @Override
        public void onBindViewHolder(AdvertiseViewHolder holder, int position) {
            final Advertise advertise = (Advertise)this.advertises.get(position);
            // The cast requires the container to sit inside a LinearLayout in the item layout;
            // null params are skipped. Every card gets a right margin, but only the first gets a
            // left margin. With margin 30 this gives 30 at both ends and 30 between cards, with no
            // doubled gaps.
            LinearLayout.LayoutParams rlps = (LinearLayout.LayoutParams)holder.container.getLayoutParams();
            if (rlps != null) {
                rlps.width = this.itemWidth;
                rlps.rightMargin = this.sideMargin;
                if (position == 0) {
                    rlps.leftMargin = this.sideMargin;
                } else {
                    rlps.leftMargin = 0;
                }
            }

            holder.avatarView.setCorners(this.imagePadding, this.imagePadding, this.imagePadding, this.imagePadding);
            AppInstances.getImageLoader().loadImage(advertise.getImageUrl(), holder.avatarView);
            // New params on every bind size the image to exactly itemWidth by itemHeight. Rule 10
            // is RelativeLayout's align-parent-top, and FIT_XY stretches the image to fill that
            // box.
            RelativeLayout.LayoutParams imgViewlp = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
            imgViewlp.addRule(10);
            holder.avatarView.setLayoutParams(imgViewlp);
            holder.avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.titleView.setText(advertise.getTitle());
            holder.descView.setText(advertise.getDescription());
            // Both branches set the visibility, because recycled holders keep whatever state the
            // previous advert left.
            if (advertise.hasVideo()) {
                holder.videoView.setVisibility(View.VISIBLE);
            } else {
                holder.videoView.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams videoViewlp = (RelativeLayout.LayoutParams)holder.videoView.getLayoutParams();
            if (videoViewlp != null) {
                // Centers the marker vertically on the image, using the height declared in its
                // params. For example, image height 163 and marker height 48 give a top margin of
                // 81 - 24 = 57.
                videoViewlp.setMargins(0, this.itemHeight / 2 - videoViewlp.height / 2, 0, 0);
            }

            // A new listener on each bind captures the current advert. Clicks do nothing unless
            // the context is an Activity.
            holder.container.setOnClickListener(view -> {
                if (this.context != null && this.context instanceof Activity) {
                    RouteManager.getInstance().route((Activity)this.context, advertise.getRoute());
                }

            });
        }
    }

    /**
     * Holds the card's views, looked up once in onCreateViewHolder, so binding needs no further
     * lookups.
     */
    private static class AdvertiseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        CornerImageView avatarView;
        TextView titleView;
        TextView descView;
        View videoView;

        AdvertiseViewHolder(View view, RelativeLayout container, CornerImageView avatarView, TextView titleView, TextView descView, View videoView) {
            super(view);
            this.container = container;
            this.avatarView = avatarView;
            this.titleView = titleView;
            this.descView = descView;
            this.videoView = videoView;
        }
    }

    /**
     * Aspect ratio of the image (ratioWidth : ratioHeight), the pixel margin used at the sides and
     * between cards, and a float column count that may be fractional. The fields are private, but
     * the outer class's inner adapter reads them directly because nested classes share access.
     */
    public static class AdvertiseLayoutParams {
        private int ratioWidth;
        private int ratioHeight;
        private int margin;
        private float columnCount;

        public AdvertiseLayoutParams(int ratioWidth, int ratioHeight, int margin, float columnCount) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
            this.margin = margin;
            this.columnCount = columnCount;
        }
    }
}
