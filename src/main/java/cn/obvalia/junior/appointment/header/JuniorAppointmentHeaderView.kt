/*
 * Renders the header of the appointment list as a FrameLayout. At construction it inflates one of
 * three data-binding layouts, chosen from UIStyleController's global, training or default style,
 * and reaches their views through the BaseJuniorAppointmentHeader wrapper. Callers drive it
 * through the IAppointmentHeader methods: setBindData or setNextCoursePlanData record whether the
 * user is an official student. setSetEmpty then uses that stored flag to pick empty-state text,
 * images, margins and which appointment rows show, so the flag should be set before setSetEmpty
 * runs. Each click handler passes its route to an AdapterHalfClickListener when one is set, and
 * otherwise opens the route itself.
 */
package cn.obvalia.junior.appointment.header

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorBinding
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorGlobalBinding
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderTrainingBinding

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.extension.setRightDrawable
import com.obvalia.utils.storage.AppKeyValueStore

import me.jessyan.autosize.utils.AutoSizeUtils

@StabilityInferred(parameters = 0)
class JuniorAppointmentHeaderView : FrameLayout, IAppointmentHeader {

    /**
     * Shared flag written by setBindData and setNextCoursePlanData and read by setSetEmpty. It
     * stays false until one of them runs, which makes setSetEmpty show the non-official empty
     * state.
     */
    private var isOfficialStudent = false

    /**
     * Wrapper around whichever binding initViews inflated. Its view fields are reached with safe
     * calls, so an update to a view missing from the chosen layout is skipped.
     */
    private var dataBindingMyAppointmentHeaderView: BaseJuniorAppointmentHeader? =
        null

    /**
     * When set, navigation from the header's click handlers goes through this listener instead of
     * RouterConstants. It is read at click time, so setting it after the handlers are attached
     * still takes effect.
     */
    private var halfClickListener: AdapterHalfClickListener? = null

    private var ivGoAnimatorSet: AnimatorSet? = null

    private var bindWeiXinOnClickListener: BindWeiXinOnClickListener? = null

    /**
     * The one- and two-argument constructors delegate down to the three-argument one, so every
     * construction path runs initViews exactly once.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    private fun initViews() {
        // Global style is tested before training style, so if both report true the global layout
        // wins. Each binding is attached directly to this FrameLayout because attachToRoot is
        // true.
        dataBindingMyAppointmentHeaderView = if (UIStyleController.isGlobalStyle()) {
            val binding = DataBindingUtil.inflate<AppointmentAppointmentListHeaderJuniorGlobalBinding>(
                LayoutInflater.from(context),
                R.layout.j, this, true
            )
            BaseJuniorAppointmentHeader(binding)
        } else if (UIStyleController.isTrainingStyle()) {
            val binding = DataBindingUtil.inflate<AppointmentAppointmentListHeaderTrainingBinding>(
                LayoutInflater.from(context),
                R.layout.m, this, true
            )
            BaseJuniorAppointmentHeader(binding)
        } else {
            val binding = DataBindingUtil.inflate<AppointmentAppointmentListHeaderJuniorBinding>(
                LayoutInflater.from(context),
                R.layout.h, this, true
            )
            BaseJuniorAppointmentHeader(binding)
        }
        // 个性化设置
        val appointmentFavouriteContainer =
            dataBindingMyAppointmentHeaderView?.appointmentFavouriteContainer
                ?: dataBindingMyAppointmentHeaderView?.textAppointFavouriteSetting
        // Uses appointmentFavouriteContainer when the layout has one and falls back to
        // textAppointFavouriteSetting otherwise. If neither exists, no click handler is set.
        appointmentFavouriteContainer?.setOnClickListener {
            if (halfClickListener != null) {
                halfClickListener?.onHalfClick(
                    "/junior_appointment/favourite/setting/activity", Param(), ""
                )
            } else {
                // The context is cast with as?, so a context that is not an Activity is passed on
                // as null.
                RouterConstants.openUrl(
                    context as? Activity, "/junior_appointment/favourite/setting/activity"
                )
            }
        }

        dataBindingMyAppointmentHeaderView?.appointmentFavouriteContainer?.let {
            if (!UIStyleController.isTrainingStyle()) {
                // The card shadow is drawn only outside the training style. The offset and radii
                // are given in dp (10, 20 and 2) and converted to pixels for the current screen.
                ShadowDrawable.Builder(it)
                    .setColor(ResourcesUtils.getColor(it.context, R.color.b0))
                    .setShadowColor(ResourcesUtils.getColor(it.context, R.color.d))
                    .setOffsetY(AutoSizeUtils.dp2px(it.context, 10f))
                    .setShadowRadius(AutoSizeUtils.dp2px(it.context, 20f))
                    .setCornerRadius(AutoSizeUtils.dp2px(it.context, 2f))
                    .apply()
            }
        }
    }

    /**
     * Opens the single-class booking route with method=singleClassAppointment in its Param. The
     * activity argument is used only on the RouterConstants path; the half-click listener gets the
     * route and param with an empty third argument.
     */
    private fun startScheduleCourse(activity: FragmentActivity) {
        val param = Param()
        param.put("method", "singleClassAppointment")
        if (halfClickListener != null) {
            halfClickListener?.onHalfClick(
                "/junior_appointment/service/appointment/course", param,
                ""
            )
        } else {
            RouterConstants.openUrl(
                activity,
                "/junior_appointment/service/appointment/course", param
            )
        }
    }

