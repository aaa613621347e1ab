/*
 * Renders coupons from a BaseList as cards: mode 0 styles each card by whether the coupon is
 * available, mode 1 shows the inactive label and any other mode the invalid label. getItemView
 * inflates a row and stores its default text sizes and colors in a ViewHolder. onBindViewHolder
 * restores those defaults before styling each coupon, so a holder bound more than once carries no
 * leftover state. Row clicks go through notifySelect to an optional listener, while a combined
 * coupon's date line opens CombinedCouponDetailActivity with its sub coupons and the list's trade
 * type.
 */
package com.obvalia.pay.coupon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;

import com.obvalia.network.data.list.BaseList;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.TradeCouponList;
import com.obvalia.talk.baseservice.coupon.TradeCouponType;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;

public class CouponAdapter extends BaseListAdapter2<CouponAdapter.ViewHolder, Coupon> {
    public interface OnCouponItemSelect {
        void onCouponSelected(Coupon coupon);
    }

    private final int mode;
    /**
     * Only used to mark the row whose coupon ID matches; null marks none.
     */
    private final Coupon selectedCoupon;
    /**
     * Read only in getItemView, not during binding.
     */
    private boolean showCheck;
    /**
     * May stay null, and notifySelect then ignores clicks.
     */
    private OnCouponItemSelect itemSelectListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list    优惠券列表
     * @param mode    使用模式，0 时按优惠券是否可用渲染
     */
    CouponAdapter(Context context, BaseList list, int mode) {
        this(context, list, mode, null);
    }

    /**
     * @param coupon  当前已选中的优惠券，用于做渲染
     */
    CouponAdapter(Context context, BaseList list, int mode, Coupon coupon) {
        super(context, list);
        this.mode = mode;
        this.showCheck = false;
        this.selectedCoupon = coupon;
    }

    void setItemSelectListener(OnCouponItemSelect listener) {
        itemSelectListener = listener;
    }

