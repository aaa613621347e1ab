/*
 * Shows a paged three-column grid of recommended servicers under a header, with a sort action
 * sheet, a filter screen and a foreigner-only checkbox that all reshape the same
 * ServicerRecommendList. initData builds that list and the sort labels, and initViews reads both,
 * so it relies on initData having run first. initViews then wires the grid, header and adapter,
 * and ends in registerListeners. Every sort, filter or checkbox change writes into the list and
 * calls refreshServerList, which shows a progress HUD. onQueryFinish dismisses it and, on a
 * refresh, reloads header, trial data and adverts. mHeaderFilterTop, set by the header, drives the
 * scroll listener that pins a shortcut bar.
 */
package com.rendavel.customer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCActionSheet
import cn.cydevex.ui.widget.XCProgressHUD
import cn.cydevex.ui.widget.list.HeaderGridView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.customer.databinding.FragmentCustomerHomeBinding
import com.rendavel.customer.filter.FilterGroup
import com.rendavel.customer.utils.CourseController
import com.rendavel.customer.viewmodel.CustomerHomeViewModel
import com.rendavel.profile.domain.FilterLabelList
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.IAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.HttpTask
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.util.OnLineServicerList
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered with ARouter under this path, so other modules reach the fragment by path rather than
 * by class.
 */
