/*
 * Callback for a bind action that carries an optional route string.
 */
package cn.obvalia.junior.appointment.header

interface BindWeiXinOnClickListener {
    fun onBindWeiXin(route: String?)
}
