/*
 * Tests the notification permission prompt against Robolectric's NotificationManager shadow. While
 * notifications are off the prompt shows once, and its button answers false. A second request in
 * the cooldown answers false with no new dialog. The cooldown depends on a show time stored in
 * AppKeyValueStore in the background, so the test waits for that value before asking again. With
 * notifications on, the callback answers false and no dialog appears.
 */
package com.obvalia.baselogic

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.obvalia.baselogic.device.NotificationPermissionUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.datastore.IDataStoreOwner
import com.obvalia.utils.storage.AppKeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationPromptTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The data store needs the application before any stored value is read or written.
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun notifications(enabled: Boolean) {
        // The shadow controls what areNotificationsEnabled reports to the code under test.
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).setNotificationsEnabled(enabled)
    }

    @Test
    fun promptShowsOnceIn48HoursWhileNotificationsAreOff() {
        notifications(false)
        val answers = mutableListOf<Boolean>()
        NotificationPermissionUtil.showNotificationPermissionDialog(activity) { answers.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The z button closes the prompt and answers false.
        dialog.requireViewById<android.view.View>(R.id.z).performClick()
        assertEquals(listOf(false), answers)

        // The show time is written in the background; wait until it is stored.
        val deadline = System.currentTimeMillis() + 5000
        // The loop polls every 20 ms and stops once the stored time is above 0 or after 5 seconds.
        while (AppKeyValueStore.getLong("sputil_tag_notification_permission_dialog") <= 0 &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Within the cooldown the prompt is not shown again.
        NotificationPermissionUtil.showNotificationPermissionDialog(activity) { answers.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // The second request answers false at once, and the latest dialog is still the first one.
        assertEquals(listOf(false, false), answers)
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun nothingShowsWhenNotificationsAreOn() {
        notifications(true)
        val answers = mutableListOf<Boolean>()
        NotificationPermissionUtil.showNotificationPermissionDialog(activity) { answers.add(it) }
        // With notifications on, the answer comes back synchronously without idling, and no dialog
        // is ever created.
        assertEquals(listOf(false), answers)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
