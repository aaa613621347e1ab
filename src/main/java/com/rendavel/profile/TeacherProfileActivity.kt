/*
 * Hosts a teacher profile fragment inside a Compose screen that is reached through a router route.
 * Router extras fill teacherId and referUrl in initData. initViews builds the fragment from them,
 * and SetComposeContent places it in a native fragment container and reports a page event carrying
 * both values. Activity results are passed to the fragment once it exists.
 */
package com.rendavel.profile

import android.content.Intent
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.activity.ShowNativeFragment
import com.obvalia.compose.extension.getFragmentContainerIdRes
import com.obvalia.compose.theme.NoIndicationTheme
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.utils.Util
import com.rendavel.profile.domain.ServicerProfile

@Route(
    path = "/profile/activity/teachernew",
    group = "profile",
    name = "老师详情页：少儿英语版"
)
class TeacherProfileActivity : RendaVelBaseComposeActivity() {
    /**
     * Filled by injection from the "teacher_id" extra; stays 0 when the extra is absent.
     */
    @Autowired(name = TEACHER_ID)
    @JvmField
    var teacherId = 0L

    @Autowired(name = REFER_URL)
    @JvmField
    var referUrl: String? = null

    /**
     * Null until initViews builds it; SetComposeContent and onActivityResult both read it.
     */
    var teacherProfileFragment: Fragment? = null

    override fun initData(): Boolean {
        // Injection must come first, because the empty check below reads the injected value.
        ARouter.getInstance().inject(this)
        // A null or empty referrer becomes a fixed fallback label, so neither the analytics map
        // nor the fragment gets an empty referrer.
        if (TextUtils.isEmpty(referUrl)) {
            referUrl = "其他"
        }

        return true
    }

    @Composable
    override fun SetComposeContent() {
        NoIndicationTheme {
            // The content lambda shows the fragment and reports the event with referUrl and
            // teacherId; the report sits inside composable content, so it runs again whenever this
            // content is recomposed.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                content = {
                    ShowNativeFragment(this@TeacherProfileActivity,
                        containerId = getFragmentContainerIdRes(0),
                        fragment = teacherProfileFragment
                    )
                    UMAnalyticsHelper.reportEvent(
                        this@TeacherProfileActivity, false, 1,
                        Util.makeMap(REFER_URL, referUrl, TEACHER_ID, teacherId),
                        "1.2_A670012_page.2_Default_area.2_A670013_ele"
                    )
                }
            )
        }
    }

    override fun initViews() {
        // The fragment gets the "profile" extra passed through from the intent (a route gives only
        // teacher_id, the teacher the fragment then loads), the resolved
        // referUrl, and the servicer-profile channel value.
        teacherProfileFragment =
            ARouter.getInstance().build("/profile/fragment/teachernew")
                .withSerializable(
                    "profile",
                    intent.getSerializableExtra(
                        "profile"
                    ) ?: ServicerProfile(MemberInfo(teacherId))
                )
                .withString(
                    "refer_url",
                    referUrl
                )
                .withInt(
                    "channel",
                    Channel.kServicerProfile.value()
                )
                .navigation() as Fragment
    }

    /**
     * Once the fragment exists, results go to it instead of the activity's default handling;
     * before initViews, the activity handles them itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (teacherProfileFragment != null) {
            teacherProfileFragment!!.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Extra names used both for injection and as keys in the analytics map.
         */
        private const val TEACHER_ID = "teacher_id"
        private const val REFER_URL = "refer_url"
    }
}
