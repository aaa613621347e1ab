/*
 * Drives the classroom's courseware picker against the test server, then checks its selection and
 * folder rules on their own. The first test fakes the web bridge with a dynamic proxy that keeps
 * each registered handler and subscribes to the page's onEvent channel. It then opens the picker
 * through NewRoomFragmentController, waits for the view model's recent list, picks through the
 * model and taps confirm through the Compose semantics tree. Last, it checks the images event sent
 * to the page, the use reports and that the fragment is gone. The second test calls the selection
 * state and the folder navigation functions directly.
 */
package com.rendavel.classroom.newroom.courseware

import android.widget.FrameLayout
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.robolectric.RuntimeEnvironment
import com.obvalia.log.Param
import com.rendavel.classroom.R
import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.classroom.newroom.controller.NewRoomFragmentController
import com.rendavel.web.IWebBridge
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.Handler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import java.lang.reflect.Proxy
import java.time.Duration

/** The classroom's courseware picker (MyCoursewareFragment, opened by the room's fragment controller): lists the recent materials, keeps to its limit, hands the pick to the page. */
@RunWith(RobolectricTestRunner::class)
class MyCoursewareFragmentTest {
    /**
     * Builds one material as the list endpoint returns it. Type defaults to 1, and the test
     * expects type 2 to be left out of the recent list. file_url ends in the id, which the images
     * check relies on.
     */
    private fun material(id: Int, type: Int = 1) =
        """{"id":$id,"name":"Pic $id","material_type":$type,"audit_state":2,"shelf_state":1,"delete_state":1,"file_url":"https://x/$id.png"}"""

    /**
     * Gathers every semantics node under the window by walking the view tree and, at each Compose
     * root, adding nodes depth-first. The order is view order first, then semantics pre-order.
     */
    private fun nodes(activity: FragmentActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(v: android.view.View) {
            if (v is RootForTest) {
                fun add(n: SemanticsNode) { out += n; n.children.forEach(::add) }
                add(v.semanticsOwner.rootSemanticsNode)
            }
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    private fun click(activity: FragmentActivity, label: String) {
        // Takes the first clickable node whose text starts with the label, so a shorter label can
        // match an earlier button. first throws NoSuchElementException when nothing matches.
        val node = nodes(activity).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith(label) }
        }
        // Runs the node's click action directly instead of dispatching a touch, then idles 20 ms
        // so the work the click posts can run.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppUnderTest.idleFor(Duration.ofMillis(20))
    }

    /**
     * Polls up to 300 times, idling the app 20 ms and sleeping 20 ms each round, so about 12 s at
     * most. On timeout it returns quietly and leaves the failure to the assertions that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 300) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun recentMaterialsArePickedUpToTheLimitAndSentToThePage() {
        val api = AppUnderTest.server()
        // Points the network layer at the test server's host, so the picker's requests reach the
        // replies scripted below.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        // Logs in as user 7 before any request is built.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "t")
        // Four materials, the last of type 2, with more set to false so the list fits in one page.
        api.reply("/klian/rtc/teaching/content/user/material/usable/list",
            """{"ret":0,"ent":{"more":false,"items":[${material(1)},${material(2)},${material(3)},${material(4, type = 2)}]}}""")
        api.reply("/klian/rtc/teaching/content/user/material/use/report", """{"ret":0}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.E })
        val events = mutableListOf<Param>()
        val handlers = mutableMapOf<String, Handler>()
        // Stores each handler passed to registerHandler under its name, which is the second
        // argument. Methods with a primitive boolean result get false, and every other method gets
        // null.
        val bridge = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebBridge::class.java)) { _, m, args ->
            if (m.name == "registerHandler") handlers[args[1] as String] = args[2] as Handler
            if (m.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IWebBridge
        val register = WebBridgeRegister.getInstance()
        register.registerBridge(bridge)
        // Subscribes to onEvent, and every result the page would receive is appended to events;
        // the images check reads the last one.
        handlers["onEvent"]!!.handle(Param(), object : Callback {
            override fun onSuccess(result: Param) { events += result }
            override fun onError(error: com.rendavel.web.bridge.Error) {}
        })

        val controller = NewRoomFragmentController(activity, activity.supportFragmentManager)
        // 55 is the lesson id that both use reports must carry.
        controller.openMyCoursewareFragment(2, 55L, register)
        // The activity-owned view model, which the test reads the shown list from and picks
        // through.
        val model = ViewModelProvider(activity)[MyCoursewareViewModel::class.java]
        waitFor { model.uiState.value.recentList.isNotEmpty() }
        // The page asks for the picker again while it shows: the same picker stays.
        controller.openMyCoursewareFragment(2, 55L, register)
        // The video material is not an image and stays out of the list.
        val listed = model.uiState.value.recentList
        assertEquals(listOf(1L, 2L, 3L), listed.map { it.id })

        // What a tap on a card does; the third pick is past the limit of 2.
        assertEquals(SelectionResult.Added, model.toggleSelection(listed[0]))
        assertEquals(SelectionResult.Added, model.toggleSelection(listed[1]))
        assertEquals(SelectionResult.LimitReached, model.toggleSelection(listed[2]))
        click(activity, "Z ") // the confirm button
        // Confirm sends one use report per picked material, so two reports mark the end of the
        // flow.
        waitFor { api.requests().count { it.path.endsWith("/use/report") } == 2 }

        // The last event holds a nested images param, whose images key is a JSON array of objects
        // with an origin url.
        val images = ((events.last().get("images") as Param).get("images") as JSONArray)
        assertEquals(listOf("https://x/1.png", "https://x/2.png"), (0 until images.length()).map { (images[it] as JSONObject).getString("origin") })
        val reports = api.requests().filter { it.path.endsWith("/use/report") }.map { JSONObject(it.body) }
        // One report per material, sent side by side.
        assertEquals(listOf(1L, 2L), reports.map { it.getLong("material_id") }.sorted())
        assertEquals(listOf(55L, 55L), reports.map { it.getLong("lessonid") })
        // Once confirm is done, container E holds no fragment.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.E))
        api.close()
    }

    @Test
    fun changingFolderDropsThePickButTheRootKeepsIt() {
        // Made with 12, yet the test expects only 9 of the 10 toggles to return Added.
        val pick = createCoursewareSelectionState(12)
        val items = (1..10).map { CoursewareMaterial(id = it.toLong(), materialType = 1, auditState = 2, shelfState = 1, deleteState = 1, fileUrl = "u$it") }
        assertEquals(9, items.count { pick.toggle(it) == SelectionResult.Added })
        val root = listOf(CoursewareFolderNode(0, "root"))
        // Going back from the root gives null and leaves the 9 picks in place.
        assertNull(navigateBackCoursewareFolder(root, pick))
        assertEquals(9, pick.values.size)
        // Entering folder 5 clears the picks; entering the same folder again returns the path
        // unchanged.
        val inside = navigateIntoCoursewareFolder(root, pick, CoursewareFolderNode(5, "a"))
        assertEquals(0, pick.values.size)
        assertEquals(inside, navigateIntoCoursewareFolder(inside, pick, CoursewareFolderNode(5, "a")))
        // Going back from inside returns the root path.
        assertEquals(root, navigateBackCoursewareFolder(inside, pick))
    }
}
