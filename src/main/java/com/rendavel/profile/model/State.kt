package com.rendavel.profile.model

/**
 * Where the profile screens' collapsing header stands: fully open, fully folded, or in between.
 */
enum class State {
    EXPANDED,
    COLLAPSED,
    IDLE
}
