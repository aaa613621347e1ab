/*
 * Asks for a live price and returns it to the caller in cents as the int extra "price" with
 * RESULT_OK; leaving with back sets no result.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.input.DecimalCountInputFilter;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class InputLivePriceActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements EventListener {

    private Button commitButton;
    private EditText priceEditText;

    /**
     * Opened for result; the caller reads "price" from the returned intent.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, InputLivePriceActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_input_live_price;
    }

    @Override
    protected void getViews() {
        commitButton = findViewById(R.id.btnCommit);
        priceEditText = findViewById(R.id.etPrice);
    }

    @Override
    protected void initViews() {
        // Input goes through a DecimalCountInputFilter built with 2.
        priceEditText.setFilters(new InputFilter[]{
                new DecimalCountInputFilter(2)
        });

        commitButton.setOnClickListener(v -> {
            // An empty field shows the price toast and keeps the screen open.
            if (TextUtils.isEmpty(priceEditText.getText())) {
                ToastUtil.show(getString(R.string.direct_broadcasting_input_price_toast));
                return;
            }

            // A lone decimal point passes the filter but is no number: the same toast, nothing
            // returned.
            float price;
            try {
                price = Float.parseFloat(priceEditText.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtil.show(getString(R.string.direct_broadcasting_input_price_toast));
                return;
            }

            // price is returned in cents
            Intent intent = new Intent();
            // Example: "12.5" becomes 12.5f × 100 = 1250, rounded so the float error is absorbed.
            intent.putExtra("price", Math.round(price * 100));
            // Math.round of a float returns an int, so the extra is an int; very large entries
            // clamp to Integer.MAX_VALUE, for example "30000000" becomes 2147483647.
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // The keyboard opens on the price field as soon as the screen is set up.
        AndroidVersion.showSoftInput(priceEditText, this);
    }

    @Override
    protected boolean initData() {
        // No extras are needed, so setup always continues.
        return true;
    }

    /**
     * Left empty because the commit listener is set in initViews.
     */
    @Override
    protected void registerListeners() {

    }
}