    void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        CouponAdapter.ViewHolder holder = new CouponAdapter.ViewHolder();
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_coupon, viewGroup, false);
        holder.rootView = convertView.findViewById(R.id.coupon_root);
        holder.dateText = convertView.findViewById(R.id.tv_date);
        holder.briefText = convertView.findViewById(R.id.tv_brief);
        holder.priceText = convertView.findViewById(R.id.tv_price);
        holder.remainsHint = convertView.findViewById(R.id.tv_remains_hint);
        holder.countText = convertView.findViewById(R.id.tv_count);
        holder.remainsText = convertView.findViewById(R.id.tv_remains);
        holder.checkBadge = convertView.findViewById(R.id.iv_combine_badge);
        holder.selectedMark = convertView.findViewById(R.id.iv_selected);
        holder.cardBackground = convertView.findViewById(R.id.iv_card_bg);
        holder.rightDecor = convertView.findViewById(R.id.iv_right_decor);
        holder.leftDecor = convertView.findViewById(R.id.iv_left_decor);
        // These sizes are in pixels, which is why onBindViewHolder restores them with
        // COMPLEX_UNIT_PX after the remains branch changes text sizes.
        holder.priceTextSize = holder.priceText.getTextSize();
        holder.remainsTextSize = holder.remainsText.getTextSize();
        holder.remainsTextColors = holder.remainsText.getTextColors();

        // Turns off hardware acceleration for the card background view only.
        holder.cardBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Initial colors and drawables for the mode; in mode 0 onBindViewHolder sets them again
        // for each coupon.
        if (mode == 0) {
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.coupon_highlight));
            holder.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_available);
            holder.leftDecor.setBackgroundResource(R.drawable.coupon_left_decor_available);
            holder.rightDecor.setBackgroundResource(R.drawable.coupon_right_decor_available);

        } else {
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.coupon_text_normal));
            holder.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_unavailable);
            holder.leftDecor.setBackgroundResource(R.drawable.coupon_left_decor_unavailable);
            holder.rightDecor.setBackgroundResource(R.drawable.coupon_right_decor_unavailable);
        }

        if (showCheck) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    protected void onBindViewHolder(int i, CouponAdapter.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }

        Coupon coupon = getItem(i);
        // A combined coupon holding exactly one sub coupon is shown, matched and clicked as that
        // sub coupon.
        if (coupon.isCombinedCoupon() && coupon.getSubCoupons().size() == 1) {
            coupon = coupon.getSubCoupons().get(0);
        }

        // Selection is matched by coupon ID, not by object.
        viewHolder.selectedMark.setSelected(selectedCoupon != null &&
                coupon.getCouponId() == selectedCoupon.getCouponId());


        // The badge appears only in mode 0, for a coupon that combineAble reports true and that is
        // not itself combined.
        if (mode == 0 && coupon.combineAble() && !coupon.isCombinedCoupon()) {
            viewHolder.checkBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBadge.setVisibility(View.GONE);
        }

        // Effectively final copy for the lambdas, since coupon may have been replaced above.
        Coupon finalCoupon = coupon;
        viewHolder.rootView.setOnClickListener((v) -> {
            notifySelect(finalCoupon, v);
        });
        // Resets what the remains branch below changes, so an earlier bind of this holder does not
        // leak into this one.
        viewHolder.remainsHint.setVisibility(View.GONE);
        viewHolder.countText.setVisibility(View.GONE);
        viewHolder.remainsText.setTextColor(viewHolder.remainsTextColors);
        viewHolder.remainsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.remainsTextSize);
        viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.priceTextSize);

        // Combined coupons show their left amount as a ￥ price plus a fixed brief and a detail
        // link, then return before the quota, mode and validity logic runs.
        if (coupon.isCombinedCoupon()) {
            viewHolder.remainsText.setVisibility(View.GONE);
            // Passes the range 0 to 1, the leading ￥ sign, with a 14dp size converted to pixels.
            viewHolder.priceText.setText(SpanUtils.setSizeSpan(
                    0, 1,
                    "￥" + FormatUtils.formatPrice(coupon.getLeft()),
                    AndroidPlatformUtil.dpToPx(14.0F, mContext)));

            viewHolder.briefText.setTextColor(mContext.getResources().getColor(R.color.coupon_combined_brief));
            viewHolder.briefText.setVisibility(View.VISIBLE);
            viewHolder.briefText.setText(mContext.getString(R.string.combined_coupon_brief));

            viewHolder.dateText.setTextColor(mContext.getResources().getColor(R.color.coupon_link));
            viewHolder.dateText.setText(mContext.getString(R.string.combined_coupon_view_detail));
            // This listener stays on the holder until the normal path clears it at the end of a
            // later bind.
            viewHolder.dateText.setOnClickListener((view) -> openCombinedDetail(finalCoupon, view));
            return;
        }

        // indexOf equal to 0 means the quota starts with the prefix string; only then does the
        // first character get the 14dp span.
        if (coupon.getQuota().indexOf(mContext.getString(R.string.coupon_quota_prefix)) == 0) {
            viewHolder.priceText.setText(SpanUtils.setSizeSpan(
                    0, 1,
                    coupon.getQuota(),
                    AndroidPlatformUtil.dpToPx(14.0F, mContext)));
        } else {
            viewHolder.priceText.setText(coupon.getQuota());
        }

        viewHolder.briefText.setTextColor(mContext.getResources().getColor(R.color.coupon_text_normal));
        if (TextUtils.isEmpty(coupon.getBrief())) {
            viewHolder.briefText.setVisibility(View.GONE);
        } else {
            viewHolder.briefText.setVisibility(View.VISIBLE);
            viewHolder.briefText.setText(coupon.getBrief());
        }

        if (mode == 0) {
            if (coupon.available()) {
                viewHolder.priceText.setTextColor(mContext.getResources().getColor(R.color.coupon_highlight));
                viewHolder.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_available);
                viewHolder.leftDecor.setBackgroundResource(R.drawable.coupon_left_decor_available);
                viewHolder.rightDecor.setBackgroundResource(R.drawable.coupon_right_decor_available);
                // With no remains text the remains view is hidden and the quota keeps its
                // highlight color.
                if (TextUtils.isEmpty(coupon.getRemains())) {
                    viewHolder.remainsText.setVisibility(View.GONE);
                } else {
                    viewHolder.remainsText.setVisibility(View.VISIBLE);
                    viewHolder.remainsHint.setVisibility(View.VISIBLE);
                    viewHolder.countText.setVisibility(View.VISIBLE);
                    viewHolder.remainsText.setTextColor(
                            ResourcesUtils.getColor(mContext, R.color.coupon_highlight));
                    // setTextSize(float) uses sp units, unlike the pixel value restored at the
                    // start of the bind; the quota then drops to 14sp while remains becomes the
                    // main figure.
                    viewHolder.remainsText.setTextSize(24);
                    // Strips every ￥ sign, so "￥12.5" is shown as "12.5".
                    String remains = coupon.getRemains().replace("￥", "");
                    viewHolder.remainsText.setText(remains);
                    viewHolder.priceText.setTextColor(ResourcesUtils.getColor(mContext, R.color.coupon_text_normal));
                    viewHolder.priceText.setTextSize(14);
                }
            } else {
                viewHolder.remainsText.setVisibility(View.VISIBLE);
                viewHolder.priceText.setTextColor(mContext.getResources().getColor(R.color.coupon_text_normal));
                viewHolder.cardBackground.setBackgroundResource(R.drawable.coupon_card_bg_unavailable);
                viewHolder.leftDecor.setBackgroundResource(R.drawable.coupon_left_decor_unavailable);
                viewHolder.rightDecor.setBackgroundResource(R.drawable.coupon_right_decor_unavailable);
                viewHolder.remainsText.setText(mContext.getString(R.string.coupon_unavailable));
            }
        } else if (mode == 1) {
            viewHolder.remainsText.setVisibility(View.VISIBLE);
            viewHolder.remainsText.setText(mContext.getString(R.string.coupon_label_inactive));
        } else {
            viewHolder.remainsText.setVisibility(View.VISIBLE);
            viewHolder.remainsText.setText(mContext.getString(R.string.coupon_label_invalid));
        }
        viewHolder.dateText.setTextColor(mContext.getResources().getColor(R.color.coupon_text_normal));
        if (coupon.neverExpired()) {
            viewHolder.dateText.setText(mContext.getString(R.string.coupon_never_expire));
        } else {
            // Create and expire times are in seconds and are multiplied by 1000 for milliseconds,
            // so 86400 becomes 86400000.
            viewHolder.dateText.setText(mContext.getString(R.string.coupon_valid_period,
                    TimeUtil.format(coupon.getCreateTime() * 1000L, "yyyy-MM-dd"),
                    TimeUtil.format(coupon.getExpireTime() * 1000L, "yyyy-MM-dd")));

        }
        // Clears a detail link left by an earlier combined-coupon bind of this holder.
        viewHolder.dateText.setOnClickListener(null);
    }

    private void notifySelect(Coupon coupon, View view) {
        // Clicks on unavailable coupons stop here and never reach the listener.
        if (!coupon.available()) {
            return;
        }

        if (itemSelectListener != null) {
            itemSelectListener.onCouponSelected(coupon);
        }
    }

    private void openCombinedDetail(Coupon coupon, View view) {
        // Falls back to UNKNOWN when the adapter's list is not a TradeCouponList.
        TradeCouponType tradeType = TradeCouponType.UNKNOWN;
        if (mList instanceof TradeCouponList) {
            tradeType = ((TradeCouponList) mList).getTradeType();
        }
        CombinedCouponDetailActivity.launch(mContext, tradeType, coupon.getSubCoupons());
    }

    /**
     * Holds the row views plus the priceText and remainsText defaults captured once at inflation.
     */
    static class ViewHolder {
        View rootView;
        TextView dateText;
        TextView priceText;
        TextView remainsText;
        TextView remainsHint;
        TextView countText;
        TextView briefText;
        ImageView checkBadge;
        ImageView selectedMark;
        ImageView cardBackground;
        ImageView rightDecor;
        ImageView leftDecor;
        float priceTextSize;
        float remainsTextSize;
        ColorStateList remainsTextColors;
    }
}
