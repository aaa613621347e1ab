/*
 * Lets the user book a time for a vice course: it shows the course's open times grouped by day,
 * and the kid can confirm one of them. The view model feeds two LiveData streams. One is course
 * data, which becomes the adapter's header and its per-day body. The other is a unit list, which
 * fills a popup picker. Picking a unit stores its secid in the view model and reloads both
 * streams. Confirming a time opens a dialog that submits the stamp, and when the result arrives a
 * success dialog leads back.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentFragmentViceCourseJoinBinding
import cn.obvalia.junior.appointment.dialog.ViceCourseJoinDialog
import cn.obvalia.junior.appointment.model.OpenTime
import cn.obvalia.junior.appointment.model.ViceCourseJoinDialogContent
import cn.obvalia.junior.appointment.model.ViceCourseJoinHeadInfo
import cn.obvalia.junior.appointment.model.ViceCourseUnit
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.TimeUtil
import java.util.Locale

@Route(path = "/junior_appointment/vicecourse/join/fragment")
class ViceCourseJoinFragment :
    BaseFragment<JuniorAppointmentFragmentViceCourseJoinBinding>(), ItemClickPresenter<Any> {

    /**
     * Injected by ARouter from the "kid" route extra and passed to every view model request; it
     * stays 0 when the extra is absent.
     */
    @JvmField
    @Autowired(name = "kid")
    var kid: Long = 0L

    /**
     * A value of 0 means no unit was fixed by the caller, so the unit list is loaded and tapping
     * the header opens the unit picker.
     */
    @JvmField
    @Autowired(name = "secid")
    var secid: Long = 0L

    /**
     * Mixed rows for the adapter: a ViceCourseJoinHeadInfo first, then either one day label per
     * day or a single -1, then a trailing 0 when days exist.
     */
    private val header = ObservableArrayList<Any>()

    private var mSelectUnitAdapter: SelectUnitAdapter? = null
    /**
     * Shared by reference with mSelectUnitAdapter, so clearing and refilling it here changes what
     * the popup shows.
     */
    private val mCourseUnitList = ObservableArrayList<ViceCourseUnit>()

    private var mViceCourseJoinAdapter: ViceCourseJoinAdapter? = null

    /**
     * The activity is passed as the owner when the fragment is attached to one, otherwise the
     * fragment itself.
     */
    private val mViewModel: ViceCourseJoinViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            activity ?: this,
            ViceCourseJoinViewModel::class.java,
            activity ?: this
        )
    }

    private var popupWindow: PopupWindow? = null

    override fun getLayoutResId(): Int {
        return R.layout.junior_appointment_fragment_vice_course_join
    }

    override fun getNavBar(): View {
        return dataBindingView.clNavBar
    }

    override fun initData(): Boolean {
        // Seeds the selected unit id from the route argument; showUnitList later compares each
        // unit's secid against this value.
        mViewModel.mSelectedSecId.value = secid
        return super.initData()
    }

    override fun initViews() {
        dataBindingView.presenter = this
        dataBindingView.lifecycleOwner = this

        dataBindingView.clNavBar.setTitle(getString(R.string.junior_appointment_vice_course_join_title))

        showLoading()

        dataBindingView.recyclerView.layoutManager = LinearLayoutManager(activity)
        mViceCourseJoinAdapter =
            ViceCourseJoinAdapter(
                activity as Context,
                header
            )
        dataBindingView.recyclerView.adapter = mViceCourseJoinAdapter
        mViceCourseJoinAdapter?.setItemPresenter(this)
        // Keeps the time bar's background in step with whether the adapter's current time is still
        // marked selected, including after clearSelectedTime.
        mViceCourseJoinAdapter?.selectedTime?.observe(this) { openTime ->
            if (openTime.selected) {
                dataBindingView.timeView.background =
                    ResourcesUtils.getDrawable(context, R.drawable.junior_appointment_bg_time_selected)
            } else {
                dataBindingView.timeView.background =
                    ResourcesUtils.getDrawable(context, R.drawable.junior_appointment_bg_time_unselected)
            }
        }
        mViewModel.viceCourseData.observe(this) {
            if (it == null) {
                return@observe
            }
            header.clear()
            header.add(ViceCourseJoinHeadInfo(it.poster, it.title, it.intro))
            // With no hold times the header gets -1 instead of day labels and the selection is cleared.
            if (it.holdtimes.isNullOrEmpty()) {
                header.add(-1)
                clearSelectedTime()
                hideLoading()
                return@observe
            }

            // Held times are dropped and the rest sorted by ascending stamp, so times[0] is the
            // earliest open time and same-day times sit next to each other.
            val times = it.holdtimes.filter { !it.ishold }.sortedBy { it.stamp }
            if (times.isNullOrEmpty()) {
                // When every time is held, the header gets -1 instead of day labels, the selection
                // is cleared and the body is left as it was.
                header.add(-1)
                clearSelectedTime()
                hideLoading()
                return@observe
            }

            // times grouped by day, one list per entry of tempStampList
            val tempTimeMap = arrayListOf<ArrayList<OpenTime>>()
            tempTimeMap.add(ArrayList<OpenTime>())
            val tempStampList = ObservableArrayList<Long>()
            val tempDateList = ObservableArrayList<String>()
            tempStampList.add(times[0].stamp)
            // The earliest open time is preselected, so joinCourse can proceed without a tap.
            times[0].selected = true
            mViceCourseJoinAdapter?.setSelectedTime(times[0])
            tempDateList.add(TimeUtil.formatTime(times[0].stamp, "MM-dd  (EEEE)"))
            // Index 0 falls into the first group, because it is on the same day as the seed stamp.
            // Example: Mon 09:00, Mon 14:00, Tue 10:00 give tempStampList [Mon 09:00, Tue 10:00],
            // groups [[Mon 09:00, Mon 14:00], [Tue 10:00]], and header [head, Monday label,
            // Tuesday label, 0].
            for (i in times.indices) {
                if (TimeUtil.isSameDay(tempStampList[tempStampList.size - 1], times[i].stamp)) {
                    tempTimeMap[tempStampList.size - 1].add(times[i])
                } else {
                    // A time on a new day whose formatted label is already listed is skipped, not
                    // added to any group.
                    if (!tempDateList.contains(TimeUtil.formatTime(times[i].stamp, "MM-dd  (EEEE)"))) {
                        tempDateList.add(TimeUtil.formatTime(times[i].stamp, "MM-dd  (EEEE)"))
                        tempStampList.add(times[i].stamp)
                        tempTimeMap.add(ObservableArrayList<OpenTime>())
                        tempTimeMap[tempStampList.size - 1].add(times[i])
                    } else {
                        continue
                    }
                }
            }
            for (i in tempStampList.indices) {
                header.add(tempDateList[i])
            }
            header.add(0)
            // Body index i lines up with the i-th day label, since both lists grow together.
            mViceCourseJoinAdapter?.body = tempTimeMap

            hideLoading()
        }

        mSelectUnitAdapter = SelectUnitAdapter(activity as Context, mCourseUnitList)
        // Tapping a unit toggles that unit and deselects all others, so tapping the selected unit
        // again leaves none marked.
        mSelectUnitAdapter!!.setItemPresenter(object : ItemClickPresenter<ViceCourseUnit> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClick(v: View, item: ViceCourseUnit) {
                for (i in mCourseUnitList.indices) {
                    if (item == mCourseUnitList[i]) {
                        item.selected = !item.selected
                    } else {
                        mCourseUnitList[i].selected = false
                    }
                }
                popupWindow?.dismiss()
                // Reloading only happens when the secid changes, so tapping the current unit just
                // closes the popup.
                if (mViewModel.mSelectedSecId.value == null || mViewModel.mSelectedSecId.value != item.secid) {
                    mViewModel.mSelectedSecId.value = item.secid
                    mViceCourseJoinAdapter?.notifyDataSetChanged()
                    // The new secid is read by the view model for both requests, so they must run
                    // after it is stored.
                    mViewModel.getAvailableAppointmentViceCourse(kid)
                    mViewModel.getAvailableAppointmentUnitList(kid)
                }
            }
        })
        mViewModel.viceCourseUnit.observe(this) {
            if (it != null) {
                mCourseUnitList.clear()
                mCourseUnitList.addAll(it)
                // The header arrow only shows when the picker is usable: units exist and no secid
                // was routed in.
                mViceCourseJoinAdapter?.showArrowDirection = !mCourseUnitList.isEmpty() && secid == 0L
                // Only the header row is refreshed, since the arrow lives at position 0.
                mViceCourseJoinAdapter?.notifyItemChanged(0)
            }
        }
        // Course data is always requested; the unit list only when the user may choose a unit.
        mViewModel.getAvailableAppointmentViceCourse(kid)
        if (secid == 0L) {
            mViewModel.getAvailableAppointmentUnitList(kid)
        }

        dataBindingView.clNavBar.setBackViewClickListener {
            // With a fragment transactor the fragment is popped; otherwise the hosting activity
            // handles back.
            if (mFragmentTransactor != null) {
                mFragmentTransactor!!.transactBack()
            } else {
                mActivity?.onBackPressed()
            }
        }
    }

    /**
     * Requires a time that is still marked selected; a cleared selection (no open times) shows a
     * hint instead. Confirming in the dialog submits the stamp, and every value emitted by the
     * returned LiveData triggers the success dialog.
     */
    fun joinCourse() {
        val selectedOpenTime = mViceCourseJoinAdapter?.selectedTime?.value
        if (selectedOpenTime == null || !selectedOpenTime.selected) {
            RendavelToastUtils.showLENGTH_SHORT(getString(R.string.junior_appointment_hint_select_time))
            return
        }
        val dialogContent = ViceCourseJoinDialogContent(
            getString(R.string.junior_appointment_title_confirm_join),
            getString(
                R.string.junior_appointment_message_confirm_join,
                TimeUtil.formatTime(
                    selectedOpenTime.stamp,
                    "yyyy-MM-dd  (E) HH:mm"
                )
            ),
            getString(R.string.junior_appointment_verify_join)
        ) {
            mViewModel.setViceCourseClassTime(selectedOpenTime.stamp)
                .observe(this) {
                    joinCourseSuccess()
                }
        }
        ViceCourseJoinDialog.show(mActivity, dialogContent)
    }

    /**
     * Reads the time from the adapter again, so it must still hold the time submitted in
     * joinCourse.
     */
    private fun joinCourseSuccess() {
        val presetStringRes =
            if (KidDefinition.getCourseType(kid) == 7)
                cn.obvalia.junior.appointment.R.string.junior_appointment_paid_vice_course
            else
                cn.obvalia.junior.appointment.R.string.junior_appointment_presetting
        val presetString = getString(presetStringRes)
        val timeText = TimeUtil.formatTime(
            mViceCourseJoinAdapter?.selectedTime?.value?.stamp!!,
            "MM-dd（E）HH:mm"
        )!!
        val message = String.format(
            Locale.getDefault(),
            getString(R.string.junior_appointment_join_vice_course_success),
            presetString,
            timeText
        )
        // Colours timeText from its first occurrence in the message; if presetString happened to
        // contain the same text, the earlier copy would be coloured instead.
        val selectedTime =
            SpanUtils.setColorSpan(
                message.indexOf(timeText),
                timeText.length,
                message,
                ResourcesUtils.getColor(context, R.color.junior_appointment_highlight_text)
            )!!
        val dialogContent = ViceCourseJoinDialogContent(
            getString(R.string.junior_appointment_congratulation_join),
            selectedTime,
            getString(R.string.junior_appointment_back_home)
        ) {
            // Unlike the nav bar's back, this finishes the activity when there is no transactor.
            if (mFragmentTransactor != null) {
                mFragmentTransactor!!.transactBack()
            } else {
                mActivity?.finish()
            }
        }
        ViceCourseJoinDialog.show(mActivity, dialogContent, true)
    }

    @SuppressLint("InflateParams")
    private fun showUnitList() {
        // The picker opens only when there is a real choice, meaning two or more units.
        if (mCourseUnitList.size > 1) {
            for (i in mCourseUnitList.indices) {
                //根据选择保存的secid判断哪个选中了
                mCourseUnitList[i].selected =
                    (mViewModel.mSelectedSecId.value != null && mViewModel.mSelectedSecId.value == mCourseUnitList[i].secid)
            }
            // The popup is built once and reused; later list changes reach it through the shared
            // adapter.
            if (popupWindow == null) {
                val contentView = LayoutInflater.from(activity).inflate(
                    cn.obvalia.junior.appointment.R.layout.junior_appointment_popup_select_unit, null
                )
                contentView.findViewById<RecyclerView>(cn.obvalia.junior.appointment.R.id.recyclerView)
                    .apply {
                        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        adapter = mSelectUnitAdapter
                    }
                popupWindow = PopupWindow(activity).apply {
                    this.contentView = contentView
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    isOutsideTouchable = true
                    isFocusable = true
                    setBackgroundDrawable(null)
                }
            }

            // Tapping the header while the popup is open closes it instead of reopening it.
            if (popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            } else {
                // Anchored under the activity's titleLayout view, looked up on each show.
                popupWindow?.showAsDropDown(
                    mActivity?.findViewById<View>(cn.obvalia.junior.appointment.R.id.titleLayout)
                )
            }
        }
    }

    /**
     * Pushing the unselected time back through setSelectedTime makes the time bar switch to its
     * unselected background, and makes joinCourse refuse to submit.
     */
    private fun clearSelectedTime() {
        mViceCourseJoinAdapter?.selectedTime?.value?.let {
            it.selected = false
            mViceCourseJoinAdapter?.setSelectedTime(it)
        }
    }

    private fun showLoading() {
        dataBindingView.loadingView.visibility = View.VISIBLE
        // The root stays visible while loading, so the loading view and nav bar can show.
        if (dataBindingView.root.visibility != View.VISIBLE) {
            dataBindingView.root.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        dataBindingView.loadingView.visibility = View.GONE
        // Stopping the animation matters because hiding the loading view alone does not stop it.
        dataBindingView.loadingAnimView.stopAnimation()
        if (dataBindingView.root.visibility != View.VISIBLE) {
            dataBindingView.root.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(v: View, item: Any) {
        // Only the header row reacts, and only when no secid was routed in, matching when the
        // arrow is shown.
        if (secid == 0L && item is ViceCourseJoinHeadInfo) {
            showUnitList()
        }
    }
}
