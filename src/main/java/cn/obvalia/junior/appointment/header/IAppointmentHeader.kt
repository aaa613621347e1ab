/*
 * Defines the contract that lets the appointment list drive any header implementation through
 * getView and a set of data and listener setters. setAppointmentFavourite has an empty default
 * body, so implementers need to override it only when they show a favourite setting.
 */
package cn.obvalia.junior.appointment.header

import android.content.Context
import android.view.View

import com.obvalia.baselogic.fragment.AdapterHalfClickListener

interface IAppointmentHeader {

    /**
     * Returns the view that the list places as its header.
     */
    fun getView(): View

    fun setAdapterHalfClickListener(listener: AdapterHalfClickListener)

    fun setBindData(isOfficialStudent: Boolean,
                    show: Boolean?, title: String?, desc: String?,
                    coinCount: Int, route: String?, btnImageUrl: String?, isHomeAppointment: Boolean)

    fun setBindWeiXinOnClickListener(listener: BindWeiXinOnClickListener)

    fun setNextCoursePlanData(isOfficialStudent: Boolean, nextCoursePlanTitle: String?)

    fun setText(tipText: CharSequence?)

    fun setSetEmpty(context: Context?, isEmpty: Boolean)

    fun setAppointmentFavourite(text: String) {

    }
}
