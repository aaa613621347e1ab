/*
 * Provides a header view that inflates the customer header layout into itself and fills it through
 * the IAppointmentHeader setters. Both constructors call initViews, so the binding exists before
 * any setter runs. setBindData shows or hides the bind entry and sets the title, description and
 * coin text. It also wires a click that goes to the half-click listener when one is set, and
 * otherwise opens the route.
 */
package cn.obvalia.junior.appointment.header

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentListHeaderJuniorCustomerBinding

import com.obvalia.baselogic.fragment.AdapterHalfClickListener
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.span.SpanUtils

class CustomerAppointmentHeaderView : FrameLayout, IAppointmentHeader {

    /**
     * Assigned by initViews during construction; it is nullable, so every setter reaches views
     * through safe calls.
     */
    private var dateBinding: AppointmentAppointmentListHeaderJuniorCustomerBinding? = null

    /**
     * When this listener is set, it handles bind-entry clicks instead of the route being opened
     * directly.
     */
    private var halfClickListener: AdapterHalfClickListener? = null

    /**
     * Generates the one-, two- and three-argument constructors used by code and by XML inflation.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    override fun getView(): View {
        return this
    }

    override fun setAdapterHalfClickListener(listener: AdapterHalfClickListener) {
        halfClickListener = listener
    }

    override fun setBindData(isOfficialStudent: Boolean, show: Boolean?, title: String?, desc: String?, coinCount: Int, route: String?, btnImageUrl: String?, isHomeAppointment: Boolean) {

        // A null show is treated like false, so the entry is hidden.
        if (show == true) {
            dateBinding?.layoutBindEntry?.visibility = VISIBLE
        } else {
            dateBinding?.layoutBindEntry?.visibility = GONE
        }
        dateBinding?.tvTitle?.text = title
        dateBinding?.tvDesc?.text = desc
        // A coin count of zero or less clears the coin text rather than showing a count.
        if (coinCount > 0) {
            // "{ICON}" in the formatted text is replaced by the coin image
            val spanStr = context.getString(R.string.appointment_coin_count_format, "{ICON}", coinCount)
            // For example, if the formatted text begins with "{ICON}", spanStart is 0 and spanEnd
            // is 6, and those six characters are drawn as the coin image.
            val spanStart = spanStr.indexOf("{ICON}")
            val spanEnd = spanStart + "{ICON}".length
            dateBinding?.tvCoin?.text = SpanUtils.setImageSpan(context, spanStr, spanStart, spanEnd, R.drawable.appointment_icon_coin)
        } else {
            dateBinding?.tvCoin?.text = ""
        }
        // The lambda captures this call's route, so each call to setBindData replaces the click
        // behaviour. A click does nothing if the route is null or empty or the context is not an
        // Activity.
        dateBinding?.layoutBindEntry?.setOnClickListener {
            if (!route.isNullOrEmpty() && context is Activity) {
                if (halfClickListener != null) {
                    // Passes a fresh Param and an empty string together with the route.
                    halfClickListener?.onHalfClick(route, Param(), "")
                } else {
                    Route.instance().openUrl(context as Activity, route)
                }
            }
        }
    }

    override fun setBindWeiXinOnClickListener(listener: BindWeiXinOnClickListener) {

    }

    override fun setNextCoursePlanData(isOfficialStudent: Boolean, nextCoursePlanTitle: String?) {

    }

    override fun setText(tipText: CharSequence?) {
        dateBinding?.tvTip?.text = tipText
    }

    override fun setSetEmpty(context: Context?, isEmpty: Boolean) {

    }

    /**
     * Passing this as the parent with attach set to true makes the inflated layout a child of this
     * FrameLayout.
     */
    private fun initViews() {
        dateBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.appointment_appointment_list_header_junior_customer, this, true)
    }

}
