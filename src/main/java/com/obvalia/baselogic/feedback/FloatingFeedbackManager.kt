/*
 * Decides when a floating feedback icon appears on the resumed activity. After init registers the
 * lifecycle callbacks, each resume of a supporting activity triggers a one-time fetch of entrance
 * data. If that data holds both an icon URL and a skip URL, FloatingViewManager attaches the view.
 * Shared flags track the request state, whether the data was valid and whether the user closed the
 * icon.
 */
package com.obvalia.baselogic.feedback

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.LogEx
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object FloatingFeedbackManager {

    private var hasInit = false
    private var hasRequestData = false
    private var isRequestingData = false
    private var hasValidFeedbackData = false
    private var closedByUser = false
    /**
     * A weak reference keeps this singleton from holding a finished activity alive.
     */
    private var resumedActivity: WeakReference<Activity?> = WeakReference(null)
    internal var iconUrl: String = ""
        private set
    internal var skipUrl: String = ""
        private set

    /**
     * A missing entry counts as enabled; only an explicit false hides the view, and weak keys let
     * destroyed activities drop out.
     */
    private val activityEnabledMap = WeakHashMap<Activity, Boolean>()

    internal val canAttachFloatingView: Boolean
        get() = hasValidFeedbackData && !closedByUser

    fun init(application: Application?) {
        // The guard stops repeated init calls from registering duplicate callbacks.
        if (!hasInit && application != null) {
            application.registerActivityLifecycleCallbacks(FloatingActivityLifecycleCallbacks())
            hasInit = true
        }
    }

    internal fun onActivityResumed(activity: Activity) {
        if (!shouldShowFloatingFeedbackView(activity)) {
            clearResumedActivity(activity)
            FloatingViewManager.INSTANCE.detachFloatingView(activity)
            return
        }

        // The activity is stored even when the user has closed the icon, so a later re-enable or
        // load result targets the current activity.
        this.resumedActivity = WeakReference(activity)
        if (closedByUser) {
            FloatingViewManager.INSTANCE.detachFloatingView(activity)
            return
        }

        loadFloatingFeedbackData()
    }

    internal fun onActivityPaused(activity: Activity) {
        clearResumedActivity(activity)
        FloatingViewManager.INSTANCE.detachFloatingView(activity)
    }

    internal fun onActivityDestroyed(activity: Activity) {
        clearResumedActivity(activity)
        activityEnabledMap.remove(activity)
        FloatingViewManager.INSTANCE.detachFloatingView(activity)
    }

    internal fun onFloatingFeedbackViewEnabledChanged(activity: Activity, enabled: Boolean) {
        activityEnabledMap[activity] = enabled
        if (enabled && shouldShowFloatingFeedbackView(activity)) {
            // Re-enabling clears an earlier user close. The view is attached at once only if the
            // activity is already resumed; otherwise the next resume attaches it.
            closedByUser = false
            val lifecycle = (activity as? LifecycleOwner)?.lifecycle
            if (lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                onActivityResumed(activity)
            }
        } else {
            clearResumedActivity(activity)
            FloatingViewManager.INSTANCE.detachFloatingView(activity)
        }
    }

    // Requests the feedback entrance once; later calls reuse the loaded result.
    private fun loadFloatingFeedbackData() {
        if (!hasInit) {
            return
        }
        // After one finished request, an invalid result is final for the process and is never
        // retried. Valid data is reused with no new network call.
        if (hasRequestData) {
            if (!hasValidFeedbackData) {
                return
            }
            attachFloatingViewToResumedActivity()
            return
        }
        // While a request is in flight, later resumes only update resumedActivity, and the
        // listener attaches to whichever activity is current then.
        if (isRequestingData) {
            return
        }

        val accountImpl = AccountImpl.getImpl()
        // A guest who is not logged in is skipped before isRequestingData is set, so a later
        // resume tries again.
        if (!accountImpl.isAccountLoggedIn() && accountImpl.isGuest()) {
            return
        }

        isRequestingData = true
        HttpTaskBuilder("/kidapi/kidstudentother/feedbackentrance/get").setListener { task ->
            isRequestingData = false
            hasRequestData = true

            // The data is valid only on success with a non-empty iconUrl and skipUrl in ent. For
            // example, an empty skipUrl detaches every view.
            val hasValidData = task.result.isSuccess && task.result.data.let { data ->
                val entObj = data.optJSONObject("ent")
                iconUrl = entObj?.optString("iconUrl") ?: ""
                skipUrl = entObj?.optString("skipUrl") ?: ""
                !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(skipUrl)
            }
            hasValidFeedbackData = hasValidData

            if (hasValidFeedbackData) {
                attachFloatingViewToResumedActivity()
                LogEx.log("FloatingFeedbackManager ${task.result.response}")
            } else {
                FloatingViewManager.INSTANCE.detachAll()
            }
        }.execute()
    }

    private fun attachFloatingViewToResumedActivity() {
        val activity = resumedActivity.get() ?: return
        // These checks run again because the user may have closed the icon, or the activity may
        // have been disabled, while the request ran.
        if (!canAttachFloatingView || !shouldShowFloatingFeedbackView(activity)) {
            return
        }
        FloatingViewManager.INSTANCE.attachFloatingView(activity)
    }

    private fun shouldShowFloatingFeedbackView(activity: Activity): Boolean {
        val supportView = activity as? FloatingFeedbackViewSupport ?: return false
        return supportView.supportFloatingFeedbackView() && activityEnabledMap[activity] != false
    }

    private fun clearResumedActivity(activity: Activity) {
        // The identity check stops a late pause of an older activity from clearing a newer resumed
        // one.
        if (resumedActivity.get() === activity) {
            resumedActivity.clear()
        }
    }

    /**
     * The close lasts across activities until onFloatingFeedbackViewEnabledChanged enables the
     * view again.
     */
    internal fun closeByUser() {
        closedByUser = true
        FloatingViewManager.INSTANCE.detachAll()
    }
}
