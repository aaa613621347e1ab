package com.obvalia.data

import android.content.Context
import android.util.Log

/**
 * The app's analytics front: every event is logged and kept in [events] (most recent last); no
 * analytics SDK is linked in this build, so nothing leaves the device.
 */
object UMAnalyticsHelper {
    private const val TAG = "UMAnalytics"
    private const val MAX_EVENTS = 200

    /** One reported event: its id, its label or element tag, and any parameters. */
    data class Event(val id: String, val label: String, val params: Any? = null)

    @JvmStatic
    val events: MutableList<Event> = ArrayList()

    private fun record(event: Event) {
        Log.d(TAG, event.toString())
        synchronized(events) {
            if (events.size >= MAX_EVENTS) events.removeAt(0)
            events.add(event)
        }
    }

    /** A counted event under [eventId] with a label. */
    @JvmStatic
    fun onEvent(context: Context?, eventId: String, label: String) {
        record(Event(eventId, label))
    }

    /** A counted event under [eventId] with a label and its parameters. */
    @JvmStatic
    fun onEvent(context: Context?, eventId: String, label: String, params: Any?) {
        record(Event(eventId, label, params))
    }

    /** A counted event with no context at hand. */
    @JvmStatic
    fun onEvent(eventId: String, label: String) {
        record(Event(eventId, label))
    }

    @JvmStatic
    fun reportEvent(eventId: String, label: String) {
        record(Event(eventId, label))
    }

    /** A counted event under [eventId] with a label, from a page. */
    @JvmStatic
    fun reportEvent(context: Context?, eventId: String, label: String) {
        record(Event(eventId, label))
    }

    /** A tracked element event at [spm] (its element position) with its parameters. */
    @JvmStatic
    fun reportEvent(context: Context?, isClick: Boolean, type: Int, params: Any?, spm: String) {
        record(Event(spm, if (isClick) "click" else "show", params))
    }

    /** A page track event at [spm] with its parameters. */
    @JvmStatic
    fun reportTrack(context: Context?, isClick: Boolean, type: Int, params: Any?, spm: String) {
        record(Event(spm, if (isClick) "click" else "show", params))
    }

    /** An element event at [spm] (its position on the page) with its parameters. */
    @JvmStatic
    fun reportSpm(context: Context?, isClick: Boolean, type: Int, params: Any?, spm: String) {
        record(Event(spm, if (isClick) "click" else "show", params))
    }
}
