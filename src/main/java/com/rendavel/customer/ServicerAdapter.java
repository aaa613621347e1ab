/*
 * List adapter for ServicerProfile rows. It reuses one ServicerItemHolder per row view and redraws
 * the whole list whenever country data changes. The constructor registers with CountryDataManager
 * and clear unregisters, so clear must be called to stop the updates. The display flags are passed
 * to every row each time it binds.
 */
package com.rendavel.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.BaseListAdapter;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.network.data.list.BaseList;

public class ServicerAdapter extends BaseListAdapter<ServicerProfile> implements CountryDataManager.OnCountryDataUpdateListener {

    private OnItemClickListener onItemClickListener;
    private int filterType = 0;
    private boolean showSecondLine = true;
    /**
     * Defaults to false and decides whether each row's tag is visible.
     */
    private boolean checkable;
    private boolean showAction = true;

    public ServicerAdapter(Context context, BaseList itemRmList) {
        super(context, itemRmList);
        CountryDataManager.getInstance().registerOnCountryDataUpdateListener(this);
    }

    private void notifyItemClick(int index, View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(index, view);
        }
    }

    /**
     * One-way: nothing here turns the actions back on.
     */
    public void hideActions() {
        this.showAction = false;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void clear() {
        super.clear();
        CountryDataManager.getInstance().unregisterOnCountryDataUpdateListener(this);
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public View getItemView(final int index, View convertView, ViewGroup parent) {
        ServicerItemHolder itemHolder;
        // A recycled view must carry its ServicerItemHolder as its tag; a null view gets a new
        // holder.
        if (convertView != null) {
            itemHolder = (ServicerItemHolder) convertView.getTag();
        } else {
            itemHolder = new ServicerItemHolder(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }

        itemHolder.bind((ServicerProfile) mList.itemAt(index), filterType, showSecondLine, showAction);
        itemHolder.setTagVisible(checkable);
        // Rebound on every bind, so a recycled row reports its current index, not an old one.
        itemHolder.setItemClickListener(view -> notifyItemClick(index, view));

        return itemHolder.getView();
    }

    @Override
    public void onCountryDataUpdate() {
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }
}
