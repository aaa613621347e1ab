package com.rendavel.chat.groupannouncement

import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The group's announcements, opened by its route with the group's dialog id: its GroupAnnouncementListFragment asks the server for that group's notices. */
@RunWith(RobolectricTestRunner::class)
class GroupAnnouncementListActivityTest {
    private val listPath = "/klian/imapi/im/group/announcement/list"

    private fun open(dialogId: Long?): GroupAnnouncementListActivity {
        val app = RuntimeEnvironment.getApplication()
        val card = ARouter.getInstance().build("/message/activity/group/announcement/list")
        if (dialogId != null) card.withLong("dialogId", dialogId)
        LogisticsCenter.completion(card)
        val intent = Intent(app, card.destination).putExtras(card.extras)
        return Robolectric.buildActivity(GroupAnnouncementListActivity::class.java, intent).setup().get()
    }

    @Test
    fun listOfTheGroupIsRequested() {
        val api = ApiStandIn()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply(listPath, "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")

        val activity = open(77L)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (api.requests().any { it.path == listPath }) break
            Thread.sleep(20)
        }
        val sent = JSONObject(api.requests().first { it.path == listPath }.body)
        assertEquals(77L, sent.getLong("dialogid"))
        assertTrue(!activity.isFinishing)
        api.close()
    }

    @Test
    fun missingDialogIdClosesTheScreen() {
        assertTrue(open(null).isFinishing)
    }
}
