package core.main.analytics.event.tracker

import android.content.Context
import com.obvalia.data.UMAnalyticsHelper

/** Page events under an id with a label, reported through the app's analytics front. */
object EventTracker {
    @JvmStatic
    fun trackEvent(context: Context?, eventId: String, label: String) {
        UMAnalyticsHelper.onEvent(context, eventId, label)
    }
}
