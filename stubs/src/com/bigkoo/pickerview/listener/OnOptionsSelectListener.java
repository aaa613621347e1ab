// Stands in for Android-PickerView (com.contrarywind, not served by the registry): the listener
// told which options were picked.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
