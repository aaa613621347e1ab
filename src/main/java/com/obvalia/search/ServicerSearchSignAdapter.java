/*
 * Binds each ServicerProfile search result to a 65dp row with avatar, sign, optional country flag
 * and divider, and opens that profile when the row is tapped. The caller stores the query through
 * setSearchText. onBindViewHolder then finds the first case-insensitive match in the sign, trims
 * the head of long signs so the match stays in view, and colours the matched span. getItemView
 * inflates the row and caches its views in a ViewHolder kept as the view's tag, and
 * onBindViewHolder fills that holder. A tap logs an analytics event when a key is set and passes
 * the profile to a ProfileService looked up through ARouter.
 */
package com.obvalia.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.utils.AndroidPlatformUtil;

public class ServicerSearchSignAdapter extends BaseListAdapter2 <ServicerSearchSignAdapter.ViewHolder, ServicerProfile>{

    /**
     * Set to true by the two-argument constructor. When true, only the last row shows its divider;
     * when false, every row hides it.
     */
    private final boolean showLastDivider;
    /**
     * Query used for matching and highlighting. Null or empty shows every sign in full with no
     * highlight.
     */
    private String searchText;


    public ServicerSearchSignAdapter(Context context, BaseList list) {
        super(context, list);
        showLastDivider = true;
    }

    public ServicerSearchSignAdapter(Context context, BaseList list, boolean showLastDivider) {
        super(context, list);
        this.showLastDivider = showLastDivider;
    }

    /**
     * Logs the analytics event only when a key has been set, then resolves the profile service by
     * its route path. If the lookup yields null, the tap does nothing more.
     */
    private void openProfile(ServicerProfile servicerProfile, View view) {
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.openProfile(mContext, servicerProfile);
        }
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {

        if (holder == null) {
            return;
        }

        ServicerProfile servicerProfile = getItem(position);

        // With no search text, the full sign is shown with no highlight.
        if (TextUtils.isEmpty(searchText)) {
            holder.nameText.setText(servicerProfile.getSign());
        } else {
            // Upper-casing both sides makes the match ignore case. index is -1 when the query is
            // absent, which takes the untrimmed branch.
            int index = servicerProfile.getSign().toUpperCase().indexOf(searchText.toUpperCase());
            String text;
            // cut off the head of long texts so the match stays visible
            if (index > 20) {
                // Keeps the 20 characters before the match. For a match at index 30, text becomes
                // "..." followed by the sign from index 10, so the match now starts at index 23.
                text = "...";
                text += servicerProfile.getSign().substring(index - 20);
            } else {
                text = servicerProfile.getSign();
            }

            // The match position is found again inside text because trimming and the "..." prefix
            // shift it. When no match exists, the contains check fails and the text is shown
            // plain.
            if (text.toUpperCase().contains(searchText.toUpperCase())) {
                holder.nameText.setText(SpanUtils.setColorSpan(text.toUpperCase().indexOf(searchText.toUpperCase()), searchText.length(), text,
                        ResourcesUtils.getColor(mContext, R.color.search_highlight)));
            } else {
                holder.nameText.setText(text);
            }
        }

        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(servicerProfile.avatarUrl(), holder.avatar, R.mipmap.default_avatar);
        // Servicer rows have no subtitle, so it is cleared on every bind and never shows text from
        // an earlier item.
        holder.subtitleText.setText("");
        // The listener captures this bind's profile, so a rebound view opens the profile it
        // currently shows.
        holder.itemClickView.setOnClickListener(v -> openProfile(servicerProfile, v));

        // Only the final position can show a divider, and only when showLastDivider is set.
        if (showLastDivider && position == getItemCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // The flag is hidden first and shown only when the country code resolves to a non-empty
        // flag URL, so a row bound earlier keeps no stale flag.
        holder.countryFlag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(servicerProfile.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(servicerProfile.getCountryCode());
            if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                holder.countryFlag.setVisibility(View.VISIBLE);
                ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), holder.countryFlag);
            }
        }
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_sign, parent, false);
        holder.avatar = view.findViewById(R.id.img_avatar);
        holder.countryFlag = view.findViewById(R.id.img_flag);
        holder.nameText = view.findViewById(R.id.text_name);
        holder.subtitleText = view.findViewById(R.id.text_subtitle);
        holder.divider = view.findViewById(R.id.view_divider);
        holder.itemClickView = view.findViewById(R.id.item_container);
        view.setTag(holder);

        // Every row gets a fixed height of 65dp. AbsListView.LayoutParams is the layout type a
        // list parent uses for its children.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(65.0F, mContext)));

        return view;
  }

    /**
     * Only stores the query. Rows pick it up when they are next bound, because this method does
     * not refresh the list.
     */
    public void setSearchText(String text) {
        searchText = text;
    }

    static class ViewHolder {
        public ImageView avatar;
        public ImageView countryFlag;
        public TextView nameText;
        public TextView subtitleText;
        public View divider;
        public View itemClickView;
    }
}