    /**
     * Returns the header itself, so code holding only the IAppointmentHeader interface can add it
     * to a layout.
     */
    override fun getView(): View {
        return this
    }

    /**
     * Starting here and cancelling in onDetachedFromWindow ties the animator set to the time the
     * view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ivGoAnimatorSet?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ivGoAnimatorSet?.cancel()
    }

    override fun setAdapterHalfClickListener(listener: AdapterHalfClickListener) {
        halfClickListener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun setAppointmentFavourite(text: String) {
        dataBindingMyAppointmentHeaderView?.textAppointFavouriteSetting?.apply {
            // The raw string wraps the value in double quotes, so the text Morning is shown as
            // "Morning". Layouts without textAppointFavouriteSetting ignore the call.
            this.text = """"$text""""
        }
    }

    /**
     * Stores isOfficialStudent for setSetEmpty and attaches the record, fixed-appointment and
     * single-class click handlers. Calling it again replaces the handlers from any earlier call.
     */
    override fun setBindData(
        isOfficialStudent: Boolean,
        show: Boolean?,
        title: String?,
        desc: String?,
        coinCount: Int,
        route: String?,
        btnImageUrl: String?,
        isHomeAppointment: Boolean
    ) {
        this.isOfficialStudent = isOfficialStudent

        dataBindingMyAppointmentHeaderView?.tvAppointmentRecord?.setOnClickListener {
            if (halfClickListener != null) {
                halfClickListener?.onHalfClick(
                    RendaVelAppUrlSuffix.kScheduleRecordList.value(), Param(), ""
                )
            } else {
                RouterConstants.openUrl(
                    context as? Activity,
                    RendaVelAppUrlSuffix.kScheduleRecordList.value()
                )
            }
        }

        dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.setOnClickListener {
            // The analytics event is reported before navigating, on both the listener path and the
            // RouterConstants path.
            UMAnalyticsHelper.reportEvent("TimeTable", "我的课表-固定预约点击")
            if (halfClickListener != null) {
                halfClickListener?.onHalfClick("/junior_appointment/parent/studyplan",
                    Param(), "")
            } else {
                RouterConstants.openUrl(
                    context as? Activity,
                    "/junior_appointment/parent/studyplan")
            }
        }
        dataBindingMyAppointmentHeaderView?.llAppointmentClassesSingle?.setOnClickListener {
            // Checks the view's own context; when that context is not a FragmentActivity, the
            // click does nothing.
            if (context is FragmentActivity) {
                startScheduleCourse(context as FragmentActivity)
            }
        }
    }

    override fun setBindWeiXinOnClickListener(listener: BindWeiXinOnClickListener) {
        bindWeiXinOnClickListener = listener
    }

