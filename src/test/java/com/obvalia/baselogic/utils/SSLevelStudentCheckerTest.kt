/*
 * Runs SSLevelStudentChecker.checkVip against a local test API server that answers the check path
 * with ssok true, and counts the requests that reach it. Two calls made before any reply share one
 * request. A third call made right after the replies is answered without sending a new one.
 */
package com.obvalia.baselogic.utils

import android.app.Application
import android.os.SystemClock
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Callers waiting together share one request; within 5 s the answer comes from the last reply. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SSLevelStudentCheckerTest {
    @Test
    fun waitingCallersShareOneRequestAndTheAnswerIsKeptFiveSeconds() {
        val api = TestApi.get()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        // Only the test server's host is given, so requests go there.
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val path = "/ugc/curriculum/isbuy/officialkid"
        // The reply path has "/klian" in front of the checker's path, so requests are counted by
        // suffix.
        api.reply("/klian$path", "{\"ret\":0,\"ssok\":true}")
        // Earlier requests to this path are counted first, so the final check measures only this
        // test's requests.
        val before = api.requests().count { it.path.endsWith(path) }
        // the checker is one per app: an earlier test's answer may still be in its 5 s window
        for ((name, value) in listOf("lastSyncTime" to 0L, "isQuerying" to false)) {
            // Both fields are static on the checker. lastSyncTime 0 puts any kept answer outside
            // the window, and isQuerying false lets the first call send.
            SSLevelStudentChecker::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }

        val answers = mutableListOf<Boolean>()
        SSLevelStudentChecker.checkVip { answers.add(it) }
        SSLevelStudentChecker.checkVip { answers.add(it) }
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s, idling the main looper so posted callbacks run, until both answers
        // arrive.
        while (answers.size < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
        // Still within the 5 s window, this call is answered from the kept result.
        SSLevelStudentChecker.checkVip { answers.add(it) }

        assertEquals(listOf(true, true, true), answers)
        // One new request covers all three calls.
        assertEquals(before + 1, api.requests().count { it.path.endsWith(path) })
    }
}
