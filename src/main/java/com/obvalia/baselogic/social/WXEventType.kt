/*
 * Enumerates event types; the only constant defined is NOTIFYYUSER.
 */
package com.obvalia.baselogic.social

enum class WXEventType {
    NOTIFYYUSER //通知User
}
