/*
 * Tests two classroom services resolved through ARouter after the route tables are registered. The
 * first is a test route that returns offline page URLs. The second is a web service that registers
 * handlers on a bridge. The bridge is a dynamic proxy that only records registerHandler calls, so
 * each handler can be invoked directly with a Callback that stores the result or error.
 */
package com.rendavel.classroom.component

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.log.Param
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.RendaVelWebViewService
import com.rendavel.classroom.router.ClassroomType
import com.rendavel.main.customer.RouteTables
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.Handler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** The classroom's page services: the offline page addresses, and what the web bridge answers. */
@RunWith(RobolectricTestRunner::class)
class ClassroomWebServicesTest {
    @Before
    fun setUp() {
        // This runs before each test, because ARouter can only resolve paths registered ahead of
        // its init.
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun testServiceGivesThePageAddressOfEachClassroom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val data = RouterConstants.openUrl(activity, "/classroom/service/classroom/test", Param()).data
        // Each URL is expected to equal ClassroomType.getOfflinePath for that type with 0 as the
        // second argument.
        assertEquals(ClassroomType.getOfflinePath(ClassroomType.VIDEO_MESSAGE, 0), data.getString("onUrl"))
        assertEquals(ClassroomType.getOfflinePath(ClassroomType.CLASS_ROOM_V, 0), data.getString("aiUrl"))
        assertEquals(ClassroomType.getOfflinePath(ClassroomType.PICTURE, 0), data.getString("piUrl"))
        assertEquals(ClassroomType.getOfflinePath(ClassroomType.RECORD, 0), data.getString("reUrl"))
    }

    @Test
    fun bridgeHandsTheStoredAppointmentOnceAndRefusesAFrameWithoutAVideo() {
        val handlers = HashMap<String, Handler>()
        // Handlers are keyed "module.name", taken from the first two registerHandler arguments.
        // Any other bridge call returns null, which only works for methods with void or object
        // results.
        val bridge = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebBridge::class.java)) { _, method, args ->
            if (method.name == "registerHandler") handlers["${args[0]}.${args[1]}"] = args[2] as Handler
            null
        } as IWebBridge
        val service = ARouter.getInstance().build("/classroom/service/web").navigation() as RendaVelWebViewService
        service.registerBridge(bridge)

        // The stored appointment JSON carries lessonid 9.
        AppKeyValueStore.putString("appointment_info", "{\"lessonid\":9}", true)
        var answer: Param? = null
        var error: Error? = null
        val callback = object : Callback {
            override fun onSuccess(result: Param?) {
                answer = result
            }

            override fun onError(e: Error?) {
                error = e
            }
        }
        handlers["fetech.appointment"]!!.handle(Param(), callback)
        // The handler must answer before handle returns, since the answer is read straight away.
        assertEquals(9, answer!!.getInt("lessonid"))
        val end = System.currentTimeMillis() + 3000
        // Polls for up to 3 s, without idling the main looper, for the stored appointment to be
        // cleared after it was handed out.
        while (BaseSPConstants.appointmentInfo != null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(null, BaseSPConstants.appointmentInfo)
        // asked again with nothing stored, the page still gets an answer
        answer = null
        handlers["fetech.appointment"]!!.handle(Param(), callback)
        // With nothing stored, the handler still answers, with lessonid 0.
        assertEquals(0, answer!!.getInt("lessonid"))

        // An empty url makes handle return false and report an Error with code -1.
        assertFalse(handlers["classroom.getVideoFirstFrame"]!!.handle(Param().put("url", ""), callback))
        assertEquals(-1, error!!.code)
    }
}
