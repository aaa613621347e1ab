/*
 * Defines three status values, NORMAL, SENDING and FAILED, in that ordinal order.
 */
package cn.weldalor.im.chat.data

enum class Status {
    NORMAL, SENDING, FAILED
}
