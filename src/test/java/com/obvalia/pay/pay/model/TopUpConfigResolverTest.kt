/*
 * Checks how the top-up resolver merges the server's "infos" list into the five default choices.
 */
package com.obvalia.pay.pay.model

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The recharge page's top-up choices, from the server's reply over the five defaults. */
@RunWith(RobolectricTestRunner::class)
class TopUpConfigResolverTest {

    @Test
    fun serverChoicesReplaceDefaultsByPosition() {
        // The non-object "x" is skipped, so 6000 lands in the second slot and its missing reward
        // becomes 0. Slots three to five keep 10000, 20000 and 50000.
        val reply = JSONObject("""{"infos":[{"amount":3000,"reward":300},"x",{"amount":6000}]}""")
        assertEquals(
            listOf(TopUpConfig(3000, 300), TopUpConfig(6000, 0), TopUpConfig(10000, 0),
                TopUpConfig(20000, 0), TopUpConfig(50000, 0)),
            TopUpConfigResolver.resolve(reply)
        )
        // A reply with no "infos" at all resolves to exactly the defaults.
        assertEquals(TopUpConfigResolver.createDefaultConfigs(), TopUpConfigResolver.resolve(JSONObject()))
    }
}
