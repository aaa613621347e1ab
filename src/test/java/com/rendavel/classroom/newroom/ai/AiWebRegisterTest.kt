/*
 * Registers the AI classroom's bridge handlers on a java.lang.reflect.Proxy that only records each
 * registerHandler name and handler, then calls those handlers as the page would. A second proxy is
 * set as the screen through setAiWebRegister and records each call it gets as its method name
 * followed by its arguments. The page's callback is answered either at once, with an error for bad
 * input, or later when the screen reports a result.
 */
package com.rendavel.classroom.newroom.ai

import com.obvalia.log.Param
import com.rendavel.classroom.newroom.interfaces.IAiWebRegister
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.Handler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** The AI classroom page's bridge: its calls reach the screen with the values it named, and the results go back. */
class AiWebRegisterTest {
    private val handlers = mutableMapOf<String, Handler>()
    private val heard = mutableListOf<String>()
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error" }
    }

    private fun call(method: String, param: Param) = handlers.getValue(method).handle(param, callback)

    @Test
    fun startAndVideoViewCallsReachTheScreenAndAnswerThePage() {
        val bridge = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebBridge::class.java)) { _, m, args ->
            if (m.name == "registerHandler") handlers[args[1] as String] = args[2] as Handler
            null
        } as IWebBridge
        AiWebRegister.registerRtcHandlers(bridge)
        AiWebRegister.setAiWebRegister(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAiWebRegister::class.java)) { _, m, args ->
            heard += m.name + (args?.toList() ?: emptyList<Any>()); null
        } as IAiWebRegister)

        call("aiStartConversation", Param().put("sdkappid", 14).put("roomid", "r1").put("usersig", "sig").put("userid", "u2"))
        // The screen receives sdkappid, userid, usersig and roomid in that order, which is not the
        // order the page sent them.
        assertEquals("onStartAiConversation[14, u2, sig, r1]", heard.last())
        // The start call is answered only when the screen reports its result. That report answers
        // the kept callback exactly once.
        AiWebRegister.setStartAiConversationResult(0)
        assertEquals(1, answers.size)

        call("aiInstallVideoView", Param())
        // Without a location the call is refused with an error.
        assertEquals("error", answers.last())
        call("aiInstallVideoView", Param.fromJson(JSONObject("""{"location":{"left":1,"top":2,"width":30,"height":40}}""")))
        // The location's left, top, width and height are passed to the screen in that order.
        assertEquals("onInstallVideoView[1, 2, 30, 40]", heard.last())
    }
}
