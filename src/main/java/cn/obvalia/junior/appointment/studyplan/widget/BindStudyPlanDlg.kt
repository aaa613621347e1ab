/*
 * Shows a recommended weekly study schedule parsed from a JSON string and lets the user edit, add
 * or delete time slots through a three-level day, hour and minute picker. Then it submits the
 * chosen slots. The constructor parses `data` and wires every view through `addViewHolder`
 * callbacks, and the list callback seeds `mAppointmentTimeList` with `ScheduleItem` entries plus a
 * "footer" marker string. Clicking a list entry calls `setTimePickerData`, which fetches the
 * teacher's bindable times and turns them into nested option lists for `showTimeListDlg`. The
 * picker's listener rewrites `mAppointmentTimeList` in place. The confirm button runs
 * `submitSchedule`, which posts every `ScheduleItem` and, on success, stores a JSON summary and
 * opens a web page. `startexecstamp` is written by each fetch and read by the picker when aligning
 * stamps.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.studyplan.adapter.BindStudyPlanTimeAdapter
import cn.obvalia.talk.module.studyplan.model.AppointmentString
import cn.obvalia.talk.module.studyplan.model.AppointmentTime
import cn.obvalia.talk.module.studyplan.model.RecommendationSchedule
import cn.obvalia.talk.module.studyplan.model.ScheduleItem
import cn.obvalia.junior.appointment.studyplan.model.TeacherTime
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx
import com.obvalia.utils.TimeUtil
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

class BindStudyPlanDlg(val activity: Activity, val data: String) : RendaVelDialog(activity, R.layout.r), ItemClickPresenter<Any> {

    /**
     * Created only inside the RecyclerView view-holder callback; being lateinit, any use before
     * that callback runs throws.
     */
    private lateinit var mBindStudyPlanTimeAdapter: BindStudyPlanTimeAdapter
    /**
     * Captured from the root view holder and later given to the picker as its decor view, so the
     * picker is drawn inside this dialog's frame.
     */
    private lateinit var dlgBindStudyPlan: FrameLayout
    /**
     * Stays null until the first picker is built; `showTimeListDlg` reads it to refuse opening a
     * second picker while one is showing.
     */
    private var mOptionsPickerView: OptionsPickerView<AppointmentString>? = null
    /**
     * Reference stamp from the most recent bindable-times response; it stays 0 until a response
     * arrives and feeds `getWeekdayTime` and `getAlignedStartTime`.
     */
    private var startexecstamp = 0L
    /**
     * Mixed list of `ScheduleItem` entries and the string "footer"; the code tells them apart with
     * `filterIsInstance` and `contains("footer")`, and the adapter renders this same instance.
     */
    private var mAppointmentTimeList = ObservableArrayList<Any>()
    /**
     * Teacher id of the first recommended item, or 0 when that chain yields null; it is the
     * fallback `teaid` for fetches and for newly added slots.
     */
    private var mTeacherId: Long? = 0L
    private var mRecommendationSchedule: RecommendationSchedule? = null

    init {
        UMAnalyticsHelper.reportEvent("Bind_Study_Plan","首购引导固定预约页-曝光")

        // `data` must be JSON matching `RecommendationSchedule`; most view holders below read
        // `items[0]` of the parsed result.
        mRecommendationSchedule = Gson().fromJson(data,RecommendationSchedule::class.java)
        mTeacherId=mRecommendationSchedule?.items?.get(0)?.teaid?:0L

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.J) {
            override fun onGetView(dialog: RendaVelDialog?, view: FrameLayout) {
                dlgBindStudyPlan  =view

            }

        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.r) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener{
                    UMAnalyticsHelper.reportEvent("reserve_teacher", "首购引导固定预约页放弃抢占按钮-点击")
                    // Records the first teacher's id, name and avatar with "fixed":0 and an empty
                    // items array, marking that no slots were locked; `submitSchedule` writes the
                    // same shape with "fixed":1.
                    BaseSPConstants.appointmentInfo = ("{ " +
                            "\"teachId\":\"${mRecommendationSchedule?.items!![0].teaid}\"," +
                            "\"name\":\"${mRecommendationSchedule?.items!![0].teachername}\"," +
                            "\"avatar\":\"${mRecommendationSchedule?.items!![0].avatar}\", " +
                            "\"fixed\":0," +
                            "\"items\":[]}")

                    // The guide URL is URL-encoded so its own '?' and '&' stay inside the outer
                    // `url` query parameter.
                    RouterConstants.openUrl(
                        activity,
                        "/web?url=" + URLEncoder.encode(RendaVelShareUrlSuffix.kAppointmentGuide.value(), "utf-8")
                    )

                    dismiss(true)
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.o) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {

                view.setOnClickListener {
                    UMAnalyticsHelper.reportEvent("Bind_Study_Plan","用户同意学习计划推荐")
                    // Only `ScheduleItem` entries count; a list holding just the footer marker
                    // yields an empty list, shows the toast and sends no request.
                    val appointmentTimeList = mAppointmentTimeList.filterIsInstance<ScheduleItem>()
                    if (appointmentTimeList.isNullOrEmpty()) {
                        RendavelToastUtils.showLENGTH_SHORT("至少添加1个时间才能锁定哦~")
                        return@setOnClickListener
                    }
                    submitSchedule()
                }
            }

        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.t0) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {

                view.setOnClickListener {
                    UMAnalyticsHelper.reportEvent("Bind_Study_Plan","用户关闭弹窗")
                    dismiss(true)
                }

            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.X2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = mRecommendationSchedule?.items?.get(0)?.teachername?:""
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.J0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                ImageLoadUtil.getInstance().displayCircleImage(
                    mRecommendationSchedule?.items?.get(0)?.avatar,
                    view,
                    R.drawable.S)

            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.t2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = mRecommendationSchedule?.items?.get(0)?.title?:""
                // Horizontal scrolling keeps the title on one line, and the selected state is what
                // a TextView needs for a marquee to move.
                view.setHorizontallyScrolling(true)
                view.isSelected = true
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<RecyclerView>(R.id.j1) {
            override fun onGetView(dialog: RendaVelDialog?, view: RecyclerView) {
                view.layoutManager = LinearLayoutManager(activity)
                // The adapter receives the same list object, so every later edit to
                // `mAppointmentTimeList` is what it displays.
                mBindStudyPlanTimeAdapter = BindStudyPlanTimeAdapter(activity,mAppointmentTimeList)
                mBindStudyPlanTimeAdapter.setItemPresenter(this@BindStudyPlanDlg)
                view.adapter = mBindStudyPlanTimeAdapter
                //数据小于3
                if (mRecommendationSchedule?.items?.size?:0 < 3) {
                    mRecommendationSchedule?.items?.let { mAppointmentTimeList.addAll(it) }
                    mAppointmentTimeList.add("footer")
                } else {
                    mRecommendationSchedule?.items?.let { mAppointmentTimeList.addAll(it) }
                }

            }

        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.f3) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // `Html.fromHtml` turns the font tag into a colored span for the highlighted
                // phrase.
                view.text = Html.fromHtml("可在“我的课表”<font color='#FFE766'>随时修改</font>哦")
            }
        })

    }

    /**
     * `item` is a `ScheduleItem` when an existing slot is tapped, or the footer string when
     * adding. The request is asynchronous, so the HUD shown afterwards is dismissed by the
     * response listener.
     */
    override fun onItemClick(v: View, item: Any) {
        setTimePickerData(item)
        UMAnalyticsHelper.reportEvent("reserve_teacher", "首购引导固定预约页修改按钮-点击")
        XCProgressHUD.show(activity)
    }


    private fun setTimePickerData(item: Any?) {
        // For an edit, the tapped slot's own teacher is queried; otherwise `mTeacherId` is used.
        HttpTaskBuilder("/kidapi/appointment/stu/canbind/tea/get")
            .addParam("teaid", (item as? ScheduleItem)?.teaid ?: mTeacherId)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener { task: HttpTask ->
                XCProgressHUD.dismiss(activity)
                task.result?.let {
                    if (it.success) {
                        val options1Items = ArrayList<AppointmentString>()
                        val options2Items = ArrayList<List<AppointmentString>>()
                        val options3Items = ArrayList<List<List<AppointmentString>>>()
                        val jsonObject = task.result.data.optJSONObject("ent")
                        val teacherTime = Gson().fromJson(jsonObject.toString(), TeacherTime::class.java)
                        // Saved in the field because the picker's index lookup and select listener
                        // need it after this callback returns.
                        startexecstamp = jsonObject.optLong("startexecstamp")
                        val dayOfWeekList = mutableListOf<TeacherTime>()
                        // Seven buckets indexed 0..6 for Sunday..Saturday, since
                        // `Calendar.DAY_OF_WEEK` runs 1..7 starting at Sunday. A slot falling on a
                        // Wednesday gives 4 - 1 = index 3.
                        for (i in 0..6) {
                            dayOfWeekList.add(TeacherTime(startexecstamp, ArrayList()))
                        }
                        for (timeItem in teacherTime.items) {
                            val calendar = Calendar.getInstance()
                            // `startstamp` is in seconds, so it is multiplied by 1000 for `Date`;
                            // the Calendar uses the device's default time zone.
                            calendar.time = Date(timeItem.startstamp * 1000)
                            dayOfWeekList[calendar.get(Calendar.DAY_OF_WEEK) - 1].items.add(timeItem)
                        }

                        //过滤空数据
                        dayOfWeekList.iterator().apply {
                            while (hasNext()) {
                                if (this.next().items.size == 0) {
                                    remove()
                                }
                            }
                        }

                        val dayTimeList = mutableListOf<AppointmentTime>()
                        dayOfWeekList.forEach {
                            // The day's first slot stamp becomes the value of both the day entry
                            // and every hour entry built for it.
                            val timestamp = it.items[0].startstamp
                            val calendar = Calendar.getInstance()
                            calendar.time = Date(timestamp * 1000)
                            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1

                            val appointmentHourList = arrayListOf<AppointmentTime.AppointmentHour>()
                            // For each slot, this collects the minutes of all slots in the same
                            // hour. For slots at 09:00, 09:30 and 10:00, it yields hour "09" with
                            // minutes [00, 30] and hour "10" with [00]. Repeats are skipped by
                            // `contains`, which relies on the entries' equality.
                            it.items.forEach { item ->
                                val hour = TimeUtil.getTimeStr(item.startstamp * 1000, "HH")
                                val appointmentMinuteList = arrayListOf<AppointmentTime.AppointmentMinute>()
                                it.items.forEach { item1 ->
                                    val minute = TimeUtil.getTimeStr(item1.startstamp * 1000, "mm")
                                    val minuteItem =
                                        AppointmentTime.AppointmentMinute(minute, item1.startstamp * 1000)
                                    val hour1 = TimeUtil.getTimeStr(item1.startstamp * 1000, "HH")
                                    if (!appointmentMinuteList.contains(minuteItem) && hour == hour1) {
                                        appointmentMinuteList.add(minuteItem)
                                    }
                                }
                                val hourItem =
                                    AppointmentTime.AppointmentHour(hour, timestamp, appointmentMinuteList)
                                if (!appointmentHourList.contains(hourItem)) {
                                    appointmentHourList.add(hourItem)
                                }
                            }
                            // The label shows the weekday plus the start date found by
                            // `getWeekdayTime` for this weekday relative to `startexecstamp`.
                            val day = TimeUtil.getTimeStr(
                               ScheduleTimeUtils.getWeekdayTime(dayOfWeek, startexecstamp),
                                "E(MM.dd开始)"
                            )
                            dayTimeList.add(
                                AppointmentTime(
                                    day,
                                    timestamp,
                                    appointmentHourList
                                )
                            )

                        }

                        // Flattens the tree into three parallel lists where `options1Items[i]` is
                        // a day, `options2Items[i][j]` is an hour of that day, and
                        // `options3Items[i][j][k]` is a minute of that hour. The linked picker
                        // depends on these indices lining up.
                        for (appointmentTime in dayTimeList) {
                            options1Items.add(
                                AppointmentString(
                                    appointmentTime.text,
                                    appointmentTime.value
                                )
                            )
                            val options2Item = ArrayList<AppointmentString>()
                            val options3Item = ArrayList<List<AppointmentString>>()
                            for (hour in appointmentTime.hourList) {
                                options2Item.add(AppointmentString(hour.text, hour.value))
                                val options3ItemChild = ArrayList<AppointmentString>()
                                for (minute in hour.minuteList) {
                                    options3ItemChild.add(AppointmentString(minute.text, minute.value))
                                }
                                options3Item.add(options3ItemChild)
                            }
                            options2Items.add(options2Item)
                            options3Items.add(options3Item)
                        }
                        // The original tapped entry is passed through so the picker knows whether
                        // it is editing or adding.
                        showTimeListDlg(options1Items, options2Items, options3Items, item)

                    }
                }
            }
            .execute()
    }

    private fun showTimeListDlg(
        options1Items: List<AppointmentString>,
        options2Items: List<List<AppointmentString>>,
        options3Items: List<List<List<AppointmentString>>>,
        item: Any?
    ) {

        // Prevents stacking a second picker when a response arrives while one is already open.
        if (mOptionsPickerView?.isShowing() == true) {
            return
        }
        XCProgressHUD.dismiss(activity)
        // These are the wheel positions used when adding a slot, or when the lookup below fails.
        var index1 = 1
        var index2 = 1
        var index3 = 1

        try {
            if (item is ScheduleItem) {
                // When a label is not found, `indexOf` gives -1 and the next lookup throws; the
                // empty catch keeps whatever indices were assigned before the throw.
                index1 = options1Items.indexOf(AppointmentString(TimeUtil.getTimeStr(ScheduleTimeUtils.getAlignedStartTime(item.stamp, startexecstamp), "E(MM.dd开始)"), item.stamp))
                index2 = options2Items[index1].indexOf(AppointmentString(TimeUtil.getTimeStr(item.stamp * 1000, "HH"), item.stamp))
                index3 = options3Items[index1][index2].indexOf(AppointmentString(TimeUtil.getTimeStr(item.stamp * 1000, "mm"), item.stamp))
            }
        } catch (e: java.lang.Exception) {
        }
        // This listener runs when the submit button calls `returnData()`, receiving the three
        // wheel positions.
        val optionsSelectListener =
            OnOptionsSelectListener { options1, option2, option3, v ->
                if (item is ScheduleItem) {
                    // Option values hold startstamp * 1000, so dividing by 1000 restores seconds
                    // before alignment; the aligned result is divided by 1000 again before it is
                    // stored.
                    val stamp = options3Items[options1][option2][option3].value / 1000L
                    item.stamp = ScheduleTimeUtils.getAlignedStartTime(stamp, startexecstamp) / 1000L
                    // Calling `set` fires `ObservableArrayList`'s change notification for that
                    // index, even though the same object is put back.
                    mAppointmentTimeList[mAppointmentTimeList.indexOf(item)] = item
                    // This moves the edited slot to the front and drops any other slot with the
                    // same stamp. For example, [A 10:00, B 11:00, footer] with B changed to 10:00
                    // becomes [B, footer].
                    val appointmentTimeList = mAppointmentTimeList.filterIsInstance<ScheduleItem>()
                    val temporaryData = appointmentTimeList.filterNot {
                        (item.stamp == it.stamp)
                    }
                    mAppointmentTimeList.clear()
                    mAppointmentTimeList.add(item)
                    mAppointmentTimeList.addAll(temporaryData)
                    // After `clear`, the list holds only slots, so the size counts slots; the
                    // footer returns whenever fewer than three remain.
                    if (mAppointmentTimeList.size < 3 && !mAppointmentTimeList.contains("footer")) {
                        mAppointmentTimeList.add("footer")
                    }
                }else{
                    // Adding follows the same dedupe. For example, [A, B, footer] plus a new C
                    // becomes [C, A, B], and the footer does not return because three slots exist.
                    mAppointmentTimeList.remove("footer")
                    val scheduleItem =
                        ScheduleItem(mTeacherId, ScheduleTimeUtils.getAlignedStartTime(options3Items[options1][option2][option3].value / 1000L, startexecstamp) / 1000L, "", "", "")
                    mAppointmentTimeList.add(scheduleItem)
                    val appointmentTimeList = mAppointmentTimeList.filterIsInstance<ScheduleItem>()
                    val temporaryData = appointmentTimeList.filterNot {
                        (scheduleItem.stamp == it.stamp)
                    }
                    mAppointmentTimeList.clear()
                    mAppointmentTimeList.add(scheduleItem)
                    mAppointmentTimeList.addAll(temporaryData)
                    if (mAppointmentTimeList.size < 3 && !mAppointmentTimeList.contains("footer")) {
                        mAppointmentTimeList.add("footer")
                    }
                }
            }

        // Outside taps do not cancel the picker, and wheels do not wrap; the transparent
        // background lets the dialog show through the decor view.
        mOptionsPickerView = OptionsPickerBuilder(activity, optionsSelectListener)
            .setContentTextSize(18)
            .setOutSideCancelable(false)
            .setCyclic(false, false, false)
            .setSelectOptions(index1, index2, index3)
            .setTextColorCenter(Color.parseColor("#54607E"))
            .setDividerColor(Color.parseColor("#EEEEEE"))
            .setDecorView(dlgBindStudyPlan)
            .setBgColor(Color.parseColor("#00000000"))
            .setLineSpacingMultiplier(2.3f)
            .setLayoutRes(R.layout.g0) { v ->
                val tvCancel: TextView =
                    v.findViewById<TextView>(R.id.i2)
                val tvSubmit: TextView =
                    v.findViewById<TextView>(R.id.j2)
                val btnDelete: TextView = v.findViewById<TextView>(R.id.s2)
                // Only an existing slot can be deleted, so the delete button is hidden when
                // adding.
                if (item is ScheduleItem) {
                    btnDelete.visibility = View.VISIBLE
                } else {
                    btnDelete.visibility = View.GONE
                }
                val tvBaseTimeZoneTips: TextView =
                    v.findViewById<TextView>(R.id.b3)
                tvCancel.setOnClickListener { mOptionsPickerView?.dismiss() }
                // `returnData()` invokes the select listener with the current wheel positions
                // before the picker closes.
                tvSubmit.setOnClickListener {
                    mOptionsPickerView?.returnData()
                    mOptionsPickerView?.dismiss()
                }
                btnDelete.setOnClickListener {
                    UMAnalyticsHelper.reportEvent("reserve_teacher", "首购引导固定预约页删除按钮-点击")
                    // After removal, fewer than three slots remain, so the footer is ensured; it
                    // is appended after the remaining items.
                    mAppointmentTimeList.remove(item)
                    if (!mAppointmentTimeList.contains("footer")) {
                        mAppointmentTimeList.add("footer")
                    }
                    mOptionsPickerView?.dismiss()
                }
                // The Calendar grouping above uses the device default zone, and this tip names
                // that same zone.
                val currentTimeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.LONG)
                tvBaseTimeZoneTips.text =
                    java.lang.String.format(Locale.getDefault(), "所有时间均按“%s”时区显示", currentTimeZone)
            }
            .build()

        // With no bindable days, the picker is still built and stored but never shown, so the
        // `isShowing` guard will not block later attempts.
        if (options2Items.isNullOrEmpty() || options3Items.isNullOrEmpty()) {
            return
        }
        if (null != mOptionsPickerView) {
            // The linked overload makes the hour and minute wheels follow the selected day and
            // hour.
            mOptionsPickerView?.setPicker(options1Items, options2Items, options3Items)
        }
        mOptionsPickerView?.show()
    }

    private fun submitSchedule() {
        // This builds one {teaid, stamp} object per slot in list order; the footer string is
        // filtered out.
        val temp = mAppointmentTimeList.filterIsInstance<ScheduleItem>()
        val array = JSONArray()
        try {
            for (item in temp) {
                val jsonObject = JSONObject()
                jsonObject.put("teaid", item.teaid)
                jsonObject.put("stamp", item.stamp)
                array.put(jsonObject)
            }
        }catch (e:Exception){}
        // `bindsource` from the parsed recommendation is sent as `source` together with the slot
        // array.
        HttpTaskBuilder("/kidapi/appointment/stu/schedule/stamp/multi/set")
            .addParam("setinfos", array)
            .addParam("source", mRecommendationSchedule?.bindsource)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener { task: HttpTask ->
                task.result?.let {
                    if (it.success) {
                        LogEx.log("ent:" + task.result.data.optJSONObject("ent"))
                        //锁定成功，跳转web
                        if (mAppointmentTimeList[0] is ScheduleItem) {
                            val temporaryListSI = mAppointmentTimeList.filterIsInstance<ScheduleItem>()
                            // For stamps 100 and 200, this builds
                            // "items":[{"stamp":100},{"stamp":200}]; `subSequence` drops the
                            // trailing comma before ']' is appended.
                            var items ="\"items\":["
                            temporaryListSI.forEach{
                                val stamp = it.stamp
                                items +="{\"stamp\":$stamp},"
                            }
                            items= "${items.subSequence(0,items.length-1)}]"
                            // This has the same shape as the give-up button's record, but with
                            // "fixed":1 and the submitted stamps.
                            BaseSPConstants.appointmentInfo = ("{ " +
                                    "\"teachId\":\"${mRecommendationSchedule?.items!![0].teaid}\"," +
                                    "\"name\":\"${mRecommendationSchedule?.items!![0].teachername}\"," +
                                    "\"avatar\":\"${mRecommendationSchedule?.items!![0].avatar}\", " +
                                    "\"fixed\":1,$items}")

                            RouterConstants.openUrl(
                                activity,
                                "/web?url=" + URLEncoder.encode(RendaVelShareUrlSuffix.kAppointmentGuide.value(), "utf-8")
                            )
                        }

                        // On success, the dialog closes even if the first entry was not a slot and
                        // no page was opened.
                        dismiss(true)
                    } else {
                        // On failure, the server's message is shown and the dialog stays open, so
                        // the user can retry.
                        RendavelToastUtils.showLENGTH_SHORT(task.result.errMsg())
                    }

                }
            }
            .execute()
    }

}
