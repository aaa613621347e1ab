// Stands in for Android-PickerView (com.contrarywind, not served by the registry): hands the
// caller's own picker layout to it so it can wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
