/*
 * Screen for entering a price, started for a result with no extras. initViews installs a
 * PriceInputFilter on the input field and a CommitPriceListener on the commit button, both given
 * this activity. It then applies KeyBoardUtil's settings to the same field.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

import cn.cydevex.util.KeyBoardUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.ui.base.BaseActivity;

/**
 * 输入价格
 */
public class InputPriceActivity extends BaseActivity {
    private Button commitButton;
    EditText priceInput;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, InputPriceActivity.class), requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_input_price;
    }

    @Override
    protected void getViews() {
        commitButton = (Button) findViewById(R.id.btnCommit);
        priceInput = (EditText) findViewById(R.id.etPrice);
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        // setFilters replaces any filters declared in the layout with this single filter.
        priceInput.setFilters(new InputFilter[]{new PriceInputFilter(this)});
        commitButton.setOnClickListener(new CommitPriceListener(this));

        // Runs after setFilters, so this call sees the field with PriceInputFilter already
        // installed.
        KeyBoardUtil.setEditTextFilters(priceInput, this);
    }

    @Override
    protected void registerListeners() {

    }

}
