/*
 * Shows a list of teachers for one course, with four filter buttons (country, gender, time, title
 * tags) whose chosen values are pushed into the FilterableTeacherList bound to the list view.
 * onCreateView reads the arguments written by newInstance and must build that list before
 * initViews binds the adapter to it. Each button calls showFilterPopup and then updateFilterViews,
 * while selectedFilter records which popup is open and drives the arrow icons. Country, gender and
 * title share one action sheet, and the time filter uses its own sheet. Picking a teacher either
 * hands it back to the calling activity as a result or builds an EventMessage and asks an
 * AppointmentService to start an appointment, depending on the source argument.
 */
package cn.obvalia.talk.module.course.detail.single.official

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.talk.main.R
import app.talk.main.route.course.CourseNavigator
import app.util.ResourceUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.model.CourseEvents
import cn.obvalia.talk.module.course.model.CountryOption
import cn.obvalia.talk.module.course.model.GenderOption
import cn.obvalia.talk.module.course.model.TagOption
import cn.obvalia.talk.module.course.model.TimeRange
import cn.obvalia.talk.module.course.model.list.FilterableTeacherList
import cn.obvalia.talk.module.course.operation.filter.CountryListListener
import cn.obvalia.talk.module.course.operation.filter.TagListListener
import cn.obvalia.talk.utils.widgets.PopUpActionSheet
import cn.obvalia.talk.utils.widgets.PopUpTimeSelectSheet
import com.github.jjobes.slidedatetimepicker.h_2
import com.github.jjobes.slidedatetimepicker.i_2
import com.obvalia.talk.baseui.service.AppointmentService
import com.obvalia.utils.EventMessage
import lib.user.model.MemberInfo
import lib.user.rating.teacher.model.RatingOwner
import j.a.a.c
import java.util.Date

/**
 * Acts as the adapter's TeacherAdapterListener, so row taps arrive in onTeacherClick and
 * onTeacherSelect, and overrides F1 from h_2, whose date is forwarded to the time sheet.
 */
