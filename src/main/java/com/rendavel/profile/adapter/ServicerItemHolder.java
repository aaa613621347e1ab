/*
 * Inflates one servicer row, looks up its child views once, and fills them from a ServicerProfile
 * in bind(). bind also keeps the profile, which the row's click handler uses later: a click opens
 * the last bound profile through a ProfileService obtained from ARouter, and logs an analytics
 * event when a key is set. The info line is built last, because its text can depend on the country
 * name resolved while the flag is bound.
 */
package com.rendavel.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.R;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.widgets.StatusView;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;

public class ServicerItemHolder {

    private final Context context;
    private ServicerProfile profile;

    private final View rootView;
    private ImageView avatarView;
    private StatusView statusView;
    private TextView nameView;
    private TextView infoView;
    private ImageView flagView;
    private View verifiedView;
    private TextView remarkView;
    private ImageView remarkIconView;
    protected String umAnalyticsKey;
    protected String umAnalyticsTag;

    ServicerItemHolder(Context context, String key, String tag) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.A, null);
        // Lets code holding only the row view get back to this holder.
        this.rootView.setTag(this);
        this.umAnalyticsKey = key;
        this.umAnalyticsTag = tag;

        findViews();
        setupClickListener();
    }

    private void findViews() {
        avatarView = rootView.findViewById(R.id.g0);
        statusView = rootView.findViewById(R.id.e2);
        nameView = rootView.findViewById(R.id.E1);
        infoView = rootView.findViewById(R.id.q1);
        remarkView = rootView.findViewById(R.id.v1);
        remarkIconView = rootView.findViewById(R.id.j0);
        flagView = rootView.findViewById(R.id.i0);
        verifiedView = rootView.findViewById(R.id.z2);
    }

    /**
     * Requires bind() to have run first, since profile is dereferenced for the log line.
     */
    private void openProfile(View v){
        LogEx.d("uid: " + profile.id());
        ProfileService profileService =
                (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        // When the router returns no service, nothing opens but the analytics event is still sent.
        if (profileService != null) {
            profileService.openProfile(context, profile);
        }
        if (!TextUtils.isEmpty(umAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(context, umAnalyticsKey, umAnalyticsTag);
        }
    }

    /**
     * Gives "s" only outside a Chinese locale and when duration is at least 3636; for example 4000
     * gives "s" and 3000 gives "".
     */
    private String getPluralSuffix(long duration) {
        if (AndroidPlatformUtil.isChineseLocale()) return "";
        if (duration >= 3636) {
            return "s";
        }
        return "";
    }

    private void setupClickListener() {
        rootView.setOnClickListener(v -> openProfile(v));
    }

    private void bindInfoText(int infoType, String city) {

        String text = "";
        // Type 0 shows the duration text in standard releases; otherwise it shows the city, or the
        // profile label when the city is empty. Type 3 always shows the duration text.
        if (infoType == 0) {
            if (BaseApp.isStandardRelease()) {
                text = profile.getDurationHoursText() + context.getString(R.string.P) + getPluralSuffix(profile.getDuration());
            } else {

                if(TextUtils.isEmpty(city)) {
                    text = profile.getLabelText();
                } else {
                    text =  city;
                }
            }
        } else if (infoType == 1) {
            text = context.getString(R.string.a0, profile.getPriceText());
        } else if (infoType == 2) {
            text = context.getString(R.string.Y, profile.getScore() + "");
        } else if (infoType == 3) {
            text = profile.getDurationHoursText() + context.getString(R.string.P) + getPluralSuffix(profile.getDuration());
        }
        // Unknown types still set the empty text, clearing whatever a previous bind left in this
        // view.
        infoView.setText(text);
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(ServicerProfile servicerProfile, int infoType, boolean showStatusView, boolean showExtraInfo) {
        this.profile = servicerProfile;
        // The mipmap is the placeholder shown for the circular avatar.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(servicerProfile.avatarUrl(), avatarView, R.mipmap.a);
        nameView.setText(servicerProfile.getName());

        if (showStatusView) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setData(servicerProfile.getServicerStatus());
        } else {
            statusView.setVisibility(View.GONE);
        }

        // The badge needs both a verified profile and showExtraInfo.
        if (servicerProfile.isVerified() && showExtraInfo) {
            verifiedView.setVisibility(View.VISIBLE);
        } else {
            verifiedView.setVisibility(View.GONE);
        }

        if(!showExtraInfo){
            remarkView.setVisibility(View.GONE);
            remarkIconView.setVisibility(View.GONE);
        } else {
            // Remark text takes priority over the course icon; when neither is present, or extra
            // info is off, both views are hidden.
            if (!TextUtils.isEmpty(servicerProfile.getRemark())) {
                remarkIconView.setVisibility(View.GONE);
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText(servicerProfile.getRemark());
            } else {

                if (servicerProfile.hasCourseIcon()) {
                    remarkIconView.setVisibility(View.VISIBLE);
                    remarkView.setVisibility(View.GONE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getIconUrl(1, profile.getCourseIconType()), remarkIconView);
                } else {
                    remarkView.setVisibility(View.GONE);
                    remarkIconView.setVisibility(View.GONE);
                }
            }
        }

        // Hidden first so a reused row does not keep an earlier flag; it is shown again only for a
        // known country with a non-empty flag URL.
        flagView.setVisibility(View.GONE);
        String locatedCountry = "";
        if (!TextUtils.isEmpty(servicerProfile.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(servicerProfile.getCountryCode());
            if (country != null) {
                locatedCountry = country.country();
                if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                    flagView.setVisibility(View.VISIBLE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), flagView);
                }
            }
        }

        // Falls back to "China" (or its Chinese name under a Chinese locale) when the country code
        // is empty, the country is unknown, or its name is empty.
        bindInfoText(infoType,
                TextUtils.isEmpty(locatedCountry) ? (AndroidPlatformUtil.isChineseLocale() ? "中国" : "China") : locatedCountry
        );
    }
}
