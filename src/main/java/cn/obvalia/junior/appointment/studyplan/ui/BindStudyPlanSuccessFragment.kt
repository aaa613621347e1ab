/*
 * Shows the confirmation card once a study plan is bound: two panels get a rounded shadow
 * background, the teacher avatar loads as a circle, and the routed time and course name fill text
 * views. Its three @Autowired fields come from the route arguments set by the hosting activity.
 * The button goes back to the study plan list, either through the attached transactor or by
 * opening the route URL.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentBindStudyPlanSuccessBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

@Route(path = "/junior_appointment/parent/studyplan/success/fragment")
class BindStudyPlanSuccessFragment : BaseFragment<FragmentBindStudyPlanSuccessBinding>() {


    @JvmField
    @Autowired(name = "teacherAvater")
    var teacherAvater:String? = null

    @JvmField
    @Autowired(name = "fixedTime")
    var fixedTime:String? = null

    @JvmField
    @Autowired(name = "courseName")
    var courseName:String? = null


    override fun getLayoutResId(): Int = R.layout.v
    override fun initViews() {
        // Both panels use the same colors, a 10dp shadow and 12dp corners, converted to pixels for
        // the current screen.
        ShadowDrawable.Builder(dataBindingView.c)
                .setColor(ResourcesUtils.getColor(context, R.color.b0))
                .setShadowColor(ResourcesUtils.getColor(context, R.color.w))
                .setShadowRadius(AutoSizeUtils.dp2px(context, 10f))
                .setCornerRadius(AutoSizeUtils.dp2px(context, 12f))
                .apply()
        ShadowDrawable.Builder(dataBindingView.d)
                .setColor(ResourcesUtils.getColor(context, R.color.b0))
                .setShadowColor(ResourcesUtils.getColor(context, R.color.w))
                .setShadowRadius(AutoSizeUtils.dp2px(context, 10f))
                .setCornerRadius(AutoSizeUtils.dp2px(context, 12f))
                .apply()
        ImageLoadUtil.getInstance().displayCircleImage(teacherAvater,dataBindingView.l,R.drawable.S)

        val string = getString(R.string.X)
        // substring(2) drops the first two characters of the string resource, and it throws if the
        // text is shorter than two characters.
        dataBindingView.n.text = string.substring(2)
        dataBindingView.i.text = fixedTime
        dataBindingView.h.text = courseName

        dataBindingView.b.setOnClickListener {
            // When a transactor is attached, it handles the navigation and the early return skips
            // the URL fallback; otherwise the route opens through RouterConstants.
            mFragmentTransactor?.run {
                transactActivity("/junior_appointment/parent/studyplan")
                return@setOnClickListener
            }
            RouterConstants.openUrl(activity,"/junior_appointment/parent/studyplan")
        }
    }

}
