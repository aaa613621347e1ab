/*
 * Builds and fills one list row for a servicer profile without any adapter. The constructor
 * inflates the row, tags the view with this holder so it can be fetched from the view, looks up
 * the child views once and installs the click handler. bind copies a ServicerProfile into those
 * views and can be called again to reuse the row. The click handler reads the profile that bind
 * stored, opens it through a ProfileService found by router path, records analytics and then
 * notifies an optional extra listener. The subtitle text depends on the subtitle type passed to
 * bind.
 */
package com.rendavel.customer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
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
    private final View itemView;
    private TextView nameView;
    private TextView infoView;
    private TextView subtitleView;
    private ImageView onlineIconView;
    /**
     * Set by bind and read by onItemClick, so bind must run before the row can be clicked.
     */
    private ServicerProfile profile;
    private ImageView avatarView;
    private TextView tagView;
    private View badgeView;
    private StatusView statusView;
    private View.OnClickListener itemClickListener;
    private ImageView countryFlagView;
    /**
     * pageKey and eventName form the analytics event sent on click; an empty pageKey turns that
     * event off.
     */
    protected String eventName;
    protected String pageKey;

    ServicerItemHolder(Context context, String pageKey, String eventName) {
        this.context = context;
        // Inflated with no parent, so the caller must add getView() to a container itself.
        itemView = LayoutInflater.from(context).inflate(R.layout.i, null);
        // The tag lets code that holds only the view get back to this holder.
        itemView.setTag(this);
        this.pageKey = pageKey;
        this.eventName = eventName;

        bindViews();
        bindClickListener();
    }

    private void bindViews() {
        avatarView = itemView.findViewById(R.id.y);
        statusView = itemView.findViewById(R.id.e0);
        nameView = itemView.findViewById(R.id.W);
        infoView = itemView.findViewById(R.id.O);
        subtitleView = itemView.findViewById(R.id.R);
        onlineIconView = itemView.findViewById(R.id.A);
        countryFlagView = itemView.findViewById(R.id.z);
        badgeView = itemView.findViewById(R.id.i0);
        tagView = itemView.findViewById(R.id.L);
    }

    private void onItemClick(View view) {

        LogEx.d("uid: " + profile.getUid());
        // When the router yields null the profile is not opened, but analytics and the extra
        // listener still run.
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.openProfile(context, profile);
        }
        if (!TextUtils.isEmpty(pageKey)) {
            UMAnalyticsHelper.onEvent(context, pageKey, eventName);
        }

        // The extra listener runs after the built-in handling, not instead of it.
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    /**
     * Returns "s" only for a non-Chinese locale and a duration of at least 3636: 3636 gives "s",
     * 3635 gives "", and a Chinese locale always gives "".
     */
    private String  getPluralSuffix(long duration){
        if (!AndroidPlatformUtil.isChinese() && (duration >= 3636)){
            return "s";
        }
        return "";
    }

    private void bindClickListener() {
        itemView.setOnClickListener(this::onItemClick);
    }

    private void setSubtitle(int type, String countryString) {
        String info;
        // Type 0 depends on the account: a servicer sees duration hours, anyone else sees the
        // country name, or the location when that name is empty. Types 1 to 3 show score,
        // followers and hours; any other type blanks the line.
        if (type == 0) {
            info = BaseApp.isServicer() ?
                    profile.getDurationHoursText() + context.getString(R.string.j) + getPluralSuffix(profile.getDuration()):
                    TextUtils.isEmpty(countryString) ? profile.getLocation() : countryString;
        } else if (type == 1) {
            info = context.getString(R.string.m, profile.getScore());
        } else if (type == 2) {
            info = context.getString(R.string.k, "" + profile.getFollowers());
        } else if (type == 3) {
            info = profile.getDurationHoursText() + context.getString(R.string.j) + getPluralSuffix(profile.getDuration());
        } else {
            info = "";
        }
        infoView.setText(info);
    }


    public View getView() {
        return itemView;
    }

    public void bind(ServicerProfile profile, int subtitleType, boolean showServicerStatus, boolean showCourseAttr) {
        this.profile = profile;
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(profile.getAvatar(), avatarView, R.mipmap.a);
        nameView.setText(profile.getName());
        // Each view gets a visibility in both branches, so a reused row keeps nothing from its
        // previous profile.
        if (showServicerStatus) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setData(profile.getServicerStatus());
        } else {
            statusView.setVisibility(View.GONE);
        }

        // The badge needs both the profile flag and showCourseAttr.
        if (profile.hasBadge() && showCourseAttr) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // The order sets the priority: hiding course attributes hides both views; otherwise a
        // course tag beats a course icon, and at most one of the two shows.
        if (!showCourseAttr){
            subtitleView.setVisibility(View.GONE);
            onlineIconView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(profile.getCourseTag())) {
            onlineIconView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(profile.getCourseTag());
        } else if (profile.hasCourseIcon()) {
            onlineIconView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
            // The icon URL comes from online config, keyed by 1 and the profile's course icon
            // type.
            ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance().getIconUrl(1, this.profile.getCourseIconType()), onlineIconView);
        } else {
            subtitleView.setVisibility(View.GONE);
            onlineIconView.setVisibility(View.GONE);
        }

        // Hidden first so that a row rebound to a profile without a flag does not keep the
        // previous flag.
        countryFlagView.setVisibility(View.GONE);
        String countryName = "";
        if (!TextUtils.isEmpty(profile.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(profile.getCountryCode());
            if (country != null) {
                countryName = country.country();
                if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                    countryFlagView.setVisibility(View.VISIBLE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(country.countryFlagUrl(), countryFlagView);
                }
            }
        }
        // A missing or unknown country code falls back to China, written in Chinese or English
        // depending on the locale.
        if (TextUtils.isEmpty(countryName)) {
            countryName = AndroidPlatformUtil.isChinese() ? "中国" : "China";
        }

        setSubtitle(subtitleType, countryName);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTagVisible(boolean visible) {
        tagView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
