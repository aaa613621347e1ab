package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks that act only when an activity is destroyed: the dialogs that keep a dialog per activity use it
 * to let go of a destroyed activity's entry.
 */
public abstract class OnActivityDestroyed implements Application.ActivityLifecycleCallbacks {

    /** Registers these callbacks, once, with the activity's application. */
    public void watch(Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(Activity a, Bundle b) { }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityResumed(Activity a) { }
    @Override public void onActivityPaused(Activity a) { }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
}
