/*
 * Declares updating a slider by id from SliderInfo and enabling or disabling it.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.classroom.base.model.SliderInfo;

public interface SliderCallback {
    void updateSlider(long sliderId, SliderInfo sliderInfo);

    void setSliderEnabled(long sliderId, boolean enabled);
}
