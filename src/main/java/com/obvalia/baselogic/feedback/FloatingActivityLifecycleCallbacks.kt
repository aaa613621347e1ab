/*
 * Forwards the resume, pause and destroy events of activities that implement
 * FloatingFeedbackViewSupport to FloatingFeedbackManager, which decides whether to attach or
 * detach the floating view. Other activities and the other callbacks are ignored.
 */
package com.obvalia.baselogic.feedback

import android.app.Activity
import android.app.Application
import android.os.Bundle

class FloatingActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // The type check keeps activities that cannot host the view out of the manager's resumed
        // reference.
        if (activity is FloatingFeedbackViewSupport) {
            FloatingFeedbackManager.onActivityResumed(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is FloatingFeedbackViewSupport) {
            FloatingFeedbackManager.onActivityPaused(activity)
        }
    }

    /**
     * Forwarding destroy lets the manager drop the activity's enable flag and detach its view.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FloatingFeedbackViewSupport) {
            FloatingFeedbackManager.onActivityDestroyed(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