class OfficialCourseSelectTeacherNewFragment : Fragment(), TeacherAdapterListener,
    h_2 {

    private lateinit var countryFilterLayout: FrameLayout
    private lateinit var countryFilterText: TextView
    private lateinit var genderFilterLayout: FrameLayout
    private lateinit var genderFilterText: TextView
    private lateinit var timeFilterLayout: FrameLayout
    private lateinit var timeFilterText: TextView
    private lateinit var titleFilterLayout: FrameLayout
    private lateinit var titleFilterText: TextView

    /**
     * One sheet is reused for the country, gender and title lists; showFilterPopup refills its
     * items, selection, confirm button and position on each opening, so it only ever reflects the
     * latest filter.
     */
    private lateinit var teacherFilterPopup: PopUpActionSheet
    private lateinit var timeFilterPopup: PopUpTimeSelectSheet

    private lateinit var teacherListView: QueryListView
    private lateinit var filterableTeacherList: FilterableTeacherList
    private lateinit var teacherAdapter: TeacherAdapter

    /**
     * Index of the open popup: 0 none, 1 country, 2 gender, 3 time, 4 title. showFilterPopup,
     * every selection callback and dismissFilterPopups change it, and updateFilterViews reads it
     * to point that button's arrow up.
     */
    @PopupTeacherFilterType
    private var selectedFilter: Int = 0

    /**
     * Built in onCreateView with ids 1 and 2; the chosen id goes to setGender, and 0 is sent while
     * no gender is chosen.
     */
    private lateinit var genderList: ArrayList<GenderOption>

    /**
     * Null means no country filter; once the sheet sets it, it is only ever replaced, never
     * cleared back to null.
     */
    private var selectedCountry: CountryOption? = null
    private var selectedGender: GenderOption? = null
    private val tagList = ArrayList<TagOption>()
    private val countryList = ArrayList<CountryOption>()
    /**
     * Filled from the title sheet's selections, whose items carry tag ids; an empty list means no
     * title filter.
     */
    private var selectedTitleIds = ArrayList<Int>()
    /**
     * Both ends 0 means no time filter, which is how updateFilterViews tells set from unset.
     */
    private val timeRange = TimeRange(0L, 0L)

    /**
     * Tapping the button of the popup already open closes it, because showFilterPopup then resets
     * selectedFilter to 0; the label refresh afterwards flips the arrows to match.
     */
    private fun initFilterClickListeners() {
        countryFilterLayout.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                showFilterPopup(1)
                updateFilterViews()
            }
        })
        genderFilterLayout.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                showFilterPopup(2)
                updateFilterViews()
            }
        })
        timeFilterLayout.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                showFilterPopup(3)
                updateFilterViews()
            }
        })
        titleFilterLayout.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                showFilterPopup(4)
                updateFilterViews()
            }
        })
    }

    /**
     * Repaints all four buttons from current state: a set filter gets main_yellow text (country
     * and gender show the chosen name, time and title a generic selected string), an unset one
     * gets text_color_22 and its default label.
     */
    private fun updateFilterViews() {
        if (selectedCountry != null) {
            countryFilterText.setTextColor(ResourceUtils.getColor(context, R.color.main_yellow))
            countryFilterText.text = selectedCountry?.name
        } else {
            countryFilterText.setTextColor(ResourceUtils.getColor(context, R.color.text_color_22))
            countryFilterText.setText(R.string.official_course_filter_country)
        }

        if (selectedGender != null) {
            genderFilterText.setTextColor(ResourceUtils.getColor(context, R.color.main_yellow))
            genderFilterText.text = selectedGender?.name
        } else {
            genderFilterText.setTextColor(ResourceUtils.getColor(context, R.color.text_color_22))
            genderFilterText.setText(R.string.official_course_filter_gender)
        }

        if (selectedTitleIds.isNotEmpty()) {
            titleFilterText.setTextColor(ResourceUtils.getColor(context, R.color.main_yellow))
            titleFilterText.setText(R.string.official_course_filter_selected)
        } else {
            titleFilterText.setTextColor(ResourceUtils.getColor(context, R.color.text_color_22))
            titleFilterText.setText(R.string.official_course_filter_title)
        }

        // Either end being nonzero counts as set, so start 0 with a nonzero end still shows as
        // selected.
        if (timeRange.startTime != 0L || timeRange.endTime != 0L) {
            timeFilterText.setTextColor(ResourceUtils.getColor(context, R.color.main_yellow))
            timeFilterText.setText(R.string.official_course_filter_selected)
        } else {
            timeFilterText.setTextColor(ResourceUtils.getColor(context, R.color.text_color_22))
            timeFilterText.setText(R.string.official_course_filter_time)
        }

        // All arrows are reset to down first, so after the when below at most one arrow, that of
        // the open filter, points up.
        countryFilterText.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.base_nav_arrow_down, 0
        )
        genderFilterText.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.base_nav_arrow_down, 0
        )
        timeFilterText.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.base_nav_arrow_down, 0
        )
        titleFilterText.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, R.drawable.base_nav_arrow_down, 0
        )

        when (selectedFilter) {
            1 -> countryFilterText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.base_nav_arrow_up, 0
            )

            2 -> genderFilterText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.base_nav_arrow_up, 0
            )

            3 -> timeFilterText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.base_nav_arrow_up, 0
            )

            4 -> titleFilterText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.base_nav_arrow_up, 0
            )

            else -> {}
        }
    }

    /**
     * Hides both popups before anything else so at most one shows. Worked case: with country open
     * (1), tapping gender hides the sheet, stores 2 and refills it with genders; tapping gender
     * again hides it and stores 0.
     */
    private fun showFilterPopup(@PopupTeacherFilterType filterIndex: Int) {
        teacherFilterPopup.visibility = View.GONE
        timeFilterPopup.visibility = View.GONE
        // Selecting the open filter again just closes it
        if (filterIndex == selectedFilter) {
            selectedFilter = 0
            return
        }

        selectedFilter = filterIndex
        // Used only by the country popup, subtracted from the label's x so the sheet starts
        // slightly left of the label.
        val marginDistance: Int =
            ResourceUtils.getDimension(context, R.dimen.space_9).toInt()
        // Receives the label's x and y; only x feeds the margins.
        val arrayOfInts = IntArray(2)
        val actionItems = ArrayList<PopUpActionSheet.ActionItem>()
        when (selectedFilter) {
            1 -> {
                teacherFilterPopup.visibility = View.VISIBLE
                countryFilterText.getLocationOnScreen(arrayOfInts)
                // Item ids are list positions, which onSelected uses to index countryList;
                // countries [A, B, C] give items 0, 1, 2, and choosing item 1 sets B.
                for (country in countryList) {
                    val indexOf = countryList.indexOf(country)
                    val name = country.name
                    val actionItem = PopUpActionSheet.ActionItem(indexOf, name, 0)
                    actionItems.add(actionItem)
                }
                // Marks the current country; with none chosen indexOfFirst yields -1, so the list
                // holds [-1].
                val arrayList = arrayListOf(this.countryList.indexOfFirst { s -> s == selectedCountry })
                teacherFilterPopup.setSelection(arrayList, ResourceUtils.getColor(context, R.color.main_yellow))
                // Single choice without a confirm button, so the listener below runs straight on
                // selection.
                teacherFilterPopup.setConfirmButton(false)
                teacherFilterPopup.setItems(actionItems, object : PopUpActionSheet.SelectionListener {
                    override fun onSelected(selections: ArrayList<Int>) {
                        // An empty selection keeps the previous country but still closes the popup
                        // and re-sends the filter; a null country sends an empty code.
                        if (selections.isNotEmpty()) {
                            selectedCountry = countryList[selections[0]]
                        }
                        selectedFilter = 0
                        updateFilterViews()
                        filterableTeacherList.setCountry(selectedCountry?.code ?: "")
                    }
                })
                // The same sheet may last have been aligned to the parent's end for the title
                // filter, so those rules are removed before aligning to the start; with both kept,
                // RelativeLayout would pin it to both sides.
                val layoutParams = teacherFilterPopup.layoutParams as RelativeLayout.LayoutParams?
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                layoutParams?.marginStart = arrayOfInts[0] - marginDistance
                // The title filter sets a large bottom margin on this sheet, so it is zeroed here.
                layoutParams?.bottomMargin = 0

                // Puts the arrow at half the label's measured width from the start, under the
                // label's middle.
                teacherFilterPopup.setArrowPosition(
                    0,
                    Gravity.START,
                    countryFilterText.measuredWidth / 2
                )
            }

            2 -> {
                teacherFilterPopup.visibility = View.VISIBLE
                // Here the window position is used and the label's x becomes marginStart with no
                // offset.
                genderFilterText.getLocationInWindow(arrayOfInts)
                for (gender in genderList) {
                    val indexOf = genderList.indexOf(gender)
                    val name = gender.name
                    val actionItem = PopUpActionSheet.ActionItem(indexOf, name, 0)
                    actionItems.add(actionItem)
                }
                val arrayList = arrayListOf(genderList.indexOfFirst { s -> s == selectedGender })
                teacherFilterPopup.setSelection(arrayList, ResourceUtils.getColor(context, R.color.main_yellow))
                teacherFilterPopup.setConfirmButton(false)
                teacherFilterPopup.setItems(actionItems, object : PopUpActionSheet.SelectionListener {
                    override fun onSelected(selections: ArrayList<Int>) {
                        if (selections.isNotEmpty()) {
                            selectedGender = genderList[selections[0]]
                        }
                        selectedFilter = 0
                        updateFilterViews()
                        filterableTeacherList.setGender(selectedGender?.id ?: 0)
                    }
                })
                val layoutParams = teacherFilterPopup.layoutParams as RelativeLayout.LayoutParams?
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams?.marginStart = arrayOfInts[0]
                layoutParams?.bottomMargin = 0

                teacherFilterPopup.setArrowPosition(0, Gravity.CENTER_HORIZONTAL, 0)
            }

            // The time sheet is its own view and never gets end rules here, so only start
            // alignment is added.
            3 -> {
                timeFilterPopup.visibility = View.VISIBLE
                timeFilterText.getLocationInWindow(arrayOfInts)
                val layoutParams = timeFilterPopup.layoutParams as RelativeLayout.LayoutParams?
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams?.marginStart = arrayOfInts[0]
                timeFilterPopup.show(0, Gravity.START, timeFilterText.measuredWidth / 2, object : PopUpTimeSelectSheet.TimeSelectListener {
                    // Shows a picker built by i_2 on the hosting activity's fragment manager; the
                    // cast throws if the context is not a BaseActivity.
                    override fun onPickerSwitched() {
                        // The picker starts one day from now
                        val mtime = System.currentTimeMillis() + 24 * 3600 * 1000L
                        val tomorrow = Date(mtime)
                        i_2.b(
                            (context as BaseActivity)
                                .supportFragmentManager,
                            "YY/MM/DD HH:mm"
                        ).apply {
                            e(this@OfficialCourseSelectTeacherNewFragment)
                            i(true)
                            b(ResourceUtils.getColor(context, R.color.main_green))
                            g(tomorrow)
                            c(tomorrow)
                            a().q()
                        }
                    }

                    // The range is stored before updateFilterViews runs, so the time label turns
                    // to selected in the same pass as the list gets the new range.
                    override fun onTimeSelected(startTime: Long, endTime: Long) {
                        timeRange.startTime = startTime
                        timeRange.endTime = endTime
                        selectedFilter = 0
                        filterableTeacherList.setTimeRange(startTime, endTime)
                        updateFilterViews()
                    }
                })
            }

            // Selected tags are moved to the top by inserting each at index 0, which puts them in
            // reverse list order: tags A, B, C with A and C selected give C, A, B.
            4 -> {
                teacherFilterPopup.visibility = View.VISIBLE
                for (tag in tagList) {
                    if (selectedTitleIds.contains(tag.id)) {
                        val id = tag.id
                        val name = tag.name
                        actionItems.add(0, PopUpActionSheet.ActionItem(id, name, 0))
                    } else {
                        val id = tag.id
                        val name = tag.name
                        actionItems.add(PopUpActionSheet.ActionItem(id, name, 0))
                    }
                }
                // Multiple choice with a main_blue confirm button; the confirmed selection
                // replaces selectedTitleIds wholesale and goes to setTags, so confirming nothing
                // clears the title filter.
                teacherFilterPopup.setSelection(selectedTitleIds, ResourceUtils.getColor(context, R.color.main_yellow))
                val string = getString(R.string.confirm)
                teacherFilterPopup.setConfirmButton(true, string, ResourceUtils.getColor(context, R.color.main_blue))
                teacherFilterPopup.setItems(actionItems, object : PopUpActionSheet.SelectionListener {
                    override fun onSelected(selections: ArrayList<Int>) {
                        selectedTitleIds.clear()
                        selectedTitleIds.addAll(selections)
                        selectedFilter = 0
                        updateFilterViews()
                        filterableTeacherList.setTags(selections)
                    }

                })
                // Mirrors the country case: start rules are dropped so the sheet hangs from the
                // parent's end, inset by space_15 and raised by space_150.
                val layoutParams = teacherFilterPopup.layoutParams as RelativeLayout.LayoutParams?
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_START)
                layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_END)
                layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                layoutParams?.marginEnd =
                    ResourceUtils.getDimension(context, R.dimen.space_15).toInt()
                layoutParams?.bottomMargin =
                    ResourceUtils.getDimension(context, R.dimen.space_150).toInt()

                teacherFilterPopup.setArrowPosition(
                    0,
                    Gravity.END,
                    titleFilterText.measuredWidth / 2
                )
            }
        }
    }

    /**
     * Needs filterableTeacherList, currentTeacher and requestNumber already set, so onCreateView
     * calls it only after reading the arguments; a nonzero requestNumber puts the adapter in
     * select mode.
     */
    private fun initViews() {
        context?.let {
            teacherAdapter = TeacherAdapter(it, this.currentTeacher, this, filterableTeacherList)
            teacherAdapter.setSelectMode(this.requestNumber != 0L)
            teacherListView.bindQueryList(
                filterableTeacherList,
                teacherAdapter
            )

            (teacherListView.refreshableView as ListView).divider =
                ResourceUtils.getDrawable(context, R.color.bg_divider_new)
            (teacherListView.refreshableView as ListView).dividerHeight =
                ResourceUtils.getDimension(context, R.dimen.space_1px).toInt()
        }
    }

    /**
     * Converts milliseconds to seconds before passing the time on, e.g. 90,500 ms becomes 90; a
     * null date is ignored.
     */
    override fun F1(cal: Date?, dateString: String?) {
        if (cal != null) {
            timeFilterPopup.onTimeClicked(cal.time / 1000)
        }
    }

    /**
     * Returns true only when the fragment is resumed and a popup was visible, after closing both
     * and resetting the arrows; the teacher callbacks use this so a tap while a popup is open only
     * closes it.
     */
    fun dismissFilterPopups(): Boolean {
        if (isResumed
            && (teacherFilterPopup.visibility == View.VISIBLE
                    || timeFilterPopup.visibility == View.VISIBLE)
        ) {
            timeFilterPopup.visibility = View.GONE
            teacherFilterPopup.visibility = View.GONE
            selectedFilter = 0
            updateFilterViews()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_official_course_select_teacher_new,
            container,
            false
        )
        countryFilterLayout = view.findViewById(R.id.fl_country_filter)
        countryFilterText = view.findViewById(R.id.text_country_filter)
        genderFilterLayout = view.findViewById(R.id.fl_gender_filter)
        genderFilterText = view.findViewById(R.id.text_gender_filter)
        timeFilterLayout = view.findViewById(R.id.fl_time_filter)
        timeFilterText = view.findViewById(R.id.text_time_filter)
        titleFilterLayout = view.findViewById(R.id.fl_title_filter)
        titleFilterText = view.findViewById(R.id.text_title_filter)
        teacherFilterPopup = view.findViewById(R.id.popup_teacher_filter)
        timeFilterPopup = view.findViewById(R.id.popup_time_filter)
        teacherListView = view.findViewById(R.id.qv_teachers)
        // The gender choices are fixed here rather than loaded, with ids 1 and 2.
        genderList = arrayOf(
            GenderOption(1, getString(R.string.gender_male)),
            GenderOption(2, getString(R.string.gender_female)),
        ).toCollection(arrayListOf())

        // Missing arguments fall back to null or 0; courseId must be read before the list is
        // built, since FilterableTeacherList takes it.
        currentTeacher = this.arguments?.getSerializable("currentTeacher") as? MemberInfo
        requestNumber = this.arguments?.getLong("requestNumber") ?: 0
        fromSource = this.arguments?.getLong("from") ?: 0
        courseId = this.arguments?.getLong("courseId") ?: 0
        filterableTeacherList = FilterableTeacherList(courseId)
        initViews()
        initFilterClickListeners()
        return view
    }

    /**
     * Runs each loader after the views exist; every callback clears the old list, hides its button
     * when the new list is empty, otherwise shows it and copies the list, and then the teacher
     * list is refreshed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CountryListListener.loadCountryList(object : CountryListListener {
            override fun onCountryListLoaded(countryList: ArrayList<CountryOption>) {
                this@OfficialCourseSelectTeacherNewFragment.countryList.clear()
                // The country filter is hidden for this particular course
                if (countryList.isEmpty() || courseId == 300865594013722L) {
                    countryFilterLayout.visibility = View.GONE
                } else {
                    countryFilterLayout.visibility = View.VISIBLE
                    this@OfficialCourseSelectTeacherNewFragment.countryList.addAll(countryList)
                }
            }
        })
        CountryListListener.loadTagList(object : TagListListener {
            override fun onTagListLoaded(tagList: ArrayList<TagOption>) {
                this@OfficialCourseSelectTeacherNewFragment.tagList.clear()
                if (tagList.isEmpty()) {
                    titleFilterLayout.visibility = View.GONE
                } else {
                    titleFilterLayout.visibility = View.VISIBLE
                    this@OfficialCourseSelectTeacherNewFragment.tagList.addAll(tagList)
                }
            }
        })
        teacherListView.refresh()
    }

    /**
     * Passed to the adapter in initViews; null when the argument is absent.
     */
    private var currentTeacher: MemberInfo? = null

    /**
     * With no popup open, opens the teacher's profile through CourseNavigator.
     */
    override fun onTeacherClick(memberInfo: RatingOwner?) {
        if (!dismissFilterPopups()) {
            CourseNavigator.openTeacherProfile(context, memberInfo)
        }
    }

    /**
     * Returns true when the pick was acted on and false when the tap only closed a popup.
     */
    override fun onTeacherSelect(memberInfo: RatingOwner?): Boolean {
        if (!dismissFilterPopups()) {
            // Source 1 returns a TeacherSelection under "selectTeacherObject" with RESULT_OK and
            // finishes the activity; any other source wraps the same data in an EventMessage with
            // kEventSelectTeacher for c.b().i and then asks an AppointmentService looked up by
            // route path to start an appointment.
            if (fromSource == 1L) {
                val teacher = TeacherSelection(memberInfo, courseId, requestNumber)

                val data = Intent()
                data.putExtra("selectTeacherObject", teacher)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                val msg = EventMessage(CourseEvents.kEventSelectTeacher)
                msg.setData(TeacherSelection(memberInfo, courseId, requestNumber))
                c.b().i(msg)

                if (activity != null) {
                    val service = i.a.a.a.d.a.c()
                        .a("/learning/service/appointment")
                        .navigation() as? AppointmentService
                    // If the lookup gives anything other than an AppointmentService, the as? cast
                    // yields null and no appointment starts.
                    service?.startAppointment(
                        activity!!.application,
                        activity!!,
                        memberInfo
                    )
                }
            }
            return true
        }
        return false
    }

    /**
     * Nothing to do when the list changes.
     */
    override fun onTeacherListChanged() {}

    /**
     * From the "requestNumber" argument; nonzero turns on select mode and is carried in every
     * TeacherSelection.
     */
    private var requestNumber: Long = 0

    /**
     * From the "from" argument; only 1 makes a selection return to the calling activity.
     */
    private var fromSource: Long = 0

    /**
     * From the "courseId" argument; scopes the teacher list, goes into every TeacherSelection, and
     * one specific value hides the country filter.
     */
    private var courseId: Long = 0

    companion object {
        /**
         * Writes the four keys onCreateView reads back; the Long values are boxed as Serializable
         * here and read with getLong there.
         */
        fun newInstance(
            currentTeacher: MemberInfo?,
            courseId: Long,
            requestNumber: Long,
            fromSource: Long
        ):
                OfficialCourseSelectTeacherNewFragment {
            val fragment = OfficialCourseSelectTeacherNewFragment()
            val args = Bundle()
            args.putSerializable("currentTeacher", currentTeacher)
            args.putSerializable("courseId", courseId)
            args.putSerializable("requestNumber", requestNumber)
            args.putSerializable("from", fromSource)
            fragment.arguments = args
            return fragment
        }

        /**
         * Source-only marker with no runtime effect, tagging Ints that hold a filter index from 0
         * to 4.
         */
        @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
        @Retention(AnnotationRetention.SOURCE)
        private annotation class PopupTeacherFilterType
    }
}
