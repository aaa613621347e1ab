/*
 * List adapter that draws each ServicerProfile as a fixed-height row with an avatar, name,
 * duration text, an optional country flag and a button that opens the profile. getItemView
 * inflates a row and stores its child views in a ViewHolder kept as the view's tag, and
 * onBindViewHolder fills that holder for a position. The keyword from setKeyword is read at bind
 * time to color the first case-insensitive match in the name. The profile button logs the
 * analytics event set on the base adapter, then asks a routed ProfileService to open the profile.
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

public class ServicerSearchNameAdapter extends
        BaseListAdapter2<ServicerSearchNameAdapter.ViewHolder, ServicerProfile> {

    /**
     * True by default through the two-argument constructor, and it lets the footer appear on the
     * last row only.
     */
    private final boolean showFooter;
    private String keyword;

    public ServicerSearchNameAdapter(Context context, BaseList list) {
        super(context, list);
        showFooter = true;
    }

    public ServicerSearchNameAdapter(Context context, BaseList list, boolean showFooter) {
        super(context, list);
        this.showFooter = showFooter;
    }

    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.g, viewGroup, false);
        holder.avatar = view.findViewById(R.id.k);
        holder.flag = view.findViewById(R.id.c);
        holder.nameText = view.findViewById(R.id.t);
        holder.infoText = view.findViewById(R.id.x);
        holder.footer = view.findViewById(R.id.M);
        holder.profileButton = view.findViewById(R.id.o);
        view.setTag(holder);
        // Every row is full width and 65 dp tall, converted to pixels for this context.
        view.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AndroidPlatformUtil.dpToPx(65, mContext))
        );
        return view;
    }

    @Override
    protected void onBindViewHolder(int i, ViewHolder viewHolder) {
        if (viewHolder != null) {
            ServicerProfile profile = getItem(i);
            // Highlight the first case-insensitive match of the keyword in the name
            if (!TextUtils.isEmpty(keyword)
                    && profile.showName().toUpperCase().contains(keyword.toUpperCase())) {
                // The start index comes from the uppercased name and the length from the keyword.
                // For the name "Joan" and the keyword "an", "JOAN".indexOf("AN") is 2, so
                // characters 2 and 3 are colored.
                viewHolder.nameText.setText(SpanUtils.setColorSpan(
                        profile.showName().toUpperCase().indexOf(keyword.toUpperCase()),
                        keyword.length(),
                        profile.showName(),
                        mContext.getResources().getColor(R.color.b)
                ));
            } else {
                viewHolder.nameText.setText(profile.showName());
            }
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(profile.avatarUrl(),
                    viewHolder.avatar, R.mipmap.b);
            viewHolder.infoText.setText(mContext.getString(R.string.e,
                    profile.getDurationHoursText()));
            // The lambda captures this position's profile, so a tap opens that row's own profile.
            viewHolder.profileButton.setOnClickListener(view -> openProfile(profile, view));
            // With 5 items, only position 4 shows the footer, and every other row hides it
            // explicitly.
            if (showFooter && i == getItemCount() - 1) {
                viewHolder.footer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.footer.setVisibility(View.GONE);
            }

            // The flag is hidden on every bind and shown only when the country code resolves to a
            // Country with a non-empty flag URL.
            viewHolder.flag.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(profile.getCountryCode())) {
                Country country = CountryDataManager.getInstance()
                        .getCountry(profile.getCountryCode());

                if (country != null && !TextUtils.isEmpty(country.countryFlagUrl())) {
                    viewHolder.flag.setVisibility(View.VISIBLE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(),
                            viewHolder.flag);
                }
            }
        }
    }

    private void openProfile(ServicerProfile profile, View view) {
        // The event is logged only when a key was set, as the search screens do through
        // setUMAnalytics.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        // The service is looked up by route path, and if none is found the tap only logs the
        // event.
        ProfileService profileService = (ProfileService) ARouter.getInstance()
                .build("/app_common/service/profile").navigation();
        if (profileService != null) {
            profileService.openProfile(mContext, profile);
        }
    }

    /**
     * This does not redraw rows itself, so the new keyword shows up when rows are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    static class ViewHolder {
        public ImageView avatar;
        public ImageView flag;
        public TextView infoText;
        public TextView nameText;
        public View footer;
        public View profileButton;
    }
}
