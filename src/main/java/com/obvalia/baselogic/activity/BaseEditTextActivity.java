/*
 * Abstract single-input screen: subclasses fill the title, content, hint and button text fields,
 * add any extra views, and receive the entered text when the view with id e is clicked. The fields
 * must be set before initViews runs, because they are copied into the views there.
 */
package com.obvalia.baselogic.activity;

import android.os.Bundle;
import android.view.View;

import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baselogic.databinding.BaseActivityEditTextBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

public abstract class BaseEditTextActivity extends BaseBindingActivity<RendaVelViewModel, BaseActivityEditTextBinding>
        implements View.OnClickListener {
    protected String title;
    protected String content;
    protected String buttonText;
    protected String hint;

    @Override
    protected int getLayoutResId() {
        return R.layout.d;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(title);
        mBindingView.etInput.setHint(hint);
        mBindingView.tvPrompt.setText(content);
        mBindingView.btnConfirm.setText(buttonText);
        // Subclass views are set up after the shared texts, so they can override or extend them.
        setupExtraViews();

        // Puts the cursor after any prefilled text, so typing continues at the end.
        mBindingView.etInput.setSelection(mBindingView.etInput.getText().length());
    }


    protected abstract void setupExtraViews();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.e) {
            onSubmitText(getInputText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is requested after super.onCreate, so that mBindingView exists by the time
        // it is read here.
        AndroidPlatformUtil.showSoftInput(mBindingView.etInput, this);
    }

    @Override
    protected void registerListeners() {
        mBindingView.btnConfirm.setOnClickListener(this);
    }

    /**
     * Returns the raw text, without trimming.
     */
    protected String getInputText() {
        return mBindingView.etInput.getText().toString();
    }


    protected abstract void onSubmitText(String content);
}
