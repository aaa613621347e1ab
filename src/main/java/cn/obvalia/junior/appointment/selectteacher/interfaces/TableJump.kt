/*
 * Declares one callback that receives an integer position to jump to.
 */
package cn.obvalia.junior.appointment.selectteacher.interfaces

interface TableJump {
    fun jumpTo(position: Int)
}
