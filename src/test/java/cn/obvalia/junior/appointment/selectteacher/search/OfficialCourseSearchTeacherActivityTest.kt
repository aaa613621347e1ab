/*
 * Launches the search screen for course 12 against the test server and types a key into the search
 * bar's EditText. It waits until a request carrying that key has gone out and the list has a row,
 * then checks the request's kid and key and the row's name and description.
 */
package cn.obvalia.junior.appointment.selectteacher.search

import android.widget.EditText
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.SearchBar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The teacher search (OfficialCourseSearchTeacherFragment in its activity), opened by its route for a course: typing a key asks the server for that
 * course's teachers by the key and lists the teachers it names.
 */
@RunWith(RobolectricTestRunner::class)
class OfficialCourseSearchTeacherActivityTest {

    @Test
    fun typedKeySearchesTheCoursesTeachersAndListsThem() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/account/search/teacher/kid", """{"ret":0,"ent":{"items":[{"id":7}],"more":false},
            "ext":{"users":[{"uid":7,"name":"Anna","opdesc":"Phonics teacher"}]}}""")

        ARouter.getInstance().build("/junior_appointment/select/single/search/teacher")
            .withLong("courseId", 12).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        AppUnderTest.idleFor(Duration.ofMillis(100))
        val bar = activity.findViewById<SearchBar>(R.id.navBar)
        // The input is the first EditText among the SearchBar's direct children; an EditText
        // nested deeper would not be found.
        val input = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<EditText>().first()
        // Setting the text is the only trigger, since no search action is pressed, so the test
        // expects typing alone to start the search.
        input.setText("nn")
        val list = activity.findViewById<cn.cydevex.ui.widget.queryview.QueryListView2>(R.id.teacher_list_view).refreshableView
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            // Both conditions are needed, because a row alone could come from an earlier request
            // without the key.
            if ((list.adapter?.itemCount ?: 0) > 0 && api.requests().any { JSONObject(it.body).optString("key") == "nn" }) break
            Thread.sleep(20)
        }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        // Reads the last request to the search path, which is the one sent after the key was
        // typed.
        val sent = JSONObject(api.requests().last { it.path == "/klian/account/search/teacher/kid" }.body)
        assertEquals(12, sent.getLong("kid"))
        assertEquals("nn", sent.getString("key"))
        val row = list.getChildAt(0)
        assertEquals("Anna", row.findViewById<TextView>(R.id.I2).text.toString())
        assertEquals("Phonics teacher", row.findViewById<TextView>(R.id.u2).text.toString())
        api.close()
    }
}
