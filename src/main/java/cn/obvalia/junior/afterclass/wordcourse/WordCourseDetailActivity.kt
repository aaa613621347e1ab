/*
 * Hosts the word course detail screen, opened through the ARouter path in @Route. The screen is a
 * white, full-size Compose Surface that embeds a native Fragment. initData injects the lessonId
 * and isReadCourse extras into the fields, and SetComposeContent passes them on to the fragment it
 * builds from a second ARouter path.
 */
package cn.obvalia.junior.afterclass.wordcourse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.activity.ShowNativeFragment
import com.obvalia.compose.extension.getFragmentContainerIdRes
import com.obvalia.compose.theme.NoIndicationTheme
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmField

@Route(path = "/junior_afterclass/activity/wordcourse/detail", name = "单词课详情页面")
class WordCourseDetailActivity : RendaVelBaseComposeActivity() {
    @JvmField
    @Autowired(name = "lessonId")
    var lessonId = 0L

    @JvmField
    @Autowired(name = "isReadCourse")
    var isReadCourse = false

    @Composable
    override fun SetComposeContent() {
        NoIndicationTheme() {
            Surface(Modifier.fillMaxSize().background(Color.White)) {
                val fragmentContainerIdRes = getFragmentContainerIdRes(0)
                // The fragment receives the same two values under the same key names. If nothing
                // is registered at that path, the cast to Fragment throws.
                ShowNativeFragment(
                    this@WordCourseDetailActivity,
                    fragmentContainerIdRes,
                    ARouter.getInstance().build("/junior_afterclass/fragment/wordcourse/detail")
                        .withLong("lessonId", lessonId)
                        .withBoolean("isReadCourse",isReadCourse)
                        .navigation() as Fragment)
            }
        }
    }

    override fun initData(): Boolean {
        // Fills the @Autowired fields from the launch request. Without this call, lessonId stays 0
        // and isReadCourse stays false.
        ARouter.getInstance().inject(this)
        return super.initData()
    }
}
