// Stands in for Android-PickerView's option picker (com.bigkoo.pickerview, not served by the
// registry). show() lays the caller's custom layout over the decor view (the activity's content
// when none is given) and binds it; the wheels are not drawn, the selection stays at the indexes
// the builder set; returnData() hands that selection to the listener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private View contentView;
    private List<T> options1Items;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup parent = options.decorView;
        if (parent == null && options.context instanceof Activity) {
            parent = ((Activity) options.context).findViewById(android.R.id.content);
        }
        if (parent == null) {
            return;
        }
        contentView = LayoutInflater.from(options.context).inflate(options.layoutRes, parent, false);
        parent.addView(contentView);
        if (options.customListener != null) {
            options.customListener.customLayout(contentView);
        }
    }

    public boolean isShowing() {
        return contentView != null && contentView.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public void returnData() {
        if (options.listener != null) {
            options.listener.onOptionsSelect(options.option1, options.option2, options.option3, contentView);
        }
    }
}
