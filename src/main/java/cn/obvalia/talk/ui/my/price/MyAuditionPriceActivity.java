/*
 * Lets the user set a trial price and sends it to the server. Input passes a filter that keeps at
 * most one digit after the decimal point. Tapping commit normalises and parses the text, and
 * checkPrice keeps it between 0.1 and the standard price. submitPrice then posts it as "fprice" to
 * the trial-price endpoint behind a progress dialog. On success the account is refreshed and the
 * screen closes; on failure the server's error message is shown.
 */
package cn.obvalia.talk.ui.my.price;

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

import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.price.PriceInfo;
import cn.obvalia.talk.model.server.CommonParams;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改试听价格
 */
public class MyAuditionPriceActivity extends BaseActivity {


    public static void start(Context context) {
        Intent intent = new Intent(context, MyAuditionPriceActivity.class);
        context.startActivity(intent);
    }

    private PriceInfo priceInfo;

    private Button commitButton;
    private EditText priceInput;
    private LinearLayout inputLayout;
    private TextView promptView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_audition_price;
    }

    @Override
    protected boolean initData() {
        // Without a PriceInfo initData returns false; initViews and checkPrice read priceInfo
        // directly.
        priceInfo = AppContext.getPriceInfo();

        return priceInfo != null;
    }

    @Override
    protected void getViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        inputLayout = (LinearLayout) findViewById(R.id.vgInput);
    }

    @Override
    protected void initViews() {
        promptView.setText(AppContext.getAppConfig().getTrailPriceTip());
        priceInput.setHint("0.1~" + priceInfo.getMyPrice());

        priceInput.setFilters(new InputFilter[]{
                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // The filter rebuilds the text as it would be after inserting source at
                        // dstart, and checks the decimal count only when the existing text already
                        // has a dot.
                        StringBuilder strBuilder = new StringBuilder(dest);
                        if (strBuilder.toString().contains(".")) {
                            String curString = strBuilder.insert(dstart, source).toString();
                            int dotPosition = curString.indexOf('.');
                            int digitPosition = curString.length() - 1;
                            // Rejects when more than one digit would follow the dot: inserting "3"
                            // at the end of "1.5" gives "1.53", with the dot at 1 and the last
                            // index at 3, and 1 < 2, so the edit is dropped. Typing "5" after "1."
                            // gives dot 1 and last index 2; 1 < 1 is false, so it is kept.
                            if (dotPosition < digitPosition - 1) {
                                ToastUtil.show(getString(R.string.top_up_thousands_limit_prompt));
                                // Returning an empty string discards the typed characters and
                                // leaves the field unchanged.
                                return "";
                            }
                        }
                        return source;
                    }
                }
        });
    }

    private void checkPrice(double price) {
        // The upper bound is checked first: a price the NumberUtil comparison puts above the
        // standard price is refused with a toast and nothing is sent.
        if (NumberUtil.compare(1, price, priceInfo.getStandardPrice()) > 0) {
            ToastUtil.show(LocaleUtil.isChinese() ?
                    "试听价不能高于标准价哦"
                    : "Trial rate is no higher than the standard one");
        } else if (NumberUtil.compare(1, price, 0.10000000149011612) < 0) {
            ToastUtil.show(LocaleUtil.isChinese() ?
                    "试听价不能低于0.1元哦"
                    : "Trial rate is no lower than ￥0.1");
        }else {
            submitPrice(price);
        }
    }

    private void submitPrice(double price) {
        JSONObject param = new JSONObject();

        try {
            // If put throws, the exception is only printed and the request still goes out without
            // the field.
            param.put("fprice", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        DialogUtil.showProgressDialog(this, true);
        CommonParams.post(this, "/price/update/trail/price", param, new HttpTask.Callback() {
            @Override
            public void onTaskFinish(HttpTask task) {
                DialogUtil.dismissProgressDialog(MyAuditionPriceActivity.this);
                // Both outcomes close the progress dialog first. Success is tracked, the account
                // is refreshed and the screen finishes; a failure keeps the screen open and shows
                // the result's error message.
                if (task.result.success) {
                    EventTracker.track(AppConfig.getContext(), "change_price", "成功设置试听价（成功才算）");
                    AppContext.getAccount().refresh();
                    MyAuditionPriceActivity.this.finish();
                } else {
                    ToastUtil.show(task.result.getErrorMessage());
                }
            }
        });
    }

    @Override
    protected void registerListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. A leading dot gets a "0" prepended, so ".5" is parsed
                // as 0.5 before checkPrice validates it.
                String priceStr = priceInput.getText().toString();
                if (!TextUtils.isEmpty(priceStr)) {
                    if (priceStr.startsWith(".")) {
                        priceStr = "0" + priceStr;
                    }

                    double price = Double.parseDouble(priceStr);
                    checkPrice(price);

                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The input frame shows the pressed background while the field holds any text, and
                // the normal one once it is cleared.
                if (s.length() > 0) {
                    MyAuditionPriceActivity.this.inputLayout.setBackgroundResource(R.drawable.et_bg_pressed);
                } else {
                    MyAuditionPriceActivity.this.inputLayout.setBackgroundResource(R.drawable.et_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
