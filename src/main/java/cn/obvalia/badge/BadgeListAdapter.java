/*
 * Adapts a list of Badge objects into grid cells with square icons, whose size is computed once
 * from the screen width, column count and gap. getView inflates a cell or reuses a recycled one,
 * keeping its child views in a ViewHolder stored as the view tag. It then binds the icon, the
 * title and an "xN" counter according to the badge count. A tap on a cell is forwarded through
 * dispatchItemClick to the OnItemClick listener, if one is set.
 */
package cn.obvalia.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class BadgeListAdapter extends BaseAdapter {

    private OnItemClick itemClickListener;

    /**
     * Caches a cell's child views so recycled cells skip findViewById. Its fields are reached only
     * through the static accessors.
     */
    private static class ViewHolder {
        private View rootView;
        private TextView countText;
        private ImageView badgeIcon;
        private TextView nameText;

        static ImageView getBadgeIcon(ViewHolder holder) {
            return holder.badgeIcon;
        }

        static View getRootView(ViewHolder holder) {
            return holder.rootView;
        }

        static TextView getCountText(ViewHolder holder) {
            return holder.countText;
        }

        static TextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        static void setBadgeIcon(ViewHolder holder, ImageView badgeIcon) {
            holder.badgeIcon = badgeIcon;
        }

        static void setRootView(ViewHolder holder, View rootView) {
            holder.rootView = rootView;
        }

        static void setCountText(ViewHolder holder, TextView countText) {
            holder.countText = countText;
        }

        static void setNameText(ViewHolder holder, TextView nameText) {
            holder.nameText = nameText;
        }
    }


    private final Context context;
    /**
     * Width and height in pixels of every badge icon, fixed at construction.
     */
    private int itemSize = 0;
    /**
     * Raw list whose elements are cast to Badge in getView. It may be null, which getCount reports
     * as empty.
     */
    private ArrayList badges;

    /**
     * count is the column count and must be positive. Example: a 1080px screen at density 3 with 3
     * columns and a 72px (24dp) gap gives (1080 - 90 - 144) / 3 = 282px per icon. Integer division
     * drops any remainder.
     */
    public BadgeListAdapter(Context context, ArrayList badges, int count, int itemHorizontalSpace) {
        this.context = context;
        this.badges = badges;
        // Screen width minus 30dp of margins and the gaps between items, split over the columns
        itemSize = (AndroidPlatformUtil.getScreenWidth(context) - AndroidPlatformUtil.dpToPx(30, context)
                - itemHorizontalSpace * (count - 1)) / count;
    }

    private void dispatchItemClick(Badge badge, View rootView) {
        // Taps are ignored until setItemClickListener supplies a listener.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(badge);
        }
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        if (badges == null) {
            return 0;
        }
        return badges.size();
    }

    @Override
    public Object getItem(int i) {
        // There is no bounds or null check; the adapter view only asks for positions below
        // getCount.
        return badges.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_badge, null);
            ViewHolder.setRootView(viewHolder, convertView.findViewById(R.id.item_root));
            ViewHolder.setCountText(viewHolder, (TextView) convertView.findViewById(R.id.tv_count));
            ViewHolder.setBadgeIcon(viewHolder, (ImageView) convertView.findViewById(R.id.iv_badge_icon));
            ViewHolder.setNameText(viewHolder, (TextView) convertView.findViewById(R.id.tv_badge_title));
            // The icon's parent must be a FrameLayout, since its params are cast to
            // FrameLayout.LayoutParams. The square size is set only on first inflation, because
            // recycled cells keep it.
            FrameLayout.LayoutParams iconLayoutParams =
                    (FrameLayout.LayoutParams) ViewHolder.getBadgeIcon(viewHolder).getLayoutParams();

            if (iconLayoutParams == null) {
                iconLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
            } else {
                iconLayoutParams.width = iconLayoutParams.height = itemSize;
            }
            ViewHolder.getBadgeIcon(viewHolder).setLayoutParams(iconLayoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Badge badge = (Badge) getItem(position);

        // Zero shows the unobtained icon, one shows the normal icon, and more shows the icon plus
        // a counter, so count 3 gives "x3". Each branch sets the counter's visibility, so a
        // recycled cell never keeps a stale counter.
        if (badge.getCount() == 0) {
            ViewHolder.getCountText(viewHolder).setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getUnobtainedIcon(), ViewHolder.getBadgeIcon(viewHolder));
        } else if (badge.getCount() == 1) {
            ViewHolder.getCountText(viewHolder).setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getIcon(), ViewHolder.getBadgeIcon(viewHolder));
        } else {
            ViewHolder.getCountText(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getCountText(viewHolder).setText("x" + badge.getCount());
            ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getIcon(), ViewHolder.getBadgeIcon(viewHolder));
        }

        ViewHolder.getNameText(viewHolder).setText(badge.getTitle());
        // The listener is set on every bind, so a recycled cell reports the badge now at its
        // position, captured as final.
        ViewHolder.getRootView(viewHolder).setOnClickListener(view -> dispatchItemClick(badge, view));

        return convertView;
    }

    public interface OnItemClick {
        void onItemClick(Badge badge);
    }
}
