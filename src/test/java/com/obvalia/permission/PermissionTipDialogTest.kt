package com.obvalia.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.service.PermissionTipService
import com.obvalia.baselogic.utils.permission.PermissionInfo
import com.obvalia.baselogic.utils.permission.PermissionUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The permission tip dialog, shown through its routed service while the system asks for a permission. */
@RunWith(RobolectricTestRunner::class)
class PermissionTipDialogTest {
    /**
     * The server is created with each test instance and closed in tearDown.
     */
    private val api = AppUnderTest.server()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = api.close()

    private fun shown(): android.app.Dialog {
        // The dialog is shown through the main looper, so it is drained before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }

    /** The second button: its id is also the row icon's, so it is looked up beside the first. */
    private fun settingsButton(dialog: android.app.Dialog): TextView =
        (dialog.findViewById<View>(R.id.a).parent as android.view.ViewGroup).findViewById(R.id.b)

    @Test
    fun requestShowsTheCallersTipsWithoutButtonsUntilTheSystemAnswers() {
        val answers = mutableListOf<Boolean>()
        PermissionUtil.requestPermission(activity, arrayOf(Manifest.permission.CAMERA),
            linkedMapOf("title" to "Why we ask", "Camera" to "to take your picture")) { answers.add(it) }
        val dialog = shown()
        assertEquals("Why we ask", dialog.findViewById<TextView>(R.id.g).text.toString())
        // While the system request is pending, neither button is shown.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.a).visibility)
        assertEquals(View.GONE, settingsButton(dialog).visibility)
        val list = dialog.findViewById<RecyclerView>(R.id.f)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Camera", row.findViewById<TextView>(R.id.e).text.toString())
        assertEquals("to take your picture", row.findViewById<TextView>(R.id.d).text.toString())

        // Feeding a granted result straight into PermissionUtil closes the dialog and calls the
        // callback once with true.
        PermissionUtil.permissionRequestResult(arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(true), answers)
    }

    @Test
    fun withoutATitleTheDefaultTipShowsAndTheSettingsButtonOpensTheAppsSettings() {
        val service = ARouter.getInstance().build("/permission/tip/diloag").navigation() as PermissionTipService
        var called = 0
        val infos = ObservableArrayList<PermissionInfo>().apply { add(PermissionInfo("Microphone", "to hear you")) }
        // The callback only counts its calls; the settings tap below must call it exactly once.
        service.showDialog(activity, 0, infos) { called++ }
        val dialog = shown()
        // The default heading depends on the release flavour, so the expected string follows the
        // same BaseApp check.
        val tip = activity.getString(if (BaseApp.isStandardRelease()) R.string.a else R.string.b)
        assertEquals(tip, dialog.findViewById<TextView>(R.id.g).text.toString())
        val settings = settingsButton(dialog)
        assertEquals(activity.getString(R.string.h), settings.text.toString())
        // The settings tap opens the app-details settings screen, calls the callback and dismisses
        // the dialog.
        settings.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1, called)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aRowNamedAfterAKnownPermissionGetsThatPermissionsIcon() {
        val service = ARouter.getInstance().build("/permission/tip/diloag").navigation() as PermissionTipService
        // The row is named with string e, which matches a permission the dialog knows.
        val infos = ObservableArrayList<PermissionInfo>().apply { add(PermissionInfo(activity.getString(R.string.e), "tip")) }
        service.showDialog(activity, -1, infos) {}
        val row = shown().findViewById<RecyclerView>(R.id.f).getChildAt(0)
        // The icon shares id b with the settings button, so it is looked up inside the row.
        val icon = row.findViewById<android.widget.ImageView>(R.id.b)
        val expected = if (BaseApp.isStandardRelease()) R.drawable.c else R.drawable.d
        // createdFromResId shows which drawable was set: c in the standard flavour, d otherwise.
        assertEquals(expected, shadowOf(icon.drawable).createdFromResId)
    }
}
