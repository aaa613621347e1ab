/*
 * Shows a filterable list of countries taken from the shared CountryDataManager and returns the
 * tapped one to the caller. initData injects the route argument, copies the manager's list
 * (dropping excluded entries when the flag is set), registers for data updates, and asks for a
 * fetch if the copy is empty. initViews wraps that copy in an adapter. Each later update rebuilds
 * the adapter and reapplies the current filter text. A tap sets the result extras "CountryCode"
 * and "country" and finishes. onDestroy unregisters from the manager and releases the adapter.
 */
package com.obvalia.talk.baseui.country;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.talk.baselogic.R;

import java.util.ArrayList;

@Route(
        path = "/base/activity/select/country",
        name = "选择国家或地区; 返回值举例：{\"country\":\"CN\", \"CountryCode\":\"86\"}"
)
public class CountryActivity extends RendaVelBaseActivity
        implements CountryDataManager.OnCountryDataUpdateListener {
  @Autowired(
          name = "exclude",
          desc = "排除选择项，必填；排除属性在结构体中配置"
  )
  boolean bCheckExclude = false;

  private ArrayList<Country> countries;
  private CountryAdapter adapter;

  private EditText filterText;
  private ListView countryList;
  @Override
  protected int getLayoutResId() {
    return R.layout.base_activity_country;
  }

  @Override
  protected void getViews() {
    filterText = findViewById(R.id.edit_filter_text);
    countryList = findViewById(R.id.list_country);
  }

  @Override
  protected boolean initData() {
    // Injection must come before loadCountries, because loadCountries reads bCheckExclude.
    ARouter.getInstance()
            .inject(this);
    loadCountries();
    CountryDataManager.getInstance().registerOnCountryDataUpdateListener(this);
    // Nothing fetched yet: the list is asked for and shown when it arrives.
    if (countries.isEmpty()) {
      CountryDataManager.getInstance().update();
    }
    return true;
  }

  private void loadCountries() {
    // Copies the manager's list into a new ArrayList, so the removals below change only this
    // activity's list.
    countries = new ArrayList<>(CountryDataManager.getInstance().getCountryList());
    if (bCheckExclude) {
      // Excluded entries are gathered first and removed afterwards, because removing inside the
      // for-each would throw ConcurrentModificationException.
      ArrayList<Country> removeCountry = new ArrayList<>();
      for (Country country : countries) {
        if (country.isExcluded()) {
          removeCountry.add(country);
        }
      }
      countries.removeAll(removeCountry);
    }
  }

  @Override
  protected void initViews() {
    adapter = new CountryAdapter(this, countries);
    countryList.setAdapter(adapter);
  }

  /**
   * Replaces the adapter with one over the fresh list and re-runs the filter, so the list stays
   * matched to whatever text is already typed.
   */
  @Override
  public void onCountryDataUpdate() {
    loadCountries();
    adapter = new CountryAdapter(this, countries);
    adapter.filter(filterText.getText().toString());
    countryList.setAdapter(adapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering stops later updates from reaching this destroyed activity through the
    // manager's listener list.
    CountryDataManager.getInstance().unregisterOnCountryDataUpdateListener(this);
    if (adapter != null) {
      adapter.release();
    }
  }

  @Override
  protected void registerListeners() {
      filterText.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

          // Re-filters on every keystroke; a null sequence is treated as an empty filter.
          adapter.filter(s == null ? "" : s.toString());
        }
      });

      countryList.setOnItemClickListener((parent, view, position, id) -> {
          // Guards against a position beyond the adapter's current, possibly filtered, item count.
          if (position < adapter.getCount()) {
            Intent intent = new Intent();
            // The caller reads the dialling code under "CountryCode" and the country string code
            // under "country".
            intent.putExtra("CountryCode", ((Country) adapter.getItem(position)).code());
            intent.putExtra("country", ((Country) adapter.getItem(position)).countryStringCode());
            setResult(RESULT_OK, intent);
            finish();
          }
      });
  }
}
