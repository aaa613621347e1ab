/*
 * Checks NewRoomImageSelectController.onRemotePictureSelected by listening for the photoSelected
 * events it sends to the page. WebBridgeRegister is given a proxy bridge that records the handlers
 * registered on it. Calling its onEvent handler once hands over a callback, which then receives
 * every event sent. Params wires in the activity, a NewRoomFragmentController and the register,
 * with the other collaborators null and the display-immediately check returning false.
 */
package com.rendavel.classroom.newroom.controller

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.obvalia.account.image.InnerPhoto
import com.obvalia.log.Param
import com.rendavel.classroom.R
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.Handler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** A picture picked from the page's list reaches the page with its place; other picks say how they ended. */
@RunWith(RobolectricTestRunner::class)
class NewRoomImageSelectControllerTest {
    @Test
    fun remotePickIsReportedByHowItEnded() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.E })
        val events = mutableListOf<Param>()
        val handlers = mutableMapOf<String, Handler>()
        val register = WebBridgeRegister.getInstance()
        register.registerBridge(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebBridge::class.java)) { _, m, args ->
            if (m.name == "registerHandler") handlers[args[1] as String] = args[2] as Handler
            null
        } as IWebBridge)
        // The callback kept by onEvent collects the photoSelected part of every later event.
        handlers.getValue("onEvent").handle(Param(), object : Callback {
            override fun onSuccess(result: Param) { events += result.get("photoSelected") as Param }
            override fun onError(error: Error?) {}
        })
        val params = NewRoomImageSelectController.Params(activity,
            NewRoomFragmentController(activity, activity.supportFragmentManager), register, null, null, null, null,
            NewRoomImageSelectController.MutableDisplayImmediatelyState({ false }, {}))

        // A photo with index 4 gives state 2 and carries both the photo, with origin o.png, and
        // the index.
        NewRoomImageSelectController.onRemotePictureSelected(params, InnerPhoto("t.png", "o.png", false), 4)
        // A photo with index -1 gives state 1 and no photo. No photo at all gives state 0, also
        // without a photo.
        NewRoomImageSelectController.onRemotePictureSelected(params, InnerPhoto("t.png", "o.png", false), -1)
        NewRoomImageSelectController.onRemotePictureSelected(params, null, 4)

        assertEquals(listOf(2, 1, 0), events.map { it.getInt("state") })
        assertEquals("o.png", (events[0].get("photo") as JSONObject).getString("origin"))
        assertEquals(4, events[0].getInt("index"))
        assertEquals(listOf(false, false), events.drop(1).map { it.contains("photo") })
    }
}
