// Stands in for Android-PickerView's item interface (com.contrarywind, not served by the
// registry): an item a picker wheel shows by its text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
