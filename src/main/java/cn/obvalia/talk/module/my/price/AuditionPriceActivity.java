/*
 * Lets the user set their trial price. The commit button reads the text field, normalizes a
 * leading dot and passes the number to commitPrice. commitPrice rejects values above the account's
 * standard price or below 0.1, then sends the rest through PriceRequest. On success the profile
 * manager is refreshed and the screen closes. The text watcher only swaps the input frame's
 * background between its filled and empty looks.
 */
package cn.obvalia.talk.module.my.price;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.my.price.operation.PriceRequest;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.common.DecimalDigitsInputFilter;
import com.obvalia.talk.profile.account.ServerAccountProfile;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import talk.lib.common.R;
import talk.lib.common.utils.number.PriceMath;
import talk.lib.common.utils.analytics.EventTracker;

public class AuditionPriceActivity extends BaseActivity {

  private Button commitButton;
  private EditText priceInput;
  private TextView promptView;
  private LinearLayout inputLayout;
  /**
   * Loaded in initData and read by initViews and commitPrice without null checks, so those must
   * only run after initData has returned true.
   */
  private ServerAccountProfile accountProfile;

  public static void start(Context context) {
    context.startActivity(new Intent(context, AuditionPriceActivity.class));
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_audition_price;
  }

  @Override
  protected void getViews() {
    commitButton = (Button) findViewById(R.id.btnCommit);
    priceInput = (EditText) findViewById(R.id.etPrice);
    promptView = (TextView) findViewById(R.id.tvPrompt);
    inputLayout = (LinearLayout) findViewById(R.id.vgInput);
  }

  @Override
  protected boolean initData() {
    accountProfile = AppInstances.getServerAccountProfile();
    return accountProfile != null;
  }

  @Override
  protected void initViews() {
    promptView.setText(AppInstances.getPriceTextConfig().getAuditionPricePrompt());
    // The hint shows the accepted range, from 0.1 up to the standard price text, which matches the
    // two bounds commitPrice enforces.
    priceInput.setHint("0.1" + "~" + accountProfile.getStandardPriceText());
    priceInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});
  }

  @Override
  protected void registerListeners() {
    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @AutoClick
      public void onClick(View view) {
        ClickTracker.trackClick(view);
        String strCount = priceInput.getText().toString();
        // Empty input is ignored silently, with no toast.
        if (TextUtils.isEmpty(strCount)) {
          return;
        }
        // Prefixing a zero turns a lone "." into "0.", which parses to 0.0 instead of throwing
        // NumberFormatException; that value then reaches commitPrice and fails the 0.1 minimum.
        if (strCount.startsWith(".")) {
          strCount = "0" + strCount;
        }
        commitPrice(Double.parseDouble(strCount));
      }
    });

    priceInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any text at all selects the pressed background, and clearing the field restores the
        // normal one.
        if (charSequence.length() > 0) {
          inputLayout.setBackgroundResource(R.drawable.et_bg_pressed);
        } else {
          inputLayout.setBackgroundResource(R.drawable.et_bg_normal);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
  }

  /**
   * Only strictly greater or strictly smaller results reject a price, so the bounds themselves
   * pass. With a standard price of 3.0, an entry of 3.5 gets the "no higher than standard" toast,
   * 0.05 gets the "no lower than 0.1" toast, and both 3.0 and 0.1 are sent.
   */
  private void commitPrice(double price) {

    if (PriceMath.compare(1, price, accountProfile.getStandardPrice()) > 0) {
      String addTip = AndroidVersion.isChinese() ? "试听价不能高于标准价哦" : "Trial rate is no higher than the standard one";
      ToastUtil.show(addTip);
      return;
    }

    if (PriceMath.compare(1, price, 0.1f) < 0) {
      ToastUtil.show(AndroidVersion.isChinese() ? "试听价不能低于0.1元哦" : "Trial rate is no lower than ￥0.1");
      return;
    }

    PriceRequest.setAuditionPrice(price, new PriceRequest.PriceCallback() {
      @Override
      public void onFailure(String errMsg) {
        ToastUtil.show(errMsg);
      }

      @Override
      public void onSuccess() {
        // The event is logged only in onSuccess, so failed requests are not counted; a failure
        // leaves the screen open and shows the server's message.
        EventTracker.onEvent(BaseApp.getApplication(), "change_price", "成功设置试听价（成功才算）");
        AppInstances.getProfileManager().refresh();
        finish();
      }
    });
  }
}
