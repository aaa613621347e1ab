/*
 * Groups two empty marker interfaces under one singleton object.
 */
package cn.obvalia.junior.appointment.selectteacher.operation

object TeacherFilterOperation {

    interface OnGetFilterableTags

    interface OnGetFilterableCountry

}