    /**
     * The course plan card shows only for an official student with a non-empty title
     * (TextUtils.isEmpty treats null and "" alike). Otherwise the card is hidden, but
     * tvNextCoursePlan's text is still set either way.
     */
    override fun setNextCoursePlanData(isOfficialStudent: Boolean, nextCoursePlanTitle: String?) {
        this.isOfficialStudent = isOfficialStudent
        if (isOfficialStudent && !TextUtils.isEmpty(nextCoursePlanTitle)) {
            dataBindingMyAppointmentHeaderView?.coursePlanCard?.visibility = View.VISIBLE
        }else {
            dataBindingMyAppointmentHeaderView?.coursePlanCard?.visibility = View.GONE
        }
        // Outside the global style, the text is the string resource followed directly by the
        // title. In the global style, the title is used alone.
        dataBindingMyAppointmentHeaderView?.tvNextCoursePlan?.text =
            if (!UIStyleController.isGlobalStyle()) {
                context.getString(R.string.i) + nextCoursePlanTitle
            } else {
                nextCoursePlanTitle
            }
        dataBindingMyAppointmentHeaderView?.tvAdjustProgress?.setOnClickListener {
            // The stored switch defaults to true and is inverted into the query flag. True gives
            // parentCheck 1 and disabledparentverify=0; false gives 0 and disabledparentverify=1.
            val parentCheck = if (AppKeyValueStore.getBoolean("open_parent_check", true)) 1 else 0
            val url = RendaVelShareUrlSuffix.getBaseUrl(false) + "/main/preparation/setclassschedule?disabledparentverify=${parentCheck xor 1}"
            if (halfClickListener != null) {
                halfClickListener?.onHalfClick(url, Param(), "")
            } else {
                // This fallback opens the URL as a web page with a null first argument, unlike the
                // other fallbacks, which pass the host Activity.
                RouterConstants.openWebPage(null, url)
            }
        }

    }

