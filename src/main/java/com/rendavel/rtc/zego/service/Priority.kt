package com.rendavel.rtc.zego.service

/** A task for ThreadPool that says how soon it should run: higher runs first. */
interface Priority {
    val priority: Int
}
