/*
 * Contract for attaching and removing floating feedback views on activities.
 */
package com.obvalia.baselogic.feedback

import android.app.Activity

interface IFloatingViewManager {
    fun attachFloatingView(activity: Activity?)
    fun detachFloatingView(activity: Activity?)
    fun detachAll()
}
