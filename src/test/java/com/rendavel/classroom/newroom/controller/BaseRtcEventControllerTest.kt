/*
 * Feeds engine events to BaseRtcEventController.dispatchRtcEvent with local uid 5 and collects
 * every UserNetworkBean it hands to the room. A report whose uid matches sets the local status,
 * with remoteUid -1. Any other uid sets that remote user's status.
 */
package com.rendavel.classroom.newroom.controller

import com.obvalia.log.Param
import com.rendavel.classroom.model.NetWorkStatus
import com.rendavel.classroom.network.UserNetworkBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The classroom's engine events: network reports reach the room as the local or a remote user's status. */
@RunWith(RobolectricTestRunner::class)
class BaseRtcEventControllerTest {
    private val heard = mutableListOf<UserNetworkBean>()

    private fun dispatch(type: Int, param: Param) =
        BaseRtcEventController.dispatchRtcEvent("network", type, param, 5L, null, {}, { heard += it })

    @Test
    fun networkReportsNameTheLocalOrRemoteUserAndTheWorseQuality() {
        // The worse of txQuality 1 and rxQuality 4 is expected to decide the status, giving bad.
        dispatch(8115, Param().put("uid", "5").put("txQuality", 1).put("rxQuality", 4))
        assertEquals(NetWorkStatus.bad, heard.last().localStatus)
        assertEquals(-1L, heard.last().remoteUid)

        // Here 6 and 1 give lost for remote user 9.
        dispatch(8115, Param().put("uid", "9").put("txQuality", 6).put("rxQuality", 1))
        assertEquals(9L, heard.last().remoteUid)
        assertEquals(NetWorkStatus.lost, heard.last().remoteStatus)

        // Type 8113 carries a list of uids, and user 12 is reported as lost.
        dispatch(8113, Param().put("uids", listOf(12L)))
        assertEquals(12L, heard.last().remoteUid)
        assertEquals(NetWorkStatus.lost, heard.last().remoteStatus)

        // Events that carry no network status are not handed to the room.
        val count = heard.size
        dispatch(8000, Param().put("uid", "9"))
        assertTrue(heard.size == count)
    }
}
