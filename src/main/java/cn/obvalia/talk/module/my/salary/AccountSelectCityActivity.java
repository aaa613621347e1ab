/*
 * Lists the cities handed over by the caller and returns the one picked. start puts the list into
 * the "cities" extra. initData reads it back and fails when the extra is missing or empty, and
 * initViews wraps it in a CityAdapter. A tap first reports to ClickTracker, then returns that
 * CityInfo under "city" with RESULT_OK and finishes.
 */
package cn.obvalia.talk.module.my.salary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.salary.model.CityInfo;

import app.talk.res.IdRes;
import app.talk.res.LayoutRes;
import app.talk.res.StringRes;

import java.util.ArrayList;

public class AccountSelectCityActivity extends BaseActivity {

  /**
   * The list travels as a Serializable extra and is read back with getSerializableExtra in
   * initData.
   */
  public static void start(Activity activity, ArrayList<CityInfo> cities, int request) {
    Intent intent = new Intent(activity, AccountSelectCityActivity.class);
    intent.putExtra("cities", cities);
    activity.startActivityForResult(intent, request);
  }

  private ListView listView;

  private ArrayList<CityInfo> cities;


  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_account_bank_info_select;
  }


  @Override
  protected void getViews() {
    listView = (ListView) findViewById(IdRes.lvData);
  }

  @Override
  protected boolean initData() {
    // The cast is unchecked, so the "cities" extra must be the ArrayList that start put there.
    cities = (ArrayList<CityInfo>) getIntent().getSerializableExtra("cities");

    // A null or empty list makes initData return false, so no blank picker is built.
    if (cities == null || cities.isEmpty()) {
      return false;
    }

    return true;
  }

  @Override
  protected void initViews() {
    getMNavBar().setLeftText(getString(StringRes.salary_account_title_city_name));
    // The adapter gets the same list the click listener indexes, so position i always maps to
    // cities.get(i).
    listView.setAdapter(new CityAdapter(AccountSelectCityActivity.this, cities));
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @AutoClick
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click is reported before the result is set and the activity finishes.
        ClickTracker.trackItemClick(adapterView, view, i);
        Intent intent = new Intent();
        intent.putExtra("city", cities.get(i));
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  private class CityAdapter extends BaseAdapter {

    CityAdapter(Context context, ArrayList<CityInfo> cities) {
      this.context = context;
      this.cities = cities;
    }

    private ArrayList<CityInfo> cities;

    @Override
    public int getCount() {
      // A null list yields zero rows.
      return null == cities ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
      return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private Context context;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      if (view == null) {
        CityViewHolder cityViewHolder = new CityViewHolder();
        view = LayoutInflater.from(context).inflate(LayoutRes.view_item_country, null);
        cityViewHolder.nameView = (TextView) view.findViewById(IdRes.text_country);
        view.setTag(cityViewHolder);
      }

      CityViewHolder cityViewHolder = (CityViewHolder) view.getTag();
      CityInfo city = (CityInfo) getItem(position);
      cityViewHolder.nameView.setText(city.getName());
      return view;
    }


    private class CityViewHolder {
      private TextView nameView;
    }
  }
}
