/*
 * Binds ServicerProfile entries from a BaseList to rows built and filled by ServicerItemHolder,
 * passing three display options: infoType picks what the info line shows, and two one-way switches
 * hide the status view and the extra info. It registers with CountryDataManager when constructed
 * and unregisters in clear(), and redraws every row on a country data update so that flags and
 * country names catch up.
 */
package com.rendavel.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.BaseListAdapter2;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.network.data.list.BaseList;

public class ServicerAdapter extends BaseListAdapter2<ServicerItemHolder, ServicerProfile>
        implements CountryDataManager.OnCountryDataUpdateListener {

    private int infoType = 0;
    private boolean showStatusView = true;
    private boolean showExtraInfo = true;

    public ServicerAdapter(Context context, BaseList list) {
        super(context, list);
        // Stays registered until clear() is called.
        CountryDataManager.getInstance().registerOnCountryDataUpdateListener(this);
    }

    @Override
    public void clear() {
        super.clear();
        CountryDataManager.getInstance().unregisterOnCountryDataUpdateListener(this);
    }

    /**
     * There is no way to turn either switch back on, and neither triggers a redraw, so each only
     * affects rows bound afterwards.
     */
    public void hideStatusView() {
        showStatusView = false;
    }

    public void hideExtraInfo() {
        showExtraInfo = false;
    }

    @Override
    protected void onBindViewHolder(int position, ServicerItemHolder viewHolder) {

        ServicerProfile servicerProfile = (ServicerProfile) mList.itemAt(position);
        viewHolder.bind(servicerProfile, infoType, showStatusView, showExtraInfo);
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        // The holder stores itself as the root view's tag, and the base adapter's analytics key
        // and tag are handed on for row clicks.
        ServicerItemHolder holder =
                new ServicerItemHolder(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        return holder.getRootView();
    }

    /**
     * ServicerItemHolder handles values 0 to 3; any other value leaves the info line empty.
     */
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    @Override
    public void onCountryDataUpdate() {
        notifyDataSetChanged();
    }
}
