/*
 * Shows a recommended weekly study plan in a modal dialog and lets the user edit, add or delete up
 * to three weekly time slots before locking them in. Launcher.show creates the view, fills it from
 * a RecommendationSchedule and keeps the PopupDialog so the buttons can dismiss it. The list of
 * chosen slots lives in one ObservableArrayList shared with BindStudyPlanTimeAdapter, so every
 * change the picker makes is reflected in the list. Tapping a row fetches the teacher's bindable
 * times, reshapes them into a three-level weekday/hour/minute picker, and writes the picked
 * second-based stamp back into that list. Agreeing posts all slots to the server, saves a guide
 * record in preferences and opens the appointment guide web page.
 */
package cn.obvalia.talk.module.studyplan.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.HttpRequester
import cn.obvalia.talk.databinding.ViewItemBindStudyPlanTimeBinding
import cn.obvalia.talk.module.studyplan.adapter.BindStudyPlanTimeAdapter
import cn.obvalia.talk.module.studyplan.model.AppointmentString
import cn.obvalia.talk.module.studyplan.model.AppointmentTime
import cn.obvalia.talk.module.studyplan.model.BindStudyPlan
import cn.obvalia.talk.module.studyplan.model.RecommendationSchedule
import cn.obvalia.talk.module.studyplan.model.ScheduleItem
import cn.obvalia.talk.module.studyplan.model.TeacherTime
import cn.obvalia.talk.module.studyplan.model.TeacherTimeItem
import cn.obvalia.talk.module.studyplan.utils.StudyPlanTimeHelper
import cn.obvalia.talk.utils.stat.EventTracker

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.talk.baseui.dialog.DialogHelper
import com.obvalia.talk.baseui.utils.PreferenceUtils
import com.obvalia.utils.Logger
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.dialog.PopupDialog
import com.obvalia.utils.toast.ToastUtil

import i.m.c.e_2

import lib.core.json.JsonResult
import lib.core.net.DownloadCallback
import lib.core.net.HttpEngine
import lib.core.route.RouteManager
import lib.core.ui.base.adapter.BindingViewHolder
import lib.core.ui.base.adapter.OnItemBindListener
import lib.core.ui.base.adapter.OnItemClickListener
import lib.core.ui.base.web.WebUrlConfig
import lib.image.loader.ImageLoader

import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * The dialog is also the click and bind listener for its own time list, so row taps open the
 * picker and each row's text is formatted here from selectedItems.
 */
class BindStudyPlanDlg(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs), OnItemClickListener<Any>, OnItemBindListener {
    /**
     * Filled by Launcher.show with the built dialog; close, give-up and successful submit all end
     * by dismissing it, and none of them can until setOnDismiss has run.
     */
    private var dismissListener: PopupDialog? = null
    /**
     * Kept from setData so the header, the saved guide record and the submit source can all read
     * the first recommended item.
     */
    private var schedule: RecommendationSchedule? = null
    private var closeView: ImageView? = null
    private var avatarView: ImageView? = null
    private lateinit var teacherNameView: TextView
    private lateinit var descView: TextView
    private lateinit var timeAdapter: BindStudyPlanTimeAdapter
    private lateinit var timeRecyclerView: RecyclerView
    private var editPlanView: View? = null
    private var agreePlanView: View? = null
    private lateinit var titleTipsView: TextView
    private lateinit var editPlanButton: TextView
    private lateinit var agreePlanButton: TextView
    /**
     * Built fresh on each showTimePicker call; the button handlers in the custom layout reach it
     * through this field.
     */
    private var timePicker: i.c.a.k.b<AppointmentString>? = null
    /**
     * Seconds value from the ent object's startexecstamp; it is reset on every fetch and used both
     * for the weekday labels and when turning a picked minute back into a stamp.
     */
    private var startStamp: Long = 0
    /**
     * Holds ScheduleItem entries followed by the string marker "footer" while there are fewer than
     * three, which the adapter shares; every edit path rebuilds it so the marker stays last.
     */
    private val selectedItems = ObservableArrayList<Any>()
    /**
     * Taken from the first recommended item in setData and given to each new ScheduleItem created
     * from the picker.
     */
    private var teacherId: Long? = 0L

