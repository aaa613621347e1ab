// Stands in for AndroidAutoSize's AutoAdaptStrategy (me.jessyan:autosize, not served by Maven Central):
// what the library asks to adapt each page (activity or fragment) as it is shown.
package me.jessyan.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {
    /** Adapts (or cancels adaptation of) [target], shown in [activity]. */
    void applyAdapt(Object target, Activity activity);
}
