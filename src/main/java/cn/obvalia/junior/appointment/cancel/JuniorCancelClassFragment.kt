/*
 * Routed container fragment that gets stamp, type and lesson id from ARouter and shows one cancel
 * screen in its own child container. initViews picks the vice-course or single-class cancel
 * fragment by type. A later guide-to-cancel-fixed-class event clears the title and replaces that
 * child with the guide screen in the same container.
 */
package cn.obvalia.junior.appointment.cancel

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentCancelSingleClassBinding
import cn.obvalia.junior.appointment.model.GuideCancelFixedClass

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.utils.Event

import kotlin.jvm.JvmField

/**
 * 取消单个排课
 */
@Route(path = "/junior_appointment/cancel/outer")
class JuniorCancelClassFragment : BaseFragment<FragmentCancelSingleClassBinding>() {
    /**
     * ARouter fills these from the arguments bundle, using the keys the hosting Activity writes.
     * Each keeps 0 when its key is absent.
     */
    @JvmField
    @Autowired(name = "stamp")
    var stamp: Long = 0
    @JvmField
    @Autowired(name = "type")
    var type: Int = 0
    @JvmField
    @Autowired(name = "lessonid")
    var lessonid: Long = 0

    private fun showGuideCancelFixedClassFrgament(info: GuideCancelFixedClass) {

        val fragment = GuideCancelFixedClassFragment.instance(info)
        val fragmentManager: FragmentManager = childFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        //add current fragment animation
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        ft.replace(R.id.o1, fragment)
        ft.commit()
    }

    override fun getLayoutResId(): Int {
        return R.layout.w
    }


    override fun initData(): Boolean {
        // False when no stamp arrived; for example, launching the Activity without a STAMP extra
        // gives 0 here.
        return stamp != 0L
    }

    override fun initViews() {

        var fragment: BaseFragment<*>
        // Only type 1 selects the vice-course screen. Any other value, including the default 0,
        // selects the single-class screen, which is the only one given lessonid.
        if (type == 1) {
            fragment = JuniorCancelViceCourseFragment.instance(stamp)
        } else {
            fragment = JuniorCancelSingleClassFragment.instance(stamp, lessonid)
        }
        val fragmentManager: FragmentManager = childFragmentManager

        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        //add current fragment animation
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        ft.replace(R.id.o1, fragment)
        ft.commit()
    }

    /**
     * 收到引导取消固定课的事件时，清空标题并切换到引导取消固定课页面
     */
    override fun onEventMainThread(event: Event) {
        // Both the event type and the payload class are checked, so the casts below cannot fail.
        // Other events are ignored.
        if (event.getType() == CancelClassEventType.kGuideCancelFixedClass && event.getData() is GuideCancelFixedClass) {
            (dataBindingView as FragmentCancelSingleClassBinding).b.setTitle("")
            showGuideCancelFixedClassFrgament(event.getData() as GuideCancelFixedClass)
        }
    }
}
