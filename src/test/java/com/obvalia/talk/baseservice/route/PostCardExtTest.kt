/*
 * Checks the addParams extension on Postcard. A Param holding a JSONObject, a String, a Long, an
 * Int and a plain object is added to a card, and its extras are read back. Each key's type in the
 * bundle shows how the value was put, and the unsupported object is left out.
 */
package com.obvalia.talk.baseservice.route

import com.alibaba.android.arouter.facade.Postcard
import com.obvalia.log.Param
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A route's values go on as extras of their own type; a JSON object goes as its text. */
@RunWith(RobolectricTestRunner::class)
class PostCardExtTest {

    @Test
    fun eachValueGoesAsItsOwnExtraAndAJsonObjectAsItsText() {
        val info = JSONObject("""{"ent":{"majorcurriculuminfo":[{"kid":5,"curriculumtitle":"Phonics"}]}}""")
        val extras = Postcard("/junior_appointment/service/appointment/course", "junior_appointment").apply {
            addParams(Param().apply {
                put("curriculumInfo", info); put("method", "init"); put("kid", 5L); put("grade", 3); put("other", Any())
            })
        }.extras

        assertEquals(info.toString(), extras.getString("curriculumInfo"))
        assertEquals("init", extras.getString("method"))
        // 5L comes back as a Long and 3 as an Integer, so each number keeps its own kind.
        assertEquals(5L, extras.get("kid"))
        assertEquals(3, extras.get("grade"))
        assertFalse(extras.containsKey("other"))
    }
}
