/*
 * Shows a card about a fixed class, with teacher avatar, fixed time and course name taken from a
 * GuideCancelFixedClass, and buttons to open the parent study plan or go back. instance() stores
 * the info as a serializable "info" argument, the same key the @Autowired field uses. Each button
 * uses the fragment transactor when one is set. Otherwise it falls back to the route opener or to
 * finishing the host activity.
 */
package cn.obvalia.junior.appointment.cancel

import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentGuideCancelFixedClassBinding
import cn.obvalia.junior.appointment.model.GuideCancelFixedClass

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.route.RouterConstants

import kotlin.jvm.JvmField

import me.jessyan.autosize.utils.AutoSizeUtils

@StabilityInferred(parameters = 0)
class GuideCancelFixedClassFragment: BaseFragment<FragmentGuideCancelFixedClassBinding>() {

    @Autowired(name = "info")
    @JvmField
    var info: GuideCancelFixedClass? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_guide_cancel_fixed_class
    }

    /**
     * Draws a shadowed card around shadowContainer with a 10 dp vertical offset and a 12 dp shadow
     * radius, both converted to pixels for the current screen.
     */
    override fun initViews() {
        ShadowDrawable.Builder(dataBindingView.shadowContainer)
            .setColor(ResourcesUtils.getColor(context, R.color.card_background))
            .setShadowColor(ResourcesUtils.getColor(context, R.color.card_shadow))
            .setOffsetY(AutoSizeUtils.dp2px(context, 10f))
            .setShadowRadius(AutoSizeUtils.dp2px(context, 12f))
            .apply()

        // A null info passes null values to the image loader and to both text views.
        ImageLoadUtil.getInstance().displayCircleImage(info?.teacherAvater, dataBindingView.imgAvatar, R.drawable.default_avatar)
        dataBindingView.tvFixedTime.text = info?.fixedTime
        dataBindingView.tvCourseName.text = info?.courseName

        dataBindingView.btnStudyPlan.setOnClickListener {
            mFragmentTransactor?.let {
                it.transactActivity("/junior_appointment/parent/studyplan")
            } ?: RouterConstants.openUrl(activity, "/junior_appointment/parent/studyplan")
        }

        dataBindingView.btnBack.setOnClickListener {
            mFragmentTransactor?.let {
                it.transactBack()
            } ?: activity?.finish()
        }
    }

    companion object {
        fun instance(info: GuideCancelFixedClass?): GuideCancelFixedClassFragment {
            return GuideCancelFixedClassFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("info", info)
                }
            }
        }
    }
}
