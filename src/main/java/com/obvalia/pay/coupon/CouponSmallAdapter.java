/*
 * Renders a compact coupon list as a plain BaseAdapter over its own copy of the given items.
 * getView inflates a row only when no view is passed in and keeps its views in a tagged ViewHolder
 * for later calls. It then fills brief, quota, status and validity from the coupon at that
 * position. It follows CouponAdapter's mode rules, but it has no combined-coupon handling, no
 * selection and no click handling.
 */
package com.obvalia.pay.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.TimeUtil;

import java.util.ArrayList;

// 优惠券列表的实现，与 CouponAdapter 中功能类似
public class CouponSmallAdapter extends BaseAdapter {
    /**
     * Elements are copied in at construction, so later changes to the caller's list are not seen.
     */
    private final ArrayList items = new ArrayList();
    private final Context context;
    private final int mode;
    /**
     * Always false, so the check mark is always hidden.
     */
    private final boolean showCheck;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   元素
     * @param mode    使用模式，0 时按优惠券是否可用渲染
     */
    public CouponSmallAdapter(Context context, ArrayList items, int mode) {
        this.mode = mode;
        this.showCheck = false;
        // A null list gives an empty adapter.
        if (items != null) {
            this.items.addAll(items);
        }

        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder vh;
        View convertView;
        if (view == null) {
            vh = new ViewHolder();
            // Inflated without a parent, so the layout params of the row's root from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_coupon_small, null);
            vh.rootView = convertView.findViewById(R.id.coupon_root);
            // Holder fields map to views as they stand: priceText holds tv_date and shows
            // validity, remainsText holds tv_price and shows the quota, and dateText holds
            // tv_remains and shows remains or status.
            vh.priceText = convertView.findViewById(R.id.tv_date);
            vh.briefText = convertView.findViewById(R.id.tv_brief);
            vh.remainsText = convertView.findViewById(R.id.tv_price);
            vh.dateText = convertView.findViewById(R.id.tv_remains);
            vh.checkMark = convertView.findViewById(R.id.iv_selected);

            vh.cardBackground = convertView.findViewById(R.id.iv_card_bg);
            vh.rightDecor = convertView.findViewById(R.id.iv_right_decor);
            vh.leftDecor = convertView.findViewById(R.id.iv_left_decor);

            vh.cardBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Initial styling for the mode; only mode 0 sets it again for each coupon below.
            if (mode == 0) {
                vh.remainsText.setTextColor(context.getResources().getColor(R.color.coupon_highlight));
                vh.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_available);
                vh.leftDecor.setBackgroundResource(R.drawable.coupon_small_left_decor_available);
                vh.rightDecor.setBackgroundResource(R.drawable.coupon_small_right_decor_available);

            } else {
                vh.remainsText.setTextColor(context.getResources().getColor(R.color.coupon_text_normal));
                vh.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_unavailable);
                vh.leftDecor.setBackgroundResource(R.drawable.coupon_small_left_decor_unavailable);
                vh.rightDecor.setBackgroundResource(R.drawable.coupon_small_right_decor_unavailable);
            }

            if (showCheck) {
                vh.checkMark.setVisibility(View.VISIBLE);
            } else {
                vh.checkMark.setVisibility(View.GONE);
            }
            convertView.setTag(vh);

        } else {
            // A passed-in view is reused with the holder stored in its tag.
            vh = (ViewHolder) view.getTag();
            convertView = view;
        }
        // The cast relies on every item being a Coupon.
        Coupon coupon = (Coupon) getItem(index);
        if (TextUtils.isEmpty(coupon.getBrief())) {
            vh.briefText.setVisibility(View.GONE);
        } else {
            vh.briefText.setVisibility(View.VISIBLE);
            vh.briefText.setText(coupon.getBrief());
        }
        // The 14dp span on range 0 to 1 is applied only when the quota starts with the prefix
        // string.
        if (coupon.getQuota().indexOf(context.getString(R.string.coupon_quota_prefix)) == 0) {
            vh.remainsText.setText(SpanUtils.setSizeSpan(
                    0, 1,
                    coupon.getQuota(),
                    AndroidPlatformUtil.dpToPx(14.0F, context)));
        } else {
            vh.remainsText.setText(coupon.getQuota());
        }
        if (mode == 0) {
            if (coupon.available()) {
                vh.remainsText.setTextColor(context.getResources().getColor(R.color.coupon_highlight));
                vh.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_available);
                vh.leftDecor.setBackgroundResource(R.drawable.coupon_small_left_decor_available);
                vh.rightDecor.setBackgroundResource(R.drawable.coupon_small_right_decor_available);
                // With no remains the status line is hidden; otherwise the remains fill the
                // coupon_remains_format string.
                if (TextUtils.isEmpty(coupon.getRemains())) {
                    vh.dateText.setVisibility(View.GONE);
                } else {
                    vh.dateText.setVisibility(View.VISIBLE);
                    vh.dateText.setText(context.getString(R.string.coupon_remains_format, coupon.getRemains()));
                }
            } else {
                // Unavailable coupons show the grey card and the unavailable label.
                vh.dateText.setVisibility(View.VISIBLE);
                vh.remainsText.setTextColor(context.getResources().getColor(R.color.coupon_text_normal));
                vh.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_unavailable);
                vh.leftDecor.setBackgroundResource(R.drawable.coupon_small_left_decor_unavailable);
                vh.rightDecor.setBackgroundResource(R.drawable.coupon_small_right_decor_unavailable);

                vh.dateText.setText(context.getString(R.string.coupon_unavailable));
            }
        } else if (mode == 1) {
            vh.dateText.setVisibility(View.VISIBLE);
            vh.dateText.setText(context.getString(R.string.coupon_label_inactive));
        } else {
            vh.dateText.setVisibility(View.VISIBLE);
            vh.dateText.setText(context.getString(R.string.coupon_label_invalid));
        }

        if (coupon.neverExpired()) {
            vh.priceText.setText(context.getString(R.string.coupon_never_expire));
        } else {
            // Times are in seconds and are scaled by 1000 to milliseconds before formatting as
            // yyyy-MM-dd.
            vh.priceText.setText(context.getString(R.string.coupon_valid_period,
                    TimeUtil.format(coupon.getCreateTime() * 1000L, "yyyy-MM-dd"),
                    TimeUtil.format(coupon.getExpireTime() * 1000L, "yyyy-MM-dd")));
        }

        return convertView;
    }

    /**
     * Views are found once per inflated row and then reused through the tag.
     */
    private static class ViewHolder {
        View rootView;
        TextView priceText;
        TextView briefText;
        TextView remainsText;
        TextView dateText;
        ImageView checkMark;
        ImageView cardBackground;
        ImageView rightDecor;
        ImageView leftDecor;
    }
}