    /**
     * Requests the slots the teacher can bind, groups them by weekday and builds the three
     * parallel option lists the picker needs; item is either the ScheduleItem being edited or the
     * footer marker for an add.
     */
    fun setTimePickerData(item: Any) {
        try {
            val httpTask = object : DownloadCallback.OnTaskFinishListener {
                override fun onTaskFinish(taskResult: DownloadCallback) {
                    // A null response only clears the loading indicator that onItemClick showed,
                    // so no picker appears.
                    val response: HttpEngine.HttpResponse = taskResult.response ?: run {
                        LoadingDialogUtil.dismiss(context as Activity)
                        return
                    }
                    if (response.success) {
                        val options1Items = ArrayList<AppointmentString>()
                        val options2Items = ArrayList<List<AppointmentString>>()
                        val options3Items =
                            ArrayList<List<List<AppointmentString>>>()
                        // The ent object's text and TeacherTime's class go to e_2().i; its items
                        // give the raw slots, with startstamp in seconds.
                        val ent_json = response.data.optJSONObject("ent")
                        val recommendationTime = e_2().i(ent_json.toString(), TeacherTime::class.java)
                        startStamp = ent_json.optLong("startexecstamp")

                        //按星期重新分组，0～6
                        var recommendationTimeNew = ArrayList<TeacherTime>()
                        // Seven empty buckets, index 0 for Sunday through 6 for Saturday, so slots
                        // can be dropped in by Calendar.DAY_OF_WEEK minus one.
                        for (i in 0..6) {
                            recommendationTimeNew.add(TeacherTime(startStamp, ArrayList<TeacherTimeItem>()))
                        }
                        // Example: a slot on a Tuesday gives DAY_OF_WEEK 3, so it lands in bucket
                        // 2; the device's default calendar decides the weekday.
                        for (item in recommendationTime.items) {
                            val calendar: Calendar = Calendar.getInstance()
                            calendar.time = Date(item.startstamp * 1000L)
                            //0 = 周日
                            recommendationTimeNew[calendar.get(Calendar.DAY_OF_WEEK) - 1].items.add(item)
                        }
                        // Empty weekdays are removed so every remaining bucket has at least one
                        // item, which the items[0] read below relies on.
                        var iterator = recommendationTimeNew.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().items.size == 0) {
                                iterator.remove()
                            }
                        }
                        //处理数据
                        val timeResult: MutableList<AppointmentTime> =
                            ArrayList<AppointmentTime>()
                        // Each weekday becomes one AppointmentTime whose value is its first slot's
                        // stamp and whose hours each carry their own minutes.
                        for (time in recommendationTimeNew) {
                            val day_stamp = time.items[0].startstamp
                            val calendar: Calendar = Calendar.getInstance()
                            calendar.time = Date(day_stamp * 1000)
                            // Recomputed from the first slot, this weekday index feeds
                            // dayOfWeekMillis together with startStamp to build the label text.
                            val dayOfWeek: Int = calendar.get(Calendar.DAY_OF_WEEK) - 1
                            val hourList = ArrayList<AppointmentTime.AppointmentHour>()
                            // For each slot, all slots of the day are scanned and only those in
                            // the same hour are kept as minutes; slots at 19:00, 19:30 and 20:00
                            // give hour 19 with minutes 00 and 30, and hour 20 with 00.
                            for (timeItem in time.items) {
                                val hourText: String = TimeUtil.getTimeStr(timeItem.startstamp * 1000, "HH")
                                val minuteList = ArrayList<AppointmentTime.AppointmentMinute>()
                                for (timeItem2 in time.items) {
                                    val minuteText: String = TimeUtil.getTimeStr(
                                        timeItem2.startstamp * 1000, "mm"
                                    )
                                    val minuteTime: AppointmentTime.AppointmentMinute = AppointmentTime.AppointmentMinute(
                                        minuteText, timeItem2.startstamp * 1000
                                    )
                                    val minuteHourText = TimeUtil.getTimeStr(
                                        timeItem2.startstamp * 1000, "HH"
                                    )
                                    // Minute values are in milliseconds, which is why the listener
                                    // divides the picked value by 1000.
                                    if (!minuteList.contains(minuteTime) && hourText == minuteHourText) {
                                        minuteList.add(minuteTime)
                                    }
                                }
                                val hourTime: AppointmentTime.AppointmentHour = AppointmentTime.AppointmentHour(
                                    hourText, day_stamp, minuteList
                                )
                                // A second slot in the same hour builds the same hour again;
                                // whether contains skips it depends on AppointmentHour's equals.
                                if (!hourList.contains(hourTime)) {
                                    hourList.add(hourTime)
                                }
                            }
                            // Label is the weekday plus the start date, the same pattern
                            // showTimePicker uses to find the default weekday.
                            val text: String =
                                TimeUtil.getTimeStr(StudyPlanTimeHelper.dayOfWeekMillis(dayOfWeek, startStamp), "E(MM.dd开始)")
                            timeResult.add(AppointmentTime(text, day_stamp, hourList))
                        }
                        // Flattens the nested model into three parallel lists: index i of options1
                        // is a weekday, options2[i] its hours, and options3[i][j] the minutes of
                        // hour j.
                        for (time in timeResult) {
                            val hourList: MutableList<AppointmentString> =
                                ArrayList<AppointmentString>()
                            val minuteRawList: MutableList<List<AppointmentString>> =
                                ArrayList<List<AppointmentString>>()
                            for (hour in time.hourList) {
                                val minuteList: MutableList<AppointmentString> =
                                    ArrayList<AppointmentString>()
                                for (minute in hour.minuteList) {
                                    minuteList.add(AppointmentString(minute.text, minute.value))
                                }
                                hourList.add(AppointmentString(hour.text, hour.value))
                                minuteRawList.add(minuteList)
                            }
                            options1Items.add(AppointmentString(time.text, time.value))
                            options2Items.add(hourList)
                            options3Items.add(minuteRawList)
                        }
                        // The callback ends in showTimePicker, which also clears the loading
                        // indicator on the success path.
                        showTimePicker(options1Items, options2Items, options3Items, item)
                    } else {
                        LoadingDialogUtil.dismiss(context as Activity)
                        ToastUtil.show(response.errorMessage())
                    }
                }
            }
            // Only the teacher id from AppInstances is sent; the result is handled by httpTask
            // above, and any exception while preparing the request is swallowed.
            val target = JsonResult()
            target.put("teaid", AppInstances.Holder.instance.teacherId())
            HttpRequester.request("/kidapi/appointment/stu/canbind/tea/get", target.toJson(), httpTask)
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds and shows the picker, preselecting the edited slot's position and defining how a
     * confirmed choice rewrites selectedItems.
     */
    fun showTimePicker(
        options1Items: MutableList<AppointmentString>,
        options2Items: List<List<AppointmentString>>,
        options3Items: List<List<List<AppointmentString>>>,
        item: Any,
    ) {
        // When the current picker's p() is true the call ends here and the loading indicator is
        // left alone.
        if (timePicker?.p() == true) {
            return
        }
        LoadingDialogUtil.dismiss(context as Activity)
        //设置默认时间
        var default_1 = 1
        var default_2 = 1
        var default_3 = 1
        try {
            // Only an edited slot has a position to look up; adding from the footer keeps the
            // defaults.
            if (item is ScheduleItem) {
                val this_time =
                    TimeUtil.getTimeStr(StudyPlanTimeHelper.stampMillis(item.stamp, startStamp), "E(MM.dd开始)")
                // indexOf matches an AppointmentString built from the weekday label and
                // item.stamp, so the result depends on AppointmentString's equals.
                default_1 = options1Items.indexOf(AppointmentString(this_time, item.stamp))

                // The hour and minute lookups nest into the sublists chosen by the previous index,
                // so each depends on the one before it.
                default_2 = options2Items[default_1].indexOf(
                    AppointmentString(
                        TimeUtil.getTimeStr(item.stamp * 1000, "HH"), item.stamp
                    )
                )

                // Minute entries carry millisecond values while item.stamp is in seconds, so this
                // lookup compares those two values through AppointmentString's equals.
                default_3 = options3Items[default_1][default_2].indexOf(
                    AppointmentString(
                        TimeUtil.getTimeStr((item as ScheduleItem).stamp * 1000, "mm"), item.stamp
                    )
                )
            }
        } catch (ex: Exception) {
        }

        // The three ints are the chosen positions in options1, options2 and options3; the stored
        // stamp is the picked minute's value divided back to seconds around stampMillis, the same
        // unit onBindItem multiplies by 1000.
        val listener =
            i.c.a.i.d_2 { options1, option2, options3, view ->
                if (item is ScheduleItem) {
                    // 返回的分别是三个级别的选中位置
                    item.stamp =
                        StudyPlanTimeHelper.stampMillis(
                            options3Items[options1][option2][options3].value / 1000, startStamp
                        ) / 1000
                    //用新时间替换列表中的该item
                    selectedItems[selectedItems.indexOf(item)] = item
                    //把所有的ScheduleItem放到一起
                    var tmpList = ArrayList<Any>()
                    // Gathering only ScheduleItem entries drops the footer marker before the list
                    // is rebuilt.
                    for (item2 in selectedItems) {
                        if (item2 is ScheduleItem) {
                            tmpList.add(item2)
                        }
                    }
                    //去掉与该时间相同的item
                    var tmpList2 =
                        tmpList.filter { item.stamp != (it as ScheduleItem).stamp }
                    // The edited slot goes first and any other slot with the same stamp is
                    // dropped; with [A at 10:00, B at 11:00, footer], moving B to 10:00 leaves [B,
                    // footer].
                    selectedItems.clear()
                    selectedItems.add(item)
                    selectedItems.addAll(tmpList2)
                    // Re-adds the marker when fewer than three entries remain, so the user can add
                    // another slot.
                    if (selectedItems.size < 3 && !selectedItems.contains("footer")) {
                        selectedItems.add("footer")
                    }
                } else {
                    // Removing the marker first keeps it out of the collected ScheduleItem list.
                    selectedItems.remove("footer")
                    // A new slot takes the dialog's teacherId, the same second-based stamp
                    // conversion as an edit, and empty strings for the other fields.
                    val new_time = ScheduleItem(
                        teacherId, StudyPlanTimeHelper.stampMillis(options3Items[options1][option2][options3].value / 1000, startStamp) / 1000,
                        "","",""
                    )
                    selectedItems.add(new_time)
                    //把所有的ScheduleItem放到一起
                    var tmpList = ArrayList<Any>()
                    for (item2 in selectedItems) {
                        if (item2 is ScheduleItem) {
                            tmpList.add(item2)
                        }
                    }
                    //去掉与该时间相同的item
                    var tmpList2 =
                        tmpList!!.filter { new_time.stamp != (it as ScheduleItem).stamp }
                    // As with an edit, the new slot is placed first and duplicates of its stamp
                    // are dropped.
                    selectedItems.clear()
                    selectedItems.add(new_time)
                    selectedItems.addAll(tmpList2)
                    if (selectedItems.size < 3 && !selectedItems.contains("footer")) {
                        selectedItems.add("footer")
                    }

                }

            }

        // The listener passed here is the one that later rewrites selectedItems with the chosen
        // slot.
        val builder = i.c.a.g.a(getContext(), listener)
        builder.e(18)
        builder.b(false)
        builder.f(false, false, false)
        builder.m(default_1, default_2, default_3)
        builder.n(Color.parseColor("#54607E"))
        builder.h(Color.parseColor("#EEEEEE"))
        builder.g(this)
        builder.d(Color.parseColor("#00000000"))
        builder.j(2.3f)
        // The custom layout supplies its own cancel, confirm and delete buttons plus a time-zone
        // note.
        builder.i(R.layout.parent_view_study_plan_select_time) { v ->
            //自定义布局中的控件初始化及事件处理
            val tvConcel: TextView = v!!.findViewById(R.id.tvConcel)
            val tvConfirm: TextView = v.findViewById(R.id.tvConfirm)
            val tvDelete: TextView = v.findViewById(R.id.tvDelete)
            val tvTimeZone: TextView = v.findViewById(R.id.tvTimeZone)
            // Delete only makes sense for an existing slot, so it is hidden when adding from the
            // footer.
            if (item is ScheduleItem) {
                tvDelete.visibility = View.VISIBLE
            } else {
                tvDelete.visibility = View.GONE
            }
            tvConcel.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(view: View) {
                    ClickTracker.track(view)
                    timePicker?.f()
                }
            })
            // Confirm calls y() before the same f() that cancel calls alone.
            tvConfirm.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(view: View) {
                    ClickTracker.track(view)
                    timePicker?.y()
                    timePicker?.f()
                }
            })

            // Deleting removes the edited item itself and appends the marker if missing, which
            // keeps the marker last.
            tvDelete.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(view: View) {
                    ClickTracker.track(view)
                    EventTracker.onEvent(
                        context,
                        "reserve_teacher",
                        "首购引导固定预约页删除按钮-点击"
                    )
                    // item is the edited ScheduleItem here, since the button is only visible in
                    // that case.
                    selectedItems.remove(item)
                    if (!selectedItems.contains("footer")) {
                        selectedItems.add("footer")
                    }
                    timePicker?.f()
                }
            })
            // Shows the device default zone's long name in its standard-time form, because the
            // daylight flag is false.
            tvTimeZone.text = String.format(
                Locale.getDefault(),
                "所有时间均按“%s”时区显示",
                TimeZone.getDefault().getDisplayName(false, TimeZone.LONG)
            )
        }
        // The picker is assigned before the three option lists are set and it is shown, so the
        // button handlers above can reach it.
        timePicker = builder.a<AppointmentString>()
        timePicker?.A(options1Items, options2Items, options3Items)
        timePicker?.u()
    }

    /**
     * Returning null leaves the container choice to BaseDialog.
     */
    override fun getDialogContainer(): View? {
        return null
    }

    /**
     * Only Launcher.show calls this, passing the value built from DialogHelper.
     */
    private fun setOnDismiss(listener: PopupDialog?) {
        dismissListener = listener
    }

    /**
     * Unwraps scheduleinfo and hands it to the RecommendationSchedule overload.
     */
    private fun setData(data: BindStudyPlan?) {
        setData(data?.scheduleinfo)
    }

    /**
     * Looks up all child views, picks the tip text by BaseApp.isParent(), and wires the adapter to
     * the shared selectedItems list.
     */
    override fun getViews() {
        editPlanView = findViewById(R.id.clEditStudyPlan)
        agreePlanView = findViewById(R.id.clAgreeStudyPlan)
        closeView = findViewById(R.id.ivClose)
        avatarView = findViewById(R.id.ivTeacherAvatar)
        teacherNameView = findViewById(R.id.tvTeacherName)
        descView = findViewById(R.id.tvDesc)
        timeRecyclerView = findViewById(R.id.recyclerViewTime)
        agreePlanButton = findViewById(R.id.tvAgreeStudyPlan)
        editPlanButton = findViewById(R.id.tvEditStudyPlan)
        titleTipsView = findViewById(R.id.tvTitleTips)

        // Html.fromHtml renders the font tag so the highlighted part of the tip takes the given
        // colour.
        if (BaseApp.isParent()) {
            titleTipsView.text =
                Html.fromHtml("可在“我的课表”<font color='#FFE766'>随时修改</font>哦")
        } else {
            titleTipsView.text =
                Html.fromHtml("可在“示例学习”APP<font color='#FFE766'>随时修改</font>哦")
        }

        timeRecyclerView.layoutManager = LinearLayoutManager(getContext())
        // The adapter gets the same selectedItems instance, so the picker's edits go straight to
        // the list the rows are drawn from.
        timeAdapter =
            BindStudyPlanTimeAdapter(getContext(), selectedItems)
        timeAdapter.setOnItemClickListener(this as OnItemClickListener<Any>)
        timeAdapter.setOnBindItemListener(this as OnItemBindListener)
        timeRecyclerView.adapter = timeAdapter
    }

    /**
     * Posts every chosen slot with its teacher id and the schedule's bindsource, then on success
     * records the plan and opens the guide page.
     */
    fun submitPlan() {
        try {
            // A null response returns without a toast or dismissal.
            val httpTask = object : DownloadCallback.OnTaskFinishListener {
                override fun onTaskFinish(taskResult: DownloadCallback) {
                    val response: HttpEngine.HttpResponse = taskResult.response ?: return
                    if (response.success) {
                        val ent_json: JSONObject? = response.data.optJSONObject("ent")
                        Logger.info("ent:" + ent_json)
                        // Guide info is saved only when the first entry is a ScheduleItem; the
                        // dialog is dismissed on any successful response.
                        if (selectedItems[0] is ScheduleItem) {
                            val item = selectedItems[0] as ScheduleItem
                            var newItems = ""
                            val tmpList = ArrayList<Any>()
                            for (item in selectedItems) {
                                if (item is ScheduleItem) {
                                    tmpList.add(item)
                                }
                            }
                            // Example: stamps 100 and 200 build the text
                            // "{"stamp":100},{"stamp":200}," and the last character is dropped
                            // before wrapping, giving "items":[{"stamp":100},{"stamp":200}].
                            for (scheduleItem in tmpList) {
                                newItems =
                                    if (scheduleItem is ScheduleItem) newItems + "{\"stamp\":" + scheduleItem.stamp + "}," else newItems
                            }
                            val newItems2 = "\"items\":["
                            newItems =
                                newItems2 + newItems.subSequence(0, newItems.length - 1)
                                    .toString() + "]"
                            // The record is written by string concatenation from the first
                            // recommended item's teacher fields, with fixed set to 1 to mark a
                            // locked plan.
                            PreferenceUtils.saveGuideInfo(
                                "{ \"teachId\":\"" + schedule?.items!![0].teaid +
                                        "\",\"name\":\"" + schedule?.items!![0]
                                    .teachername
                                        + "\"," + "\"avatar\":\"" + schedule?.items!![0]
                                    .avatar + "\", \"fixed\":1," + newItems + "}"
                            )
                            // The guide URL is URL-encoded as UTF-8 so it can travel as the url
                            // query value of the /web route.
                            RouteManager.instance().openUrl(context as Activity,
                                "/web?url=" + URLEncoder.encode(
                                    WebUrlConfig.kAppointmentGuide.url(),
                                    "utf-8"
                                ))
                        }
                        // Dismissal happens only on success; a failed response keeps the dialog
                        // open and shows the server's error.
                        dismissListener?.dismiss()
                    } else {
                        ToastUtil.show(response.errorMessage())
                    }
                }
            }
            // Builds setinfos as an array of {teaid, stamp} objects, one per ScheduleItem,
            // skipping the footer marker.
            val target = JsonResult()
            val bindTimeItems = JSONArray()
            var tmpList = ArrayList<Any>()

            for (item in selectedItems) {
                if (item is ScheduleItem) {
                    tmpList.add(item)
                }
            }
            for (item in tmpList) {
                if (item is ScheduleItem) {
                    val scheduleInfo: JSONObject = JSONObject()
                    scheduleInfo.put("teaid", item.teaid)
                    scheduleInfo.put("stamp", item.stamp)
                    bindTimeItems.put(scheduleInfo)
                }
            }
            // source may be null when schedule was never set.
            target.put("setinfos", bindTimeItems)
            target.put("source", schedule?.bindsource)
            HttpRequester.request("/kidapi/appointment/stu/schedule/stamp/multi/set", target.toJson(), httpTask)
        } catch (ex: Exception) {
        }

    }

    /**
     * Click wiring runs after inflation; it uses the view fields that getViews assigns.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindClickListeners()
    }

    /**
     * Each handler logs the tap with ClickTracker before its own work; the ?. calls mean no
     * listener is attached to a view that is still null.
     */
    private fun bindClickListeners() {
        // Giving up the plan saves a guide record with fixed 0 and an empty items list, then opens
        // the same guide page as submit.
        editPlanView?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                EventTracker.onEvent(
                    context,
                    "reserve_teacher",
                    "首购引导固定预约页放弃抢占按钮-点击"
                )
                PreferenceUtils.saveGuideInfo(
                    "{ \"teachId\":\"" + schedule?.items!![0].teaid +
                            "\",\"name\":\"" + schedule?.items!![0].teachername + "\"," +
                            "\"avatar\":\"" + schedule?.items!![0].avatar +
                            "\", \"fixed\":0,\"items\":[]}"
                )
                val url = WebUrlConfig.kAppointmentGuide.url()
                RouteManager.instance().openUrl(
                    context as Activity,
                    "/web?url=" + URLEncoder.encode(url, "utf-8")
                )
                dismissListener?.dismiss()
            }
        })
        // Agreeing needs at least one real slot; the footer marker alone does not count.
        agreePlanView?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                EventTracker.onEvent(getContext(), "Bind_Study_Plan", "用户同意学习计划推荐")
                var tmpList = ArrayList<Any>()
                for (item in selectedItems) {
                    if (item is ScheduleItem) {
                        tmpList.add(item)
                    }
                }
                if (tmpList.size < 1) {
                    ToastUtil.show("至少添加1个时间才能锁定哦~")
                    return
                }
                submitPlan()
            }
        })
        // Closing only logs the event and dismisses; nothing is saved or sent.
        closeView?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View) {
                ClickTracker.track(v)
                EventTracker.onEvent(getContext(), "Bind_Study_Plan", "用户关闭弹窗")
                dismissListener?.dismiss()
            }
        })
    }

    /**
     * Fills each time row; the binding-type check means rows of other types, such as the footer,
     * are left to the adapter.
     */
    override fun onBindItem(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int) {
        val binding = holder.getBinding()
        if (binding !is ViewItemBindStudyPlanTimeBinding) {
            return
        }
        // Stamps are seconds, so they are multiplied by 1000; the first line shows the weekly
        // weekday and time, the second the start date.
        binding.tvThirdTime.text =
            TimeUtil.getTimeStr(
                (selectedItems[position] as ScheduleItem).stamp * 1000,
                "每E HH:mm"
            )
        binding.tvStartThirdTime.text =
            TimeUtil.getTimeStr(
                (selectedItems[position] as ScheduleItem).stamp * 1000,
                "（yyyy.MM.dd开始）"
            )
    }

    /**
     * The request is sent before the loading indicator is shown; the response and showTimePicker
     * paths clear it.
     */
    override fun onItemClick(v: View, item: Any) {
        setTimePickerData(item)
        EventTracker.onEvent(getContext(), "reserve_teacher", "首购引导固定预约页修改按钮-点击")
        LoadingDialogUtil.show(context as Activity)
    }

    /**
     * Copies the recommended items into selectedItems, appends the footer marker when there are
     * fewer than three, and fills the header from the first item.
     */
    private fun setData(recommendationSchedule: RecommendationSchedule?) {
        schedule = recommendationSchedule
        val items = recommendationSchedule?.items!!
        //不足3个时间时追加添加入口
        if (items.size < 3) {
            selectedItems.addAll(items)
            selectedItems.add("footer")
        } else {
            selectedItems.addAll(items)
        }
        // Any failure while loading the avatar or filling the header text is swallowed, so the
        // slot list still shows.
        try {
            ImageLoader.instance().loadImage(
                schedule?.items!![0].avatar, avatarView,
                R.drawable.default_avatar
            )
            teacherNameView.text = schedule?.items!![0].teachername
            teacherId = schedule?.items!![0].teaid
            descView.text = schedule?.items!![0].title
            descView.setHorizontallyScrolling(true) //文字进行横向滑动
            descView.isSelected = true //选中后才会滚动
        } catch (ex: java.lang.Exception) {

        }

    }

    /**
     * Entry point: turns a JSON object into a RecommendationSchedule and shows the dialog over the
     * given activity.
     */
    companion object Launcher {
        /**
         * data's text and RecommendationSchedule's class go to e_2().i; the result is used only
         * when the window's decor view is a FrameLayout, otherwise nothing is shown.
         */
        fun show(activity: Activity?, data: JSONObject) {
            val recommendationSchedule =
                e_2().i(data.toString(), RecommendationSchedule::class.java)
            val decorView: View? = activity?.window?.decorView
            val decor: FrameLayout? = decorView as? FrameLayout
            decor?.let {
                val container = LayoutInflater.from(activity)
                    .inflate(R.layout.dlg_bind_study_plan, decor, false)
                // The layout's root must be a BindStudyPlanDlg for this cast to succeed; the decor
                // is used only as the inflation parent and is not attached to.
                val dlg = container as BindStudyPlanDlg
                val dialog = DialogHelper.instance.create(activity, dlg, null, false)
                // The dialog cannot be cancelled by back or outside taps, and full dim hides the
                // activity behind it.
                dialog.setCancelable(false)
                dialog.setDimAmount(1f)
                // Data is set before the dismiss target is stored, so no button can dismiss
                // anything until setOnDismiss has run.
                dlg.setData(recommendationSchedule)
                dlg.setOnDismiss(dialog.build())
                EventTracker.onEvent(activity, "Bind_Study_Plan", "首购引导固定预约页-曝光")

            }
        }

    }
}
