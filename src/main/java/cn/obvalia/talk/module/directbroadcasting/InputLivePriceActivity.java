/*
 * Collects a price from the user and hands it back to the caller as an int "price" extra in
 * hundredths. The caller starts it with start and reads the value in onActivityResult on
 * RESULT_OK. An empty field only shows a toast and keeps the screen open.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.utils.navigation.DecimalInputFilter;

public class InputLivePriceActivity extends BaseActivity {

    private Button commitButton;
    private EditText priceInput;

    /**
     * The screen is launched for a result, so the caller must match requestCode in its
     * onActivityResult to read the "price" extra.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, InputLivePriceActivity.class), requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_input_live_price;
    }

    @Override
    protected void getViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
    }

    @Override
    protected void initViews() {
        // setFilters replaces any filters declared in the layout, so DecimalInputFilter with
        // argument 2 is the only filter applied to the field.
        priceInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length field is rejected here. Any other text goes on to be parsed
                // as a float below.
                if (TextUtils.isEmpty(priceInput.getText())) {
                    ToastUtil.showToast(getString(R.string.direct_broadcasting_input_price_toast));
                } else {
                    Intent intent = new Intent();
                    // The "price" extra is an int in hundredths: "12.5" becomes 1250. Rounding
                    // after scaling absorbs the float error.
                    intent.putExtra("price", Math.round(Float.parseFloat(priceInput.getText().toString())
                            * 100f));
                    // The result and its extra are set before finish so that the caller receives
                    // them.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        DeviceUtil.showKeyboard(priceInput, this);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {

    }
}
