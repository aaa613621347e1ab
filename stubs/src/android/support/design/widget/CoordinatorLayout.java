package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the old support library's CoordinatorLayout (com.android.support:design, served only
 * outside Maven Central). SmartRefreshLayout's kernel (io.github.scwang90 2.1.0) is built against
 * the support library and, in an Android build, rewritten to AndroidX by Jetifier, which this build
 * doesn't run: the kernel checks whether its content sits in a CoordinatorLayout under this name.
 * No layout in the app uses it, so the check always answers no.
 */
public abstract class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
