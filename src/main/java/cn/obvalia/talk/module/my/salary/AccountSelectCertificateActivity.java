/*
 * Offers a fixed list of five localized identity-document types and returns the chosen one as a
 * number, not as text. initViews builds the list from string resources and hands it to a
 * CertificateAdapter. The click listener maps the tapped row to a code under the "certificate"
 * extra, sets RESULT_OK and finishes. No model or listener is involved, so initData always returns
 * true.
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

import app.talk.res.IdRes;
import app.talk.res.LayoutRes;
import app.talk.res.StringRes;

import java.util.ArrayList;

public class AccountSelectCertificateActivity extends BaseActivity {

  public static void start(Activity activity, int request) {
    Intent intent = new Intent(activity, AccountSelectCertificateActivity.class);
    activity.startActivityForResult(intent, request);
  }

  private ListView listView;

  private CertificateAdapter adapter;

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
    return true;
  }

  @Override
  protected void initViews() {
    // The nav bar is checked for null here before its title is set.
    if (null != getMNavBar()) {
      getMNavBar().setLeftText(
          getString(StringRes.salary_account_certificate));
    }

    // The order of these adds fixes the returned codes: id_card gives 1, id_card_foreign 2,
    // id_card_hongkong 3, id_card_taiwan 4 and id_card_aomen 5. Inserting or reordering entries
    // changes what callers receive.
    ArrayList<String> certificates = new ArrayList<>();
    certificates.add(getString(StringRes.id_card));
    certificates.add(getString(StringRes.id_card_foreign));
    certificates.add(getString(StringRes.id_card_hongkong));
    certificates.add(getString(StringRes.id_card_taiwan));
    certificates.add(getString(StringRes.id_card_aomen));

    adapter = new CertificateAdapter(this, certificates);
    listView.setAdapter(adapter);

    adapter.notifyDataSetChanged();
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener((parent, view, position, id) -> {
      Intent intent = new Intent();
      // certificate types are numbered from 1 in list order
      intent.putExtra("certificate", position + 1);
      setResult(RESULT_OK, intent);
      finish();
    });
  }

  private class CertificateAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> certificates;

    CertificateAdapter(Context context, ArrayList<String> certificates) {
      this.certificates = certificates;
      this.context = context;
    }

    @Override
    public int getCount() {
      return null == certificates ? 0 : certificates.size();
    }

    @Override
    public Object getItem(int position) {
      return certificates.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The item id equals the position, so row 0 has id 0, row 4 has id 4.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CertificateViewHolder certificateViewHolder;
      // A new row gets an inflated view and a holder stored in its tag. A recycled row reads its
      // holder back from the tag, so findViewById runs once per row view.
      if (convertView == null) {
        certificateViewHolder = new CertificateViewHolder();
        convertView = LayoutInflater.from(context).inflate(LayoutRes.view_item_country, null);
        certificateViewHolder.nameView = (TextView) convertView.findViewById(IdRes.text_country);
        convertView.setTag(certificateViewHolder);
      } else {
        certificateViewHolder = (CertificateViewHolder) convertView.getTag();
      }
      // The label is the localized string itself, taken by position from the same list the codes
      // are based on.
      certificateViewHolder.nameView.setText(certificates.get(position));
      return convertView;
    }

    private class CertificateViewHolder {
      private TextView nameView;
    }
  }
}
