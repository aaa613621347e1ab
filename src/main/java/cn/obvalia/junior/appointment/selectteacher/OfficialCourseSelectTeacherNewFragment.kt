/*
 * Shows a filterable list of teachers for booking a course and lets the user narrow it by country,
 * gender, time and tag. Route arguments arrive through ARouter @Autowired fields. initData builds
 * an OfficialCourseTeacherFilterList from them, and initViews binds that list to the list view
 * through OfficialCourseSelectTeachersNewAdapter. loadData calls loadFilterOptions(courseId), and
 * the observed genders, featureType and tags LiveData feed the gender list, the tag mode and the
 * tag list. A click on a filter runs toggleFilterPopup, which records the open filter in
 * filterMode and shows either the inline popupTeacherFilter sheet or a PopUpTimeSelectSheet; a
 * choice writes the new criterion into the filter list, and updateFilterLabels redraws the bar.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.cydevex.data.list.BaseList
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSelectTeacherNewBinding
import cn.obvalia.junior.appointment.selectteacher.interfaces.OnSelectedTeacherListener
import cn.obvalia.junior.appointment.selectteacher.interfaces.TableJump
import cn.obvalia.junior.appointment.selectteacher.interfaces.TableJumpUser
import cn.obvalia.junior.appointment.selectteacher.model.FilterableCountry
import cn.obvalia.junior.appointment.selectteacher.model.FilterableGender
import cn.obvalia.junior.appointment.selectteacher.model.FilterableTag
import cn.obvalia.junior.appointment.selectteacher.model.OfficialCourseTeacherFilterList
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import cn.obvalia.junior.appointment.selectteacher.widget.PopUpTimeSelectSheet
import cn.obvalia.junior.appointment.utils.AppointmentTimeUtil
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.utils.manage.PadManager
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.data.Util
import com.obvalia.image.MemberInfo
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.dialog.DateTimeDialog
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.profile.profile.ServicerProfile
import com.obvalia.utils.Event
import com.obvalia.utils.dialog.IDialog
import java.util.Date
import me.jessyan.autosize.utils.ScreenUtils

/**
 * Acts as the adapter's OnSelectedTeacherListener, as the DateTimeDialog listener for custom times
 * and as the list's update listener, so all of these callbacks land on this instance.
 */