    /**
     * A null context leaves every view unchanged. The context parameter shadows the view's own
     * context for the lookups below. The branch chosen depends on the flag set by an earlier
     * setBindData or setNextCoursePlanData call.
     */
    override fun setSetEmpty(context: Context?, isEmpty: Boolean) {
        if (context == null) {
            return
        }

        if (isEmpty) {
            dataBindingMyAppointmentHeaderView?.llEmptyAppointment?.visibility = VISIBLE
            val params: ViewGroup.LayoutParams? =
                dataBindingMyAppointmentHeaderView?.llEmptyAppointment?.layoutParams
            // The top margin changes only when the empty container's layout params support
            // margins. The dimension differs for official and non-official students.
            if (params != null && params is MarginLayoutParams) {
                (params as MarginLayoutParams).topMargin = ResourcesUtils.getDimension(
                    context, if (isOfficialStudent) {
                        R.dimen.g
                    } else {
                        R.dimen.n
                    }
                ).toInt()
            }
            // In the empty state the header text block is hidden, so only the empty prompt shows;
            // the non-empty branch restores it.
            dataBindingMyAppointmentHeaderView?.layoutHeaderText?.visibility = View.GONE
            if (isOfficialStudent) {
                dataBindingMyAppointmentHeaderView?.tvEmptyPrompt?.text =
                    context.getString(R.string.l)
                dataBindingMyAppointmentHeaderView?.ivEmptyPhoto?.setImageResource(R.drawable.n)
                dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.text = context.getString(R.string.n)
                dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setOnClickListener {
                    // The context parameter is smart-cast here, so the booking flow opens only
                    // when the caller passed a FragmentActivity.
                    if (context is FragmentActivity) {
                        startScheduleCourse(context)
                    }
                }
                // Text colour and background are overridden only outside the global style, which
                // keeps the layout's own styling for this button there.
                if (!UIStyleController.isGlobalStyle()) {
                    dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setTextColor(
                        ResourcesUtils.getColor(context, R.color.W)
                    )
                    dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setBackgroundResource(R.drawable.C)
                }
            } else {
                dataBindingMyAppointmentHeaderView?.ivEmptyPhoto?.setImageResource(R.drawable.i0)
                dataBindingMyAppointmentHeaderView?.tvEmptyPrompt?.text =
                    context.getString(R.string.z0)
                dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.text =
                    context.getString(R.string.A0)
                dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setOnClickListener {
                    // For non-official students the button reports an analytics event, then opens
                    // the web view route with the junior free-trial URL from FreeTrialUrlProvider.
                    // This path never uses the half-click listener.
                    UMAnalyticsHelper.reportEvent(context, "my_reserve", "申请试听课点击")

                    ARouter.getInstance()
                        .build("/webview/web/webview")
                        .withString("url",
                            FreeTrialUrlProvider.getFreeTrialJuniorUrl(6))
                        .navigation()
                }
                if (!UIStyleController.isGlobalStyle()) {
                    dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setTextColor(
                        ResourcesUtils.getColor(context, R.color.b0)
                    )
                    dataBindingMyAppointmentHeaderView?.tvStartFreeTrial?.setBackgroundResource(R.drawable.z)
                }
            }

        } else {
            dataBindingMyAppointmentHeaderView?.llEmptyAppointment?.visibility = GONE
            dataBindingMyAppointmentHeaderView?.layoutHeaderText?.visibility = View.VISIBLE
        }

        // Row visibility depends on style. Junior style hides the single-class row when the list
        // is empty; training style does the same and also toggles tvAppointmentFix. Any other
        // style shows both rows for official students regardless of isEmpty. Non-official students
        // never see the fixed row in any style.
        if (UIStyleController.isJuniorStyle()) {
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesSingle?.visibility =
                if (isOfficialStudent && !isEmpty) View.VISIBLE else View.GONE
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.visibility =
                if (isOfficialStudent) View.VISIBLE else View.GONE
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.apply {
                // The fixed row's height switches between two dimensions depending on isEmpty, by
                // changing its existing layoutParams in place.
                this.layoutParams?.height = ResourcesUtils.getDimension(
                    context, if (isEmpty) {
                        R.dimen.O
                    } else {
                        R.dimen.e
                    }
                ).toInt()
            }

            dataBindingMyAppointmentHeaderView?.tvAppointmentFix?.apply {
                val params = layoutParams
                if (params != null && params is RelativeLayout.LayoutParams) {
                    // The same params object is kept between calls, so each branch first removes
                    // the rules the other branch adds, to avoid conflicting constraints. Empty
                    // pins the label to the parent's end, centred vertically, with an end margin
                    // and no top margin. Non-empty places it below one sibling and start-aligned
                    // with another, with a top margin and no end margin.
                    if (isEmpty) {
                        (params as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
                        (params as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_START)
                        (params as RelativeLayout.LayoutParams).topMargin = 0
                        (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END)
                        (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_VERTICAL)
                        (params as RelativeLayout.LayoutParams).marginEnd =
                            ResourcesUtils.getDimension(context, R.dimen.i).toInt()
                    } else {
                        (params as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_END)
                        (params as RelativeLayout.LayoutParams).removeRule(RelativeLayout.CENTER_VERTICAL)
                        (params as RelativeLayout.LayoutParams).marginEnd = 0
                        (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.e)
                        (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_START, R.id.f)
                        (params as RelativeLayout.LayoutParams).topMargin =
                            ResourcesUtils.getDimension(context, R.dimen.Q).toInt()
                    }
                }
            }
        } else if (UIStyleController.isTrainingStyle()) {
            // showFreeTrial is true only for an official student with a non-empty list. For
            // example, official and empty gives false, so the single row hides, tvAppointmentFix
            // shows and the right drawable argument is 0.
            val showFreeTrial: Boolean = isOfficialStudent && !isEmpty
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesSingle?.visibility =
                if (showFreeTrial) View.VISIBLE else View.GONE
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.visibility =
                if (isOfficialStudent) View.VISIBLE else View.GONE
            dataBindingMyAppointmentHeaderView?.tvAppointmentFix?.visibility =
                if (showFreeTrial) View.GONE else View.VISIBLE
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.let {
                // findViewById is not null-checked, so in the training layout the fixed row must
                // contain a TextView with this id.
                it.findViewById<TextView>(R.id.f)
                    .setRightDrawable(if (showFreeTrial) R.drawable.t0 else 0)
            }
        } else {
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesFix?.visibility =
                if (isOfficialStudent) View.VISIBLE else View.GONE
            dataBindingMyAppointmentHeaderView?.llAppointmentClassesSingle?.visibility =
                if (isOfficialStudent) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets the header tip text; passing null leaves the TextView empty.
     */
    override fun setText(tipText: CharSequence?) {
        dataBindingMyAppointmentHeaderView?.tvHeaderText?.text = tipText
    }
}
