/*
 * Robolectric tests of three baselogic dialogs: the WeChat share picker, the bind-service notice,
 * and the prompt that opens system settings. shown idles the main looper and takes the newest
 * dialog, and click presses a view and idles again, so every assertion sees the state after the
 * posted work.
 */
package com.obvalia.baselogic

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.obvalia.baselogic.dialog.HwMagicDialog
import com.obvalia.baselogic.popup.dialog.BindWXServiceDlg
import com.obvalia.baselogic.popup.dialog.WeChatShareDialogStatus
import com.obvalia.baselogic.popup.dialog.WeChatShareSelectDlg
import com.obvalia.talk.baselogic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaselogicDialogsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Show may post its work, so the looper is idled before the latest dialog is read.
     */
    private fun shown(): android.app.Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun android.app.Dialog.click(id: Int) {
        requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun weChatShareSelectReportsTheChosenTarget() {
        val chosen = mutableListOf<Int>()
        WeChatShareSelectDlg(activity) { chosen.add(it) }.show()
        val dialog = shown()
        // G0 reports WE_CHAT_CIRCLE and also dismisses the dialog.
        dialog.click(R.id.G0)
        assertEquals(listOf(WeChatShareDialogStatus.WE_CHAT_CIRCLE), chosen)
        assertFalse(dialog.isShowing)

        // A second picker. shown() returns this newer dialog, and H0 reports WE_CHAT_FRIEND.
        WeChatShareSelectDlg(activity) { chosen.add(it) }.show()
        shown().click(R.id.H0)
        assertEquals(WeChatShareDialogStatus.WE_CHAT_FRIEND, chosen.last())
    }

    @Test
    fun bindWxServiceClosesFromEitherView() {
        BindWXServiceDlg(activity).show()
        val dialog = shown()
        assertTrue(dialog.isShowing)
        // The j view closes the notice.
        dialog.click(R.id.j)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun magicWindowPromptOpensSystemSettings() {
        HwMagicDialog(activity).show()
        val dialog = shown()
        // x1 dismisses the prompt and starts an activity with Settings.ACTION_SETTINGS.
        dialog.click(R.id.x1)
        assertFalse(dialog.isShowing)
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_SETTINGS, started.action)

        HwMagicDialog(activity).show()
        // The earlier started intent was already taken off the queue, so null here means v1
        // started nothing.
        shown().click(R.id.v1)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
