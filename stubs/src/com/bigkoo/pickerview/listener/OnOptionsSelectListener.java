// Stands in for Android-PickerView's option-picker listener (com.bigkoo.pickerview, not served by
// the registry): hears the chosen index of each of the three wheels.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