@Route(path = "/customer/fragment/home")
class CustomerHomePageFragment :
    BaseFragment<FragmentCustomerHomeBinding>(),
    IQueryList.OnQueryFinishListener,
    View.OnClickListener,
    CustomerHomePageHeaderHolder.OnHeaderViewUpdate,
    CustomerHomePageHeaderHolder.OnForeignerChecked,
    IAccountProfile.OnProfileUpdateListener {

    /**
     * Scoped to the host activity when attached, otherwise to the fragment itself; lazy, so it is
     * first created when initViews requests the learning info list.
     */
    private val mHomeViewModel: CustomerHomeViewModel by lazy {
        RendaVelViewModel.instance(BaseApp.getApplication(), activity ?: this, CustomerHomeViewModel::class.java, activity ?: this)
    }
    /**
     * Offset of the header's filter row, reported by onHeaderViewUpdate; while it is still 0 the
     * scroll listener keeps the pinned shortcut bar hidden.
     */
    private var mHeaderFilterTop = 0
    private var mServicerRecommendList: ServicerRecommendList? = null
    private var mHeaderHolder: CustomerHomePageHeaderHolder? = null
    private var mTeacherAdapter: ServicerAdapter? = null
    private var tvHeaderRange: TextView? = null
    private var tvHeaderFilter: TextView? = null
    /**
     * Starts at general sort to match sortItemList[0], which initViews shows as the initial sort
     * label.
     */
    private var mCurrentRankMode: Int =
        ServicerRecommendList.SortType.kGeneralSort.value
    /**
     * Sort labels, where the position of each label is what getSelectedMode turns into a sort
     * mode.
     */
    private val sortItemList: ArrayList<String> = ArrayList()
    /**
     * Set by setLabel when a non-empty label filter arrives and the stored first-filter flag is
     * still true; onQueryFinish consumes it once.
     */
    private var mReportPerformFilter = false

    override fun initData(): Boolean {
        OnLineServicerList.getInstance().refresh()
        filterLabelList.requestLabels()
        // Order matters: entries 0 to 3 map to general, price, rate and duration sort in
        // getSelectedMode.
        sortItemList.addAll(resources.getStringArray(R.array.a))
        mServicerRecommendList = ServicerRecommendList()
        // Page size for each query of the recommendation list.
        mServicerRecommendList?.setLimit(K_RECOMMEND_SERVICER_LIMIT)
        return true
    }

    override fun initViews() {
        dataBindingView.navigationBar.setBackViewVisible(false)
        val expandableListView =
            dataBindingView.queryGridView.getRefreshableView()
        if (expandableListView != null) {
            // The grid lays out servicer cards three per row.
            expandableListView.setNumColumns(3)
        }
        mHeaderHolder = CustomerHomePageHeaderHolder(context)
        mHeaderHolder!!.setOnHeaderViewUpdateListener(this)
        mHeaderHolder?.setOnForeignerCheckedListener(this)
        updateTestLevelView()
        tvHeaderFilter = mHeaderHolder?.titleView
        tvHeaderRange = mHeaderHolder?.subtitleView
        // The header subtitle and the pinned bar both start on the first sort label, so the two
        // triggers read the same.
        tvHeaderRange?.setText(sortItemList[0])
        dataBindingView.secondText.setText(sortItemList[0])
        // The header holder's root becomes a grid header, so it scrolls with the cards and its
        // height feeds the scroll listener's offset sum.
        expandableListView.addHeaderView(mHeaderHolder?.root)
        mTeacherAdapter = ServicerAdapter(context, mServicerRecommendList)
        // Action buttons are hidden on cards in this list, and card clicks are logged under the
        // teacher_tab event.
        mTeacherAdapter!!.hideActions()
        mTeacherAdapter?.setUMAnalytics("teacher_tab", "点击老师")
        dataBindingView.queryGridView.init(mServicerRecommendList, mTeacherAdapter)
        dataBindingView.queryGridView.setLoadMoreOnLastItemVisible(true)
        // Starts with an empty label array, meaning no label filter is applied to the first query.
        mServicerRecommendList?.setLabels(JSONArray())
        // The floating advert with id 302 is shown only when children courses are enabled;
        // clicking it only logs an analytics event.
        if (CourseController.showChildrenCourse()) {
            val mode = ARouter.getInstance().build("/advertise/service/getposter")
                .navigation()
            if (mode is AdvertiseService) {
                mode.showFloatingAdvertise(
                    this, 302, FloatingViewConfig.Builder(
                        context!!
                    )
                        .setOnClickListener { v, pos ->
                            UMAnalyticsHelper.onEvent(
                                context,
                                "KidSelfTransformation",
                                "aldult_study_consultclick"
                            )
                        }
                        .build()
                )
            }
        }
        mHomeViewModel.getLearningInfoList()
        // Called last because it hooks tvHeaderRange and tvHeaderFilter, which are assigned from
        // the header holder above.
        registerListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the filter screen launched from onClick; a malformed label array
        // throws JSONException, which skips both setLabel and the refresh.
        if (Activity.RESULT_OK == resultCode && K_REQUEST_CODE_FILTER == requestCode) {
            UMAnalyticsHelper.onEvent(context, "teacher_tab", "点击确定筛选")
            val array = data?.getStringExtra("array")
            // A missing extra leaves the time bound at 0, and a null Intent does the same through
            // the elvis fallback.
            val startTime: Long = data?.getLongExtra("starttime", 0) ?: 0
            val endTime: Long = data?.getLongExtra("endtime", 0) ?: 0
            try {
                setLabel(JSONArray(array), startTime, endTime)
                refreshServerList()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (Activity.RESULT_OK == resultCode && K_REQUEST_CODE_PAY_ORDER == requestCode) {
            mHeaderHolder?.refresh()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Sort triggers in the pinned bar and the header; both open the same action sheet and
            // stay in sync.
            R.id.T, R.id.X -> {
                UMAnalyticsHelper.onEvent(context, "teacher_tab", "点击展开排序项")
                // Positions the sheet just below the tapped view: for a view at screen y 400px on
                // a 2x density screen, topMargin is 400 + 20 = 420px, anchored to the top-right
                // corner 15dp from the edge.
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                // The width is 178dp.
                var layoutParams =
                    FrameLayout.LayoutParams(AndroidPlatformUtil.dpToPx(178f, context), FrameLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.gravity = Gravity.END or Gravity.TOP
                layoutParams.topMargin =
                    location[1] + AndroidPlatformUtil.dpToPx(
                        10f,
                        context
                    )
                layoutParams.rightMargin = AndroidPlatformUtil.dpToPx(15f, context)
                // While the sheet is open the arrow changes: plain drawable j in general mode,
                // drawable k tinted with colour e for any other sort.
                if (mCurrentRankMode == ServicerRecommendList.SortType.kGeneralSort.value) {
                    dataBindingView.secondText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.j, 0)
                    tvHeaderRange?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.j, 0)
                } else {
                    dataBindingView.secondText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        tintDrawable(R.drawable.k, R.color.e),
                        null
                    )
                    tvHeaderRange?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        tintDrawable(R.drawable.k, R.color.e),
                        null
                    )
                }
                val actionSheet = XCActionSheet.show(
                    activity,
                    sortItemList,
                    true,
                    { sortItem: String? ->
                        if (!TextUtils.isEmpty(sortItem)) {
                            // The label's position picks the mode; with duplicate labels indexOf
                            // returns the first match, and a missing label gives -1, which falls
                            // back to general sort.
                            val rankItem = getSelectedMode(sortItemList.indexOf(sortItem))
                            // Re-selecting the current mode returns from the whole lambda, so
                            // neither the refresh nor the styling below runs.
                            if (mCurrentRankMode == rankItem) {
                                return@show
                            }
                            mCurrentRankMode = rankItem
                            dataBindingView.secondText.text = sortItem
                            tvHeaderRange?.text = sortItem
                            // The list needs the mode for its query and the adapter needs it to
                            // render each card, so both are updated before the refresh.
                            mServicerRecommendList?.setRankMode(mCurrentRankMode)
                            mTeacherAdapter?.setFilterType(mCurrentRankMode)
                            // Picks the analytics label for the new mode; an unrecognised mode
                            // logs an empty label.
                            val reportMode: String = if (mCurrentRankMode ==
                                ServicerRecommendList.SortType.kGeneralSort.value
                            ) {
                                "选择“综合排序”"
                            } else if (mCurrentRankMode ==
                                ServicerRecommendList.SortType.kPriceSort.value
                            ) {
                                "选择“价格排序”"
                            } else if (mCurrentRankMode ==
                                ServicerRecommendList.SortType.kRateSort.value
                            ) {
                                "选择“学生好评”"
                            } else if (mCurrentRankMode ==
                                ServicerRecommendList.SortType.kDurationSort.value
                            ) {
                                "选择“授课时长”"
                            } else {
                                ""
                            }
                            UMAnalyticsHelper.onEvent(context, "teacher_tab", reportMode)
                            refreshServerList()
                        }
                        // Restores the closed-sheet look: general sort gets drawable g and colour
                        // f, any other sort a tinted drawable h and colour e, on both triggers.
                        if (mCurrentRankMode ==
                            ServicerRecommendList.SortType.kGeneralSort.value
                        ) {
                            dataBindingView.secondText.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.g,
                                0
                            )
                            dataBindingView.secondText.setTextColor(resources.getColor(R.color.f))
                            tvHeaderRange!!.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.g,
                                0
                            )
                            tvHeaderRange!!.setTextColor(resources.getColor(R.color.f))
                        } else {
                            dataBindingView.secondText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                tintDrawable(R.drawable.h, R.color.e),
                                null
                            )
                            dataBindingView.secondText.setTextColor(resources.getColor(R.color.e))
                            tvHeaderRange!!.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                tintDrawable(R.drawable.h, R.color.e),
                                null
                            )
                            tvHeaderRange?.setTextColor(resources.getColor(R.color.e))
                        }
                    },
                    layoutParams
                )
                // Marks the current mode in the sheet using colour e.
                actionSheet?.highlight(
                    mCurrentRankMode,
                    resources.getColor(R.color.e)
                )
            }
            R.id.j0 -> {
                ARouter.getInstance().build("/search/combine").navigation()
            }
            // Filter triggers open the filter screen with request code 100, which onActivityResult
            // matches as K_REQUEST_CODE_FILTER.
            R.id.Q, R.id.S -> {
                ServicerFilterActivity.launch(activity, 100)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_customer_home

    /**
     * Runs after each list refresh: pop-up posters for slot 30100 always, and the notice strip for
     * type 304 only when children courses are enabled, hidden again if that request fails.
     */
    private fun getPopUpAdvertise() {
        val router = ARouter.getInstance().build("/advertise/service/getposter")
            .navigation()
        if (router is AdvertiseService) {
            router.popUpAdvertisePosters(30100)
        }
        if (CourseController.showChildrenCourse() && router is AdvertiseService) {
            router.getJinGangPosters(TYPE_IMPORTANT_NOTICA_ADVERTISE, { posters ->
                dataBindingView.noticeView.visibility = View.VISIBLE
                dataBindingView.noticeView.setData(posters)
            }, { errMsg -> dataBindingView.noticeView.visibility = View.GONE })
        }
    }

    /**
     * Turns a sort label position into a sort mode value; for example index 2 gives rate sort, and
     * 0, -1 or anything beyond 3 gives general sort.
     */
    private fun getSelectedMode(index: Int): Int {
        return when (index) {
            1 -> ServicerRecommendList.SortType.kPriceSort.value
            2 -> ServicerRecommendList.SortType.kRateSort.value
            3 -> ServicerRecommendList.SortType.kDurationSort.value
            else -> ServicerRecommendList.SortType.kGeneralSort.value
        }
    }

    /**
     * The HUD shown here is dismissed in onQueryFinish once the query reports back.
     */
    private fun refreshServerList() {
        XCProgressHUD.show(activity)
        if (isDataBindViewInitialized()) {
            dataBindingView.queryGridView.refresh()
        }
    }

    private fun registerListeners() {
        // Paired with removeListener in onDestroy; profile updates refresh the header countdown
        // through onProfileUpdate.
        CustomerAccountProfile.getInstance().addListener(this)
        if (mServicerRecommendList != null) {
            mServicerRecommendList!!.registerOnQueryFinishListener(this)
        }
        dataBindingView.secondText.setOnClickListener(this)
        if (tvHeaderRange != null) {
            tvHeaderRange!!.setOnClickListener(this)
        }
        dataBindingView.firstText.setOnClickListener(this)
        if (tvHeaderFilter != null) {
            tvHeaderFilter!!.setOnClickListener(this)
        }
        dataBindingView.searchView.setOnClickListener(this)
        // The pinned checkbox recolours itself, mirrors its state into the header's checkbox, then
        // applies the foreigner-only filter and requeries.
        dataBindingView.checkBox.setOnCheckedChangeListener { compoundButton, checked ->
            if (checked) {
                UMAnalyticsHelper.onEvent(context, "teacher_tab", "仅外教按钮点击")
                dataBindingView.checkBox.setTextColor(resources.getColor(R.color.e))
            } else {
                dataBindingView.checkBox.setTextColor(resources.getColor(R.color.f))
            }
            mHeaderHolder?.setForeignerChecked(checked)
            setOtherRelatives(checked)
        }
        val mExpandableListView: HeaderGridView? =
            dataBindingView.queryGridView.getRefreshableView()
        if (mExpandableListView != null) {
            // Shows the pinned shortcut bar once the list has scrolled past the header's filter row
            mExpandableListView.setOnScrollListener(object : AbsListView.OnScrollListener {
                // Caches the height and top of each first-visible row by adapter position, since a
                // list view only exposes the rows currently on screen.
                private var mCurrentFirstVisibleItem = 0
                private val recordSp = SparseArray<ItemRecord>(0)
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

                override fun onScroll(
                    view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    mCurrentFirstVisibleItem = firstVisibleItem
                    val firstVisibleChild = view.getChildAt(0)
                    if (firstVisibleChild != null) {
                        var itemRecord = recordSp[firstVisibleItem]
                        if (null == itemRecord) {
                            itemRecord = ItemRecord()
                        }
                        itemRecord.height = firstVisibleChild.height
                        itemRecord.top = firstVisibleChild.top
                        // Overwrites any earlier record for this position, so the cache follows
                        // size changes such as the header growing.
                        recordSp.append(firstVisibleItem, itemRecord)
                        // Example: header row 0 recorded at 600px high and row 1 first visible
                        // with top -50 gives scrollY 600 + 50 = 650; with the filter row at 500
                        // the pinned bar shows.
                        if (scrollY >= mHeaderFilterTop && 0 != mHeaderFilterTop) {
                            // The visibility change is posted to run after the current scroll
                            // callback instead of inside it.
                            dataBindingView.shortcutLayout.post { dataBindingView.shortcutLayout.setVisibility(View.VISIBLE) }
                        } else {
                            dataBindingView.shortcutLayout.post { dataBindingView.shortcutLayout.setVisibility(View.GONE) }
                        }
                    }
                }

                // Sum of the recorded item heights above the first visible item, minus its offset
                private val scrollY: Int
                    get() {
                        var height = 0
                        for (i in 0 until mCurrentFirstVisibleItem) {
                            val itemRecord = recordSp[i]
                            height += itemRecord?.height ?: 0
                        }
                        val itemRecord = recordSp[mCurrentFirstVisibleItem]
                        return height - (itemRecord ?: ItemRecord()).top
                    }

                inner class ItemRecord {
                    var height = 0
                    var top = 0
                }
            })
        }
        // Tied to this fragment's lifecycle; each trial data value is handed to the header to
        // display.
        mHomeViewModel.trialData.observe(this, { data -> mHeaderHolder?.showTrial(data) })
    }

    /**
     * Undoes what registerListeners and initViews set up: the profile listener, the query
     * listener, the header countdown and the adapter's contents.
     */
    override fun onDestroy() {
        super.onDestroy()
        CustomerAccountProfile.getInstance().removeListener(this)
        if (mServicerRecommendList != null) {
            mServicerRecommendList!!.unregisterOnQueryFinishedListener(this)
        }
        if (mHeaderHolder != null) {
            mHeaderHolder!!.stopCountdown()
        }
        if (mTeacherAdapter != null) {
            mTeacherAdapter!!.clear()
        }
    }

    /**
     * Called when the header's own checkbox changes; mirrors the state into the pinned checkbox
     * and applies the filter.
     */
    override fun onForeignChecked(foreign: Boolean) {
        dataBindingView.checkBox.setChecked(foreign)
        setOtherRelatives(foreign)
    }

    /**
     * The header reports where its filter row sits; the list is notified so the grid redraws with
     * the new header layout.
     */
    override fun onHeaderViewUpdate(filterTop: Int) {
        mHeaderFilterTop = filterTop
        if (mServicerRecommendList != null) {
            mServicerRecommendList!!.notifyListUpdate()
        }
    }

    /**
     * Profile updates only touch the countdown in the header, not the grid.
     */
    override fun onProfileUpdate() {
        updateTestLevelView()
    }

    /**
     * Runs for both refreshes and page loads; only a refresh reloads the header, trial data and
     * adverts.
     */
    override fun onQueryFinish(isOK: Boolean, isRefresh: Boolean, errorMessage: String?) {
        XCProgressHUD.dismiss(activity)
        if (isRefresh) {
            mHeaderHolder?.refresh()
            mHomeViewModel.requestTrialData()
            getPopUpAdvertise()
        }
        val itemCount = mServicerRecommendList?.itemCount() ?: 0
        // An empty result shows a toast in Chinese or English depending on the device locale,
        // after page loads as well as refreshes.
        if (itemCount < 1) {
            RendavelToastUtils.showLENGTH_LONG(
                if (AndroidPlatformUtil.isChineseLocale())
                    "没有符合条件的老师"
                else
                    "No teacher matches"
            )
        }
        // The first non-empty filter is reported once: the flag is cleared here and stored false,
        // so later launches skip it. The labels are posted and the response is ignored.
        if (mReportPerformFilter) {
            mReportPerformFilter = false
            AppKeyValueStore.putBoolean(K_SHARE_PREFERENCE_KEY_FIRST_PERFORM_FILTER, false)
            val labels = JSONObject()
            try {
                labels.put("labels", mServicerRecommendList?.labels())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            HttpTaskBuilder("/recommend/filtlabels/first")
                .setParams(labels)
                .setListener { httpTask: HttpTask? -> }
                .execute()
        }
    }

    /**
     * Highlights both filter triggers, pinned and header, with colour e and a tinted drawable i
     * when labels are active, otherwise resets them to colour f.
     */
    private fun setFilterButton(filtered: Boolean) {
        if (filtered) {
            dataBindingView.firstText.setTextColor(resources.getColor(R.color.e))
            dataBindingView.firstText
                .setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    tintDrawable(R.drawable.i, R.color.e),
                    null
                )
            tvHeaderFilter?.setTextColor(resources.getColor(R.color.e))
            tvHeaderFilter?.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                tintDrawable(R.drawable.i, R.color.e),
                null
            )
        } else {
            dataBindingView.firstText.setTextColor(resources.getColor(R.color.f))
            dataBindingView.firstText
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.i, 0)
            tvHeaderFilter!!.setTextColor(resources.getColor(R.color.f))
            tvHeaderFilter!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.i, 0)
        }
    }

    /**
     * mutate() gives this drawable its own state, so tinting it leaves other uses of the same
     * resource untouched.
     */
    private fun tintDrawable(@DrawableRes drawableId: Int, colorId: Int): Drawable {
        val drawable = ResourcesUtils.getDrawable(context, drawableId)
        val color = ResourcesUtils.getColor(context, colorId)
        // Force a fully opaque alpha on the tint colour
        val tintColor = Color.BLACK or color
        BitmapUtil.setDrawableColor(drawable.mutate(), tintColor)
        return drawable
    }

    private fun setLabel(arrayLabels: JSONArray?, startTime: Long, endTime: Long) {
        // Only a non-empty label array can trigger the one-time first-filter report.
        if (arrayLabels != null && arrayLabels.length() > 0) {
            mReportPerformFilter = AppKeyValueStore.getBoolean(
                K_SHARE_PREFERENCE_KEY_FIRST_PERFORM_FILTER, true
            )
        }
        if (mServicerRecommendList != null) {
            // A null label array is stored as an empty array, and the time window goes along with
            // the labels.
            mServicerRecommendList!!.setLabels(arrayLabels ?: JSONArray(), startTime, endTime)
            if (mHeaderHolder != null) {
                // The foreigner flag is read back from the list after the labels are set, and both
                // checkboxes are synced to it.
                var isForeignerOnly = mServicerRecommendList?.isForeignerOnly ?: false
                mHeaderHolder?.setForeignerChecked(isForeignerOnly)
                dataBindingView.checkBox.setChecked(isForeignerOnly)
            }
            // The filter button counts as active exactly when at least one label was chosen.
            setFilterButton(!(arrayLabels == null || arrayLabels.length() <= 0))
        }
    }

    /**
     * Applies the foreigner-only flag to the list and recolours the filter button from the current
     * label count. It adds or removes the foreign teacher label in FilterGroup's selection so the
     * filter screen matches, then requeries.
     */
    private fun setOtherRelatives(isForeignerOnly: Boolean) {
        if (mServicerRecommendList != null) {
            mServicerRecommendList!!.isForeignerOnly = isForeignerOnly
            val count = mServicerRecommendList?.labels()?.length() ?: 0
            setFilterButton(count > 0)
            // When the shared label list has no foreign teacher label, the FilterGroup selection
            // is left as it is.
            val foreignerLabel = filterLabelList.foreignTeacherLabel
            if (foreignerLabel != null) {
                if (mServicerRecommendList != null && mServicerRecommendList!!.isForeignerOnly) {
                    FilterGroup.putSelection(foreignerLabel.group, foreignerLabel.label)
                } else {
                    FilterGroup.removeSelection(foreignerLabel.group, foreignerLabel.label)
                }
            }
            refreshServerList()
        }
    }

    override fun onResume() {
        // Online config and profile are refreshed each time the fragment resumes, before the base
        // class handles the resume.
        OnlineConfig.getInstance().refresh()
        CustomerAccountProfile.getInstance().requestProfile()
        super.onResume()
        UMAnalyticsHelper.onEvent(context, "KidSelfTransformation", "aldult_study")
    }

    /**
     * The countdown shows the customer's curriculum order count and expiry as the profile
     * singleton currently holds them.
     */
    private fun updateTestLevelView() {
        mHeaderHolder?.updateCountdown(
            CustomerAccountProfile.getInstance().curriculumOrderCount,
            CustomerAccountProfile.getInstance().curriculumOrderExpire
        )
    }

    companion object {
        /**
         * Kept in the companion, so all instances of this fragment share one label list and its
         * loaded labels.
         */
        val filterLabelList: FilterLabelList = FilterLabelList()
        /**
         * Page size used for every query of the recommendation list.
         */
        private const val K_RECOMMEND_SERVICER_LIMIT = 12
        /**
         * Must match the request code passed to ServicerFilterActivity.launch in onClick.
         */
        private const val K_REQUEST_CODE_FILTER = 100
        /**
         * Stored flag key; true (the default) until the first non-empty filter has been reported.
         */
        private const val K_SHARE_PREFERENCE_KEY_FIRST_PERFORM_FILTER = "first_perform_filter"
        /**
         * Result code from the pay order flow that triggers only a header refresh.
         */
        private const val K_REQUEST_CODE_PAY_ORDER = 101
        /**
         * Advert type for the notice strip requested in getPopUpAdvertise.
         */
        private const val TYPE_IMPORTANT_NOTICA_ADVERTISE = 304
    }
}
