/*
 * Shows the banks held by the shared BankSalaryModel and returns the one the user taps to the
 * activity that launched it. initData gets the model and registers this activity as its listener.
 * initViews builds the adapter over the model's current list, and each onBankListChanged callback
 * pushes the model's latest list into that adapter. A tap puts the chosen BankInfo under the
 * "bank" extra with RESULT_OK and finishes. onDestroy unregisters the listener so the model no
 * longer holds this activity.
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
import cn.obvalia.talk.module.my.salary.model.BankInfo;
import cn.obvalia.talk.module.my.salary.model.BankSalaryModel;

import app.talk.res.IdRes;
import app.talk.res.LayoutRes;
import app.talk.res.StringRes;

import java.util.ArrayList;

public class AccountSelectBankActivity extends BaseActivity implements
    BankSalaryModel.BankListListener {

  private BankSalaryModel bankModel;


  /**
   * The chosen bank reaches the caller's onActivityResult under the given request code, in the
   * "bank" extra.
   */
  public static void start(Activity activity, int request) {
    Intent intent = new Intent(activity, AccountSelectBankActivity.class);
    activity.startActivityForResult(intent, request);
  }

  private ListView listView;

  private BankAdapter adapter;

  /**
   * Re-reads getBanks and redraws. It does nothing until initViews has created the adapter, so a
   * model callback that arrives before then is ignored.
   */
  public void refreshAdapter() {
    if (adapter != null) {
      adapter.setBanks(bankModel.getBanks());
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
    // A null instance makes initData return false. The listener is registered only once a model
    // exists.
    bankModel = BankSalaryModel.instance();
    if (null == bankModel) {
      return false;
    }

    bankModel.registerListener(this);
    return true;
  }

  @Override
  protected void initViews() {
    getMNavBar().setLeftText(getString(StringRes.salary_account_title_bank_name));
    // Relies on bankModel having been set by initData. The refresh on the next lines reads the
    // list again, so a change that lands between these calls is still shown.
    adapter = new BankAdapter(this, bankModel.getBanks());
    listView.setAdapter(adapter);
    refreshAdapter();
  }

  @Override
  protected void onDestroy() {
    // bankModel stays null when initData failed, so there may be nothing to unregister.
    if (bankModel != null) {
      bankModel.unregisterListener(this);
    }
    super.onDestroy();
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener((parent, view, position, id) -> {
      // The position indexes the adapter's current list, so the returned bank is the row the user
      // saw.
      BankInfo bank = (BankInfo) adapter.getItem(position);
      Intent intent = new Intent();
      intent.putExtra("bank", bank);
      setResult(RESULT_OK, intent);
      finish();
    });
  }

  @Override
  public void onBankListChanged() {
    refreshAdapter();
  }

  /**
   * Keeps only a reference to the list it is given. setBanks swaps that reference and asks the
   * ListView to redraw.
   */
  private class BankAdapter extends BaseAdapter {

    BankAdapter(Context context, ArrayList<BankInfo> banks) {
      this.banks = banks;
      this.context = context;
    }

    private ArrayList<BankInfo> banks;

    public void setBanks(ArrayList<BankInfo> banks) {
      this.banks = banks;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // A null list shows zero rows instead of throwing, so the model may hand out null before its
      // data is loaded.
      return null == banks ? 0 : banks.size();
    }

    @Override
    public Object getItem(int position) {
      return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    private Context context;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      // Only a fresh row is inflated and given a holder in its tag. Recycled rows keep the tag set
      // here, so the lookup below works in both cases.
      if (view == null) {
        BankViewHolder bankViewHolder = new BankViewHolder();
        view = LayoutInflater.from(context).inflate(LayoutRes.view_item_country, null);
        bankViewHolder.nameView = (TextView) view.findViewById(IdRes.text_country);
        view.setTag(bankViewHolder);
      }

      BankViewHolder bankViewHolder = (BankViewHolder) view.getTag();
      BankInfo bank = (BankInfo) getItem(position);
      bankViewHolder.nameView.setText(bank.getName());
      return view;
    }


    private class BankViewHolder {
      private TextView nameView;
    }
  }
}
