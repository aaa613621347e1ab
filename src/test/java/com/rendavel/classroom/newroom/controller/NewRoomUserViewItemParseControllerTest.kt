/*
 * Checks how obtainRemoteItemDataById turns one user-view JSON object into an item. The member id
 * and name come from the nested "user" object, objectFit 1 leaves stretching off while an item
 * without objectFit is stretched, joinClassId follows playerId, and an object with no "location"
 * gives null.
 */
package com.rendavel.classroom.newroom.controller

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A user-view item the classroom page sends: its member read from "user", fit and player id rules, and items left out. */
@RunWith(RobolectricTestRunner::class)
class NewRoomUserViewItemParseControllerTest {
    @Test
    fun readsTheMemberAndTheItemRules() {
        val item = NewRoomUserViewItemParseController.obtainRemoteItemDataById(JSONObject(
            """{"user":{"uid":42,"name":"t42"},"location":{"x":1},"objectFit":1,"showName":true}"""))!!
        assertEquals(42L, item.memberInfo.userId)
        assertEquals("t42", item.memberInfo.name)
        assertFalse(item.scaleStretch)
        assertTrue(item.showName)
        // This object has no playerId, so the id read back is -1.
        assertEquals(-1L, item.joinClassId)

        val stretched = NewRoomUserViewItemParseController.obtainRemoteItemDataById(JSONObject(
            """{"user":{"uid":7},"location":{},"playerId":0}"""))!!
        assertTrue(stretched.scaleStretch)
        // A playerId of 0 is kept as 0 rather than treated as missing.
        assertEquals(0L, stretched.joinClassId)

        // Only "location" is missing here, and that alone makes the parser answer null.
        assertNull(NewRoomUserViewItemParseController.obtainRemoteItemDataById(JSONObject("""{"user":{"uid":7}}""")))
    }
}
