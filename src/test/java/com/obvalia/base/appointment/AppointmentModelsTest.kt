/*
 * Parses the JSON replies behind the schedule screen into BookingSlot, ForbiddenTips and Schedule,
 * and checks the flags each one derives.
 */
package com.obvalia.base.appointment

import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.module.ForbiddenTips
import com.obvalia.base.appointment.module.ReserveType
import com.obvalia.base.appointment.module.Schedule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server replies the schedule screen reads: slot flags, forbidden tips, schedule slots. */
@RunWith(RobolectricTestRunner::class)
class AppointmentModelsTest {

    @Test
    fun bookingSlotStatusAndRequestComeFromTheReply() {
        // slot_status 2 with request_id 0 reads as open, not closed and not requested.
        val open = BookingSlot.parse(JSONObject("""{"stamp":1700000000,"slot_status":2,"request_id":0}"""))
        assertTrue(open.isOpen)
        assertFalse(open.isClosed)
        assertFalse(open.isRequested)

        // slot_status 1 with a non-zero request_id (88) is both closed and requested.
        val requested = BookingSlot.parse(JSONObject("""{"stamp":1700000000,"slot_status":1,"request_id":88}"""))
        assertTrue(requested.isClosed)
        assertTrue(requested.isRequested)
        // a slot with no status is neither open nor closed
        val bare = BookingSlot.parse(JSONObject("{}"))
        assertFalse(bare.isOpen || bare.isClosed)
    }

    @Test
    fun forbiddenTipsNeedTheEntObject() {
        val tips = ForbiddenTips.parse(JSONObject("""{"ent":{"needshowalert":true,"textmarquee":"m","textalert":"a"}}"""))!!
        assertTrue(tips.needshowalert)
        assertEquals("m", tips.textmarquee)
        // A key missing from "ent" reads as an empty string, not null.
        assertEquals("", tips.textalertcolor)
        // Without an "ent" object, parse gives null rather than an empty tips object.
        assertNull(ForbiddenTips.parse(JSONObject("""{"ok":1}""")))
    }

    @Test
    fun scheduleIsFullOnceSomeoneHoldsIt() {
        // Occupy 0 means free. Uid becomes teacherId, and rtype 3 reads as kSingleClass.
        val free = Schedule().parse(JSONObject("""{"uid":7,"stamp":1700000000,"occupy":0,"rtype":3}"""))
        assertFalse(free.isFull)
        assertEquals(7L, free.teacherId)
        assertEquals(ReserveType.kSingleClass, free.reserveType)

        // A non-zero occupy (9) makes the schedule full, and rtype 42 reads as kOrdinary.
        val held = Schedule().parse(JSONObject("""{"uid":7,"stamp":1700000000,"occupy":9,"rtype":42}"""))
        assertTrue(held.isFull)
        assertEquals(ReserveType.kOrdinary, held.reserveType)
    }
}
