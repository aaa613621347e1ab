/*
 * Checks how IdentityTypeManager serves certificate types by country from one scripted server
 * reply. The first call runs after the static map is cleared, so it has to fetch, and the test
 * polls for its callback. A later call for a country missing from the reply gets the Default list
 * at once from the filled map. getTypeName looks up a name by country and id and gives null for an
 * id that is not listed.
 */
package com.obvalia.teacher.settings.model

import android.app.Application
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The certificate types a teacher picks from, per country, as the certification screen asks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdentityTypeManagerTest {
    @Test
    @Config(qualifiers = "en")
    fun typesComeFromTheServerOncePerCountryWithDefaultAsFallback() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        val api = TestApi.get()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/account/country/idtype/get", """{"ret":0,"ent":{"data":{
            "Default":[{"idtype":1,"chinese":"护照","english":"Passport"}],
            "US":[{"idtype":2,"chinese":"驾照","english":"Driver license"},{"idtype":3,"chinese":"护照","english":"Passport"}]}}}""")

        // As at a new start: the app asks once, and an earlier test's page may have asked already.
        IdentityTypeManager::class.java.getDeclaredField("identityTypeGroupMap").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
        var us: List<IdentityType>? = null
        IdentityTypeManager.getIdentityList(null, "US") { list, _ -> us = list }
        // Polls up to 1500 rounds of 20 ms each, about 30 s, idling the main looper so the
        // callback can run.
        for (i in 0 until 1500) {
            if (us != null) break
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf(2, 3), us!!.map { it.id })
        assertEquals("Driver license", us!![0].name)

        var other: List<IdentityType>? = null
        // FR is not in the reply, so the Default list (id 1) is returned, and it is there as soon
        // as the call returns because nothing is polled.
        IdentityTypeManager.getIdentityList(null, "FR") { list, _ -> other = list }
        assertEquals(listOf(1), other!!.map { it.id })
        assertEquals("Passport", IdentityTypeManager.getTypeName("US", 3))
        // Id 9 is not listed for US, so the lookup gives null.
        assertNull(IdentityTypeManager.getTypeName("US", 9))
    }
}
