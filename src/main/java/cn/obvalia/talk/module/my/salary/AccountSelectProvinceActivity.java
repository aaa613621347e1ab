/*
 * Runs the first step of a province-then-city pick. Provinces come from the shared
 * ProvinceSalaryModel, which has this activity as a listener from initData until onDestroy and
 * refreshes the adapter on every change. Tapping a province stores it in selectedProvince and
 * opens AccountSelectCityActivity with that province's cities under request code 1000. When the
 * city picker returns OK, its intent, which already holds "city", gets the stored province added
 * as "province" and goes back to this activity's caller before it finishes.
 */
package cn.obvalia.talk.module.my.salary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.salary.model.ProvinceInfo;
import cn.obvalia.talk.module.my.salary.model.ProvinceSalaryModel;

import app.talk.res.IdRes;
import app.talk.res.LayoutRes;
import app.talk.res.StringRes;

import java.util.ArrayList;

public class AccountSelectProvinceActivity extends BaseActivity implements
    ProvinceSalaryModel.ProvinceListListener {

  private ProvinceSalaryModel provinceModel;

  public static void start(Activity activity, int request) {
    Intent intent = new Intent(activity, AccountSelectProvinceActivity.class);
    activity.startActivityForResult(intent, request);
  }

  private ListView listView;

  private ProvinceAdapter adapter;

  /**
   * Re-reads getProvinces and redraws. It does nothing before initViews has created the adapter,
   * so an early model callback is ignored.
   */
  public void refreshAdapter() {
    if (adapter != null) {
      adapter.setProvinces(provinceModel.getProvinces());
    }
  }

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
    // A null model makes initData return false, and no listener is registered.
    provinceModel = ProvinceSalaryModel.instance();
    if (null == provinceModel) {
      return false;
    }

    provinceModel.registerListener(this);
    return true;
  }

  @Override
  protected void initViews() {
    getMNavBar().setLeftText(getString(StringRes.salary_account_title_province));
    // Uses the provinceModel set by initData. The refresh that follows reads the list again.
    adapter = new ProvinceAdapter(this, provinceModel.getProvinces());
    listView.setAdapter(adapter);
    refreshAdapter();
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener((parent, view, position, id) -> {
      ProvinceInfo province = (ProvinceInfo) adapter.getItem(position);
      // Stored before the city picker opens, because onActivityResult pairs this province with the
      // city that comes back.
      selectedProvince = province;
      // A null entry opens no city picker. selectedProvince is still overwritten with null.
      if (province != null) {
        AccountSelectCityActivity
            .start(AccountSelectProvinceActivity.this, province.getCities(), 1000);
      }
    });
  }

  @Override
  public void onProvinceListChanged() {
    refreshAdapter();
  }

  private ProvinceInfo selectedProvince;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1000 is the request code used for the city picker
    if (RESULT_OK == resultCode && requestCode == 1000 && data != null) {
      // Reuses the city picker's result intent, so the caller gets "city" and "province" together
      // in one result. A cancel, or any other request code, leaves this screen open to pick again.
      data.putExtra("province", selectedProvince);
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // provinceModel is null when initData failed.
    if (provinceModel != null) {
      provinceModel.unregisterListener(this);
    }
    super.onDestroy();
  }

  private class ProvinceAdapter extends BaseAdapter {

    ProvinceAdapter(Context context, ArrayList<ProvinceInfo> provinces) {
      this.provinces = provinces;
      this.context = context;
    }

    private ArrayList<ProvinceInfo> provinces;

    /**
     * Swaps in the new list reference and asks the ListView to redraw. A null list shows no rows,
     * as getCount below handles null.
     */
    public void setProvinces(ArrayList<ProvinceInfo> provinces) {
      this.provinces = provinces;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return null == provinces ? 0 : provinces.size();
    }

    @Override
    public Object getItem(int position) {
      return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private Context context;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      // Only a fresh row is inflated and given a holder in its tag. Recycled rows reuse it.
      if (view == null) {
        ProvinceViewHolder provinceViewHolder = new ProvinceViewHolder();
        view = LayoutInflater.from(context).inflate(LayoutRes.view_item_country, null);
        provinceViewHolder.nameView = (TextView) view.findViewById(IdRes.text_country);
        view.setTag(provinceViewHolder);
      }

      ProvinceViewHolder provinceViewHolder = (ProvinceViewHolder) view.getTag();
      ProvinceInfo province = (ProvinceInfo) getItem(position);
      provinceViewHolder.nameView.setText(province.getName());
      return view;
    }


    private class ProvinceViewHolder {
      private TextView nameView;
    }
  }
}
