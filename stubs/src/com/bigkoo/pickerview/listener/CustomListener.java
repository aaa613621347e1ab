// Stands in for Android-PickerView's custom-layout listener (com.bigkoo.pickerview, not served by
// the registry): binds the caller's own picker layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
