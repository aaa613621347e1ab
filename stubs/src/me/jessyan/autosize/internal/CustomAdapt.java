// Stands in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize, not served by Maven Central):
// an activity that names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** True to fit the design width to the screen's width, false to fit its height. */
    boolean isBaseOnWidth();

    /** The design size in dp along that side; 0 for the default. */
    float getSizeInDp();
}
