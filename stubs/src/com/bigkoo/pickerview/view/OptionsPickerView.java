// Stands in for Android-PickerView (com.contrarywind, not served by the registry): an options
// picker shown as a dialog holding the caller's layout above a plain list of the options (no
// wheel). Tapping an option selects it; returnData() reports the selection to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {
    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final ListView listView;
    private final View contentView;
    private int option1;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        this.option1 = options.option1;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = options.layoutRes != 0
                ? LayoutInflater.from(options.context).inflate(options.layoutRes, root, false) : null;
        if (contentView != null) {
            root.addView(contentView);
            if (options.customListener != null) {
                options.customListener.customLayout(contentView);
            }
        }
        listView = new ListView(options.context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> option1 = position);
        root.addView(listView);
        dialog = new Dialog(options.context);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        dialog.setContentView(root);
    }

    public void setPicker(List<?> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        listView.setAdapter(new ArrayAdapter<>(options.context, android.R.layout.simple_list_item_single_choice, texts));
        if (option1 >= texts.size()) {
            option1 = 0;
        }
        if (!texts.isEmpty()) {
            listView.setItemChecked(option1, true);
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        if (options.listener != null && listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
            options.listener.onOptionsSelect(option1, 0, 0, contentView);
        }
    }
}
