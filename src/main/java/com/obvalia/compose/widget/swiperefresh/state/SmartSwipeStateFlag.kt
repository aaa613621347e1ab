/*
 * Two states a swipe-refresh widget can be in: idle or refreshing.
 */
package com.obvalia.compose.widget.swiperefresh.state

enum class SmartSwipeStateFlag {
    IDLE,
    REFRESHING
}
