/*
 * Shows one titled filter condition as a MultiLineRadioGroup and remembers its choice in a map
 * shared by all instances. setLabelGroup uses the group name of the first label as both the title
 * and the map key, and restores the saved value under that key. It lists a leading string-resource
 * item followed by each label's name, then pre-checks the name that matches. Clicks set
 * selectedValue through the listener, and getSelectedItem writes that value back into the map or
 * removes the key.
 */
package com.rendavel.customer.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavel.customer.R;
import com.rendavel.profile.domain.FilterLabelList;
import com.obvalia.account.profile.UserLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 筛选面板单个条件
 *
 */
public class FilterGroup extends FrameLayout {
    private MultiLineRadioGroup radioGroup;
    private TextView titleView;
    private FilterLabelList.LabelGroup labelGroup;
    /**
     * Static, so every FilterGroup shares it: group name maps to the chosen label value, which
     * lets a newly built group show the earlier choice.
     */
    private static HashMap selectionMap = new HashMap();
    private String selectedLabel;
    private String labelKey;
    private String selectedValue = "";

    public FilterGroup(Context context) {
        this(context, null);
    }

    public FilterGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedLabel = "";

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.g, this);
        radioGroup = findViewById(R.id.m);
        titleView = findViewById(R.id.V);
    }

    /**
     * Replaces any earlier value, so each label holds at most one value.
     */
    public static void putSelection(String label, String value) {
        if (selectionMap.containsKey(label)) {
            selectionMap.remove(label);
        }
        selectionMap.put(label, value);
    }

    /**
     * Removes the entry only when the stored value equals the given one.
     */
    public static void removeSelection(String label, String value) {
        if (selectionMap.containsKey(label) && ((String) selectionMap.get(label)).equals(value)) {
            selectionMap.remove(label);
        }
    }

    /**
     * A null value, from a missing map entry, also counts as empty, so a group with no choice
     * drops its key.
     */
    public String getSelectedItem() {
        if (TextUtils.isEmpty(selectedValue)) {
            if (selectionMap.containsKey(labelKey)) {
                selectionMap.remove(labelKey);
            }
        } else {
            selectionMap.put(labelKey, selectedValue);
        }
        return selectedValue;
    }

    public void setLabelGroup(FilterLabelList.LabelGroup labels) {
        labelGroup = labels;
        if (labels == null || labels.getLabels() == null || labels.getLabels().size() <= 0) {
            return;
        }

        titleView.setText(((UserLabel) labels.getLabels().get(0)).getGroup());
        labelKey = ((UserLabel) labels.getLabels().get(0)).getGroup();
        // Null when nothing was saved for this group; then no label matches below and
        // selectedLabel stays empty.
        selectedValue = (String) selectionMap.get(labelKey);

        List list = new ArrayList();
        list.add(getContext().getString(R.string.l));
        Iterator iterator = labels.getLabels().iterator();
        while (iterator.hasNext()) {
            UserLabel label = (UserLabel) iterator.next();
            list.add(label.getName());
            if (label.getLabel().equals(selectedValue)) {
                selectedLabel = label.getName();
            }
        }
        radioGroup.addItems(list);
        radioGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(MultiLineRadioGroup group, int id, boolean isChecked) {
                List<String> labels = group.getCheckedValues();
                // Position 0 is the leading entry added before the labels, and choosing it clears
                // the choice.
                if (id == 0) {
                    selectedValue = "";
                    return;
                }

                // Maps the checked display name back to its label value; with duplicate names the
                // first label wins.
                for (UserLabel label : (ArrayList<UserLabel>) labelGroup.getLabels()) {
                    if (label.getName().equals(labels.get(0))) {
                        selectedValue = label.getLabel();
                        break;
                    }
                }
            }
        });
        // An empty selectedLabel checks position 0. checkPosition does not call the listener, so
        // selectedValue keeps the restored value.
        radioGroup.checkByText(selectedLabel);
    }
}
