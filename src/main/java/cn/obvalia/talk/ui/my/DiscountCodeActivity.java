/*
 * Lets the user type a discount code and send it to the server. The submit button is the one view
 * wired to this activity's click handler. A click reads the input field and passes the text to
 * submitCode. submitCode rejects empty text with a prompt; otherwise it builds a JSON body, shows
 * a waiting dialog and posts it, leaving the server reply to CouponCodeCallback.
 */
package cn.obvalia.talk.ui.my;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.cydevex.ui.widget.WaitingDialog;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.util.NetTaskExt;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.widget.InputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCodeActivity extends BaseActivity implements View.OnClickListener {


  public static void start(Context context) {
    Intent starter = new Intent(context, DiscountCodeActivity.class);
    context.startActivity(starter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_discount_code;
  }

  @Override
  protected boolean initVariables() {
    return true;
  }

  @Override
  protected void initViews() {
    codeInput = (InputEditText) findViewById(R.id.etDiscountCode);
    submitButton = (Button) findViewById(R.id.bnSubmit);
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initListeners() {
    submitButton.setOnClickListener(this);
  }

  private InputEditText codeInput;
  private Button submitButton;

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Only the submit button has this activity as its listener, so any other id falls through with
    // no action.
    if (R.id.bnSubmit == id) {
      submitCode(codeInput.getText().toString());
    }
  }

  private void submitCode(String code) {
    // Empty input stops here with a toast, so no dialog is shown and no request is sent.
    if (TextUtils.isEmpty(code)) {
      ToastUtil.show(getString(R.string.my_activity_input_discount_code_prompt));
      return;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("coupon_code", code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The dialog is shown before the post so it is visible while the request runs; the callback is
    // built with this activity.
    WaitingDialog.show(this, true);
    NetTaskExt.post(this, "/specialoffer/couponcode", jsonObject, new CouponCodeCallback(this));
  }

  @Override
  protected void onNavBarRightViewClick() {
    super.onNavBarRightViewClick();
  }

}
