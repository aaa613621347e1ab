/*
 * Holds the country picker's list data: the constructor copies the given countries into all and
 * fills shown from it. filter rebuilds shown from all and calls notifyDataSetChanged, so getCount,
 * getItem and getView, which read only shown, follow the last filter. release empties both lists.
 */
package com.obvalia.talk.baseui.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.baselogic.country.model.Country;
import com.obvalia.talk.baselogic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country picker's list: each row shows a country's name and phone code. filter keeps the
 * countries whose name, English name, ISO code or phone code contains the text (any case); an
 * empty text shows them all again.
 */
class CountryAdapter extends BaseAdapter {
    private final Context context;
    private final List<Country> all;
    private final List<Country> shown = new ArrayList<>();

    CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        // Copies the list, so later changes to the caller's list don't change what filter
        // searches.
        this.all = new ArrayList<>(countries);
        shown.addAll(all);
    }

    void filter(String text) {
        // text must not be null; it is trimmed and lowercased with Locale.ROOT, so " CN " becomes
        // "cn", and a text of spaces only counts as empty and keeps every country.
        String key = text.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        for (Country country : all) {
            if (key.isEmpty() || matches(country, key)) {
                shown.add(country);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean matches(Country country, String key) {
        // The phone code is compared as it stands, without lowercasing, since digits have no case.
        return country.country().toLowerCase(Locale.ROOT).contains(key)
                || country.getEnglishName().toLowerCase(Locale.ROOT).contains(key)
                || country.countryStringCode().toLowerCase(Locale.ROOT).contains(key)
                || country.code().contains(key);
    }

    /** Drops the lists when the screen closes. */
    void release() {
        all.clear();
        shown.clear();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in shown, so ids change after each filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one, else inflates a new row without
        // attaching it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.base_item_country, parent, false);
        Country country = shown.get(position);
        ((TextView) view.findViewById(R.id.tv_country_name)).setText(country.country());
        ((TextView) view.findViewById(R.id.tv_country_code)).setText("+" + country.code());
        return view;
    }
}
