// Stands in for AndroidAutoSize's CancelAdapt (me.jessyan:autosize, not served by Maven Central):
// an activity that implements it keeps the system's density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