class OfficialCourseSelectTeacherNewFragment :
    BaseFragment<FragmentOfficialCourseSelectTeacherNewBinding>(),
    OnSelectedTeacherListener, DateTimeDialog.DateTimeListener, TableJumpUser,
    BaseList.OnListUpdateListener {

    /**
     * PopupTeacherFilterType has SOURCE retention and only marks the Int codes; the compiler does
     * not limit values to 0–4, so filterMode and toggleFilterPopup depend on callers passing those
     * codes.
     */
    companion object {
        // 0: none, 1: country, 2: gender, 3: time, 4: tag
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
        private annotation class PopupTeacherFilterType
    }

    /**
     * Passed unchanged to the adapter in initViews; it stays null when the route does not supply
     * it.
     */
    @JvmField
    @Autowired(name = "currentTeacher")
    var mCurrentTeacher: MemberInfo? = null

    /**
     * Identifies the course: it builds the filter list in initData, selects the filter options in
     * loadData and sets the earliest bookable time in the custom time picker.
     */
    @JvmField
    @Autowired(name = "courseId")
    var courseId: Long = 0L

    @JvmField
    @Autowired(name = "from")
    var mFrom: Long = 0L

    @JvmField
    @Autowired(name = "sid")
    var sid: Long = 0L

    @JvmField
    @Autowired(name = "stype")
    var stype: Int = 0

    @JvmField
    @Autowired(name = "ctype")
    var ctype: Int = 0

    /**
     * A non-zero value makes the adapter show request numbers; 0 hides them.
     */
    @JvmField
    @Autowired(name = "requestNumber")
    var mSelectTeacherSerialNumber: Long = 0L

    @JvmField
    @Autowired(name = "selectTeacherType")
    //1:在线约课，2：常用老师， 3：关注老师,默认为1
    var selectTeacherType = 1

    /**
     * Index forwarded to tableJump when the jump tab is tapped.
     */
    @JvmField
    @Autowired(name = "selectTeacherTabIndex")
    var mSelectTeacherTabIndex = 0

    /**
     * Chosen start time, where 0 means no time filter. It seeds the filter list's stamps in
     * initData and drives the time label. A value above 0 at initViews hides the time filter, and
     * times picked in the time sheet overwrite it.
     */
    @JvmField
    @Autowired(name = "start_time")
    var mStartTime: Long = 0L

    /**
     * Values 1 and 3 put the filter list in single mode in initData; any other value passes false.
     */
    @JvmField
    @Autowired(name = "afterAction")
    var afterAction: Int = 0


    /**
     * Created lazily on first use, which is in observeViewModel; it is keyed on the host activity
     * when attached and on this fragment otherwise.
     */
    private val viewModel by lazy {
        RendaVelViewModel
            .of(
                BaseApp.getApplication(),
                activity ?: this, SelectTeacherViewModel::class.java,
                activity ?: this
            )
    }

    /**
     * lateinit and created only in initData. The observers, initViews, the popups and the
     * lifecycle overrides all read it, so any of them running before initData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterableTeacherList: OfficialCourseTeacherFilterList

    /**
     * Null until initViews runs with a non-null context.
     */
    private var teacherAdapter: OfficialCourseSelectTeachersNewAdapter? = null

    /**
     * Starts empty and is filled by onGendersChanged; the gender popup lists whatever it holds.
     */
    private var genderList: ArrayList<FilterableGender> = ArrayList()

    private val tagList = ArrayList<FilterableTag>()

    private val countryList = ArrayList<FilterableCountry>()

    /**
     * Holds tag ids, not list positions, because the tag popup items use tagId as their id; an
     * empty list means no tag filter.
     */
    private var selectedTagIds = ArrayList<Int>()

    /**
     * 0 when no filter popup is open, otherwise the code of the open one; updateFilterLabels turns
     * the matching arrow up.
     */
    @PopupTeacherFilterType
    private var filterMode: Int = 0

    /**
     * Looked up with indexOf in countryList to mark the current choice in the country popup.
     */
    private var selectedCountry: FilterableCountry? = null

    private var selectedGender: FilterableGender? = null

    private var timeSelectSheet: PopUpTimeSelectSheet? = null

    /**
     * Mirrors featureType: true for 1, false for 2. It decides the confirm-button setting of the
     * tag popup and whether the tag label shows a generic text or the chosen tag's name.
     */
    private var isFeatureAll = true

    private var tableJump: TableJump? = null


    //监听ViewModel的变化
    private fun observeViewModel() {
        // The observers are tied to the fragment's lifecycle, so they stop delivering once it is
        // destroyed. Because they write to filterableTeacherList, they are registered only after
        // initData has built it.
        viewModel.genders.observe(this) { genders ->
            onGendersChanged(genders)
        }
        viewModel.featureType.observe(this) {
            onFeatureTypeChanged(it)
        }
        viewModel.tags.observe(this) {
            onTeacherListChanged(it)
        }
    }

    
    /**
     * Copies a non-empty list into the existing genderList. An empty list instead replaces it with
     * a two-entry fallback: male with gender 1 and female with gender 2. Gender popup items use
     * list positions as ids, so replacing the list changes what those positions point to.
     */
    private fun onGendersChanged(list: ArrayList<FilterableGender>) {
        list.let {
            if (it.isNotEmpty()) {
                genderList.clear()
                genderList.addAll(it)
            } else {
                genderList = arrayListOf(
                    FilterableGender(1, getString(R.string.gender_male)),
                    FilterableGender(2, getString(R.string.gender_female))
                )
            }

        }
    }

    /**
     * Negative values are treated as 1. Example: -1 becomes 1, sets isFeatureAll true and shows
     * filter_feature, while 2 sets it false and shows filter_feature_selected. Any other
     * non-negative value is still written to the list but leaves isFeatureAll and the label
     * unchanged.
     */
    private fun onFeatureTypeChanged(integer: Int) {
        var featureType = integer
        if (featureType < 0) {
            featureType = 1
        }

        filterableTeacherList.featureType = featureType
        if (filterableTeacherList.featureType == 1) {
            isFeatureAll = true
            dataBindingView.tvTagFilter.text = getString(R.string.filter_feature)
        } else if (filterableTeacherList.featureType == 2) {
            isFeatureAll = false
            dataBindingView.tvTagFilter.text = getString(R.string.filter_feature_selected)
        }
    }

    /**
     * Despite its name, this handles the tag options. The tag filter is shown and the tags are
     * appended to tagList only when shouldShowTeachers is true and the list is non-empty; every
     * other case hides the tag filter and leaves tagList untouched.
     */
    private fun onTeacherListChanged(list: ArrayList<FilterableTag>) {
        if (shouldShowTeachers()) {
            list.let {
                if (it.isNotEmpty()) {
                    dataBindingView.flTagFilter.visibility = View.VISIBLE
                    tagList.addAll(it)
                    return
                }
            }
        }

        dataBindingView.flTagFilter.visibility = View.GONE
    }

    /**
     * False for students flagged by InterStudentHelper, which hides the tag filter for them.
     */
    private fun shouldShowTeachers(): Boolean =
        !InterStudentHelper.isInterStudent()


    private fun bindClickListeners() {
        dataBindingView.flCountryFilter.setOnClickListener { onCountryFilterClick(it) }
        dataBindingView.flGenderFilter.setOnClickListener { onGenderFilterClick(it) }
        dataBindingView.flTimeFilter.setOnClickListener { onTimeFilterClick(it) }
        dataBindingView.flTagFilter.setOnClickListener { onTagFilterClick(it) }
        // Reports an analytics event each time scrolling comes to rest, not on every scroll step.
        dataBindingView.qvTeacherList.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    UMAnalyticsHelper.reportEvent(
                        this@OfficialCourseSelectTeacherNewFragment.getContext(),
                        false,
                        5,
                        Util.defaultParams(),
                        "1.2_A850013_page.2_Default_area.2_A850015_ele"
                    )
                }
            }

        })

        // Does nothing while tableJump is null.
        dataBindingView.jumpTab.setOnClickListener {
            tableJump?.jumpTo(mSelectTeacherTabIndex)
        }
    }

    /**
     * Each filter click first toggles its popup and then redraws the labels, so the arrow reflects
     * the new filterMode; a second click on the same filter closes it. The other three click
     * handlers follow the same order.
     */
    private fun onCountryFilterClick(view: View) {
        toggleFilterPopup(1)
        updateFilterLabels()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            2,
            Util.defaultParams(),
            "1.2_A850013_page.2_Default_area.2_A850017_ele"
        )
    }

    private fun onGenderFilterClick(view: View) {
        toggleFilterPopup(2)
        updateFilterLabels()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            2,
            Util.defaultParams(),
            "1.2_A850013_page.2_Default_area.2_A850018_ele"
        )
    }

    private fun onTimeFilterClick(view: View) {
        toggleFilterPopup(3)
        updateFilterLabels()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            2,
            Util.defaultParams(),
            "1.2_A850013_page.2_Default_area.2_A850019_ele"
        )
    }

    private fun onTagFilterClick(view: View) {
        toggleFilterPopup(4)
        updateFilterLabels()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            2,
            Util.defaultParams(),
            "1.2_A850013_page.2_Default_area.2_A850020_ele"
        )
    }

    /**
     * Rebuilds all four filter labels from the current state, so callers run it after any change
     * to a selection or to filterMode. A set filter gets the selected colour and its value; an
     * unset one gets the normal colour and its default text.
     */
    private fun updateFilterLabels() {
        //更新国家的文案
        if (selectedCountry != null) {
            dataBindingView.tvCountryFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            dataBindingView.tvCountryFilter.text = selectedCountry?.countryName
        } else {
            dataBindingView.tvCountryFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_normal_text
                )
            )
            dataBindingView.tvCountryFilter.setText(R.string.filter_country)
        }

        //更新性别的文案
        if (selectedGender != null) {
            dataBindingView.tvGenderFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            dataBindingView.tvGenderFilter.text = selectedGender?.genderLabel
        } else {
            dataBindingView.tvGenderFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_normal_text
                )
            )
            dataBindingView.tvGenderFilter.setText(R.string.filter_gender)
        }

        //更新标签的文案
        if (!selectedTagIds.isEmpty()) {
            dataBindingView.tvTagFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            // In feature-all mode only a generic label is shown; otherwise the first selected id
            // is looked up in tagList.
            if (isFeatureAll) {
                dataBindingView.tvTagFilter.setText(R.string.filter_selected)
            } else {
                //标签名称
                val tagId = selectedTagIds[0]
                // Collects every tag with the first selected id and shows the name of the first
                // match. Example: with tagList A(1), B(2) and selection [2], the label reads B.
                val singleTags = ArrayList<FilterableTag>()
                for (s in tagList) {
                    if (s.tagId == tagId) {
                        singleTags.add(s)
                    }
                }
                val tagName = singleTags[0].tagName
                dataBindingView.tvTagFilter.text = tagName
            }
        } else {
            dataBindingView.tvTagFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_normal_text
                )
            )
            dataBindingView.tvTagFilter.setText(R.string.filter_feature)
        }

        //更新时间的文案
        if (mStartTime != 0L) {
            // Any non-zero mStartTime counts as a chosen time, and the label shows a generic text
            // rather than the time itself.
            dataBindingView.tvTimeFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            dataBindingView.tvTimeFilter.setText(R.string.filter_selected)
        } else {
            dataBindingView.tvTimeFilter.setTextColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_normal_text
                )
            )
            dataBindingView.tvTimeFilter.setText(R.string.filter_time)
        }

        // All arrows are reset to down first, then the arrow of the filter in filterMode is turned
        // up; mode 0 leaves all of them down.
        var backgroundResId = R.drawable.icon_filter_arrow_down
        dataBindingView.tvCountryFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, backgroundResId, 0)
        dataBindingView.tvGenderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, backgroundResId, 0)
        dataBindingView.tvTimeFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, backgroundResId, 0)
        dataBindingView.tvTagFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, backgroundResId, 0)
        if (filterMode == 1) {
            dataBindingView.tvCountryFilter.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_filter_arrow_up,
                0
            )
        } else if (filterMode == 2) {
            dataBindingView.tvGenderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_arrow_up, 0)
        } else if (filterMode == 3) {
            dataBindingView.tvTimeFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_arrow_up, 0)
        } else if (filterMode == 4) {
            dataBindingView.tvTagFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_arrow_up, 0)
        }
    }

    /**
     * Each call first hides the inline popup and dismisses any time sheet, so at most one popup is
     * shown. Passing the mode that is already open closes it: filterMode becomes 0 and nothing is
     * rebuilt.
     */
    private fun toggleFilterPopup(@PopupTeacherFilterType mode: Int) {
        dataBindingView.popupTeacherFilter.visibility = View.GONE

        if (null != timeSelectSheet) {
            timeSelectSheet!!.dismiss(true)
        }

        if (mode == filterMode) {
            filterMode = 0
            return
        }

        //修改popup的筛选类型
        filterMode = mode

        val popupListFilterOffset = ResourcesUtils.getDimension(
            context,
            R.dimen.popup_list_filter_offset
        ).toInt()
        // 获取当前筛选的View控件的位置
        val location = IntArray(2)

        val popupItemList = ArrayList<PopUpActionSheet.PopupItem>()
        // On a pad held in landscape (width greater than height), padOffset is 0.618 of the raw
        // width, otherwise 0; it is subtracted from the filter's x when placing the popup.
        // Example: width 2000 and height 1200 give padOffset 1236.
        val phoneWidth = ScreenUtils.getRawScreenSize(context)[0]
        val phoneHeight = ScreenUtils.getRawScreenSize(context)[1]
        // landscape pad: shift popups by the offset of the left part of the screen
        var padOffset =
            if (PadManager.instance().isPad() && phoneWidth > phoneHeight) {
                (ScreenUtils.getRawScreenSize(context)[0]*0.618).toInt()
            } else {
                0
            }
        //配置弹窗弹出参数
        if (filterMode == 1) {
            dataBindingView.popupTeacherFilter.visibility = View.VISIBLE
            dataBindingView.popupTeacherFilter.setLimitHeight(false)

            dataBindingView.tvCountryFilter.getLocationOnScreen(location)
            // Item ids are list positions, so ids[0] in the callback indexes straight back into
            // countryList.
            for (country in countryList) {
                val index = countryList.indexOf(country)
                popupItemList.add(
                    PopUpActionSheet.PopupItem(
                        index,
                        country.countryName,
                        0
                    )
                )
            }

            // indexOf gives -1 when selectedCountry is null or not in the list.
            val countrySelectedIndex = countryList.indexOf(selectedCountry)
            dataBindingView.popupTeacherFilter.setSelectedIds(
                arrayListOf(countrySelectedIndex),
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            dataBindingView.popupTeacherFilter.setConfirmButton(false)

            dataBindingView.popupTeacherFilter.setItems(popupItemList,
                object : PopUpActionSheet.OnPopupActionSheetItem {
                    // An empty selection keeps the previous country. The filter list then gets
                    // that country's code, or an empty code when no country was ever chosen.
                    override fun onItemsSelected(ids: ArrayList<Int>) {
                        if (ids.isNotEmpty()) {
                            selectedCountry = countryList[ids[0]]
                        }
                        filterMode = 0
                        updateFilterLabels()
                        val countryCode = selectedCountry?.countryCode ?: ""
                        filterableTeacherList.country = countryCode
                    }

                })

            val layoutParams = dataBindingView.popupTeacherFilter.layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Example: a filter at x 1400 on screen, padOffset 1236 and an offset dimension of 20
            // give marginStart 144.
            layoutParams?.marginStart = location[0] - padOffset - popupListFilterOffset
            layoutParams?.bottomMargin = 0
            dataBindingView.popupTeacherFilter.setArrow(
                0,
                Gravity.START,
                dataBindingView.tvCountryFilter.measuredWidth / 2
            )
        } else if (filterMode == 2) {
            dataBindingView.popupTeacherFilter.visibility = View.VISIBLE
            dataBindingView.popupTeacherFilter.setLimitHeight(false)

            // Unlike the country filter, the gender position comes from the window rather than the
            // screen, its margin leaves out popupListFilterOffset, and its arrow is centred.
            dataBindingView.tvGenderFilter.getLocationInWindow(location)
            for (gender in genderList) {
                val index = genderList.indexOf(gender)
                popupItemList.add(
                    PopUpActionSheet.PopupItem(
                        index,
                        gender.genderLabel,
                        0
                    )
                )
            }
            //设置性别的选择
            val genderSelectedIndex = genderList.indexOf(selectedGender)
            dataBindingView.popupTeacherFilter.setSelectedIds(
                arrayListOf(
                    genderSelectedIndex
                ), ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            dataBindingView.popupTeacherFilter.setConfirmButton(false)
            dataBindingView.popupTeacherFilter.setItems(popupItemList,
                object : PopUpActionSheet.OnPopupActionSheetItem {
                    // An empty selection keeps the previous gender; if no gender was ever chosen,
                    // the list receives gender 0.
                    override fun onItemsSelected(ids: ArrayList<Int>) {
                        if (ids.isNotEmpty()) {
                            selectedGender = genderList[ids[0]]
                        }
                        filterMode = 0
                        updateFilterLabels()
                        val gender = if (selectedGender != null) {
                            selectedGender!!.gender
                        } else {
                            0
                        }
                        filterableTeacherList.gender = gender
                    }

                })

            val layoutParams = dataBindingView.popupTeacherFilter.layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams?.marginStart = location[0] - padOffset
            layoutParams?.bottomMargin = 0
            dataBindingView.popupTeacherFilter.setArrow(0, Gravity.CENTER_HORIZONTAL, 0)
        } else if (filterMode == 3) {
            // Time mode uses a separate PopUpTimeSelectSheet dialog instead of the inline popup,
            // and mActivity is asserted non-null here.
            val activity = this.mActivity!!

            val showWidth = dataBindingView.tvTimeFilter.measuredWidth
            val showY = dataBindingView.flTimeFilter

            val onPopSelectListener = object : PopUpTimeSelectSheet.OnPopupTimeSelected {
                // Opens a date-time picker that starts at the earliest bookable time for courseId
                // and ends at AppointmentTimeUtil.getLatestTime. The pick reaches onDateSet on
                // this fragment, which passes it back to the sheet.
                override fun onCustomTimeClick() {
                    val dateTimeDialog = DateTimeDialog.Builder(getContext() as FragmentActivity)
                        .setType(2)
                    val time = AppointmentTimeUtil.getEarliestTime(courseId)
                    val date = Date(time)

                    dateTimeDialog.setPickerOptions(
                        PickerOptions.Builder()
                            .setDate(date).setStartDate(date)
                            .setEndDate(
                                Date(
                                    AppointmentTimeUtil.getLatestTime()
                                )
                            ).setCyclic(false)
                            .setDialog(true).build()

                    )
                        .setListener(this@OfficialCourseSelectTeacherNewFragment)
                        .show()
                }

                // A time picked in the sheet becomes both mStartTime and the filter list's stamps,
                // and the label is redrawn with filterMode already 0.
                override fun onTimeSelected(time: Long) {
                    mStartTime = time
                    filterMode = 0
                    filterableTeacherList.setStamps(mStartTime)
                    updateFilterLabels()
                }
            }
            // The sheet receives the current mStartTime together with the time filter's width and
            // the time filter view.
            timeSelectSheet = PopUpTimeSelectSheet(
                activity,
                0,
                Gravity.START,
                showWidth,
                mStartTime,
                showY,
                onPopSelectListener
            )

            timeSelectSheet!!.show()
            // When the sheet reports dismissal, filterMode is reset and the labels are redrawn, so
            // the time arrow turns back down.
            timeSelectSheet!!.setOnByDialogDismissListener { dialog -> this.onPopupDismissed(dialog) }
        } else if (filterMode == 4) {
            dataBindingView.popupTeacherFilter.visibility = View.VISIBLE
            dataBindingView.popupTeacherFilter.setLimitHeight(false)

            // Selected tags are inserted at the front, so they appear ahead of the rest in reverse
            // tagList order. Example: tagList A(1), B(2), C(3) with ids 1 and 3 selected yields C,
            // A, B. Item ids here are tag ids, unlike in the country and gender popups.
            for (tag in tagList) {
                if (selectedTagIds.contains(tag.tagId)) {
                    popupItemList.add(
                        0,
                        PopUpActionSheet.PopupItem(
                            tag.tagId,
                            tag.tagName,
                            0
                        )
                    )
                } else {
                    popupItemList.add(
                        PopUpActionSheet.PopupItem(
                            tag.tagId,
                            tag.tagName,
                            0
                        )
                    )
                }

            }

            //筛选标签已选中的tag
            dataBindingView.popupTeacherFilter.setSelectedIds(
                selectedTagIds, ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )
            // The first argument is isFeatureAll, so when featureType is 2 the tag popup gets the
            // same false setting as the country and gender popups.
            dataBindingView.popupTeacherFilter.setConfirmButton(
                isFeatureAll,
                getString(R.string.confirm),
                ResourcesUtils.getColor(
                    context,
                    R.color.filter_selected_text
                )
            )

            dataBindingView.popupTeacherFilter.setItems(popupItemList,
                object : PopUpActionSheet.OnPopupActionSheetItem {

                    // The selection replaces the previous tags as a whole; an empty list clears
                    // the tag filter and brings back the default label.
                    override fun onItemsSelected(ids: ArrayList<Int>) {
                        selectedTagIds.clear()
                        selectedTagIds.addAll(ids)
                        filterMode = 0
                        updateFilterLabels()
                        filterableTeacherList.tagIdList = ids
                    }
                })

            //标签弹窗的位置
            val layoutParams = dataBindingView.popupTeacherFilter.layoutParams as RelativeLayout.LayoutParams?
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // The tag popup is anchored to the parent's end with fixed dimension margins, whereas
            // the country and gender popups anchor to the start at the filter's x.
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams?.marginEnd = ResourcesUtils.getDimension(
                context,
                R.dimen.popup_tag_filter_margin_end
            ).toInt()
            layoutParams?.bottomMargin = ResourcesUtils.getDimension(
                context,
                R.dimen.popup_tag_filter_margin_bottom
            ).toInt()
            // 筛选标签靠右
            dataBindingView.popupTeacherFilter.setArrow(
                0,
                Gravity.END,
                dataBindingView.tvTagFilter.measuredWidth / 2
            )
        }
    }


    /**
     * Dismiss callback of the time sheet; the dialog argument is not used.
     */
    private fun onPopupDismissed(dialog: IDialog) {
        filterMode = 0
        updateFilterLabels()
    }

    /**
     * Checks only the inline popup, not the time sheet, and only while resumed. Returns true when
     * it closed the popup, which tells onTeacherSelected and onServicerProfileClick to swallow the
     * tap.
     */
    fun dismissFilterPopup(): Boolean {
        if (isResumed && dataBindingView.popupTeacherFilter.visibility == View.VISIBLE) {
            dataBindingView.popupTeacherFilter.visibility = View.GONE
            filterMode = 0
            updateFilterLabels()
            return true
        }
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_official_course_select_teacher_new
    }

    /**
     * Maps selectTeacherType 1, 2 and 3 to a teacher endpoint, and any other value to an empty
     * path. The list is created and configured first, and only then are the observers bound, since
     * they write to it.
     */
    override fun initData(): Boolean {
        val featureApi = when (selectTeacherType) {
            1 -> {
                "/teacherapi/teachermg/search/teacher/es"
            }
            2 -> {
                "/teacherapi/teachermg/preferred/teachers/get"
            }
            3 -> {
                "/teacherapi/teachermg/follow/teachers/get"
            }
            else -> ""
        }
        filterableTeacherList = OfficialCourseTeacherFilterList(
            courseId,
            featureApi
        )
        filterableTeacherList.setSingle(afterAction == 3 || afterAction == 1)
        filterableTeacherList.setStamps(mStartTime)

        observeViewModel()
        return true
    }

    /**
     * Without a context the adapter is not created and the list is not bound, but the rest of the
     * setup still runs.
     */
    override fun initViews() {
        val context = getContext()
        if (context != null) {
            teacherAdapter =
                OfficialCourseSelectTeachersNewAdapter(
                    context,
                    mCurrentTeacher,
                    this,
                    filterableTeacherList
                )
            teacherAdapter!!.setShowRequestNumber(mSelectTeacherSerialNumber != 0L)

            teacherAdapter?.let {
                dataBindingView.qvTeacherList.bindQueryList(filterableTeacherList, it)
            }
        }
        //屏蔽无老师时的默认图
        dataBindingView.emptyView.visibility = View.GONE

        //时间界面的处理
        if (mStartTime > 0) {
            dataBindingView.flTimeFilter.visibility = View.GONE
        }


        bindClickListeners()
    }


    /**
     * Returns false without selecting when the tap only closed the filter popup or when the member
     * is null. Otherwise it stores the teacher in the view model and returns true.
     */
    override fun onTeacherSelected(member: MemberInfo?): Boolean {
        if (dismissFilterPopup()) {
            return false
        }
        if (member == null) {
            return false
        }
        viewModel.selectTeacher(member)
        return true
    }

    override fun loadData() {
        viewModel.loadFilterOptions(courseId)
    }

    /**
     * Unregisters the list listener that onResume registers.
     */
    override fun onDestroy() {
        super.onDestroy()
        filterableTeacherList.unregisterOnListUpdateListener(this)
    }

    /**
     * After a schedule application succeeds, the teacher last stored by selectTeacher is marked as
     * applied in the adapter. Nothing happens when no teacher is stored or there is no adapter.
     */
    override fun onEventMainThread(event: Event) {
        if (event.type == AppointmentEventType.kScheduleApplySuccess) {
            val teacher = viewModel.selectedTeacher.value
            if (teacher != null) {
                teacherAdapter?.onTeacherApplied(teacher)
            }
        }
    }


    /**
     * An empty result shows the empty view only for selectTeacherType 3; other types keep the list
     * visible and show a toast instead. Any non-empty result shows the list and hides the empty
     * view.
     */
    override fun onListUpdate() {
        if (filterableTeacherList.itemCount() == 0) {
            if (selectTeacherType == 3) {
                dataBindingView.emptyView.visibility = View.VISIBLE
                dataBindingView.qvTeacherList.visibility = View.GONE
            } else {
                RendavelToastUtils.showShort(getString(R.string.no_teacher_found))
            }
        } else {
            dataBindingView.qvTeacherList.visibility = View.VISIBLE
            dataBindingView.emptyView.visibility = View.GONE
        }
    }

    /**
     * Reports a page analytics event and registers this fragment for list updates on each resume.
     */
    override fun onResume() {
        super.onResume()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            1,
            Util.defaultParams(),
            "1.2_A850013_page.2_Default_area.2_A850014_ele"
        )
        filterableTeacherList.registerOnListUpdateListener(this)
    }

    /**
     * Triggers the first load of the teacher list once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataBindingView.qvTeacherList.refresh()
    }

    /**
     * The picker's milliseconds are divided by 1000 before reaching the sheet; for example, 90000
     * ms becomes 90.
     */
    override fun onDateSet(date: Date, message: String?) {
        timeSelectSheet?.setSelectedTime(date.time / 1000L)
    }

    /**
     * A tap that only closes the inline popup does nothing else. Otherwise the profile service is
     * looked up by route and, when found, opens the profile.
     */
    override fun onServicerProfileClick(profile: ServicerProfile?) {
        if (dismissFilterPopup()) {
            return
        }
        (ARouter.getInstance()
            .build("/app_common/service/profile")
            .navigation() as? ProfileService)?.openProfile(
            getContext(),
            profile, true, "选择老师列表"
        )
    }

}
