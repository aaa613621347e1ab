package com.rendavel.classroom.model

/**
 * How a classroom user's connection is doing, as the call engine reports it.
 */
enum class NetWorkStatus {
    good,
    bad,
    lost
}
