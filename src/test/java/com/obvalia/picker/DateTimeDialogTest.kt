/*
 * Builds a DateTimeDialog of the date or time type, with an initial moment of 2021-05-06 15:40 and
 * now as the maximum. It taps confirm or cancel on the latest shown dialog. The listener writes
 * into result, which stays null unless confirm hands over a date.
 */
package com.obvalia.picker

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.dialog.DateTimeDialog
import com.obvalia.utils.ContextUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateTimeDialogTest {

    private lateinit var activity: Activity
    /**
     * Holds the Date and title the listener received; it stays null when the dialog closes without
     * an answer.
     */
    private var result: Pair<Date, String?>? = null

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ContextUtil is initialised before any dialog is built.
        ContextUtil.init(activity.application)
    }

    private fun open(type: Int) {
        val initial = Calendar.getInstance().apply { set(2021, Calendar.MAY, 6, 15, 40) }
        // build() alone puts the dialog on screen; the clicks below find it as the latest dialog
        // once the looper has run.
        DateTimeDialog.Builder(activity)
            .setDialogType(type)
            .setPickerOptions(PickerOptions.Builder().setInitial(initial).setMaxDate(Date()).build())
            .setDateTimeListener(object : DateTimeDialog.DateTimeListener {
                override fun onDateTimeSet(date: Date, title: String?) {
                    result = date to title
                }
            })
            .build()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun confirmHandsTheChosenDateToTheListener() {
        open(DateTimeDialog.DateTimeType.DIALOG_DATE)
        // k is the confirm button.
        click(R.id.k)

        // The date type drops the time in both forms: 15:40 becomes 00:00.
        assertEquals("2021-05-06 00:00", result!!.second)
        assertEquals("2021-05-06 00:00", SimpleDateFormat("yyyy-MM-dd HH:mm").format(result!!.first))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aTimeDialogHandsOverTheTimeToo() {
        open(DateTimeDialog.DateTimeType.DIALOG_TIME)
        click(R.id.k)

        // The time type keeps the hour and minute of the initial moment.
        assertEquals("2021-05-06 15:40", result!!.second)
    }

    @Test
    fun cancelClosesWithoutAnswer() {
        open(DateTimeDialog.DateTimeType.DIALOG_DATE)
        // j is the cancel button; it dismisses the dialog without calling the listener.
        click(R.id.j)

        assertNull(result)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
