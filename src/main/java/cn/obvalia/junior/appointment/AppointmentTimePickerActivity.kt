/*
 * Hosts the appointment time picker. The activity is routed by ARouter, receives its arguments as
 * intent extras, and hands them on to a fragment that shows the choices. initData injects the
 * extras into the annotated fields first, and initViews then forwards those same values under the
 * same keys when it builds the fragment.
 */
package cn.obvalia.junior.appointment

import androidx.fragment.app.Fragment
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerActivityBinding
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import kotlin.jvm.JvmField

@Route(path = "/junior_appointment/time/activity", name = "預約時間選擇頁面")
class AppointmentTimePickerActivity :
    BaseBindingActivity<RendaVelViewModel, JuniorAppointmentTimePickerActivityBinding>() {
    /**
     * The key "requestNumber" differs from the field name, and initViews forwards it under that
     * same key.
     */
    @Autowired(name = "requestNumber")
    @JvmField
    var mSelectTeacherSerialNumber = 0L

    @Autowired(name = "from")
    @JvmField
    var mFrom = 0L

    @Autowired(name = "stype")
    @JvmField
    var stype = 0

    @Autowired(name = "sid")
    @JvmField
    var sid = 0L

    @Autowired(name = "ctype")
    @JvmField
    var ctype = 0

    @Autowired(name = "courseId")
    @JvmField
    var courseId: Long = 0

    @Autowired(name = "currentTeacher")
    @JvmField
    var mCurrentTeacher: MemberInfo? = null

    @Autowired(name = "afterAction")
    @JvmField
    var afterAction = 0

    override fun getLayoutResId() = R.layout.junior_appointment_time_picker_activity

    override fun initData(): Boolean {
        // This must run before courseId is read, or the check below would always see 0.
        ARouter.getInstance().inject(this)
        // The result is false when no courseId extra arrived or it was 0.
        return courseId != 0L
    }

    override fun initViews() {

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // For a fragment path, ARouter's navigation() returns a new fragment instance carrying
        // these extras as its arguments.
        val fragment: Fragment = ARouter.getInstance()
                .build("/junior_appointment/time/fragment")
                .withSerializable("currentTeacher", mCurrentTeacher)
                .withLong("courseId", courseId)
                .withLong("requestNumber", mSelectTeacherSerialNumber)
                .withLong("sid", sid)
                .withInt("stype", stype)
                .withInt("ctype", ctype)
                .withInt("afterAction", afterAction)
                .withLong("from", mFrom)
                .navigation() as Fragment
        // Replacing, rather than adding, swaps out whatever already sits in fragment_container,
        // using the fade animations set above.
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }
}
