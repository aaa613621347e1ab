/*
 * Checks two pieces on a plain Robolectric activity. PermissionUtil answers a request through a
 * callback: at once when the permission is already held, or later when a result is fed back
 * through permissionRequestResult. SimpleAlert reports how its dialog was closed through the
 * listener given to its builder. The alert test idles the main looper after showing and after
 * closing, so queued UI work runs before it asserts.
 */
package com.obvalia.baselogic

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.utils.permission.PermissionUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionAndAlertTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and its grants
     * and dialogs stay separate.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun grantedPermissionAnswersAtOnceWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answers = mutableListOf<Boolean>()
        PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, { answers.add(it) })
        assertEquals(listOf(true), answers)
        // Null proves no system request was made, so the answer came only from the granted check.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun requestAnswersTrueOnlyWhenEveryPermissionIsGranted() {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val answers = mutableListOf<Boolean>()
        PermissionUtil.requestPermission(activity, perms, mapOf("title" to "t")) { answers.add(it) }
        // The request reached the activity with PermissionUtil's own code, which lets the results
        // fed in below be matched to it.
        assertEquals(PermissionUtil.REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)

        // An answer for other permissions is not this request's answer.
        PermissionUtil.permissionRequestResult(arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(emptyList<Boolean>(), answers)

        // Granted then denied: one denial in the set makes the whole answer false.
        PermissionUtil.permissionRequestResult(perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(false), answers)

        // Answered once: a late second answer is ignored.
        PermissionUtil.permissionRequestResult(perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(false), answers)
    }

    @Test
    fun alertReportsConfirmAndCancelOnce() {
        val statuses = mutableListOf<SimpleAlert.SimpleAlertStatus>()
        SimpleAlert.Builder(activity).setTitle("T").setMessage("M").setCancelText("No")
            .setOnSimpleAlert { statuses.add(it) }.show()
        // Idling runs anything show() queued, so the dialog is in place before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.requireViewById<android.view.View>(com.obvalia.talk.baselogic.R.id.simple_alert_confirm).performClick()
        // Cancelling after confirm adds nothing, because the listener reports a single status per
        // dialog.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(SimpleAlert.SimpleAlertStatus.kConfirm), statuses)

        SimpleAlert.Builder(activity).setOnSimpleAlert { statuses.add(it) }.show()
        shadowOf(Looper.getMainLooper()).idle()
        // This alert has no title, message or cancel text, and closing it without a button still
        // reports kCancel.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SimpleAlert.SimpleAlertStatus.kCancel, statuses.last())
    }
}
