/*
 * Lets a servicer set a price. Started with a member_info extra, the price applies to that one
 * student; without it, it is the servicer's own general price. An input filter limits which
 * characters can be typed, and a text watcher enables the commit button and colours the frame by
 * JNTextFormater's isPrice check. The commit click parses the text and passes it to setPrice.
 * setPrice enforces the 0.5 to 5.0 range and may ask for confirmation, then submitPrice posts the
 * value to the endpoint that matches the mode.
 */
package cn.obvalia.talk.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.WaitingDialog;
import cn.cydevex.util.DeviceUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.data.MemberInfo;
import cn.obvalia.talk.common.util.NetTaskExt;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPriceActivity extends BaseActivity {

    private Button commitButton;
    /**
     * memberInfo is null when no member_info extra was passed. When it is set, the title, texts
     * and endpoint change, and student_id is added to the request.
     */
    EditText priceInput;
    LinearLayout inputLayout;
    MemberInfo memberInfo;
    private TextView promptView;

    private class CommitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            double price = Double.parseDouble(priceInput.getText().toString());
            setPrice(price);
        }
    }

    /**
     * Holds the price chosen before the dialog so that confirming submits that exact value;
     * cancelling sends nothing.
     */
    private class PriceConfirmListener implements SDAlertDlg.OnSDAlertDlgResult {
        private final double price;

        PriceConfirmListener(double price) {
            this.price = price;
        }

        @Override
        public void onClick(boolean confirm) {
            if (confirm) {
                submitPrice(price);
            }
        }
    }


    /**
     * Started this way, the screen sets a price for that one member, and the caller gets the
     * result through the request code.
     */
    public static void startForResult(Activity activity, MemberInfo memberInfo, int code) {
        Intent starter = new Intent(activity, MyPriceActivity.class);
        starter.putExtra("member_info", memberInfo);
        activity.startActivityForResult(starter, code);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MyPriceActivity.class);
        context.startActivity(starter);
    }

    private class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputString = s.toString();
            // Invalid text disables commit and shows the red frame; valid text enables it and
            // shows the blue frame.
            if (!JNTextFormater.getInstance().isPrice(inputString)) {
                commitButton.setEnabled(false);
                inputLayout.setBackgroundResource(R.drawable.bg_red_dash_line);
            } else {
                commitButton.setEnabled(true);
                inputLayout.setBackgroundResource(R.drawable.bg_blue_dash_line);
            }
        }
    }

    private class PriceInputFilter implements InputFilter {

        /**
         * Returning null keeps the typed text, and returning "" drops it. Example: with "0"
         * entered, typing 5 passes the character check but is dropped by the leading-zero rule.
         * With "12." entered, a second '.' is dropped by the last check.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //只允许输入数字
            if (TextUtils.isEmpty(source)) {
                return "";
            }
            // A typed '0' is kept after "0.", and dropped when the current text is not empty and has no '.'.
            if (source.charAt(0) == '0') {
                if (dest != null && dest.toString().startsWith("0.")) {
                    return null;
                } else if (dest != null && dest.length() > 0 && !dest.toString().contains(".")) {
                    return "";
                }
            }

            // The whole source must appear as a run inside the digit-and-dot string, so a single
            // character such as 'a' is refused.
            if (("0123456789.").indexOf(source.toString()) < 0) {
                return "";
            }

            // Once the text starts with '0', only a source equal to "." passes here; a '0' typed
            // after "0." was already accepted above.
            if (!TextUtils.isEmpty(dest.toString()) && dest.toString().startsWith("0")) {
                if (source.equals(".")) return null;
                return "";
            }

            if (".".equals(source.toString()) && dest != null && dest.toString().contains(".")) {
                return "";
            }
            return null;
        }
    }

    private void setPrice(final double price) {
        // Example: 0.4 or 5.5 only shows the limit toast, and 1.0 is sent straight away. 2.0 from
        // a teacher without a custom price first opens the suggestion dialog and is sent only if
        // confirmed.
        if (price < 0.5 || price > 5.0) {
            ToastUtil.show(getString(R.string.my_price_activity_limit_prompt));
        } else if (!AppInstance.getTeacherStats().hasCustomPrice() && !(price < 1.5)) {
            EventTracker.track(this, "change_price", "新老师价格建议提示弹出");
            SDAlertDlg.show(DeviceUtil.isChinese() ? "提示" : "Suggestion",
                    getString(R.string.my_activity_change_price_inter_zone_prompt),
                    this, new PriceConfirmListener(price))
                    .show(DeviceUtil.isChinese() ? "继续修改" : "Edit");
        } else {
            submitPrice(price);
        }
    }


    private void submitPrice(double price) {
        // student_id is added only in per-student mode, where the request goes to the per-student
        // endpoint; otherwise the user's own price is updated.
        JSONObject object = new JSONObject();
        try {
            object.put("price", price);
            if (memberInfo != null) {
                object.put("student_id", memberInfo.getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The waiting dialog is shown before posting; the callback is built with this activity.
        WaitingDialog.show(this, true);
        NetTaskExt.post(this, memberInfo != null ? "/price/updateuserspecprice" : "/price/updateuserprice", object, new PriceSubmitCallback(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_price;
    }


    @Override
    protected boolean initVariables() {
        if (getIntent().hasExtra("member_info")) {
            memberInfo = (MemberInfo) getIntent().getSerializableExtra("member_info");
        } else {
            memberInfo = null;
        }
        return true;
    }

    @Override
    protected void initViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
        inputLayout = (LinearLayout) findViewById(R.id.vgInput);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void initData() {
        if (memberInfo != null) {
            titleBar.setLeftText(getString(R.string.my_price_set_price_title, memberInfo.getNickName()));
            commitButton.setText(getString(R.string.my_price_set_price_button));
            promptView.setText(getString(R.string.my_price_set_price_prompt));
        }
        // setFilters replaces the EditText's whole filter array, so this filter is the only one
        // left on the field.
        priceInput.setFilters(new InputFilter[]{new PriceInputFilter()});
    }

    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(new CommitClickListener());
        priceInput.addTextChangedListener(new PriceTextWatcher());
    }
}
